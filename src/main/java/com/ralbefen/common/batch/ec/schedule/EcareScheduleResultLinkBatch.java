/*
 * Rebuilds per-hour link-click report rows for e-care send results and refreshes each result's
 * distinct-clicker count. run first picks the (ECARE_NO, RESULT_SEQ) pairs to process, either
 * every recent result or the single pair named in the context, and builds SQL for the configured
 * database dialect. It then works through each pair on a separate update connection: count
 * distinct clicking customers, update the send-result row, delete the old report rows and insert
 * freshly aggregated ones, then commit. The three public helpers each run one prepared statement
 * and leave committing to run.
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
 * A batch job driven entirely by the ScrProperties context keys "_db.server", "site.name",
 * "request.ecare.no" and "request.result.seq".
 */
public class EcareScheduleResultLinkBatch implements Batch {
	public static Logger logger = Logger.getLogger(EcareScheduleResultLinkBatch.class);
	/**
	 * Set from "_db.server" at the start of each run and read again throughout run to pick every
	 * dialect-specific statement.
	 */
	public String sDBServer = null;

	@Override
	public void run(ScrProperties context) throws Exception {
		logger.info(" * EcareScheduleResultLinkBatch run");

		iConnection connSelect = null;
		iConnection connUpdate = null;

		// Must be non-null. It is compared case-insensitively against ORACLE, MSSQL, DB2 and
		// MYSQL. A null value throws before any connection is taken.
		this.sDBServer = (String) context.get("_db.server");
		String addWhereSql = null;
		String sSiteName = (String) context.get("site.name");
		// A missing site name becomes empty so the equals checks below cannot throw.
		sSiteName = (sSiteName == null) ? "" : sSiteName;

		// This comparison is case-sensitive, unlike the one on the database name. A match widens
		// the message filter so service type 'B' is selected alongside 'S'.
		if (sSiteName.equals("citibank")) {
			addWhereSql = " OR Y.SERVICE_TYPE = 'B'";
		} else {
			addWhereSql = "";
		}

		// -1 in both values means no single pair was requested, so all recent results are
		// selected.
		int iRequestEcareNo = -1;
		long iRequestEcareResultSeq = -1;
		String m_sCheckQuery = null;

		if (context.get("request.ecare.no") != null) {
			// If "request.ecare.no" is present, "request.result.seq" must also be present and
			// numeric. Otherwise parsing throws out of run before the try block.
			iRequestEcareNo = Integer.parseInt((String) context.get("request.ecare.no"));
			iRequestEcareResultSeq = Long.parseLong((String) context.get("request.result.seq"));
		}

		if (iRequestEcareNo == -1) {
			/** 전체를 처리하는 경우 이곳을 탄다.
			 **/
			if (this.sDBServer.toUpperCase().equals("ORACLE")) {
				// This one site name, compared ignoring case, gets its own index hint and ignores
				// addWhereSql, so it only ever sees service type 'S'.
				if (sSiteName.toUpperCase().equals("KEB")) {
					// Picks pairs with SEND_CNT > 0 whose END_DT string is on or after a cutoff of
					// TERM_TYPE * 7 + 1 days before today, formatted YYYYMMDD. For example,
					// TERM_TYPE 2 gives a cutoff 15 days back. GROUP BY removes the duplicates the
					// join produces when a message has several trace rows.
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
			} else if (this.sDBServer.toUpperCase().equals("MSSQL")) {
				// CONVERT style 120 starts with yyyy-mm-dd, CHAR(10) keeps only that date part,
				// and REPLACE drops the dashes, so the string compares like YYYYMMDD.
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
					.append("    AND (A.END_DT >= REPLACE(CONVERT(CHAR(10), GETDATE() - (B.TERM_TYPE * 7) - 1, 120), '-', '')) ")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ                                                              ")
					.toString();
			} else if (this.sDBServer.toUpperCase().equals("DB2")) {
				// Here the cutoff is TERM_TYPE * 7 days before the current date, with no extra day
				// subtracted.
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO,                                                                              ")
					.append("        A.RESULT_SEQ                                                                             ")
					.append("   FROM NVECARESENDRESULT A,                                                                     ")
					.append("        (SELECT X.ECARE_NO,                                                                      ")
					.append("                X.TERM_TYPE                                                                      ")
					.append("           FROM NVECARETRACEINFO X,                                                              ")
					.append("                NVECAREMSG Y                                                                     ")
					.append("          WHERE X.ECARE_NO = Y.ECARE_NO                                                          ")
					.append("            AND (Y.SERVICE_TYPE = 'S' " + addWhereSql + ")                                       ")
					.append("            AND Y.SUB_TYPE IN( 'S', 'B' )) B                                                     ")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                                  ")
					.append("    AND A.SEND_CNT > 0                                                                           ")
					.append("    AND (A.END_DT >= REPLACE(CHAR(current date -(CAST((B.TERM_TYPE) AS NUMERIC(10, 0)) * 7) DAY),'-',''))              ")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ                                                              ")
					.toString();
			} else if (this.sDBServer.toUpperCase().equals("MYSQL")) {
				// INTERVAL (TERM_TYPE * 7 + 1) DAY with format '%Y%m%d' gives the same cutoff
				// string as the Oracle query.
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO,                                                                              ")
					.append("        A.RESULT_SEQ                                                                             ")
					.append("   FROM NVECARESENDRESULT A,                                                                     ")
					.append("        (SELECT X.ECARE_NO,                                                                      ")
					.append("                X.TERM_TYPE                                                                      ")
					.append("           FROM NVECARETRACEINFO X,                                                              ")
					.append("                NVECAREMSG Y                                                                     ")
					.append("          WHERE X.ECARE_NO = Y.ECARE_NO                                                          ")
					.append("            AND (Y.SERVICE_TYPE = 'S' " + addWhereSql + ")                                       ")
					.append("            AND Y.SUB_TYPE IN( 'S', 'B' )) B                                                     ")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                                  ")
					.append("    AND A.SEND_CNT > 0                                                                           ")
					.append("    AND (A.END_DT >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL (B.TERM_TYPE * 7 + 1) DAY), '%Y%m%d')) ")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ                                                              ")
					.toString();
			}
		} else {
			/** 개별 처리하는 경우 이곳을 탄다.
			 **/
			m_sCheckQuery = new StringBuffer()
				.append("SELECT B.ECARE_NO, B.RESULT_SEQ ")
				.append(" FROM  NVECAREMSG A, NVECARESENDRESULT B ")
				.append(" WHERE A.ECARE_NO = B.ECARE_NO AND ")
				.append(" B.ECARE_NO = " + iRequestEcareNo + " AND ")
				.append(" B.RESULT_SEQ = " + iRequestEcareResultSeq)
				.toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		// All pairs are read into memory first, so the select statement and result set can be
		// closed and their variables reused inside the per-pair loop.
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();

		try {
			// Reads go through connSelect and writes through connUpdate. With auto-commit off, a
			// pair's update, delete and insert become visible only at the commit after them.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			int deleteCount = 0;
			int updateCount = 0;
			int insertCount = 0;

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			int iEcareNo = -1;
			long lResultSeq = -1;

			while(rsSelect.next()) {
				iEcareNo = rsSelect.getInt("ECARE_NO");
				// RESULT_SEQ is read as text and parsed. A null or non-numeric value throws into
				// the outer catch, which stops the whole run rather than skipping the row.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
				m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq));
			}

			// Closed here because the loop reassigns pstmtSelect and rsSelect for each pair.
			try { rsSelect.close(); } catch (Exception ignored) {} rsSelect = null;
			try { pstmtSelect.close(); } catch (Exception ignored) {} pstmtSelect = null;

			String deleteLink = "DELETE FROM NVECARERPTLINK WHERE ECARE_NO = ? AND RESULT_SEQ = ?";

			String selectLinkCnt = null;

			if (this.sDBServer.toUpperCase().equals("ORACLE")) {
				// Counts distinct customers over all link rows of the pair, with no LINK_SEQ
				// filter. For example, customer A clicking link 1 twice and customer B clicking
				// link 2 once gives 2.
				selectLinkCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVECARELINKRESULT WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
			} else if (this.sDBServer.toUpperCase().equals("MSSQL") || this.sDBServer.toUpperCase().equals("DB2") || this.sDBServer.toUpperCase().equals("MYSQL")) {
				selectLinkCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVECARELINKRESULT WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
			}

			// This updates only an existing NVECARERPTSENDRESULT row. If none matches, nothing is
			// inserted and the helper returns 0.
			String updateLinkCnt = "UPDATE NVECARERPTSENDRESULT SET LINK_CNT = ? WHERE ECARE_NO = ? AND RESULT_SEQ = ?";

			StringBuffer insertLink = null;

			// Only these two dialects and MSSQL/MYSQL build an insert. For any other value
			// insertLink stays null.
			if (this.sDBServer.toUpperCase().equals("ORACLE") || this.sDBServer.toUpperCase().equals("DB2")) {
				insertLink = new StringBuffer();
				insertLink.append("INSERT INTO NVECARERPTLINK \n");
				insertLink.append("        (ECARE_NO,RESULT_SEQ, REPORT_DT,REPORT_TM,LINK_SEQ,LINK_CNT, LINK_OCNT) \n");
				// Rows are grouped per day and per hour bucket, which is the first two characters
				// of LINK_TM.
				insertLink.append("  SELECT ECARE_NO,RESULT_SEQ,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ, \n");
				insertLink.append("         COUNT(ECARE_NO) DCNT, SUM(CASE WHEN CNT = 1 THEN 1 ELSE 0 END) AS OCNT \n");
				insertLink.append("    FROM \n");
				insertLink.append("         (SELECT ECARE_NO,RESULT_SEQ,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
				insertLink.append("                LINK_TM,CNT \n");
				insertLink.append("           FROM \n");
				insertLink.append("                (SELECT /*+ index(a IDX_ECARELINKRESULT_CAMPAIGN_NO) */ ECARE_NO,RESULT_SEQ,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
				// CNT numbers each customer's clicks on one link in LINK_DT||LINK_TM order, so CNT
				// = 1 marks the first click. LINK_CNT counts every click in a group, while
				// LINK_OCNT counts only the first clicks that fall in it. For example, three
				// clicks by one customer in hours 09, 09 and 10 give 09 (2, 1) and 10 (1, 0).
				insertLink.append("                 LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID,LINK_SEQ ORDER BY LINK_DT||LINK_TM) CNT \n");
				insertLink.append("                 FROM NVECARELINKRESULT a \n");
				insertLink.append("                 WHERE ECARE_NO = ? AND RESULT_SEQ = ? \n");
				insertLink.append("                )  x \n");
				// CNT is always at least 1, so this keeps every row.
				insertLink.append("          WHERE CNT >= 1 \n");
				insertLink.append("         ) TBL \n");
				insertLink.append("   WHERE LINK_SEQ <> 0 \n"); // 오픈율링크는 뺀다.
				insertLink.append("   GROUP BY ECARE_NO,RESULT_SEQ,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ \n");
				insertLink.append("   ORDER BY LINK_DT");
			} else if (this.sDBServer.toUpperCase().equals("MSSQL") || this.sDBServer.toUpperCase().equals("MYSQL")) {
				insertLink = new StringBuffer();
				insertLink.append(" INSERT INTO nvecarerptlink                                                               ");
				insertLink.append("             (ecare_no, result_seq, report_dt, report_tm, link_seq, link_cnt, link_ocnt)  ");
				insertLink.append(" SELECT   ecare_no, result_seq, link_dt, SUBSTRING(link_tm, 1, 2), link_seq,              ");
				// This dialect counts distinct customers inside each group instead of first
				// clicks. In the example above it gives 09 (2, 1) and 10 (1, 1). It also has no
				// LINK_SEQ <> 0 filter.
				insertLink.append("          COUNT(*) dcnt, COUNT(DISTINCT customer_id) ocnt                                 ");
				insertLink.append("     FROM nvecarelinkresult                                                               ");
				insertLink.append("    WHERE ecare_no = ? AND result_seq = ?                                                 ");
				insertLink.append(" GROUP BY ecare_no, result_seq, link_dt, SUBSTRING(link_tm, 1, 2), link_seq               ");
				insertLink.append(" ORDER BY link_dt\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t ");
			}

			for (int i = 0; i < m_alEcareDtos.size(); i++) {
				// A failure for one pair is rolled back and logged; the loop moves on to the next pair.
				try {
					EcareDto dto = m_alEcareDtos.get(i);
					iEcareNo = dto.getNo();
					lResultSeq = dto.getResultSeq();

					// A fresh count statement is prepared for each pair on the read connection.
					pstmtSelect = connSelect.prepareStatement(selectLinkCnt);
					pstmtSelect.setInt(1, iEcareNo);
					pstmtSelect.setLong(2, lResultSeq);
					rsSelect = pstmtSelect.executeQuery();

					// An aggregate with no GROUP BY returns one row even when the pair has no link
					// rows, giving a count of 0.
					if (rsSelect.next()) {
						int iLinkCnt = rsSelect.getInt("LINK_CNT");
						// updateCount keeps only the latest pair's value and feeds the log line
						// below.
						updateCount = updateLinkCntNVECARESENDRESULT(updateLinkCnt, connUpdate, iEcareNo, lResultSeq, iLinkCnt);
					}

					try { rsSelect.close(); } catch (Exception ignored) {} rsSelect = null;
					try { pstmtSelect.close(); } catch (Exception ignored) {} pstmtSelect = null;

					// Delete runs before insert so each run rebuilds the report rows for this pair
					// instead of adding to them. The pair's steps are committed together, so a failed
					// insert also undoes the delete.
					deleteCount = deleteNVECARERPTLINK(deleteLink, connUpdate, iEcareNo, lResultSeq);
					// The insert runs on the same connection as the delete, so the commit that
					// follows covers both.
					insertCount = insertLinkCntNVECARERPTLINK(insertLink.toString(), connUpdate, iEcareNo, lResultSeq);
					connUpdate.commit();

					logger.info("[EcareScheduleResultLinkBatch] " + "EcareNo: " + iEcareNo + " ResultSeq: " + lResultSeq + ", " + "deleteCount: " + deleteCount + ", insertCount: " + insertCount + ", updateCount: " + updateCount);
				} catch (Exception ex) {
					// This undoes the pair's update, delete and insert together. If the rollback
					// itself throws, the exception leaves the loop and reaches the outer catch.
					connUpdate.rollback();
					logger.error(ex.getMessage(), ex);
				}
			}

			/** 연결 커밋
			 **/
			connSelect.commit();
			// Commits little beyond what the loop has already committed.
			connUpdate.commit();

			/** 이레터 개체 해제
			 **/
			m_alEcareDtos = null;
			m_sCheckQuery = null;

		} catch (Exception ex) {
			/**롤백
			 **/
			try {
				// Each rollback has its own try, so a failure on the first still lets the second
				// run. The original exception is logged after both.
				if (connSelect != null) connSelect.rollback();
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
			}
			try {
				if (connUpdate != null) connUpdate.rollback();
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
			}

			logger.error(ex.getMessage(), ex);
		} finally {
			m_alEcareDtos = null;
			m_sCheckQuery = null;

			// Values already closed and nulled make these calls throw NullPointerException, which
			// the catch swallows.
			try { rsSelect.close();				rsSelect			= null; } catch (Exception ignored) {}
			try { pstmtSelect.close();			pstmtSelect			= null; } catch (Exception ignored) {}
			// Both connections are handed back to Conn regardless of outcome.
			try { Conn.free(connSelect);		connSelect			= null; } catch (Exception ignored) {}
			try { Conn.free(connUpdate);					connUpdate  = null; } catch (Exception ignored) {}
		}
	}

	/**
	 * Deletes the report rows of one pair and returns the number removed.
	 */
	public int deleteNVECARERPTLINK(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		iPreparedStatement pstmt = null;

		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);

			// Returns 0 when the pair has no report rows, as on its first run.
			int cnt = pstmt.executeUpdate();

			return cnt;
		} finally {
			try {if (pstmt != null) pstmt.close();} catch (Exception ignored) {}
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * Sets LINK_CNT for one pair and returns the number of rows changed. The count is bound first
	 * to match the SET-before-WHERE order of the statement.
	 */
	public int updateLinkCntNVECARESENDRESULT(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq, int _iLinkCnt) throws SQLException {
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iLinkCnt);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, _lResultSeq);

			int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			// Only the statement is closed here. The connection, along with its open transaction,
			// stays with the caller.
			try {if (pstmt != null) pstmt.close();} catch (Exception ignored) {}
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * Runs the aggregating INSERT … SELECT for one pair and returns the number of report rows
	 * created. It binds only ECARE_NO and RESULT_SEQ, which every dialect's insert expects in that
	 * order.
	 */
	public int insertLinkCntNVECARERPTLINK(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			// Returns 0 when the pair has no qualifying link rows, which leaves the pair with no
			// report rows after the preceding delete.
			int cnt = pstmt.executeUpdate();

			return cnt;
		} finally {
			try {if (pstmt != null) pstmt.close();} catch (Exception ignored) {}
			pstmt = null;
			_con = null;
		}
	}
}
