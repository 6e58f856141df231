/*
 * Rebuilds per-campaign link-click report rows from the raw clicks in NVLINKRESULT. run first
 * picks the campaigns to process: either every campaign with status 'E' whose NVTRACEINFO end date
 * reaches yesterday, or the single campaign named in the context. It collects all their numbers
 * before writing anything. For each campaign it stores the distinct clicker count in NVSENDRESULT,
 * then replaces the campaign's NVRPTLINK and NVRPTLINKDISTINCT rows with counts grouped by link
 * date and the first two characters of LINK_TM. Reads use one pooled connection and writes
 * another, and the update and insert helpers commit the write connection at fixed points, so a
 * failure for one campaign is rolled back and logged while the loop goes on.
 */
package com.ralbefen.common.batch.em;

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
 * Batch job whose only entry point is run; the three public helpers each run one parameterised
 * statement on the connection they are given.
 */
public class CampaignResultLinkBatch implements Batch {
	
	/**
	 * Shared by every instance; all progress and every swallowed failure is reported only through
	 * this logger.
	 */
	public static Logger logger = Logger.getLogger(CampaignResultLinkBatch.class);
	/**
	 * Set from the _db.server context value at the start of each run and compared
	 * case-insensitively against ORACLE, MSSQL, DB2 and MYSQL to pick the SQL dialect.
	 */
	public String sDBServer = null;
	
	/**
	 * Reads _report.start.date, _db.server and the optional request.campaign.no from the context.
	 * Failures inside the main try are logged, not rethrown, so the caller sees a normal return. A
	 * non-numeric request.campaign.no makes parseInt throw before that try, and that exception
	 * does reach the caller.
	 */
	public void run(ScrProperties context) throws Exception {
    
		logger.info(" * CampaignResultLinkBatch run");
		
		iConnection connSelect = null;
		iConnection connUpdate = null;
		String sReportStartDate = (String)context.get("_report.start.date");
		sDBServer = (String)context.get("_db.server");
		// -1 is the "no campaign requested" sentinel, so a request.campaign.no of "-1" behaves the
		// same as an absent key.
		int iRequestCampaignNo = -1;
		String m_sCheckQuery = null;
		
		if (context.get("request.campaign.no") != null) {
			iRequestCampaignNo = Integer.parseInt((String)context.get("request.campaign.no"));
		}
		
		// Without a requested campaign, each dialect builds the same filter and differs only in
		// how it renders yesterday as an eight-digit YYYYMMDD string for the END_DT comparison.
		// The report start date is spliced into the text inside quotes and compared against
		// SENDSTART_DT.
		if (iRequestCampaignNo == -1) {
			if(sDBServer.toUpperCase().equals("ORACLE")){
				m_sCheckQuery = new StringBuffer()
				.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
				.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ")
				.append("\n   AND B.END_DT  >= TO_CHAR(SYSDATE-1, 'YYYYMMDD') ")
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			} else if(sDBServer.toUpperCase().equals("MSSQL")){
				m_sCheckQuery = new StringBuffer()
				.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                     \n")
				.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                 \n")
				.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                               \n")
				.append("    AND A.SENDSTART_DT > '").append(sReportStartDate).append("'                                 \n")
				.append("    AND A.CAMPAIGN_STS = 'E'                                                        \n")
				.append("    AND B.END_DT  >= REPLACE(CONVERT(CHAR(10), GETDATE()- 1, 120), '-', '')    \n")
				.append("  ORDER BY A.CAMPAIGN_NO ASC                                                        \n")
				.toString();
			} else if(sDBServer.toUpperCase().equals("DB2")){
				m_sCheckQuery = new StringBuffer()
				.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
				.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ")
				.append("\n   AND B.END_DT  >= REPLACE(CHAR(current date -1 DAY),'-','') ")
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			} else if(sDBServer.toUpperCase().equals("MYSQL")){
				m_sCheckQuery = new StringBuffer()
				.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
				.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ")
				.append("\n   AND B.END_DT  >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 1 DAY),'%Y%m%d') ")
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			}
		} else {
			// A requested campaign skips the status and date filters entirely. The join still
			// requires at least one NVTRACEINFO row for that campaign, or nothing is selected.
			m_sCheckQuery = new StringBuffer()
				.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ")
				.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                             ")
				.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                           ")
				.append("    AND A.CAMPAIGN_NO =                                         ")
				.append(iRequestCampaignNo).toString();
		}
		
		iPreparedStatement pstmtSelect 	= null;
		iResultSet rsSelect 			= null;
		
		ArrayList<Integer> m_alCampaignNos = new ArrayList<>();
		
		
		try{
			connSelect = Conn.get();
			connUpdate = Conn.get();
			
			// Only the values from the latest campaign are kept for logging. The counts from the
			// NVRPTLINKDISTINCT delete and insert are never stored.
			int deleteCount = 0, updateCount = 0, insertCount = 0;
			// Autocommit is off on both connections, so writes become durable only at the explicit
			// commits in the helpers and at the end of run.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
   
			// A campaign number is added once per matching NVTRACEINFO row, so it can appear more
			// than once. A repeat is processed again, deleting before inserting, and leaves the
			// same rows.
			int iCampaignNo = -1;
			while (rsSelect.next()) {
				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				m_alCampaignNos.add(new Integer(iCampaignNo));
			}
			
			
			// The result set and statement are closed and nulled here so the same variables can be
			// reused for the per-campaign count query inside the loop.
			try { rsSelect.close(); } catch (Exception ignoredEx) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception ignoredEx) {} finally { pstmtSelect = null; }
			
			String deleteLink = "DELETE FROM NVRPTLINK WHERE CAMPAIGN_NO = ?";
			String deleteLinkDistinct = "DELETE FROM NVRPTLINKDISTINCT WHERE CAMPAIGN_NO = ?";
			
			// Counts distinct customers with any click row for the campaign, LINK_SEQ 0 included.
			// For example, click rows from customers 5, 5 and 9 give LINK_CNT 2.
			String selectLinkCnt = null;
			if(sDBServer.toUpperCase().equals("ORACLE"))
			{
				selectLinkCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVLINKRESULT WHERE CAMPAIGN_NO = ?";
			}
			else if(sDBServer.toUpperCase().equals("MSSQL")
					|| sDBServer.toUpperCase().equals("DB2")
					|| sDBServer.toUpperCase().equals("MYSQL")) 
			{
				selectLinkCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVLINKRESULT WHERE CAMPAIGN_NO = ?";
			}
			
    		String updateLinkCnt = "UPDATE NVSENDRESULT SET LINK_CNT = ? WHERE CAMPAIGN_NO = ?";
    		
    		StringBuffer insertLink = new StringBuffer();
    		StringBuffer insertLink2 = new StringBuffer();
    		// In the Oracle/DB2 form, ROW_NUMBER numbers each customer's clicks on one link by
    		// date then time, and CNT 1 marks the first click. LINK_CNT counts all clicks in a
    		// date/time-prefix group and LINK_OCNT counts the first clicks in it. For example, one
    		// customer on link 3 at 091000, 095500 and 100500 on one date gives group "09" 2/1 and
    		// group "10" 1/0.
    		if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) {
    			
    			insertLink.append("INSERT INTO NVRPTLINK \n");
    			insertLink.append("        (CAMPAIGN_NO,REPORT_DT,REPORT_TM,LINK_SEQ,LINK_CNT, LINK_OCNT) \n");
    			insertLink.append("  SELECT CAMPAIGN_NO,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ, \n");
    			insertLink.append("         COUNT(CAMPAIGN_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT \n");
    			insertLink.append("    FROM \n");
    			insertLink.append("         (SELECT CAMPAIGN_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
    			insertLink.append("                LINK_TM,CNT \n");
    			insertLink.append("           FROM \n");
    			insertLink.append("                (SELECT /*+ index(a IDX_LINKRESULT_CAMPAIGN_NO) */ CAMPAIGN_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
    			insertLink.append("                         LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID,LINK_SEQ ORDER BY LINK_DT||LINK_TM) CNT \n");
    			insertLink.append("                    FROM NVLINKRESULT a \n");
    			insertLink.append("                   WHERE CAMPAIGN_NO = ? \n");
    			insertLink.append("                ) x \n");
    			insertLink.append("          WHERE CNT >= 1 \n");
    			insertLink.append("         ) TBL \n");
    			insertLink.append("   WHERE LINK_SEQ > 0 \n");
    			insertLink.append("GROUP BY CAMPAIGN_NO,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ \n");
    			insertLink.append("ORDER BY LINK_DT");
    			  			  			
    			// The distinct table drops LINK_SEQ and partitions ROW_NUMBER by customer only, so
    			// CNT 1 is the customer's first click on any link of the campaign. It has no
    			// LINK_SEQ filter, so LINK_SEQ 0 rows are counted too.
    			insertLink2.append("INSERT INTO NVRPTLINKDISTINCT \n");
    			insertLink2.append("        (CAMPAIGN_NO,REPORT_DT,REPORT_TM,LINK_CNT, LINK_OCNT) \n");
    			insertLink2.append("  SELECT CAMPAIGN_NO,LINK_DT,SUBSTR(LINK_TM,1,2), \n");
    			insertLink2.append("         COUNT(CAMPAIGN_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT \n");
    			insertLink2.append("    FROM \n");
    			insertLink2.append("         (SELECT CAMPAIGN_NO,CUSTOMER_ID,LINK_DT, \n");
    			insertLink2.append("                LINK_TM,CNT \n");
    			insertLink2.append("           FROM \n");
    			insertLink2.append("                (SELECT CAMPAIGN_NO,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
    			insertLink2.append("                         LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID ORDER BY LINK_DT||LINK_TM) CNT \n");
    			insertLink2.append("                    FROM NVLINKRESULT \n");
    			insertLink2.append("                   WHERE CAMPAIGN_NO = ? \n");
    			insertLink2.append("                ) \n");
    			insertLink2.append("          WHERE CNT >= 1 \n");
    			insertLink2.append("         ) TBL \n");
    			insertLink2.append("GROUP BY CAMPAIGN_NO,LINK_DT,SUBSTR(LINK_TM,1,2) \n");
    			insertLink2.append("ORDER BY LINK_DT");
    			    			
    		}else if( sDBServer.toUpperCase().equals("MSSQL")|| sDBServer.toUpperCase().equals("MYSQL")){
    			
    			insertLink.append(" INSERT INTO NVRPTLINK (CAMPAIGN_NO, REPORT_DT, REPORT_TM, LINK_SEQ, LINK_CNT, LINK_OCNT)                              ");
    			insertLink.append("  SELECT CAMPAIGN_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2), LINK_SEQ,                                                     ");
    			insertLink.append("         COUNT(CAMPAIGN_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT                                       ");
    			insertLink.append("    FROM (SELECT CAMPAIGN_NO, CUSTOMER_ID, LINK_SEQ, LINK_DT, LINK_TM, CNT                                             ");
    			insertLink.append("            FROM (SELECT CAMPAIGN_NO, CUSTOMER_ID, LINK_SEQ, LINK_DT,                                                  ");
    			insertLink.append("                         LINK_TM, count(*) as CNT ");
    			insertLink.append("                    FROM NVLINKRESULT a                                                                                ");
    			insertLink.append("                   WHERE CAMPAIGN_NO = ?  ");
    			insertLink.append("                   group by CAMPAIGN_NO, CUSTOMER_ID, link_seq, LINK_DT, LINK_TM  ");
    			insertLink.append(" ) b                                                                           ");
    			insertLink.append("           WHERE CNT >= 1 ) TBL                                                                                        ");
    			insertLink.append("   WHERE LINK_SEQ <> 0                                                                                                 ");
    			insertLink.append("   GROUP BY CAMPAIGN_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2), LINK_SEQ                                                   ");
    			  			  			
    			// The inner grouping still includes link_seq, so one customer clicking two links
    			// at the same moment yields two rows, and both count in LINK_CNT for the hour
    			// group.
    			insertLink2.append(" INSERT INTO NVRPTLINKDISTINCT (CAMPAIGN_NO, REPORT_DT, REPORT_TM, LINK_CNT, LINK_OCNT)                      ");
    			insertLink2.append("  SELECT CAMPAIGN_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2),                                                     ");
    			insertLink2.append("         COUNT(CAMPAIGN_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT                             ");
    			insertLink2.append("    FROM (SELECT CAMPAIGN_NO, CUSTOMER_ID, LINK_DT, LINK_TM, CNT                                             ");
    			insertLink2.append("            FROM (SELECT CAMPAIGN_NO, CUSTOMER_ID, LINK_SEQ, LINK_DT,                                        ");
    			insertLink2.append("                         LINK_TM, count(*) as CNT ");
    			insertLink2.append("                    FROM NVLINKRESULT                                                                        ");
    			insertLink2.append("                   WHERE CAMPAIGN_NO = ?  ");
    			insertLink2.append("                   group by CAMPAIGN_NO, CUSTOMER_ID, link_seq, LINK_DT, LINK_TM  ");
    			insertLink2.append(" ) b                                                                           ");
    			insertLink2.append("           WHERE CNT >= 1) TBL                                                                               ");
    			insertLink2.append("   GROUP BY CAMPAIGN_NO, LINK_DT, SUBSTRING(LINK_TM, 1, 2)                                                   ");
    			insertLink2.append("   ORDER BY LINK_DT                                                                                          ");
    		}
			
			for (int i=0; i<m_alCampaignNos.size(); i++) {
				try {
					
					iCampaignNo = m_alCampaignNos.get(i).intValue();
					// The count query is COUNT without GROUP BY, so it returns one row and the
					// update helper runs once per campaign.
					pstmtSelect = connSelect.prepareStatement(selectLinkCnt);
    	    		pstmtSelect.setInt(1, iCampaignNo);
    	    		rsSelect = pstmtSelect.executeQuery();
    	    		
    	    		while (rsSelect.next()) {
    	    			// The helper commits connUpdate right away, so this NVSENDRESULT value
    	    			// persists even if the report rewrite below fails and is rolled back.
    	    			updateCount = updateLinkCntNVSENDRESULT(updateLinkCnt, connUpdate, iCampaignNo, rsSelect.getInt("LINK_CNT"));
    	    		}
    	    		
    	    		try { rsSelect.close(); } catch (Exception ignoredEx) {} finally { rsSelect = null; }
    	    		try { pstmtSelect.close(); } catch (Exception ignoredEx) {} finally { pstmtSelect = null; }
    	    		
    	    		// Each delete is committed together with the insert after it; if the insert
    	    		// fails, the catch below rolls the delete back and the old report rows stay.
    	    		deleteCount = deleteNVRPTLINK(deleteLink, connUpdate, iCampaignNo);
    	    		
    	    		insertCount = insertNVRPTLINK(insertLink.toString(), connUpdate, iCampaignNo);
    	    		// The distinct pair repeats the pattern for NVRPTLINKDISTINCT. A failure here
    	    		// leaves the NVRPTLINK rows already committed by the previous insert, and only
    	    		// the distinct delete is rolled back.
    	    		deleteNVRPTLINK(deleteLinkDistinct, connUpdate, iCampaignNo);
    	    		insertNVRPTLINK(insertLink2.toString(), connUpdate, iCampaignNo);
					
					logger.info(new StringBuilder("[CampaignResultLinkBatch] CampaignNo: ").append(iCampaignNo)
							.append(", deleteCount: ").append(deleteCount)
							.append(", insertCount: ").append(insertCount)
							.append(", updateCount: ").append(updateCount).toString());
				    	    
				} catch (Exception e) {
					// After the normal close a few lines above, rsSelect and pstmtSelect are null,
					// and the resulting NullPointerException is absorbed by the empty catch. The
					// campaign's failure is logged, and the loop continues with the next number.
					try { rsSelect.close(); } catch (Exception ignoredEx) {} finally { rsSelect = null; }
					try { pstmtSelect.close(); } catch (Exception ignoredEx) {} finally { pstmtSelect = null; }
					try { connUpdate.rollback(); } catch (Exception ex ) { logger.error(ex.getMessage()); }
					logger.error(e.getMessage(), e);
				}
			}
			
			// By this point each campaign's writes have been committed or rolled back inside the
			// loop. These commits end the read transaction on connSelect and leave nothing pending
			// on connUpdate.
			connSelect.commit();
			connUpdate.commit();
			
			logger.info(" * CampaignResultLinkBatch end.");
			
		}catch(Exception e){
			// Reached for failures outside the per-campaign catch, such as getting connections,
			// the campaign query or the final commits. Both connections are rolled back, and the
			// error is logged but not rethrown.
			try { connSelect.rollback(); } catch (Exception ex ) { logger.error(ex.getMessage()); }
			try { connUpdate.rollback(); } catch (Exception ex ) { logger.error(ex.getMessage()); }
			logger.error(e.getMessage(), e);
		}finally{
			
			m_alCampaignNos = null;
			m_sCheckQuery = null;
			// Each release is wrapped separately so one failing close or free cannot stop the
			// others. Both connections are always returned to Conn.free, even if only one was
			// obtained.
			try { rsSelect.close(); } catch (Exception ignoredEx) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception ignoredEx) {} finally { pstmtSelect = null; }
			try { Conn.free(connSelect); } catch (Exception ignoredEx) {} finally { connSelect = null; }
			try { Conn.free(connUpdate); } catch (Exception ignoredEx) {} finally { connUpdate = null; }
		}
	}
	
	/**
	 * The delete is left uncommitted; insertNVRPTLINK commits it with its insert. The update
	 * helper commits in its finally block whether executeUpdate succeeded or threw. Errors
	 * from that commit and from close are swallowed. The SQL must have exactly one parameter, the
	 * campaign number. Setting _con to null clears only the local reference.
	 */
	public int deleteNVRPTLINK( String _sql, iConnection _con, int _iCampaignNo ) throws SQLException{
		
		iPreparedStatement pstmt = null;

		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iCampaignNo);
    		int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			try { if(pstmt!=null) pstmt.close(); }catch(Exception ex){}
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * Binds the link count to the first placeholder and the campaign number to the second,
	 * matching SET LINK_CNT = ? WHERE CAMPAIGN_NO = ?. It returns the number of rows updated,
	 * which is 0 when NVSENDRESULT has no row for the campaign.
	 */
	public int updateLinkCntNVSENDRESULT( String _sql, iConnection _con, int _iCampaignNo, int _iLinkCnt ) throws SQLException{
		
		iPreparedStatement pstmt = null;

		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iLinkCnt);
			pstmt.setInt(2, _iCampaignNo);
    		int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			try { _con.commit(); }catch(Exception ex){}
			try { if(pstmt!=null) pstmt.close(); }catch(Exception ex){}
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * The SQL must take the campaign number as its only parameter. The commit runs only after
	 * executeUpdate succeeds, and it commits every pending statement on the connection, including
	 * the caller's preceding delete. If either the insert or the commit throws, nothing is
	 * committed here and the exception goes to run's per-campaign catch.
	 */
	public int insertNVRPTLINK( String _sql, iConnection _con, int _iCampaignNo ) throws SQLException{
		
		iPreparedStatement pstmt = null;
		
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iCampaignNo);
    		int cnt = pstmt.executeUpdate();
			// A failing commit propagates like a failing insert, because it sits inside the try
			// and not in the finally block.
			_con.commit();
			return cnt;
		} finally {
			try { if(pstmt!=null) pstmt.close(); }catch(Exception ex){}
			pstmt = null;
			_con = null;
		}
	}
}
