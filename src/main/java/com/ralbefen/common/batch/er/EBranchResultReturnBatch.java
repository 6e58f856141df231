/*
 * Recomputes return-mail counts for e-branch campaigns in a batch run. run builds a
 * dialect-specific query from the context settings and collects the matching branch numbers. For
 * each branch it counts distinct customers in NVEBR_RETURNMAIL and writes that count through
 * updateReturnCntNVEBR_SENDRESULT. Reads go through one pooled connection and writes through a
 * second. Both are committed at the end and returned to the pool in the finally block.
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

public class EBranchResultReturnBatch implements Batch {
	public static Logger logger = Logger.getLogger(EBranchResultReturnBatch.class);
	/**
	 * Holds the _db.server value and is overwritten on every run call; the branch query and the
	 * count query are both chosen by its upper-cased value.
	 */
	public String sDBServer = null;

	@Override
	public void run(ScrProperties context) throws Exception {
		logger.info(" * EBranchResultReturnBatch run");
		iConnection connSelect = null;
		iConnection connUpdate = null;
		String sReportStartDate = (String)context.get("_report.start.date");
		sDBServer = (String)context.get("_db.server");
		int iRequestEBranchNo = -1;
		String m_sCheckQuery = null;

		// request.ebranch.no must be an integer string; when it is absent, the sentinel -1 selects
		// the scheduled mode that scans all finished campaigns.
		if (context.get("request.ebranch.no") != null) {
			iRequestEBranchNo = Integer.parseInt((String)context.get("request.ebranch.no"));
		}

		// In scheduled mode, campaigns with status 'E' are kept when their trace END_DT is on or
		// after yesterday, compared as a YYYYMMDD string. The ORACLE, DB2 and MYSQL forms also
		// require SENDSTART_DT on or after _report.start.date; the MSSQL form has no start-date
		// condition.
		if (iRequestEBranchNo == -1) {
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				m_sCheckQuery = new StringBuffer()
				.append("			SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("			WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'    AND ")
				.append("			A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
				.append("     B.END_DT >= TO_CHAR(SYSDATE-1, 'YYYYMMDD') ORDER BY A.EBRANCH_NO ASC ")
				.toString();
			} else if (sDBServer.toUpperCase().equals("MSSQL")) {
				m_sCheckQuery = new StringBuffer()
				.append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE  \n")
				.append("  FROM NVEBRANCH A, NVEBR_TRACEINFO B                              \n")
				.append(" WHERE A.CAMPAIGN_STS = 'E'                                     \n")
				.append("   AND A.EBRANCH_NO = B.EBRANCH_NO                            \n")
				.append("   AND B.END_DT >= CONVERT(CHAR(8), GETDATE()-1, 112)             \n")
				.append(" ORDER BY A.EBRANCH_NO ASC                                     \n")
				.toString();
			} else if (sDBServer.toUpperCase().equals("DB2")) {
				m_sCheckQuery = new StringBuffer()
				.append("			SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("			WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'    AND ")
				.append("			A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
				.append("     B.END_DT >= REPLACE(CHAR(current date -1 DAY),'-','') ORDER BY A.EBRANCH_NO ASC ")
				.toString();
			} else if (sDBServer.toUpperCase().equals("MYSQL")) {
				m_sCheckQuery = new StringBuffer()
				.append("			SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
				.append("			WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'    AND ")
				.append("			A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
				.append("     B.END_DT >= DATE_FORMAT(DATE_SUB(NOW(), INTERVAL 1 DAY),'%Y%m%d') ORDER BY A.EBRANCH_NO ASC ")
				.toString();
			}
		} else {

			// A requested branch is selected by number alone, with no status or date condition, so
			// it can be recounted at any time.
			m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE \n")
			.append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B                             \n")
			.append("  WHERE A.EBRANCH_NO = B.EBRANCH_NO                           \n")
			.append("    AND A.EBRANCH_NO = ")
			.append( iRequestEBranchNo )
			.toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		int i;
		int iEBranchNo = -1;
		// Branch numbers are gathered in full first, so the first result set is closed before the
		// same connection runs the per-branch count queries.
		ArrayList<Integer> m_alEBranchNos = new ArrayList<Integer>();
		try {
			connSelect = Conn.get();
			// Updates use a separate connection from the reads.
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			while(rsSelect.next()) {
				iEBranchNo = rsSelect.getInt("EBRANCH_NO");
				m_alEBranchNos.add(new Integer(iEBranchNo));
			}
			try{	rsSelect.close();	}catch(Exception ignore){}finally{	rsSelect=null;	}
			try{	pstmtSelect.close();	}catch(Exception ignore){}finally{	pstmtSelect=null;	}

			String selectReturnMailCnt = null;
			// COUNT never yields NULL, so each dialect's null wrapper just passes the count
			// through; a branch with no return mail gets 0.
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				selectReturnMailCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVEBR_RETURNMAIL WHERE EBRANCH_NO = ?";
			} else if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2")) {
				selectReturnMailCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVEBR_RETURNMAIL WHERE EBRANCH_NO = ?";
			} else if (sDBServer.toUpperCase().equals("MYSQL")) {
				selectReturnMailCnt = "SELECT IFNULL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVEBR_RETURNMAIL WHERE EBRANCH_NO = ?";
			}

			String updateReturnMailCnt = "UPDATE NVEBR_SENDRESULT SET RETURNMAIL_CNT = ? WHERE EBRANCH_NO = ?";
			// Example: with branches [101, 205], if branch 101 has 3 distinct CUSTOMER_ID rows in
			// NVEBR_RETURNMAIL, the loop runs UPDATE NVEBR_SENDRESULT SET RETURNMAIL_CNT = 3 WHERE
			// EBRANCH_NO = 101.
			for (i = 0; i < m_alEBranchNos.size(); i++) {
				iEBranchNo = m_alEBranchNos.get(i).intValue();
				pstmtSelect = connSelect.prepareStatement(selectReturnMailCnt);
				pstmtSelect.setInt(1, iEBranchNo);
				rsSelect = pstmtSelect.executeQuery();

				// The aggregate query returns a single row, so one update is made per branch.
				while (rsSelect.next()) {
					int iReturnCnt = rsSelect.getInt("RETURN_CNT");
					updateReturnCntNVEBR_SENDRESULT(updateReturnMailCnt, connUpdate, iEBranchNo, iReturnCnt);
				}

				try{	rsSelect.close();	}catch(Exception ignore){}finally{	rsSelect=null;	}
				try{	pstmtSelect.close();	}catch(Exception ignore){}finally{	pstmtSelect=null;	}
				logger.info("[EBranchResultReturnBatch] EBranchNo " + iEBranchNo + " completed");
			}

			// The helper has already committed each update on connUpdate, so these commits only
			// close out whatever work is still pending.
			connSelect.commit();
			connUpdate.commit();
		} catch (Exception ex) {
			// Errors are logged and not rethrown, so run returns normally after a failure. A
			// rollback here undoes only work that the per-update commits have not already made
			// permanent.
			try{ if (connSelect != null) connSelect.rollback(); } catch (SQLException e1) { logger.error(e1.getMessage()); }
			try{ if (connUpdate != null) connUpdate.rollback(); } catch (SQLException e1) { logger.error(e1.getMessage()); }
			logger.error(ex.getMessage(), ex);
		} finally {
			// The closes are wrapped in catches because rsSelect and pstmtSelect may already be
			// null after a normal run. Both connections go back through Conn.free whether or not
			// the run succeeded.
			m_alEBranchNos = null;
			m_sCheckQuery = null;
			try{	rsSelect.close();	rsSelect=null;	}catch(Exception ignore){}
			try{	pstmtSelect.close();	pstmtSelect=null;	}catch(Exception ignore){}
			try{	Conn.free(connSelect);	connSelect=null;	}catch(Exception ignore){};
			try{	Conn.free(connUpdate);	connUpdate=null;	}catch(Exception ignore){};
		}
	}

	/**
	 * _iReturnCnt is bound as RETURNMAIL_CNT. The return value is the number of rows updated, which
	 * is 0 when the branch has no NVEBR_SENDRESULT row.
	 */
	public int updateReturnCntNVEBR_SENDRESULT(String _sql, iConnection _con, int _iEBranchNo, int _iReturnCnt) throws SQLException {
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iReturnCnt);
			pstmt.setInt(2, _iEBranchNo);

			int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			// The commit sits in finally, so it runs even when executeUpdate throws; its own
			// failure is swallowed, leaving the original exception to propagate.
			try{ _con.commit(); } catch(Exception ignore){}
			try{ if(pstmt!=null) pstmt.close(); } catch(Exception ignore){}
			pstmt = null;
			_con = null;
		}
	}
}
