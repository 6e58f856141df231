/*
 * Counts, for each selected campaign, the distinct customers found in NVRETURNMAIL and writes that
 * number to RETURNMAIL_CNT in NVSENDRESULT. run builds a campaign-selection query in the dialect
 * named by the _db.server property and reads all matching campaign numbers on one pooled
 * connection. It then runs a count query per campaign on that same connection and hands each count
 * to updateReturnCntNVSENDRESULT, which writes it on a second connection and commits there at
 * once. A failure for one campaign is logged and the loop goes on; a failure outside the loop
 * rolls back both connections, and every statement and connection is released in the finally
 * block.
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
 * 반송메일 정보 반환 Class. 캠페인별 반송수를 카운트하여
 * NVSENDRESULT에 업데이트한다.
 */
public class CampaignResultReturnSendLogBatch implements Batch {
	public static Logger logger = Logger.getLogger(CampaignResultReturnBatch.class);
	/**
	 * Filled by run from _db.server and upper-cased before each comparison, so any letter case of
	 * ORACLE, MSSQL, DB2 or MYSQL chooses the dialect for both the campaign query and the count
	 * query.
	 */
	public  String sDBServer = null;

	/**
	 * Batch 시작
	 * Statement#1 : 보고 시작일 이후 발송 완료되고 추적기간이 끝나지 않은 캠페인리스트 생성
	 * Statement#2 : 캠패인별 반송수 추출
	 * Statement#3 : 반송추출 리스트를 NVSENDRESULT에 업데이트 
	 */
	public void run(ScrProperties context) throws Exception {
		logger.info(" * CampaignResultReturnSendLogBatch run");
		iConnection connSelect = null;
        iConnection connUpdate = null;
		// The report start date is pasted into the SQL as a quoted literal and compared with
		// SENDSTART_DT, so it must use the same string format as that column.
		String sReportStartDate = (String)context.get("_report.start.date"); 
        sDBServer = (String)context.get("_db.server");
		
        int iRequestCampaignNo = -1;
        String m_sCheckQuery = null;	
        // A request.campaign.no value limits the run to that one campaign; a non-numeric value
        // throws NumberFormatException here, before any connection is taken, and -1 means every
        // eligible campaign.
        if ( context.get("request.campaign.no") != null ) iRequestCampaignNo = Integer.parseInt((String)context.get("request.campaign.no"));    
		// Eligible campaigns started sending after the report start date, have status 'E' and a
		// trace period that has not ended, where END_DT joined with END_TM is compared as a string
		// against the current time in the same digit layout.
		if ( iRequestCampaignNo == -1 )
		{
			if (sDBServer.toUpperCase().equals("ORACLE"))
			{
				m_sCheckQuery =
						new StringBuffer()
						.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
						.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
						.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
						.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
						.append("\n   AND A.CAMPAIGN_STS = 'E' ")
						.append("\n   AND (B.END_DT || B.END_TM > TO_CHAR(SYSDATE, 'YYYYMMDDhh24miss')) ")
						.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			}
			else if (sDBServer.toUpperCase().equals("MSSQL"))
			{
				// MSSQL builds the current time as a 14-digit string from CONVERT styles 120 and
				// 108 with the dashes and colons removed, and joins the end date and time with +
				// instead of ||.
				m_sCheckQuery = 
						new StringBuffer().append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                    \n")
						.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                \n")
						.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                              \n")
						.append("    AND A.SENDSTART_DT > '").append(sReportStartDate).append("'                                \n")
						.append("    AND A.CAMPAIGN_STS = 'E'                                                       \n")
						.append("    AND B.END_DT + B.END_TM > REPLACE(CONVERT(CHAR(10), GETDATE(), 120), '-', '')  \n")
						.append("                              + REPLACE(CONVERT(CHAR(8), GETDATE(), 108), ':', '') \n")
						.append("  ORDER BY A.CAMPAIGN_NO ASC                                                       \n").toString();
			}else if (sDBServer.toUpperCase().equals("DB2"))
			{
				m_sCheckQuery =
						new StringBuffer()
						.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
						.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
						.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
						.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
						.append("\n   AND A.CAMPAIGN_STS = 'E' ")
						.append("\n   AND (B.END_DT || B.END_TM > wiseu_date(substr(replace(replace(char(current timestamp),'-',''),'.',''),1,14),'yyyy-mm-dd hh:mi:ss')  ) ")
						.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
					}
			else if (sDBServer.toUpperCase().equals("MYSQL"))
            {
                m_sCheckQuery =
                        new StringBuffer()
                        .append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
                        .append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
                        .append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
                        .append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
                        .append("\n   AND A.CAMPAIGN_STS = 'E' ")
                        .append("\n   AND (CONCAT(B.END_DT, B.END_TM) > DATE_FORMAT(NOW(),'%Y%m%d%H%i%s')) ")
                        .append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
            }
		}
		else
		{
			// A requested campaign is matched by number only, with no date, status or trace-period
			// check, and it still needs a row in NVTRACEINFO to be returned.
			m_sCheckQuery =
					new StringBuffer().append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE \n")
					.append("   FROM NVCAMPAIGN A, NVTRACEINFO B                             \n")
					.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                           \n")
					.append("    AND A.CAMPAIGN_NO = ")
					.append(iRequestCampaignNo).toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		ArrayList<Integer> m_alCampaignNos = new ArrayList<Integer>();
		int iCampaignNo;			
		try
		{
			// Reads and writes use separate connections from Conn, so the select connection can
			// keep its statements while each update is committed on the other.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			int updateCount = 0;
			connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);
			// 대상 캠페인 리스트 생성
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			iCampaignNo=-1;
			// All campaign numbers are collected first, and the cursor and statement are closed,
			// so the select connection is free for the count queries in the loop.
			while (rsSelect.next()) {						
				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				m_alCampaignNos.add(new Integer(iCampaignNo));
			}
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception e) {} finally { rsSelect = null; }
			
			try {
                pstmtSelect.close();
                pstmtSelect = null;
            } catch (Exception e) {} finally { pstmtSelect = null; }

			String selectReturnMailCnt =null;
			// Oracle uses NVL and the other three dialects use COALESCE; each form returns one row
			// that counts every customer only once, however many of their mails came back.
			if (sDBServer.toUpperCase().equals("ORACLE"))
				selectReturnMailCnt =
					"SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVRETURNMAIL WHERE CAMPAIGN_NO = ?";
			else if (sDBServer.toUpperCase().equals("MSSQL")||sDBServer.toUpperCase().equals("DB2")||sDBServer.toUpperCase().equals("MYSQL"))
				selectReturnMailCnt =
					"SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVRETURNMAIL WHERE CAMPAIGN_NO = ?";
	
			// The count is bound to the first parameter and the campaign number to the second,
			// which is the order updateReturnCntNVSENDRESULT uses.
			String updateReturnMailCnt=
					"UPDATE NVSENDRESULT SET RETURNMAIL_CNT = ? WHERE CAMPAIGN_NO = ?";

			// 캠패인별 반송수 추출
			for ( int i =0; i < m_alCampaignNos.size(); i++) {
				// Errors are caught per campaign: the error is logged, that campaign's cursor and
				// statement are closed, and the loop moves on to the next campaign.
				try {
					iCampaignNo = m_alCampaignNos.get(i).intValue();

					pstmtSelect = connSelect.prepareStatement(selectReturnMailCnt);
					pstmtSelect.setInt(1, iCampaignNo);
					rsSelect = pstmtSelect.executeQuery();
						// The count query yields one row, so each campaign gets one update;
						// updateCount is 0 when NVSENDRESULT has no row for that campaign.
						while (rsSelect.next()) {							
							int iReturnCnt = rsSelect.getInt("RETURN_CNT");
							//	반송리스트를 NVSENDRESULT에 업데이트 
							updateCount = updateReturnCntNVSENDRESULT(updateReturnMailCnt,connUpdate, iCampaignNo, iReturnCnt);
							logger.info(
								new StringBuilder("[CampaignResultReturnBatch] CampaignNo: ")
									.append(iCampaignNo)
									.append(", updateCount: ")
									.append(updateCount)
									.toString());
						}
						try {
							rsSelect.close();
							rsSelect = null;
						} catch (Exception e) {} finally { rsSelect = null; }
						
						try {
							pstmtSelect.close();
							pstmtSelect = null;
						} catch (Exception e) {} finally { pstmtSelect = null; }
					
				} catch (Exception e1) {
					logger.error(e1.getMessage(), e1);
					try {
						if (rsSelect != null) rsSelect.close();
					} catch (Exception e) {} finally { rsSelect = null; }
					try {
						if (pstmtSelect != null) pstmtSelect.close();
					} catch (Exception e) {} finally { pstmtSelect = null; }
				}
			}
			// The updates have already been committed one by one inside the helper, so these
			// commits only close the two transactions.
			connSelect.commit();
		    connUpdate.commit();
			logger.info(" * CampaignResultReturnSendLogBatch end.");
		} catch (Exception ex) {
			// Rollback errors are logged without their stack trace, and the original exception is
			// logged after both rollback attempts.
			try { if (connSelect != null) connSelect.rollback(); } catch (SQLException e1) {logger.error(e1.getMessage());}
			try { if (connUpdate != null) connUpdate.rollback(); } catch (SQLException e1) {logger.error(e1.getMessage());}
			logger.error(ex.getMessage(), ex);
		} finally {
			m_alCampaignNos = null;
			m_sCheckQuery = null;
			
			// Each close is wrapped in its own try, so a handle that is null or already closed is
			// skipped without stopping the release of the rest.
			try {
                rsSelect.close();
                rsSelect = null;
            } catch (Exception e) {} finally { rsSelect = null; }
            
            try {
                pstmtSelect.close();
                pstmtSelect = null;
            } catch (Exception e) {} finally { pstmtSelect = null; }
            
            try {
                // Both connections go back through Conn.free even when run failed partway.
                Conn.free(connSelect);
                connSelect = null;
            } catch (Exception e) {} finally { connSelect = null; }
            
            try {
                Conn.free(connUpdate);
                connUpdate = null;
            } catch (Exception e) {} finally { connUpdate = null; }			
		}
	}

	 

	/**
	 * 반송수를  NVSENDRESULT에 업데이트한다.
	 * @param _sql 
	 * @param _con 
	 * @param _iCampaignNo
	 * @param _iReturnCnt
	 * @return 업데이트된 건수
	 * @throws SQLException
	 */
	public int updateReturnCntNVSENDRESULT(String _sql, iConnection _con, int _iCampaignNo, int _iReturnCnt)
		throws SQLException {
		
		// Binds the count to the first placeholder and the campaign number to the second, so _sql
		// must list its placeholders in that order; the update count is returned to the caller.
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iReturnCnt);
			pstmt.setInt(2, _iCampaignNo);
			int cnt = pstmt.executeUpdate();
			return cnt;

		} finally {
			// The commit runs in finally, so it happens even when executeUpdate throws, and that
			// exception still reaches the per-campaign catch in run.
			try { _con.commit(); } catch (Exception ec) {}
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception ec1) {
			}
			pstmt = null;
			// Clearing the parameter only affects this local copy; the caller's connection stays
			// open and in use.
			_con = null;
		}
	}
}
