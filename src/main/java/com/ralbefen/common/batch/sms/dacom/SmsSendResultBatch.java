/*
 * Builds daily delivery statistics for scheduled and realtime SMS and MMS sends. It aggregates
 * success and failure counts from the SC_LOG and MMS_LOG tables and writes them into
 * NVSMSRPTSENDRESULT, all in one transaction that run owns. run first deletes report rows from a
 * cutoff day onward, then makes four passes: SMS and MMS scheduled, then SMS and MMS realtime.
 * Scheduled passes look up each round's start data, replace the matching report row and mark the
 * round's source record. The private helpers each prepare and close their own statement on the
 * connection run passes in, and the two getSelectQuery overloads only build SQL text.
 */
package com.ralbefen.common.batch.sms.dacom;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * SMS 발송 결과를 조회하여 통계 테이블에 적재하는 배치<br>
 *
 */
public class SmsSendResultBatch implements Batch {

    /**
     * Used by every method; each prepared statement is logged at debug level before it runs, so
     * the bound SQL of a failing step appears just before the error.
     */
    public static Logger logger = Logger.getLogger(SmsSendResultBatch.class);

    /**
     * 발송 결과 적재 실행<br>
     * 1) 기준일(이틀 전) 이후 적재된 발송기록 삭제<br>
     * 2) SMS, MMS 스케쥴 발송 결과 적재<br>
     * 3) SMS, MMS 실시간 발송 결과 적재<br>
     * 4) 스케쥴 발송은 적재 후 처리 상태 업데이트
     */
    public void run(ScrProperties context) throws Exception {
        logger.info(" * -Dacom- SmsSendResultBatch Run. * ");

        // Declared outside the try so the finally block can close whatever statement or result set
        // is still open when a step throws.
        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        iResultSet rsSchedule = null;
        iPreparedStatement pstmtSchedule = null;
        iConnection conn = null;

        // These locals are reused for every row of all four passes, and each pass assigns every
        // value it passes to the insert before the call, so nothing carries over from the previous
        // row.
        String serviceType = null; // 캠페인/이케어 구분
        String reportDate = null; // 기준일
        String reportDt = null; // 발송날짜
        String sendTm = null; // 발송시간
        String query = null;
        String gubun = null;
        String resultSeq = null; // 캠페인/이케어 발송차수

        int serviceNo = 0; // 캠페인/이케어 번호
        int targetCnt = 0; // 발송대상자수
        int sendCnt = 0; // 발송성공+실패
        int successCnt = 0; // 발송성공수
        int failCnt = 0; // 발송실패수

        // The queries render log dates with style 112 as yyyymmdd, the same form as this string,
        // so the SQL comparison >= ? orders days correctly as plain strings.
        reportDate = DateUtil.dateToString("yyyyMMdd", DateUtil.addDay("-2")); // 이틀 전

        try {
        	conn = Conn.get();
        	// The delete, the inserts and the status updates commit together at the end.
        	conn.setAutoCommit(false);

            // Removes every report row dated on or after the cutoff, so the realtime passes, which
            // only insert, do not duplicate rows an earlier run wrote for the same days.
            deleteNvsendresult(conn, reportDate); // 기준일 이후 발송기록

            // First pass: one row per service type, service number, round and gubun, built from
            // SC_LOG rows flagged 'S' and sent on or after the cutoff.
            query = getSelectQuery("SMS", "SCHEDULE");
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, reportDate);
            logger.debug(pstmt.toString());

            rs = pstmt.executeQuery();
            while (rs.next()) {
                serviceType = rs.getString("service_type");// 캠페인/이케어 구분
                serviceNo = rs.getInt("service_no");// 캠페인/이케어 번호
                resultSeq = rs.getString("result_seq");// 캠페인/이케어 발송차수
                successCnt = rs.getInt("success_cnt");// 발송성공수
                failCnt = rs.getInt("fail_cnt");// 발송실패수
                // Every log row falls into exactly one of the two sums, so sendCnt equals the
                // group's row count; for example, 3 successes and 1 failure give 4.
                sendCnt = successCnt + failCnt;// 발송성공+실패
                gubun = rs.getString("tr_etc2");

                // The lookup goes to the campaign table when the type is 'em' and to the ecare
                // table otherwise; its two placeholders take the service number first and the
                // round second.
                query = getSelectQuery(conn, serviceType, serviceNo, resultSeq);
                pstmtSchedule = conn.prepareStatement(query);
                pstmtSchedule.setInt(1, serviceNo);
                pstmtSchedule.setString(2, resultSeq);
                logger.debug(pstmtSchedule.toString());

                rsSchedule = pstmtSchedule.executeQuery();
                // If the lookup finds no row, nothing is written for this group and no status
                // changes. If it finds several rows, each of them deletes, inserts and marks
                // again.
                while (rsSchedule.next()) {
                    targetCnt = rsSchedule.getInt("target_cnt"); // 발송대상자수
                    reportDt = rsSchedule.getString("start_dt"); // 발송날짜
                    sendTm = rsSchedule.getString("start_tm"); // 발송시간

                    // The round's start date can fall before the cutoff, outside the bulk delete.
                    // The row for this exact key is therefore removed first, keeping one row per
                    // type, service, round, date and gubun.
                    deleteNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, gubun);
                    insertNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, targetCnt,
                            sendCnt, successCnt, failCnt, gubun, sendTm);

                    // Only scheduled rounds get LOG_STS 'LE'. The update is part of the same
                    // transaction, so a later failure anywhere in run undoes it along with the
                    // inserts.
                    updateStsNVSENDRESULT(conn, serviceNo, serviceType, resultSeq);
                }
                // Closed per group because a fresh statement is prepared for each outer row.
                rsSchedule.close(); pstmtSchedule.close();
            }
            rs.close(); pstmt.close();

            // Same steps as the SMS pass, but on MMS_LOG, where the gubun comes from ETC2 rather
            // than TR_ETC2.
            query = getSelectQuery("MMS", "SCHEDULE");
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, reportDate);
            logger.debug(pstmt.toString());

            rs = pstmt.executeQuery();
            while (rs.next()) {
                serviceType = rs.getString("service_type");// 캠페인/이케어 구분
                serviceNo = rs.getInt("service_no");// 캠페인/이케어 번호
                resultSeq = rs.getString("result_seq");// 캠페인/이케어 발송차수
                successCnt = rs.getInt("success_cnt");// 발송성공수
                failCnt = rs.getInt("fail_cnt");// 발송실패수
                sendCnt = successCnt + failCnt;// 발송성공+실패
                gubun = rs.getString("etc2");

                query = getSelectQuery(conn, serviceType, serviceNo, resultSeq);
                pstmtSchedule = conn.prepareStatement(query);
                pstmtSchedule.setInt(1, serviceNo);
                pstmtSchedule.setString(2, resultSeq);
                logger.debug(pstmtSchedule.toString());
                rsSchedule = pstmtSchedule.executeQuery();
                while (rsSchedule.next()) {
                    targetCnt = rsSchedule.getInt("target_cnt"); // 발송대상자수
                    reportDt = rsSchedule.getString("start_dt"); // 발송날짜
                    sendTm = rsSchedule.getString("start_tm"); // 발송시간

                    deleteNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, gubun);
                    insertNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, targetCnt,
                            sendCnt, successCnt, failCnt, gubun, sendTm);

                    updateStsNVSENDRESULT(conn, serviceNo, serviceType, resultSeq);
                }
                rsSchedule.close(); pstmtSchedule.close();
            }
            rs.close(); pstmt.close();

            // Realtime groups are per send day rather than per round, so a service that sent on
            // three days yields three rows.
            query = getSelectQuery("SMS", "REALTIME");
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, reportDate);
            logger.debug(pstmt.toString());

            rs = pstmt.executeQuery();
            while (rs.next()) {
                serviceType = rs.getString("service_type");// 캠페인/이케어 구분
                serviceNo = rs.getInt("service_no");// 캠페인/이케어 번호
                // Realtime logs carry no round, so the fixed round '0' is stored; it parses to 0
                // in the insert.
                resultSeq = "0";// 실시간은 발송차수 '0'
                successCnt = rs.getInt("success_cnt");// 발송성공수
                reportDt = rs.getString("report_dt");// 발송날짜
                failCnt = rs.getInt("fail_cnt");// 발송실패수
                sendCnt = successCnt + failCnt;// 발송성공+실패
                gubun = rs.getString("tr_etc2");
                // No scheduled record supplies a planned count, so the target equals the number of
                // messages logged, and sendTm is fixed because grouping is by day only.
                targetCnt = sendCnt;// 발송대상자수
                sendTm = "000000";

                // No per-key delete is needed here: every REPORT_DT this query returns is on or
                // after the cutoff, so the bulk delete at the start already removed the earlier
                // row.
                insertNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, targetCnt,
                        sendCnt, successCnt, failCnt, gubun, sendTm);
            }
            rs.close(); pstmt.close();

            query = getSelectQuery("MMS", "REALTIME");
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, reportDate);
            logger.debug(pstmt.toString());

            rs = pstmt.executeQuery();
            while (rs.next()) {
                serviceType = rs.getString("service_type");// 캠페인/이케어 구분
                serviceNo = rs.getInt("service_no");// 캠페인/이케어 번호
                resultSeq = "0";// 실시간은 발송차수 '0'
                successCnt = rs.getInt("success_cnt");// 발송성공수
                reportDt = rs.getString("report_dt");// 발송날짜
                failCnt = rs.getInt("fail_cnt");// 발송실패수
                sendCnt = successCnt + failCnt;// 발송성공+실패
                gubun = rs.getString("etc2");
                targetCnt = sendCnt;// 발송대상자수
                sendTm = "000000";

                insertNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, targetCnt,
                        sendCnt, successCnt, failCnt, gubun,  sendTm);
            }
            // The single commit covers the bulk delete and all four passes. The last pass's result
            // set and statement are left for the finally block to close.
            conn.commit();
        } catch (Exception ex) {
            // Any failure, including a parse error from the insert, ends the remaining steps and
            // rolls back the run, so the table keeps its rows. It is only logged and not rethrown,
            // as in the other batches.
            try { if (conn != null) conn.rollback(); } catch (Exception e) { }
            logger.error(ex.getMessage(), ex);
        } finally {
            // Closes whatever is still referenced, including per-group objects already closed in
            // the loops; each close error is swallowed so the remaining resources and the
            // connection are still released.
            if (rs != null) { try { rs.close(); rs = null; } catch (Exception e) { rs = null; } }
            if (pstmt != null) { try { pstmt.close(); pstmt = null; } catch (Exception e) { pstmt = null; } }
            if (rsSchedule != null) { try { rsSchedule.close(); rsSchedule = null; } catch (Exception e) { rsSchedule = null; } }
            if (pstmtSchedule != null) { try { pstmtSchedule.close(); pstmtSchedule = null; } catch (Exception e) { pstmtSchedule = null; } }
            // Runs even when Conn.get failed and conn is still null, and any error is ignored so
            // the end-of-run log line is still reached.
            try { Conn.free(conn); conn = null; } catch (Exception e) { conn = null; }
        }

        logger.info(" * -Dacom- SmsSendResultBatch End. *");
    }

    /**
     * SMS 발송 결과 테이블에 결과 적재
     *
     * @param conn
     *        DB conn
     * @param serviceType
     *        캠페인/이케어 구분
     * @param serviceNo
     *        캠페인/이케어 번호
     * @param resultSeq
     *        캠페인/이케어 발송차수
     * @param reportDt
     *        발송 시작 날짜
     * @param targetCnt
     *        발송대상자수
     * @param sendCnt
     *        발송성공 + 실패
     * @param successCnt
     *        성공 수
     * @param failCnt
     *        실패 수
     * @param gubun
     *        발송 구분
     * @param sendTm
     *        발송시간
     * @throws SQLException
     */
    private void insertNvsmsrptsendresult(iConnection conn, String serviceType, int serviceNo,
            String resultSeq, String reportDt, int targetCnt, int sendCnt, int successCnt, int failCnt,
            String gubun, String sendTm) throws SQLException {

        iPreparedStatement pstmt = null;

        try {

            // Ten placeholders in column order; SEND_GBN receives gubun, which may be null.
            String query = "INSERT INTO NVSMSRPTSENDRESULT(SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,REPORT_DT,TARGET_CNT,SEND_CNT,SUCCESS_CNT,FAIL_CNT,SEND_GBN,SEND_TM) VALUES(?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, serviceType);
            pstmt.setInt(2, serviceNo);
            // The round arrives as a string and is stored as a long, so a non-numeric or null
            // round throws here before the insert runs.
            pstmt.setLong(3, Long.parseLong(resultSeq));
            pstmt.setString(4, reportDt);
            pstmt.setInt(5, targetCnt);
            pstmt.setInt(6, sendCnt);
            pstmt.setInt(7, successCnt);
            pstmt.setInt(8, failCnt);
            pstmt.setString(9, gubun);
            pstmt.setString(10, sendTm);

            logger.debug(pstmt);

            pstmt.executeUpdate();
        } finally {
            try {
                if (pstmt != null){
                    pstmt.close();
                }
            } catch (Exception ex) {
            }
            // Nulling these only clears local references; the shared connection stays open for
            // run, which commits it and releases it through Conn.free.
            pstmt = null;
            conn = null;
        }
    }

    /**
     * 스케쥴 발송의 경우 발송 결과 적재 후 적재 완료 상태 기록
     *
     * @param _con
     *        DB conn
     * @param serviceNo
     *        캠페인/이케어 번호
     * @param serviceType
     *        캠페인/이케어 구분
     * @param resultSeq
     *        캠페인/이케어 발송차수
     * @throws SQLException
     */
    public void updateStsNVSENDRESULT(iConnection _con, int serviceNo, String serviceType,
            String resultSeq) throws SQLException {
        iPreparedStatement pstmt = null;
        String query = "";

        try {
            // Only the exact value 'em' selects the campaign table, and any other value selects
            // the ecare table. A null type throws a NullPointerException, which run catches and
            // rolls back.
            if (serviceType.equals("em")) {
                query = "UPDATE NVSENDRESULT SET LOG_STS= 'LE' WHERE CAMPAIGN_NO=? AND RESULT_SEQ = ?";
                pstmt = _con.prepareStatement(query);

            } else {
                query = "UPDATE NVECARESENDRESULT SET LOG_STS= 'LE' WHERE ECARE_NO=? AND RESULT_SEQ = ?";
                pstmt = _con.prepareStatement(query);
            }

            // Both statements take the service number first and the round second, so the same
            // binding serves either table.
            pstmt.setInt(1, serviceNo);
            pstmt.setString(2, resultSeq);

            logger.debug(pstmt);
            pstmt.executeUpdate();

        } finally {
            try {
                if (pstmt != null){
                    pstmt.close();
                }
            } catch (Exception ex) {
            }

            pstmt = null;
            _con = null;
        }
    }

    /**
     * 발송 결과 조회 쿼리 조립
     *
     * @param msgType
     *        SMS/MMS 구분
     * @param serviceType
     *        스케쥴/실시간 구분
     * @return 발송 결과 조회 쿼리
     */
    private String getSelectQuery(String msgType, String serviceType) {
        // Any msgType other than 'SMS' builds an MMS query, and any serviceType other than
        // 'SCHEDULE' builds a realtime query. Tabs and spaces inside the literals are only SQL
        // whitespace.
        StringBuffer sbQuery = new StringBuffer();
        if (msgType.equals("SMS")) {
            if (serviceType.equals("SCHEDULE")) {
                //1. SMS 스케쥴 인 경우
                sbQuery.append(" SELECT SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TR_ETC2,\t\t     \t");
                // Rows with status '06' add 1 to SUCCESS_CNT. Every other row, including one with
                // a NULL status (the comparison is not true), adds 1 to FAIL_CNT.
                sbQuery.append("        SUM(CASE WHEN TR_RSLTSTAT = '06' THEN 1\t\t\t\t\t");
                sbQuery.append("                 \t\t\t\t\t  ELSE 0\t\t\t\t\t");
                sbQuery.append("            END) AS SUCCESS_CNT, \t\t\t\t\t\t\t\t");
                sbQuery.append("        SUM(CASE WHEN TR_RSLTSTAT = '06' THEN 0\t\t\t\t\t");
                sbQuery.append("                 \t\t\t\t\t  ELSE 1\t\t\t\t\t");
                sbQuery.append("            END) AS FAIL_CNT \t\t\t\t \t\t\t\t\t");
                sbQuery.append(" FROM SC_LOG     \t\t\t\t\t\t\t\t\t\t\t\t");
                sbQuery.append("    WHERE TR_ETC1='S' AND                                       ");
                sbQuery.append("          CONVERT(VARCHAR(8),TR_SENDDATE,112) >= ?              ");
                // Grouping by round but not by day makes a round's counts cover all its logs from
                // the cutoff on, whatever day each was sent.
                sbQuery.append(" GROUP BY SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TR_ETC2            ");

            } else {
                //2. SMS 실시간 인 경우
                sbQuery.append(" SELECT SERVICE_TYPE,SERVICE_NO,TR_ETC2,\t\t            \t");
                // SQL Server cannot group by a select alias, so the GROUP BY below repeats the
                // whole CONVERT expression.
                sbQuery.append("        CONVERT(VARCHAR(8),TR_SENDDATE,112) AS REPORT_DT,       ");
                sbQuery.append("        SUM(CASE WHEN TR_RSLTSTAT = '06' THEN 1\t\t\t\t\t");
                sbQuery.append("                 \t\t\t\t\t  ELSE 0\t\t\t\t\t");
                sbQuery.append("            END) AS SUCCESS_CNT, \t\t\t\t\t\t\t\t");
                sbQuery.append("        SUM(CASE WHEN TR_RSLTSTAT = '06' THEN 0\t\t\t\t\t");
                sbQuery.append("                 \t\t\t\t\t  ELSE 1\t\t\t\t\t");
                sbQuery.append("            END) AS FAIL_CNT \t\t\t\t \t\t\t\t\t");
                sbQuery.append(" FROM SC_LOG     \t\t\t\t\t\t\t\t\t\t\t\t");
                sbQuery.append("    WHERE TR_ETC1='R' AND                                       ");
                sbQuery.append("          CONVERT(VARCHAR(8),TR_SENDDATE,112) >= ?              ");
                sbQuery.append(" GROUP BY SERVICE_TYPE,SERVICE_NO,TR_ETC2,CONVERT(VARCHAR(8),TR_SENDDATE,112) ");
            }
        } else {
            // MMS
            if (serviceType.equals("SCHEDULE")) {
                //3. MMS 스케쥴 인 경우
                sbQuery.append(" SELECT SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,ETC2,\t\t\t    ");
                // MMS success is RSLT '1000', and the cutoff applies to REQDATE instead of a send
                // date.
                sbQuery.append("        SUM(CASE WHEN RSLT = '1000' THEN 1\t     \t\t\t\t");
                sbQuery.append("                 \t\t\t\t   ELSE 0   \t\t\t\t\t");
                sbQuery.append("            END) AS SUCCESS_CNT, \t\t\t\t\t\t\t\t");
                sbQuery.append("        SUM(CASE WHEN RSLT = '1000' THEN 0        \t\t\t\t");
                sbQuery.append("                 \t\t\t\t   ELSE 1\t    \t\t\t\t");
                sbQuery.append("            END) AS FAIL_CNT \t\t\t\t \t\t\t\t\t");
                sbQuery.append(" FROM MMS_LOG     \t\t\t\t\t\t\t\t\t\t\t\t");
                sbQuery.append("    WHERE ETC1='S' AND                                          ");
                sbQuery.append("          CONVERT(VARCHAR(8),REQDATE,112) >= ?                  ");
                sbQuery.append(" GROUP BY SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,ETC2               ");
            } else {
                //4. MMS 실시간 인 경우
                sbQuery.append(" SELECT SERVICE_TYPE,SERVICE_NO,ETC2,\t\t\t                ");
                // One row per service, gubun and request day, matching the SMS realtime shape, so
                // run reads both passes with the same column names apart from the gubun column.
                sbQuery.append("        CONVERT(VARCHAR(8),REQDATE,112) AS REPORT_DT,\t\t\t");
                sbQuery.append("        SUM(CASE WHEN RSLT = '1000' THEN 1\t     \t\t\t\t");
                sbQuery.append("                 \t\t\t\t   ELSE 0   \t\t\t\t\t");
                sbQuery.append("            END) AS SUCCESS_CNT, \t\t\t\t\t\t\t\t");
                sbQuery.append("        SUM(CASE WHEN RSLT = '1000' THEN 0        \t\t\t\t");
                sbQuery.append("                 \t\t\t\t   ELSE 1\t    \t\t\t\t");
                sbQuery.append("            END) AS FAIL_CNT \t\t\t\t \t\t\t\t\t");
                sbQuery.append(" FROM MMS_LOG     \t\t\t\t\t\t\t\t\t\t\t\t");
                sbQuery.append("    WHERE ETC1='R' AND                                          ");
                sbQuery.append("          CONVERT(VARCHAR(8),REQDATE,112) >= ?                  ");
                sbQuery.append(" GROUP BY SERVICE_TYPE,SERVICE_NO,ETC2,CONVERT(VARCHAR(8),REQDATE,112) ");
            }
        }

        return sbQuery.toString();
    }

    /**
     * 스케쥴 발송의 경우 문자 발송 시작 정보 조회 쿼리 조립
     *
     * @param conn
     * @param serviceType
     *        캠페인/이케어 구분
     * @param serviceNo
     *        캠페인/이케어 번호
     * @param resultSeq
     *        캠페인/이케어 발송차수
     * @return 발송 시작 정보 조회 쿼리
     * @throws SQLException
     */
    private String getSelectQuery(iConnection conn, String serviceType, int serviceNo,
            String resultSeq) throws SQLException {

        StringBuffer sbQuery = new StringBuffer();

        // Same table choice as updateStsNVSENDRESULT: 'em' goes to nvsendresult, and any other
        // type goes to nvecaresendresult.
        if (serviceType.equals("em")) {
            sbQuery.append("select target_cnt,start_dt,start_tm from nvsendresult ");
            sbQuery.append("where campaign_no = ? and result_seq = ?  ");
        }else{
            sbQuery.append("select target_cnt,start_dt,start_tm from nvecaresendresult ");
            sbQuery.append("where ecare_no = ? and result_seq = ?");
        }
        return sbQuery.toString();
    }

    /**
     * 기준일 이후 등록된 발송결과 데이터 삭제
     *
     * @param conn
     * @param reportDate
     *        기준 날짜
     * @throws SQLException
     */
    private void deleteNvsendresult(iConnection conn, String reportDate) throws SQLException {

        iPreparedStatement pstmt = null;
        try {

            // Deletes the cutoff day and every later day. This differs from
            // deleteNvsmsrptsendresult, which removes one exact key whatever its date.
            String query = "DELETE FROM NVSMSRPTSENDRESULT WHERE REPORT_DT >= ? ";
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, reportDate);

            logger.debug(pstmt);
            pstmt.executeUpdate();
        } finally {
            try {
                if (pstmt != null){
                    pstmt.close();
                }
            } catch (Exception ex) {
            }
            pstmt = null;
            conn = null;
        }
    }

    /**
     * 스케쥴 발송 결과 재적재 전 같은 그룹의 이전 적재 삭제 (기준일 이전 발송일 포함)
     */
    private void deleteNvsmsrptsendresult(iConnection conn, String serviceType, int serviceNo,
            String resultSeq, String reportDt, String gubun) throws SQLException {
        iPreparedStatement pstmt = null;
        try {
            // A null gubun needs IS NULL, because SEND_GBN = NULL is never true in SQL and would
            // leave the old row in place.
            String query = "DELETE FROM NVSMSRPTSENDRESULT WHERE SERVICE_TYPE = ? AND SERVICE_NO = ? AND RESULT_SEQ = ? AND REPORT_DT = ? "
                    + (gubun == null ? "AND SEND_GBN IS NULL" : "AND SEND_GBN = ?");
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, serviceType);
            pstmt.setInt(2, serviceNo);
            // Parsing happens before executeUpdate, so a bad round fails before any row is
            // deleted.
            pstmt.setLong(3, Long.parseLong(resultSeq));
            pstmt.setString(4, reportDt);
            // The fifth placeholder exists only in the = ? form of the query, so it is bound only
            // then.
            if (gubun != null) {
                pstmt.setString(5, gubun);
            }
            logger.debug(pstmt);
            pstmt.executeUpdate();
        } finally {
            try {
                if (pstmt != null){
                    pstmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
