/*
 * Rebuilds yesterday's e-care send-result report rows and then refreshes their open, link and
 * duration counts. run reads the database type from the context, picks SQL for that dialect, and
 * lists every ecare number with 'XE' results and a positive send count for yesterday, limited to
 * service type 'R' with no sub type or type 'S' with sub type 'N' or 'R'. It then walks that list
 * on a second connection, running delete, insert and update for each ecare and committing each
 * ecare on its own. The sDBServer field, set in run, is also read by insertNVECARERPTSENDRESULT,
 * so run must assign it before that method is called. The update SQL is built once, with the
 * report date of the last listed row pasted into its text.
 */
package com.ralbefen.common.batch.ec.realtime;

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
 * <PRE>
 * ㅇ 실시간 이케어 발송결과 배치 처리
 * 
 * 1. method 설명 :
 *		-  수신정보 테이블에서 전일 이케어 발송결과를 집계하여 전일자로 이케어 발송결과 테이블(NVECARERPTSENDRESULT)에 insert한다.
 *		-  이케어 오픈수, 링크수를 업데이트한다.
 * </PRE>
 */

public class EcareRealtimeResultBatch implements Batch {

	/**
	 * One logger is shared by every instance; the per-ecare counts go out at debug level and
	 * failures at error level.
	 */
	public static Logger logger = Logger.getLogger(EcareRealtimeResultBatch.class);
	/**
	 * Holds the database type from "_db.server". Each use upper-cases it before comparing, so
	 * "oracle" and "ORACLE" choose the same SQL.
	 */
	public String sDBServer = null;

	/**
	 * Sets no state; sDBServer stays null until run assigns it.
	 */
	public EcareRealtimeResultBatch() { }
	
	/**
	 * 배치를 실행한다.
	 */
	public void run(ScrProperties context) throws Exception {
		logger.info(" * EcareRealtimeResultBatch run");
		// This value picks every SQL text used below. A null value throws a NullPointerException
		// at the first toUpperCase call, before any connection is opened.
		sDBServer = (String)context.get("_db.server");

		// Reads and writes use separate connections, so the list query's transaction is kept apart
		// from the per-ecare commits and rollbacks on connUpdate.
		iConnection connSelect = null;
		iConnection connUpdate = null;
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		
		// Built after the list is read, because the report date pasted into its text comes from
		// the selected rows.
		StringBuffer updateRptEcareSendResult = null;
		
		
		// 수신결과
		String selectSendResult = null;
		
		// The four dialect branches differ only in how they write yesterday's date. Oracle, MSSQL
		// and MySQL format it as an eight-digit YYYYMMDD string, and the DB2 branch strips the
		// dashes from the character form of the date, so it can be compared with start_dt.
		if (sDBServer.toUpperCase().equals("ORACLE")) {
			// The statement also returns result_seq and the summed counts, but the loop below
			// reads only ECARE_NO and START_DT. Because of the GROUP BY, each ecare appears at
			// most once per day.
			selectSendResult = new StringBuffer()
			.append(" SELECT   b.ecare_no, 0 AS result_seq, b.start_dt, SUM (b.send_cnt)             \t\n ")
			.append("                                                                   AS send_cnt,    \n ")
			.append("          SUM (b.success_cnt) AS success_cnt,                                   \t\n ")
			.append("          SUM (b.unknown_user_cnt) AS unknown_user_cnt,                         \t\n ")
			.append("          SUM (b.unknown_host_cnt) AS unknown_host_cnt,                         \t\n ")
			.append("          SUM (b.smtp_except_cnt) AS smtp_except_cnt,                          \t\n ")
			.append("          SUM (b.no_route_cnt) AS no_route_cnt,                                 \t\n ")
			.append("          SUM (b.refused_cnt) AS refused_cnt,                                   \t\n ")
			.append("          SUM (b.etc_except_cnt) AS etc_except_cnt,                             \t\n ")
			.append("          SUM (b.invalid_address_cnt) AS invalid_address_cnt                    \t\n ")
			.append("     FROM nvecaremsg a, nvecaresendresult b                                     \t\n ")
			.append("    WHERE a.ecare_no = b.ecare_no                                               \t\n ")
			.append("      AND (   (a.service_type = 'R' AND a.sub_type IS NULL)                     \t\n ")
			.append("           OR (a.service_type = 'S' AND a.sub_type IN ('N','R'))                  \t\n ")
			.append("          )                                                                     \t\n ")
			.append("      AND b.start_dt = TO_CHAR (SYSDATE - 1, 'YYYYMMDD')\t\t\t\t\t\t\t\n ")
			.append("      AND b.result_sts = 'XE'                                                   \t\n ")
			.append("      AND send_cnt > 0                                                          \t\n ")
			.append(" GROUP BY b.ecare_no, b.start_dt                                                \t\n ")
			.toString();
		} else if (sDBServer.toUpperCase().equals("MSSQL")) {
			selectSendResult = " SELECT B.ECARE_NO, 0 AS RESULT_SEQ, B.START_DT, SUM(B.SEND_CNT) AS SEND_CNT,                          \t\t\t\t  \n"
			          +"        SUM(B.SUCCESS_CNT) AS SUCCESS_CNT, SUM(B.UNKNOWN_USER_CNT) AS UNKNOWN_USER_CNT,                                  \n"
			          +"        SUM(B.UNKNOWN_HOST_CNT) AS UNKNOWN_HOST_CNT, SUM(B.SMTP_EXCEPT_CNT) AS SMTP_EXCEPT_CNT,                          \n"
			          +"        SUM(B.NO_ROUTE_CNT) AS NO_ROUTE_CNT, SUM(B.REFUSED_CNT) AS REFUSED_CNT, SUM(B.ETC_EXCEPT_CNT) AS ETC_EXCEPT_CNT, \n"
			          +"        SUM(B.INVALID_ADDRESS_CNT) AS INVALID_ADDRESS_CNT                                                                \n"
			          +"   FROM NVECAREMSG A, NVECARESENDRESULT B                                                                                \n"
			          +"  WHERE A.ECARE_NO = B.ECARE_NO                                                                                          \n"
			          +"    AND ( (A.SERVICE_TYPE = 'R' AND A.SUB_TYPE IS NULL) OR (A.SERVICE_TYPE = 'S' AND A.SUB_TYPE IN ('N','R')) )          \n"
			          +"    AND B.START_DT = CONVERT(CHAR(8), GETDATE() - 1, 112)                                                                \n"
			          +"    AND B.RESULT_STS = 'XE' AND SEND_CNT > 0 GROUP BY B.ECARE_NO, B.START_DT                                             \n";
		}else if (sDBServer.toUpperCase().equals("DB2")) {
			selectSendResult = new StringBuffer()
			.append(" SELECT   b.ecare_no, 0 AS result_seq, b.start_dt, SUM (b.send_cnt)             \t\n ")
			.append("                                                                   AS send_cnt,    \n ")
			.append("          SUM(b.success_cnt) AS success_cnt,                                   \t\n ")
			.append("          SUM(b.unknown_user_cnt) AS unknown_user_cnt,                         \t\n ")
			.append("          SUM(b.unknown_host_cnt) AS unknown_host_cnt,                         \t\n ")
			.append("          SUM(b.smtp_except_cnt) AS smtp_except_cnt,                          \t\n ")
			.append("          SUM(b.no_route_cnt) AS no_route_cnt,                                 \t\n ")
			.append("          SUM(b.refused_cnt) AS refused_cnt,                                   \t\n ")
			.append("          SUM(b.etc_except_cnt) AS etc_except_cnt,                             \t\n ")
			.append("          SUM(b.invalid_address_cnt) AS invalid_address_cnt                    \t\n ")
			.append("     FROM nvecaremsg a, nvecaresendresult b                                     \t\n ")
			.append("    WHERE a.ecare_no = b.ecare_no                                               \t\n ")
			.append("      AND (   (a.service_type = 'R' AND a.sub_type IS NULL)                     \t\n ")
			.append("           OR (a.service_type = 'S' AND a.sub_type IN ('N','R'))                  \t\n ")
			.append("          )                                                                     \t\n ")
			.append("      AND b.start_dt = REPLACE(CHAR(current date -1 DAY),'-','') \t\t\t\t\t\t\t\n ")
			.append("      AND b.result_sts = 'XE'                                                   \t\n ")
			.append("      AND send_cnt > 0                                                          \t\n ")
			.append(" GROUP BY b.ecare_no, b.start_dt                                                \t\n ")
			.toString();
		}else if (sDBServer.toUpperCase().equals("MYSQL")) {
			selectSendResult = new StringBuffer()
			.append(" SELECT   b.ecare_no, 0 AS result_seq, b.start_dt, SUM(b.send_cnt)             \t\n ")
			.append("                                                                   AS send_cnt,    \n ")
			.append("          SUM(b.success_cnt) AS success_cnt,                                   \t\n ")
			.append("          SUM(b.unknown_user_cnt) AS unknown_user_cnt,                         \t\n ")
			.append("          SUM(b.unknown_host_cnt) AS unknown_host_cnt,                         \t\n ")
			.append("          SUM(b.smtp_except_cnt) AS smtp_except_cnt,                          \t\n ")
			.append("          SUM(b.no_route_cnt) AS no_route_cnt,                                 \t\n ")
			.append("          SUM(b.refused_cnt) AS refused_cnt,                                   \t\n ")
			.append("          SUM(b.etc_except_cnt) AS etc_except_cnt,                             \t\n ")
			.append("          SUM(b.invalid_address_cnt) AS invalid_address_cnt                    \t\n ")
			.append("     FROM nvecaremsg a, nvecaresendresult b                                     \t\n ")
			.append("    WHERE a.ecare_no = b.ecare_no                                               \t\n ")
			.append("      AND (   (a.service_type = 'R' AND a.sub_type IS NULL)                     \t\n ")
			.append("           OR (a.service_type = 'S' AND a.sub_type IN ('N','R'))                  \t\n ")
			.append("          )                                                                     \t\n ")
			.append("      AND b.start_dt = DATE_FORMAT(CURDATE() - INTERVAL 1 DAY, '%Y%m%d')\t\t\t\t\t\t\t\n ")
			.append("      AND b.result_sts = 'XE'                                                   \t\n ")
			.append("      AND send_cnt > 0                                                          \t\n ")
			.append(" GROUP BY b.ecare_no, b.start_dt                                                \t\n ")
			.toString();
		}
 
		// Holds the keys so the list cursor can be closed before any writes start; each entry
		// pairs an ecare number with its start date.
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();
		EcareDto ecareRsltBatchDto = null;

		// These counts are overwritten for each ecare and are only used in the debug log lines.
		int deleteCount = 0;
		int insertCount = 0;
		int updateCount = 0;

		try {
			// Both connections come from Conn.get and go back through Conn.free in the finally
			// block, whether the run succeeds or fails.
			connSelect = Conn.get();
			connUpdate = Conn.get();

			// Auto-commit is off on both connections; each ecare's steps are committed together in
			// the loop below.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			// 전일 발송결과가 있는 이케어 목록을 조회한다.
			pstmtSelect = connSelect.prepareStatement(selectSendResult);
			// If no ecare matches, the loop below adds nothing, and the run only commits and
			// releases the connections.
			rsSelect = pstmtSelect.executeQuery();

			// Declared outside the loops so the per-ecare catch can log which ecare failed. It
			// still holds -1 only if no row was read.
			int iEcareNo = -1;
			// After the read loop this holds the START_DT of the last row. The update SQL uses
			// that value as its report date, since every row was selected for the same day.
			String sPreviousDate = null;

			while(rsSelect.next()) {
				iEcareNo = rsSelect.getInt("ECARE_NO");
				sPreviousDate = rsSelect.getString("START_DT");
				
				// EcareDto keeps the pair; getNo and getStartDt return it in the write loop.
				ecareRsltBatchDto = new EcareDto(iEcareNo, sPreviousDate);
				m_alEcareDtos.add(ecareRsltBatchDto);
			}
			
			// Closing here frees the cursor before the writes. Setting the fields to null makes
			// the repeated close in finally throw, and its catch absorbs that.
			try { rsSelect.close(); rsSelect = null; } catch (Exception ex) { rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception ex) { pstmtSelect = null; }

			// 조회된 결과는 모두 전일자이므로 마지막 행의 일자로 보고일자를 정한다.
			if (sDBServer.toUpperCase().equals("ORACLE")) {
				// The report date is pasted into the SQL text, while the ecare number is bound.
				// The four placeholders all receive the same ecare number, in this order:
				// OPEN_CNT, LINK_CNT, DURATION_CNT, then the outer WHERE. NVL keeps the current
				// value when the open or duration SUM finds no rows; LINK_CNT becomes 0 then.
				updateRptEcareSendResult = new StringBuffer()
				.append(" UPDATE NVECARERPTSENDRESULT A                                      \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("    SET OPEN_CNT = NVL( (SELECT SUM(OPEN_CNT)                       \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                           FROM NVECARERPTOPEN                      \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                          WHERE ECARE_NO = ?               \t\t\t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                                AND REPORT_DT = '").append(sPreviousDate).append("'), OPEN_CNT),  \t\t\t\t\n")
				.append("    \t\t\t  LINK_CNT = NVL( (SELECT SUM(LINK_CNT)       \t\t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                           FROM NVECARERPTLINK                 \t\t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                          WHERE ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'), 0), \t\n")
				.append("           DURATION_CNT = NVL( (SELECT SUM(VALIDOPEN_CNT)                      \t\t\t\t\t\t\t\t\n")
				.append("                               FROM NVECARERPTDURATION                      \t\t\t\t\t\t\t\t\t\n")
				.append("                              WHERE ECARE_NO = ?                   \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                                AND REPORT_DT = '").append(sPreviousDate).append("'), DURATION_CNT) \t\t\t\n")
				.append("  WHERE  ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'   \t\t\t\t\t\t\t\t\t\n");
			} else if (sDBServer.toUpperCase().equals("MSSQL") 
					|| sDBServer.toUpperCase().equals("DB2") 
					|| sDBServer.toUpperCase().equals("MYSQL")){
				// Same statement shape as the Oracle branch, with COALESCE instead of NVL and no
				// table alias. The placeholder order and the keep-or-zero rule for the three
				// counts are the same.
				updateRptEcareSendResult = new StringBuffer()
				.append(" UPDATE NVECARERPTSENDRESULT                                                 \t\t\t\t\t\t\t\t\t\n")
				.append("    SET OPEN_CNT = COALESCE( (SELECT SUM(OPEN_CNT)                           \t\t\t\t\t\t\t\t\t\n")
				.append("                               FROM NVECARERPTOPEN                           \t\t\t\t\t\t\t\t\t\n")
				.append("                              WHERE ECARE_NO = ?                           \t\t\t\t\t\t\t\t\t\n")
				.append("                                AND REPORT_DT = '").append(sPreviousDate).append("'), OPEN_CNT), \t\t\t\t\n")
				.append("          LINK_CNT = COALESCE( (SELECT SUM(LINK_CNT)                 \t\t\t\t\t\t\t\t\t\t\n")
				.append("                                FROM NVECARERPTLINK                  \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                          WHERE ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'), 0), \t\n")
				.append("          DURATION_CNT = COALESCE( (SELECT SUM(VALIDOPEN_CNT)                           \t\t\t\t\t\t\n")
				.append("                                    FROM NVECARERPTDURATION        \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                              WHERE ECARE_NO = ?                   \t\t\t\t\t\t\t\t\t\t\t\n")
				.append("                                AND REPORT_DT = '").append(sPreviousDate).append("'), DURATION_CNT) \t\t\t\n")
				.append("  WHERE  ECARE_NO = ? AND REPORT_DT = '").append(sPreviousDate).append("'   \t\t\t\t\t\t\t\t\t\n");
			}
			
			// Each pass is isolated: an exception in one ecare's steps is caught inside the loop,
			// so the remaining ecares still run.
			for (int i = 0; i < m_alEcareDtos.size(); i++) {
				try {
					ecareRsltBatchDto = m_alEcareDtos.get(i);

					iEcareNo = ecareRsltBatchDto.getNo();
					// The per-ecare delete and insert bind this DTO's start date, while the update
					// uses the date already pasted into its SQL text.
					sPreviousDate = ecareRsltBatchDto.getStartDt();

					// The three steps are committed together; on failure the catch rolls them all
					// back, so a failed insert also undoes the delete.
					deleteCount = deleteNVECARERPTSENDRESULT(connUpdate, iEcareNo, sPreviousDate);
					// Runs after the delete, so a rerun for the same day replaces the report row
					// instead of adding a second one. It inserts 0 or 1 row, since the aggregate
					// is grouped on the fixed ecare and date.
					insertCount = insertNVECARERPTSENDRESULT(connUpdate, iEcareNo, sPreviousDate);
					// Must follow the insert, because it sets the counts on the row just written.
					// If the insert created no row, the update matches nothing and returns 0.
					updateCount = updateODLCntNVECARERPTSENDRESULT(updateRptEcareSendResult.toString(), connUpdate, iEcareNo);
					// Commits this ecare's delete, insert and update; earlier ecares stay
					// committed even if a later one fails.
					connUpdate.commit();

					logger.debug(new StringBuilder().append( iEcareNo).append(" NVECARERPTSENDRESULT delete count: " ).append(deleteCount).toString());
					logger.debug(new StringBuilder().append( iEcareNo).append(" NVECARERPTSENDRESULT insert count: " ).append(insertCount).toString());
					logger.debug(new StringBuilder().append( iEcareNo).append(" NVECARERPTSENDRESULT update count: " ).append(updateCount).toString());
				} catch (Exception e) {
					// Undoes only this ecare's uncommitted steps. If the rollback itself throws,
					// the exception leaves the loop and reaches the outer catch, and the remaining
					// ecares are skipped.
					connUpdate.rollback();
					logger.error(new StringBuilder().append( iEcareNo).append(" NVECARERPTSENDRESULT error: " ).append(e.getMessage()).toString(), e);
				}
			}

			// Each ecare's writes were already committed in the loop. These commits close the read
			// transaction and whatever remains open on the write connection.
			connSelect.commit();
			// Normally there is nothing left to write here, since each ecare was committed or
			// rolled back inside the loop.
			connUpdate.commit();
		} catch(Exception e) {
			// Reached on failures outside the per-ecare try: getting a connection, the list query,
			// building SQL, or a failed per-ecare rollback. Ecares committed before the failure
			// are kept.
			try {
				// Each rollback has its own try, so a failure on the read connection does not skip
				// the rollback on the write connection.
				if (connSelect != null) connSelect.rollback();
			} catch (SQLException sqle) {
				logger.error(sqle.getMessage());
			}

			try {
				if (connUpdate != null) connUpdate.rollback();
			} catch (SQLException sqle) {
				logger.error(sqle.getMessage());
			}
			// The exception is logged and not rethrown, so run returns normally even when the
			// batch fails.
			logger.error(e.getMessage(), e);
		} finally {
			// Clearing these locals only drops references; the resources are released by the calls
			// below.
			m_alEcareDtos = null;
			selectSendResult = null;
			
			// Each release has its own try, so one failing close or free still lets the rest run.
			// Fields already nulled after the read loop throw here, and that is caught.
			try { rsSelect.close(); rsSelect = null; } catch (Exception ex) { rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception ex) { pstmtSelect = null; }
			try { Conn.free(connSelect); connSelect = null; } catch (Exception ex) { connSelect = null; }
			try { Conn.free(connUpdate); connUpdate = null; } catch (Exception ex) { connUpdate = null; }
		}
	}

	/**
	 * 해당 이케어의 보고일자 발송결과를 삭제한다
	 * @throws SQLException
	 */
	public int deleteNVECARERPTSENDRESULT(iConnection _con, int _iEcareNo, String _sPreviousDate) throws SQLException {
		// Runs on the caller's connection and transaction; this method neither commits nor rolls
		// back.
		iPreparedStatement pstmt = null;
		int cnt = 0;
		
		// Both the ecare number and the date are bound, unlike the update statement, which pastes
		// the date into its text.
		String deleteRptSendResult = "DELETE FROM NVECARERPTSENDRESULT WHERE ECARE_NO = ? AND REPORT_DT = ?";

		try {
			pstmt = _con.prepareStatement(deleteRptSendResult);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setString(2, _sPreviousDate);
			// Returns how many report rows existed for this ecare and date: 0 on the first run for
			// that day, more on a rerun.
			cnt = pstmt.executeUpdate();
		} finally { 
			// An SQLException from executeUpdate propagates to the caller after the finally block.
			try { if (pstmt != null) pstmt.close(); } catch(Exception e) { }
			pstmt = null;
			// Only clears the local parameter; the caller's connection stays open and is used by
			// the next step.
			_con = null;
		}
		// Any SQLException from prepare or execute has already propagated, so a returned value
		// always comes from a completed delete.
		return cnt;
	}

	/**
	 * 이케어 발송결과 테이블에 집계 데이터를 생성한다
	 * @throws SQLException
	 */
	public int insertNVECARERPTSENDRESULT(iConnection _con, int _iEcareNo, String _sPreviousDate) throws SQLException {
		// Uses the caller's connection and leaves committing to run, so the insert shares a
		// transaction with the delete before it.
		iPreparedStatement pstmt = null;
		int cnt = 0;

		String insertRptSendResult = null;
		// Depends on run having set sDBServer; a null value throws a NullPointerException. ORACLE
		// and DB2 share one text, and MSSQL and MYSQL share the other.
		if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) {
			// start_dt is selected twice, as report_dt and as start_dt, so the report row is dated
			// to the send day. For example, two 'XE' rows for one ecare with send_cnt 40 and 60
			// produce one row with send_cnt 100. This filter checks only ecare, date and status;
			// it does not repeat the list query's service type or send_cnt > 0 conditions.
			insertRptSendResult =  new StringBuffer()
			.append(" INSERT INTO nvecarerptsendresult                                               \n ")
			.append("             (ecare_no, result_seq, report_dt, send_cnt, success_cnt,           \n ")
			.append("              unknown_user_cnt, unknown_host_cnt, smtp_except_cnt,              \n ")
			.append("              no_route_cnt, refused_cnt, etc_except_cnt, invalid_address_cnt, start_dt)   \n ")
			.append("    SELECT   ecare_no, 0 AS result_seq, start_dt, SUM (send_cnt) AS send_cnt,   \n ")
			.append("             SUM (success_cnt) AS success_cnt,                                  \n ")
			.append("             SUM (unknown_user_cnt) AS unknown_user_cnt,                        \n ")
			.append("             SUM (unknown_host_cnt) AS unknown_host_cnt,                        \n ")
			.append("             SUM (smtp_except_cnt) AS smtp_except_cnt,                          \n ")
			.append("             SUM (no_route_cnt) AS no_route_cnt,                                \n ")
			.append("             SUM (refused_cnt) AS refused_cnt,                                  \n ")
			.append("             SUM (etc_except_cnt) AS etc_except_cnt,                            \n ")
			.append("             SUM (invalid_address_cnt) AS invalid_address_cnt,                  \n ")
			.append("             start_dt                                                           \n ")
			.append("        FROM nvecaresendresult                                                  \n ")
			.append("       WHERE ecare_no = ? AND start_dt = ? AND result_sts = 'XE'                \n ")
			.append("    GROUP BY ecare_no, start_dt                                                 \n ")
			.toString();
		} else if (sDBServer.toUpperCase().equals("MSSQL") 
				|| sDBServer.toUpperCase().equals("MYSQL")){
			// The same aggregate as above, written without the space before the SUM parentheses.
			// Placeholder 1 is the ecare number and placeholder 2 is the start date.
			insertRptSendResult = " INSERT INTO NVECARERPTSENDRESULT (ECARE_NO, RESULT_SEQ, REPORT_DT, SEND_CNT,                                       \n"
			                     +"                                   SUCCESS_CNT, UNKNOWN_USER_CNT, UNKNOWN_HOST_CNT, SMTP_EXCEPT_CNT,                \n"
			                     +"                                   NO_ROUTE_CNT, REFUSED_CNT, ETC_EXCEPT_CNT, INVALID_ADDRESS_CNT, START_DT)        \n"
			                     +"   SELECT ECARE_NO, 0 AS RESULT_SEQ, START_DT, SUM(SEND_CNT) AS SEND_CNT,                                           \n"
			                     +"          SUM(SUCCESS_CNT) AS SUCCESS_CNT, SUM(UNKNOWN_USER_CNT) AS UNKNOWN_USER_CNT,                               \n"
			                     +"          SUM(UNKNOWN_HOST_CNT) AS UNKNOWN_HOST_CNT, SUM(SMTP_EXCEPT_CNT) AS SMTP_EXCEPT_CNT,                       \n"
			                     +"          SUM(NO_ROUTE_CNT) AS NO_ROUTE_CNT, SUM(REFUSED_CNT) AS REFUSED_CNT, SUM(ETC_EXCEPT_CNT) AS ETC_EXCEPT_CNT,\n"
			                     +"          SUM(INVALID_ADDRESS_CNT) AS INVALID_ADDRESS_CNT,                                                          \n"
			                     +"          START_DT                                                                                                  \n"
			                     +"     FROM NVECARESENDRESULT                                                                                         \n"
			                     +"    WHERE ECARE_NO = ?                                                                                              \n"
			                     +"      AND START_DT = ?                                                                                              \n"
			                     +"      AND RESULT_STS = 'XE'                                                                                         \n"
			                     +"    GROUP BY ECARE_NO, START_DT                                                                                     \n";
		}

		try {
			pstmt = _con.prepareStatement(insertRptSendResult);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setString(2, _sPreviousDate);
			logger.debug(pstmt.toString());
			// Returns 0 when the ecare has no 'XE' rows for that date by now; in that case the
			// update that follows also matches no row.
			cnt = pstmt.executeUpdate();
		} finally { 
			try { if (pstmt != null) pstmt.close(); } catch(Exception e) { }
			pstmt = null;
			// Only the local reference is cleared; the connection stays with the caller for the
			// update step.
			_con = null;
		}
		return cnt;
	}

	/**
	 * 이케어 발송결과 테이블의 오픈수, 링크수, 체류수 정보를 업데이트 한다
	 * @throws SQLException
	 */
	public int updateODLCntNVECARERPTSENDRESULT(String _sql, iConnection _con, int _iEcareNo) throws SQLException {
		// The SQL is passed in already holding the report date, so this method binds only the
		// ecare number.
		iPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = _con.prepareStatement(_sql);
			// The same ecare number fills every placeholder in text order: the open subquery, the
			// link subquery, the duration subquery, then the outer WHERE. The prepared SQL must
			// therefore have exactly four placeholders.
			pstmt.setInt(1, _iEcareNo);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setInt(3, _iEcareNo);
			pstmt.setInt(4, _iEcareNo);
			// Returns the number of report rows updated, normally 1 after a successful insert and
			// 0 when the insert found nothing to aggregate.
			cnt = pstmt.executeUpdate();
		} finally { 
			try { if (pstmt != null) pstmt.close(); } catch(Exception e) { }
			pstmt = null;
			// Clearing the parameter does not close the connection; run commits or rolls back
			// these changes after this method returns.
			_con = null;
		}
		return cnt;
	}
}
