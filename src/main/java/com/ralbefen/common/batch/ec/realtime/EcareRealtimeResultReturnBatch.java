/*
 * Gathers the ECARE_NO values whose sends are still inside their trace window, then writes each
 * one's return-mail customer count back to the report table. The database type from "_db.server"
 * picks the SQL dialect, and for Oracle the "site.name" value picks a variant as well. run uses
 * two pooled connections, both with auto-commit off. connSelect reads the ECARE_NO list and then
 * each count; connUpdate runs the UPDATE through updateReturnCntNVECARESENDRESULT, which commits
 * after every ECARE_NO. A failure for one ECARE_NO is logged and the loop moves on to the next
 * one.
 */
package com.ralbefen.common.batch.ec.realtime;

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
 * 실시간 결과 리포팅 배치 Ecare 용. 추적 기간 내 발송된 Ecare 의 리턴메일 고객 수를 NVECARERETURNMAIL 에서
 * 집계하여 NVECARERPTSENDRESULT 테이블의 RETURNMAIL_CNT 에 UPDATE
 */
public class EcareRealtimeResultReturnBatch implements Batch {
	/**
	 * One logger shared by every instance; it records the update count for each ECARE_NO and any
	 * errors.
	 */
	public static Logger logger = Logger.getLogger(EcareRealtimeResultReturnBatch.class);

	/**
	 * Set from "_db.server" at the start of each run and compared case-insensitively. A null value
	 * makes toUpperCase throw before the try block, so run fails without taking a connection.
	 */
	public String sDBServer = null;

	@Override
	public void run(ScrProperties scrEnv) throws Exception {
		logger.info(" * EcareRealtimeResultReturnBatch run");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		// site.name is read only inside the Oracle branch, where it picks between the two Oracle
		// queries.
		sDBServer = (String) scrEnv.get("_db.server");
		String sSiteName = (String) scrEnv.get("site.name");
		String m_sCheckQuery = null;

		if (sDBServer.toUpperCase().equals("ORACLE")) {
			// TERM_TYPE counts weeks. For example, TERM_TYPE 2 keeps sends whose END_DT lies
			// within the last 14 days, compared as YYYYMMDD strings. The KEB variant compares END_DT
			// and END_TM together with now minus TERM_TYPE weeks as YYYYMMDDHH24MISS.
			if (sSiteName.toUpperCase().equals("KEB")) {
				// Inline view B keeps messages with SERVICE_TYPE 'R' and no SUB_TYPE, or
				// SERVICE_TYPE 'S' with SUB_TYPE 'N' or 'R'. GROUP BY reduces several send-result
				// rows for one ECARE_NO to a single row, so each ECARE_NO is counted once in the
				// loop below.
				m_sCheckQuery = new StringBuffer()
				.append(" SELECT  /*+ index(a NNVECARESENDRESULT_IN1) */ A.ECARE_NO                      \n ")
				.append("     FROM   NVECARESENDRESULT A,                                                \n ")
				.append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE                      \n ")
				.append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                          \n ")
				.append("              WHERE       X.ECARE_NO = Y.ECARE_NO                               \n ")
						.append(
								"                      AND ( (Y.SERVICE_TYPE = 'R' AND Y.SUB_TYPE IS NULL)       \n ")
						.append(
								"                          OR (Y.SERVICE_TYPE = 'S' AND Y.SUB_TYPE IN ('N','R')) )  ) B \n ")
						.append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                          \n ")
						.append(
								"            AND (A.END_DT || A.END_TM >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDDHH24MISS'))  \n ")
						.append(" GROUP BY   A.ECARE_NO                                                          \n ")
						.toString();
			}
			else {
				// Same filter as the KEB query but with a different index hint, and END_DT is
				// compared by date only. A send that ended within the window at any time of day
				// passes.
				m_sCheckQuery = new StringBuffer()
				.append(" SELECT  /*+ index(a IDX_ECARESENDRESULT_2) */ A.ECARE_NO                     \n ")
				.append("     FROM   NVECARESENDRESULT A,                                                \n ")
				.append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE                      \n ")
				.append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                          \n ")
				.append("              WHERE       X.ECARE_NO = Y.ECARE_NO                               \n ")
						.append(
								"                      AND ( (Y.SERVICE_TYPE = 'R' AND Y.SUB_TYPE IS NULL)       \n ")
						.append(
								"                          OR (Y.SERVICE_TYPE = 'S' AND Y.SUB_TYPE IN ('N','R')) )  ) B \n ")
						.append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                          \n ")
						.append(
								"            AND (A.END_DT >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD'))  \n ")
						.append(" GROUP BY   A.ECARE_NO                                                          \n ")
						.toString();
			}
		}
		else if (sDBServer.toUpperCase().equals("MSSQL")) {
			// Unlike the other dialects, this measures from START_DT and START_TM, not END_DT.
			// START_TM digits such as '093015' become '09:30:15' for the SMALLDATETIME conversion.
			// A row passes while its start plus TERM_TYPE*7 days is at least one day before now.
			m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.ECARE_NO                                                                          \n")
			.append("   FROM NVECARESENDRESULT A                                                                 \n")
			.append("      , NVECARETRACEINFO B                                                                  \n")
			.append("      , NVECAREMSG C                                                                        \n")
			.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                             \n")
			.append("    AND A.ECARE_NO = C.ECARE_NO                                                             \n")
					.append(
							"    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                     \n")
					.append(
							"           OR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                                 \n")
					.append("    AND A.SEND_CNT > 0                                                                      \n")
					.append(
							"    AND GETDATE() - 1 <= DATEADD(dd, B.TERM_TYPE * 7,                                       \n")
					.append(
							"                                 CONVERT(SMALLDATETIME, A.START_DT + ' ' +                  \n")
					.append(
							"                                                        SUBSTRING(A.START_TM, 1, 2) + ':' + \n")
					.append(
							"                                                        SUBSTRING(A.START_TM, 3, 2) + ':' + \n")
					.append(
							"                                                        SUBSTRING(A.START_TM, 5, 2)))       \n")
					.append("  GROUP BY A.ECARE_NO                                                                       \n")
					.toString();
		}
		else if (sDBServer.toUpperCase().equals("DB2")) {
			// current date minus TERM_TYPE*7 days is turned to CHAR and its dashes are removed,
			// giving YYYYMMDD to compare with END_DT as a string.
			m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.ECARE_NO                                                                          \n")
			.append("   FROM NVECARESENDRESULT A                                                                 \n")
			.append("      , NVECARETRACEINFO B                                                                  \n")
			.append("      , NVECAREMSG C                                                                        \n")
			.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                             \n")
			.append("    AND A.ECARE_NO = C.ECARE_NO                                                             \n")
					.append(
							"    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                     \n")
					.append(
							"           OR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                                 \n")
					.append("    AND A.SEND_CNT > 0                                                                      \n")
					.append(
							"            AND (A.END_DT >= REPLACE(CHAR(current date -(CAST((B.TERM_TYPE) AS NUMERIC(10, 0)) * 7) DAY),'-',''))  \t\t\t\n ")
					.append("  GROUP BY A.ECARE_NO                                                                       \n")
					.toString();
		}
		else if (sDBServer.toUpperCase().equals("MYSQL")) {
			// CURDATE minus TERM_TYPE*7 days, formatted as %Y%m%d, so END_DT is compared as a
			// YYYYMMDD string like the Oracle default query.
			m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.ECARE_NO                                                                          \n")
			.append("   FROM NVECARESENDRESULT A                                                                 \n")
			.append("      , NVECARETRACEINFO B                                                                  \n")
			.append("      , NVECAREMSG C                                                                        \n")
			.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                             \n")
			.append("    AND A.ECARE_NO = C.ECARE_NO                                                             \n")
					.append(
							"    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                     \n")
					.append(
							"           OR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                          \n")
					.append("    AND A.SEND_CNT > 0                                                                      \n")
					.append(
							"            AND (A.END_DT >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL B.TERM_TYPE * 7 DAY), '%Y%m%d'))  \t  \t \n")
					.append("  GROUP BY A.ECARE_NO                                                                       \n")
					.toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		// All ECARE_NO values are collected first, so the select cursor is closed before
		// pstmtSelect and rsSelect are reused for the per-ECARE_NO count queries.
		ArrayList<Integer> m_alEcareNos = new ArrayList<>();

		try {
			connSelect = Conn.get();
			connUpdate = Conn.get();

			// With auto-commit off, connSelect's work ends at the commit after the loop.
			// connUpdate's changes are committed inside each update call.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			// Declared outside the loop so the per-item catch can log which ECARE_NO failed. It
			// stays -1 if the failure comes before the first item.
			int iEcareNo = -1;
			int updateCount = 0;
			long lResultSeq = -1;

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			while (rsSelect.next()) {
				iEcareNo = rsSelect.getInt("ECARE_NO");
				m_alEcareNos.add(new Integer(iEcareNo));
			}

			// Each handle is set to null after closing, so the later finally blocks call close on
			// null. That throws and is caught, so nothing is closed twice.
			try {
				rsSelect.close();
				rsSelect = null;
			}
			catch (Exception e) {
				rsSelect = null;
			}
			finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			}
			catch (Exception e) {
				pstmtSelect = null;
			}
			finally {
				pstmtSelect = null;
			}

			String selectReturnMailCnt = null;
			// An aggregate without GROUP BY returns one row even when no return mail matches. The
			// inner while loop therefore runs once per ECARE_NO, and a send with no return mail
			// gets a count of 0.
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				selectReturnMailCnt =
						"SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVECARERETURNMAIL WHERE ECARE_NO = ? ";
			}
			else if (sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
				selectReturnMailCnt =
						"SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVECARERETURNMAIL WHERE ECARE_NO = ? ";
				
			}
			// The first parameter is the count and the second is ECARE_NO, matching the setInt
			// order in updateReturnCntNVECARESENDRESULT.
			String updateReturnMailCnt = "UPDATE NVECARERPTSENDRESULT SET RETURNMAIL_CNT = ? WHERE  ECARE_NO = ?";
			for (int i = 0; i < m_alEcareNos.size(); i++) {
				// The per-item try keeps one ECARE_NO's SQL error from stopping the rest. Counts
				// already written for earlier ECARE_NO values stay committed.
				try {
					iEcareNo = m_alEcareNos.get(i).intValue();

					// Each iteration prepares and then closes its own statement in the finally
					// below, so no statement stays open across ECARE_NO values.
					pstmtSelect = connSelect.prepareStatement(selectReturnMailCnt);
					pstmtSelect.setInt(1, iEcareNo);

					rsSelect = pstmtSelect.executeQuery();
					while (rsSelect.next()) {
						int iReturnCnt = rsSelect.getInt("RETURN_CNT");

						// The returned count is the number of NVECARERPTSENDRESULT rows changed.
						// It is 0 when the report has no row for this ECARE_NO, and that case is
						// only logged.
						updateCount = updateReturnCntNVECARESENDRESULT(updateReturnMailCnt, connUpdate, iEcareNo, lResultSeq,
								iReturnCnt);
						logger.info(
								"[EcareRealtimeResultReturnBatch] EcareNo "
						+ iEcareNo + " NVECARESENDRESULT update count: " + updateCount);
					}
				}
				catch (Exception e1) {
					logger.error("[EcareRealtimeResultReturnBatch] EcareNo " + iEcareNo + " " + e1.getMessage(), e1);
				}
				finally {
					// If prepareStatement or executeQuery failed, rsSelect is null here. The close
					// attempt then throws, and the catch ignores it.
					try {
						rsSelect.close();
						rsSelect = null;
					}
					catch (Exception e2) {
						rsSelect = null;
					}
					finally {
						rsSelect = null;
					}
					try {
						pstmtSelect.close();
						pstmtSelect = null;
					}
					catch (Exception e1) {
						pstmtSelect = null;
					}
					finally {
						pstmtSelect = null;
					}
				}

			}

			// The loop's updates were already committed one by one, so these commits close out
			// whatever the shown code left open on each connection.
			connSelect.commit();
			connUpdate.commit();
		}
		catch (Exception ex) {
			// Reached only for failures outside the per-ECARE_NO try, such as taking a connection,
			// the first query or the final commits. Rollback errors are logged and do not replace
			// the original exception.
			try {
				if (connSelect != null) {
					connSelect.rollback();
				}
			}
			catch (SQLException e) {
				logger.error(e.getMessage());
			}
			try {
				if (connUpdate != null) {
					connUpdate.rollback();
				}
			}
			catch (SQLException e) {
				logger.error(e.getMessage());
			}
			logger.error(ex.getMessage(), ex);
		}
		finally {
			m_alEcareNos = null;
			m_sCheckQuery = null;

			// After a normal run rsSelect and pstmtSelect are already null. These blocks only
			// matter when the first query failed partway.
			try {
				rsSelect.close();
				rsSelect = null;
			}
			catch (Exception e) {
				rsSelect = null;
			}
			finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			}
			catch (Exception e) {
				pstmtSelect = null;
			}
			finally {
				pstmtSelect = null;
			}

			// Both connections go back through Conn.free on every path, including errors, each in
			// its own try so one failure does not keep the other.
			try {
				Conn.free(connSelect);
				connSelect = null;
			}
			catch (Exception e) {
				connSelect = null;
			}
			finally {
				connSelect = null;
			}

			try {
				Conn.free(connUpdate);
				connUpdate = null;
			}
			catch (Exception e) {
				connUpdate = null;
			}
			finally {
				connUpdate = null;
			}
		}
	}

	/**
	 * Binds the count and ECARE_NO into _sql, runs it on _con and returns the affected row count.
	 * _lResultSeq is not bound to any parameter. An SQLException from prepare or executeUpdate
	 * reaches the caller, whose per-item catch logs it against the ECARE_NO.
	 */
	public int updateReturnCntNVECARESENDRESULT(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq,
			int _iReturnCnt) throws SQLException {
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iReturnCnt);
			pstmt.setInt(2, _iEcareNo);

			// Every NVECARERPTSENDRESULT row with this ECARE_NO gets the same count. For example,
			// two report rows for ECARE_NO 7 with 3 distinct return-mail customers give cnt 2,
			// each set to 3.
			int cnt = pstmt.executeUpdate();
			_con.commit();
			return cnt;
		}
		finally {
			try {
				// Commits on every call, whether or not executeUpdate succeeded, so each
				// ECARE_NO's count is final once this returns and the rollback in run cannot undo
				// it. Errors from this commit are ignored; a successful update is also committed in
				// the try, where a commit error is thrown.
				_con.commit();
			}
			catch (Exception ex) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			}
			catch (Exception ex) {
			}
			// Clearing the parameter affects only this method. The caller's connection stays open
			// and is freed by run.
			pstmt = null;
			_con = null;
		}
	}

}
