/*
 * Picks e-bills whose last send attempt failed and writes their send logs into CSV files, one file
 * per top-level mail domain. A bill is picked when its status is E, its retry count equals its
 * number of result rows, its latest result is XE or XO, it was not resent, its log status is not
 * yet DD or DF, and it started on or after the report start date. run reads all matching bills and
 * marks each DD on a second connection. It then calls makeFile for each bill and marks the bill DF
 * once its files exist. makeFile opens a new file each time the domain changes and records every
 * finished file in NVBILLTARGETFILE.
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

/**
 * Keeps no instance state. Each run call opens its own two pooled connections and frees them
 * before it returns.
 */
public class EBillScheduleResultCSVDomainBatch implements Batch {

	public static Logger logger = Logger.getLogger(EBillScheduleResultCSVDomainBatch.class);

	
	/**
	 * The select result set is read to the end and closed before any file is written. File writing
	 * then reuses connSelect for its own queries.
	 */
	public void run(ScrProperties context) throws Exception {

		logger.info(" * EBillScheduleResultCSVDomainBatch run.");
		iConnection connSelect = null; 		// SELECT용
		iConnection connUpdate = null; 		// UPDATE용
		// Both values come from the context as strings. The start date is compared with START_DT
		// as text inside the query.
		String sMakeFilePath = (String)context.get("batch.file.dir");
		String sReportStartDate = (String)context.get("_report.start.date");
		
		// The RESULT_SEQ = MAX(RESULT_SEQ) check ties each bill to its latest result row. The
		// RETRY_CNT check keeps only bills whose retries add up to every result row they have.
		// Excluding DD and DF keeps a bill already handled by an earlier run from being picked
		// again.
		String m_sCheckQuery = new StringBuffer(" SELECT A.BILL_NO, A.BILL_NO, B.START_DT, A.CHANNEL_TYPE ")
						.append("   FROM NVBILLMSG A, NVBILLSENDRESULT B                  ")
						.append("  WHERE A.BILL_NO = B.BILL_NO                            ")
						.append("    AND A.BILL_STS = 'E'                                 ")
						// 발송최종결과가 실패인 경우 생성한다
						.append("    AND A.RETRY_CNT = (SELECT COUNT (*) RETRY_CNT        ")
						.append("                         FROM NVBILLSENDRESULT           ")
						.append("                        WHERE BILL_NO = A.BILL_NO)       ")
						// B.RESULT_SEQ가 최대시퀀스임을 확인
						.append("    AND B.RESULT_SEQ = (SELECT MAX(RESULT_SEQ) FROM NVBILLSENDRESULT WHERE BILL_NO = A.BILL_NO)")
						.append("    AND B.START_DT >= '").append(sReportStartDate).append("'")
						// SERVICE_TYPE
						.append("    AND A.SERVICE_TYPE = 'S'                             ")
						// 재전송여부가 없는 것만
						.append("    AND B.RESEND_YN IS NULL                              ")
						// 로그상태가 CSV, DOMAIN 즉 완료가 아닐 것
						.append("    AND B.LOG_STS NOT IN ('DF', 'DD')                    ")
						.append("    AND B.RESULT_STS IN ('XE', 'XO')                     ").toString();

		iPreparedStatement pstmtSelect 			= null;
		iResultSet rsSelect 					= null;
		int iBillNo								= -1;
		ArrayList<EcareDto> m_alEcareDtos		= new ArrayList<>();
		String sChannelType						= "M";
		String sStartDt							= null;

		try {

			// conn open
			connSelect = Conn.get();
			// Status updates go on their own connection so they can be committed while the
			// select's result set is still open on connSelect.
			connUpdate = Conn.get();

			// set auto commit false
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			// prepared statement
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			logger.info(pstmtSelect.toString());

			// search
			rsSelect = pstmtSelect.executeQuery();

			// add campaign list
			while(rsSelect.next()){

				// make campaign list for making report
				iBillNo = rsSelect.getInt("BILL_NO");
				sChannelType = rsSelect.getString("CHANNEL_TYPE");
				sStartDt = rsSelect.getString("START_DT");

				// update
				updateNVSENDRESULT(connUpdate, iBillNo, "DD");

				// add
				m_alEcareDtos.add(new EcareDto(iBillNo, sStartDt));

			} // end of while

			// finalize select
			try{rsSelect.close();}catch(Exception ignored){} rsSelect = null;
			try{pstmtSelect.close();}catch(Exception ignored){} pstmtSelect = null;

			// Every bill in the list is already committed as DD at this point. A bill whose file
			// writing throws is logged and skipped, and its status stays DD. The selection query
			// also excludes DD, so later runs do not pick that bill again.
			for (int i=0; i<m_alEcareDtos.size(); i++) {
		
				EcareDto dto = m_alEcareDtos.get(i);
				iBillNo = dto.getNo();
				sStartDt = dto.getStartDt();
				try {
					makeFile(connSelect, sMakeFilePath, iBillNo, sChannelType, sStartDt);
					updateNVSENDRESULT(connUpdate, iBillNo, "DF");
					logger.info("[EBillScheduleResultCSVDomainBatch] CampaignNo " + iBillNo + " completed");
				} catch (Exception exBill) {
					logger.error("[EBillScheduleResultCSVDomainBatch] CampaignNo " + iBillNo + " failed: " + exBill.getMessage(), exBill);
				}
			
			} // end of for

			// commit
			connSelect.commit();
			// updateNVSENDRESULT has already committed each status change, so the rollback in the
			// catch below cannot undo the DD or DF marks.
			connUpdate.commit();

		} catch(Exception ex) {

			// rollback
			try{ if (connSelect != null) connSelect.rollback(); }catch(SQLException e1){ logger.error(e1.getMessage());}
			try{ if (connUpdate != null) connUpdate.rollback(); }catch(SQLException e1){ logger.error(e1.getMessage());}

			// error print
			logger.error(ex.getMessage(), ex);

		} finally {

			// finalize
			m_alEcareDtos = null;
			m_sCheckQuery = null;

			// finalize
			if (rsSelect != null) try{rsSelect.close();}catch(Exception ignored){} rsSelect = null;
			if (pstmtSelect != null) try{pstmtSelect.close();}catch(Exception ignored){} pstmtSelect = null;
			// Conn.free is called even when Conn.get failed and the variable is still null. Any
			// error it raises is swallowed.
			try{Conn.free(connSelect);}catch (Exception ignored){} connSelect = null;
			try{Conn.free(connUpdate);}catch (Exception ignored){} connUpdate = null;

			logger.info(" * EBillScheduleResultCSVDomainBatch end.");
		
		} // end of try

	} // end of run()


	/**
	 * Sets LOG_STS on every NVBILLSENDRESULT row of the bill, not only the latest one, and returns
	 * the number of rows changed. The commit in finally runs even when executeUpdate throws, so it
	 * also commits anything else pending on the connection.
	 */
	public int updateNVSENDRESULT(iConnection _con, int _iBillNo, String status) throws SQLException {

		iPreparedStatement pstmt = null;

		try {

			pstmt = _con.prepareStatement("UPDATE NVBILLSENDRESULT SET LOG_STS='" + status + "' WHERE BILL_NO=?");
			pstmt.setInt(1, _iBillNo);
			int cnt = pstmt.executeUpdate();

			return cnt;
		
		} finally {

			try{_con.commit();}catch(Exception ignored){}
			try{if (pstmt != null) pstmt.close();}catch(Exception ignored){} pstmt = null;
			_con = null;
		
		}
		
		
	} // end of updateNVSENDRESULT()

	/**
	 * Builds the folder tree, writes one CSV file per matching domain, and records each file
	 * through Util.insertNVBILLTARGETFILE. Only domains listed in NVTOPDOMAIN are included.
	 * _channelType is accepted here but not read.
	 */
	public void makeFile(iConnection _con, String _sFileDirPath, int _iBillNo, String _channelType, String _sCreateDt) throws Exception {

		String sMakeMajorDomainLogQuery = new StringBuffer(" SELECT   BILL_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, CUSTOMER_KEY, ")
						.append("          CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM             ")
						.append("     FROM NVBILLSENDLOG                                             ")
						.append("    WHERE BILL_NO = ? AND SEND_DOMAIN IN (SELECT DOMAIN_NM          ")
						.append("                                            FROM NVTOPDOMAIN)       ")
						.append(" GROUP BY BILL_NO,                                                  ")
						.append("          RESULT_SEQ,                                               ")
						.append("          SEND_DOMAIN,                                              ")
						.append("          ERROR_CD,                                                 ")
						.append("          CUSTOMER_KEY,                                             ")
						.append("          CUSTOMER_NM,                                              ")
						.append("          CUSTOMER_EMAIL,                                           ")
						.append("          SEND_DT,                                                  ")
						.append("          SEND_TM                                                   ")
						.append(" ORDER BY SEND_DOMAIN, SEND_DT, SEND_TM                             ").toString();

		// 디렉토리생성 파일경로/YYYYMMDD/eb/청구번호/메일도메인파일
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		PrintWriter pwOut = null;
		File fFilePath = null;
		File fDomainFile = null;

		// mkdir creates one level at a time, so the four levels are made in order. For example,
		// bill 1001 gets dir, then dir/START_DT, then dir/START_DT/eb, then dir/START_DT/eb/1001.
		if (!new File(_sFileDirPath).exists()) {
			new File(_sFileDirPath).mkdir();
		}

		if (!new File(_sFileDirPath + File.separator + _sCreateDt).exists()) {
			new File(_sFileDirPath + File.separator + _sCreateDt).mkdir();
		}

		if (!new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "eb").exists()) {
			new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "eb").mkdir();
		}

		if (!new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "eb" + File.separator + _iBillNo).exists()) {
			new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "eb" + File.separator + _iBillNo).mkdir();
		}

		
		fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "eb" + File.separator + _iBillNo);
		
		try {

			pstmt = _con.prepareStatement(sMakeMajorDomainLogQuery);
			pstmt.setInt(1, _iBillNo);
			
			rs = pstmt.executeQuery();

			String currentDomain = null;
			String prevDomain = currentDomain;

			// Rows come ordered by SEND_DOMAIN, so each domain's rows arrive together and each
			// domain gets a single file. prevDomain starts as null, so the first row opens a file.
			while (rs.next()) {
				currentDomain = rs.getString("SEND_DOMAIN");

				// 도메인이 바뀌면 이전 파일을 닫고 새 도메인 파일을 연다
				if(!currentDomain.equals(prevDomain)) {
					// Each time a domain file is finished, its path goes into NVBILLTARGETFILE. A
					// failed insert is logged and the file writing goes on.
					if(pwOut != null) {
						try { pwOut.close(); pwOut = null; }catch(Exception ignored) {}
						try {
							Util.insertNVBILLTARGETFILE(_con, _iBillNo, 1L, "M", "D", fDomainFile.getAbsolutePath());
						} catch (Exception ex) {
							logger.error(ex.getMessage(), ex);
						}
					}
					
					fDomainFile = new File(fFilePath, _iBillNo + "_" + currentDomain + "_domain.csv");
					// The file is opened in overwrite mode, so a rerun for the same bill and
					// domain replaces the earlier file. For example, bill 1001 and domain d1 give
					// 1001_d1_domain.csv in the bill folder.
					pwOut = new PrintWriter(new FileWriter(fDomainFile, false), true);
				}

				// BILL_NO
				pwOut.write(rs.getString("BILL_NO"));
				pwOut.write(",");
				pwOut.write(rs.getString("RESULT_SEQ"));
				pwOut.write(",");
				pwOut.write(rs.getString("SEND_DOMAIN"));
				pwOut.write(",");
				// Null optional columns become empty fields, so each line keeps seven
				// comma-separated fields in the same order.
				pwOut.write(Objects.toString(rs.getString("ERROR_CD"), ""));
				pwOut.write(",");

				pwOut.write(Objects.toString(rs.getString("CUSTOMER_KEY"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("CUSTOMER_NM"), ""));
				pwOut.write(",");
				pwOut.write(Objects.toString(rs.getString("CUSTOMER_EMAIL"), ""));
				pwOut.println();
				pwOut.flush();

				// prevDomain is updated only after the row is written, so the next row's
				// comparison is against the domain of the file that is currently open.
				prevDomain = currentDomain;
			
			}

			// the last domain file is recorded as well
			if(pwOut != null) {
				try { pwOut.close(); pwOut = null; }catch(Exception ignored) {}
				try {
					Util.insertNVBILLTARGETFILE(_con, _iBillNo, 1L, "M", "D", fDomainFile.getAbsolutePath());
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}

		} finally {

			//finalize
			sMakeMajorDomainLogQuery = null;

			// A writer is still open here only if an exception stopped the loop. That partly
			// written file is not recorded in NVBILLTARGETFILE.
			if (pwOut != null) try{pwOut.close();}catch(Exception ignored){} pwOut = null;
			if (rs != null) try{rs.close();}catch(Exception ignored){} rs = null;
			if (pstmt != null) try{pstmt.close();}catch(Exception ignored){} pstmt = null;

			// The bill folder is removed only when no row matched and so no file was written.
			// list() returns null when the path is not a readable directory, and then nothing is
			// deleted.
			if (fFilePath.list() != null && fFilePath.list().length == 0) {
				try{fFilePath.delete();}catch(Exception ignored){}
			}

			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		
		} // end of try
		
	} // end of makeFile()

} // end of class
