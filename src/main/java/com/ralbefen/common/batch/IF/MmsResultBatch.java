/*
 * Reads MMS delivery results for a time window from TBL_MM_TRAN joined to TBL_ORG_MM_TRAN, maps
 * each status to a send-log error code, and writes it to whichever of four send-log tables holds
 * the message key. run chooses windows as LIKE prefixes of a time string: two whole days on the
 * first call, then single minutes or ten-minute blocks, tracked in two static fields. doWork scans
 * one prefix and, per row, calls getSendInfo, getConverErrorCd and sendlogUpdate, then for real
 * sends NvsendresultUpdate, getSendUpdateInfo and NvsendresultUpdate2, committing row by row on
 * the one connection in connSelect. Every statement field is prepared lazily on that connection
 * and closed when each doWork call ends.
 */
package com.ralbefen.common.batch.IF;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;

import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

/*******************************************************************************
 * TBL_ORG_MM_TRAN 테이블에 INSERT된 데시터를 조회하여 결과값 처리
 ******************************************************************************/
public class  MmsResultBatch implements Batch{
    public static Logger        logger                                    = Logger.getLogger(MmsResultBatch.class);

    /**
     * Status counted as a send success in doWork's tallies; the main query repeats the same
     * literal '1000', and getConverErrorCd maps it to the log code '250'.
     */
    public static final String SUCCESS_CODE = "1000";
    /**
     * Both placeholders receive the same prefix plus '%'. A row matches either by a non-null
     * DR_SEND_TIME in the window with RESULT other than 0, or, with no DR_SEND_TIME, by
     * SM_SEND_TIME in the window with a SERVICE_STATUS present and not '1000'. The prefix length
     * sets the window: eight characters cover a day, eleven a ten-minute block, twelve one minute.
     */
    private final String m_sResultSelectQuery                      = " SELECT OT.MSG_ID as MSG_ID, T.SERVICE_STATUS as SERVICE_STATUS, T.DONE_DATE as DONE_DATE, T.SM_SEND_TIME, T.RESULT as RESULT FROM TBL_ORG_MM_TRAN OT, TBL_MM_TRAN T WHERE OT.ORG_TRAN_ID = T.ORG_TRAN_ID AND ((T.DR_SEND_TIME IS NOT NULL AND T.DR_SEND_TIME LIKE ? AND T.RESULT <> 0) OR (T.DR_SEND_TIME IS NULL AND T.SM_SEND_TIME LIKE ? AND T.SERVICE_STATUS IS NOT NULL AND T.SERVICE_STATUS <> '1000')) ";


    /**
     * The four MESSAGE_KEY lookups differ only in table and in CAMPAIGN_NO versus ECARE_NO;
     * getSendInfo tries them in the order declared here and reads only the first row of each.
     */
    private final String m_sNvsendlogSelectQuery                    = " SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD FROM NVSENDLOG WHERE MESSAGE_KEY = ? ";
    private final String m_sNvecaresendlogSelectQuery               = " SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD FROM NVECARESENDLOG WHERE MESSAGE_KEY = ? ";

    private final String m_sNvtestsendlogSelectQuery                    = " SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD FROM NVTESTSENDLOG WHERE MESSAGE_KEY = ? ";
    private final String m_sNvtestecaresendlogSelectQuery               = " SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD FROM NVTESTECARESENDLOG WHERE MESSAGE_KEY = ? ";

    /**
     * END_DT and END_TM receive the first eight characters of the result time and the rest of it,
     * split in sendlogUpdate.
     */
    private final String m_sNvsendlogUpdateQuery                    = " UPDATE NVSENDLOG SET ERROR_CD = ? ,END_DT =? ,END_TM = ? WHERE MESSAGE_KEY = ? ";
    private final String m_sNvecaresendlogUpdateQuery               = " UPDATE NVECARESENDLOG SET ERROR_CD = ? ,END_DT =? ,END_TM = ? WHERE MESSAGE_KEY = ? ";

    private final String m_sNvtestsendlogUpdateQuery                    = " UPDATE NVTESTSENDLOG SET ERROR_CD = ? ,END_DT =? ,END_TM = ? WHERE MESSAGE_KEY = ? ";
    private final String m_sNvtestecaresendlogUpdateQuery               = " UPDATE NVTESTECARESENDLOG SET ERROR_CD = ? ,END_DT =? ,END_TM = ? WHERE MESSAGE_KEY = ? ";

    /**
     * The two increments are 1 and 0 or 0 and 1, chosen in NvsendresultUpdate, so a matching group
     * row gains exactly one in one of its two counters.
     */
    private final String m_sNvsendresultUpdateQuery                 = " UPDATE NVSENDRESULT SET SUCCESS_CNT = SUCCESS_CNT+ ? , ETC_EXCEPT_CNT = ETC_EXCEPT_CNT+ ? WHERE CAMPAIGN_NO = ? AND RESULT_SEQ = ? ";
    private final String m_sNvecaresendresultUpdateQuery            = " UPDATE NVECARESENDRESULT SET SUCCESS_CNT = SUCCESS_CNT+ ? , ETC_EXCEPT_CNT = ETC_EXCEPT_CNT+ ? WHERE ECARE_NO = ? AND RESULT_SEQ = ? ";

    /**
     * Counts one group's log rows still holding ERROR_CD '010'; getSendUpdateInfo requires a count
     * of zero before the 'LE' update below runs.
     */
    private final String m_sNvsendlogSelectQuery2                   = " SELECT COUNT(*) FROM NVSENDLOG WHERE CAMPAIGN_NO = ? AND RESULT_SEQ = ? AND ERROR_CD ='010'";
    private final String m_sNvecaresendlogSelectQuery2              = " SELECT COUNT(*) FROM NVECARESENDLOG WHERE ECARE_NO = ? AND RESULT_SEQ = ? AND ERROR_CD ='010'";
    /**
     * Marks one group with LOG_STS 'LE'; NvsendresultUpdate2 runs it only after the count query
     * above returns zero.
     */
    private final String m_sNvsendresultUpdateQuery2                = " UPDATE NVSENDRESULT SET LOG_STS = 'LE' WHERE CAMPAIGN_NO = ? AND RESULT_SEQ = ? ";
    private final String m_sNvecaresendresultUpdateQuery2           = " UPDATE NVECARESENDRESULT SET LOG_STS = 'LE' WHERE ECARE_NO = ? AND RESULT_SEQ = ? ";

    /**
     * Set by run for the length of one call and read by every other method; autocommit is off, so
     * nothing written through it lasts until a commit.
     */
    iConnection             connSelect                  = null;
    /**
     * Each statement field is prepared on first use by its helper and closed and nulled in
     * doWork's finally block, so every doWork call prepares them again on the current connection.
     */
    iPreparedStatement        pstmtResultSelect              = null;
    iPreparedStatement        pstmtNvsendlogSelectQuery      = null;
    iPreparedStatement        pstmtNvecaresendlogSelectQuery = null;
    iPreparedStatement        pstmtNvtestsendlogSelectQuery       = null;
    iPreparedStatement        pstmtNvtestecaresendlogSelectQuery  = null;
    iPreparedStatement        pstmtNvsendlogUpdateQuery      = null;
    iPreparedStatement        pstmtNvecaresendlogUpdateQuery = null;
    iPreparedStatement        pstmtNvtestsendlogUpdateQuery       = null;
    iPreparedStatement        pstmtNvtestecaresendlogUpdateQuery  = null;
    iPreparedStatement        pstmtNvsendresultUpdateQuery   = null;
    iPreparedStatement        pstmtNvecaresendresultUpdateQuery  = null;
    iPreparedStatement        pstmtNvsendresultUpdateQuery2   = null;
    iPreparedStatement        pstmtNvecaresendresultUpdateQuery2   = null;
    iPreparedStatement        pstmtNvsendlogSelectQuery2      = null;
    iPreparedStatement        pstmtNvecaresendlogSelectQuery2 = null;
    /**
     * Result set of the main query, kept as a field so doWork's finally block can close it.
     */
    iResultSet              rs                          = null;
    /**
     * Static, so the whole-day scans happen once per loaded class rather than once per instance.
     */
    private static boolean  isFirstRun                  = true;
    /**
     * Static yyyyMMddHHmm string of the last minute handled, null until the first minute-based
     * run; it moves only after that run's window scans return without an exception.
     */
    private static String    m_sLastRunTime              = null;

    /**
     * Runs one pass: gets a connection, scans the windows chosen from the static state, commits,
     * and frees the connection in the finally block whatever happened.
     */
    public void run(ScrProperties context) throws Exception {
        try {
            logger.info(" * MmsResultBatch run");
            connSelect = Conn.get();
            // With autocommit off, doWork can commit each row separately and the catch below can
            // roll back whatever a failing scan left pending.
            connSelect.setAutoCommit(false);
            if(isFirstRun){
                Date _Today = new Date();
                Date _Yesterday = DateUtil.minusTime(_Today,"1","0","0","0");
                // The eight-character yyyyMMdd strings for _Yesterday and _Today match every time
                // in those two days through the LIKE prefix, including times before this first
                // run.
                doWork(DateUtil.dateToString("yyyyMMdd", _Yesterday));
                doWork(DateUtil.dateToString("yyyyMMdd", _Today));
                // Cleared only after both day scans finish; an exception skips this line, so the
                // next run repeats both.
                isFirstRun = false;
            }else{
                //실제 한번씩 돌때는 1분 전 데이터를 조회
                Date nowDate = new Date();
                // worktime is the yyyyMMddHHmm string of one minute before now; as a full
                // twelve-character prefix it matches a single minute.
                String worktime = DateUtil.dateToString("yyyyMMddHHmm", DateUtil.minusTime(nowDate,"0","0","1","0"));
                // On the first minute-based run there is no earlier minute to compare with, so
                // only the previous minute is scanned. The return leaves the try before the commit
                // below, so the pending work is committed here first.
                if(m_sLastRunTime == null){
                    // Until the scan succeeds the minute before worktime counts as the last one, so
                    // a failed scan leaves a gap that the next run catches up.
                    m_sLastRunTime = DateUtil.dateToString("yyyyMMddHHmm", DateUtil.minusTime(nowDate,"0","0","2","0"));
                    doWork(worktime);
                    m_sLastRunTime = worktime;
                    connSelect.commit();
                    return;
                }else{
                    // The stored string is parsed back and advanced one minute to get the minute
                    // right after the last one handled.
                    Date lastRunTime = DateUtil.stringToDate("yyyyMMddHHmm", m_sLastRunTime);

                    Date lastRunTime2 = DateUtil.addTime(lastRunTime,"0","0","1","0");

                    // The run counts as consecutive when the minute just before now equals the
                    // previous run's minute plus one. Otherwise it rescans by ten-minute prefix.
                    // The current time as yyyyMMddHHmm, and worktime, each minus its last
                    // digit, both stop at the tens digit of the minute. For a run at 14:37 after a
                    // gap, both prefixes end in hour 14 and tens digit 3, so both cover 14:30 to
                    // 14:39. At 14:40 the worktime is 14:39, the two prefixes differ, and both
                    // ten-minute windows are scanned.
                    if(worktime.startsWith(DateUtil.dateToString("yyyyMMddHHmm", lastRunTime2))){
                        doWork(worktime);
                        m_sLastRunTime = worktime;
                    }else{
                        // Earlier ten-minute windows since the last processed minute are scanned first.
                        Date scanTime = lastRunTime2;
                        // Eleven-character prefixes are compared as strings, which follows time
                        // order because the format has fixed width. Example: last minute 14:12,
                        // run at 14:45, worktime 14:44; scanTime starts at 14:13, the blocks 14:1,
                        // 14:2 and 14:3 are scanned, and the loop stops at 14:43, whose prefix
                        // equals worktime's 14:4.
                        while(DateUtil.dateToString("yyyyMMddHHmm", scanTime).substring(0,11).compareTo(worktime.substring(0,11)) < 0){
                            doWork(DateUtil.dateToString("yyyyMMddHHmm", scanTime).substring(0,11));
                            scanTime = DateUtil.addTime(scanTime,"0","0","10","0");
                        }
                        //직전 실행 다음 분이 아닐 경우 현재시간 10분 단위 데이터
                        doWork(DateUtil.dateToString("yyyyMMddHHmm", nowDate).substring(0,11));

                        //작업시간 10분 단위 데이터
                        doWork(worktime.substring(0,worktime.length()-1));
                        m_sLastRunTime = worktime;
                    }
                }
            }

            // Commits anything doWork left uncommitted, such as changes from a row that threw
            // after its log update.
            connSelect.commit();

        } catch (Exception e) {
            try{
                // Rollback undoes only changes since the last commit; rows doWork already
                // committed stay written.
                if(connSelect != null) connSelect.rollback();
            }catch (SQLException ex){
                logger.error(ex.getMessage(), ex);
            }

            // The failure is logged and not rethrown, so the caller of run sees a normal return.
            logger.error("[SmsResultBatch][inspect] " + e.toString(), e);
            logger.error(e.getMessage(), e);
        } finally {
            try {
                // connSelect is nulled whether or not freeing succeeds, so the next run starts
                // from a new Conn.get() and no statement is prepared on a released connection.
                Conn.free(connSelect);
            } catch (Exception e) {
                connSelect = null;
            } finally {
                connSelect = null;
            }
        }
    }

    /**
     * Processes every MMS result whose time starts with searchReportingTime. An error on a single
     * row is logged and counted, and the loop moves on. Only a failure of the main query ends the
     * call early; it is thrown back to run, so the last run time is not moved past that window.
     */
    public void doWork(String searchReportingTime){
        long lSelectTotalCount = 0;
        long lSuccessCount     = 0;
        long lFailCount        = 0;
        long lResultUpdateSuccessCount = 0;
        long lWorkNoneCount                = 0;
        long lSendResultUpdateCount        = 0;
        long lSendSuccessCount             = 0;
        long lSendFailCount                = 0;
        int itemp = 0;
        String sTmp = null;
        try {

            // The main statement is prepared anew on each call and closed in the finally block
            // together with the helpers' statements.
            pstmtResultSelect = connSelect.prepareStatement(m_sResultSelectQuery);
            // Both time columns use the same prefix; with an eight-character day prefix plus '%',
            // every time string of that day qualifies.
            pstmtResultSelect.setString(1, searchReportingTime+"%");
            pstmtResultSelect.setString(2, searchReportingTime+"%");

            logger.debug(pstmtResultSelect.toString());
            rs = pstmtResultSelect.executeQuery();
            while(rs.next()) {
                try {
                    // Every fetched row is counted, including rows skipped below, so the total can
                    // exceed success plus fail.
                    lSelectTotalCount++;
                    String msgid = rs.getString("MSG_ID");
                    String error_cd = rs.getString("SERVICE_STATUS");
                    String trans_date = rs.getString("DONE_DATE");
                    // DONE_DATE is preferred and SM_SEND_TIME fills in when it is null or empty;
                    // sendlogUpdate later splits this value at character eight.
                    if(trans_date == null || trans_date.length() == 0)
                        trans_date = rs.getString("SM_SEND_TIME");

                    // RESULT '1' skips the row before any tally or update. Status '1000' counts as
                    // a send success, any other non-empty status as a send failure, and an empty
                    // one as neither; a null RESULT or SERVICE_STATUS throws here and the row
                    // catch counts a failure.
                    if(rs.getString("RESULT").equals("1"))
                        continue;
                    else if(error_cd.equals(MmsResultBatch.SUCCESS_CODE))
                        lSendSuccessCount++;
                    else if(error_cd.length() > 0 && !error_cd.equals(MmsResultBatch.SUCCESS_CODE))
                        lSendFailCount++;

                    // Null means no send-log table holds this key or the lookup threw; either way
                    // the row is logged and skipped without counting a failure.
                    sTmp = getSendInfo(msgid);
                    if(sTmp == null){
                        logger.info("sendlog is not found msgkey :"+msgid);
                        continue;}
                    // Fields: 0 C or E, 1 R or T, 2 campaign or ecare number, 3 RESULT_SEQ, 4
                    // LIST_SEQ, 5 SID, 6 CUSTOMER_KEY, 7 stored ERROR_CD. split drops trailing
                    // empty strings, so an empty stored ERROR_CD leaves seven fields and reading
                    // index 7 throws into the row catch; a null one arrives as the text 'null'.
                    String[] asTmp = sTmp.split("\t");

                    // From here error_cd holds the converted log code, not the MMS status.
                    error_cd = getConverErrorCd(error_cd);

                    // Comparing converted codes lets overlapping windows and repeated runs pass
                    // over a log row that already holds this code, adding nothing to the counters.
                    if(error_cd.equals(asTmp[7])){
                        logger.info("sendlog already update :"+msgid);
                        continue;//기존로그와 비교하여 동일할경우 pass
                    }

                    // C selects the campaign tables and R the real-send tables; the returned row
                    // count decides whether group counters are touched.
                    itemp = sendlogUpdate(asTmp[0].equalsIgnoreCase("C"),
                                                asTmp[1].equalsIgnoreCase("R"),
                                                msgid,
                                                error_cd,
                                                trans_date);
                    // When no log row changed or the update failed, nothing here commits or rolls
                    // back, and the row counts as neither a success nor a failure.
                    if(itemp > 0){
                        // Test sends have no group counters, so itemp keeps the positive count
                        // from sendlogUpdate and the log change is committed alone.
                        if(asTmp[1].equalsIgnoreCase("R")){
                            // Long.parseLong throws on text such as 'null'; the row catch then
                            // counts a failure while the log update stays pending until the next
                            // commit on connSelect.
                            itemp = NvsendresultUpdate(asTmp[0].equalsIgnoreCase("C"),
                                    Long.parseLong(asTmp[2]),
                                    Long.parseLong(asTmp[3]),
                                    error_cd);
                        }

                        // Each row is committed on its own, so a later row's failure cannot roll
                        // this one back. When the counter update returns 0 or -1, the log change
                        // is rolled back, so a later scan can handle the row again.
                        if(itemp > 0){
                            lSuccessCount++;
                            connSelect.commit();
                        }else{
                            connSelect.rollback();
                        }
                    }

                    // This runs for real sends only, after every row that got this far. When no
                    // log row in the group still has ERROR_CD '010', the group's LOG_STS becomes
                    // 'LE'. It runs even when the updates above wrote nothing, and it is committed
                    // right away.
                    if(asTmp[1].equalsIgnoreCase("R")){
                        if(getSendUpdateInfo(asTmp[0].equalsIgnoreCase("C"),Long.parseLong(asTmp[2]),Long.parseLong(asTmp[3]))){
                            NvsendresultUpdate2(asTmp[0].equalsIgnoreCase("C"),Long.parseLong(asTmp[2]),Long.parseLong(asTmp[3]));
                            connSelect.commit();
                        }
                    }
                }catch(Exception e){
                    logger.error(e.getMessage(),e);
                    // The row's uncommitted changes are not rolled back here; they stay in the
                    // transaction with later rows' work.
                    lFailCount++;
                    continue;
                }
            }   //end of while

            // Counters are local to the call, so the summary covers this prefix only; an empty
            // window logs a single line instead.
            if(lSelectTotalCount == 0){
                logger.info(DateUtil.dateToString("yyyyMMddHHmmss", new Date()) +
                        " [ResultAgentScheduler][doWork] select none data ");
            }else{
                StringBuffer sb = new StringBuffer();
                sb.append("---------------------ResultAgentScheduler END----------------------").append("\n");
                sb.append(" Result Update Count          : ").append(lResultUpdateSuccessCount).append("\n");
                sb.append(" Send Success Count           : ").append(lSendSuccessCount).append("\n");
                sb.append(" Send Fail Count              : ").append(lSendFailCount).append("\n");
                sb.append("-----------------------------------------------------------").append("\n");
                sb.append(" Work none Count              : ").append(lWorkNoneCount).append("\n");
                sb.append(" SendResult Update Count      : ").append(lSendResultUpdateCount).append("\n");
                sb.append(" Success Count                : ").append(lSuccessCount).append("\n");
                sb.append(" Fail Count                   : ").append(lFailCount).append("\n");
                sb.append(" Select Total Count           : ").append(lSelectTotalCount).append("\n");
                sb.append("-----------------------------------------------------------").append("\n");
                logger.info(sb.toString());
                sb.setLength(0);
                sb = null;
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Rows committed earlier in this call stay written; only work since the last commit is
            // lost in run's rollback.
            throw new RuntimeException(ex);
        } finally {
            // Every statement field is closed and nulled, even those this call never prepared, so
            // the helpers' null checks prepare fresh statements on the next call's connection;
            // close errors are ignored so one failure cannot keep the rest open.
            if(rs != null){        try{rs.close();}catch(Exception e){}finally{ rs = null;}}
            if(pstmtResultSelect != null){        try{pstmtResultSelect.close();}catch(Exception e){}finally{pstmtResultSelect = null;}}
            if(pstmtNvsendlogUpdateQuery != null){        try{pstmtNvsendlogUpdateQuery.close();}catch(Exception e){}finally{
                pstmtNvsendlogUpdateQuery = null;}}
            if(pstmtNvecaresendlogUpdateQuery != null){        try{pstmtNvecaresendlogUpdateQuery.close();}catch(Exception e){}finally{
                pstmtNvecaresendlogUpdateQuery = null;}}
            if(pstmtNvtestsendlogUpdateQuery != null){        try{pstmtNvtestsendlogUpdateQuery.close();}catch(Exception e){}finally{
                pstmtNvtestsendlogUpdateQuery = null;}}
            if(pstmtNvtestecaresendlogUpdateQuery != null){        try{pstmtNvtestecaresendlogUpdateQuery.close();}catch(Exception e){}finally{
                pstmtNvtestecaresendlogUpdateQuery = null;}}
            if(pstmtNvsendresultUpdateQuery != null){        try{pstmtNvsendresultUpdateQuery.close();}catch(Exception e){}finally{
                pstmtNvsendresultUpdateQuery = null;}}
            if(pstmtNvecaresendresultUpdateQuery != null){        try{pstmtNvecaresendresultUpdateQuery.close();}catch(Exception e){}finally{
                pstmtNvecaresendresultUpdateQuery = null;}}
            if(pstmtNvsendlogSelectQuery != null){        try{pstmtNvsendlogSelectQuery.close();}catch(Exception e){}finally{
                pstmtNvsendlogSelectQuery = null;}}
            if(pstmtNvecaresendlogSelectQuery != null){        try{pstmtNvecaresendlogSelectQuery.close();}catch(Exception e){}finally{
                pstmtNvecaresendlogSelectQuery = null;}}
            if(pstmtNvtestsendlogSelectQuery != null){        try{pstmtNvtestsendlogSelectQuery.close();}catch(Exception e){}finally{
                pstmtNvtestsendlogSelectQuery = null;}}
            if(pstmtNvtestecaresendlogSelectQuery != null){        try{pstmtNvtestecaresendlogSelectQuery.close();}catch(Exception e){}finally{
                pstmtNvtestecaresendlogSelectQuery = null;}}
            if(pstmtNvsendresultUpdateQuery2 != null){        try{pstmtNvsendresultUpdateQuery2.close();}catch(Exception e){}finally{
                pstmtNvsendresultUpdateQuery2 = null;}}
            if(pstmtNvecaresendresultUpdateQuery2 != null){        try{pstmtNvecaresendresultUpdateQuery2.close();}catch(Exception e){}finally{
                pstmtNvecaresendresultUpdateQuery2 = null;}}
            if(pstmtNvsendlogSelectQuery2 != null){        try{pstmtNvsendlogSelectQuery2.close();}catch(Exception e){}finally{
                pstmtNvsendlogSelectQuery2 = null;}}
            if(pstmtNvecaresendlogSelectQuery2 != null){        try{pstmtNvecaresendlogSelectQuery2.close();}catch(Exception e){}finally{
                pstmtNvecaresendlogSelectQuery2 = null;}}

        }
    }


    /**************************************************************************
     * 메시지 키에 해당하는 발송로그 조회 (캠페인/이케어, 실발송/테스트 순)
     *************************************************************************/
    private String getSendInfo(String msgid){
        // Returns the first match as eight tab-terminated fields: C or E for campaign or ecare, R
        // or T for real or test, then the row's columns. Returns null when all four tables miss or
        // any query throws.
        StringBuffer sb = new StringBuffer();
        iResultSet irs = null;

        try{
            if (pstmtNvsendlogSelectQuery == null)
            {
                pstmtNvsendlogSelectQuery = connSelect.prepareStatement(m_sNvsendlogSelectQuery);
            }
            pstmtNvsendlogSelectQuery.setString(1, msgid);

            iResultSet irs1 = pstmtNvsendlogSelectQuery.executeQuery();
            // Only the first row is read, and a hit here ends the search, so the later tables are
            // not queried for this key.
            if (irs1.next()) {
                // getString values are appended as they are, so a null column becomes the text
                // 'null' in the string.
                sb.append("C").append("\t")
                              .append("R").append("\t")
                              .append(irs1.getString("CAMPAIGN_NO")).append("\t")
                              .append(irs1.getString("RESULT_SEQ")).append("\t")
                              .append(irs1.getString("LIST_SEQ")).append("\t")
                              .append(irs1.getString("SID")).append("\t").append(irs1.getString("CUSTOMER_KEY")).append("\t")
                              .append(irs1.getString("ERROR_CD")).append("\t");

                return sb.toString();
            }else{
                if (pstmtNvecaresendlogSelectQuery == null)
                {
                    pstmtNvecaresendlogSelectQuery = connSelect.prepareStatement(m_sNvecaresendlogSelectQuery);
                }
                pstmtNvecaresendlogSelectQuery.setString(1, msgid);

                iResultSet irs2 = pstmtNvecaresendlogSelectQuery.executeQuery();
                if (irs2.next()) {
                    sb.append("E").append("\t")
                                  .append("R").append("\t")
                                  .append(irs2.getString("ECARE_NO")).append("\t")
                                  .append(irs2.getString("RESULT_SEQ")).append("\t")
                                  .append(irs2.getString("LIST_SEQ")).append("\t")
                                  .append(irs2.getString("SID")).append("\t").append(irs2.getString("CUSTOMER_KEY")).append("\t")
                                  .append(irs2.getString("ERROR_CD")).append("\t");

                    return sb.toString();
                }else{
                    if (pstmtNvtestsendlogSelectQuery == null)
                    {
                        pstmtNvtestsendlogSelectQuery = connSelect.prepareStatement(m_sNvtestsendlogSelectQuery);
                    }
                    pstmtNvtestsendlogSelectQuery.setString(1, msgid);
        
                    iResultSet irs3 = pstmtNvtestsendlogSelectQuery.executeQuery();
                    if (irs3.next()) {
                        sb.append("C").append("\t")
                                      .append("T").append("\t")
                                      .append(irs3.getString("CAMPAIGN_NO")).append("\t")
                                      .append(irs3.getString("RESULT_SEQ")).append("\t")
                                      .append(irs3.getString("LIST_SEQ")).append("\t")
                                      .append(irs3.getString("SID")).append("\t").append(irs3.getString("CUSTOMER_KEY")).append("\t")
                                      .append(irs3.getString("ERROR_CD")).append("\t");
        
                        return sb.toString();
                    }else{
                        if (pstmtNvtestecaresendlogSelectQuery == null)
                        {
                            pstmtNvtestecaresendlogSelectQuery = connSelect.prepareStatement(m_sNvtestecaresendlogSelectQuery);
                        }
                        pstmtNvtestecaresendlogSelectQuery.setString(1, msgid);
            
                        iResultSet irs4 = pstmtNvtestecaresendlogSelectQuery.executeQuery();
                        if (irs4.next()) {
                            sb.append("E").append("\t")
                                          .append("T").append("\t")
                                          .append(irs4.getString("ECARE_NO")).append("\t")
                                          .append(irs4.getString("RESULT_SEQ")).append("\t")
                                          .append(irs4.getString("LIST_SEQ")).append("\t")
                                          .append(irs4.getString("SID")).append("\t").append(irs4.getString("CUSTOMER_KEY")).append("\t")
                                          .append(irs4.getString("ERROR_CD")).append("\t");
            
                            return sb.toString();
                        }else{
                            return null;
                        }
                    }
                }
            }

        }catch(Exception e){
            logger.error("[ResultAgentScheduler][NvsendlogInsert] " + e.toString(), e);
            logger.error(e.getMessage(),e);
            // Returning null makes doWork treat a failed lookup like a missing log row.
            return null;
        }finally{
            sb.setLength(0);
            sb = null;
        }
    }

    /**************************************************************************
     * 발송로그 결과코드 갱신
     *************************************************************************/
    public int sendlogUpdate(boolean isEm,
                                            boolean isReal,
                                            String message_key,
                                            String error_cd,
                                            String trans_date){
        // Returns the number of log rows changed for message_key, or -1 on any exception; doWork
        // goes on only when this is above zero.
        int rtn = -1;
        try{

            // The two flags pick campaign real, campaign test, ecare real or ecare test, matching
            // the C/E and R/T letters from getSendInfo.
            if(isEm && isReal){
                if (pstmtNvsendlogUpdateQuery == null)
                {
                    pstmtNvsendlogUpdateQuery = connSelect.prepareStatement(m_sNvsendlogUpdateQuery);
                }
                // The statement is reused for every row until doWork's finally closes it, so
                // values bound for an earlier row are cleared first.
                pstmtNvsendlogUpdateQuery.clearParameters();
                pstmtNvsendlogUpdateQuery.setString(1, error_cd);
                // The first eight characters of trans_date become END_DT and the rest END_TM; a
                // fourteen-character value gives eight and six. A null or shorter value throws,
                // and the method returns -1.
                pstmtNvsendlogUpdateQuery.setString(2, trans_date.substring(0,8));
                pstmtNvsendlogUpdateQuery.setString(3, trans_date.substring(8));
                pstmtNvsendlogUpdateQuery.setString(4, message_key);

                rtn =  pstmtNvsendlogUpdateQuery.executeUpdate();
                logger.debug(pstmtNvsendlogUpdateQuery.toString());
            }else if(isEm && !isReal){
                if (pstmtNvtestsendlogUpdateQuery == null)
                {
                    pstmtNvtestsendlogUpdateQuery = connSelect.prepareStatement(m_sNvtestsendlogUpdateQuery);
                }
                pstmtNvtestsendlogUpdateQuery.clearParameters();
                pstmtNvtestsendlogUpdateQuery.setString(1, error_cd);
                pstmtNvtestsendlogUpdateQuery.setString(2, trans_date.substring(0,8));
                pstmtNvtestsendlogUpdateQuery.setString(3, trans_date.substring(8));
                pstmtNvtestsendlogUpdateQuery.setString(4, message_key);

                rtn =  pstmtNvtestsendlogUpdateQuery.executeUpdate();
                logger.debug(pstmtNvtestsendlogUpdateQuery.toString());
            }else if(!isEm && isReal){
                if (pstmtNvecaresendlogUpdateQuery == null)
                {
                    pstmtNvecaresendlogUpdateQuery = connSelect.prepareStatement(m_sNvecaresendlogUpdateQuery);
                }
                pstmtNvecaresendlogUpdateQuery.clearParameters();
                pstmtNvecaresendlogUpdateQuery.setString(1, error_cd);
                pstmtNvecaresendlogUpdateQuery.setString(2, trans_date.substring(0,8));
                pstmtNvecaresendlogUpdateQuery.setString(3, trans_date.substring(8));
                pstmtNvecaresendlogUpdateQuery.setString(4, message_key);

                rtn =  pstmtNvecaresendlogUpdateQuery.executeUpdate();
                logger.debug(pstmtNvecaresendlogUpdateQuery.toString());
            }else if(!isEm && !isReal){
                if (pstmtNvtestecaresendlogUpdateQuery == null)
                {
                    pstmtNvtestecaresendlogUpdateQuery = connSelect.prepareStatement(m_sNvtestecaresendlogUpdateQuery);
                }
                pstmtNvtestecaresendlogUpdateQuery.clearParameters();
                pstmtNvtestecaresendlogUpdateQuery.setString(1, error_cd);
                pstmtNvtestecaresendlogUpdateQuery.setString(2, trans_date.substring(0,8));
                pstmtNvtestecaresendlogUpdateQuery.setString(3, trans_date.substring(8));
                pstmtNvtestecaresendlogUpdateQuery.setString(4, message_key);

                rtn =  pstmtNvtestecaresendlogUpdateQuery.executeUpdate();
                logger.debug(pstmtNvtestecaresendlogUpdateQuery.toString());
            }else{
                //비정상 처리
                return -1;
            }
            return rtn;

        }catch(Exception ex){
            logger.error("[ResultAgentScheduler][sendlogUpdate] " + ex.toString(), ex);
            logger.error(ex.getMessage(),ex);

            // doWork treats -1 like no row changed: no commit, no group counters.
            return -1;
        }
    }
    /**************************************************************************
     * 발송결과 테이블 성공/실패 건수 갱신
     *************************************************************************/
    public int NvsendresultUpdate(boolean isEm,
                                                  long campaign_no,
                                                  long result_seq,
                                                  String error_cd){
        // Adds this result to the group counters in NVSENDRESULT or NVECARESENDRESULT. Returns the
        // rows changed, 0 when no group row matches, and -1 on error. With 0 or -1, the caller
        // rolls the log change back and does not count the row.
        int rtn = 0;
        try{
            if (isEm)
            {
                if (pstmtNvsendresultUpdateQuery == null)
                {
                    pstmtNvsendresultUpdateQuery = connSelect.prepareStatement(m_sNvsendresultUpdateQuery);
                }
                pstmtNvsendresultUpdateQuery.clearParameters();
                // A converted code of '250' adds 1 to SUCCESS_CNT and 0 to ETC_EXCEPT_CNT; any
                // other code, for example '800', adds 0 and 1.
                pstmtNvsendresultUpdateQuery.setLong(1, error_cd.equalsIgnoreCase("250") ? 1 : 0);
                pstmtNvsendresultUpdateQuery.setLong(2, error_cd.equalsIgnoreCase("250") ? 0 : 1);

                pstmtNvsendresultUpdateQuery.setLong(3, campaign_no);
                pstmtNvsendresultUpdateQuery.setLong(4, result_seq);
                rtn = pstmtNvsendresultUpdateQuery.executeUpdate();
                logger.debug(pstmtNvsendresultUpdateQuery.toString());
            }else{
                if (pstmtNvecaresendresultUpdateQuery == null)
                {
                    pstmtNvecaresendresultUpdateQuery = connSelect.prepareStatement(m_sNvecaresendresultUpdateQuery);
                }
                pstmtNvecaresendresultUpdateQuery.clearParameters();
                // Same increments as the campaign branch, keyed by ECARE_NO.
                pstmtNvecaresendresultUpdateQuery.setLong(1, error_cd.equalsIgnoreCase("250") ? 1 : 0);
                pstmtNvecaresendresultUpdateQuery.setLong(2, error_cd.equalsIgnoreCase("250") ? 0 : 1);

                pstmtNvecaresendresultUpdateQuery.setLong(3, campaign_no);
                pstmtNvecaresendresultUpdateQuery.setLong(4, result_seq);
                rtn = pstmtNvecaresendresultUpdateQuery.executeUpdate();
                logger.debug(pstmtNvecaresendresultUpdateQuery.toString());
            }
            return rtn;

        }catch(Exception ex){
            logger.error("[ResultAgentScheduler][NvsendresultUpdate] " + ex.toString());
            logger.error(ex.getMessage(),ex);
            return -1;
        }
    }

    /**************************************************************************
     * 결과통보 결과값 테이블 저장후 그룹완료 조회
     *************************************************************************/
    private boolean getSendUpdateInfo(boolean isEm, long campaign_no, long result_seq){
        // Returns true only when the count query yields a row whose value is 0; no row or an
        // exception gives false, so 'LE' is not set and the check runs again for the group's next
        // processed result.
        StringBuffer sb = new StringBuffer();
        iResultSet irs = null;

        try{
            if (isEm)
            {
                if (pstmtNvsendlogSelectQuery2 == null)
                {
                    pstmtNvsendlogSelectQuery2 = connSelect.prepareStatement(m_sNvsendlogSelectQuery2);
                }
                // Both placeholders are bound on every call, so no value from an earlier group
                // stays in place.
                pstmtNvsendlogSelectQuery2.setLong(1, campaign_no);
                pstmtNvsendlogSelectQuery2.setLong(2, result_seq);

                irs = pstmtNvsendlogSelectQuery2.executeQuery();
                if (irs.next()) {
                    return irs.getLong(1) == 0 ? true : false;
                }else{
                    return false;
                }
            }else{
                if (pstmtNvecaresendlogSelectQuery2 == null)
                {
                    pstmtNvecaresendlogSelectQuery2 = connSelect.prepareStatement(m_sNvecaresendlogSelectQuery2);
                }
                pstmtNvecaresendlogSelectQuery2.setLong(1, campaign_no);
                pstmtNvecaresendlogSelectQuery2.setLong(2, result_seq);

                irs = pstmtNvecaresendlogSelectQuery2.executeQuery();
                if (irs.next()) {
                    return irs.getLong(1) == 0 ? true : false;
                }else{
                    return false;
                }
            }

        }catch(Exception ex){
            logger.error("[ResultAgentScheduler][getSendUpdateInfo] " + ex.toString(), ex);
            logger.error(ex.getMessage(),ex);
            return false;
        }finally{
            sb.setLength(0);
            sb = null;
        }
    }

    /**************************************************************************
     * 발송결과 테이블 로그 상태 완료(LE) 처리
     *************************************************************************/
    public int NvsendresultUpdate2(boolean isEm,
                                                  long campaign_no,
                                                  long result_seq){
        // Returns rows changed or -1 on error; doWork ignores the value and commits after the call
        // either way, and later rows of the same group write 'LE' again.
        int rtn = 0;
        try{
            if (isEm)
            {
                if (pstmtNvsendresultUpdateQuery2 == null)
                {
                    pstmtNvsendresultUpdateQuery2 = connSelect.prepareStatement(m_sNvsendresultUpdateQuery2);
                }
                pstmtNvsendresultUpdateQuery2.clearParameters();
                pstmtNvsendresultUpdateQuery2.setLong(1, campaign_no);
                pstmtNvsendresultUpdateQuery2.setLong(2, result_seq);
                rtn = pstmtNvsendresultUpdateQuery2.executeUpdate();
                logger.debug(pstmtNvsendresultUpdateQuery2.toString());
            }else{
                if (pstmtNvecaresendresultUpdateQuery2 == null)
                {
                    pstmtNvecaresendresultUpdateQuery2 = connSelect.prepareStatement(m_sNvecaresendresultUpdateQuery2);
                }
                pstmtNvecaresendresultUpdateQuery2.clearParameters();
                pstmtNvecaresendresultUpdateQuery2.setLong(1, campaign_no);
                pstmtNvecaresendresultUpdateQuery2.setLong(2, result_seq);
                rtn = pstmtNvecaresendresultUpdateQuery2.executeUpdate();
                logger.debug(pstmtNvecaresendresultUpdateQuery2.toString());
            }
            return rtn;

        }catch(Exception ex){
            logger.error("[ResultAgentScheduler][NvsendresultUpdate2] " + ex.toString(), ex);
            logger.error(ex.getMessage(),ex);
            return -1;
        }
    }

    // MMS 결과코드를 발송로그 결과코드로 변환
    public String getConverErrorCd(String error_code){
        // Any status not matched below keeps this default, '888'.
        String error_cd = "888";

        // Tests run top to bottom, so '5008' takes '888' before the startsWith test and any other
        // code beginning '500', such as '5003', gives '550'. '1000' gives '250', the code
        // NvsendresultUpdate counts as success; '2100' and '2200' give '800', and '3100' gives
        // '601'.
        if(error_code.equals("1000"))   //성공
            error_cd = "250";
        else if(error_code.equals("2000"))
            error_cd = "888";
        else if(error_code.equals("2100") || error_code.equals("2200"))
            error_cd = "800";
        else if(error_code.equals("3000"))
            error_cd = "888";
        else if(error_code.equals("3100") || error_code.equals("3100"))
            error_cd = "601";
        else if(error_code.equals("5008"))
            error_cd = "888";
        else if(error_code.startsWith("500"))
            error_cd = "550";

        return error_cd;
    }
}
