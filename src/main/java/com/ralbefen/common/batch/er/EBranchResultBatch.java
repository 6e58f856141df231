/*
 * Builds CSV result files for finished event branches and tracks progress in
 * NVEBR_SENDRESULT.LOG_STS. run selects branches, either by the report start date and status
 * filters or by the number given in request.ebranch.no. It marks each branch FW and collects it as
 * an EBranchDto. Only then does it write each branch's files through makeFile, commit, and mark
 * the branch FE. makeFile reads NVEBR_SENDLOG and writes one CSV per outcome; it deletes the file
 * when it is empty and otherwise registers it through Util.insertNVEBR_TARGETFILE.
 */
package com.ralbefen.common.batch.er;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.Util;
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
 * Event Branch 발송결과제공 배치
 * 
 */
public class EBranchResultBatch implements Batch{
	public static Logger logger= Logger.getLogger(EBranchResultBatch.class);
	public void run(ScrProperties context) throws Exception{
		logger.info(" * EBranchResultBatch run.");
		iConnection connSelect =null;
		iConnection connUpdate =null;
		// Root folder under which makeFile builds the createDt/er/branchNo folders.
		String sMakeFilePath = (String) context.get("batch.file.dir");
		String sReportStartDate=(String) context.get("_report.start.date");    //결과제공시작 Date
		// Stays true when the key is missing or is not a Boolean, because the failed cast or
		// unboxing is swallowed. When true, run also writes the fail CSV.
		boolean bMakeSuccessFile = true;
		try{
			bMakeSuccessFile = ((Boolean)context.get("_make.success.file")).booleanValue();   //성공 File 을 만들것인가.
		}catch(Exception e){}
		
		int iRequestEBranchNo=-1;
		String m_sCheckQuery=null;
		if(context.get("request.ebranch.no") != null) {
			// A non-numeric value throws NumberFormatException here, before any connection is
			// taken. A value of -1 behaves as if the key were absent.
			iRequestEBranchNo=Integer.parseInt((String)context.get("request.ebranch.no")); //요청된 EBranchNo
		}
		
		// With no requested branch, pick finished campaigns (CAMPAIGN_STS 'E') started on or after
		// the report start date whose result rows have LOG_STS 'DE' and RESULT_STS 'XE' or 'XO',
		// in ascending branch order.
		if(iRequestEBranchNo == -1) {
			m_sCheckQuery = new StringBuffer()
			.append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE FROM NVEBRANCH A, NVEBR_SENDRESULT B ")
			.append("WHERE A.CAMPAIGN_STS = 'E' AND A.EBRANCH_NO = B.EBRANCH_NO AND ")
			.append("A.SENDSTART_DT >= ? AND ")
			.append("(B.LOG_STS IN ('DE') AND ")
			.append("B.RESULT_STS in ('XE', 'XO')) ORDER BY A.EBRANCH_NO ASC ")
			.toString();
		}else{
				// A requested branch is matched by number only, with none of the status or date
				// filters. The number is part of the SQL text, so no parameter is bound below.
				m_sCheckQuery = new StringBuffer()
				.append("SELECT A.EBRANCH_NO, A.CREATE_DT,A.CHANNEL_TYPE ")
				.append("  FROM NVEBRANCH A, NVEBR_SENDRESULT B ")
				.append(" WHERE A.EBRANCH_NO = B.EBRANCH_NO ")
				.append("   AND A.EBRANCH_NO = ").append(iRequestEBranchNo)
				.toString();
		}
		
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		int iEBranchNo=-1;
		String sChannelType="M";
		String sCreateDt=null;
		ArrayList<EBranchDto> m_alEBranchDtos = new ArrayList<EBranchDto>();

		try{
			connSelect = Conn.get();
			// connUpdate carries only the LOG_STS updates, each committed inside
			// updateNVEBR_SENDRESULT. connSelect carries the queries and the target-file inserts,
			// which are committed per branch.
			connUpdate = Conn.get();

			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			// Only the filtered query has a ? placeholder.
			if(iRequestEBranchNo == -1) {
				pstmtSelect.setString(1, sReportStartDate);
			}
			logger.info(pstmtSelect.toString());

			rsSelect = pstmtSelect.executeQuery();

			while(rsSelect.next()) {
				iEBranchNo=rsSelect.getInt("EBRANCH_NO");
				sChannelType=rsSelect.getString("CHANNEL_TYPE");
				sCreateDt=rsSelect.getString("CREATE_DT");
				// Every selected branch is set to FW and committed before any file is written. If
				// a later step throws, the branches not yet finished therefore stay at FW.
				updateNVEBR_SENDRESULT(connUpdate, iEBranchNo,"FW");					
				m_alEBranchDtos.add(new EBranchDto(iEBranchNo, sChannelType,sCreateDt));
			}// end of while

			try {rsSelect.close(); rsSelect = null;} catch (Exception e) {rsSelect = null;}
			try {pstmtSelect.close(); pstmtSelect = null;} catch(Exception e) {pstmtSelect = null;}

			for (int i=0; i < m_alEBranchDtos.size(); i++) {
				EBranchDto dto = m_alEBranchDtos.get(i);
				iEBranchNo=dto.getNo();
				sChannelType=dto.getChannelType();
				sCreateDt=dto.getCreateDt();
				// The success file is written first. The fail file follows only when
				// bMakeSuccessFile is true.
				makeFile(connSelect, sMakeFilePath, iEBranchNo,sChannelType, sCreateDt, true);					
				if(bMakeSuccessFile) {
					makeFile(connSelect, sMakeFilePath, iEBranchNo,sChannelType,sCreateDt, false);
				}
				connSelect.commit();
				// FE is set only after the branch's files are written and their target rows
				// committed. An exception from makeFile skips this and jumps to the catch, ending
				// the loop for every remaining branch.
				updateNVEBR_SENDRESULT(connUpdate, iEBranchNo,"FE");					
				logger.info("[" + EBranchResultBatch.class.getSimpleName() + "] EBranchNo " + iEBranchNo + " completed");
			}

			// The target-file rows inserted through this connection in makeFile are committed per
			// branch before FE is set.
			connSelect.commit();
			connUpdate.commit();

		}catch (Exception ex) {			
			// The rollbacks reach only uncommitted work, so status updates and per-branch commits
			// already made remain. The exception is logged, not rethrown, so run returns normally.
			try{if(connSelect != null) connSelect.rollback(); }catch(SQLException e1){logger.error(e1.getMessage());}
			try{if(connUpdate != null) connUpdate.rollback(); }catch(SQLException e1){logger.error(e1.getMessage());}
			logger.error(ex.getMessage(), ex);		
		}finally {
			m_alEBranchDtos =null;
			m_sCheckQuery   =null;

			// Each release is wrapped on its own, so a failure closing one resource does not keep
			// the connections from going back through Conn.free.
			try {rsSelect.close();  rsSelect = null;}  catch(Exception e) {rsSelect = null;}
			try {pstmtSelect.close(); pstmtSelect = null;}       catch(Exception e) {pstmtSelect = null;}
			try {Conn.free(connSelect); connSelect =null;}  catch(Exception e) {connSelect = null;}
			try {Conn.free(connUpdate); connUpdate =null;}  catch(Exception e) {connUpdate = null;}
		}

		logger.info(" * EBranchResultBatch end.");
	}

	/**
	 * Campaign 의 성공 및 실패 결과를 분류하여 저장하기 위해
	 * LOG_STS      FW : 파일작성 중
	 *              FE : 파일작성 완료
	 * 
	 * @param _con     DB Connection
	 * @param _iEBranchNo EBranch No
	 * @param status      update 할 LOG_STS 값
	 *  
	 */
	public int updateNVEBR_SENDRESULT(iConnection _con, int _iEBranchNo, String status) throws SQLException{
		iPreparedStatement pstmt = null;
		try{
			// Sets the status on every NVEBR_SENDRESULT row of the branch and returns the count. A
			// branch with no result rows gives 0 without error.
			pstmt = _con.prepareStatement("UPDATE NVEBR_SENDRESULT SET LOG_STS='" + status + "' WHERE EBRANCH_NO=?");
			pstmt.setInt(1, _iEBranchNo);
			int cnt =  pstmt.executeUpdate();
			return cnt;
		} finally{
			// The commit is attempted even when executeUpdate throws, and a commit failure is
			// ignored.
			try{_con.commit();}catch(Exception e){}
			try{if( pstmt != null ) pstmt.close();} catch( Exception ex1 ) {}
			pstmt = null;
			_con = null;
		}
	}

	/** CSV 파일을 만들기 위해 */
	public void makeFile(iConnection _con, String _sFileDirPath, int _iEBranchNo, String _channelType, String _sCreateDt, boolean bSuccess) throws Exception{

		if(bSuccess) {
			logger.info(" * EBranchResultBatch make success csv EBranchNo: " + _iEBranchNo);
		}else{
			logger.info(" * EBranchResultBatch make fail csv EBranchNo: " + _iEBranchNo);
		}

		boolean bSaveSuccess = false;
		// Rows with ERROR_CD '250' go to the success file and all other codes go to the fail file.
		// A NULL ERROR_CD matches neither SQL condition, so such rows appear in neither file.
		String sSuccessQuery ="SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL FROM NVEBR_SENDLOG WHERE EBRANCH_NO = ? AND ERROR_CD = '250'";
		String sFailQuery    ="SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, ERROR_CD FROM NVEBR_SENDLOG WHERE EBRANCH_NO = ? AND ERROR_CD <> '250'" ;
		iPreparedStatement pstmt = null;
		iResultSet  rs = null;
		File fFilePath	    = null;
		// File.mkdir creates one level only, so each folder is checked and created from the root
		// down. For branch 12, the file ends up as <dir>/<createDt>/er/12/12_success.csv or
		// 12_fail.csv.
		if(!new File(_sFileDirPath).exists()){
			new File(_sFileDirPath).mkdir();
		}
		if(!new File(_sFileDirPath + File.separator + _sCreateDt).exists()){
			new File(_sFileDirPath + File.separator + _sCreateDt).mkdir();
		}
		if(!new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er").exists()){
			new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er").mkdir();
		}
		if(!new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo).exists()){
			new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo).mkdir();
		}

		if(bSuccess){
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo);
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo + File.separator + _iEBranchNo + "_success" + ".csv");
		}else{
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo);
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo + File.separator + _iEBranchNo + "_fail" + ".csv");
		}

		// Opened before the query with append false, so a rerun overwrites the file. If opening
		// fails, the exception leaves makeFile before any statement exists.
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

		try{
			if(bSuccess){
				pstmt   = _con.prepareStatement(sSuccessQuery);
			}else{
				pstmt   = _con.prepareStatement(sFailQuery);
			}

			pstmt.setInt(1, _iEBranchNo);

			rs      = pstmt.executeQuery();
			while(rs.next()){
				// SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL
				pwOut.write(nvl(rs.getString("SEND_DT")));pwOut.write(",");
				pwOut.write(nvl(rs.getString("SEND_TM")));pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM")));pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
				
				if(!bSuccess){
					// The fail file gets ERROR_CD as a sixth column after the email.
					pwOut.write(",");pwOut.write(rs.getString("ERROR_CD"));
				}
				pwOut.println();pwOut.flush();
			}// end of while
			// 파일 작성 완료됨.
			bSaveSuccess = true;
		}finally{
			try { if(pwOut != null) pwOut.close(); pwOut = null;    } catch( Exception ex1 ) {}
			try { if(rs != null)    rs.close(); rs = null;        } catch( Exception ex1 ) {}
			try { if(pstmt != null) pstmt.close(); pstmt = null;    } catch( Exception ex1 ) {}

			sSuccessQuery = null;
			sFailQuery    = null;

			// 내용이 없는 파일은 삭제
			if(fFilePath.length() == 0){
				try{fFilePath.delete();}catch(Exception e){}
			}else if(bSaveSuccess){
				if(fFilePath.length() != 0){
					try {
						// Inserted on _con, which is connSelect in run and is committed there
						// after both files. The type is S for the success file and F for the fail
						// file.
						Util.insertNVEBR_TARGETFILE(_con, _iEBranchNo, _channelType,(bSuccess)?"S":"F", fFilePath.getAbsolutePath() );
					} catch (Exception ex) {
						// A failed registration is logged and passed on to run, so the branch stays at FW.
						logger.error(ex.getMessage(), ex);			
						throw ex;
					}
				}
			}
			fFilePath = null;
			rs        = null;
			pstmt     = null;
			_con      = null;
		}
	}

	/**
	 * Maps null to an empty string, so a missing value still leaves its column in place between
	 * the commas.
	 */
	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
