/*
 * Aggregates the previous day's link clicks for realtime e-care messages into report tables. run
 * first selects, with SQL chosen by the _db.server setting, each e-care whose message is service
 * type R without a sub type or S with sub type N or R, that has sent at least once and whose send
 * result still falls inside a window of TERM_TYPE weeks. For each such e-care it deletes and
 * rebuilds yesterday's hourly rows in NVECARERPTLINK, then writes their summed click count into
 * NVECARERPTSENDRESULT, through the three helper methods. Reads go through one connection and
 * writes through a second one, committed per e-care, so a failure rolls back only that e-care.
 */
package com.ralbefen.common.batch.ec.realtime;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.ec.EcareDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Runs as a Batch through run(ScrProperties); in run, the helper methods get their SQL and
 * connection passed in and leave commit and rollback to run.
 */
public class EcareRealtimeResultLinkBatch implements Batch {
    public static Logger logger = Logger.getLogger(EcareRealtimeResultLinkBatch.class);

    /**
     * Database type read from _db.server on each run; every SQL choice below compares its
     * upper-cased value with ORACLE, MSSQL, DB2 or MYSQL.
     */
    public String sDBServer = null;

    /**
     * 대상 이케어의 전일 링크 결과를 집계하여 리포트 테이블에 반영한다.
     * 
     * @param context ScrProperties
     * @throws Exception
     */
    public void run(ScrProperties context) throws Exception {

        logger.info(" * EcareRealtimeResultLinkBatch run");

        iConnection connSelect = null;
        iConnection connUpdate = null;

        // Both values must be present: a null _db.server, or a null site.name when the server is
        // Oracle, makes toUpperCase throw out of run before any connection is taken.
        sDBServer = (String) context.get("_db.server");
        String sSiteName = (String) context.get("site.name");

        String m_sCheckQuery = null;
        // GROUP BY gives one ECARE_NO per matching e-care, and the window reaches TERM_TYPE * 7
        // days back from now; for example TERM_TYPE 2 keeps sends whose END_DT is on or after the
        // date 14 days ago. END_DT is compared as a yyyyMMdd string, which sorts in date order
        // because the format has a fixed width.
        if (sDBServer.toUpperCase().equals("ORACLE")) {
            // The KEB site uses its own index hint and compares END_DT and END_TM together, so a
            // send counts while its end date and time lie within TERM_TYPE weeks of now.
            if (sSiteName.toUpperCase().equals("KEB")) {
                m_sCheckQuery = new StringBuffer()
                        .append(" SELECT  /*+ index(a NNVECARESENDRESULT_IN1) */ A.ECARE_NO                      \n ")
                        .append("     FROM   NVECARESENDRESULT A,                                                \n ")
                        .append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE                      \n ")
                        .append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                          \n ")
                        .append("              WHERE       X.ECARE_NO = Y.ECARE_NO                               \n ")
                        .append("                      AND ( (Y.SERVICE_TYPE = 'R' AND Y.SUB_TYPE IS NULL)       \n ")
                        .append("                          OR (Y.SERVICE_TYPE = 'S' AND Y.SUB_TYPE IN ('N','R')) )  ) B \n ")
                        .append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                          \n ")
                        .append("            AND (A.END_DT || A.END_TM >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDDHH24MISS'))  \n ")
                        .append(" GROUP BY   A.ECARE_NO                                                          \n ")
                        .toString();
            } else {
                m_sCheckQuery = new StringBuffer()
                        .append(" SELECT  /*+ index(a IDX_ECARESENDRESULT_2) */ A.ECARE_NO                     \n ")
                        .append("     FROM   NVECARESENDRESULT A,                                                \n ")
                        .append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE                      \n ")
                        .append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                          \n ")
                        .append("              WHERE       X.ECARE_NO = Y.ECARE_NO                               \n ")
                        .append("                      AND ( (Y.SERVICE_TYPE = 'R' AND Y.SUB_TYPE IS NULL)       \n ")
                        .append("                          OR (Y.SERVICE_TYPE = 'S' AND Y.SUB_TYPE IN ('N','R')) )  ) B \n ")
                        .append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                          \n ")
                        .append("            AND (A.END_DT >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD'))  \n ")
                        .append(" GROUP BY   A.ECARE_NO                                                          \n ")
                        .toString();
            }
        } else if (sDBServer.toUpperCase().equals("MSSQL")) {
            // This branch measures the window from START_DT instead of END_DT and shifts it one
            // day back: with TERM_TYPE 1, a send whose START_DT is seven days ago still qualifies,
            // because its start plus seven days is today at midnight, which is after the current
            // time minus one day.
            m_sCheckQuery = new StringBuffer()
                    .append(
                            " SELECT A.ECARE_NO                                                                     \t\n")
                    .append(
                            "   FROM NVECARESENDRESULT A, NVECARETRACEINFO B, NVECAREMSG C                          \t\n")
                    .append(
                            "  WHERE A.ECARE_NO = B.ECARE_NO                                                        \t\n")
                    .append(
                            "    AND A.ECARE_NO = C.ECARE_NO                                                        \t\n")
                    .append(
                            "    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                \t\n")
                    .append(
                            "          OR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                             \t\n")
                    .append(
                            "    AND A.SEND_CNT > 0                                                                 \t\n")
                    .append(
                            "    AND GETDATE() - 1 <= DATEADD(dd, B.TERM_TYPE * 7, CONVERT(SMALLDATETIME, A.START_DT))\t\n")
                    .append(
                            "  GROUP BY A.ECARE_NO                                                                  \t\n")
                    .toString();
        } else if (sDBServer.toUpperCase().equals("DB2")) {
            // The date minus the window is turned into characters and REPLACE removes the dashes,
            // so it compares with END_DT in yyyyMMdd form.
            m_sCheckQuery = new StringBuffer()
                    .append(
                            " SELECT A.ECARE_NO                                                                     \t\n")
                    .append(
                            "   FROM NVECARESENDRESULT A, NVECARETRACEINFO B, NVECAREMSG C                          \t\n")
                    .append(
                            "  WHERE A.ECARE_NO = B.ECARE_NO                                                        \t\n")
                    .append(
                            "    AND A.ECARE_NO = C.ECARE_NO                                                        \t\n")
                    .append(
                            "    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                \t\n")
                    .append(
                            "          OR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                             \t\n")
                    .append(
                            "    AND A.SEND_CNT > 0                                                                 \t\n")
                    .append(
                            "            AND (A.END_DT >= REPLACE(CHAR(current date -(CAST((TERM_TYPE) AS NUMERIC(10, 0)) * 7) DAY),'-',''))  \n ")
                    .append(
                            "  GROUP BY A.ECARE_NO                                                                  \t\n")
                    .toString();
        } else if (sDBServer.toUpperCase().equals("MYSQL")) {
            // MySQL builds the same cutoff directly in yyyyMMdd form through DATE_FORMAT with
            // '%Y%m%d'.
            m_sCheckQuery = new StringBuffer()
                    .append(
                            " SELECT A.ECARE_NO                                                                     \t\n")
                    .append(
                            "   FROM NVECARESENDRESULT A, NVECARETRACEINFO B, NVECAREMSG C                          \t\n")
                    .append(
                            "  WHERE A.ECARE_NO = B.ECARE_NO                                                        \t\n")
                    .append(
                            "    AND A.ECARE_NO = C.ECARE_NO                                                        \t\n")
                    .append(
                            "    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                \t\n")
                    .append(
                            "          OR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                         \t\n")
                    .append(
                            "    AND A.SEND_CNT > 0                                                                 \t\n")
                    .append(
                            "            AND (A.END_DT >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL B.TERM_TYPE * 7 DAY), '%Y%m%d'))         \n")
                    .append(
                            "  GROUP BY A.ECARE_NO                                                                  \t\n")
                    .toString();
        }

        iPreparedStatement pstmtSelect = null;

        iResultSet rsSelect = null;

        // One DTO per selected e-care; the whole list is built and its cursor closed before any
        // write starts.
        ArrayList<EcareDto> m_alEcareDtos = new ArrayList<>();

        // These hold only the latest e-care's counts and are used just for logging.
        int deleteCount = 0;
        int insertCount = 0;
        int updateCount = 0;

        try {
            // Reads and writes use separate connections. connUpdate is committed once per e-care,
            // so each e-care's changes are committed on their own.
            connSelect = Conn.get();
            connUpdate = Conn.get();
            // With auto-commit off, nothing written through connUpdate is kept until the explicit
            // commit at the end of each e-care's iteration.
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);

            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);

            rsSelect = pstmtSelect.executeQuery();

            int iEcareNo = -1;
            StringBuffer sb = new StringBuffer();
            while (rsSelect.next()) {
                iEcareNo = rsSelect.getInt("ECARE_NO");
                // sb collects the numbers for one log line, each followed by a comma, for example
                // "101,205," for two e-cares.
                sb.append(iEcareNo).append(",");
                
                m_alEcareDtos.add(new EcareDto(iEcareNo));
            }
            logger.info(new StringBuilder().append("[EcareRealtimeResultLinkBatch] EcareNo: ").append(sb.toString()).toString());
            sb = null;

            // The check cursor and statement are closed here so the same variables can hold the
            // per-e-care count query; a failed close is ignored and the variable is cleared either
            // way.
            try {
                rsSelect.close();
                rsSelect = null;
            } catch (Exception e) {
                rsSelect = null;
            }
            try {
                pstmtSelect.close();
                pstmtSelect = null;
            } catch (Exception e) {
                pstmtSelect = null;
            }

            // Binds ECARE_NO then REPORT_DT, the same order deleteNVECARERPTLINK uses.
            String deleteLink = "DELETE FROM NVECARERPTLINK WHERE ECARE_NO = ? AND REPORT_DT = ?";
            String selectLinkCnt = null;

            if (sDBServer.toUpperCase().equals("ORACLE")) {
                // Counts distinct customers who clicked this e-care on the report date. COUNT
                // always yields one row, so run only checks that a row came back and never reads
                // LINK_CNT.
                selectLinkCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVECARELINKRESULT WHERE ECARE_NO = ? AND LINK_DT = ?";
            } else if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
                selectLinkCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVECARELINKRESULT WHERE ECARE_NO = ? AND LINK_DT = ?";
            }

            // Every query in the loop targets the day before the run, formatted yyyyMMdd to match
            // LINK_DT and REPORT_DT; DateUtil.minusDay takes the day count as the string "1".
            String sPreviousDate = DateUtil.dateToString("yyyyMMdd", DateUtil.minusDay(new Date(), "1"));

            StringBuffer updateRptEcareSendResult = null;

            if (sDBServer.toUpperCase().equals("ORACLE")) {
                // The date is embedded as a literal, so only the two ECARE_NO placeholders are
                // bound. LINK_CNT becomes the sum of the NVECARERPTLINK link counts for that e-care
                // and date, or 0 when it has no rows.
                updateRptEcareSendResult = new StringBuffer()
                        .append(" UPDATE NVECARERPTSENDRESULT A                                    \n")
                        .append("    SET LINK_CNT = NVL( (SELECT SUM(LINK_CNT)       \n")
                        .append("                           FROM NVECARERPTLINK                 \n")
                        .append("                          WHERE ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'), 0) \n")
                        .append("  WHERE  ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'   \n");
            } else if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {

                updateRptEcareSendResult = new StringBuffer()
                        .append(" UPDATE NVECARERPTSENDRESULT                                                     \n")
                        .append("    SET LINK_CNT = COALESCE( (SELECT SUM(LINK_CNT)                 \n")
                        .append("                                FROM NVECARERPTLINK                  \n")
                        .append("                          WHERE ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'), 0) \n")
                        .append("  WHERE  ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'   \n");
            }

            StringBuffer insertLink = new StringBuffer();

            // Oracle and DB2 share one insert, MSSQL and MySQL another, and the two count
            // first-time clicks differently, as shown at each.
            if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) {
                insertLink.append("INSERT INTO NVECARERPTLINK                                                                                   \n");
                insertLink.append("        (ECARE_NO, RESULT_SEQ, REPORT_DT,REPORT_TM,LINK_SEQ,LINK_CNT, LINK_OCNT)                             \n");
                insertLink.append("  SELECT ECARE_NO, 0 AS RESULT_SEQ,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ,                                     \n");
                // DCNT counts every click in the hour for that link and is stored as LINK_CNT;
                // OCNT counts only rows whose CNT is 1, a customer's first click on that link that
                // day, and is stored as LINK_OCNT.
                insertLink.append("         COUNT(ECARE_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT                                \n");
                insertLink.append("    FROM                                                                                                     \n");
                insertLink.append("         (SELECT ECARE_NO,0,CUSTOMER_ID,LINK_SEQ,LINK_DT,                                                    \n");
                insertLink.append("                LINK_TM,CNT                                                                                  \n");
                insertLink.append("           FROM                                                                                              \n");
                insertLink.append("                (SELECT /*+ index(a IDX_ECARELINKRESULT_ENO_LDT) */ ECARE_NO,0,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
                // ROW_NUMBER numbers each customer's clicks on each LINK_SEQ in time order, and
                // the hour is the first two characters of LINK_TM. Example: one customer clicks
                // link 3 at 09:10, 09:40 and 10:05; hour 09 gets LINK_CNT 2 and LINK_OCNT 1, hour
                // 10 gets LINK_CNT 1 and LINK_OCNT 0.
                insertLink.append("                 LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID,LINK_SEQ ORDER BY LINK_DT||LINK_TM) CNT \n");
                insertLink.append("                 FROM NVECARELINKRESULT a                                                                    \n");
                insertLink.append("                 WHERE ECARE_NO = ? AND LINK_DT = ?                                                          \n");
                insertLink.append("                )  x                                                                                          \n");
                insertLink.append("          WHERE CNT >= 1                                                                                     \n");
                insertLink.append("         ) TBL                                                                                               \n");
                // Rows with LINK_SEQ 0 are left out here; the MSSQL and MySQL insert has no such
                // filter.
                insertLink.append("   WHERE LINK_SEQ <> 0                                                                                       \n");
                insertLink.append("   GROUP BY ECARE_NO,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ                                                    \n");
                insertLink.append("   ORDER BY LINK_DT                                                                                          \n");
            } else if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("MYSQL")) {
                // The pieces end in spaces instead of line breaks, which keeps the SQL words apart
                // once joined.
                insertLink.append(" INSERT INTO nvecarerptlink                                                          ");
                insertLink.append("             (ecare_no, result_seq, report_dt, report_tm, link_seq, link_cnt,        ");
                insertLink.append("              link_ocnt)                                                             ");
                insertLink.append("    SELECT   ecare_no, 0 AS result_seq, link_dt, SUBSTRING(link_tm, 1, 2),           ");
                // Here LINK_OCNT is the number of distinct customers within each hour, so one
                // customer clicking link 3 at 09:10, 09:40 and 10:05 gives hour 09 counts 2 and 1,
                // and hour 10 counts 1 and 1.
                insertLink.append("             link_seq, COUNT(*) dcnt, COUNT(DISTINCT customer_id) ocnt               ");
                insertLink.append("        FROM nvecarelinkresult                                                       ");
                insertLink.append("       WHERE ecare_no = ? AND link_dt = ?                                            ");
                insertLink.append("    GROUP BY ecare_no, link_dt, SUBSTRING(link_tm, 1, 2), link_seq                   ");
                insertLink.append("    ORDER BY link_dt\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
            }

            // Per e-care the steps are: count check, cursor cleanup, delete, insert, then update
            // of the send result. Because the delete comes first, rerunning for the same date
            // replaces the rows instead of doubling them.
            for (int i = 0; i < m_alEcareDtos.size(); i++) {
                // Stays false when the count query throws, which skips the send-result update for
                // this e-care while the delete and insert still run.
                boolean bLinkCnt = false;

                try {
    
                    EcareDto dto = m_alEcareDtos.get(i);
    
                    // iEcareNo is reassigned here and used by every statement of this iteration.
                    iEcareNo = dto.getNo();
    
                    pstmtSelect = connSelect.prepareStatement(selectLinkCnt);
    
                    pstmtSelect.setInt(1, iEcareNo);
                    pstmtSelect.setString(2, sPreviousDate);
    
                    rsSelect = pstmtSelect.executeQuery();
    
                    if (rsSelect.next()) {
    
                        bLinkCnt = true;
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }

                // 한 건의 실패가 나머지 대상 처리를 막지 않도록 건별로 예외를 처리한다.
                try {
                    // The count cursor is closed before the writes; when the count query failed,
                    // these closes hit null and the error is ignored.
                    try {
                        
                        rsSelect.close();
                        rsSelect = null;
                    } catch (Exception e) {
                        rsSelect = null;
                    }

                    try {
                        
                        pstmtSelect.close();
                        pstmtSelect = null;
                    } catch (Exception e) {
                        pstmtSelect = null;
                    }
                    
                    // Delete, insert and update all run on connUpdate in one transaction, so the
                    // update's SUM reads the rows just inserted.
                    deleteCount = deleteNVECARERPTLINK(deleteLink, connUpdate, iEcareNo, sPreviousDate);
                    logger.info(new StringBuilder().append("[EcareRealtimeResultLinkBatch] EcareNo ").append(iEcareNo).append(" NVECARERPTLINK delete count: ").append(deleteCount).toString());
                    
                    insertCount = insertLinkCntNVECARERPTLINK(insertLink.toString(), connUpdate, iEcareNo, sPreviousDate);
                    logger.info(new StringBuilder().append("[EcareRealtimeResultLinkBatch] EcareNo ").append(iEcareNo).append(" NVECARERPTLINK insert count: ").append(insertCount).toString());

                    if (bLinkCnt) {
                        updateCount = updateLinkCntNVECARESENDRESULT(updateRptEcareSendResult.toString(), connUpdate, iEcareNo);
                        logger.info(new StringBuilder().append("[EcareRealtimeResultLinkBatch] EcareNo ").append(iEcareNo).append(" NVECARESENDRESULT update count: ").append(updateCount).toString());
                    }
                    // Ends this e-care's transaction; the next e-care starts a fresh one on the
                    // same connection.
                    connUpdate.commit();
                } catch (Exception ex) {
                    // The rollback undoes this e-care's delete as well, so its earlier
                    // NVECARERPTLINK rows for the date stay in place.
                    connUpdate.rollback();
                    logger.error(ex.getMessage(), ex);
                }
            }

            // Each e-care was already committed in the loop. The rollbacks below cannot undo those
            // committed e-cares.
            connSelect.commit();
            connUpdate.commit();

        } catch (Exception ex) {
            try {
                // Reached when setup or the check query throws, or when a rollback or commit
                // inside the loop fails; the null checks cover a failure in Conn.get.
                if (connSelect != null) connSelect.rollback();
            } catch (SQLException e1) {
                logger.error(e1.getMessage());
            }
            try {
                if (connUpdate != null) connUpdate.rollback();
            } catch (SQLException e1) {
                logger.error(e1.getMessage());
            }

            logger.error(ex.getMessage(), ex);
        } finally {

            // Clears the locals and closes whatever cursor the last iteration left; as elsewhere,
            // a close on null throws and is swallowed.
            m_alEcareDtos = null;
            m_sCheckQuery = null;
            try {
                
                rsSelect.close();
                rsSelect = null;
            } catch (Exception e) {
                rsSelect = null;
            }
            try {
                
                pstmtSelect.close();
                pstmtSelect = null;
            } catch (Exception e) {
                pstmtSelect = null;
            }

            try {
                
                // Both connections go back through Conn.free even after a failure, each in its own
                // try so an error on one does not stop the other.
                Conn.free(connSelect);
                connSelect = null;
            } catch (Exception e) {
                connSelect = null;
            }
            try {
                
                Conn.free(connUpdate);
                connUpdate = null;
            } catch (Exception e) {
                connUpdate = null;
            }
        }
    }

    /**
     * Deletes the NVECARERPTLINK rows for one e-care and report date and returns how many were
     * removed. This is 0 on the first run for a date.
     */
    public int deleteNVECARERPTLINK(String _sql, iConnection _con, int _iEcareNo, String _lReportDt) throws SQLException {

        iPreparedStatement pstmt = null;

        try {

            // The statement is prepared on the caller's connection, so the delete joins the
            // caller's open transaction and is committed or rolled back by run.
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setString(2, _lReportDt);

            int cnt = pstmt.executeUpdate();

            return cnt;

        } finally {

            try {
                if (pstmt != null) {
                    // A close error is swallowed so it cannot replace the returned count or an
                    // earlier SQLException; clearing pstmt and _con affects only these locals.
                    pstmt.close();
                }
            } catch (Exception e) {

            }
            pstmt = null;
            _con = null;
        }
    }

    /**
     * The SQL has two placeholders, both bound to the e-care number: one in the subquery and one
     * in the outer WHERE. Returns the rows updated, which is 0 when NVECARERPTSENDRESULT has no
     * row for that e-care and date.
     */
    public int updateLinkCntNVECARESENDRESULT(String _sql, iConnection _con, int _iEcareNo) throws SQLException {

        iPreparedStatement pstmt = null;

        try {

            // The report date is fixed inside _sql, which is why this method takes no date; the
            // update joins the caller's transaction on _con.
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setInt(2, _iEcareNo);

            // The SUM in _sql reads NVECARERPTLINK through this same connection, so it sees rows
            // inserted earlier in the transaction.
            int cnt = pstmt.executeUpdate();

            return cnt;

        } finally {

            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {

            }
            pstmt = null;
            _con = null;
        }
    }

    /**
     * Inserts the hourly link rows for one e-care and report date. Returns the number inserted,
     * one per hour and link sequence group, or 0 when there were no clicks.
     */
    public int insertLinkCntNVECARERPTLINK(String _sql, iConnection _con, int _iEcareNo, String _lReportDt) throws SQLException {

        iPreparedStatement pstmt = null;

        try {

            // Both insert variants take ECARE_NO then LINK_DT in this order; the SELECT runs
            // inside the INSERT, so no rows pass through Java.
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setString(2, _lReportDt);

            // executeUpdate returns the number of rows written by the INSERT ... SELECT, which run
            // logs as the insert count.
            int cnt = pstmt.executeUpdate();

            return cnt;

        } finally {

            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception e) {

            }
            pstmt = null;
            _con = null;
        }
    }
}
