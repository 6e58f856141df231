/*
 * Recomputes, for each selected e-branch, how many distinct customers read it for at least a
 * minimum duration, and rebuilds its per-date, per-hour valid-open rows. run reads that minimum
 * from NVDURATIONINFO and collects e-branch numbers with a query in the dialect named by the
 * _db.server setting. For each number it then calls the update, delete and insert helpers in that
 * order. Reads go through one pooled connection and writes through a second. Each helper commits
 * the write connection itself, so an e-branch's results are persisted as soon as its helpers
 * finish.
 */
package com.ralbefen.common.batch.er;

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
 * Implements Batch through run, which takes all its settings from the script properties passed in.
 */
public class EBranchResultDurationBatch implements Batch {
    public static Logger logger = Logger.getLogger(EBranchResultDurationBatch.class);

    /**
     * Database name from the _db.server setting, compared case-insensitively against ORACLE,
     * MSSQL, DB2 and MYSQL to pick SQL dialects; reassigned on every run.
     */
    public String sDBServer = null;
    /**
     * Method run.
     *
     * @param context Batch Context
     * @throws Exception
     */
    public void run(ScrProperties context) throws Exception {
    	logger.info(" * EBranchResultDurationBatch run");

        iConnection connSelect = null;
        iConnection connUpdate = null;
        // Report start date, spliced as a quoted literal into the candidate query and compared as
        // text with SENDSTART_DT, so it has to use that column's format.
        String sReportStartDate = (String) (context.get("_report.start.date"));
        this.sDBServer =  (String) context.get("_db.server");

        // 시간별 유효오픈 확인 방법을 파악한다.
        String m_sDurationChk = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
        // Fallback minimum reading duration, kept when NVDURATIONINFO has no row with VALID_CHK =
        // 'Y'; only the first returned row is used.
        int iMinDuration = 5;

        // 대상이 되는 추출 쿼리
        String m_sCheckQuery = null;

        // 직접 프로그램을 실행하여 검색하는 부분
        int iRequestEBranchNo = -1;
        // A request.ebranch.no value switches to processing that single e-branch; it must parse as
        // an int, or parseInt throws out of run before any connection is opened.
        if(context.get("request.ebranch.no") != null){
        	iRequestEBranchNo = Integer.parseInt( (String)context.get("request.ebranch.no"));
        }

        // Without a requested number, candidates are e-branches with campaign status E, sent on or
        // after the report start, whose trace info ends no earlier than yesterday; each branch
        // below writes yesterday as a YYYYMMDD string in its own dialect.
        if ( iRequestEBranchNo == -1 ) {
            if (this.sDBServer.toUpperCase().equals("ORACLE")) {
                m_sCheckQuery = new StringBuffer()
                    .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
                    .append("  WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'    AND ")
                    .append(" A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
                    .append(" B.END_DT  >= TO_CHAR(SYSDATE -1, 'YYYYMMDD')  ")
                    .append(" ORDER BY A.EBRANCH_NO ASC ")
                    .toString();
            } else if (this.sDBServer.toUpperCase().equals("MSSQL")) {	//MS SQL
                m_sCheckQuery = new StringBuffer()
                	.append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE  \t\n")
                	.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                              \t\n")
                	.append("  WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'\t\t\t  \t\n")
                	.append("    AND A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO   \t\n")
                	.append("    AND B.END_DT >= CONVERT(CHAR(8), GETDATE()-1, 112)             \t\n")
                	.append("  ORDER BY A.EBRANCH_NO ASC                                     \t\n")
                	.toString();
            } else if (this.sDBServer.toUpperCase().equals("DB2")) {
            	m_sCheckQuery = new StringBuffer()
                    .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
                    .append("  WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'    AND ")
                    .append(" A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
                    .append(" B.END_DT  >= REPLACE(CHAR(current date -1 DAY),'-','')  ")
                    .append(" ORDER BY A.EBRANCH_NO ASC ")
                    .toString();
            }else if(this.sDBServer.toUpperCase().equals("MYSQL")) {
            	 m_sCheckQuery = new StringBuffer()
                     .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
                     .append("  WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'    AND ")
                     .append(" A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
                     .append(" B.END_DT  >= DATE_FORMAT(DATE_SUB(NOW(), INTERVAL 1 DAY),'%Y%m%d')  ")
                     .append(" ORDER BY A.EBRANCH_NO ASC ")
                     .toString();
            }
        } else {
            // A requested e-branch skips the date and status filters and needs only a matching
            // NVEBR_TRACEINFO row.
            m_sCheckQuery =  new StringBuffer()
                .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
                .append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                             ")
                .append("  WHERE A.EBRANCH_NO = B.EBRANCH_NO AND A.EBRANCH_NO =       ").append(iRequestEBranchNo).toString();
        }

        // 1차 쿼리
        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;

        // 1차 쿼리 조회시 추출된 Data
        int iEBranchNo = -1;

        // 2차 쿼리
        String selectDurationCnt = null;
        String updateDurationCnt = null;
        String insertDuration = null;

        // 2차 쿼리 Dynamic 추출 테이블 리스트
        ArrayList<Integer> m_alEBranchNos = new ArrayList<Integer>();

        try {
            connSelect = Conn.get();
            // Two connections: connSelect holds the read cursors while connUpdate carries the
            // writes, which the helper methods commit per call.
            connUpdate = Conn.get();

            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);

            pstmtSelect = connSelect.prepareStatement(m_sDurationChk);
            rsSelect = pstmtSelect.executeQuery();
            // Only the first row counts; no row leaves the default of 5.
            if (rsSelect.next()) {
                iMinDuration = rsSelect.getInt("MINTIME");
            }

            try { rsSelect.close(); rsSelect = null; } catch (Exception e1) { rsSelect = null; }
            try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e1) { pstmtSelect = null; }

            // A MINTIME of -1 is treated like a missing setting, so -1 becomes 5, while any other
            // value, including 0, is used as is.
            if (iMinDuration == -1) iMinDuration = 5;

            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            rsSelect = pstmtSelect.executeQuery();

            // Numbers are buffered into the list first, so this cursor is closed before the
            // per-e-branch loop reuses pstmtSelect and rsSelect.
            while (rsSelect.next()) {
                iEBranchNo = rsSelect.getInt("EBRANCH_NO");
                m_alEBranchNos.add(new Integer(iEBranchNo));
            }
            try { rsSelect.close(); rsSelect = null; } catch (Exception e1) { rsSelect = null; }
            try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e1) { pstmtSelect = null; }

            if (this.sDBServer.toUpperCase().equals("ORACLE")) {
                selectDurationCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID), 0) DURATION_CNT FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ? AND READING_DURATION >= ?";
            } else if (this.sDBServer.toUpperCase().equals("MSSQL") || this.sDBServer.toUpperCase().equals("DB2") || this.sDBServer.toUpperCase().equals("MYSQL")) {
                // NVL and COALESCE are the same guard in different dialects; with no GROUP BY the
                // count query yields one row even when nothing qualifies.
                selectDurationCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID), 0) DURATION_CNT FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ? AND READING_DURATION >= ?";
            }

            updateDurationCnt = "UPDATE NVEBR_SENDRESULT SET DURATION_CNT = ? WHERE EBRANCH_NO = ?";

            // The insert differs only in SUBSTR versus SUBSTRING; both take the first two
            // characters of READING_TM as the hour bucket, e.g. 143015 gives 14, producing one row
            // per e-branch, reading date and hour with code 01, the number of qualifying receipts
            // and the number of distinct customers.
            if ( this.sDBServer.toUpperCase().equals("ORACLE") || this.sDBServer.toUpperCase().equals("DB2")) {
                insertDuration = new StringBuffer("INSERT ")
                        .append("INTO NVEBR_RPTDURATION (EBRANCH_NO, REPORT_DT, REPORT_TM, DURATIONINFO_CD, VALIDOPEN_CNT, VALIDOPEN_OCNT) ")
                        .append("SELECT  EBRANCH_NO, READING_DT,  SUBSTR(READING_TM,1,2) , '01', COUNT(EBRANCH_NO) , COUNT(DISTINCT CUSTOMER_ID) ")
                        .append("FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ? AND READING_DURATION >= ? ")
                        .append("GROUP BY EBRANCH_NO, READING_DT, SUBSTR(READING_TM,1,2)")
                        .toString();
            } else if(this.sDBServer.toUpperCase().equals("MSSQL") || this.sDBServer.toUpperCase().equals("MYSQL")) {
                insertDuration = new StringBuffer()
                        .append("INSERT INTO NVEBR_RPTDURATION (EBRANCH_NO, REPORT_DT, REPORT_TM, DURATIONINFO_CD, VALIDOPEN_CNT, VALIDOPEN_OCNT)         \n")
                        .append("  SELECT EBRANCH_NO, READING_DT, SUBSTRING(READING_TM,1,2) , '01', COUNT(EBRANCH_NO) , COUNT(DISTINCT CUSTOMER_ID)  \n")
                        .append("    FROM NVEBR_RECEIPT                                                                                                    \n")
                        .append("   WHERE EBRANCH_NO = ?                                                                                              \n")
                        .append("     AND READING_DURATION >= ?                                                                                        \n")
                        .append("   GROUP BY EBRANCH_NO, READING_DT, SUBSTRING(READING_TM,1,2)                                                        \n")
                        .toString();
            }

            // iEBranchNo is reused for the current list entry; the count statement is prepared and
            // closed once per e-branch.
            for (int i = 0; i < m_alEBranchNos.size(); i++) {
                iEBranchNo = m_alEBranchNos.get(i).intValue();

                // 시간별 유효오픈횟수가 Parameter 로 넘어가는 메소드 호출
                pstmtSelect = connSelect.prepareStatement(selectDurationCnt);
                pstmtSelect.setInt(1,iEBranchNo);
                pstmtSelect.setInt(2,iMinDuration);
                rsSelect = pstmtSelect.executeQuery();
                // The aggregate returns a row even with no matches, so DURATION_CNT is written for
                // every e-branch, as 0 when no receipt reaches the minimum.
                if (rsSelect.next()) {
                	updateDurationCntNVEBR_SENDRESULT(updateDurationCnt, connUpdate, iEBranchNo, rsSelect.getInt("DURATION_CNT"));
                }

                try { rsSelect.close(); rsSelect = null; } catch (Exception e1) { rsSelect = null; }
                try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e1) { pstmtSelect = null; }
                // Old NVEBR_RPTDURATION rows for the e-branch are deleted and committed before the
                // insert, so rerunning the batch replaces the hourly rows instead of adding
                // duplicates.
                deleteNVEBR_RPTDURATION(connUpdate,iEBranchNo);
//              insertDuration
                insertDurationCntNVEBR_RPTDURATION(insertDuration, connUpdate, iEBranchNo ,iMinDuration);

                logger.info("[EBranchResultDurationBatch] EBranchNo " + iEBranchNo + " completed");
            }

            // Most writes are already committed by the helpers; these commits close out the
            // transactions left open on both connections.
            connSelect.commit();
            connUpdate.commit();
        } catch (Exception ex) {
            // Errors are logged rather than rethrown, so run returns normally after a failure;
            // rollback reaches only work not yet committed by a helper, and e-branches finished
            // earlier in the loop keep their results.
            try { if (connSelect != null) connSelect.rollback(); } catch (SQLException e) {
                logger.error(e.getMessage());
            }

            try { if (connUpdate != null) connUpdate.rollback(); } catch (SQLException e) {
                logger.error(e.getMessage());
            }
            logger.error(ex.getMessage(), ex);
        } finally {
        	m_alEBranchNos = null;
            m_sCheckQuery = null;
            // Each close and free catches its own exception, including the one raised when a
            // reference is already null, so one failed release does not stop the others.
            try { rsSelect.close(); rsSelect = null; } catch (Exception e1) {
            	rsSelect = null;
            }
            try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e1) {
            	pstmtSelect = null;
            }
            try { Conn.free(connSelect); connSelect = null; } catch (Exception e1) {
            	connSelect = null;
            }
            try { Conn.free(connUpdate); connUpdate = null; } catch (Exception e1) {
            	connUpdate = null;
            }
        }
    }

    /**
     * Removes every NVEBR_RPTDURATION row for the e-branch and returns the deleted count.
     */
    public int deleteNVEBR_RPTDURATION(iConnection _con, int _iEBranchNo) throws SQLException {
    	iPreparedStatement pstmt = null;
        try {
        	pstmt = _con.prepareStatement("DELETE FROM NVEBR_RPTDURATION WHERE EBRANCH_NO = ?");
        	pstmt.setInt(1, _iEBranchNo);
       	    int cnt = pstmt.executeUpdate();
       	    return cnt;
        } finally {
       	 // The commit runs even when executeUpdate throws, and its own failure is swallowed;
       	 // setting _con to null clears only this parameter and leaves the caller's connection
       	 // open.
       	 try{ _con.commit(); } catch(Exception e){}
       	 try{ if( pstmt!=null ) pstmt.close();}catch(Exception e){}
        	pstmt = null;
        	_con = null;

        }
    }


//  updateDurationCnt
    public int updateDurationCntNVEBR_SENDRESULT(String _sql, iConnection _con, int _iEBranchNo, int _durationCnt) throws SQLException {
        // Writes the distinct-customer count into DURATION_CNT of the e-branch's NVEBR_SENDRESULT
        // rows, using the statement text built by run, and returns the updated row count; it
        // commits the passed connection the same way as the delete helper.
        iPreparedStatement pstmt = null;
        try {
            pstmt = _con.prepareStatement(_sql);
            pstmt.setInt(1, _durationCnt);
            pstmt.setInt(2, _iEBranchNo);

	        int cnt = pstmt.executeUpdate();
	        return cnt;
        } finally {
        	 try{ _con.commit(); } catch(Exception e){}
        	 try{ if( pstmt!=null ) pstmt.close();}catch(Exception e){}
            pstmt = null;
            _con = null;
        }
    }
//	 insertDuration
    public int insertDurationCntNVEBR_RPTDURATION(String _sql, iConnection _con, int _iEBranchNo , int _iMinDuration) throws SQLException {
    	// Runs the grouped insert built by run, binding the e-branch number and then the minimum
    	// duration to match its two placeholders; it returns the inserted row count and commits
    	// like the other helpers.
    	iPreparedStatement pstmt = null;
        try {
        	pstmt = _con.prepareStatement(_sql);
        	pstmt.setInt(1, _iEBranchNo);
        	pstmt.setInt(2, _iMinDuration);
       	    int cnt = pstmt.executeUpdate();
       	    return cnt;
        } finally {
       	 try{ _con.commit(); } catch(Exception e){}
       	 try{ if( pstmt!=null ) pstmt.close();}catch(Exception e){}
        	pstmt = null;
        	_con = null;
        }
    }



    // 발송결과의 DURATION_STS 상태값을 갱신한다.
    public int updateStsNVEBR_SENDRESULT(iConnection _con, int _iEBranchNo, String status) throws SQLException {
        // Sets DURATION_STS of the e-branch's NVEBR_SENDRESULT rows to the given status, returns
        // the number of rows changed, and commits in its finally block like the other helpers.
        iPreparedStatement pstmt = null;
        try {
            pstmt = _con.prepareStatement("UPDATE NVEBR_SENDRESULT SET DURATION_STS=? WHERE EBRANCH_NO=?");
            pstmt.setString(1, status);
            pstmt.setInt(2, _iEBranchNo);
            int cnt = pstmt.executeUpdate();
            return cnt;
        }
        finally{
            try{ _con.commit(); } catch(Exception e){}
            try{ if(pstmt!=null) pstmt.close();}catch(Exception e){}
            pstmt=null; _con=null;
        }
    }

}
