/*
 * Finds e-bill send results from the report start date onward whose logs are in an error state,
 * writes success and failure CSV files for each one from the send log, and registers each
 * non-empty file. run claims each result by setting its LOG_STS to RW, then calls makeFile twice
 * (success, then failure) and marks the result RE. Two pooled connections are used: one for reads
 * and file registration, one for status updates. Every helper commits its connection in its
 * finally block, so each status change takes effect at once. If anything throws, run puts back the
 * original LOG_STS of results not yet finished.
 */
package com.ralbefen.common.batch.eb.schedule;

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
import java.util.Objects;

import org.apache.log4j.Logger;

public class EBillScheduleResultBatch implements Batch {
	public static Logger logger = Logger.getLogger(EBillScheduleResultBatch.class);

	/**
	 * Reads batch.file.dir as the root folder for output files and _report.start.date as the lower
	 * bound on START_DT, bound as a string. Errors are logged, not rethrown.
	 */
	public void run(ScrProperties context) {
		logger.info(" * EBillScheduleResultBatch run");
		iConnection connSelect = null;
		iConnection connUpdate = null;
		String  sMakeFilePath = (String)context.get("batch.file.dir");
		String sReportStartDate = (String)context.get("_report.start.date");
		StringBuffer sbQuery = new StringBuffer();
		// Picks results with RESULT_STS XE and LOG_STS LE or DE, for service type S, with
		// RESEND_YN still null. Grouping by every selected column collapses identical rows that
		// the join could produce.
		sbQuery.append("SELECT B.BILL_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE, A.PAYMENT_DT, B.RESEND_RETRY_CNT ");      
		sbQuery.append(", B.LOG_STS ");
		sbQuery.append(" FROM  NVBILLMSG A, NVBILLSENDRESULT B ");
		sbQuery.append(" WHERE A.BILL_NO = B.BILL_NO AND ");
		sbQuery.append(" B.START_DT >=  ? AND ");
		sbQuery.append(" A.SERVICE_TYPE = 'S' AND ");
		sbQuery.append(" B.RESEND_YN IS NULL  AND ");
		sbQuery.append(" ( B.LOG_STS in ('LE', 'DE') AND B.RESULT_STS = 'XE' ) ");
		sbQuery.append(" GROUP BY B.BILL_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE, A.PAYMENT_DT, B.RESEND_RETRY_CNT, B.LOG_STS ");
		String sCheckQuery = sbQuery.toString();
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		int iEcareNo = -1;
		long lResultSeq = 0;
		String sSendCnt = "1";
		String sPaymentDt = null;
		ArrayList<EcareDto> ecareDtos = new ArrayList<EcareDto>();
		ArrayList<String> logStsList = new ArrayList<String>();
		// iDone counts results that reached RE; the catch block starts restoring from this index.
		int iDone = 0;

		try {
			connSelect = Conn.get();
			connUpdate = Conn.get();
			// Auto-commit is off, but the helpers commit after each statement, so the final
			// commits only cover work still pending.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			pstmtSelect = connSelect.prepareStatement(sCheckQuery);
			pstmtSelect.setString(1, sReportStartDate);
			rsSelect = pstmtSelect.executeQuery();
            while (rsSelect.next()) {
				iEcareNo = rsSelect.getInt("BILL_NO");
				// RESULT_SEQ is read as a string and parsed; a null or non-numeric value throws
				// and sends run to the catch block.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
				sPaymentDt = rsSelect.getString("PAYMENT_DT");
				sSendCnt =  rsSelect.getString("RESEND_RETRY_CNT");
				logger.info("rsSelect.next()");
				logger.info("iEcareNo " + iEcareNo);

				// Each call commits on its own; if a later step fails, run() puts back the LOG_STS
				// read here for every result not yet marked RE.
				String sLogSts = rsSelect.getString("LOG_STS");
				// Moving the row to RW means the LE/DE filter above no longer matches it while it
				// is being processed.
				updateNVSENDRESULT( connUpdate, iEcareNo, lResultSeq, "RW");
				ecareDtos.add(new EcareDto(iEcareNo, lResultSeq, sPaymentDt, sSendCnt));
				logStsList.add(sLogSts);
			}
			
			// Closed before the second loop because makeFile and selectLastRetryCnt run their own
			// queries on connSelect.
			try { rsSelect.close(); rsSelect = null; } catch (Exception ignore) { rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception ignore) { pstmtSelect = null; }
			
			// The values are taken back from the DTO and passed as makeFile's start-date and
			// send-count arguments, so the date folder is named from what getStartDt returns.
			for (int i = 0; i < ecareDtos.size(); i++) {
				EcareDto dto = ecareDtos.get(i);			
				iEcareNo = dto.getNo();
				lResultSeq = dto.getResultSeq();
				sPaymentDt = dto.getStartDt();
				sSendCnt = dto.getChannelType();
				// 성공파일만들기
				makeFile( connSelect, sMakeFilePath, iEcareNo, lResultSeq, sSendCnt, sPaymentDt, true);
				// 실패파일 생성
				makeFile( connSelect, sMakeFilePath, iEcareNo, lResultSeq, sSendCnt, sPaymentDt, false);
				// 성공여부파일업데이트
				updateNVSENDRESULT( connUpdate, iEcareNo, lResultSeq, "RE");
				// Set only after the RE update. With three results and a failure on index 1, iDone
				// stays 1 and indices 1 and 2 are restored.
				iDone = i + 1;
			}
			connSelect.commit();
			connUpdate.commit();
		} catch (Exception e) {
			// Rollback only discards uncommitted work; the RW and RE updates were already
			// committed by updateNVSENDRESULT.
			try {
				if (connSelect != null) connSelect.rollback();
			} catch (SQLException c) {
				logger.error( c.getMessage());
			}
			try {
				if (connUpdate != null) connUpdate.rollback();
			} catch (SQLException c) {
				logger.error( c.getMessage());
			}
			// Each restore is tried on its own, so one failed update does not stop the rest.
			for (int j = iDone; j < logStsList.size(); j++) {
				try {
					updateNVSENDRESULT( connUpdate, ecareDtos.get(j).getNo(), ecareDtos.get(j).getResultSeq(), logStsList.get(j));
				} catch (SQLException c) {
					logger.error( c.getMessage());
				}
			}
			logger.error( e.getMessage(), e);
		} finally {
			ecareDtos = null;
			sCheckQuery = null;
			// Covers the exception path. On the normal path these are already null, and the
			// resulting NullPointerException is swallowed.
			try { rsSelect.close(); rsSelect = null; } catch (Exception ignore) { rsSelect = null; }
			try { pstmtSelect.close(); pstmtSelect = null; } catch (Exception ignore) { pstmtSelect = null; }
			try { Conn.free(connSelect); connSelect = null; } catch (Exception ignore) { connSelect = null; }
			try { Conn.free(connUpdate); connUpdate = null; } catch (Exception ignore) { connUpdate = null; }
		}
	}

	/**
	 * Removes the report rows for one bill and result and returns the count. The commit in finally
	 * runs whether or not the delete succeeded.
	 */
	public int deleteNVBILLRPTSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq) throws java.sql.SQLException {
		iPreparedStatement pstmt = null;
		int cnt = 0;
		String deleteRptSendResult = "DELETE FROM NVBILLRPTSENDRESULT WHERE BILL_NO = ? AND RESULT_SEQ = ?";
		try {
			pstmt = _con.prepareStatement(deleteRptSendResult);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			try {
				_con.commit();
			} catch (Exception ignore) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ignore) {
			}
			pstmt = null;
			_con = null;
		}
		return cnt;
	}

	/**
	 * Copies one NVBILLSENDRESULT row into NVBILLRPTSENDRESULT, but only while its LOG_STS is RW
	 * and RESULT_STS is XE. It inserts 0 rows before run claims the result or after it is marked
	 * RE. START_DT fills both REPORT_DT and START_DT.
	 */
	public int insertNVBILLRPTSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq) throws java.sql.SQLException {
		iPreparedStatement pstmt = null;
		int cnt = 0;
		String insertRptSendResult =
			"INSERT INTO NVBILLRPTSENDRESULT ("
				+ "BILL_NO, RESULT_SEQ, RESULT_STS, REPORT_DT, SEND_CNT, SUCCESS_CNT, UNKNOWN_USER_CNT, UNKNOWN_HOST_CNT,"
				+ " SMTP_EXCEPT_CNT,  NO_ROUTE_CNT, REFUSED_CNT, ETC_EXCEPT_CNT, INVALID_ADDRESS_CNT, LOG_STS, RESEND_STS,"
				+ " RETURNMAIL_CNT,  START_DT, START_TM, END_DT, END_TM) SELECT BILL_NO, RESULT_SEQ, RESULT_STS, START_DT,"
				+ " SEND_CNT,SUCCESS_CNT, UNKNOWN_USER_CNT, UNKNOWN_HOST_CNT,  SMTP_EXCEPT_CNT, NO_ROUTE_CNT, REFUSED_CNT,"
				+ " ETC_EXCEPT_CNT, INVALID_ADDRESS_CNT, LOG_STS, RESEND_STS, RETURNMAIL_CNT, START_DT, START_TM, END_DT,"
				+ " END_TM FROM NVBILLSENDRESULT WHERE BILL_NO = ? AND RESULT_SEQ = ?"
				+ " AND LOG_STS in ('RW') AND RESULT_STS = 'XE'";

		try {
			pstmt = _con.prepareStatement(insertRptSendResult);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			try {
				_con.commit();
			} catch (Exception ignore) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ignore) {
			}
			pstmt = null;
			_con = null;
		}
		return cnt;
	}

	/**
	 * Sets LOG_STS for one bill and result and returns the rows changed, 0 if none match. The
	 * commit in finally also runs when executeUpdate throws, committing anything else pending on
	 * the connection before the exception propagates.
	 */
	public int updateNVSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq, String status) throws java.sql.SQLException {
		iPreparedStatement pstmt = null;
		int cnt = 0;
		String updateSendResult = "UPDATE NVBILLSENDRESULT SET LOG_STS = ? WHERE BILL_NO = ? AND RESULT_SEQ = ?";

		try {
			pstmt = _con.prepareStatement(updateSendResult);
			pstmt.setString(1, status);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			try {
				_con.commit();
			} catch (Exception ignore) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception ignore) {
			}
			pstmt = null;
			_con = null;
		}
		return cnt;
	}

	/**
	 * Writes the success or failure CSV for one result into <dir>/<startDt>/eb/<billNo>/, deletes
	 * it if empty, and otherwise registers it through Util.insertNVBILLTARGETFILE.
	 */
	public void makeFile(
		iConnection _con,
		String _sFileDirPath,
		int _iEcareNo,
		long _lResultSeq,
		String _sSendCnt,
		String _sStartDt,
		boolean bSuccess)
			throws java.lang.Exception {
		// Any send count other than the exact string "1", such as "2" or "0", counts as a retry
		// and opens the success file in append mode. A null count throws here.
		boolean bRetry = (!_sSendCnt.equals("1") ? true : false); // 재전송여부

		if (bSuccess) {
			logger.info(" * EBillScheduleResultBatch make success csv" + " EcareNo: " + _iEcareNo + ", ResendCnt [" + _sSendCnt + "]");
		} else {
			logger.info(" * EBillScheduleResultBatch make fail csv" + " EcareNo: " + _iEcareNo + ", ResendCnt [" + _sSendCnt + "]");
		}

		// The failure file is written only for the latest retry. With count "1" and a highest
		// count of 2 it returns without touching the file; with "2" and 2 it writes. A non-numeric
		// count throws NumberFormatException.
		if (!bSuccess) {
			int iLastRetry = 0; // 마지막 재전송회수
			int iCurrentRetry = Integer.parseInt(_sSendCnt);
			iLastRetry = selectLastRetryCnt(_con, _iEcareNo);
			// 현재 재전송 회수와 마지막 재전송 회수가 다르면 그냥 return
			if (iLastRetry != iCurrentRetry)
				return;
		}
		boolean bSaveSuccess = false; // 로그파일 생성 성공 여부 체크
		StringBuffer sbSuccessQuery = new StringBuffer();
		// Log rows of this result with ERROR_CD 250.
		sbSuccessQuery.append("SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, SLOT1");
		sbSuccessQuery.append(" FROM NVBILLSENDLOG WHERE BILL_NO = " + _iEcareNo + " AND RESULT_SEQ = " + _lResultSeq + " AND ERROR_CD = '250'");
		String sSuccessQuery = sbSuccessQuery.toString();
		StringBuffer sbFailQuery = new StringBuffer();
		// Two parts joined by UNION ALL. The first takes rows of this result whose codes are
		// outside the five listed. The second takes rows of any result of the bill with codes 550,
		// 553, 610 or 800. Both skip rows whose RESEND_YN is set to anything but N.
		sbFailQuery.append(" SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, SLOT1, ERROR_CD \n");
		sbFailQuery.append("   FROM NVBILLSENDLOG \n");
		sbFailQuery.append("  WHERE BILL_NO = " + _iEcareNo + "\n");
		sbFailQuery.append("    AND RESULT_SEQ = " + _lResultSeq + "\n");
		sbFailQuery.append("    AND ERROR_CD NOT IN ('250', '550', '553', '610', '800') ");		
		sbFailQuery.append("\n    AND (RESEND_YN IS NULL OR RESEND_YN = 'N') ");
		sbFailQuery.append("\n UNION ALL ");
		sbFailQuery.append("\n SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, SLOT1, ERROR_CD ");
		sbFailQuery.append("\n   FROM NVBILLSENDLOG ");
		sbFailQuery.append("\n  WHERE BILL_NO = " + _iEcareNo );
		sbFailQuery.append("\n    AND ERROR_CD IN ('550', '553', '610', '800') ");
		sbFailQuery.append("\n    AND (RESEND_YN IS NULL OR RESEND_YN = 'N') ");
		
		String sFailQuery = sbFailQuery.toString();
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;

		// mkdir does not create missing parents, so each level is created in turn. Its return
		// value is ignored, so a failed mkdir only shows up when FileWriter opens the file.
		if (!new File(_sFileDirPath).exists()) {
			new File(_sFileDirPath).mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sStartDt).exists()) {
			new File(_sFileDirPath + File.separator + _sStartDt).mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb").exists()) {
			new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb").mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb" + File.separator + _iEcareNo).exists()) {
			new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb" + File.separator + _iEcareNo).mkdir();
		}
        logger.info("new File(_sFileDirPath + File.separator + _sStartDt + File.separator + \"eb\"" +
        		"+ File.separator + _iEcareNo).exists() "+
				new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb" +
	        		    	File.separator + _iEcareNo).exists());
		logger.info(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb" +
         File.separator + _iEcareNo);
		PrintWriter pwOut = null;
		if (bSuccess) {
			fFilePath = new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb" + File.separator + _iEcareNo);
			// Overwrites the assignment above. For bill 1234 this gives
			// <dir>/<startDt>/eb/1234/1234_success.csv.
			fFilePath = new File(_sFileDirPath+File.separator+_sStartDt+File.separator+"eb"+File.separator+_iEcareNo+File.separator+_iEcareNo+"_success.csv");
			pwOut = new PrintWriter(new FileWriter(fFilePath, bRetry), true);
		} else {
			fFilePath = new File(_sFileDirPath + File.separator + _sStartDt + File.separator + "eb" + File.separator + _iEcareNo);
			fFilePath = new File(_sFileDirPath+File.separator+_sStartDt+File.separator+"eb"+File.separator+_iEcareNo+File.separator+_iEcareNo+"_fail.csv");
			// Always truncated, because the gate above lets through only the latest retry.
			pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		}

		try {
			if (bSuccess) {
				pstmt = _con.prepareStatement(sSuccessQuery);
			} else { // 실패일 때
				pstmt = _con.prepareStatement(sFailQuery);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Each row is SEND_DT,SEND_TM,CUSTOMER_KEY,CUSTOMER_NM,CUSTOMER_EMAIL,SLOT1, with
				// nulls written as empty strings.
				pwOut.write(Objects.toString(rs.getString("SEND_DT"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("SEND_TM"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("CUSTOMER_KEY"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("CUSTOMER_NM"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("CUSTOMER_EMAIL"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("SLOT1"), ""));

				if (!bSuccess) { // 실패일때만 에러코드를 추가한다.
					pwOut.write(",");
					pwOut.write(rs.getString("ERROR_CD"));
				}
				pwOut.println();
				pwOut.flush();
			}
			// Reached only if every row was written. If the query or a write throws, the file is
			// closed but never registered.
			bSaveSuccess = true;
		} finally {
			sSuccessQuery = null;
			sFailQuery = null;

			try {
				if (pwOut != null)
					pwOut.close();
				pwOut = null;
			} catch (Exception ignore) {
			}
			try {
				if (rs != null)
					rs.close();
				rs = null;
			} catch (Exception ignore) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
				pstmt = null;
			} catch (Exception ignore) {
			}
			
			// A file left empty, such as a truncated file whose query returned no rows, is
			// deleted. A success file appended to on a retry keeps its earlier content, so it is
			// registered again even when no rows were added.
			if (fFilePath.length() == 0) {
				try {
					fFilePath.delete();
				} catch (Exception ignore) {
				}
			} else if (bSaveSuccess == true && fFilePath.length() != 0) {
				try {
					// The file is registered with result sequence 0, type M and S or F. Any error
					// here is swallowed so it does not fail the batch.
					_lResultSeq = 0;
					Util.insertNVBILLTARGETFILE(_con, _iEcareNo, _lResultSeq, "M", bSuccess ? "S" : "F", fFilePath.getAbsolutePath());
				} catch (Exception ignore) {
				}
			}
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * Returns the highest RESEND_RETRY_CNT among the bill's results with RESEND_YN null or N,
	 * counting only when the bill's BILL_STS is E. It returns 0 when no row matches, so in that
	 * case a failure file is written only for a send count of "0".
	 */
	public int selectLastRetryCnt(iConnection _con, int _iEcareNo) throws java.sql.SQLException {
		iPreparedStatement pstmt = null;
		iResultSet rsSelect = null;
		StringBuffer sbQuery = new StringBuffer();
		int iResult = 0;
		sbQuery.append("  SELECT M.BILL_NO, MAX(R.RESEND_RETRY_CNT) AS LAST_RETRY_CNT ");
		sbQuery.append("\n  FROM NVBILLMSG M, NVBILLSENDRESULT R ");
		sbQuery.append("\n WHERE M.BILL_NO = R.BILL_NO ");
		sbQuery.append("\n   AND M.BILL_NO = ? ");
		sbQuery.append("\n   AND M.BILL_STS = 'E' ");
		sbQuery.append("\n   AND (R.RESEND_YN IS NULL OR R.RESEND_YN = 'N') ");
		sbQuery.append("\n GROUP BY M.BILL_NO ");
		try {
			pstmt = _con.prepareStatement(sbQuery.toString());
			pstmt.setInt(1, _iEcareNo);
			rsSelect = pstmt.executeQuery();
			if (rsSelect.next()) {
				iResult = rsSelect.getInt("LAST_RETRY_CNT");
			}
		} finally {
			try {
				// Ends the read transaction and commits anything else pending on the shared read
				// connection.
				_con.commit();
			} catch (Exception e) {
			} 
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			pstmt = null;
			rsSelect = null;
			_con = null;
		}
		return iResult;
	}
}
