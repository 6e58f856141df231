/*
 * Recomputes the bounced-mail count of each finished campaign and writes it into the send result
 * table. run reads its settings from the context and builds a campaign query for the configured
 * database dialect, or a fixed query when one campaign number is requested. It collects the
 * campaign numbers on one connection. For each campaign it counts distinct customers in
 * NVRETURNMAIL and passes that count to updateReturnCntNVSENDRESULT, which writes on a second
 * connection. The helper commits after every statement, so each campaign's update is kept on its
 * own, and a failing campaign is logged and skipped.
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
 * 캠페인별 반송 메일수를 구해 NVSENDRESULT테이블의 RETURNMAIL_CNT(반송 메일수)칼럼를 업데이트합니다.
 **/
public class CampaignResultReturnBatch implements Batch {

	public static Logger logger = Logger.getLogger(CampaignResultReturnBatch.class);
	/**
	 * Overwritten from "_db.server" on every run call; it must not be null, since each dialect
	 * check calls toUpperCase on it.
	 */
	public String sDBServer = null;

	@Override
	public void run(ScrProperties context) throws Exception {
		logger.info(" * CampaignResultReturnBatch run");
		iConnection connSelect = null;
		iConnection connUpdate = null;
		
		String sReportStartDate 		= (String) context.get("_report.start.date");
		sDBServer 						= (String) context.get("_db.server");
		// -1 means no campaign was requested. The parse happens outside the try block, so a
		// non-numeric "request.campaign.no" throws out of run before any connection is taken.
		int iRequestCampaignNo 			= -1;
		String m_sCheckQuery 			= null;
		if (context.get("request.campaign.no") != null){
			iRequestCampaignNo 			= Integer.parseInt((String) context.get("request.campaign.no"));
		}
		
		// All four dialect branches apply the same filter: campaigns whose send started after the
		// report start date, with status 'E', and with a trace end date (a YYYYMMDD string) no
		// earlier than yesterday. Only the expression that formats yesterday's date differs.
		if (iRequestCampaignNo == -1)
		{
			if (sDBServer.toUpperCase().equals("ORACLE"))
			{
				m_sCheckQuery 		=  new StringBuffer()
					.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
					.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
					.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
					.append("\n   AND A.SENDSTART_DT > ? ")
					.append("\n   AND A.CAMPAIGN_STS = 'E' ")
					.append("\n   AND B.END_DT  >= TO_CHAR(SYSDATE -1, 'YYYYMMDD') ")
					.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			}
			else if (sDBServer.toUpperCase().equals("MSSQL"))
			{
				m_sCheckQuery 		=  new StringBuffer()

					.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                    \n")
					.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                \n")
					.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                              \n")
					.append("    AND A.SENDSTART_DT > ?                                                         \n")
					.append("    AND A.CAMPAIGN_STS = 'E'                                                       \n")
					.append("    AND B.END_DT  >= REPLACE(CONVERT(CHAR(10), GETDATE()-1, 120), '-', '')   \n")
					.append("  ORDER BY A.CAMPAIGN_NO ASC                                                       \n")
					.toString();
			}
			else if (sDBServer.toUpperCase().equals("DB2"))
			{
				m_sCheckQuery 		=  new StringBuffer()
				.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
				.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.SENDSTART_DT > ? ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ")
				.append("\n   AND B.END_DT  >= REPLACE(CHAR(current date -1 DAY),'-','') ")
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			}
			else if (sDBServer.toUpperCase().equals("MYSQL"))
			{
				m_sCheckQuery 		=  new StringBuffer()
				.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
				.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.SENDSTART_DT > ? ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ")
				.append("\n   AND B.END_DT  >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 1 DAY),'%Y%m%d')  ")
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			}
		}
		else
		{
			m_sCheckQuery 			=  new StringBuffer()
			.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE \n")
			.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                             \n")
			.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                           \n")
			.append("   AND A.CAMPAIGN_NO = ").append(iRequestCampaignNo).toString();
		}
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		ArrayList<Integer> m_alCampaignNos 				= new ArrayList<Integer>();

		try {
			// Reads and updates use separate connections, both with auto-commit off.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			
			int updateCount 				= 0;
			
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			// 캠페인 번호 지정이 없으면 보고서 시작일자를 조건으로 바인딩
			if (iRequestCampaignNo == -1)
			{
				pstmtSelect.setString(1, sReportStartDate);
			}
			rsSelect = pstmtSelect.executeQuery();
			
			int iCampaignNo 					= -1;
			
			// The join to NVTRACEINFO yields one row per matching trace row. A campaign with
			// several trace rows is therefore listed, counted and updated more than once, writing
			// the same value each time.
			while (rsSelect.next())
			{
				iCampaignNo 					= rsSelect.getInt("CAMPAIGN_NO");
				m_alCampaignNos.add(new Integer(iCampaignNo));
			}

			// Closed here because the loop below reuses these variables for each campaign.
			try { rsSelect.close();  rsSelect = null; } catch (Exception e) {  rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e) { pstmtSelect = null; } 
			
			String selectReturnMailCnt 		= null;
			// COUNT returns exactly one row even when no rows match, so the inner while runs once
			// per campaign. For example, return rows for customers A, A and B give RETURN_CNT 2,
			// and no return rows give 0.
			if (sDBServer.toUpperCase().equals("ORACLE"))
			{
				selectReturnMailCnt 		= "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVRETURNMAIL WHERE CAMPAIGN_NO = ?";
			}
			else if (sDBServer.toUpperCase().equals("MSSQL")
					||sDBServer.toUpperCase().equals("DB2")
					||sDBServer.toUpperCase().equals("MYSQL"))
			{
				selectReturnMailCnt 		= "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVRETURNMAIL WHERE CAMPAIGN_NO = ?";
			}
			String updateReturnMailCnt 		= "UPDATE NVSENDRESULT SET RETURNMAIL_CNT = ? WHERE CAMPAIGN_NO = ?";
			for (int i = 0; i < m_alCampaignNos.size(); i++)
			{
				// The per-campaign try lets one failing campaign be logged with its number while
				// the rest continue.
				try {
					iCampaignNo 			= m_alCampaignNos.get(i).intValue();
					
					pstmtSelect = connSelect.prepareStatement(selectReturnMailCnt);
					pstmtSelect.setInt(1, iCampaignNo);
					rsSelect = pstmtSelect.executeQuery();
					
					while (rsSelect.next())
					{
						int iReturnCnt 			= rsSelect.getInt("RETURN_CNT");
						
						updateCount 			= updateReturnCntNVSENDRESULT(updateReturnMailCnt, connUpdate, iCampaignNo, iReturnCnt);
						logger.info(new StringBuilder("[CampaignResultReturnBatch] CampaignNo: ").append(iCampaignNo).append(", updateCount: ").append(updateCount).toString());
					}
				}catch (Exception e) {					
					logger.error(new StringBuilder("[CampaignResultReturnBatch] CampaignNo: ").append(iCampaignNo).append(", ").append(e.getMessage()).toString(), e);
				}finally{
					// If prepareStatement failed, rsSelect is null; the resulting exception is
					// swallowed and the variable is reset.
					try { rsSelect.close();  rsSelect = null; } catch (Exception e) {  rsSelect = null; }
		 			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e) { pstmtSelect = null; } 
				}
			}
			
			// Each update was already committed inside the helper, so these commits end the read
			// transaction and whatever is left on the update connection.
			connSelect.commit();
			connUpdate.commit();

			logger.info(" * CampaignResultReturnBatch end.");
		}
		catch (Exception ex)
		{
			// A rollback here cannot undo updates the helper has already committed.
			try {if (connSelect != null) connSelect.rollback();} catch (SQLException e) {logger.error(e.getMessage());}
			try {if (connUpdate != null) connUpdate.rollback();} catch (SQLException e) {logger.error(e.getMessage());}
			logger.error(ex.getMessage(), ex);
		}finally {
			m_alCampaignNos = null;
			m_sCheckQuery = null;
			// These are usually already null from the loop, and the closes then fail quietly; they
			// only matter when an exception skipped the loop's own cleanup.
			try { rsSelect.close();  rsSelect = null; } catch (Exception e) {  rsSelect = null; }
 			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception e) { pstmtSelect = null; } 
			// Both connections are handed back through Conn.free even after a failure.
			try { Conn.free(connSelect); connSelect = null; } catch (Exception e) { connSelect = null; }	
			try { Conn.free(connUpdate); connUpdate = null; } catch (Exception e) { connUpdate = null; }	
		}
	}
	
	/**
	 * _iReturnCnt is the return-mail count written to RETURNMAIL_CNT; the result is the number of
	 * NVSENDRESULT rows changed, 0 when the campaign has none.
	 */
	public int updateReturnCntNVSENDRESULT(String _sql, iConnection _con, int _iCampaignNo, int _iReturnCnt)
	throws  SQLException{
		iPreparedStatement pstmt 			= null;
		try {
			pstmt 			= _con.prepareStatement(_sql);
			// The binding order follows the SQL text: the count goes to SET RETURNMAIL_CNT, the
			// campaign number to WHERE CAMPAIGN_NO.
			pstmt.setInt(	1, _iReturnCnt  );
			pstmt.setInt(	2, _iCampaignNo  );
			int cnt 			= pstmt.executeUpdate();
			return cnt;
		}
		finally {
			// This commit runs even when executeUpdate throws, so each call ends by committing
			// whatever is pending on the caller's connection.
			try { _con.commit(); } catch(Exception e) {}
			try {
				if (pstmt != null) pstmt.close();
			}catch(Exception e) {}
			pstmt = null;
			// Clearing the parameter affects only this local copy; the caller's connection stays
			// open for the next campaign.
			_con   = null;
		}

	}
}
