/*
 * Builds per-send report rows and customer CSV files for finished Ecare sends, driven by the batch
 * runner through run. run reads its settings from the context and picks its targets, either by
 * report start date or by one manually given ECARE_NO and RESULT_SEQ. It marks each target 'RW'
 * and commits before any report work starts. It then runs the helpers in a fixed order for each
 * target: delete, insert, count update, files, then 'RE'. Two connections are shared across the
 * helpers: connUpdate carries every status and report write, and connSelect serves the reads and
 * the file registration done inside makeFile.
 */
package com.ralbefen.common.batch.ec.schedule;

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
 * Batch that copies finished Ecare send results into NVECARERPTSENDRESULT and writes their success
 * and fail CSV files (recorded in NVECARETARGETFILE). Each result row moves from LOG_STS 'DE' to
 * 'RW' while it is collected, and to 'RE' once its report row and files are made.
 */
public class EcareScheduleResultBatch implements Batch {
	/**
	 * One static logger is shared by every instance; run logs the select statement, the per-item
	 * counts and each failure through it.
	 */
	public static Logger logger = Logger.getLogger(EcareScheduleResultBatch.class);
	/**
	 * Reset from "_db.server" on each run. Only an upper-cased value of "ORACLE" selects the NVL
	 * form of the count update; any other non-null value gets COALESCE.
	 */
	public String sDBServer = null;

	public void run(ScrProperties context) {
		logger.info(" * EcareScheduleResultBatch run.");

		sDBServer = (String) context.get("_db.server");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		boolean bMakeSuccessFile = false;

		// Root folder for the CSV files; makeFile builds <root>/<START_DT>/ec/<ECARE_NO>/ beneath
		// it.
		String sMakeFilePath = (String) context.get("batch.file.dir");

		// Compared as text against START_DT, so the batch query keeps only results that start on
		// or after this value. The manual query ignores it.
		String sReportStartDate = (String) context.get("_report.start.date");

		/**
		 * 수동 수행을 위한 파라미터
		 */
		int iRequestEcareNo = -1;
		// -1 marks batch mode. When "request.ecare.no" is set, "request.result.seq" must be set
		// too, or parsing fails here, outside the try, and run ends before any connection is
		// taken.
		long iRequestEcareResultSeq = -1;
		if (context.get("request.ecare.no") != null) {
			iRequestEcareNo = Integer.parseInt((String) context.get("request.ecare.no"));
			iRequestEcareResultSeq = Long.parseLong((String) context.get("request.result.seq"));
		}

		// 사이트별 추가 조건 설정
		String addWhereSql = null;
		// A missing site name counts as empty. Only one exact site name adds SERVICE_TYPE 'B' to
		// the batch query's service filter; every other site keeps 'S' alone.
		String sSiteName = (String) context.get("site.name");
		sSiteName = (sSiteName == null) ? "" : sSiteName;
		if (sSiteName.equals("citibank"))
			addWhereSql = " OR A.SERVICE_TYPE = 'B'";
		else
			addWhereSql = "";

		// 데이터 추출
		String m_sCheckQuery = null;
		// The batch query takes only rows in LOG_STS 'DE' with RESULT_STS 'XE' and sub type 'S' or
		// 'B'. GROUP BY lists each result pair once. The manual query has no status filter, so a
		// pair in any state can be reprocessed, e.g. ECARE_NO 12, RESULT_SEQ 3.
		if (iRequestEcareNo == -1) {
			// 배치 실행: 결과 집계 대상 조회
			m_sCheckQuery = new StringBuffer().append(" SELECT B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE    \n").append("   FROM NVECAREMSG A, NVECARESENDRESULT B                       \n").append("  WHERE A.ECARE_NO = B.ECARE_NO                                 \n").append("    AND B.START_DT >= '" + sReportStartDate + "'                \n").append("    AND (A.SERVICE_TYPE = 'S' " + addWhereSql + ")   \n").append("    AND A.SUB_TYPE IN ( 'S' , 'B' )                             \n").append("    AND ( B.LOG_STS = 'DE' AND B.RESULT_STS = 'XE')             \n").append("  GROUP BY B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n").toString();
		} else {
			// 수동 수행: 지정된 ECARE_NO, RESULT_SEQ 조회
			m_sCheckQuery = new StringBuffer().append(" SELECT B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n").append("   FROM NVECAREMSG A, NVECARESENDRESULT B                    \n").append("  WHERE A.ECARE_NO = B.ECARE_NO                              \n").append("    AND B.ECARE_NO = '" + iRequestEcareNo + "'               \n").append("    AND B.RESULT_SEQ = " + iRequestEcareResultSeq + "        \n").toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();

		int deleteCount = 0;
		int updateCount = 0;
		// Holds the count-update SQL chosen by database type below;
		// updateODLCntNVECARERPTSENDRESULT binds it.
		String updateODLurationCnt = null;
		try {
			// Two connections keep the open result set on connSelect apart from the commits issued
			// on connUpdate.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			// With auto-commit off, the writes for one target stay pending until its explicit
			// commit, so a rollback can undo them together.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			try {
				// NVSERVERINFO.SUCS_RESULT_FILE_DOWNLOAD_YN 에 따라 SUCESS.CSV
				// 를 만들건지 판단함
				pstmtSelect = connSelect.prepareStatement("SELECT SUCS_RESULT_FILE_DOWNLOAD_YN FROM NVSERVERINFO");
				// Only the first NVSERVERINFO row counts. "Y" enables the success file. A missing
				// row, a read error or any other value leaves it disabled here. A null or empty
				// value leaves the flag at its initial false.
				rsSelect = pstmtSelect.executeQuery();
				if (rsSelect.next()) {
					String tmp = rsSelect.getString("SUCS_RESULT_FILE_DOWNLOAD_YN");
					if (tmp != null && tmp.length() != 0)
						bMakeSuccessFile = tmp.equals("Y");
				} else
					bMakeSuccessFile = false;
			} catch (Exception e) {
				bMakeSuccessFile = false;
			} finally {
				// Close errors are swallowed, and the references are cleared so pstmtSelect and
				// rsSelect can be reused for the target query.
				try {
					rsSelect.close();
					rsSelect = null;
				} catch (Exception e) {
					rsSelect = null;
				}
				try {
					pstmtSelect.close();
					pstmtSelect = null;
				} catch (Exception e) {
					pstmtSelect = null;
				}
			}
			// nvserverinfo 에서 읽지 못 했을때 context 에서 수정됐는지 비교해서
			// 설정하기
			if (!bMakeSuccessFile) {
				try {
					// The fallback works only if "_make.success.file" holds a Boolean. A missing
					// key fails on unboxing and a String fails on the cast; both are caught, and
					// the flag stays false.
					bMakeSuccessFile = (Boolean) context.get("_make.success.file");
				} catch (Exception e) {

				}
			}

			// **********************************************************************
			// nvEcareSendResult, nvEcareRptSendResult 결과테이블 UPDATE Start
			// **********************************************************************
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			logger.info(pstmtSelect.toString());
			rsSelect = pstmtSelect.executeQuery();

			int iEcareNo = -1;
			long lResultSeq = 0;
			String sChannelType = "M";
			String sStartDt = null;
			// Each selected row is marked 'RW' before it is queued. The insert step copies only
			// rows still in 'RW' with 'XE', so this update must run first. A row that throws here
			// is logged, skipped and not queued.
			while (rsSelect.next()) {
				try {
					iEcareNo = rsSelect.getInt("ECARE_NO");
					// RESULT_SEQ is read as text and parsed to long. A non-numeric value throws
					// into the per-row catch, so that row is neither marked nor queued.
					lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
					sStartDt = rsSelect.getString("START_DT");
					sChannelType = rsSelect.getString("CHANNEL_TYPE");

					// Adds the rows each mark changed. Three selected pairs matching one send
					// result each give a logged count of 3.
					updateCount += updateNVSENDRESULT(connUpdate, iEcareNo, lResultSeq, "RW");
					m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq, sStartDt, sChannelType));
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			// Committing the 'RW' marks here keeps them in place even when a later per-item
			// rollback undoes that item's report work.
			connUpdate.commit();

			logger.info("Ecare schedule select. Log_sts update count: " + updateCount);
			updateCount = 0;

			if(sDBServer.toUpperCase().equals("ORACLE")) {
				/***
				 *  오라클은 NVL 함수로 처리하고,
				 *  그 외 DB 는 COALESCE 함수를 사용한다.
				 */
				updateODLurationCnt =  " UPDATE NVECARERPTSENDRESULT							                                              "
									 + "    SET    DURATION_CNT = (SELECT NVL(SUM(VALIDOPEN_CNT), 0) AS DURATION_CNT           "
									 + "                      		 FROM   NVECARERPTDURATION                                                  "
									 + "                      		WHERE  ECARE_NO = ?                                                      "
									 + "                      		  AND  RESULT_SEQ = ?),                                                   "
									 + "         	 OPEN_CNT    = (SELECT NVL(SUM(OPEN_CNT), 0) AS OPEN_CNT                        "
									 + "                      		 FROM   NVECARERPTOPEN                                                      "
									 + "                      		WHERE  ECARE_NO = ?                                                      "
									 + "                      		  AND  RESULT_SEQ = ?),                                                   "
									 + "             LINK_CNT    = (SELECT NVL(SUM(LINK_CNT), 0) AS LINK_CNT                        "
									 + "                      		 FROM   NVECARERPTLINK                                                      "
									 + "                      		WHERE  ECARE_NO = ?                                                      "
									 + "                      		  AND  RESULT_SEQ = ?)                                             "
									 + "  WHERE  ECARE_NO = ?                                                      				 			  "
									 + "    AND    RESULT_SEQ = ?                                                   		 				      ";
			} else {
				updateODLurationCnt = " UPDATE NVECARERPTSENDRESULT                                                      "
					 	+ "    SET DURATION_CNT = (SELECT COALESCE(SUM(VALIDOPEN_CNT), 0) AS DURATION_CNT           "
					 	+ "                          FROM NVECARERPTDURATION                                          "
						+ "                          		WHERE ECARE_NO = ?                                       "
						+ "                      	       		  AND  RESULT_SEQ = ?),                              "
						+ "         	 OPEN_CNT    = (SELECT COALESCE(SUM(OPEN_CNT), 0) AS OPEN_CNT                   "
						+ "                                   FROM NVECARERPTOPEN                                    "
						+ "                                   		WHERE ECARE_NO = ?                               "
						+ "                              	       		  AND RESULT_SEQ = ?),                           "
						+ "             LINK_CNT    = (SELECT COALESCE(SUM(LINK_CNT), 0) AS LINK_CNT                   "
						+ "                                   FROM NVECARERPTLINK                                     "
						+ "                                   		WHERE ECARE_NO = ?                                "
						+ "                              	       		  AND RESULT_SEQ = ?)                            "
						+ "   WHERE ECARE_NO = ?                                                              		 "
						+ "     AND RESULT_SEQ = ?                                                                     ";
			}

			// The target cursor is fully read into m_alEcareDtos, so it can be closed now.
			// connSelect stays open for makeFile's reads.
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception e) {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			} catch (Exception e) {
				pstmtSelect = null;
			}

			// Per item the order is delete, insert, count update, files, then 'RE'. Its writes on
			// connUpdate are committed together, so a failure rolls them back and leaves LOG_STS at
			// 'RW'. Only the manual query selects such a row again, since the batch query takes 'DE'
			// only. One failing item is logged and the loop goes on.
			for (int i = 0; i < m_alEcareDtos.size(); i++) {
				try {
					EcareDto dto = m_alEcareDtos.get(i);
					iEcareNo = dto.getNo();
					lResultSeq = dto.getResultSeq();
					sStartDt = dto.getStartDt();
					sChannelType = dto.getChannelType();

					// Deleting first means a rerun for the same pair replaces its report row
					// rather than adding a second one.
					deleteCount = deleteNVECARERPTSENDRESULT(connUpdate, iEcareNo, lResultSeq);

					// Copies only a source row still in 'RW' with RESULT_STS 'XE'. For a manual
					// pair whose RESULT_STS is not 'XE', the delete removes its old report row and
					// this copies nothing, so the count update then changes 0 rows.
					updateCount = insertNVECARERPTSENDRESULT(connUpdate, iEcareNo, lResultSeq);

					// Overwrites the insert count, so the logged update count is the number of
					// report rows that got new DURATION, OPEN and LINK totals.
					updateCount = updateODLCntNVECARERPTSENDRESULT(updateODLurationCnt, connUpdate, iEcareNo, lResultSeq);

					logger.info("iEcareNo: " + iEcareNo + ", lResultSeq: " + lResultSeq + ", delete count: " + deleteCount + ", update count: " + updateCount);

					// 성공 CSV 파일(설정된 경우), 실패 CSV 파일 생성
					if (bMakeSuccessFile)
						makeFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt, true);
					// The fail file is attempted for every target, even when the success file is
					// turned off.
					makeFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt, false);

					/**
					 * 처리 완료 후 LOG_STS 를 RE 로 변경한다
					 */
					updateNVSENDRESULT(connUpdate, iEcareNo, lResultSeq, "RE");
					connUpdate.commit();
					logger.info("[EcareScheduleResultBatch] EcareNo: " + iEcareNo + " ResultSeq: " + lResultSeq + " completed");
				} catch (Exception e) {
					// This rolls back only connUpdate work: the delete, insert, counts and 'RE'.
					// CSV files already written stay on disk, and makeFile returns early for them
					// on a later run.
					connUpdate.rollback();
					logger.error(e.getMessage(), e);
				}
			}

			// **********************************************************************
			// nvEcareSendResult, nvEcareRptSendResult 결과테이블 UPDATE End
			// **********************************************************************

			// 최종 커밋
			connSelect.commit();
			connUpdate.commit();

			m_alEcareDtos = null;
			m_sCheckQuery = null;
		} catch (Exception e) {
			// Reached on connection, setup or query failures outside the per-item catch. The 'RW'
			// marks committed at the first commit are not undone by these rollbacks.
			try {
				connSelect.rollback();
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
			try {
				connUpdate.rollback();
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
			logger.error(e.getMessage(), e);
			m_alEcareDtos = null;
			m_sCheckQuery = null;
		} finally {
			// rsSelect and pstmtSelect may already be null here; the resulting exceptions are
			// caught and ignored.
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception e) {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			} catch (Exception e) {
				pstmtSelect = null;
			}
			try {
				// Each connection is handed back through Conn.free even after a failure; a failing
				// release is ignored.
				Conn.free(connSelect);
				connSelect = null;
			} catch (Exception e) {
				connSelect = null;
			}
			try {
				Conn.free(connUpdate);
				connUpdate = null;
			} catch (Exception e) {
				connUpdate = null;
			}

			logger.info(" * EcareScheduleResultBatch end.");
		}
	}

	/**
	 * RPT 에서 이전 자료를 지운다.
	 * 
	 * @param _con
	 * @param _iEcareNo
	 * @param _lResultSeq
	 * @return
	 * @throws SQLException
	 */
	public int deleteNVECARERPTSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		// Returns the number of report rows removed, 0 if none existed.
		iPreparedStatement pstmt = null;

		// Returns how many report rows were removed for the pair, 0 when there were none.
		String deleteRptSendResult = "DELETE FROM NVECARERPTSENDRESULT WHERE ECARE_NO = ? AND RESULT_SEQ = ?";

		try {
			pstmt = _con.prepareStatement(deleteRptSendResult);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			return pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			pstmt = null;
			// Clearing _con only drops this method's local reference; the caller's connection
			// stays open.
			_con = null;
		}
	}

	/**
	 * 새로운 Ecare 결과 통계 자료를 저장한다.
	 * 
	 * @param _con
	 * @param _iEcareNo
	 * @param _lResultSeq
	 * @return
	 * @throws SQLException
	 */
	public int insertNVECARERPTSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		// Copies one NVECARESENDRESULT row into the report table and returns the number copied, 0
		// or more. START_DT fills both REPORT_DT and START_DT. LOG_STS is copied while the source
		// is 'RW', and the later 'RE' update touches only the source table, so the report row
		// keeps 'RW'.
		iPreparedStatement pstmt = null;

		StringBuffer insertRptSendResult = new StringBuffer();
		insertRptSendResult.append(" INSERT INTO NVECARERPTSENDRESULT (ECARE_NO, RESULT_SEQ, RESULT_STS, REPORT_DT, SEND_CNT,                       ");
		insertRptSendResult.append("                                   SUCCESS_CNT, UNKNOWN_USER_CNT, UNKNOWN_HOST_CNT, SMTP_EXCEPT_CNT,            ");
		insertRptSendResult.append("                                   NO_ROUTE_CNT, REFUSED_CNT, ETC_EXCEPT_CNT, INVALID_ADDRESS_CNT,              ");
		insertRptSendResult.append("                                   LOG_STS, RESEND_STS, RETURNMAIL_CNT, START_DT, START_TM, END_DT, END_TM)     ");
		insertRptSendResult.append("   SELECT ECARE_NO, RESULT_SEQ, RESULT_STS, START_DT, SEND_CNT,SUCCESS_CNT, UNKNOWN_USER_CNT, UNKNOWN_HOST_CNT, ");
		insertRptSendResult.append("          SMTP_EXCEPT_CNT, NO_ROUTE_CNT, REFUSED_CNT, ETC_EXCEPT_CNT, INVALID_ADDRESS_CNT, LOG_STS, RESEND_STS, ");
		insertRptSendResult.append("          RETURNMAIL_CNT, START_DT, START_TM, END_DT, END_TM                                                    ");
		insertRptSendResult.append("     FROM NVECARESENDRESULT                                                                                     ");
		insertRptSendResult.append("    WHERE ECARE_NO = ?                                                                                          ");
		insertRptSendResult.append("      AND RESULT_SEQ = ?                                                                                        ");
		insertRptSendResult.append("      AND LOG_STS IN ('RW')                                                                                     ");
		insertRptSendResult.append("      AND RESULT_STS = 'XE'                                                                                     ");

		try {
			pstmt = _con.prepareStatement(insertRptSendResult.toString());
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);

			return pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * Ecare 실행 결과 LOG_STS를 변경한다.
	 * 
	 * @param _con
	 * @param _iEcareNo
	 * @param _lResultSeq
	 * @param status
	 * @return
	 * @throws SQLException
	 */
	public int updateNVSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq, String status) throws SQLException {
		// Sets LOG_STS for every row with this ECARE_NO and RESULT_SEQ and returns how many
		// changed, 0 when none match.
		iPreparedStatement pstmt = null;
		int cnt = 0;
		// run passes 'RW' when a target is queued and 'RE' once its report row and files are done.
		String updateSendResult = "UPDATE NVECARESENDRESULT SET LOG_STS = ? " + "WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
		try {
			pstmt = _con.prepareStatement(updateSendResult);
			pstmt.setString(1, status);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, _lResultSeq);

			cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * csv 파일 생성 그리고 nvecaretargetfile 테이블 저장
	 * 
	 * @param _con
	 * @param _sFileDirPath
	 * @param _iEcareNo
	 * @param _lResultSeq
	 * @param _channelType
	 * @param _sStartDt
	 * @param bSuccess
	 * @throws Exception
	 */
	public void makeFile(iConnection _con, String _sFileDirPath, int _iEcareNo, long _lResultSeq, String _channelType, String _sStartDt, boolean bSuccess) throws Exception {
		if (bSuccess)
			logger.info(" * EcareScheduleResultBatch make success csv EcareNo: " + _iEcareNo);
		else
			logger.info(" * EcareScheduleResultBatch make fail csv EcareNo: " + _iEcareNo);

		boolean bSaveSuccess = false;
		// Rows with ERROR_CD '250' go to the success file and all other codes to the fail file. A
		// row whose ERROR_CD is NULL matches neither condition, so it appears in neither file.
		String sSuccessQuery = new StringBuffer().append(" SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL  \n").append("   FROM NVECARESENDLOG                                               \n").append("  WHERE ECARE_NO = " + _iEcareNo + "                                 \n").append("    AND RESULT_SEQ = " + _lResultSeq + "                             \n").append("    AND ERROR_CD = '250'                                             \n").toString();

		String sFailQuery = new StringBuffer().append(" SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, ERROR_CD  \n").append("   FROM NVECARESENDLOG                                                         \n").append("  WHERE ECARE_NO = " + _iEcareNo + "                                           \n").append("    AND RESULT_SEQ = " + _lResultSeq + "                                       \n").append("    AND ERROR_CD <> '250'                                                      \n").toString();

		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		PrintWriter pwOut = null;

		File fFilePath = null;

		// Each level is created separately, parent before child, because mkdir makes only one
		// level. A failed mkdir is not checked; it shows up later when FileWriter cannot open the
		// file.
		if (!new File(_sFileDirPath).exists()) {
			new File(_sFileDirPath).mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sStartDt).exists()) {
			new File(_sFileDirPath + File.separator + _sStartDt).mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sStartDt + File.separator +"ec").exists()) {
			new File(_sFileDirPath + File.separator + _sStartDt +File.separator+"ec").mkdir();
		}
		
		if (!new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec"+ File.separator + _iEcareNo).exists()) {
			new File(_sFileDirPath + File.separator + _sStartDt+ File.separator + "ec"+ File.separator + _iEcareNo).mkdir();
		}

		// Logs whether the per-ECARE_NO folder exists, then its path, for tracing file creation.
		logger.info("new File(_sFileDirPath + File.separator + _sStartDt + File.separator + \"ec\""+ "+ File.separator + _iEcareNo).exists() "+ new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec"+ File.separator + _iEcareNo).exists());
		logger.info(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec" + File.separator + _iEcareNo);
			
		
		if (bSuccess)
		{
			fFilePath = new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec" + File.separator + _iEcareNo);
		// For ECARE_NO 12 and RESULT_SEQ 3 this gives <root>/<START_DT>/ec/12/12_3_success.csv;
		// the assignment above is replaced at once.
		fFilePath = new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec" + File.separator + _iEcareNo+ File.separator + _iEcareNo + "_" + _lResultSeq + "_" + "success.csv");
		}
		else
		{
			fFilePath = new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec" + File.separator + _iEcareNo);
		fFilePath = new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "ec" + File.separator + _iEcareNo+ File.separator + _iEcareNo + "_" + _lResultSeq + "_" + "fail.csv");
		}
		// An existing file is left as is: no query runs and nothing is recorded in
		// NVECARETARGETFILE, so reruns never rewrite a CSV.
		if (fFilePath.exists())
			return;

		// Opened before the try, so if the query fails the finally block still closes the file and
		// can delete it while it is empty.
		pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

		try {
			if (bSuccess)
				pstmt = _con.prepareStatement(sSuccessQuery);
			else
				pstmt = _con.prepareStatement(sFailQuery);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Fields are joined with commas. Only the customer columns pass through nvlCsv;
				// SEND_DT, SEND_TM and ERROR_CD are written as returned.
				pwOut.write(rs.getString("SEND_DT"));
				pwOut.write(",");
				pwOut.write(rs.getString("SEND_TM"));
				pwOut.write(",");
				pwOut.write(nvlCsv(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nvlCsv(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nvlCsv(rs.getString("CUSTOMER_EMAIL")));
				if (!bSuccess) {
					pwOut.write(",");
					pwOut.write(rs.getString("ERROR_CD"));
				}
				pwOut.println();
				pwOut.flush();
			}

			bSaveSuccess = true;
			sSuccessQuery = null;
			sFailQuery = null;
		} finally {
			try {
				if (pwOut != null)
					pwOut.close();
				pwOut = null;
			} catch (Exception e) {
				pwOut = null;
			}
			try {
				if (rs != null)
					rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
			try {
				if (pstmt != null)
					pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				pstmt = null;
			}

			// A query with no rows leaves a zero-length file, which is deleted, so no file and no
			// record remain. A non-empty file is recorded only when the whole result set was
			// written.
			if (fFilePath.length() == 0) {
				try {
					fFilePath.delete();
				} catch (Exception e) {

				}
			} else if (bSaveSuccess == true && fFilePath.length() != 0) {
				try {
					// Records the file with type "S" for success and "F" for fail, using the
					// absolute path. A failure here is logged and not rethrown, so run still marks
					// the item 'RE'.
					Util.insertNVECARETARGETFILE(_con, _iEcareNo, _lResultSeq, "M", bSuccess ? "S" : "F", fFilePath.getAbsolutePath());
				} catch (Exception ex) {
					logger.info("Already file " + fFilePath.getAbsolutePath() + "exist");
					logger.error(ex.getMessage());
				}
			}

			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * Turns a null column into an empty CSV field; any other value is returned unchanged.
	 */
	private static String nvlCsv(String s) {
		return s == null ? "" : s;
	}

	/**
	 * RPT 에서 insert한 이후에 통계현황 cnt를 업데이트한다.
	 * 
	 * @param _sql
	 * @param _con
	 * @param _iEcareNo
	 * @param _resultSeq
	 * @return
	 * @throws SQLException
	 */
	public int updateODLCntNVECARERPTSENDRESULT(String _sql, iConnection _con, int _iEcareNo, long _resultSeq) throws SQLException {
		// _sql must be one of the two statements built in run. Parameters alternate ECARE_NO and
		// RESULT_SEQ across the DURATION, OPEN and LINK subqueries and the outer WHERE, eight in
		// all. Each sum defaults to 0 when no rows exist. The method returns the report rows
		// updated, 0 when the insert copied none.
		iPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _resultSeq);
			pstmt.setInt(3, _iEcareNo);
			pstmt.setLong(4, _resultSeq);
			pstmt.setInt(5, _iEcareNo);
			pstmt.setLong(6, _resultSeq);
			pstmt.setInt(7, _iEcareNo);
			pstmt.setLong(8, _resultSeq);
			cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			pstmt = null;
			_con = null;
		}
	}
}
