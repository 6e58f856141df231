/*
 * Builds three CSV reports (opens, reading durations at or above a time threshold, and link
 * clicks) for each bill send whose tracking window has ended, then registers each non-empty file.
 * run selects the qualifying send results and marks each one FW. It loads the reading threshold,
 * then calls makeOpenFile, makeDurationFile and makeLinkFile for each row in turn, and finally
 * marks the row FE. Status updates go through one connection, and updateStsNVBILLSENDRESULT
 * commits each one at once. File registrations go through a second connection, which run commits
 * only after every row is done. The three makers share the same directory layout, file lifecycle
 * and registration step, and differ only in their query and columns.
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

import org.apache.log4j.Logger;

/**
 * Holds no instance state beyond the shared static logger, so each run call keeps all of its data
 * in locals.
 */
public class EBillScheduleResultODLCSVFileBatch implements Batch {
	public static Logger logger = Logger.getLogger(EBillScheduleResultODLCSVFileBatch.class);

	/**
	 * Used only for the customer columns, turning a SQL NULL into an empty CSV field instead of a
	 * failed write.
	 */
	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Reads every qualifying row into memory first and closes that cursor, and only then writes
	 * files, so each maker can run its own query on the same connection.
	 */
	@SuppressWarnings("resource")
	public void run(ScrProperties context) {
		logger.info(" * EBillScheduleResultODLCSVFileBatch run");

		iConnection connSelect = null;
		iConnection connUpdate = null;

		String sMakeFilePath = null;					// CSV File을 생성할 위치(환경설정)
		// If the key is absent this is null, and StringBuilder writes the text null at the start
		// of every path built from it.
		sMakeFilePath = (String)context.get("batch.file.dir");		

		// 발송 후 (TERM_TYPE * 7)일이 지났고 56일 이내인 Result SEQ List Select
		String m_sCheckQuery = null;
		// START_DT is a YYYYMMDD string, so string comparison matches date order. For example,
		// with TERM_TYPE 2 a send qualifies once it started more than 14 days ago, and stays
		// eligible until 56 days have passed. GROUP BY collapses duplicate rows that the join can
		// produce.
		m_sCheckQuery = new StringBuffer()
			.append("\n   SELECT A.BILL_NO, A.RESULT_SEQ, A.START_DT, B.CHANNEL_TYPE ")
			.append("\n     FROM NVBILLSENDRESULT A, (SELECT   ROWNUM RNUM, X.BILL_NO, X.TERM_TYPE, Y.CHANNEL_TYPE ")
			.append("\n                                 FROM   NVBILLTRACEINFO X, NVBILLMSG Y ")
			.append("\n                                WHERE   X.BILL_NO = Y.BILL_NO) B ")
			.append("\n    WHERE     A.BILL_NO = B.BILL_NO ")
			.append("\n          AND A.SEND_CNT > 0 ")
			.append("\n          AND (A.START_DT < TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD')) ")
			.append("\n          AND (A.START_DT >= TO_CHAR (SYSDATE - 56, 'YYYYMMDD')) ")
			.append("\n GROUP BY A.BILL_NO, ")
			.append("\n          A.RESULT_SEQ, ")
			.append("\n          A.START_DT, ")
			.append("\n          B.CHANNEL_TYPE ").toString();

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();

		try {
			// Two connections keep the per-call commits of the status updates apart from the
			// pending target-file inserts on connSelect.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
		
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();

			int iEcareNo = -1;
			long lResultSeq = -1;
			String sChannelType = "M";
			String sStartDt = null;

			while(rsSelect.next()){
				iEcareNo = rsSelect.getInt("BILL_NO");
				// RESULT_SEQ is read as text and parsed. A null or non-numeric value throws here,
				// and the outer catch then ends the whole run.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
				sStartDt = rsSelect.getString("START_DT");
				sChannelType = rsSelect.getString("CHANNEL_TYPE");
				// Marks the row FW while the cursor is still open. The update method commits
				// connUpdate straight away, so this mark persists even if a later step fails.
				updateStsNVBILLSENDRESULT(connUpdate, iEcareNo, lResultSeq, "FW");

				m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq, sStartDt, sChannelType));
			}

			// Releases the first cursor so the same variables and connection can serve the
			// threshold query.
			try {rsSelect.close(); rsSelect = null;} catch(Exception e){rsSelect = null;}
			try {pstmtSelect.close(); pstmtSelect = null;} catch(Exception e){pstmtSelect = null;}
			
			// Link 체류시간 기준...
			String selectDurationTime = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
			pstmtSelect = connSelect.prepareStatement(selectDurationTime);
			rsSelect = pstmtSelect.executeQuery();

			int minTime = -1;
			// Without ORDER BY, if several rows are valid, whichever comes back first sets the
			// threshold.
			if(rsSelect.next()) {
				minTime = rsSelect.getInt("MINTIME");
			}

			try {rsSelect.close(); rsSelect = null;} catch(Exception e){rsSelect = null;}
			try {pstmtSelect.close(); pstmtSelect = null;} catch(Exception e){pstmtSelect = null;}

			// -1 here means no valid row was found, so the threshold falls back to 10. The
			// duration query then counts only readings with READING_DURATION of at least 10.
			if(minTime == -1) minTime = 10;

			// CSV File 생성
			for(int i = 0; i < m_alEcareDtos.size(); i++){
				EcareDto dto = m_alEcareDtos.get(i);
				
				iEcareNo = dto.getNo();
				lResultSeq = dto.getResultSeq();
				sStartDt = dto.getStartDt();
				// Each maker truncates and rewrites its own file, so processing the same row again
				// replaces earlier output. An exception in one maker skips the remaining makers
				// for that row.
				makeOpenFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt);
				makeDurationFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt, minTime);
				makeLinkFile(connSelect, sMakeFilePath, iEcareNo, lResultSeq, sChannelType, sStartDt);
				// The row becomes "FE" only after the make methods return normally. If one of them
				// throws, the outer catch ends the whole run and no later row gets "FE".
				updateStsNVBILLSENDRESULT(connUpdate, iEcareNo, lResultSeq, "FE");
			}

			// The target-file rows inserted by the makers become permanent only here, after every
			// row has been processed.
			connSelect.commit();
			connUpdate.commit();
		} catch (Exception ex) {
			// Rollback undoes only work not yet committed. FW and FE marks already committed by
			// the update method stay in place.
			try {if(connSelect != null) connSelect.rollback();} catch (SQLException e) {logger.error(e.getMessage());}
			try {if(connUpdate != null) connUpdate.rollback();} catch (SQLException e) {logger.error(e.getMessage());}
			logger.error(ex.getMessage(), ex);
		} finally {
			m_alEcareDtos = null;
			m_sCheckQuery = null;

			try {if(rsSelect != null){rsSelect.close(); rsSelect = null;}} catch(Exception e){rsSelect = null;} finally {rsSelect = null;}
			try {if(pstmtSelect != null){pstmtSelect.close(); pstmtSelect = null;}} catch(Exception e){pstmtSelect = null;} finally {pstmtSelect = null;}
			// Both connections are handed back whether the run succeeded or failed.
			try {Conn.free(connSelect); connSelect = null;} catch(Exception e){connSelect = null;}finally {connSelect = null;}
			try {Conn.free(connUpdate); connUpdate = null;} catch(Exception e){connUpdate = null;}finally {connUpdate = null;}
		}
	}

	/** NVBILLSENDRESULT의 Status값 UPDATE
	 * @param _con
	 * @param _iEcareNo
	 * @param lResultSeq
	 * @param status
	 * @return UPDATE 건수
	 * @throws SQLException
	 */
	public int updateStsNVBILLSENDRESULT(iConnection _con, int _iEcareNo, long lResultSeq, String status) throws SQLException{
		iPreparedStatement pstmt = null;
		
		try {
			// Bound parameters are used here, unlike the makers, which splice numbers straight
			// into their SQL.
			pstmt = _con.prepareStatement("update NVBILLSENDRESULT set LOG_STS = ? where BILL_NO=? AND RESULT_SEQ = ?");
			pstmt.setString(1, status);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, lResultSeq);
			// Returns the number of matched rows, which is 0 when no send result has that BILL_NO
			// and RESULT_SEQ.
			int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			// The commit runs in finally, so it also happens when executeUpdate throws. It commits
			// whatever is pending on the connection passed in, not only this update.
			try{ if(_con!=null) _con.commit();}catch(Exception e){}
			try{ if(pstmt!=null) pstmt.close();}catch(Exception e){}
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * 수신이 발생한 CSV File 생성
	 * 
	 * @param _con
	 * @param _sFileDirPath
	 * @param _iBillNo
	 * @param _lResultSeq
	 * @param _channelType
	 * @param _sStartDt
	 * @throws Exception 
	 */
	@SuppressWarnings("resource")
	public void makeOpenFile(iConnection _con, String _sFileDirPath, int _iBillNo, long _lResultSeq, String _channelType, String _sStartDt) throws Exception{
		logger.debug(new StringBuilder().append("EBillScheduleResultODLCSVFileBatch makeOpenFile BillNo: ").append(_iBillNo).toString());

		boolean bSaveSuccess = false;
		// Groups receipts per recipient (LIST_SEQ, RECORD_SEQ). For example, three opens give
		// OPEN_CNT 3, and OPEN_DATE is the smallest date-space-time string, which is the earliest
		// one. Both values spliced in are numeric, so the appended text is digits only.
		String sql = new StringBuilder()
			.append("SELECT OPEN_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_CNT ")
			.append("FROM NVBILLSENDLOG SL, ")
			.append("(  SELECT BILL_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(OPEN_DT || ' ' || OPEN_TM) AS OPEN_DATE, COUNT(BILL_NO) AS OPEN_CNT ")
			.append(" FROM NVBILLRECEIPT WHERE BILL_NO = ").append(_iBillNo).append(" AND RESULT_SEQ = ").append(_lResultSeq)
			.append(" GROUP BY BILL_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
			.append(" WHERE SL.BILL_NO = ").append(_iBillNo)
			.append(" AND SL.BILL_NO = RE.BILL_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ AND ")
			.append(" SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();

		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		PrintWriter pwOut = null;
		File fFilePath = null;

		// Creates the directory chain dir/START_DT/eb/BILL_NO first, because FileWriter fails if
		// the parent directory is missing.
		fFilePath = new File (new StringBuilder().append(_sFileDirPath)
												 .append(File.separator).append(_sStartDt)
												 .append(File.separator).append("eb")
												 .append(File.separator).append(_iBillNo).toString());
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		// For BILL_NO 12 and RESULT_SEQ 3, this names the file 12_3_open.csv inside the directory
		// made above.
		fFilePath = new File (new StringBuilder().append(_sFileDirPath)
												 .append(File.separator).append(_sStartDt)
												 .append(File.separator).append("eb")
												 .append(File.separator).append(_iBillNo)
												 .append(File.separator).append(_iBillNo).append("_").append(_lResultSeq).append("_open.csv").toString());

		// The file is created and truncated before the query runs, so a failing query still leaves
		// an empty or partly written file behind.
		pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

		try {
			pstmt = _con.prepareStatement(sql);
			rs = pstmt.executeQuery();

			// Each line holds the first open time, key, name, email and open count, with fields
			// joined by commas and not quoted.
			while (rs.next()) {
				pwOut.write(rs.getString("OPEN_DATE"));
				pwOut.write(",");

				pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");

				pwOut.write(rs.getString("OPEN_CNT"));

				pwOut.println();
				pwOut.flush();
			}

			// Reached only when every row has been written, and it gates registration below.
			bSaveSuccess = true;
		} finally {
			sql = null;
			// The writer is closed before the length check, so the length reflects every byte
			// written.
			try { if (pwOut != null) pwOut.close(); pwOut = null;} catch (Exception e) { pwOut = null; } finally { pwOut = null;}
			try { if (rs != null) rs.close(); rs = null; } catch (Exception e) { rs = null; } finally { rs = null;}
			try { if (pstmt != null) pstmt.close(); pstmt = null;} catch (Exception e) { pstmt = null; } finally { pstmt=null;}
			
			// 파일 등록 및 전송 파일 삭제 처리...
			if(fFilePath.length() == 0) {
				// 데이터가 없으니 삭제
				try {fFilePath.delete();} catch(Exception e) {}
			} else if(bSaveSuccess && fFilePath.length() != 0) {
				// 정상 등록...
				try {
					// O marks this file's kind, while the other makers pass D and L. A
					// registration failure is only logged, so run still goes on to mark the row
					// FE.
					Util.insertNVBILLTARGETFILE(_con, _iBillNo, _lResultSeq, "M", "O", fFilePath.getAbsolutePath());
				} catch(Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * 체류시간이 기준(_durationTime) 이상인 CSV File 생성
	 * 
	 * @param _con  
	 * @param _sFileDirPath
	 * @param _iBillNo
	 * @param _lResultSeq
	 * @param _channelType
	 * @param _sStartDt
	 * @param _durationTime
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public void makeDurationFile(iConnection _con, String _sFileDirPath, int _iBillNo, long _lResultSeq, String _channelType, String _sStartDt, int _durationTime) throws Exception {
		logger.debug(new StringBuilder().append("EBillScheduleResultODLCSVFileBatch makeDurationFile iEcareNo: ").append(_iBillNo).toString());
		
		boolean bSaveSuccess = false;
		// Readings are filtered by the threshold before grouping. For example, with threshold 10
		// and readings of 5, 12 and 30, the recipient gets READING_TIME 42 and
		// READING_DURATION_COUNT 2. A recipient with no qualifying reading gets no line at all.
		String sql = new StringBuilder()
			.append("SELECT READING_DATE, READING_TIME, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DURATION_COUNT ")
			.append(" FROM NVBILLSENDLOG SL, ")
			.append("(  SELECT BILL_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
			.append(" MIN(READING_DT || ' ' || READING_TM) AS READING_DATE, ")
			.append("SUM(READING_DURATION) AS READING_TIME, ")
			.append(" COUNT(BILL_NO) AS READING_DURATION_COUNT ")
			.append(" FROM NVBILLRECEIPT WHERE BILL_NO = ").append(_iBillNo).append(" AND RESULT_SEQ = ").append(_lResultSeq).append(" AND READING_DURATION >= ").append(_durationTime).append(" GROUP BY BILL_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
			.append(" WHERE SL.BILL_NO = ").append(_iBillNo)
			.append(" AND RE.RESULT_SEQ = ").append(_lResultSeq)
			.append(" AND SL.BILL_NO = RE.BILL_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
			.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();

		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		PrintWriter pwOut = null;
		File fFilePath = null;

		fFilePath = new File(new StringBuilder().append(_sFileDirPath)
												.append(File.separator).append(_sStartDt)
												.append(File.separator).append("eb")
												.append(File.separator).append(_iBillNo).toString());
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		fFilePath = new File (new StringBuilder().append(_sFileDirPath)
												 .append(File.separator).append(_sStartDt)
												 .append(File.separator).append("eb")
												 .append(File.separator).append(_iBillNo)
												 .append(File.separator).append(_iBillNo).append("_").append(_lResultSeq).append("_duration.csv").toString());

		// Opened before the query, just as in makeOpenFile, so an exception leaves the file on
		// disk but unregistered unless it is empty.
		pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

		try {
			pstmt = _con.prepareStatement(sql);
			rs = pstmt.executeQuery();

			// Each line holds the first qualifying reading time, summed duration, key, name, email
			// and count of qualifying readings.
			while (rs.next()) {
				pwOut.write(rs.getString("READING_DATE"));
				pwOut.write(",");
				pwOut.write(rs.getString("READING_TIME"));
				pwOut.write(",");

				pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");

				pwOut.write(rs.getString("READING_DURATION_COUNT"));

				pwOut.println();
				pwOut.flush();
			}

			bSaveSuccess = true;
		} finally {
			sql = null;

			// Closing before the length check matters here too, so that an empty result is
			// detected and its file deleted.
			try { if (pwOut != null) pwOut.close(); pwOut = null; } catch (Exception e) { pwOut = null; } finally { pwOut = null;}
			try { if (rs != null) rs.close(); rs = null; } catch (Exception e) { rs = null; } finally { rs = null;}
			try { if (pstmt != null) pstmt.close(); pstmt = null;} catch (Exception e) { pstmt = null; } finally {pstmt = null;}
			
			// 파일 등록 및 전송 파일 삭제 처리...
			if(fFilePath.length() == 0) {
				// 데이터가 없으니 삭제
				try {fFilePath.delete();} catch(Exception e) {}
			} else if(bSaveSuccess && fFilePath.length() != 0) {
				// 정상 등록...
				try {
					// Registered under D. An error is logged and swallowed so that the link file
					// is still built.
					Util.insertNVBILLTARGETFILE(_con, _iBillNo, _lResultSeq, "M", "D", fFilePath.getAbsolutePath());
				} catch(Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}

	/**
	 * 링크카운트
	 * 
	 * @param _con 
	 * @param _sFileDirPath
	 * @param _iBillNo
	 * @param _lResultSeq
	 * @param _channelType
	 * @param _sStartDt
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public void makeLinkFile(iConnection _con, String _sFileDirPath, int _iBillNo, long _lResultSeq, String _channelType, String _sStartDt) throws Exception {
		logger.debug(new StringBuilder().append("EBillScheduleResultODLCSVFileBatch makeLinkFile: ").append(_iBillNo).toString());
	
		boolean bSaveSuccess = false;
		// Same shape as the open query, but it draws from NVBILLLINKRESULT. Each recipient line
		// carries the earliest click time and the number of click rows.
		String sql = new StringBuilder()
			.append("SELECT LINK_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_COUNT ")
			.append(" FROM NVBILLSENDLOG SL, ")
			.append("( SELECT BILL_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
			.append(" MIN(LINK_DT || ' ' || LINK_TM) AS LINK_DATE, ")
			.append("COUNT(BILL_NO) AS LINK_COUNT ")
			.append(" FROM NVBILLLINKRESULT WHERE BILL_NO = ").append(_iBillNo).append(" AND RESULT_SEQ = ").append(_lResultSeq).append(" GROUP BY BILL_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
			.append(" WHERE SL.BILL_NO = ").append(_iBillNo)
			.append(" AND RE.RESULT_SEQ = ").append(_lResultSeq)
			.append(" AND SL.BILL_NO = RE.BILL_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
			.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();


		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		PrintWriter pwOut = null;
		File fFilePath = null;

		fFilePath = new File(new StringBuilder().append(_sFileDirPath)
												.append(File.separator).append(_sStartDt)
												.append(File.separator).append("eb")
												.append(File.separator).append(_iBillNo).toString());
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		fFilePath = new File (new StringBuilder().append(_sFileDirPath)
												 .append(File.separator).append(_sStartDt)
												 .append(File.separator).append("eb")
												 .append(File.separator).append(_iBillNo)
												 .append(File.separator).append(_iBillNo).append("_").append(_lResultSeq).append("_link.csv").toString());
		// Truncates any earlier link file for this send before the query runs.
		pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

		try {
			pstmt = _con.prepareStatement(sql);
			rs = pstmt.executeQuery();

			// Each line holds the first link time, key, name, email and link count.
			while (rs.next()) {
				pwOut.write(rs.getString("LINK_DATE"));
				pwOut.write(",");

				pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");

				pwOut.write(rs.getString("LINK_COUNT"));

				pwOut.println();
				pwOut.flush();
			}

			bSaveSuccess = true;
		} finally {
			sql = null;

			// Resources are closed in reverse order of use, the writer first so the file length
			// below is final.
			try { if (pwOut != null) pwOut.close(); pwOut = null; } catch (Exception e) {pwOut = null; } finally {pwOut = null;}
			try { if (rs != null) rs.close(); rs = null; } catch (Exception e) { rs = null;	} finally {rs = null;}
			try { if (pstmt != null) pstmt.close(); pstmt = null;} catch (Exception e) { pstmt = null; } finally { pstmt = null;}
			
			// 파일 등록 및 전송 파일 삭제 처리...
			if(fFilePath.length() == 0) {
				// 데이터가 없으니 삭제
				try {fFilePath.delete();} catch(Exception e) {}
			} else if(bSaveSuccess && fFilePath.length() != 0) {
				// 정상 등록...
				try {
					// Registered under L. As in the other makers, failures here are logged rather
					// than rethrown to run.
					Util.insertNVBILLTARGETFILE(_con, _iBillNo, _lResultSeq, "M", "L", fFilePath.getAbsolutePath());
				} catch(Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}	
}
