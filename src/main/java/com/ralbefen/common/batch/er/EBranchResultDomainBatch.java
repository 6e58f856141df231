/*
 * Builds per-domain send reports for email branch runs. run picks the branch numbers to process:
 * either every finished campaign ('E') sent since the report start date whose send result is
 * log-complete ('LE') with result 'XE' or 'XO', or only the requested branch. Each picked branch
 * is marked DW. For each one in turn, its NVEBR_DOMAINLOG rows are deleted, per-domain counts are
 * inserted, and the remaining domains are added as one catch-all row, then it is marked DE. One
 * connection reads and a second writes. Each helper commits the write connection in its finally,
 * so every step is committed on its own rather than as one transaction.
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

/**************************************************************
 * Description : 이메일 분기 도메인별 리포팅
 * 
 **************************************************************/
public class EBranchResultDomainBatch implements Batch {

	public static Logger logger = Logger.getLogger(EBranchResultDomainBatch.class);
	
    public void run(ScrProperties context) throws Exception {
	    logger.info( " * EBranchResultDomainBatch run" );
		
        // init declaration variable
        iConnection connSelect = null;
        iConnection connUpdate = null;
        
		// Only the all-campaigns query binds the start date, so it may be null when a branch
		// number is requested.
		String sReportStartDate = (String)context.get("_report.start.date");
		
		// 이메일 캠페인 번호
		int iRequestEBranchNo = -1;
		// 이메일 캠페인 번호가 넘어온 경우
		if (context.get("request.ebranch.no") != null)
			iRequestEBranchNo = Integer.parseInt((String)context.get("request.ebranch.no"));

		// 이메일 분기차수별로 도메인별로 발송한 사용자 수를 통계하기 위한 조건쿼리
		String m_sCheckQuery = null;

		// -1 means no branch was requested; a request that parses to -1 also takes this path.
		if (iRequestEBranchNo == -1) {
			// The join returns one row per NVEBR_SENDRESULT row, so a branch with several send
			// results is listed and processed more than once; the delete-then-insert order keeps
			// the final domain rows the same.
			m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE")
			.append(" FROM NVEBranch A, NVEBR_SENDRESULT B ")
			.append("  WHERE A.SENDSTART_DT >= ?    AND ")
			.append(" A.CAMPAIGN_STS = 'E' AND ")   // 캠페인 완료
			.append(" A.EBRANCH_NO = B.EBRANCH_NO AND ")
			.append(" (B.LOG_STS IN ('LE') AND ")   // 이메일 분기차수 로그 완료
			.append("B.RESULT_STS IN ('XE', 'XO')) ")
			.append("ORDER BY A.EBRANCH_NO ASC ")
			.toString();
		} else {
			// 처리할 캠페인 번호가 있는 경우 log_sts, Result_sts 조건 제외함.
			m_sCheckQuery = new StringBuffer()
            .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
			.append("   FROM NVEBranch A, NVEBR_SENDRESULT B")
			.append("  WHERE A.EBRANCH_NO = B.EBRANCH_NO AND A.EBRANCH_NO = ").append(iRequestEBranchNo)
			.toString();
		}

		// execute query and store EBRANCH_NO to list
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		// The numbers are collected first so the cursor can be closed before the per-branch work
		// starts.
		ArrayList<Integer> m_alEBranchNos = new ArrayList<Integer>();
		int i, iEBranchNo = -1;

		try {
			connSelect = Conn.get();
			// Writes go on a separate connection so that their commits inside the helpers do not
			// act on the connection holding the open select cursor.
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			// Only the first query has a placeholder; the requested number is already part of the
			// second query's text.
			if (iRequestEBranchNo == -1)
				pstmtSelect.setString(1, sReportStartDate);

			rsSelect = pstmtSelect.executeQuery();

			while (rsSelect.next()) {
				// 처리대상 상태를 ｢DW｣로 변경
				iEBranchNo = rsSelect.getInt("EBRANCH_NO");

				// This status update is committed at once by the helper, before any reporting is
				// done.
				updateStsNVEBR_SENDRESULT(connUpdate, iEBranchNo, "DW");
				
				m_alEBranchNos.add(new Integer(iEBranchNo));
			}

			try {if (rsSelect != null) rsSelect.close(); rsSelect = null;} catch (Exception ex1) {rsSelect = null;}
			try {if (pstmtSelect != null) pstmtSelect.close(); pstmtSelect = null;} catch (Exception ex1) {pstmtSelect = null;}


			// process｢DW｣ 이메일 분기차수 로그를 도메인별로 리포팅함.
			for(i = 0; i < m_alEBranchNos.size(); i++){
				// Deleting first makes a rerun for the same branch replace its rows instead of
				// adding to them.
				iEBranchNo = m_alEBranchNos.get(i).intValue();

				// 이메일 분기차수 도메인별 대량발송 리포팅 테이블 삭제
				deleteNVEBR_DOMAINLOG(connUpdate, iEBranchNo);

				// 이메일 분기차수 도메인별 대량발송 리포팅 테이블 Insert
				insertNVEBR_DOMAINLOG(connUpdate, iEBranchNo);

				// 이메일 분기차수 도메인별 대량발송 리포팅 기타도메인
				insertEtcNVEBR_DOMAINLOG(connUpdate, iEBranchNo);

				// process ｢DE｣
				updateStsNVEBR_SENDRESULT(connUpdate, iEBranchNo, "DE");

				logger.info("[EBranchResultDomainBatch] EBranchNo " +iEBranchNo+ " completed");
			}
			// Commit
			connSelect.commit();
			// The helpers have already committed every statement, so little or nothing is left to
			// commit here.
			connUpdate.commit();

			m_sCheckQuery = null;
			m_alEBranchNos = null;
		} catch (Exception ex) {
			// Rollback only reaches work after the last helper commit. Branches already finished
			// stay DE, and a failing branch can be left DW with part of its domain rows.
			try {if (connSelect != null) connSelect.rollback();} catch (SQLException se) {logger.error(se.getMessage());}
			try {if (connUpdate != null) connUpdate.rollback();} catch (SQLException se) {logger.error(se.getMessage());}

			logger.error(ex.getMessage(), ex);
		} finally {
			m_sCheckQuery = null;
			m_alEBranchNos = null;

			try {if (rsSelect != null) rsSelect.close(); rsSelect = null;} catch (Exception ex1) {rsSelect = null;}
			try {if (pstmtSelect != null) pstmtSelect.close(); pstmtSelect = null;} catch (Exception ex1) {pstmtSelect = null;}
			try {Conn.free(connSelect);connSelect=null;} catch (Exception ex) {connSelect = null;}
			try {Conn.free(connUpdate);connUpdate=null;} catch (Exception ex) {connUpdate = null;}
		}
	}

	 /**
	  * Sets LOG_STS on every send-result row of the branch and returns the affected row count. If
	  * the update throws, the finally still commits and the exception then goes to run.
	  */
	 public int updateStsNVEBR_SENDRESULT(iConnection _con, int _iEBranchNo, String status) throws SQLException {

	    iPreparedStatement pstmt = null;
	    String sQuery = null;
	    int cnt = 0;
	    try {
	    	sQuery = "UPDATE NVEBR_SENDRESULT SET LOG_STS=? WHERE EBRANCH_NO=?";
	    	pstmt = _con.prepareStatement(sQuery);
	    	pstmt.setString(1, status);
	    	pstmt.setInt(2, _iEBranchNo);
	        cnt = pstmt.executeUpdate();
	        
	    } finally {
	    	try{_con.commit();}catch(Exception ex){}
	    	try{
	    		if(pstmt != null){pstmt.close() ;}
	    	}catch (Exception e) { }
	    	pstmt = null;
	        _con = null;
	    }
	    return cnt;
	 }
	    
	 public int deleteNVEBR_DOMAINLOG(iConnection _con, int _iEBranchNo) throws SQLException {
	    String deleteDomain = "DELETE FROM NVEBR_DOMAINLOG WHERE EBRANCH_NO = ?";
	    
	    iPreparedStatement pstmt = null;
	    int cnt = 0;
	    
	    try {
			pstmt = _con.prepareStatement(deleteDomain);
	        pstmt.setInt(1, _iEBranchNo);
	        cnt = pstmt.executeUpdate();
	        
	        deleteDomain = null;
	    
	    } finally {
	    	try{_con.commit();}catch(Exception ex){}
	    	try{
	    		if(pstmt != null){pstmt.close(); } 
	    	}catch (Exception e) { }
			pstmt = null;
		    _con = null;
	    }
		
	    return cnt;
	 }

	 /**
	  * Counts NVEBR_SENDLOG rows per result sequence, domain and error code, for domains listed in
	  * NVTOPDOMAIN; for example, three rows for sequence 1, domain x.com and error 00 become one
	  * row with SEND_CNT 3.
	  */
	 public int insertNVEBR_DOMAINLOG(iConnection _con, int _iEBranchNo) throws SQLException {

	    String insertDomain = new StringBuffer()
	    	.append(" INSERT INTO NVEBR_DOMAINLOG (EBRANCH_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT) ")
	    	.append("   SELECT EBRANCH_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, COUNT(*)                ")
	    	.append("     FROM NVEBR_SENDLOG                                                               ")
	    	.append("    WHERE EBRANCH_NO = ?                                                         ")
	    	.append("      AND SEND_DOMAIN IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN)                      ")
	    	.append("    GROUP BY EBRANCH_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD                       ")
	    	.toString();
	    
	    iPreparedStatement pstmt = null;
	    int cnt = 0;
	    
	    try {
	        pstmt = _con.prepareStatement(insertDomain);
	        pstmt.setInt(1, _iEBranchNo);
	        cnt = pstmt.executeUpdate();
	        
	        insertDomain = null;
	    } finally {
	    	try{_con.commit();}catch(Exception ex){}
	    	try{
	    		if(pstmt != null){pstmt.close(); } 
	    	}catch (Exception e) { }
			pstmt = null;
		    _con = null;
	    }
	       
	    return cnt;
	 }
	    
	 /**
	  * Every domain not in NVTOPDOMAIN is stored under the fixed name 'ZZZ.DOMAIN'. SEND_DOMAIN is
	  * left out of the grouping, so with the same sequence and error code, 2 rows at a.org and 1
	  * at b.net give one row with SEND_CNT 3.
	  */
	 public int insertEtcNVEBR_DOMAINLOG(iConnection _con, int _iEBranchNo) {
		 
	    String insertEtcDomain = new StringBuffer()
	    	.append(" INSERT INTO NVEBR_DOMAINLOG (EBRANCH_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT) ")
	    	.append("   SELECT EBRANCH_NO, RESULT_SEQ, 'ZZZ.DOMAIN', ERROR_CD, COUNT(*)               ")
	    	.append("     FROM NVEBR_SENDLOG                                                               ")
	    	.append("    WHERE EBRANCH_NO = ?                                                         ")
	    	.append("      AND SEND_DOMAIN NOT IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN)                  ")
	    	.append("    GROUP BY EBRANCH_NO, RESULT_SEQ, ERROR_CD                                    ")
	    	.toString();
	    
	    iPreparedStatement pstmt = null;
	    // Starts at -1 and stays -1 when the insert fails.
	    int cnt = -1;
	    
	    try {
	        pstmt = _con.prepareStatement(insertEtcDomain);
	        pstmt.setInt(1, _iEBranchNo);
	        cnt = pstmt.executeUpdate();
	        
	        insertEtcDomain = null;
	    } catch (Exception ex) {
	    	logger.error(ex.getMessage());
	    } finally {
	    	try{_con.commit();}catch(Exception ex){}
	    	try{
	    		if(pstmt != null){pstmt.close(); } 
	    	}catch (Exception e) { }
			pstmt = null;
		    _con = null;
	    }
		
		return cnt;
	}
	    
}
