/*
 * Builds per-recipient CSV reports of opens, reading durations and link clicks for each e-care
 * send result still inside its tracking window, and registers each non-empty file through
 * Util.insertNVECARETARGETFILE. run picks the candidate query from the _db.server setting and
 * marks each candidate on a second connection. It then reads the minimum reading duration and
 * calls makeOpenFile, makeDurationFile and makeLinkFile in that order for each candidate before
 * setting its final status. The three make methods read the shared sDBServer field to choose
 * between MSSQL, MySQL and the shared Oracle/DB2 SQL text. Both connections commit together at the
 * end, or roll back together when anything in the main try fails.
 */
package com.ralbefen.common.batch.ec.realtime;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.Util;
import com.ralbefen.common.batch.ec.EcareDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * [NVECARESENDRESULT]에서 추적 기간 내의 실시간/스케줄 이카어 전송 결과를 조회하여
 * 오픈, 지속시간, 링크 로그 추출을 위한 CSV파일을 생성한다.<br>
 * 조회된 이카어는 결과상태값을 'W'(작업중)로 변경하고, 파일 생성이 끝나면 'E'로 변경한다.
 */
public class EcareRealtimeResultODLCSVFileBatch implements Batch {

	/**
	 * Class-wide log4j logger: run logs its failures here, and the make methods log file-record
	 * inserts that fail.
	 */
	public static Logger logger = Logger.getLogger(EcareRealtimeResultODLCSVFileBatch.class);
	/**
	 * Set at the start of run from _db.server. makeOpenFile, makeDurationFile and makeLinkFile
	 * read it to pick their SQL dialect, so they depend on run having set it first.
	 */
	public String sDBServer = null;

	/**
	 * Only ORACLE, MSSQL, DB2 and MYSQL, compared after upper-casing, select a candidate query.
	 * Database and file errors raised inside the main try are logged and end the run with a
	 * rollback instead of reaching the caller.
	 */
	@Override
	public void run(ScrProperties context) throws Exception {
		logger.info(" * EcareRealtimeResultODLCSVFileBatch run");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		// Every dialect test upper-cases this value, so "oracle", "Oracle" and "ORACLE" all choose
		// the Oracle SQL.
		sDBServer = (String) context.get("_db.server");
		// Read here but consulted only in the Oracle branch, where an upper-cased "KEB" selects
		// the end-date query.
		String sSiteName =  (String) context.get("site.name");
		// 만들어질 저장 시작 디렉토리
		String sMakeFilePath = null;
		// Root for all output; each file lands in <batch.file.dir>/<START_DT>/ec/<ECARE_NO>/,
		// where START_DT is the value of the selected row.
		sMakeFilePath = (String) context.get("batch.file.dir");

		// DB 종류에 따라 SQL 쿼리 선택
		String m_sCheckQuery = null;
		// Oracle is split by site name. For "KEB" rows are filtered on the send end date and time,
		// for other sites on the start date and time. Both keep rows whose date and time together
		// are within TERM_TYPE weeks of now; e.g. TERM_TYPE 2 looks back 14 days.
		if (sDBServer.toUpperCase().equals("ORACLE")){
			if(sSiteName.toUpperCase().equals("KEB")){
				// 해당 사이트는 종료일시 기준으로 조회
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT   A.ECARE_NO, A.RESULT_SEQ, A.START_DT, B.CHANNEL_TYPE                  \n ")
					.append("     FROM   NVECARESENDRESULT A,                                                \n ")
					.append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE, X.CHANNEL_TYPE      \n ")
					.append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                          \n ")
					.append("              WHERE       X.ECARE_NO = Y.ECARE_NO                               \n ")
					.append("                      AND ( (Y.SERVICE_TYPE = 'R' AND Y.SUB_TYPE IS NULL)       \n ")
					.append("                          OR (Y.SERVICE_TYPE = 'S' AND Y.SUB_TYPE IN ('N','R')) )  ) B \n ")
					.append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                          \n ")
					.append("            AND (A.END_DT || A.END_TM >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDDHH24MISS'))  \n ")
					.append(" GROUP BY   A.ECARE_NO, A.RESULT_SEQ                              \n ").toString();
			}else{
				// Unlike the MSSQL, DB2 and MySQL queries, neither Oracle query restricts LOG_STS,
				// so every row in the window is selected whatever its current status.
				m_sCheckQuery = new StringBuffer()
					.append(" SELECT   A.ECARE_NO, A.RESULT_SEQ, A.START_DT, B.CHANNEL_TYPE                  \n ")
					.append("     FROM   NVECARESENDRESULT A,                                                \n ")
					.append("            (SELECT   ROWNUM RNUM, X.ECARE_NO, X.TERM_TYPE, X.CHANNEL_TYPE      \n ")
					.append("               FROM   NVECARETRACEINFO X, NVECAREMSG Y                          \n ")
					.append("              WHERE       X.ECARE_NO = Y.ECARE_NO                               \n ")
					.append("                      AND ( (Y.SERVICE_TYPE = 'R' AND Y.SUB_TYPE IS NULL)       \n ")
					.append("                          OR (Y.SERVICE_TYPE = 'S' AND Y.SUB_TYPE IN ('N','R')) )  ) B \n ")
					.append("    WHERE   A.ECARE_NO = B.ECARE_NO AND A.SEND_CNT > 0                          \n ")
					.append("            AND (A.START_DT || A.START_TM >= TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDDHH24MISS'))  \n ")
					.append(" GROUP BY   A.ECARE_NO, A.RESULT_SEQ                              \n ").toString();
			}
		} else if (sDBServer.toUpperCase().equals("MSSQL")){
			// Filters match the other dialects: SEND_CNT above zero, LOG_STS 'DE' or 'LE', and the
			// same SERVICE_TYPE/SUB_TYPE pairs. The window test instead requires GETDATE() - 1 <=
			// start + TERM_TYPE weeks, with START_TM's HHMMSS split into HH:MM:SS before
			// conversion. So the start may lie one extra day back: with TERM_TYPE 2, a result
			// started 15 days ago gives start + 14 days = now - 1 day, which still passes.
			m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO, A.RESULT_SEQ, A.START_DT, C.CHANNEL_TYPE                                \n")
					.append("   FROM NVECARESENDRESULT A, NVECARETRACEINFO B, NVECAREMSG C                               \n")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                             \n")
					.append("    AND A.ECARE_NO = C.ECARE_NO                                                             \n")
					.append("    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                     \n")
					.append("    \t\tOR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                                 \n")
					.append("    AND A.LOG_STS IN ('DE', 'LE')                                                           \n")
					.append("    AND A.SEND_CNT > 0                                                                      \n")
					.append("    AND GETDATE() - 1 <= DATEADD(dd, B.TERM_TYPE * 7,                                       \n")
					.append("                                 CONVERT(SMALLDATETIME, A.START_DT + ' ' +                  \n")
					.append("                                                        SUBSTRING(A.START_TM, 1, 2) + ':' + \n")
					.append("                                                        SUBSTRING(A.START_TM, 3, 2) + ':' + \n")
					.append("                                                        SUBSTRING(A.START_TM, 5, 2)))       \n")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ, A.START_DT, C.CHANNEL_TYPE                             \n").toString();
		} else if (sDBServer.toUpperCase().equals("DB2")){
			// Same date-and-time test as the Oracle start-date query. The window's date becomes
			// YYYYMMDD once its dashes are removed. Characters 9 to 14 of the current timestamp,
			// with dashes and dots removed, give HHMMSS.
			m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO, A.RESULT_SEQ, A.START_DT, C.CHANNEL_TYPE                                \n")
					.append("   FROM NVECARESENDRESULT A, NVECARETRACEINFO B, NVECAREMSG C                               \n")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                             \n")
					.append("    AND A.ECARE_NO = C.ECARE_NO                                                             \n")
					.append("    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                     \n")
					.append("    \t\tOR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                          \n")
					.append("    AND A.LOG_STS IN ('DE', 'LE')                                                           \n")
					.append("    AND A.SEND_CNT > 0                                                                      \n")
					.append("    AND (A.START_DT || A.START_TM >= REPLACE(CHAR(current date -(CAST((B.TERM_TYPE) AS NUMERIC(10, 0)) * 7) DAY),'-','')  \t\t\t\t\t\n ")
					.append("    || substr(replace(replace(char(current timestamp),'-',''),'.',''),9,6))               \t  \t\t\t\t\t\n ")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ, A.START_DT, C.CHANNEL_TYPE                             \n").toString();
		}else if (sDBServer.toUpperCase().equals("MYSQL")){
			// MySQL form of the same test: now minus TERM_TYPE weeks as YYYYMMDDHHMMSS.
			m_sCheckQuery = new StringBuffer()
					.append(" SELECT A.ECARE_NO, A.RESULT_SEQ, A.START_DT, C.CHANNEL_TYPE                                \n")
					.append("   FROM NVECARESENDRESULT A, NVECARETRACEINFO B, NVECAREMSG C                               \n")
					.append("  WHERE A.ECARE_NO = B.ECARE_NO                                                             \n")
					.append("    AND A.ECARE_NO = C.ECARE_NO                                                             \n")
					.append("    AND ( (C.SERVICE_TYPE = 'R' AND C.SUB_TYPE IS NULL)                                     \n")
					.append("    \t\tOR (C.SERVICE_TYPE = 'S' AND C.SUB_TYPE IN ('N','R')) )                          \n")
					.append("    AND A.LOG_STS IN ('DE', 'LE')                                                           \n")
					.append("    AND A.SEND_CNT > 0                                                                      \n")
					.append("    AND (CONCAT(A.START_DT, A.START_TM) >= DATE_FORMAT(DATE_SUB(NOW(), INTERVAL B.TERM_TYPE * 7 DAY), '%Y%m%d%H%i%s'))  \t\t\t\t \n")
					.append("  GROUP BY A.ECARE_NO, A.RESULT_SEQ, A.START_DT, C.CHANNEL_TYPE                             \n").toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		// Candidates are gathered here and the result set is closed before any per-result query
		// runs. The file queries reuse connSelect, so its first cursor is no longer open when they
		// run.
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<>();

		try {
			connSelect = Conn.get();
			// Status changes use a second connection. Both are committed only once, after every
			// file has been written.
			connUpdate = Conn.get();

			// With autocommit off on both connections, the 'W'/'E' updates and the file records
			// stay uncommitted until the end of the try. This lets the catch block undo all of
			// them together.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			// Columns are read by name, so each dialect's query must keep the aliases ECARE_NO,
			// RESULT_SEQ, START_DT and CHANNEL_TYPE.
			rsSelect = pstmtSelect.executeQuery();

			// 이카어 번호 초기화
			int iEcareNo = -1;
			// Each row's RESULT_SEQ, used by its status updates, receipt queries and file names,
			// e.g. 1234_0_open.csv for a realtime e-care.
			long lResultSeq = 0;
			String sChannelType = "M";
			String sStartDt = null;

			// 파일 만들 OPEN과 LINK count 구하기 쿼리를 위한 ECARE 정보 모음
			while (rsSelect.next()) {
				iEcareNo = rsSelect.getInt("ECARE_NO");
				// RESULT_SEQ is read as text and parsed. A non-numeric value throws
				// NumberFormatException, and the outer catch turns it into a rollback of both
				// connections.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
				sStartDt = rsSelect.getString("START_DT");
				sChannelType = rsSelect.getString("CHANNEL_TYPE");

				// 이카어에 작업중 결과보고 상태 설정
				updateStsNVECARESENDRESULT(connUpdate, iEcareNo, lResultSeq, "W");

				// The 'W' update above runs on connUpdate, so connSelect's open cursor is not
				// disturbed while rows are still being read.
				m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq, sStartDt, sChannelType));
			}// end while
			try{
				// Closed and nulled now because the same two variables are reused for the duration
				// query and checked again in finally.
				rsSelect.close();
			}catch(Exception e){
			}
			rsSelect = null;
			try{
				pstmtSelect.close();
			}catch(Exception e){
			}
			pstmtSelect = null;

			// 최소 노출 지속시간 조회
			String selectDurationTime = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
			pstmtSelect = connSelect.prepareStatement(selectDurationTime);
			rsSelect = pstmtSelect.executeQuery();
			// -1 means no NVDURATIONINFO row was found. A stored MINTIME of -1 looks the same and
			// is also replaced by 10 below.
			int minTime = -1;
			// Only the first row is used. If several rows have VALID_CHK 'Y', whichever one the
			// database returns first supplies MINTIME.
			if(rsSelect.next()){
				minTime = rsSelect.getInt("MINTIME");
			}
			try{
				rsSelect.close();
			}catch(Exception e){
			}
			rsSelect = null;
			try{
				pstmtSelect.close();
			}catch(Exception e){
			}
			pstmtSelect = null;

			if(minTime == -1) minTime = 10;//최소 노출 지속시간이 정의되지 않으면 일단 기본 값을 10으로함.

			// For each result, the open, duration and link files are written in that order, then
			// the status becomes 'E' on connUpdate. An exception from any step leaves the loop, so
			// later results get no files and the catch rolls back every 'W' and 'E' set in this
			// run.
			for (int i = 0; i < m_alEcareDtos.size(); i++) {
				EcareDto dto = m_alEcareDtos.get(i);
				iEcareNo = dto.getNo();
				lResultSeq = dto.getResultSeq();
				sStartDt = dto.getStartDt();
				// All three files share one directory. For example, ECARE_NO 1234 with RESULT_SEQ
				// 5 yields 1234_5_open.csv, 1234_5_duration.csv and 1234_5_link.csv under
				// <batch.file.dir>/<START_DT>/ec/1234/.
				makeOpenFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt);
				// minTime was read once above and is the same threshold for every result.
				makeDurationFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt, minTime);
				makeLinkFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt);
				// 작업이 끝나면 결과보고 상태를 E로 변경 처리.
				updateStsNVECARESENDRESULT(connUpdate, iEcareNo, lResultSeq, "E");
			}

			// Commits whatever the make methods did on connSelect, then the 'W' and 'E' marks.
			connSelect.commit();
			connUpdate.commit();
		} catch (Exception ex) {
			// A failure is logged and run returns normally without rethrowing. Files already
			// written are not undone; their records and the status marks are rolled back.
			try {
				// Each rollback has its own try, so a failure on connSelect still lets connUpdate
				// roll back.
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
			// Returning from the catch still runs the finally block, so the connections are freed
			// on the failure path too.
			return;
		} finally {
			m_alEcareDtos = null;
			m_sCheckQuery = null;
			try{
				// On the normal path rsSelect and pstmtSelect are already null, so close throws
				// NullPointerException and the empty catch absorbs it. After an early failure,
				// these calls close whatever is still open.
				rsSelect.close();
			}catch(Exception e){
			}
			rsSelect = null;
			try{
				pstmtSelect.close();
			}catch(Exception e){
			}
			pstmtSelect = null;
			try{
				// Each connection is handed back through Conn.free in its own try, so trouble
				// freeing one does not stop the other from being freed.
				Conn.free(connSelect);
				}catch(Exception e){
			}
			connSelect = null;
			try{
				Conn.free(connUpdate);
				}catch(Exception e){
			}
			connUpdate = null;
		}
	}

	/**
	 * 오픈, 지속시간, 링크 작업 상태 코드 변경 동작.<br>
	 * @param _con
	 * @param _iEcareNo
	 * @param lResultSeq
	 * @param status
	 * @throws SQLException
	 */
	public int updateStsNVECARESENDRESULT(iConnection _con, int _iEcareNo, long lResultSeq, String status) throws SQLException {
		// Sets LOG_STS for one result of an e-care and returns the number of rows changed. Zero
		// means no row had that ECARE_NO and RESULT_SEQ. The caller commits or rolls back.
		iPreparedStatement pstmt = null;
		try {
			StringBuilder sbQuery = new StringBuilder();
			// status is placed into the SQL text, while ECARE_NO and RESULT_SEQ are bound
			// parameters. run passes only the literals "W" and "E".
			sbQuery.append("UPDATE NVECARESENDRESULT SET LOG_STS ='").append(status).append("' WHERE ECARE_NO = ? AND RESULT_SEQ = ?");
			pstmt = _con.prepareStatement(sbQuery.toString());
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, lResultSeq);
			int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ex) {
			}
			pstmt = null;
			// Nulling _con clears only this parameter; the caller's connection stays open and its
			// transaction uncommitted.
			_con = null;
		}
	}

	/**
	 * 오픈 로그 파일 만들기 Method
	 * 
	 * @param _con
	 * @param _sFileDirPath
	 * @param _iEcareNo
	 * @throws Exception
	 */
	public void makeOpenFile(iConnection _con, String _sFileDirPath, int _iEcareNo, long _lResultSeq, String _channelType, String _sStartDt)
			throws Exception {
		// Writes one line for each recipient (LIST_SEQ, RECORD_SEQ) with at least one
		// NVECARERECEIPT row for this ECARE_NO and RESULT_SEQ. Each line holds customer key, name,
		// email, the smallest OPEN_DT + ' ' + OPEN_TM string and the count of receipt rows. For
		// example, three receipt rows for one recipient give one line ending in that recipient's
		// smallest open time and 3.
		logger.debug("EcareRealtimeResultODLCSVFileBatch makeOpenFile EcareNo: " + _iEcareNo);
		boolean bSaveSuccess = false;
		String sql = null;

		// ORACLE and DB2 share the || form; MSSQL joins with + and MySQL with CONCAT. In every
		// branch, ECARE_NO and RESULT_SEQ are appended into the SQL text as numbers rather than
		// bound.
		if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")){
			sql = new StringBuilder()
				.append("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_DATE, OPEN_CNT")
				.append(" FROM NVECARESENDLOG SL, (  SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,")
				.append(" MIN(OPEN_DT || ' ' || OPEN_TM) AS OPEN_DATE, COUNT(ECARE_NO) AS OPEN_CNT ")
				.append(" FROM NVECARERECEIPT WHERE ECARE_NO = ").append(_iEcareNo)
				.append(" AND RESULT_SEQ = ").append(_lResultSeq)
				.append(" GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
				.append(" WHERE SL.ECARE_NO = ").append(_iEcareNo)
				.append(" AND SL.ECARE_NO = RE.ECARE_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ AND ")
				.append(" SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();
		}else if (sDBServer.toUpperCase().equals("MSSQL")){
			sql = new StringBuilder()
				.append(" SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_DATE, OPEN_CNT                        \n")
				.append("   FROM NVECARESENDLOG SL,                                                                             \n")
				.append("        (SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(OPEN_DT + ' ' + OPEN_TM) AS OPEN_DATE, \n")
				.append("                COUNT(ECARE_NO) AS OPEN_CNT                                                            \n")
				.append("           FROM NVECARERECEIPT                                                                         \n")
				.append("          WHERE ECARE_NO = ").append(_iEcareNo).append("                                                           \n")
				.append("            AND RESULT_SEQ = ").append(_lResultSeq).append("                                                       \n")
				.append("          GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                     \n")
				.append("  WHERE SL.ECARE_NO = ").append(_iEcareNo).append("                                                                \n")
				.append("    AND SL.ECARE_NO = RE.ECARE_NO                                                                      \n")
				.append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                  \n")
				.append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                                                      \n")
				.append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                  \n")
				.toString();
		}else if (sDBServer.toUpperCase().equals("MYSQL")){
			sql = new StringBuilder()
				.append(" SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_DATE, OPEN_CNT                        \n")
				.append("   FROM NVECARESENDLOG SL,                                                                             \n")
				.append("        (SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(CONCAT(OPEN_DT,' ', OPEN_TM)) AS OPEN_DATE, \n")
				.append("                COUNT(ECARE_NO) AS OPEN_CNT                                                            \n")
				.append("           FROM NVECARERECEIPT                                                                         \n")
				.append("          WHERE ECARE_NO = ").append(_iEcareNo).append("                                                           \n")
				.append("            AND RESULT_SEQ = ").append(_lResultSeq).append("                                                       \n")
				.append("          GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                     \n")
				.append("  WHERE SL.ECARE_NO = ").append(_iEcareNo).append("                                                                \n")
				.append("    AND SL.ECARE_NO = RE.ECARE_NO                                                                      \n")
				.append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                  \n")
				.append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                                                      \n")
				.append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                  \n")
				.toString();
		}
		
		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		File fFilePath = null;
		// The per-e-care directory is shared by all three make methods; whichever of them runs
		// first creates it.
		fFilePath = new File(new StringBuilder().append(_sFileDirPath).append(File.separator).append(_sStartDt).append(File.separator)
				.append("ec").append(File.separator).append(_iEcareNo).toString());
		if (!fFilePath.exists())
			fFilePath.mkdirs();

		// The FileWriter below opens this path with append false. A file left by an earlier run
		// for the same ECARE_NO and RESULT_SEQ is overwritten, and the file exists before the
		// query runs.
		fFilePath = new File(new StringBuilder().append(_sFileDirPath).append(File.separator).append(_sStartDt).append(File.separator)
				.append("ec").append(File.separator).append(_iEcareNo).append(File.separator)
				.append(_iEcareNo).append("_").append(_lResultSeq).append("_open.csv").toString());

		// CSV 로그 작성
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		// If prepareStatement or executeQuery throws, finally still closes the writer and removes
		// the still-empty file, and the exception propagates to run.
		try {
			pstmt = _con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Text columns pass through nullToEmpty, so a missing name or email becomes an
				// empty field and the line keeps its five comma-separated positions.
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("OPEN_DATE")));
				pwOut.write(",");
				// OPEN_CNT is a COUNT over at least one grouped row, so it is never null for a
				// returned line.
				pwOut.write(rs.getString("OPEN_CNT"));

				pwOut.println();
				pwOut.flush();
			}// end while
			// Reached only after every row has been written. An exception skips it, so finally
			// then registers nothing.
			bSaveSuccess = true;
			sql = null;

		} finally {
			try {
				if (pwOut != null)
					pwOut.close();
			} catch (Exception ex) {
			}
			pwOut = null;
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
			}
			rs = null;
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ex) {
			}
			pstmt = null;
			// An empty file means the query returned no rows, or failed before the first row. It
			// is deleted and no record is made, so a result with no opens leaves no open file.
			if (fFilePath.length() == 0) {
				try {
					fFilePath.delete();
				} catch (Exception ex) {
				}
			} else if (bSaveSuccess && fFilePath.length() != 0) {
				try {
					// Registers the file on _con, the connection run commits at the end, with
					// codes "M" and "O". A failure here is only logged, so the file stays on disk
					// and run still marks the result 'E'.
					Util.insertNVECARETARGETFILE(_con, _iEcareNo, _lResultSeq, "M", "O", fFilePath.getAbsolutePath());
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}// end makeOpenFile

	/**
	 * 지속시간 로그 파일 만들기 Method<br>
	 * 
	 * @param _con
	 * @param _sFileDirPath
	 * @param _iEcareNo
	 * @throws Exception
	 */
	public void makeDurationFile(iConnection _con, String _sFileDirPath, int _iEcareNo, long _lResultSeq
		, String _channelType, String _sStartDt, int _durationTime) throws Exception {
		// Counts only receipt rows whose READING_DURATION is at least _durationTime, the minTime
		// from run. Per recipient it writes the smallest READING_DT + ' ' + READING_TM, the SUM of
		// the qualifying durations and how many rows qualified. For example, durations 5, 12 and
		// 30 with a minimum of 10 give READING_TIME 42 and READING_DURATION_COUNT 2; a recipient
		// whose rows are all below 10 gets no line.
		logger.debug("EcareRealtimeResultODLCSVFileBatch makeDurationFile iEcareNo: " + _iEcareNo);
		boolean bSaveSuccess = false;
		String sql = null;
		
		// _durationTime is appended into the SQL text just like the keys, and the outer filter
		// repeats the RESULT_SEQ condition on RE.
		if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")){
			sql =  new StringBuilder()
				.append("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DATE, READING_TIME, READING_DURATION_COUNT ")
				.append(" FROM NVECARESENDLOG SL, (  SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
				.append(" MIN(READING_DT || ' ' || READING_TM) AS READING_DATE, SUM(READING_DURATION) AS READING_TIME, ")
				.append(" COUNT(ECARE_NO) AS READING_DURATION_COUNT ")
				.append(" FROM NVECARERECEIPT WHERE ECARE_NO = ").append(_iEcareNo)
				.append(" AND RESULT_SEQ = ").append(_lResultSeq)
				.append(" AND READING_DURATION >= ").append(_durationTime)
				.append(" GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
				.append(" WHERE SL.ECARE_NO = ").append(_iEcareNo)
				.append(" AND RE.RESULT_SEQ = ").append(_lResultSeq)
				.append(" AND SL.ECARE_NO = RE.ECARE_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
				.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();
		}else if (sDBServer.toUpperCase().equals("MSSQL")){
			sql = new StringBuilder()
				.append(" SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DATE, READING_TIME, READING_DURATION_COUNT   \n")
				.append("   FROM NVECARESENDLOG SL,                                                                                       \n")
				.append("        ( SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(READING_DT + ' ' + READING_TM) AS READING_DATE, \n")
				.append("                 SUM(READING_DURATION) AS READING_TIME, COUNT(ECARE_NO) AS READING_DURATION_COUNT                \n")
				.append("            FROM NVECARERECEIPT                                                                                  \n")
				.append("           WHERE ECARE_NO = ").append(_iEcareNo).append("                                                                    \n")
				.append("             AND RESULT_SEQ = ").append(_lResultSeq).append("                                                                \n")
				.append("             AND READING_DURATION >= ").append(_durationTime).append("                                                       \n")
				.append("           GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                              \n")
				.append("  WHERE SL.ECARE_NO = ").append(_iEcareNo).append("                                                                          \n")
				.append("    AND RE.RESULT_SEQ = ").append(_lResultSeq).append("                                                                      \n")
				.append("    AND SL.ECARE_NO = RE.ECARE_NO                                                                                \n")
				.append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                            \n")
				.append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                                                                \n")
				.append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                            \n")
				.toString();
		}else if (sDBServer.toUpperCase().equals("MYSQL")){
			sql = new StringBuilder()
				.append(" SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DATE, READING_TIME, READING_DURATION_COUNT   \n")
				.append("   FROM NVECARESENDLOG SL,                                                                                       \n")
				.append("        ( SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(CONCAT(READING_DT,' ',READING_TM)) AS READING_DATE, \n")
				.append("                 SUM(READING_DURATION) AS READING_TIME, COUNT(ECARE_NO) AS READING_DURATION_COUNT                \n")
				.append("            FROM NVECARERECEIPT                                                                                  \n")
				.append("           WHERE ECARE_NO = ").append(_iEcareNo).append("                                                                    \n")
				.append("             AND RESULT_SEQ = ").append(_lResultSeq).append("                                                                \n")
				.append("             AND READING_DURATION >= ").append(_durationTime).append("                                                       \n")
				.append("           GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                              \n")
				.append("  WHERE SL.ECARE_NO = ").append(_iEcareNo).append("                                                                          \n")
				.append("    AND RE.RESULT_SEQ = ").append(_lResultSeq).append("                                                                      \n")
				.append("    AND SL.ECARE_NO = RE.ECARE_NO                                                                                \n")
				.append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                            \n")
				.append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                                                                \n")
				.append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                            \n")
				.toString();
		}
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;
		fFilePath = new File(new StringBuilder().append(_sFileDirPath).append(File.separator).append(_sStartDt).append(File.separator)
				.append("ec").append(File.separator).append(_iEcareNo).toString());
		if (!fFilePath.exists())
			fFilePath.mkdirs();

		// Same directory as the open file, with the name ending in _duration.csv; the append-false
		// writer below overwrites any earlier copy.
		fFilePath = new File(new StringBuilder().append(_sFileDirPath).append(File.separator).append(_sStartDt).append(File.separator)
				.append("ec").append(File.separator).append(_iEcareNo).append(File.separator)
				.append(_iEcareNo).append("_").append(_lResultSeq).append("_duration.csv").toString());

		// CSV 로그 작성
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		// As in makeOpenFile, a failing query leaves an empty file that finally deletes, and the
		// exception reaches run.
		try {
			pstmt = _con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				//CUSTOMER_KEY,CUSTOMER_NM,CUSTOMER_EMAIL,READING_DATE,READING_TIME,READING_DURATION_COUNT
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("READING_DATE")));
				pwOut.write(",");
				// Every grouped row passed the READING_DURATION filter, so READING_TIME and
				// READING_DURATION_COUNT are not null and skip nullToEmpty.
				pwOut.write(rs.getString("READING_TIME"));
				pwOut.write(",");
				pwOut.write(rs.getString("READING_DURATION_COUNT"));

				pwOut.println();
				pwOut.flush();
			}// end while
			bSaveSuccess = true;
			sql = null;

		} finally {
			try {
				if (pwOut != null)
					pwOut.close();
			} catch (Exception ex) {
			}
			pwOut = null;
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
			}
			rs = null;
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ex) {
			}
			pstmt = null;
			// An empty result deletes the file. A complete, non-empty one is registered with codes
			// "M" and "D", and a failed insert is only logged.
			if (fFilePath.length() == 0) {
				try {
					fFilePath.delete();
				} catch (Exception ex) {
				}
			} else if (bSaveSuccess && fFilePath.length() != 0) {
				try {
					Util.insertNVECARETARGETFILE(_con, _iEcareNo, _lResultSeq, "M", "D", fFilePath.getAbsolutePath());
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}// end makeDurationFile

	/**
	 * 링크 로그 파일 만들기 Method<br>
	 * 
	 * @param _con
	 * @param _sFileDirPath
	 * @param _iEcareNo
	 * @throws Exception
	 */
	public void makeLinkFile(iConnection _con, String _sFileDirPath, int _iEcareNo, long _lResultSeq, String _channelType, String _sStartDt)
			throws Exception {
		// Reads NVECARELINKRESULT instead of receipts. Per recipient it writes the smallest
		// LINK_DT + ' ' + LINK_TM string and the number of link rows, so a recipient with four
		// link rows gets one line ending in 4, and recipients with none get no line.
		logger.debug("EcareRealtimeResultODLCSVFileBatch makeLinkFile: " + _iEcareNo);
		boolean bSaveSuccess = false;
		String sql = null;
		  
		// ORACLE and DB2 share the || form, MSSQL uses + and MySQL CONCAT. The keys are appended
		// into the SQL text as in the other two make methods.
		if (sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")){
			sql =  new StringBuilder()
				.append("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_DATE, LINK_COUNT ")
				.append(" FROM NVECARESENDLOG SL, ( SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
				.append(" MIN(LINK_DT || ' ' || LINK_TM) AS LINK_DATE, COUNT(ECARE_NO) AS LINK_COUNT ")
				.append(" FROM NVECARELINKRESULT WHERE ECARE_NO = ").append(_iEcareNo)
				.append(" AND RESULT_SEQ = ").append(_lResultSeq)
				.append(" GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
				.append(" WHERE SL.ECARE_NO = ").append(_iEcareNo)
				.append(" AND RE.RESULT_SEQ = ").append(_lResultSeq)
				.append(" AND SL.ECARE_NO = RE.ECARE_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
				.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();
		}else if (sDBServer.toUpperCase().equals("MSSQL")){
			sql = new StringBuilder()
					.append(" SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_DATE, LINK_COUNT        \n")
					.append("   FROM NVECARESENDLOG SL,                                                               \n")
					.append("        (SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,                              \n")
					.append("                MIN(LINK_DT + ' ' + LINK_TM) AS LINK_DATE, COUNT(ECARE_NO) AS LINK_COUNT \n")
					.append("           FROM NVECARELINKRESULT                                                        \n")
					.append("          WHERE ECARE_NO = ").append(_iEcareNo).append("                                             \n")
					.append("            AND RESULT_SEQ = ").append(_lResultSeq).append("                                         \n")
					.append("          GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                       \n")
					.append("  WHERE SL.ECARE_NO = ").append(_iEcareNo).append("                                                  \n")
					.append("    AND RE.RESULT_SEQ = ").append(_lResultSeq).append("                                              \n")
					.append("    AND SL.ECARE_NO = RE.ECARE_NO                                                        \n")
					.append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                    \n")
					.append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                                        \n")
					.append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                    \n")
					.toString();
		}else if (sDBServer.toUpperCase().equals("MYSQL")){
			sql = new StringBuilder()
			.append(" SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_DATE, LINK_COUNT        \n")
			.append("   FROM NVECARESENDLOG SL,                                                               \n")
			.append("        (SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,                              \n")
			.append("                MIN(CONCAT(LINK_DT, ' ', LINK_TM)) AS LINK_DATE, COUNT(ECARE_NO) AS LINK_COUNT \n")
			.append("           FROM NVECARELINKRESULT                                                        \n")
			.append("          WHERE ECARE_NO = ").append(_iEcareNo).append("                                             \n")
			.append("            AND RESULT_SEQ = ").append(_lResultSeq).append("                                         \n")
			.append("          GROUP BY ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                       \n")
			.append("  WHERE SL.ECARE_NO = ").append(_iEcareNo).append("                                                  \n")
			.append("    AND RE.RESULT_SEQ = ").append(_lResultSeq).append("                                              \n")
			.append("    AND SL.ECARE_NO = RE.ECARE_NO                                                        \n")
			.append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                    \n")
			.append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                                        \n")
			.append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                    \n")
			.toString();
		}
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;
		fFilePath = new File(new StringBuilder().append(_sFileDirPath).append(File.separator).append(_sStartDt).append(File.separator)
				.append("ec").append(File.separator).append(_iEcareNo).toString());
		if (!fFilePath.exists())
			fFilePath.mkdirs();

		// Same directory as the other two files, with the name ending in _link.csv; it is
		// overwritten on each run.
		fFilePath = new File(new StringBuilder().append(_sFileDirPath).append(File.separator).append(_sStartDt).append(File.separator)
				.append("ec").append(File.separator).append(_iEcareNo).append(File.separator)
				.append(_iEcareNo).append("_").append(_lResultSeq).append("_link.csv").toString());

		// CSV 로그 작성
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		// A failing query leaves an empty file, which finally deletes before the exception reaches
		// run.
		try {
			pstmt = _con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");
				pwOut.write(nullToEmpty(rs.getString("LINK_DATE")));
				pwOut.write(",");
				// LINK_COUNT is a COUNT over at least one grouped row, so it is written without
				// nullToEmpty.
				pwOut.write(rs.getString("LINK_COUNT"));

				pwOut.println();
				pwOut.flush();
			}// end while
			bSaveSuccess = true;
			sql = null;

		} finally {
			try {
				if (pwOut != null)
					pwOut.close();
			} catch (Exception ex) {
			}
			pwOut = null;
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
			}
			rs = null;
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ex) {
			}
			pstmt = null;
			// An empty result deletes the file. A complete, non-empty one is registered on _con
			// with codes "M" and "L".
			if (fFilePath.length() == 0) {
				try {
					fFilePath.delete();
				} catch (Exception ex) {
				}
			} else if (bSaveSuccess && fFilePath.length() != 0) {
				try {
					// A failed insert is only logged, so the link file stays on disk without a
					// record and run continues to the 'E' update.
					Util.insertNVECARETARGETFILE(_con, _iEcareNo, _lResultSeq, "M", "L", fFilePath.getAbsolutePath());
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}// end makeLinkFile

	/**
	 * Applied to the customer and date text columns of all three CSV writers; the count and sum
	 * columns are written directly.
	 */
	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}// end EcareRealtimeResultODLCSVFileBatch
