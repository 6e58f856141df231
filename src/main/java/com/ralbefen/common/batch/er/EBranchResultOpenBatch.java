/*
 * Rebuilds per-campaign open statistics. The job reads the database type and an optional campaign
 * number from the context and chooses a vendor-specific query that collects campaign numbers. For
 * each campaign it counts receipts in NVEBR_RECEIPT, deletes the campaign's NVEBR_RPTOPEN rows,
 * re-inserts them grouped by open date and hour, and stores the distinct-customer count in
 * NVEBR_SENDRESULT.OPEN_CNT. One connection is used for reads and a second for writes, and each
 * write helper commits the write connection as soon as its statement finishes.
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

public class EBranchResultOpenBatch implements Batch {
	public static Logger logger = Logger.getLogger(EBranchResultOpenBatch.class);

	/**
	 * Set at the start of each run from "_db.server". It is compared after upper-casing, so
	 * "oracle" and "Oracle" both select the Oracle SQL.
	 */
	public String sDBServer = null;

	/**
	 * Creates a new EBranchResultOpenBatch object.
	 */
	public EBranchResultOpenBatch() {
	}

	/**
	 * Campaign numbers are collected into a list and the result set is closed before any
	 * per-campaign work starts, so the read connection never holds two open result sets at once.
	 */
	public void run(ScrProperties context) throws Exception {
		logger.info(" * EBranchResultOpenBatch run.");

		iConnection          connSelect						= null;
		iConnection          connUpdate						= null;
		sDBServer										    = (String) context.get("_db.server");
		String				 sReportStartDate				= (String) context.get("_report.start.date");
		int                  iRequestEBranchNo   				= -1;
		String               m_sCheckQuery       				= null;

		// The value must be numeric text. Parsing happens before the try block, so a
		// NumberFormatException leaves run without opening any connection.
		if ( context.get("request.ebranch.no") != null )
			iRequestEBranchNo  = Integer.parseInt((String)context.get("request.ebranch.no"));

		// 통계 자동 체크 조건
		if (iRequestEBranchNo == -1)
		{
			// 오라클
			if(sDBServer.toUpperCase().equals("ORACLE"))
			{
				// Oracle, DB2 and MySQL all pick ended campaigns ('E') whose send start is after
				// the report start date and whose trace END_DT is yesterday or later, written as
				// YYYYMMDD text. A trace that ended yesterday still qualifies.
				m_sCheckQuery =	new StringBuffer().append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE \n")
					.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                             \n")
					.append("  WHERE A.SENDSTART_DT > '").append(sReportStartDate).append("' \n")
					.append("    AND A.CAMPAIGN_STS = 'E'                                    \n")
					.append("    AND A.EBRANCH_NO = B.EBRANCH_NO                           \n")
					.append("    AND B.END_DT >= TO_CHAR(SYSDATE-1, 'YYYYMMDD')                \n")
					.append("  ORDER BY A.EBRANCH_NO ASC                                    \n").toString();
			}
			// MSSQL
			else if(sDBServer.toUpperCase().equals("MSSQL"))
			{
				// Unlike the other vendors, MSSQL applies no report start date. Today must fall
				// between the trace START_DT and END_DT, so a trace that ended yesterday is
				// skipped here.
				m_sCheckQuery =		new StringBuffer().append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE  \n")
				.append("  FROM NVEBRANCH A, NVEBR_TRACEINFO B                              \n")
				.append(" WHERE A.CAMPAIGN_STS = 'E'                                     \n")
				.append("   AND A.EBRANCH_NO = B.EBRANCH_NO                            \n")
				.append("   AND B.START_DT <= CONVERT(CHAR(8), GETDATE(), 112)           \n")
				.append("   AND B.END_DT >= CONVERT(CHAR(8), GETDATE(), 112)             \n")
				.append(" ORDER BY A.EBRANCH_NO ASC                                     \n").toString();
			}
			// DB2
			else if(sDBServer.toUpperCase().equals("DB2"))
			{
				m_sCheckQuery =	new StringBuffer().append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE \n")
					.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                             \n")
					.append("  WHERE A.SENDSTART_DT > '").append(sReportStartDate).append("' \n")
					.append("    AND A.CAMPAIGN_STS = 'E'                                    \n")
					.append("    AND A.EBRANCH_NO = B.EBRANCH_NO                           \n")
					.append("    AND B.END_DT >= REPLACE(CHAR(current date -1 DAY),'-','')                \n")
					.append("  ORDER BY A.EBRANCH_NO ASC                                    \n").toString();
			}
			// MYSQL
			else if(sDBServer.toUpperCase().equals("MYSQL"))
			{
				m_sCheckQuery =	new StringBuffer().append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE \n")
				.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                             \n")
				.append("  WHERE A.SENDSTART_DT > '").append(sReportStartDate).append("' \n")
				.append("    AND A.CAMPAIGN_STS = 'E'                                    \n")
				.append("    AND A.EBRANCH_NO = B.EBRANCH_NO                           \n")
				.append("    AND B.END_DT >= DATE_FORMAT(DATE_SUB(NOW(), INTERVAL 1 DAY),'%Y%m%d')     \n")
				.append("  ORDER BY A.EBRANCH_NO ASC                                    \n").toString();
			}
		}
		else
		{
			// An explicit campaign number bypasses the status and date filters. The join still
			// requires at least one NVEBR_TRACEINFO row for that campaign.
			m_sCheckQuery =	new StringBuffer().append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
				.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("  WHERE A.EBRANCH_NO = B.EBRANCH_NO AND A.EBRANCH_NO = ").append(iRequestEBranchNo).toString();
		}

		iPreparedStatement   pstmtSelect    					= null;
		iResultSet           rsSelect      					= null;
		// A campaign joined to several trace rows is added once per row. Reprocessing it gives the
		// same result because its delete runs before its insert.
		ArrayList<Integer>   m_alEBranchNos 					= new ArrayList<>(); // 캠페인번호
		int                  deleteCount      					= 0;
		int                  updateCount      					= 0;
		int                  insertCount      					= 0;

		try
		{
			connSelect= Conn.get();
			connUpdate= Conn.get();

			// The read connection only runs SELECTs, so its commit and rollback do not affect
			// stored data. The helpers commit the update connection themselves.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			logger.info(pstmtSelect.toString());
			rsSelect = pstmtSelect.executeQuery();

			int iEBranchNo					= -1;

			while(rsSelect.next())
			{
				iEBranchNo					= rsSelect.getInt("EBRANCH_NO");
				m_alEBranchNos.add(new Integer(iEBranchNo));
			}//end of while.

			try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }

			String selectOpenCnt					= null;
			// COUNT without GROUP BY returns exactly one row, giving 0 and 0 when the campaign has
			// no receipts.
			if(sDBServer.toUpperCase().equals("ORACLE")) 
			{				selectOpenCnt = "SELECT NVL(COUNT(CUSTOMER_ID),0) OPEN_CNT, COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) OPEN_OCNT FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ?";}
			else if(sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2")) 
			{				selectOpenCnt = "SELECT COALESCE(COUNT(CUSTOMER_ID),0) OPEN_CNT, COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) OPEN_OCNT FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ?";}
			else if(sDBServer.toUpperCase().equals("MYSQL")) 
			{				selectOpenCnt = "SELECT IFNULL(COUNT(CUSTOMER_ID),0) OPEN_CNT, COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) OPEN_OCNT FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ?";}

			String updateOpenCnt				= "UPDATE NVEBR_SENDRESULT SET OPEN_CNT = ? WHERE EBRANCH_NO = ?";

			String insertOpen					= null;
			
			/* insert open */
			if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) 
			{
				// Rows are grouped by the first two characters of OPEN_TM. For example, '093015'
				// and '094500' on the same OPEN_DT become one row with REPORT_TM '09'. If one
				// customer opened twice in that hour, OPEN_CNT is 2 and OPEN_OCNT is 1.
				insertOpen	= "INSERT INTO NVEBR_RPTOPEN(EBRANCH_NO, REPORT_DT, REPORT_TM, OPEN_CNT, OPEN_OCNT) SELECT EBRANCH_NO, OPEN_DT, SUBSTR(OPEN_TM,1,2),COUNT(CUSTOMER_ID), COUNT(DISTINCT CUSTOMER_ID) FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ? GROUP BY EBRANCH_NO, OPEN_DT, SUBSTR(OPEN_TM,1,2)";
			}
			else if(sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("MYSQL")) 
			{
				// This is the same aggregation as the Oracle/DB2 form, with SUBSTRING in place of
				// SUBSTR.
				insertOpen 	= " INSERT INTO NVEBR_RPTOPEN (EBRANCH_NO, REPORT_DT, REPORT_TM, OPEN_CNT, OPEN_OCNT)                         \t\n"
							+ "   SELECT EBRANCH_NO, OPEN_DT, SUBSTRING(OPEN_TM, 1, 2), COUNT(CUSTOMER_ID), COUNT(DISTINCT CUSTOMER_ID) \t\n"
							+ "     FROM NVEBR_RECEIPT                                                                                     \t\n"
							+ "    WHERE EBRANCH_NO = ?                                                                               \t\n"
							+ "    GROUP BY EBRANCH_NO, OPEN_DT, SUBSTRING(OPEN_TM, 1, 2)                                             \t\n";
			}

			for(int i = 0; i < m_alEBranchNos.size(); i++)
			{
				iEBranchNo = m_alEBranchNos.get(i).intValue();

				int iOpenOcnt = 0;

				pstmtSelect = connSelect.prepareStatement(selectOpenCnt);
				pstmtSelect.setInt(1,iEBranchNo);
				rsSelect = pstmtSelect.executeQuery();

				// This loop body runs once per campaign, because the count query always yields one
				// row. A campaign with no receipts still has its old report rows deleted and its
				// OPEN_CNT set to 0.
				while(rsSelect.next())
				{
					iOpenOcnt = rsSelect.getInt("OPEN_OCNT");

					// The order of these three calls matters: deleting first keeps the
					// INSERT...SELECT from duplicating hourly rows on repeated runs.
					deleteCount= deleteNVEBR_RPTOPEN(connUpdate,iEBranchNo);
					insertCount= insertOpenCntNVEBR_RPTOPEN(insertOpen, connUpdate,iEBranchNo);

					// The distinct-customer count (OPEN_OCNT) is written to the OPEN_CNT column of
					// NVEBR_SENDRESULT.
					updateCount= updateOpenCntNVSENDRESULT(updateOpenCnt ,connUpdate, iEBranchNo, iOpenOcnt);

					logger.info("iEBranchNo: " + iEBranchNo + ", deleteCount: " + deleteCount + ", insertCount: " + insertCount + ", updateCount: " + updateCount);
				}

				try{ rsSelect.close(); }catch(Exception e) {} finally { rsSelect = null; }
				try{ pstmtSelect.close(); }catch(Exception e) {} finally { pstmtSelect = null; }

				logger.info("[EBranchResultOpenBatch] EBranchNo " + iEBranchNo + " completed");
			}//end of for.

			// By this point the helpers have already committed each statement, so this commit
			// covers nothing further on the update connection.
			connSelect.commit();
			connUpdate.commit();

			m_alEBranchNos = null;
			m_sCheckQuery  = null;
		}//end of try.
		catch (Exception ex) 
		{
			// Because each helper already committed its work, a rollback here only discards
			// uncommitted statements. Campaigns finished before the failure keep their new rows.
			try {    if (connSelect != null) connSelect.rollback();}
			catch(SQLException e) 
			{
				logger.error(e.getMessage());
			}

			try {if (connUpdate != null) connUpdate.rollback();}
			catch(SQLException e) 
			{
				logger.error(e.getMessage());
			}
			// The exception is logged but not rethrown, so run returns normally after a failure.
			logger.error(ex.getMessage(), ex);

			m_alEBranchNos = null;
			m_sCheckQuery  = null;
		}//end of catch()
		finally 
		{
			m_alEBranchNos=null;
			m_sCheckQuery=null;

			// These closes are null-safe in effect: a null reference throws, the exception is
			// swallowed, and the variable is reset.
			try{ rsSelect.close(); }catch(Exception e) {} finally { rsSelect = null; }
			try{ pstmtSelect.close(); }catch(Exception e) {} finally { pstmtSelect = null; }

			// Both connections are returned with Conn.free on success and on failure alike.
			try{ Conn.free(connSelect); }catch(Exception e) {} finally { connSelect = null; }
			try{ Conn.free(connUpdate); }catch(Exception e) {} finally { connUpdate = null; }

			logger.info(" * EBranchResultOpenBatch end.");
		}
	}

	/*
	 * 해당 캠페인(EBranchNo)의 오픈 통계(NVEBR_RPTOPEN) 삭제.
	 */
	public int deleteNVEBR_RPTOPEN(iConnection _con, int _iEBranchNo) throws SQLException 
	{
		int cnt;
		iPreparedStatement pstmt = null;

		try 
		{
			// All report rows for the campaign are removed, across every date and hour.
			pstmt = _con.prepareStatement("DELETE FROM NVEBR_RPTOPEN WHERE EBRANCH_NO = ?");
			pstmt.setInt(1, _iEBranchNo);
			cnt = pstmt.executeUpdate();

			return cnt;
		} 
		finally 
		{
			// The commit runs in finally, so it happens whether or not executeUpdate succeeded.
			// Any exception from the statement still propagates to run.
			try { _con.commit(); } catch (Exception e) {}
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			_con = null;
		}
	}

	/*
	 * open count update
	 */
	public int updateOpenCntNVSENDRESULT(String _sql, iConnection _con, int _iEBranchNo, int _iOpenCnt) throws SQLException 
	{
		iPreparedStatement pstmt = null;
		int cnt;

		try 
		{
			// The caller supplies the UPDATE text, which binds parameter 1 to the count and
			// parameter 2 to the campaign number.
			pstmt = _con.prepareStatement(_sql);

			pstmt.setInt(1, _iOpenCnt);
			pstmt.setInt(2, _iEBranchNo);
			cnt = pstmt.executeUpdate();

			return cnt;
		} 
		finally 
		{
			// This also commits immediately, so the OPEN_CNT change is durable before the next
			// campaign is processed.
			try { _con.commit(); } catch (Exception e) {}
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			_con = null;
		}
	}

	/*
	 * 일자/시간대별 오픈 통계 입력
	 */
	public int insertOpenCntNVEBR_RPTOPEN(String _sql, iConnection _con, int _iEBranchNo) throws SQLException 
	{
		iPreparedStatement pstmt = null;
		int cnt;

		try 
		{
			// The caller passes the vendor-specific INSERT...SELECT. Its only parameter is the
			// campaign number, and the returned count is the number of date/hour rows inserted.
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEBranchNo);
			cnt = pstmt.executeUpdate();

			return cnt;
		} 
		finally 
		{
			// Each insert is committed on its own, in finally, even if the insert failed.
			try { _con.commit(); } catch (Exception e) {}
			try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			_con = null;
		}
	}
}
