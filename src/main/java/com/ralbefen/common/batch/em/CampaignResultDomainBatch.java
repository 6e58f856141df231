/*
 * Builds per-campaign error counts by domain in NVDOMAINLOG from NVSENDLOG. run selects channel-M
 * campaigns whose send results have LOG_STS LE and marks them DW. For each campaign it deletes the
 * old NVDOMAINLOG rows, inserts counts for top domains and a lumped count for all other domains,
 * and marks it DE. The sDBServer field, set by run, tells the two insert methods which upper-case
 * function to use. Only connUpdate is written to; connSelect just reads the campaign list.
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

public class CampaignResultDomainBatch implements Batch {
	public static Logger logger = Logger.getLogger(CampaignResultDomainBatch.class);
	/**
	 * Set from _db.server at the start of run and must be non-null before insertNVDOMAINLOG runs,
	 * which calls toUpperCase on it; any value other than DB2, in any letter case, selects UPPER.
	 */
	public String sDBServer = null;
	
	public CampaignResultDomainBatch() {
	}
	
	public void run(ScrProperties context) throws Exception {
		logger.info(" * CampaignResultDomainBatch run");
		
		iConnection connSelect 		= null;
		iConnection connUpdate		= null;
		
		String sReportStartDate 	= (String)context.get("_report.start.date");
		sDBServer = (String)context.get("_db.server");
		
		int iRequestCampaignNo 		= -1;
		// A non-numeric value makes parseInt throw before any connection is taken.
		if (context.get("request.campaign.no") != null)
			iRequestCampaignNo 		= Integer.parseInt((String)context.get("request.campaign.no"));
		String m_sCheckQuery			= null;
		
		// Without request.campaign.no the default query applies; with it, the campaign is taken if
		// its channel type is M, whatever its status or start date.
		if (iRequestCampaignNo == -1) {
			// Default set: campaigns in state E with channel type M, started on or after the
			// report date, whose send results have LOG_STS LE and result XE or XO.
			m_sCheckQuery = new StringBuffer()
				.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE FROM NVCAMPAIGN A, NVSENDRESULT B ")
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.SENDSTART_DT >= '").append(sReportStartDate).append("' ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ")
				.append("\n   AND A.CHANNEL_TYPE = 'M' ")
				.append("\n   AND (B.LOG_STS = 'LE' ")
				.append("\n   AND B.RESULT_STS IN ('XE', 'XO')) ")
				.append("ORDER BY A.CAMPAIGN_NO ASC ")
				.toString();
		} else
			m_sCheckQuery = new StringBuffer()
			    .append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ")
			    .append("   FROM NVCAMPAIGN A, NVSENDRESULT B")
			    .append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO AND A.CHANNEL_TYPE='M' AND A.CAMPAIGN_NO = ")
			    .append(iRequestCampaignNo)
			    .toString();
		
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;		
		
		int iCampaignNo;
		ArrayList<Integer> m_alCampaignNos = new ArrayList<Integer>();
		
		try {
			connSelect = Conn.get();
			connUpdate = Conn.get();

			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery); 	
			rsSelect = pstmtSelect.executeQuery();
			
			iCampaignNo = -1;
			
			// The DW updates are committed, or rolled back, with the first campaign below.
			while (rsSelect.next()) {
				
				// No duplicates are skipped, so a campaign with several matching NVSENDRESULT rows
				// is listed, marked DW and processed once per row; the delete at the start of each
				// pass keeps repeat passes from doubling its counts.
				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				
				updateStsNVSENDRESULT(connUpdate, iCampaignNo, "DW");
				
				m_alCampaignNos.add(new Integer(iCampaignNo));
			}
			
			// Closed before the per-campaign loop; the outer finally repeats these closes on null
			// and swallows the exceptions.
			try { rsSelect.close(); rsSelect = null; } catch (Exception ex) { rsSelect = null; } finally { rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception ex) { pstmtSelect = null; } finally { pstmtSelect = null; }		
			
			// A failure in one campaign is logged and its steps are rolled back, and the loop goes
			// on. Each campaign's steps are committed together.
			for (int i=0; i < m_alCampaignNos.size(); i++) {
				// If the rollback in this try's catch itself throws, that exception leaves the
				// loop and reaches the outer catch, ending the run.
				try {
					iCampaignNo = m_alCampaignNos.get(i).intValue();			
									
					// The deleted-row count is not used; on a first run nothing is deleted.
					deleteNVDOMAINLOG(connUpdate, iCampaignNo);
					// Both insert methods swallow their own errors and return -1, so the sign is
					// the only failure signal; throwing turns it into a rollback. The ||
					// short-circuits, so when the top-domain insert fails the other insert is not
					// attempted.
					if (insertNVDOMAINLOG(connUpdate, iCampaignNo) < 0 || insertEtcNVDOMAINLOG(connUpdate, iCampaignNo) < 0)
						throw new SQLException("domain log insert failed for campaign " + iCampaignNo);
			
					// DE is set only after both inserts succeed, so a failed campaign never
					// reaches DE in this run.
					updateStsNVSENDRESULT(connUpdate, iCampaignNo, "DE");	
					connUpdate.commit();
					
					logger.info("[CampaignResultDomainBatch] CampaignNo " + iCampaignNo + " completed");
				} catch (Exception ex) { connUpdate.rollback(); logger.error(ex.getMessage(), ex); }							
			}		
			
			// connSelect only read, so its commit just ends the read transaction; connUpdate's
			// commit covers any work still pending after the loop.
			connSelect.commit();
			connUpdate.commit();
			
			logger.info(" * CampaignResultDomainBatch end.");
		} catch (Exception ex) {
			// The exception is logged and not rethrown, so run returns normally; campaigns already
			// committed keep their counts and DE.
			try { if (connSelect != null) connSelect.rollback(); } catch (SQLException se) { logger.error(se.getMessage()); }
			try { if (connUpdate != null) connUpdate.rollback(); } catch (SQLException se) { logger.error(se.getMessage()); }
			
			logger.error(ex.getMessage(), ex);
		} finally {  
			m_sCheckQuery = null;
			m_alCampaignNos = null;
			try { rsSelect.close(); rsSelect = null; } catch (Exception ex) { rsSelect = null; } finally { rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception ex) { pstmtSelect = null; } finally { pstmtSelect = null; }

			try { Conn.free(connSelect); connSelect = null; } catch (Exception ex) { connSelect = null; } finally { connSelect = null; } 
			try { Conn.free(connUpdate); connUpdate = null; } catch (Exception ex) { connUpdate = null; } finally { connUpdate = null; }
		}
	}
	
	/**
	 * Sets LOG_STS on every NVSENDRESULT row of the campaign and returns the row count.
	 */
	public int updateStsNVSENDRESULT(iConnection _con, int _iCampaignNo, String status) throws SQLException {
		iPreparedStatement pstmt = null;
		
		int cnt = 0;
		try {
			// No commit happens here: the status change waits in the caller's transaction, so a
			// later rollback on _con undoes it.
			pstmt = _con.prepareStatement(
								    "UPDATE NVSENDRESULT " 
								+ 		"SET "
								+ 		"LOG_STS='" + status + "'"
								+   " WHERE "
								+		"CAMPAIGN_NO=?");
			
			pstmt.setInt(1, _iCampaignNo);
			
			cnt = pstmt.executeUpdate();			
		} finally {	
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}			
			pstmt = null;
			_con = null;
		}
		return cnt;
	}
	
	/**
	 * Leaves the delete uncommitted for the caller to commit.
	 */
	public int deleteNVDOMAINLOG(iConnection _con, int _iCampaignNo) throws SQLException {
		String deleteDomain = "DELETE FROM NVDOMAINLOG WHERE CAMPAIGN_NO = ?";
		
		iPreparedStatement pstmt = null;
		
		int cnt = 0;
		try {
			pstmt = _con.prepareStatement(deleteDomain);
			pstmt.setInt(1, _iCampaignNo);
			cnt = pstmt.executeUpdate();
			deleteDomain = null;
		} finally {	
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}			
			pstmt = null;
			_con = null;
		}
		return cnt;
	}
	
    // top domain error count insert
	public int insertNVDOMAINLOG(iConnection _con, int _iCampaignNo) {
		String topDomainQuery = "SELECT UPPER(DOMAIN_NM) FROM NVTOPDOMAIN";
		String upperFn = "UPPER";
		// DB2 spells the upper-case function UCASE. Top domain names and SEND_DOMAIN are both
		// compared upper-cased, so case does not matter.
		if (sDBServer.toUpperCase().equals("DB2")) {
			topDomainQuery = "SELECT UCASE(DOMAIN_NM) FROM NVTOPDOMAIN";
			upperFn = "UCASE";
		}
		// One row per result sequence, domain and error code, counting send-log rows, and only for
		// error codes listed in NVSENDERR. Example: three rows for one top domain with RESULT_SEQ
		// 1 and the same error code give one row with SEND_CNT 3. DOMAIN_NM keeps SEND_DOMAIN as
		// stored, so one domain in two letter cases gives two rows.
		String insertDomain = new StringBuffer()
		.append(" INSERT INTO NVDOMAINLOG (CAMPAIGN_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT) ")
		.append("   SELECT CAMPAIGN_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, COUNT(*)                ")
		.append("     FROM NVSENDLOG                                                               ")
		.append("    WHERE CAMPAIGN_NO = ?                                                         ")
		.append("      AND " + upperFn + "(SEND_DOMAIN) IN (" + topDomainQuery + ")                 ")
		.append("      AND ERROR_CD IN (SELECT ERROR_CD FROM NVSENDERR)                            ")
		.append("    GROUP BY CAMPAIGN_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD                       ")
		.toString();
									 
		iPreparedStatement pstmt = null;
		
		// stays -1 when the insert fails
		int cnt = -1;
		try {			
			pstmt = _con.prepareStatement(insertDomain);			
			pstmt.setInt(1, _iCampaignNo);			
			// executeUpdate returns the number of inserted rows, which is 0 when no top-domain row
			// has a listed error; the caller treats 0 as success.
			cnt = pstmt.executeUpdate();
			insertDomain = null;
		} catch (Exception ex) {			
			logger.error(ex.getMessage());			
		} finally {	
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}			
			pstmt = null;
			_con = null;
		}
		return cnt;
	}
	
    // domain error count(etc) insert
	public int insertEtcNVDOMAINLOG(iConnection _con, int _iCampaignNo) {
		// Lumps every domain outside NVTOPDOMAIN under 'ZZZ.DOMAIN', one row per result sequence
		// and error code. Both sides are compared upper-cased, as in
		// insertNVDOMAINLOG.
		String upperFn = "DB2".equalsIgnoreCase(sDBServer) ? "UCASE" : "UPPER";
		// Example: two rows from one other domain and one from another, with the same result
		// sequence and error code, give a single ZZZ.DOMAIN row with SEND_CNT 3.
		String insertEtcDomain = new StringBuffer()
		.append(" INSERT INTO NVDOMAINLOG (CAMPAIGN_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT) ")
		.append("   SELECT CAMPAIGN_NO, RESULT_SEQ, 'ZZZ.DOMAIN', ERROR_CD, COUNT(*)               ")
		.append("     FROM NVSENDLOG                                                               ")
		.append("    WHERE CAMPAIGN_NO = ?                                                         ")
		.append("      AND " + upperFn + "(SEND_DOMAIN) NOT IN (SELECT " + upperFn + "(DOMAIN_NM) FROM NVTOPDOMAIN) ")
		.append("      AND ERROR_CD IN (SELECT ERROR_CD FROM NVSENDERR)                            ")
		.append("    GROUP BY CAMPAIGN_NO, RESULT_SEQ, ERROR_CD                                    ")
		.toString();
									 
		iPreparedStatement pstmt = null;
		
		// stays -1 when the insert fails
		int cnt = -1;
		try {			
			pstmt = _con.prepareStatement(insertEtcDomain);			
			pstmt.setInt(1, _iCampaignNo);			
			// Returns 0 when no send-log row outside the top domains has a listed error code.
			cnt = pstmt.executeUpdate();
			insertEtcDomain = null;
		} catch (Exception ex) {			
			logger.error(ex.getMessage());			
		} finally {	
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}			
			pstmt = null;
			_con = null;
		}
		return cnt;
	}
}
