/*
 * Recomputes open statistics for campaigns, picked either by one requested campaign number or by
 * send start date, status and trace end date. For each campaign it rebuilds the hourly rows in
 * NVRPTOPEN from NVRECEIPT and writes the distinct-opener count into NVSENDRESULT. run uses one
 * connection to read the campaign list and per-campaign counts, and a second one for all writes.
 * For each campaign the helpers run in the order delete, insert, update, so the insert's commit
 * also makes the delete durable. A failure on one campaign is rolled back and logged, and the loop
 * moves on to the next.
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

public class CampaignResultOpenBatch implements Batch {
	
	public static Logger logger = Logger.getLogger(CampaignResultOpenBatch.class);
	/**
	 * Set from the context on every run. It is compared after toUpperCase, so "oracle" and
	 * "ORACLE" choose the same SQL dialect.
	 */
	public String sDBServer = null;
	
	public CampaignResultOpenBatch() {
	}

	@Override
	public void run(ScrProperties context) throws Exception {
		logger.info(" * CampaignResultOpenBatch run.");
		
		iConnection connSelect = null;
		iConnection connUpdate = null;
		
		sDBServer = (String) context.get("_db.server");
		String sReportStartDate = (String) context.get("_report.start.date");

		// -1 means no campaign was requested. A context value of "-1" is therefore treated the
		// same as a missing key.
		int iRequestCampaignNo = -1;
		String m_sCheckQuery = null;

		if (context.get("request.campaign.no") != null)
			iRequestCampaignNo = Integer.parseInt((String) context.get("request.campaign.no"));

		// Campaign No를 입력받지 않은경우 배치 실행 
		if (iRequestCampaignNo == -1) {
			// The date-driven query keeps campaigns whose send start is after the report start
			// date and whose status is 'E'. It also requires a trace end date on or after
			// yesterday, compared as YYYYMMDD text, so each dialect only changes how yesterday is
			// formatted.
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				m_sCheckQuery = new StringBuffer()
					.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE, decode(B.END_DT+1, TO_CHAR(SYSDATE, 'YYYYMMDD'),'E') REPORT_STS ")
					.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
					.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
					.append("\n   AND A.SENDSTART_DT > ? ")
					.append("\n   AND A.CAMPAIGN_STS = 'E' ")
					.append("\n   AND B.END_DT  >= TO_CHAR(SYSDATE-1, 'YYYYMMDD')  ")
					.append("\n ORDER BY A.CAMPAIGN_NO ASC ")
					.toString();
				
			} else if (sDBServer.toUpperCase().equals("MSSQL")) {
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                    \n")
					.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                \n")
					.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                              \n")
					.append("    AND A.SENDSTART_DT > ?                                \n")
					.append("    AND A.CAMPAIGN_STS = 'E'                                                       \n")
					.append("    AND B.END_DT  >= REPLACE(CONVERT(CHAR(10), DATEADD(DAY, -1, GETDATE()), 120), '-', '')   \n")
					.append("  ORDER BY A.CAMPAIGN_NO ASC                                                       \n")
					.toString();

			} else if (sDBServer.toUpperCase().equals("DB2")) {
				m_sCheckQuery = new StringBuffer()
							.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                    \n")
							.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                \n")
							.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                              \n")
							.append("    AND A.SENDSTART_DT > ?                                \n")
							.append("    AND A.CAMPAIGN_STS = 'E'                                                       \n")
							.append("\n   AND B.END_DT  >= REPLACE(CHAR(current date -1 DAY),'-','')  \t\t\t\t\t\n")
							.append("  ORDER BY A.CAMPAIGN_NO ASC                                                       \n")
							.toString();
				
			} else if (sDBServer.toUpperCase().equals("MYSQL")) {
				m_sCheckQuery = new StringBuffer()
							.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                    \n")
							.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                \n")
							.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                              \n")
							.append("    AND A.SENDSTART_DT > ?                                \n")
							.append("    AND A.CAMPAIGN_STS = 'E'                                                       \n")
							.append("\n   AND B.END_DT  >= DATE_FORMAT(CURDATE() - INTERVAL 1 DAY,'%Y%m%d')        \t\t\t\t\t\n")
							.append("  ORDER BY A.CAMPAIGN_NO ASC                                                       \n")
							.toString();
				
			}
		}
		// 캠페인번호가 입력된 경우
		else {
			// The requested number is an int and is concatenated straight into the SQL, so this
			// query has no placeholder. It also has no status or date filter: any campaign with a
			// trace row is recomputed.
			m_sCheckQuery = new StringBuffer()
				.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ")
				.append("   FROM NVCAMPAIGN A, NVTRACEINFO B ")
				.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO AND A.CAMPAIGN_NO = ").append(iRequestCampaignNo)
				.toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		// Campaign numbers are buffered here so the list cursor can be closed before per-campaign
		// count queries reuse connSelect.
		ArrayList<Integer> m_alCampaignNos = new ArrayList<Integer>();

		int deleteCount = 0;
		int updateCount = 0;
		int insertCount = 0;

		try {
			connSelect = Conn.get();
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);	
			// The parameter is bound only in the date-driven case, because the requested-campaign
			// query has no placeholder.
			if (iRequestCampaignNo == -1)
				pstmtSelect.setString(1, sReportStartDate);
			logger.info(pstmtSelect.toString());
			rsSelect = pstmtSelect.executeQuery();

			int iCampaignNo = -1;
			
			while (rsSelect.next()) {
				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				m_alCampaignNos.add(new Integer(iCampaignNo));
			}

			try {
				rsSelect.close();
			} catch (Exception _e) {
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
			} catch (Exception _e) {
			} finally {
				pstmtSelect = null;
			}


			String selectOpenCnt = null;
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				// Without GROUP BY this aggregate returns exactly one row, even when there are no
				// receipts, so the inner while runs once per campaign. Example: 5 receipts from 3
				// customers give OPEN_CNT 5 and OPEN_OCNT 3. Only OPEN_OCNT is read.
				selectOpenCnt = "SELECT NVL(COUNT(CUSTOMER_ID),0) OPEN_CNT, COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) OPEN_OCNT FROM NVRECEIPT WHERE CAMPAIGN_NO = ?";
			} else if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
				selectOpenCnt = "SELECT COALESCE(COUNT(CUSTOMER_ID),0) OPEN_CNT, COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) OPEN_OCNT FROM NVRECEIPT WHERE CAMPAIGN_NO = ?";
			}
			
			String updateOpenCnt = "UPDATE NVSENDRESULT SET OPEN_CNT = ? WHERE CAMPAIGN_NO = ?";
			String insertOpen = null ;
			if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) {
				// Receipts are grouped by open date and the first two characters of OPEN_TM,
				// giving one row per date and hour. An OPEN_TM starting with "14" lands in
				// REPORT_TM "14". The dialects differ only in SUBSTR versus SUBSTRING.
				insertOpen = "INSERT INTO NVRPTOPEN(CAMPAIGN_NO, REPORT_DT, REPORT_TM, OPEN_CNT, OPEN_OCNT) " +
						"SELECT CAMPAIGN_NO, OPEN_DT, SUBSTR(OPEN_TM,1,2)," +
						"COUNT(CUSTOMER_ID), COUNT(DISTINCT CUSTOMER_ID) "+ 
						"FROM NVRECEIPT "+
						"WHERE CAMPAIGN_NO = ? "+
						"GROUP BY CAMPAIGN_NO, OPEN_DT, SUBSTR(OPEN_TM,1,2)";
			} else 	if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("MYSQL")) {
				insertOpen = " INSERT INTO NVRPTOPEN (CAMPAIGN_NO, REPORT_DT, REPORT_TM, OPEN_CNT, OPEN_OCNT)                         \t\n" +
							 "   SELECT CAMPAIGN_NO, OPEN_DT, SUBSTRING(OPEN_TM, 1, 2), COUNT(CUSTOMER_ID), COUNT(DISTINCT CUSTOMER_ID) \t\n" +
							 "     FROM NVRECEIPT                                                                                     \t\n" +
							 "    WHERE CAMPAIGN_NO = ?                                                                               \t\n" +
							 "    GROUP BY CAMPAIGN_NO, OPEN_DT, SUBSTRING(OPEN_TM, 1, 2)                                             \t\n";
			}
			
			int iOpenOcnt = -1;
			// Each campaign has its own try block, so an exception stops only that campaign's
			// work.
			for (int i = 0; i < m_alCampaignNos.size(); i++) {
				try {
					iCampaignNo = m_alCampaignNos.get(i).intValue();
					pstmtSelect = connSelect.prepareStatement(selectOpenCnt);
					pstmtSelect.setInt(1, iCampaignNo);
					rsSelect = pstmtSelect.executeQuery();

					while (rsSelect.next()) {
						iOpenOcnt = rsSelect.getInt("OPEN_OCNT");

						// Delete comes before insert so a rerun replaces the campaign's rows
						// instead of duplicating them. The delete is committed together with
						// the insert, and a failure rolls both back.
						deleteCount = deleteNVRPTOPEN(connUpdate, iCampaignNo);
						insertCount = insertOpenCntNVRPTOPEN(insertOpen, connUpdate, iCampaignNo);
						// NVSENDRESULT.OPEN_CNT receives the distinct-customer count, not the
						// total receipt count.
						updateCount = updateOpenCntNVSENDRESULT(updateOpenCnt, connUpdate, iCampaignNo, iOpenOcnt);

						// The counts are overwritten per campaign, so each log line reports only
						// that campaign's statements.
						logger.info(new StringBuilder("[CampaignResultOpenBatch] CampaignNo: ").append(iCampaignNo)
								.append(", deleteCount: ").append(deleteCount)
								.append(", insertCount: ").append(insertCount)
								.append(", updateCount: ").append(updateCount).toString());
					}
					
				} catch (Exception ex) {
					try {
						// This undoes whatever this campaign left uncommitted on connUpdate, such
						// as a delete whose insert failed. The loop then continues with the next
						// campaign.
						connUpdate.rollback();
					} catch (SQLException _ex) {
						logger.error(_ex.getMessage());
					}
					logger.error(ex.getMessage(), ex);
				} finally {
					if (rsSelect != null) {
						try {
							rsSelect.close();
						} catch (Exception _e) {
						} finally {
							rsSelect = null;
						}
					}
					if (pstmtSelect != null) {
						try {
							pstmtSelect.close();
						} catch (Exception _e) {
						} finally {
							pstmtSelect = null;
						}
					}
				}
			}

			// connSelect only ran reads, so its commit just ends the transaction. connUpdate
			// normally has nothing left pending, because the helpers commit themselves.
			connSelect.commit();
			connUpdate.commit();
			logger.info(" * CampaignResultOpenBatch end.");
		} catch (Exception ex) {
			// This outer handler catches failures outside the per-campaign blocks, such as getting
			// connections or running the list query. Both connections are rolled back separately,
			// so a failure on one does not skip the other.
			try {
				if (connSelect != null)
					connSelect.rollback();
			} catch (SQLException _ex) {
				logger.error(_ex.getMessage());
			}
			try {
				if (connUpdate != null)
					connUpdate.rollback();
			} catch (SQLException _ex) {
				logger.error(_ex.getMessage());
			}
			logger.error(ex.getMessage(), ex);
		} finally {
			m_alCampaignNos = null;
			m_sCheckQuery = null;
			
			// These may already be null after the earlier closes. Calling close on null throws
			// inside the try and is swallowed.
			try {
				rsSelect.close();
			} catch (Exception _e) {
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
			} catch (Exception _e) {
			} finally {
				pstmtSelect = null;
			}
			try {
				// Both connections go back through Conn.free even after a failure, and each
				// release is guarded on its own.
				Conn.free(connSelect);
			} catch (Exception _e) {
			} finally {
				connSelect = null;
			}
			try {
				Conn.free(connUpdate);
			} catch (Exception _e) {
			} finally {
				connUpdate = null;
			}
			logger.info(" * CampaignResultOpenBatch end.");
		}
	}

	/**
	 * Leaves the delete uncommitted for the caller to commit, and returns the number of rows
	 * deleted.
	 */
	public int deleteNVRPTOPEN(iConnection _con, int _iCampaignNo) throws SQLException {
		iPreparedStatement pstmt = null;
		try {
			// The caller must commit the delete, which happens through the commit inside
			// insertOpenCntNVRPTOPEN.
			pstmt = _con.prepareStatement("DELETE FROM NVRPTOPEN WHERE CAMPAIGN_NO = ?");
			pstmt.setInt(1, _iCampaignNo);
			return pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception _e) {
			} finally {
				pstmt = null;
				// Clearing _con only affects this local parameter; the caller's connection stays
				// open and usable.
				_con = null;
			}
		}
	}
	
	public int updateOpenCntNVSENDRESULT(String _sql, iConnection _con,  int _iCampaignNo, int _iOpenCnt) throws SQLException {
		iPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1,_iOpenCnt);
			pstmt.setInt(2, _iCampaignNo);
			cnt = pstmt.executeUpdate();
			
			return cnt;
		} finally {
			try {
				// The commit sits in finally, so it is attempted whether or not executeUpdate
				// threw. Any commit error is swallowed.
				_con.commit();
			} catch (Exception _e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception _e) {
			} finally {
				pstmt = null;
				_con = null;
			}
		}
	}

	public int insertOpenCntNVRPTOPEN(String _sql, iConnection _con, int _iCampaignNo) throws SQLException {
		iPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iCampaignNo);
			cnt = pstmt.executeUpdate();
			// Committing here makes both the earlier uncommitted delete and this insert durable,
			// because they share one connection. If the insert throws, the commit is skipped and
			// the caller's rollback removes the delete.
			_con.commit();
			return cnt;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception _e) {
			} finally {
				pstmt = null;
				_con = null;
			}
		}
	}

}
