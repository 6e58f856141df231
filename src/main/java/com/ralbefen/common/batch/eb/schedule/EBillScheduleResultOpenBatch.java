/*
 * Rebuilds the hourly open counts in NVBILLRPTOPEN for every send result still inside its tracking
 * window. run picks a window query by the site.name setting and reads all matching BILL_NO and
 * RESULT_SEQ pairs on one connection. On a second connection it then deletes each pair's rows and
 * reinserts them from NVBILLRECEIPT, committing pair by pair. The delete and insert helpers never
 * commit, so run owns that transaction, while updateOpenCntNVBILLSENDRESULT commits its connection
 * itself.
 */
package com.ralbefen.common.batch.eb.schedule;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.ec.EcareDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 추적 기간 내의 발송 결과별 오픈 집계를 NVBILLRPTOPEN에 다시 생성한다.
 */
public class EBillScheduleResultOpenBatch implements Batch {

    public static Logger logger = Logger.getLogger(EBillScheduleResultOpenBatch.class);

    public void run(final ScrProperties context) {

        logger.info(" * EBillScheduleResultOpenBatch run");

        iConnection connSelect = null;
        iConnection connUpdate = null;
        // site.name must be set in the context: a null value makes the toUpperCase call below
        // throw outside the try, before any connection is taken.
        String sSiteName = (String) context.get("site.name");

        String m_sCheckQuery = null;

        // Only a name equal to KEB, in any letter case, gets the hinted query. Every other site
        // gets the default query, which keeps a pair while the current time is no later than
        // START_DT plus START_TM plus TERM_TYPE weeks, compared as fixed-width YYYYMMDDhh24miss
        // strings, and which has no LOG_STS filter.
        if (sSiteName.toUpperCase().equals("KEB")) {

            // TERM_TYPE counts weeks: with TERM_TYPE 2, a result qualifies when its START_DT is on
            // or after the day 14 days before today, compared by date only. Results with LOG_STS
            // FE are left out, and GROUP BY collapses repeated rows into one per pair.
            m_sCheckQuery =
                new StringBuffer().append(" SELECT  /*+ index(a IDX_BILLSENDRESULT_2) */  A.BILL_NO, A.RESULT_SEQ         \n")
                .append("     FROM   NVBILLSENDRESULT A,                                                \n")
                .append("            (SELECT   ROWNUM RNUM, X.BILL_NO, X.TERM_TYPE                      \n")
                .append("               FROM   NVBILLTRACEINFO X, NVBILLMSG Y                           \n")
                .append("              WHERE       X.BILL_NO = Y.BILL_NO                                \n")
                .append("                      AND Y.SERVICE_TYPE = 'S'                                 \n")
                .append("                      ) B                                                      \n")
                .append("    WHERE   A.BILL_NO = B.BILL_NO AND A.SEND_CNT > 0 and A.RESEND_YN IS NULL   \n")
                .append("            AND A.START_DT >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD') \n")
                .append("            AND A.LOG_STS <> 'FE' \n")
                .append(" GROUP BY   A.BILL_NO, A.RESULT_SEQ                                            \n")
                .toString();
        }
        else {

            /*****************************************************/
            /******************** Default Query 입니다. ***************/
            /*****************************************************/
        	m_sCheckQuery =
        	    new StringBuffer().append(" SELECT   A.BILL_NO, A.RESULT_SEQ                                            ")
        	    .append("     FROM NVBILLSENDRESULT A, NVBILLTRACEINFO B, NVBILLMSG C                             ")
        	    .append("    WHERE A.BILL_NO = B.BILL_NO AND A.BILL_NO = C.BILL_NO                         ")
        	    .append("      AND C.SERVICE_TYPE='S'                         ")
        	    .append("      AND A.RESEND_YN IS NULL                        ")
        	    .append("      AND A.SEND_CNT > 0                                                    ")
        	    .append("      AND TO_CHAR (SYSDATE, 'YYYYMMDDhh24miss') <=                            ")
        	    .append("             TO_CHAR (  TO_DATE (A.START_DT || A.START_TM, 'YYYYMMDDhh24miss')")
        	    .append("                      + (B.TERM_TYPE * 7),                                    ")
        	    .append("                      'YYYYMMDDhh24miss'                                      ")
        	    .append("                     )                                                        ")
        	    .append(" GROUP BY A.BILL_NO, A.RESULT_SEQ                                            ").toString();
        }

        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;

        // Holds every pair read by the select; the loop below works only from this list, after the
        // result set and statement are closed.
        ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();

        try {
            connSelect = Conn.get();
            connUpdate = Conn.get();

            // Auto-commit is off, and each pair's delete and insert are committed together in the
            // loop, so the commit and rollback below only reach work not yet committed.
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);

            // 확인해야 할 ecare들을 구함
            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            rsSelect = pstmtSelect.executeQuery();

            int iEcareNo = -1;
            long lResultSeq = -1;

            while (rsSelect.next()) {
                iEcareNo = rsSelect.getInt("BILL_NO");
                // RESULT_SEQ is read as a string and parsed; a null or non-numeric value throws
                // NumberFormatException, which the outer catch logs before anything is written.
                lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
                m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq));
            }

            // Nulling after the close keeps the finally block from closing these a second time.
            try {
                rsSelect.close();
                rsSelect = null;
            }
            catch (Exception e) {
                rsSelect = null;
            }
            finally {
                rsSelect = null;
            }
            try {
                pstmtSelect.close();
                pstmtSelect = null;
            }
            catch (Exception e) {
                pstmtSelect = null;
            }
            finally {
                pstmtSelect = null;
            }

            String deleteOpen = "DELETE FROM NVBILLRPTOPEN WHERE BILL_NO = ? AND RESULT_SEQ = ?";
            // Rows are grouped by open date and by the hour taken from the first two characters of
            // OPEN_TM. For example, three receipts for one pair on the same date, all with OPEN_TM
            // starting 09, from two customers give one row with OPEN_CNT 3 and OPEN_OCNT 2. A pair
            // with no receipts gets no rows, so after its delete it has none.
            String insertOpen =
                "INSERT INTO NVBILLRPTOPEN(BILL_NO, RESULT_SEQ, REPORT_DT, REPORT_TM, OPEN_CNT, OPEN_OCNT)"
                    + " SELECT BILL_NO, RESULT_SEQ, OPEN_DT, SUBSTR(OPEN_TM,1,2),"
                    + "COUNT(BILL_NO), COUNT (DISTINCT CUSTOMER_ID) FROM NVBILLRECEIPT WHERE BILL_NO = ? AND RESULT_SEQ = ?"
                    + " GROUP BY BILL_NO, RESULT_SEQ, OPEN_DT, SUBSTR(OPEN_TM,1,2)";

            /* 추출된 ecare를 NVBILLRPTOPEN 에서 지우고 다시 등록한다. */
            for (int i = 0; i < m_alEcareDtos.size(); i++) {
                EcareDto dto = m_alEcareDtos.get(i);
                iEcareNo = dto.getNo();
                lResultSeq = dto.getResultSeq();
                // The delete must come first so a rerun replaces the hour rows instead of adding
                // to them. An insert failure rolls that pair back and stops the loop, while
                // earlier pairs stay rewritten.
                this.deleteNVBILLRPTOPEN(deleteOpen, connUpdate, iEcareNo, lResultSeq);
                this.insertOpenCntNVBILLRPTOPEN(insertOpen, connUpdate, iEcareNo, lResultSeq);
                // Committing after the insert makes the delete and its replacement rows visible to
                // other sessions together, so the pair is never seen emptied in between.
                connUpdate.commit();
            }

            // connSelect only read, so this commit just ends its transaction; connUpdate has
            // nothing left pending once the loop has run.
            connSelect.commit();
            connUpdate.commit();
        }
        catch (Exception ex) {
            // This rollback cannot undo pairs already committed in the loop.
            try {
                if (connSelect != null) connSelect.rollback();
            }
            catch (SQLException e1) {
                logger.error(e1.getMessage());
            }
            try {
                if (connUpdate != null) connUpdate.rollback();
            }
            catch (SQLException e1) {
                logger.error(e1.getMessage());
            }
            // Failures are only logged; run returns normally, so its caller cannot tell a failed
            // run from a finished one.
            logger.error(ex.getMessage(), ex);
        }
        finally {
            m_alEcareDtos = null;
            m_sCheckQuery = null;

            // The result set and statement are still open here only when an exception came before
            // their close in the try block.
            if (rsSelect != null) {
                try {
                    rsSelect.close();
                }
                catch (Exception e) {
                    rsSelect = null;
                }
            }
            rsSelect = null;
            try {
                if (pstmtSelect != null) pstmtSelect.close();
            }
            catch (Exception e) {
            }
            pstmtSelect = null;
            try {
                // Both connections are returned even after a failure, and any error while
                // returning them is swallowed.
                Conn.free(connSelect);
            }
            catch (Exception e) {
            }
            connSelect = null;
            try {
                Conn.free(connUpdate);
            }
            catch (Exception e) {
            }
            connUpdate = null;
        }
    }

    /**
     * NVBILLRPTOPEN table에서 현재 결과를 delete한다.
     */
    public int deleteNVBILLRPTOPEN(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq)
        throws SQLException {
        // Binds BILL_NO then RESULT_SEQ and returns the number of rows deleted, which is zero for
        // a pair with no earlier rows. It does not commit, so the deletion stays pending until the
        // caller commits or rolls back _con; the statement is closed in every case.
        iPreparedStatement pstmt = null;

        try {
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setLong(2, _lResultSeq);

            int cnt = pstmt.executeUpdate();

            return cnt;
        }
        finally {
            try {
                if (pstmt != null) pstmt.close();
            }
            catch (Exception e) {
            }

            pstmt = null;
            _con = null;
        }
    }

    /**
     * 주어진 SQL로 오픈 건수를 update한다.
     */
    public int updateOpenCntNVBILLSENDRESULT(
        String _sql,
        iConnection _con,
        int _iEcareNo,
        long _lResultSeq,
        int _iOpenCnt)
        throws SQLException {
        // Binds the count first and the two keys after it, so the given SQL must list its
        // placeholders in that order. The finally block commits _con even when executeUpdate
        // throws, which also commits any earlier pending work on that connection, and a failed
        // commit is ignored.
        iPreparedStatement pstmt = null;

        try {
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iOpenCnt);
            pstmt.setInt(2, _iEcareNo);
            pstmt.setLong(3, _lResultSeq);

            int cnt = pstmt.executeUpdate();

            return cnt;
        }
        finally {
            try {
                _con.commit();
            }
            catch (Exception e) {
            }
            try {
                if (pstmt != null) pstmt.close();
            }
            catch (Exception e) {
            }

            pstmt = null;
            _con = null;
        }
    }

    /**
     * NVBILLRPTOPEN table에 현재 결과를 insert한다.
     */
    public int insertOpenCntNVBILLRPTOPEN(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq)
        throws SQLException {
        // Uses the same two bindings as the delete and returns the number of hour rows inserted;
        // like the delete, it leaves the commit to the caller.
        iPreparedStatement pstmt = null;

        try {
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setLong(2, _lResultSeq);

            int cnt = pstmt.executeUpdate();

            return cnt;
        }
        finally {
            try {
                if (pstmt != null) pstmt.close();
            }
            catch (Exception e) {
            }

            pstmt = null;
            _con = null;
        }
    }
}
