/*
 * Rebuilds the link-click report rows for campaign branches. run first picks branch numbers and
 * loads them all into a list. With no requested number, it takes every branch with CAMPAIGN_STS
 * 'E', a send start on or after the report start date, and a trace end date no earlier than
 * yesterday; otherwise it takes just the requested one. For each number it writes the
 * distinct-customer link count into NVEBR_SENDRESULT, then deletes and re-inserts the hourly
 * aggregates in NVEBR_RPTLINK and NVEBR_RPTLINKDISTINCT from NVEBR_LINKRESULT. SQL text is chosen
 * by the _db.server value; reads use one pooled connection and writes another, and each write
 * helper commits its own statement.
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

public class EBranchResultLinkBatch implements Batch {
	public static Logger logger = Logger.getLogger(EBranchResultLinkBatch.class);
	/**
	 * Overwritten at the start of every run and read again later in run to choose the dialect of
	 * each SQL text; the match ignores case, so "oracle" and "Oracle" both pick the ORACLE branch.
	 */
	public String sDBServer = null;

	public void run(ScrProperties context) throws Exception{
		logger.info(" * EBranchResultLinkBatch run");

		iConnection			connSelect			= null;
		iConnection         connUpdate          = null;
		iPreparedStatement  pstmtSelect   		= null;
        iResultSet          rsSelect            = null;		

		// Bound as a string against SENDSTART_DT, so it must use the same text format as that
		// column for the >= comparison to order correctly.
		String sReportStartDate = (String)context.get("_report.start.date");
		sDBServer = (String)context.get("_db.server");
		
		// -1 means no single branch was requested; a requested value of -1 therefore behaves
		// exactly like no request at all.
		int		iRequestEBranchNo = -1;
		String	m_sCheckQuery = null;

		if(context.get("request.ebranch.no") != null) {
			// A non-numeric value throws NumberFormatException out of run here, before any
			// connection is taken.
			iRequestEBranchNo = Integer.parseInt((String) context.get("request.ebranch.no"));
		}

		ArrayList<Integer> m_alEBranchNos 	= null;

		//--------------------------------------------------------
		//  발송 결과 데이터 조회
		//--------------------------------------------------------
		if (iRequestEBranchNo == -1)	{
			// The yesterday cutoff is built in each dialect as an 8-character YYYYMMDD string, so
			// END_DT is compared as text in that format.
			if(sDBServer.toUpperCase().equals("ORACLE")) {
				m_sCheckQuery = new StringBuffer()
				.append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("WHERE A.SENDSTART_DT >= ?    AND ")
				.append("A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
				.append("B.END_DT >= TO_CHAR(SYSDATE-1, 'YYYYMMDD') ORDER BY A.EBRANCH_NO ASC ").toString();
			} else if(sDBServer.toUpperCase().equals("MSSQL")) {
				m_sCheckQuery = new StringBuffer()
				.append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE  \n")
				.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                              \n")
				.append("  WHERE A.SENDSTART_DT >= ? \n")
				.append("    AND A.CAMPAIGN_STS = 'E'                                     \n")
				.append("    AND A.EBRANCH_NO = B.EBRANCH_NO                            \n")
				.append("    AND B.END_DT >= CONVERT(CHAR(8), GETDATE()-1, 112)             \n")
				.append("  ORDER BY A.EBRANCH_NO ASC                                     \n").toString();
			} else if(sDBServer.toUpperCase().equals("DB2")) {
				m_sCheckQuery = new StringBuffer()
				.append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("WHERE A.SENDSTART_DT >= ?    AND ")
				.append("A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
				.append("B.END_DT >= REPLACE(CHAR(current date -1 DAY),'-','') ORDER BY A.EBRANCH_NO ASC ").toString();
			} else if(sDBServer.toUpperCase().equals("MYSQL")) {
				m_sCheckQuery = new StringBuffer()
				.append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("WHERE A.SENDSTART_DT >= ?    AND ")
				.append("A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
				.append("B.END_DT >= DATE_FORMAT(DATE_SUB(NOW(), INTERVAL 1 DAY),'%Y%m%d') ORDER BY A.EBRANCH_NO ASC ").toString();
			}
		} else {
			// The requested number is appended straight into the SQL text with no placeholder, and
			// this query has no status, start-date or end-date filter, so any branch with a trace
			// row matches.
			m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
			.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                             ")
			.append("  WHERE A.EBRANCH_NO = B.EBRANCH_NO                           ")
			.append("    AND A.EBRANCH_NO =                                         ").append(iRequestEBranchNo).toString();
		}

		// Branch numbers are gathered into a list first so the select cursor is closed before any
		// per-branch write begins.
		m_alEBranchNos = new ArrayList<Integer>();

		try{
			connSelect = Conn.get();
			connUpdate = Conn.get();
			
			// With autocommit off, nothing is committed implicitly; the write helpers call commit
			// themselves after each statement.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			// Only the date-range queries carry a placeholder, so the start date is bound only
			// when no single branch was requested.
			if (iRequestEBranchNo == -1) {
				pstmtSelect.setString(1, sReportStartDate);
			}
			rsSelect = pstmtSelect.executeQuery();
			int iEBranchNo = -1;

			// The join with NVEBR_TRACEINFO can return one row per trace row, so the same branch
			// number can appear more than once in the list and then be processed more than once.
			while(rsSelect.next()){
				iEBranchNo = rsSelect.getInt("EBRANCH_NO");
				m_alEBranchNos.add(new Integer(iEBranchNo));
			}

			// Closing here and setting null lets the loop reuse these variables; a close failure
			// is ignored so the batch carries on.
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception ignore) {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			} catch (Exception ignore) {
				pstmtSelect = null;
			}			
			
			String deleteLink = "DELETE FROM NVEBR_RPTLINK WHERE EBRANCH_NO = ?";								
			String deleteLinkDistinct = "DELETE FROM NVEBR_RPTLINKDISTINCT WHERE EBRANCH_NO = ?";

			// COUNT(DISTINCT CUSTOMER_ID) counts each customer once: link rows for customers A, A
			// and B give LINK_CNT 2.
			String selectLinkCnt = null;
			
			if(sDBServer.toUpperCase().equals("ORACLE")) {
				selectLinkCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVEBR_LINKRESULT WHERE EBRANCH_NO = ?";
			} else if(sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
				selectLinkCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVEBR_LINKRESULT WHERE EBRANCH_NO = ?";
			}
			
			// Placeholder order is the count first and the branch number second, matching the
			// binds in updateLinkCntNVEBR_SENDRESULT.
			String updateLinkCnt = "UPDATE NVEBR_SENDRESULT SET LINK_CNT = ? WHERE EBRANCH_NO = ?";

			StringBuffer insertLink = new StringBuffer();
			StringBuffer insertLink2 = new StringBuffer();
			
			if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) {
				insertLink.append("INSERT INTO NVEBR_RPTLINK ").append("\n"); 
				insertLink.append("        (EBRANCH_NO,REPORT_DT,REPORT_TM,LINK_SEQ,LINK_CNT, LINK_OCNT) ").append("\n"); 
				insertLink.append("  SELECT EBRANCH_NO,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ, ").append("\n"); 
				insertLink.append("         COUNT(EBRANCH_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT ").append("\n"); 
				insertLink.append("    FROM ").append("\n"); 
				insertLink.append("         (SELECT EBRANCH_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, ").append("\n"); 
				insertLink.append("                LINK_TM,CNT ").append("\n"); 
				insertLink.append("           FROM ").append("\n"); 
				insertLink.append("                (SELECT /*+ index(a IDX_LINKRESULT_EBRANCH_NO) */ EBRANCH_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, ").append("\n");
				// ROW_NUMBER restarts for each customer and link pair in click order, so CNT is 1
				// only on a customer's first click of that link. Example: one customer clicks link
				// 3 at times starting 09, 09 and 10 on one day; the 09 row gets LINK_CNT 2 and
				// LINK_OCNT 1, the 10 row gets 1 and 0.
				insertLink.append("                         LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID,LINK_SEQ ORDER BY LINK_DT||LINK_TM) CNT ").append("\n"); 
				insertLink.append("                    FROM NVEBR_LINKRESULT a ").append("\n"); 
				insertLink.append("                   WHERE EBRANCH_NO = ? ").append("\n"); 
				insertLink.append("                ) ").append("\n"); 			
				// CNT is never below 1, so this keeps every click; only LINK_OCNT depends on CNT
				// being 1.
				insertLink.append("          WHERE CNT >= 1 ").append("\n"); 			
				insertLink.append("         ) TBL ").append("\n"); 			
				// Rows with LINK_SEQ 0 are left out of NVEBR_RPTLINK but still counted in the
				// distinct table, whose query has no such filter.
				insertLink.append("   WHERE LINK_SEQ <> 0 ").append("\n"); 			
				insertLink.append("GROUP BY EBRANCH_NO,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ ").append("\n"); 			
				insertLink.append("ORDER BY LINK_DT");
				
				insertLink2.append("INSERT INTO NVEBR_RPTLINKDISTINCT ").append("\n"); 
				insertLink2.append("        (EBRANCH_NO,REPORT_DT,REPORT_TM,LINK_CNT, LINK_OCNT) ").append("\n"); 
				insertLink2.append("  SELECT EBRANCH_NO,LINK_DT,SUBSTR(LINK_TM,1,2), ").append("\n"); 
				insertLink2.append("         COUNT(EBRANCH_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT ").append("\n"); 
				insertLink2.append("    FROM ").append("\n"); 
				insertLink2.append("         (SELECT EBRANCH_NO,CUSTOMER_ID,LINK_DT, ").append("\n"); 
				insertLink2.append("                LINK_TM,CNT ").append("\n"); 
				insertLink2.append("           FROM ").append("\n"); 
				insertLink2.append("                (SELECT EBRANCH_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, ").append("\n");
				// Partitioned by customer only, so LINK_OCNT here counts a customer's first click
				// on any link, grouped by date and hour with all links together.
				insertLink2.append("                         LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID ORDER BY LINK_DT||LINK_TM) CNT ").append("\n"); 
				insertLink2.append("                    FROM NVEBR_LINKRESULT ").append("\n"); 
				insertLink2.append("                   WHERE EBRANCH_NO = ? ").append("\n"); 
				insertLink2.append("                ) ").append("\n"); 			
				insertLink2.append("          WHERE CNT >= 1 ").append("\n"); 			
				insertLink2.append("         ) TBL ").append("\n"); 			
				insertLink2.append("GROUP BY EBRANCH_NO,LINK_DT,SUBSTR(LINK_TM,1,2) ").append("\n"); 			
				insertLink2.append("ORDER BY LINK_DT");
			} else if (sDBServer.toUpperCase().equals("MSSQL")) {					
				insertLink.append(" INSERT INTO NVEBR_RPTLINK (EBRANCH_NO, REPORT_DT, REPORT_TM, LINK_SEQ, LINK_CNT, LINK_OCNT)                             \n");
				insertLink.append("   SELECT EBRANCH_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2), LINK_SEQ,                                                   \n");
				insertLink.append("          COUNT(EBRANCH_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT                                     \n");
				insertLink.append("     FROM (SELECT EBRANCH_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, LINK_TM,CNT                                               \n");
				insertLink.append("            FROM (SELECT EBRANCH_NO, CUSTOMER_ID, LINK_SEQ, LINK_DT,                                                 \n");
				// Same aggregation as the Oracle and DB2 text, with the click order built from
				// LINK_DT + LINK_TM and derived tables aliased as SQL Server requires.
				insertLink.append("                         LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID,LINK_SEQ ORDER BY LINK_DT + LINK_TM) CNT \n");
				insertLink.append("                    FROM NVEBR_LINKRESULT a                                                                               \n");
				insertLink.append("                   WHERE EBRANCH_NO = ?                                                                              \n");
				insertLink.append("                 ) b                                                                                                  \n");
				insertLink.append("           WHERE CNT >= 1                                                                                             \n");
				insertLink.append("          ) TBL                                                                                                       \n");
				insertLink.append("    WHERE LINK_SEQ <> 0                                                                                               \n");
				insertLink.append("   GROUP BY EBRANCH_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2), LINK_SEQ                                                  \n");
				insertLink.append("   ORDER BY LINK_DT                                                                                                   \n");
				

				insertLink2.append(" INSERT INTO NVEBR_RPTLINKDISTINCT (EBRANCH_NO, REPORT_DT, REPORT_TM, LINK_CNT, LINK_OCNT)                       \n");
				insertLink2.append("   SELECT EBRANCH_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2),                                                     \n");
				insertLink2.append("          COUNT(EBRANCH_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT                             \n");
				insertLink2.append("     FROM (SELECT EBRANCH_NO, CUSTOMER_ID, LINK_DT, LINK_TM, CNT                                             \n");
				insertLink2.append("             FROM (SELECT EBRANCH_NO, CUSTOMER_ID, LINK_SEQ, LINK_DT,                                        \n");
				insertLink2.append("                          LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID ORDER BY LINK_DT + LINK_TM) CNT \n");
				insertLink2.append("                     FROM NVEBR_LINKRESULT a                                                                      \n");
				insertLink2.append("                    WHERE EBRANCH_NO = ?                                                                     \n");
				insertLink2.append("                 ) b                                                                                          \n");
				insertLink2.append("            WHERE CNT >= 1                                                                                    \n");
				insertLink2.append("          ) TBL                                                                                               \n");
				insertLink2.append("   GROUP BY EBRANCH_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2)                                                    \n");
				insertLink2.append("   ORDER BY LINK_DT                                                                                           \n");
			} else if(sDBServer.toUpperCase().equals("MYSQL")) {
				insertLink.append(" INSERT INTO NVEBR_RPTLINK (EBRANCH_NO, REPORT_DT, REPORT_TM, LINK_SEQ, LINK_CNT, LINK_OCNT)                ").append("\n");				
				// This dialect uses no window function: LINK_CNT is the raw click count per date,
				// hour and link, LINK_OCNT is written as 1 on every row, and LINK_SEQ 0 is not
				// filtered out.
				insertLink.append("  SELECT EBRANCH_NO,LINK_DT,LINK_TM,LINK_SEQ,DCNT,1 AS OCNT                                             ").append("\n");
				insertLink.append("  FROM (SELECT EBRANCH_NO, LINK_DT,SUBSTR(LINK_TM,1,2) LINK_TM                                              ").append("\n");
				insertLink.append("              ,LINK_SEQ ,COUNT(LINK_SEQ) DCNT                                          ").append("\n");
				insertLink.append("          FROM NVEBR_LINKRESULT WHERE EBRANCH_NO = ?                                                        ").append("\n");
				insertLink.append("        GROUP BY EBRANCH_NO,LINK_DT,LINK_SEQ,SUBSTR(LINK_TM,1,2) ORDER BY LINK_DT,LINK_SEQ ) a                ").append("\n");
				
				insertLink2.append(" INSERT INTO NVEBR_RPTLINKDISTINCT (EBRANCH_NO, REPORT_DT, REPORT_TM, LINK_CNT, LINK_OCNT)        ").append("\n");
				// LINK_SEQ is left out of the inner GROUP BY, so this table gets one row per hour.
				insertLink2.append("  SELECT EBRANCH_NO,LINK_DT,LINK_TM,DCNT,1 AS OCNT                                             ").append("\n");
				insertLink2.append("  FROM (SELECT EBRANCH_NO, LINK_DT,SUBSTR(LINK_TM,1,2) LINK_TM                                              ").append("\n");
				insertLink2.append("              ,COUNT(LINK_SEQ) DCNT                                                 ").append("\n");
				insertLink2.append("          FROM NVEBR_LINKRESULT WHERE EBRANCH_NO = ?                                                        ").append("\n");
				insertLink2.append("        GROUP BY EBRANCH_NO,LINK_DT,SUBSTR(LINK_TM,1,2) ORDER BY LINK_DT ) a               ").append("\n");
			}
			
			// For each branch, the count update runs first, then each report table is deleted
			// before it is inserted, so a rerun replaces that branch's rows instead of adding
			// duplicates.
			for(int i=0 ; i<m_alEBranchNos.size() ; i++) {
				iEBranchNo = m_alEBranchNos.get(i).intValue();

				// An aggregate with no GROUP BY returns exactly one row, so the loop below updates
				// NVEBR_SENDRESULT once per branch, writing 0 when the branch has no link rows.
				pstmtSelect = connSelect.prepareStatement(selectLinkCnt);
				pstmtSelect.setInt(1, iEBranchNo);
		        rsSelect = pstmtSelect.executeQuery();
		        
		        while (rsSelect.next()) {
					updateLinkCntNVEBR_SENDRESULT(updateLinkCnt, connUpdate, iEBranchNo, rsSelect.getInt("LINK_CNT"));
		        }
		        
				try {
					rsSelect.close();
					rsSelect = null;
				} catch (Exception ignore) {
					rsSelect = null;
				}
				try {
					pstmtSelect.close();
					pstmtSelect = null;
				} catch (Exception ignore) {
					pstmtSelect = null;
				}				
				
				// 1. 링크 테이블 데이터 삭제
				deleteNVEBR_RPTLINK(deleteLink, connUpdate, iEBranchNo);
		
				// 2. 링크 테이블 정보 추가
				insertNVEBR_RPTLINK(insertLink.toString(), connUpdate, iEBranchNo);
		
				// 3. 링크 테이블 데이터 삭제
				deleteNVEBR_RPTLINK(deleteLinkDistinct, connUpdate, iEBranchNo);
		
				// 4. 링크 테이블 정보 추가
				insertNVEBR_RPTLINK(insertLink2.toString(), connUpdate, iEBranchNo);
				// Because each helper has already committed, work for branches logged here stays
				// in place even if a later branch fails.
				logger.info(new StringBuilder("[EBranchResultLinkBatch] EBranchNo ").append(iEBranchNo).append(" completed").toString());
			}

			// connSelect has only read data; connUpdate's statements were already committed step
			// by step, so this commits whatever is still open.
			connSelect.commit();
			connUpdate.commit();
			
			m_alEBranchNos = null;
			m_sCheckQuery = null;
			
		}
		catch (Exception ex) {
			// Both rollbacks are tried on their own so a failure on one does not skip the other;
			// the exception is logged and not rethrown, so run returns normally.
			try {
				if (connSelect != null) {
					connSelect.rollback();
				}
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
			}
			try {
				if (connUpdate != null) {
					connUpdate.rollback();
				}
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
			}
			logger.error(ex.getMessage(), ex);
			
			m_alEBranchNos = null;
			m_sCheckQuery = null;
			
		} finally {
			// After a normal pass these variables are already null, so close throws and the
			// exception is ignored; the same guard covers the case where the failure came first.
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception ignore) {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			} catch (Exception ignore) {
				pstmtSelect = null;
			}
			// Each connection is handed back through Conn.free in its own try so a failure freeing
			// one still frees the other.
			try {
				Conn.free(connSelect);
				connSelect = null;
			} catch (Exception ignore) {
				connSelect = null;
			}
			try {
				Conn.free(connUpdate);
				connUpdate = null;
			} catch (Exception ignore) {
				connUpdate = null;
			}			
		}
	}	

	/***
	 * 링크 결과 데이터를 삭제 한다.
	 * @param _sql String
	 * @param _con Connection
	 * @param _iEBranchNo int ebranch_no
	 * @return int
	 * @throws SQLException
	 */
	public int deleteNVEBR_RPTLINK(String _sql, iConnection _con, int _iEBranchNo) throws SQLException {
		// Runs the given single-placeholder statement for one branch number and returns the
		// affected row count; run passes both delete texts through here.
		iPreparedStatement pstmt = null;
		int    cnt   = 0;

		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEBranchNo);
			cnt = pstmt.executeUpdate();
		} finally {
			// The commit runs in finally, so it happens whether or not executeUpdate threw; a
			// statement exception still propagates to run after the statement is closed.
			try{_con.commit();}catch(Exception e){}
			try{if (pstmt != null){pstmt.close();}}catch(Exception e){}
			pstmt = null;
			// Clearing the parameter only drops this method's local reference; the caller's
			// connection stays open and usable.
			_con = null;
		}
		return cnt;
	}

	/***
	 * 링크 결과 데이터를 업데이트 한다.
	 * @param _sql String
	 * @param _con Connection
	 * @param _iEBranchNo int ebranch_no
	 * @param _iLinkCnt int linkCount
	 * @return int
	 * @throws SQLException
	 */
	public int updateLinkCntNVEBR_SENDRESULT(String _sql, iConnection _con, int _iEBranchNo, int _iLinkCnt) throws SQLException {
		// Binds the count to the first placeholder and the branch number to the second, then
		// commits the same way as the other helpers; an update that matches no NVEBR_SENDRESULT
		// row returns 0, which run does not check.
		iPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iLinkCnt);
			pstmt.setInt(2, _iEBranchNo);
			cnt = pstmt.executeUpdate();
		} finally {
			try{_con.commit();}catch(Exception e){}
			try{if (pstmt != null){pstmt.close();}}catch(Exception e){}
			pstmt = null;
			_con = null;
		}
		return cnt;
	}
	
	
	
	/***
	 * 링크 결과 데이터를 추가 한다.
	 * @param _sql String
	 * @param _con Connection
	 * @param _iEBranchNo int ebranch_no
	 * @return int
	 * @throws SQLException
	 */	
	public int insertNVEBR_RPTLINK(String _sql, iConnection _con, int _iEBranchNo) throws SQLException {
		// Used for both INSERT ... SELECT texts; each has exactly one placeholder, the branch
		// filter in the innermost select.
		iPreparedStatement pstmt = null;		
		int cnt = 0;

		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEBranchNo);
			// The returned count is the number of aggregate rows inserted, which is 0 when the
			// branch has no link rows.
			cnt = pstmt.executeUpdate();			
		} finally {
			try{_con.commit();}catch(Exception e){}
			try{if (pstmt != null){pstmt.close();}}catch(Exception e){}						
			pstmt = null;
			_con = null;
		}
		return cnt;
	}	
}
