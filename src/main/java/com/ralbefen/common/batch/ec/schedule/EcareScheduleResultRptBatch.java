/*
 * Builds the e-care send result report from send results that are ready for it: either all those
 * starting on or after a report start date, or one requested ecare number and result sequence. A
 * first pass marks each selected NVECARESENDRESULT row with LOG_STS 'RW', remembers it as an
 * EcareDto and commits. A second pass works through the remembered results one at a time: it
 * deletes the old report row, copies the send result into NVECARERPTSENDRESULT, fills duration,
 * open and link counts from the aggregate tables, marks LOG_STS 'RE' and commits. One pooled
 * connection reads and another writes, and finally frees both.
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
 * Scheduled batch that rebuilds the e-care send result report rows.
 */
public class EcareScheduleResultRptBatch implements Batch {

	/**
	 * Static and shared by every instance; each run logs its queries, counts and per-result
	 * completion here.
	 */
	public static Logger logger						= Logger.getLogger(EcareScheduleResultRptBatch.class);
	
	/**
	 * Overwritten by every run call from "_db.server"; it only chooses the NVL or COALESCE form of
	 * the count update.
	 */
	public String sDBServer	= null;
	
	
	/**
	 * Context must hold "_db.server". With no "request.ecare.no" it works in date mode with
	 * "_report.start.date"; otherwise it reprocesses the one requested result.
	 */
	public void run(ScrProperties context) {
		
		logger.info(" * EcareScheduleResultRptBatch run.");
		
		sDBServer = (String) context.get("_db.server");
		
		iConnection connSelect  = null;
		iConnection connUpdate		= null;		
		String sReportStartDate = (String) context.get("_report.start.date");
		// -1 is the marker for "no specific request" and selects the date-driven query below.
		int iRequestEcareNo		= -1;
		long iRequestEcareResultSeq		= -1;
		
		// "request.result.seq" must accompany "request.ecare.no": parsing happens before the try,
		// so a missing or non-numeric value throws out of run before any connection is taken.
		if(context.get("request.ecare.no") != null) {
			iRequestEcareNo			= Integer.parseInt((String) context.get("request.ecare.no"));
			iRequestEcareResultSeq	= Long.parseLong((String) context.get("request.result.seq"));
		}
		
		/*
		 * The citibank site also includes service type 'B'.
		 */
		String whereService_type = null;
		String sSiteName = (String)context.get("site.name");
		sSiteName = (sSiteName == null) ? "" : sSiteName;
		// The extra clause starts with OR so it lands inside the parentheses around the
		// SERVICE_TYPE test, e.g. "(A.SERVICE_TYPE = 'S' OR A.SERVICE_TYPE = 'B')".
		if(sSiteName.equals("citibank")){
			whereService_type = " OR A.SERVICE_TYPE = 'B'";
		}else{
			whereService_type = "";
		}
		
		String m_sCheckQuery = null;
		
		if(iRequestEcareNo == -1) {
			
			// Date mode: only results with LOG_STS 'DE' and RESULT_STS 'XE' at or after the start
			// date; GROUP BY returns each ecare/sequence/start/channel combination once even if
			// the join yields repeats.
			m_sCheckQuery =
				   " SELECT B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE    \n" 
				 + "   FROM NVECAREMSG A, NVECARESENDRESULT B                       \n"
				 + "  WHERE A.ECARE_NO = B.ECARE_NO                                 \n"
				 + "    AND B.START_DT >= ?                \n"
				 + "    AND (A.SERVICE_TYPE = 'S' "+whereService_type+")   \n"
				 + "    AND A.SUB_TYPE IN( 'S', 'B' )                                        \n"
				 + "    AND ( B.LOG_STS = 'DE' AND B.RESULT_STS = 'XE')             \n"
				 + "  GROUP BY B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n";
			
		} else {
			
			// Request mode has no status or date filter and embeds both numbers as literals, so no
			// parameter is bound; the later insert still copies the row only if RESULT_STS is
			// 'XE'.
			m_sCheckQuery =  " SELECT B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n"
							+"   FROM NVECAREMSG A, NVECARESENDRESULT B                    \n"
							+"  WHERE A.ECARE_NO = B.ECARE_NO                              \n"
							+"    AND B.ECARE_NO = '"+iRequestEcareNo+"'               \n"
							+"    AND B.RESULT_SEQ = "+iRequestEcareResultSeq+"        \n";
		}
		
		iPreparedStatement pstmtSelect = null;
		
		iResultSet rsSelect = null;
		
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();
		
		int deleteCount					= 0;
		int updateCount					= 0;
		
		
		try {
			
			connSelect = Conn.get();
			connUpdate = Conn.get();
			
			// Auto-commit is off so that the writes for one result can be committed or rolled back
			// together.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			if(iRequestEcareNo == -1) {
				// Only the date query has a placeholder, matching the branch that built it.
				pstmtSelect.setString(1, sReportStartDate);
			}
			
			logger.info(pstmtSelect.toString());
			rsSelect = pstmtSelect.executeQuery();	
			
			int iEcareNo = -1;	
			long lResultSeq	= 0;	
			String sChannelType = "M";
			String sStartDt = null;
			String updateODLurationCnt = null;
			
			// mark the selected results as being reported and remember them
			while(rsSelect.next()){
				try {
					iEcareNo = rsSelect.getInt("ECARE_NO");
					// RESULT_SEQ is read as text and parsed; a null or non-numeric value throws
					// before the update, so that row is neither marked nor remembered.
					lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
					sStartDt = rsSelect.getString("START_DT");
					sChannelType = rsSelect.getString("CHANNEL_TYPE");
					
					// Marking comes before the add, so a row whose update fails is not processed
					// in the second pass.
					updateCount += updateNVSENDRESULT(connUpdate, iEcareNo, lResultSeq, "RW");
					
					m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq, sStartDt, sChannelType));
				} catch(Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}			
			// Commits the 'RW' marks on their own, so each later per-result commit or rollback
			// leaves them in place.
			connUpdate.commit();
			
			logger.info("Ecare schedule select. Log_sts update count: "+updateCount);
			
			// Case-insensitive match on "ORACLE"; any other value uses COALESCE. Both forms have
			// eight placeholders: three subquery pairs, then the target ecare/sequence pair.
			if(sDBServer.toUpperCase().equals("ORACLE")) {
				updateODLurationCnt = " UPDATE NVECARERPTSENDRESULT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t" 
					+ " SET    DURATION_CNT = (SELECT NVL(SUM(VALIDOPEN_CNT), 0) AS DURATION_CNT           " 
					+ "FROM   NVECARERPTDURATION                                                  " 
					+ "WHERE  ECARE_NO = ?                                                      " 
					+ "AND  RESULT_SEQ = ?),                                                   "				
					+ "OPEN_CNT = (SELECT NVL(SUM(OPEN_CNT), 0) AS OPEN_CNT                        " 
					+ "FROM   NVECARERPTOPEN                                                      " 
					+ "WHERE  ECARE_NO = ?                                                      " 
					+ "AND  RESULT_SEQ = ?),                                                   "
					+ "LINK_CNT = (SELECT NVL(SUM(LINK_CNT), 0) AS LINK_CNT                        " 
					+ "FROM   NVECARERPTLINK                                                      " 
					+ "WHERE  ECARE_NO = ?                                                      " 
					+ "AND  RESULT_SEQ = ?)                                             "				
					+ "WHERE  ECARE_NO = ?                                                      "	
					+ "AND    RESULT_SEQ = ?                                                   ";
			}else {  
				updateODLurationCnt = "UPDATE NVECARERPTSENDRESULT                                                      " 
					+ "SET DURATION_CNT = (SELECT COALESCE(SUM(VALIDOPEN_CNT), 0) AS DURATION_CNT                          " 
					+ "FROM NVECARERPTDURATION                                                      " 
					+ "WHERE ECARE_NO = ?                                                              " 
					+ "AND  RESULT_SEQ = ?),                                      "
					+ "OPEN_CNT = (SELECT COALESCE(SUM(OPEN_CNT), 0) AS OPEN_CNT                                   " 
					+ "FROM NVECARERPTOPEN                                                          " 
					+ "WHERE ECARE_NO = ?                                                              " 
					+ "AND RESULT_SEQ = ?),                                           " 
					+ "LINK_CNT = (SELECT COALESCE(SUM(LINK_CNT), 0) AS LINK_CNT                                   " 
					+ "FROM NVECARERPTLINK                                                          " 
					+ "WHERE ECARE_NO = ?                                                              " 
					+ "AND RESULT_SEQ = ?)                                      " 
					+ "WHERE ECARE_NO = ?                                                              " 
					+ "AND RESULT_SEQ = ?                                                         ";
			}		
			
			// From here updateCount holds only the latest result's count-update rows, for logging.
			updateCount = 0;
			
			// The cursor is closed before the write pass and the variables nulled, so the finally
			// block does not close them again.
			try{ if(rsSelect != null){ rsSelect.close(); rsSelect = null;} }catch(Exception ignore){}
			try{ if(pstmtSelect != null){ pstmtSelect.close(); pstmtSelect = null;} }catch(Exception ignore){}
			
			for(int i=0; i<m_alEcareDtos.size(); i++) {
				try {				
					EcareDto dto = m_alEcareDtos.get(i);
					iEcareNo = dto.getNo();
					lResultSeq = dto.getResultSeq();
					sStartDt = dto.getStartDt();
					sChannelType = dto.getChannelType();
					// Order matters: delete first so the insert cannot create a duplicate, and
					// insert before the count update, which otherwise finds no row. If RESULT_STS
					// is not 'XE', the insert and update both return 0, yet the result is still
					// marked 'RE'.
					deleteCount = deleteNVECARERPTSENDRESULT(connUpdate, iEcareNo,lResultSeq);
					updateCount = insertNVECARERPTSENDRESULT(connUpdate, iEcareNo,lResultSeq);
					updateCount = updateODLCntNVECARERPTSENDRESULT(updateODLurationCnt, connUpdate, iEcareNo,lResultSeq);
					
					logger.info("iEcareNo: "+iEcareNo+", lResultSeq: "+lResultSeq+", delete count: "+deleteCount+", update count: "+updateCount);
					
					// Setting 'RE' in the same transaction as the report rows means a result is
					// marked done only together with its report row.
					updateNVSENDRESULT(connUpdate, iEcareNo, lResultSeq, "RE");
					connUpdate.commit();
					
					logger.info("[EcareScheduleResultRptBatch] EcareNo: "+iEcareNo+" ResultSeq: "+lResultSeq+" completed");
				} catch (Exception ex) {
					// Undoes this result's delete, insert, count update and 'RE' mark; it stays
					// 'RW' from the first commit and the loop moves on. If the rollback itself
					// throws, the outer catch ends the loop.
					connUpdate.rollback();
					logger.error(ex.getMessage(), ex);
				}
			}			
			
			// Each result was already committed in the loop; these calls close out both
			// transactions before the connections are freed.
			connSelect.commit();
			connUpdate.commit();

		} catch (Exception ex) {
			// Only uncommitted work is rolled back; 'RW' marks and results committed earlier stay.
			try{ if(connSelect != null){ connSelect.rollback(); } }catch(SQLException ise){
				logger.error(ise.getMessage());
			}
			try{ if(connUpdate != null){ connUpdate.rollback(); } }catch(SQLException ise){
				logger.error(ise.getMessage());
			}
			logger.error(ex.getMessage(), ex);
		} finally{
			m_alEcareDtos = null;
			m_sCheckQuery = null;				
			// Each close and free is wrapped separately so that one failure does not stop the
			// others from being released.
			try{ if(rsSelect != null){ rsSelect.close(); rsSelect = null;} }catch(Exception ignore){}
			try{ if(pstmtSelect != null){ pstmtSelect.close(); pstmtSelect = null;} }catch(Exception ignore){}
			try{ Conn.free(connSelect); connSelect = null; }catch(Exception ignore){}
			try{ Conn.free(connUpdate); connUpdate = null; }catch(Exception ignore){}
			logger.info(" * EcareScheduleResultRptBatch end.");
		}
	}
	
	
	/**
	 * No helper commits. run commits each result's steps together, and a failed result's steps are
	 * rolled back.
	 */
	public int deleteNVECARERPTSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		iPreparedStatement pstmt = null;
		
		// Removes every report row for the pair; returns how many, 0 when none existed yet.
		String deleteRptSendResult = "DELETE FROM NVECARERPTSENDRESULT WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
		
		try {
			pstmt = _con.prepareStatement(deleteRptSendResult);
			
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			
			int cnt = pstmt.executeUpdate();
			
			return cnt;
		} finally {
			// Nulling _con clears only the local reference; the caller keeps and frees the
			// connection.
			try{ if(pstmt != null){ pstmt.close(); } }catch(Exception ignore){}
			pstmt = null;
			_con = null;
		}
		
	}
	
	
	/**
	 * Copies the send result into the report table with INSERT ... SELECT, using START_DT as
	 * REPORT_DT; returns 0 unless the source row is 'RW' with RESULT_STS 'XE', which is why run
	 * marks 'RW' first.
	 */
	public int insertNVECARERPTSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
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
			
			int cnt = pstmt.executeUpdate();
			
			return cnt;
		} finally {
			try{ if(pstmt != null){ pstmt.close(); } }catch(Exception ignore){}
			pstmt = null;
			_con = null;
		}
	}
	
	
	/**
	 * Sets LOG_STS on every row of the pair; run calls it with 'RW' before reporting and 'RE'
	 * after. Returns the rows changed, 0 if the pair does not exist.
	 */
	public int updateNVSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq, String status) throws SQLException {
		iPreparedStatement pstmt = null;
		
		String updateSendResult = "UPDATE NVECARESENDRESULT SET LOG_STS = ? WHERE ECARE_NO = ? AND RESULT_SEQ = ?";
		
		try {
			pstmt 	= _con.prepareStatement(updateSendResult);
			pstmt.setString(1, status);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, _lResultSeq);
			
			int cnt = pstmt.executeUpdate();
			
			return cnt;
		} finally {
			try{ if(pstmt != null){ pstmt.close(); } }catch(Exception ignore){}
			pstmt = null;
			_con = null;
		}
	}
	
	
	/**
	 * _sql must have the eight placeholders in the order built in run; NVL/COALESCE make each
	 * count 0 when an aggregate table has no rows, e.g. no opens gives OPEN_CNT 0, not null.
	 */
	public int updateODLCntNVECARERPTSENDRESULT(String  _sql, iConnection _con, int _iEcareNo, long _resultSeq) throws SQLException {
		iPreparedStatement pstmt = null;	
		
		try {
			pstmt 	= _con.prepareStatement(_sql);
			// The ecare/sequence pair is bound four times: once for each subquery and then for the
			// outer WHERE.
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _resultSeq);
			pstmt.setInt(3, _iEcareNo);
			pstmt.setLong(4, _resultSeq);
			pstmt.setInt(5, _iEcareNo);
			pstmt.setLong(6,_resultSeq);
			pstmt.setInt(7, _iEcareNo);
			pstmt.setLong(8, _resultSeq);
			
			int cnt = pstmt.executeUpdate();	
			return cnt;
		} finally {
			try{ if(pstmt != null){ pstmt.close(); } }catch(Exception ignore){}
			pstmt = null;
			_con = null;
		}
	
	}
	
	
}
