/*
 * Refreshes RETURNMAIL_CNT in NVBILLRPTSENDRESULT for every send result still inside its tracking
 * window. run picks a window query by site.name and reads all BILL_NO and RESULT_SEQ pairs on one
 * connection. For each pair it counts distinct customers in NVBILLRETURNMAIL on that same
 * connection, then writes the count through updateReturnCntNVBILLSENDRESULT on a second
 * connection. That helper commits on every call, so each pair's update is committed as soon as it
 * runs, and the rollback in run's catch cannot undo it.
 */
package com.ralbefen.common.batch.eb.schedule;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 추적 기간 내의 발송 결과별 반송 건수를 NVBILLRPTSENDRESULT에 갱신한다.
 */
public class EBillScheduleResultReturnBatch implements Batch {

    public static Logger logger = Logger.getLogger(EBillScheduleResultReturnBatch.class);

    public void run(final ScrProperties context) {

        logger.info(" * EBillScheduleResultReturnBatch run");

        iConnection connSelect = null;
        iConnection connUpdate = null;
        // A null site.name makes the test below throw outside the try, before any connection is
        // taken.
        String sSiteName = (String) context.get("site.name");

        String m_sCheckQuery = null;

        // For KEB, the window is measured from the end date and time: END_TM is only compared
        // against the run time when END_DT is the first day of the TERM_TYPE weeks.
        // The default query measures the window from the start date and time.
        if (sSiteName.toUpperCase().equals("KEB")) {

            // With TERM_TYPE 1 the cut-off day is seven days before today: a result ending after
            // that day qualifies, and one ending on that day qualifies only if END_TM is no
            // earlier than the current time of day. Unlike the open batch's KEB query, this one
            // has no LOG_STS filter.
            m_sCheckQuery =
                new StringBuffer().append(" SELECT  /*+ index(a IDX_BILLSENDRESULT_2) */  A.BILL_NO, A.RESULT_SEQ         \n")
                .append("     FROM   NVBILLSENDRESULT A,                                                \n")
                .append("            (SELECT   ROWNUM RNUM, X.BILL_NO, X.TERM_TYPE                      \n")
                .append("               FROM   NVBILLTRACEINFO X, NVBILLMSG Y                           \n")
                .append("              WHERE       X.BILL_NO = Y.BILL_NO                                \n")
                .append("                      AND Y.SERVICE_TYPE = 'S'                                 \n")
                .append("                      ) B                                                      \n")
                .append("    WHERE   A.BILL_NO = B.BILL_NO AND A.SEND_CNT > 0 and A.RESEND_YN IS NULL   \n")
                .append("            AND (A.END_DT > TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD') \n")
                .append("                 OR (A.END_DT = TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD') \n")
                .append("                     AND A.END_TM >= TO_CHAR (SYSDATE, 'HH24MISS')))           \n")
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
        // The two lists are filled together, one entry each per row, so index i in both names the
        // same pair.
        ArrayList<Integer> m_alEcareNos = new ArrayList<Integer>();
        ArrayList<Long> m_alResultSeqs = new ArrayList<Long>();

        try {
            connSelect = Conn.get();
            connUpdate = Conn.get();

            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);

            // 확인해야 할 ecare들을 구함
            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            rsSelect = pstmtSelect.executeQuery();

            int iEcareNo = -1;
            long lResultSeq = -1;

            while (rsSelect.next()) {
                iEcareNo = rsSelect.getInt("BILL_NO");
                // A null or non-numeric RESULT_SEQ throws NumberFormatException here, which the
                // outer catch logs before any update is made.
                lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
                m_alEcareNos.add(new Integer(iEcareNo));
                m_alResultSeqs.add(Long.valueOf(lResultSeq));
            }

            // Nulling after the close keeps the finally block from closing these again; both
            // variables are reused in the loop below.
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

            // COUNT always returns one row, even when no return mails match, so every pair gets an
            // update, with zero when none were returned.
            String selectReturnMailCnt =
                "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVBILLRETURNMAIL WHERE BILL_NO = ? AND RESULT_SEQ = ?";
            String updateReturnMailCnt =
                "UPDATE NVBILLRPTSENDRESULT SET RETURNMAIL_CNT = ? WHERE  BILL_NO = ? AND RESULT_SEQ = ?";
            int iReturnCnt;

            /* 추출된 ecare별 반송건수를 NVBILLRPTSENDRESULT 에 갱신한다. */
            for (int i = 0; i < m_alEcareNos.size(); i++) {
                iEcareNo = m_alEcareNos.get(i).intValue();
                lResultSeq = m_alResultSeqs.get(i).longValue();

                //반송건수 추출
                pstmtSelect = connSelect.prepareStatement(selectReturnMailCnt);
                pstmtSelect.setInt(1, iEcareNo);
                pstmtSelect.setLong(2, lResultSeq);
                // The statement is prepared again for each pair and closed at the end of the
                // iteration; if an exception leaves it open, the finally block closes it.
                rsSelect = pstmtSelect.executeQuery();

                if (rsSelect.next()) {
                    iReturnCnt = rsSelect.getInt("RETURN_CNT");
                    // The update only changes an existing NVBILLRPTSENDRESULT row; a pair without
                    // one is left as it is, and the returned row count is not checked.
                    this.updateReturnCntNVBILLSENDRESULT(
                        updateReturnMailCnt,
                        connUpdate,
                        iEcareNo,
                        lResultSeq,
                        iReturnCnt);
                }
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
            }

            // Every update was already committed by the helper, so these commits mainly end the
            // read transaction on connSelect.
            connSelect.commit();
            connUpdate.commit();
        }
        catch (Exception ex) {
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
            // The error is only logged and run returns normally, leaving earlier pairs updated and
            // later ones untouched.
            logger.error(ex.getMessage(), ex);
        }
        finally {
            m_alEcareNos = null;
            m_alResultSeqs = null;
            m_sCheckQuery = null;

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
                // Both connections are returned in every case, and errors while returning them are
                // ignored.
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
     * 주어진 SQL로 반송건수를 update한다.
     */
    public int updateReturnCntNVBILLSENDRESULT(
        String _sql,
        iConnection _con,
        int _iEcareNo,
        long _lResultSeq,
        int _iReturnCnt)
        throws SQLException {
        // Binds the count first, then BILL_NO and RESULT_SEQ, matching the placeholder order of
        // the UPDATE built in run. It returns the number of rows changed and commits _con in its
        // finally block even when executeUpdate throws, swallowing any commit error, so nothing it
        // ran is left for the caller to roll back.
        iPreparedStatement pstmt = null;

        try {
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _iReturnCnt);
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

}
