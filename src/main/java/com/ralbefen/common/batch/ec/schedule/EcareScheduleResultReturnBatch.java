/*
 * Refreshes returned-mail counts for e-care send results. run first picks the (ECARE_NO,
 * RESULT_SEQ) pairs to process: either one pair named in the context, or every pair from a recent
 * window, using a query written for the configured database. It loads these pairs into a list of
 * EcareDto. For each pair it then counts distinct customers in NVECARERETURNMAIL on a read
 * connection, and updateReturnCntNVECARESENDRESULT writes that count to NVECARERPTSENDRESULT on a
 * separate write connection. A failure on one pair is logged and that pair is skipped. A failure
 * outside the loop rolls back both connections.
 */
package com.ralbefen.common.batch.ec.schedule;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.ec.EcareDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 스케줄 에이케어 반송메일 건수 갱신 배치
 */
public class EcareScheduleResultReturnBatch implements Batch {
	public static Logger logger = Logger.getLogger(EcareScheduleResultReturnBatch.class);
	/**
	 * Set from "_db.server" at the start of every run; it selects the SQL dialect for both the
	 * pair query and the count query.
	 */
	public String sDBServer = null;


	/**
	 * 생성자
	 */
	public EcareScheduleResultReturnBatch() {
		super();
	}


	/**
	 * 배치 시작 메소드
	 * 
	 * @param context
	 *            에이스 환경변수
	 */
	public void run(ScrProperties context) {

		logger.info(" * EcareScheduleResultReturnBatch run");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		
		// 특정 에이케어의 반송메일 수를 업데이트 하고자 하는 경우 파라미터 값 셋팅
		int iRequestEcareNo = -1;
		// A value of -1 means no single pair was requested. Only iRequestEcareNo is tested against
		// it when the query is chosen.
		long iRequestEcareResultSeq = -1L;

		sDBServer = (String)context.get("_db.server");
		String addWhereSql = null;
		String sSiteName = (String)context.get("site.name");
		sSiteName = (sSiteName == null)? "" : sSiteName;
		// The site name is compared exactly here, while the Oracle branch below compares another
		// site name ignoring case.
		if(sSiteName.equals("citibank")) {
			// Widens the service-type filter so that messages of type 'B' are also candidates.
			// Every pair query except the first Oracle one splices this in.
			addWhereSql = " OR Y.SERVICE_TYPE = 'B'";
		}
		else {
			addWhereSql = "";
		}
		
		// 특정 에이케어의 반송메일 수를 업데이트 하고자 하는 경우 파라미터 값 셋팅
		if((String)context.get("request.ecare.no") != null) {
			// Once "request.ecare.no" is present, "request.result.seq" must also hold a number. A
			// missing or non-numeric value throws here, before any connection is taken.
			iRequestEcareNo = Integer.parseInt((String)context.get("request.ecare.no"));
			iRequestEcareResultSeq = Long.parseLong((String)context.get("request.result.seq"));
		}
			
		String m_sCheckQuery = null;
		
		if(iRequestEcareNo == -1) {
			// "_db.server" must be set, or toUpperCase throws outside the try block. If the value
			// matches none of the four dialects, m_sCheckQuery stays null.
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				if (sSiteName.toUpperCase().equals("KEB")) {
					// Keeps result rows with SEND_CNT > 0 whose END_DT string (YYYYMMDD) falls
					// within TERM_TYPE weeks plus one day of today. For example, TERM_TYPE 2
					// reaches back 2*7+1 = 15 days. GROUP BY returns each pair once even when
					// several trace rows match the same message.
					m_sCheckQuery = new StringBuffer()
						.append(" SELECT  /*+ index(a NNVECARESENDRESULT_IN1) */ A.ECARE_NO, A.RESULT_SEQ       \n ")
						.append("     FROM   NVECARESENDRESULT A,                                               \n ")
						.append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE                     \n ")
						.append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                         \n ")
						.append("              WHERE       X.ECARE_NO = Y.ECARE_NO                              \n ")
						.append("                      AND Y.SERVICE_TYPE = 'S'                                 \n ")
						.append("                      AND Y.SUB_TYPE IN( 'S', 'B' )) B                                  \n ")
						.append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                         \n ")
						.append("            AND (A.END_DT >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7)-1, 'YYYYMMDD')) \n ")
						.append(" GROUP BY   A.ECARE_NO, A.RESULT_SEQ                                           \n ")
						.toString();
				} else {

					m_sCheckQuery = new StringBuffer()
						.append(" SELECT  /*+ index(a IDX_ECARESENDRESULT_2) */  A.ECARE_NO, A.RESULT_SEQ      \n ")
						.append("     FROM   NVECARESENDRESULT A,                                               \n ")
						.append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE                     \n ")
						.append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                         \n ")
						.append("              WHERE       X.ECARE_NO = Y.ECARE_NO                              \n ")
						.append("                      AND (Y.SERVICE_TYPE = 'S' "+addWhereSql+")\n ")
						.append("                      AND Y.SUB_TYPE IN( 'S', 'B' )) B                                  \n ")
						.append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                         \n ")
						.append("            AND (A.END_DT >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7)-1, 'YYYYMMDD')) \n ")
						.append(" GROUP BY   A.ECARE_NO, A.RESULT_SEQ                                           \n ")
						.toString();					
				}
			} else if (sDBServer.toUpperCase().equals("MSSQL")) {
				// CONVERT with style 120 renders a date such as 2-digit-dash text "yyyy-mm-dd
				// ...". CHAR(10) keeps only the date part, and REPLACE drops the dashes to give
				// YYYYMMDD for the string comparison.
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO,                                                                              ")
					.append("        A.RESULT_SEQ                                                                             ")
					.append("   FROM NVECARESENDRESULT A,                                                                     ")
					.append("        (SELECT X.ECARE_NO,                                                                      ")
					.append("                X.TERM_TYPE                                                                      ")
					.append("           FROM NVECARETRACEINFO X,                                                              ")
					.append("                NVECAREMSG Y                                                                     ")
					.append("          WHERE X.ECARE_NO = Y.ECARE_NO                                                          ")
					.append("            AND (Y.SERVICE_TYPE = 'S' "+addWhereSql+")                                       ")
					.append("            AND Y.SUB_TYPE IN( 'S', 'B' )) B                                                               ")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                                  ")
					.append("    AND A.SEND_CNT > 0                                                                           ")
					.append("    AND (A.END_DT >= REPLACE(CONVERT(CHAR(10), GETDATE() - (B.TERM_TYPE * 7) - 1, 120), '-', '')) ")					
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ                                                              ")
					.toString();
			} else if (sDBServer.toUpperCase().equals("DB2")) {
				// This DB2 form subtracts TERM_TYPE*7 days from the current date, without the
				// extra day that the other dialects subtract.
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO,                                                                              ")
					.append("        A.RESULT_SEQ                                                                             ")
					.append("   FROM NVECARESENDRESULT A,                                                                     ")
					.append("        (SELECT X.ECARE_NO,                                                                      ")
					.append("                X.TERM_TYPE                                                                      ")
					.append("           FROM NVECARETRACEINFO X,                                                              ")
					.append("                NVECAREMSG Y                                                                     ")
					.append("          WHERE X.ECARE_NO = Y.ECARE_NO                                                          ")
					.append("            AND (Y.SERVICE_TYPE = 'S' "+addWhereSql+")                                       ")
					.append("            AND Y.SUB_TYPE IN( 'S', 'B' )) B                                                               ")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                                  ")
					.append("    AND A.SEND_CNT > 0                                                                           ")
					.append("            AND (A.END_DT >= REPLACE(CHAR(current date -(CAST((B.TERM_TYPE) AS NUMERIC(10, 0)) * 7) DAY),'-','')) \t\t\t\t\t")					
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ                                                              ")
					.toString();
			} else if (sDBServer.toUpperCase().equals("MYSQL")) {
				// MySQL reaches the same cutoff with DATE_SUB by (TERM_TYPE*7)+1 days, formatted
				// as %Y%m%d.
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO,                                                                              ")
					.append("        A.RESULT_SEQ                                                                             ")
					.append("   FROM NVECARESENDRESULT A,                                                                     ")
					.append("        (SELECT X.ECARE_NO,                                                                      ")
					.append("                X.TERM_TYPE                                                                      ")
					.append("           FROM NVECARETRACEINFO X,                                                              ")
					.append("                NVECAREMSG Y                                                                     ")
					.append("          WHERE X.ECARE_NO = Y.ECARE_NO                                                          ")
					.append("            AND (Y.SERVICE_TYPE = 'S' "+addWhereSql+")                                       ")
					.append("            AND Y.SUB_TYPE IN( 'S', 'B' )) B                                                     ")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                                  ")
					.append("    AND A.SEND_CNT > 0                                                                           ")
					.append("    AND (A.END_DT >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL (B.TERM_TYPE * 7) + 1 DAY), '%Y%m%d')) ")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ                                                              ")
					.toString();	

			}
	} else {
		// The requested pair is returned only if a matching NVECAREMSG row exists. No date or
		// SEND_CNT filter applies. Both numbers are appended directly as literals.
		m_sCheckQuery = new StringBuffer()
		.append("SELECT B.ECARE_NO, B.RESULT_SEQ ")
		.append(" FROM  NVECAREMSG A, NVECARESENDRESULT B ")
		.append(" WHERE A.ECARE_NO = B.ECARE_NO AND ")
		.append(" B.ECARE_NO = ").append(iRequestEcareNo).append(" AND ")
		.append(" B.RESULT_SEQ = ").append(iRequestEcareResultSeq).toString();
		}
		
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		// A raw list holding EcareDto values. All pairs are read before any count is taken, so the
		// first result set is closed before the per-pair statements run.
		ArrayList m_alEcareDtos = new ArrayList();

		try {
			// Reads run on connSelect and writes run on connUpdate. The helper commits each write
			// on connUpdate as soon as it is made.
			connSelect = Conn.get();
			connUpdate = Conn.get();

			// With autocommit off, work is committed only by the explicit commit calls.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			String selectReturnMailCnt = null;
			String updateReturnMailCnt = null;

			int iReturnCnt = 0;
			int iEcareNo = -1;
			long lResultSeq = -1;

			int updateCount = 0;

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();

			while (rsSelect.next()) {
				iEcareNo = rsSelect.getInt("ECARE_NO");
				// RESULT_SEQ is read as text and parsed. A null or non-numeric value throws
				// NumberFormatException, which reaches the outer catch and abandons the whole run.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));

				m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq));
			}
			
			// Both objects are closed and nulled here so the variables can be reused for the
			// per-pair statements.
			try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }

			if (sDBServer.toUpperCase().equals("ORACLE")) {
				// COUNT always yields one row, with 0 when a pair has no returned mail. A pair
				// without returned mail therefore still gets its stored count overwritten with 0.
				selectReturnMailCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVECARERETURNMAIL WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
			} else if (sDBServer.toUpperCase().equals("MSSQL")
					|| sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
				selectReturnMailCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) RETURN_CNT FROM NVECARERETURNMAIL WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
			}

			updateReturnMailCnt = "UPDATE NVECARERPTSENDRESULT SET RETURNMAIL_CNT = ? WHERE  ECARE_NO = ? AND RESULT_SEQ = ?";

			// Per-pair errors are handled inside the loop, so one bad pair does not stop the rest.
			for(int i=0; i<m_alEcareDtos.size(); i++) {
				try {
					EcareDto dto = (EcareDto) m_alEcareDtos.get(i);
					iEcareNo = dto.getNo();
					lResultSeq = dto.getResultSeq();

					pstmtSelect = connSelect.prepareStatement(selectReturnMailCnt);
					pstmtSelect.setInt(1, iEcareNo);
					pstmtSelect.setLong(2, lResultSeq);

					rsSelect = pstmtSelect.executeQuery();
					// The aggregate query returns a single row, so the update runs once per pair.
					if (rsSelect.next()) {
						iReturnCnt = rsSelect.getInt("RETURN_CNT");

						updateCount = updateReturnCntNVECARESENDRESULT(
							updateReturnMailCnt, connUpdate, iEcareNo, lResultSeq, iReturnCnt);
					}
					
					try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
					try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }
					
					// If the select yields no row, updateCount still holds the previous pair's
					// value.
					logger.info("[EcareScheduleResultReturnBatch] EcareNo: "+iEcareNo+", lResultSeq: "+ lResultSeq+", update count: "+updateCount);
				} catch(Exception ex) {
					// iEcareNo and lResultSeq are assigned at the start of each pass, so the log
					// line names the pair that failed.
					logger.error("[EcareScheduleResultReturnBatch] EcareNo: "+iEcareNo+", lResultSeq: "+ lResultSeq+", " + ex.getMessage(), ex);
					continue;
				} finally {
					// This repeats the closes done at the end of a normal pass. Calling close on
					// the already-null variables throws NullPointerException, which the empty
					// catch swallows.
					try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
					try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }
				}
			}

			// connSelect has only read, so this commit just ends its transaction. connUpdate's
			// rows were already committed row by row.
			connSelect.commit();
			connUpdate.commit();
		} catch (Exception ex) {
			try {
				if (connSelect != null) connSelect.rollback();
			} catch (SQLException ex1) {
				logger.error(ex1.getMessage());
			}
			try {
				if (connUpdate != null) connUpdate.rollback();
			} catch (SQLException ex1) {
				logger.error(ex1.getMessage());
			}
			logger.error(ex.getMessage(), ex);
		} finally {
			m_alEcareDtos = null;
			m_sCheckQuery = null;

			// These closes handle the case where an exception left the first result set or
			// statement open. Otherwise the variables are null and the resulting exception is
			// swallowed.
			try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }

			// Each connection is handed back through Conn.free, even when the run failed.
			try { Conn.free(connSelect); } catch (Exception e) {} finally { connSelect = null; }
			try { Conn.free(connUpdate); } catch (Exception e) {} finally { connUpdate = null; }
		}
	}

	/**
	 * Binds the count, ecare number and result sequence, in that order, to the three placeholders
	 * of _sql. It returns the row count from executeUpdate. A SQLException propagates to the
	 * caller's per-pair catch, which logs it and moves on.
	 */
	public int updateReturnCntNVECARESENDRESULT(String _sql, iConnection _con, int _iEcareNo,
				long _lResultSeq, int _iReturnCnt) throws SQLException {

			iPreparedStatement pstmt = null;

			try {
				pstmt = _con.prepareStatement(_sql);

				pstmt.setInt(1, _iReturnCnt);
				// The ecare number is bound with setInt, matching the int that was read from
				// ECARE_NO.
				pstmt.setInt(2, _iEcareNo);
				pstmt.setLong(3, _lResultSeq);

				int cnt = pstmt.executeUpdate();

				// Commits after each update, so each pair's count is saved on its own and the
				// later rollback of connUpdate in run cannot undo rows already updated.
				_con.commit();

				return cnt;
			} finally {
				try {
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (Exception e) {}
				pstmt = null;
				// This clears only the local parameter. The caller's connUpdate stays open and is
				// reused for the next pair.
				_con = null;
			}
	}
}
