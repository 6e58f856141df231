/*
 * Rebuilds per-domain send statistics for bill send results chosen by start date, and moves each
 * result's log status to DW, then to DE, or back to LE on failure. run reads the matching results
 * on one connection while all writes go through a second one. It first marks every result DW, then
 * for each result deletes its old domain log rows, inserts grouped counts for top domains and then
 * for other domains, and sets the final status. Each result is committed on its own in the second
 * pass, so a caught insert error in one result does not undo earlier ones. The helper methods use
 * the caller's connection and never commit.
 */
package com.ralbefen.common.batch.eb.schedule;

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
 * Entry point for the batch framework; the only state the methods share is the static logger.
 */
public class EBillScheduleResultDomainBatch implements Batch {

    public static Logger logger = Logger.getLogger(EBillScheduleResultDomainBatch.class);
    
    public void run(ScrProperties context) {
        logger.info(" * EBillScheduleResultDomainBatch run");
        
        iConnection        	connSelect = null;
        iConnection 		connUpdate = null;
        
        // Lower bound for B.START_DT, read from the batch context and bound as a string.
        String sReportStartDate = (String)context.get("_report.start.date");

        // Selects results still in LE with result code XE or XO that were never resent, for
        // service type S bills, ordered by bill number.
        String m_sCheckQuery = new StringBuffer()
        .append("SELECT A.BILL_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE")
        .append(" FROM NVBILLMSG A, NVBILLSENDRESULT B ")
        .append(" WHERE A.BILL_NO = B.BILL_NO AND ")
        .append(" B.START_DT >= ? AND ")
        .append(" A.SERVICE_TYPE = 'S' AND ")
        .append(" B.RESEND_YN IS NULL  AND ")
        //LE(전송준비), LG(전송중)
        .append(" B.LOG_STS IN ('LE')  AND B.RESULT_STS IN ('XE', 'XO') ")
        
        .append(" ORDER BY A.BILL_NO ASC")
        .toString();
        
        
        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;
        
        // Holds the selected bill and sequence pairs so the result set can be closed before the
        // rebuild pass writes on the other connection.
        ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();
        
        try{
        	int iEcareNo = -1;
        	long lResultSeq = -1;
            // Two connections keep the open result set apart from the updates and commits made
            // while rows are still being read.
            connSelect = Conn.get();
            connUpdate = Conn.get();
            
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);
            
            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            pstmtSelect.setString(1, sReportStartDate);
            rsSelect = pstmtSelect.executeQuery();
            
            // mark each result as in progress (DW) and collect it for the domain log rebuild
            while(rsSelect.next()){
            	iEcareNo = rsSelect.getInt("BILL_NO");
            	// RESULT_SEQ is read as text and parsed, so a non-numeric value throws and sends
            	// the whole run to the outer catch, which rolls back both connections.
            	lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
            	// DW is not committed here, so a failure in this loop leaves no row in DW.
            	updateStsNVBILLSENDRESULT(connUpdate, iEcareNo, lResultSeq, "DW");
            	m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq));
            }
            
            try{ rsSelect.close();} catch (Exception e) {} finally { rsSelect = null; }
            try{ pstmtSelect.close();} catch (Exception e) {} finally { pstmtSelect = null; }
            
            for(int i=0; i<m_alEcareDtos.size(); i++) {
                EcareDto dto = m_alEcareDtos.get(i);
                
                int		iNo = dto.getNo();
                long 	iSeq = dto.getResultSeq();
                
            	// Deleting first lets a rerun for the same bill and sequence rebuild the rows
            	// instead of duplicating them.
            	// Delete and insert failures are logged here, and the result then goes back to LE
            	// instead of moving to DE, so the next run rebuilds its rows.
            	boolean bInsertFailed = false;
            	try {
            		deleteNVBILLDOMAINLOG(connUpdate, iNo, iSeq);
            		insertNVDOMAINLOG(connUpdate, iNo, iSeq);
            		
            	} catch(Exception ie) {
            		connUpdate.rollback();
            		logger.error(ie.getMessage(), ie);
            		bInsertFailed = true;
            	}
            	
            	try {
            		// insertEtcNVDOMAINLOG catches its own errors and returns -1, so a negative
            		// return is the failure signal here. The call is skipped once the top-domain
            		// step has failed.
            		if (!bInsertFailed && insertEtcNVDOMAINLOG(connUpdate, iNo, iSeq) < 0) bInsertFailed = true;
            		
            	} catch(Exception ie) {
            		connUpdate.rollback();
            		logger.error(ie.getMessage(), ie);
            		bInsertFailed = true;
            	}
            	
            	// Example: if the delete and top-domain insert succeed but the other-domain insert
            	// returns -1, the status becomes LE and is committed together with this result.
            	updateStsNVBILLSENDRESULT(connUpdate, iNo, iSeq, bInsertFailed ? "LE" : "DE");
            	connUpdate.commit();
            }
            // Each result is already committed in the loop. These commits, and the rollbacks
            // below, only cover what is left uncommitted.
            connSelect.commit();
            connUpdate.commit();
            
        }catch(Exception e){
            try {
				if (connSelect != null) connSelect.rollback();				
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
			}
            try {
				if (connUpdate != null) connUpdate.rollback();
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
			}
            
            logger.error(e.getMessage(),e);
        } finally{
        	
        	m_sCheckQuery = null;
        	m_alEcareDtos = null;
        	
        	// On the normal path these fields are already null, so the close call throws and the
        	// catch swallows it. They close resources only when an exception left them open.
        	try{ rsSelect.close(); rsSelect = null;} catch (Exception e) {}
        	try{ pstmtSelect.close(); pstmtSelect = null;} catch (Exception e) {}
        	
        	try{ Conn.free(connSelect); connSelect = null;} catch (Exception e) {}
        	try{ Conn.free(connUpdate); connUpdate = null;} catch (Exception e) {}
        }
    }

    
    /**
     * Returns the number of rows updated for the bill and sequence. The status is joined into the
     * SQL text, and callers here pass only the literals DW, LE and DE.
     */
    public int updateStsNVBILLSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq, String status) throws SQLException{
		iPreparedStatement pstmt = null;
		try{

			StringBuilder sqlbuf = new StringBuilder();

			sqlbuf.append("update NVBILLSENDRESULT set LOG_STS='").append(status).append("'")
			.append( " where BILL_NO=? AND RESULT_SEQ = ? ");
			pstmt = _con.prepareStatement(sqlbuf.toString());
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			int cnt = pstmt.executeUpdate();
			return cnt;
		}finally{
			try { if(pstmt != null) pstmt.close();} catch (Exception ignore) {}
			pstmt = null;
			_con = null;
		}
	}
    
    /**
     * Returns how many old domain rows were removed, which is zero on a first run for that result.
     */
    public int deleteNVBILLDOMAINLOG(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException{
		String deleteDomain = "DELETE FROM EVENT.NVBILLDOMAINLOG WHERE BILL_NO = ? AND RESULT_SEQ = ? ";
		
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(deleteDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			int cnt = pstmt.executeUpdate();
			return cnt;
		} finally {
			deleteDomain = null;
			try { if (pstmt != null) pstmt.close();} catch (Exception ignore) {}
			pstmt = null;
			_con = null;
		}
	}
    
	/**
	 * Groups the send log by domain and error code for domains listed in NVTOPDOMAIN. Example:
	 * three log rows for one listed domain with the same error code, sent at times t1 < t2 < t3,
	 * become one row with SEND_CNT 3 and SEND_DT t1. Returns the number of rows inserted, which
	 * may be zero.
	 */
	public int insertNVDOMAINLOG(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException{
		String insertDomain = "INSERT INTO EVENT.NVBILLDOMAINLOG " +
				"(BILL_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT, SEND_DT) " +
				"SELECT BILL_NO, RESULT_SEQ, SEND_DOMAIN ,ERROR_CD, COUNT(*), MIN(SEND_DT) " +
				"FROM NVBILLSENDLOG WHERE BILL_NO = ? AND RESULT_SEQ = ? AND SEND_DOMAIN IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN) " +
				"GROUP BY BILL_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD";
		
		iPreparedStatement pstmt = null;
		try{
			pstmt = _con.prepareStatement(insertDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			int cnt = pstmt.executeUpdate();
			return cnt;
		}finally{
			insertDomain = null;
			try { if(pstmt != null) pstmt.close();} catch (Exception ignore) {}
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * Uses the same grouping as insertNVDOMAINLOG for domains not listed in NVTOPDOMAIN, so the
	 * two inserts split the send log by whether the domain is listed. Any exception is logged and
	 * -1 is returned instead of thrown.
	 */
	public int insertEtcNVDOMAINLOG(iConnection _con, int _iEcareNo, long lResultSeq){
		int returnval = -1;
		String insertEtcDomain = "INSERT INTO EVENT.NVBILLDOMAINLOG " +
								"(BILL_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT, SEND_DT) " +
								"SELECT BILL_NO, RESULT_SEQ, SEND_DOMAIN ,ERROR_CD, COUNT(*), MIN(SEND_DT) " +
								"FROM NVBILLSENDLOG WHERE BILL_NO = ? AND RESULT_SEQ = ? AND SEND_DOMAIN NOT IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN) " +
								"GROUP BY BILL_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD";

		iPreparedStatement pstmt = null;
		try{
			pstmt = _con.prepareStatement(insertEtcDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, lResultSeq);
			int cnt = pstmt.executeUpdate();
			return cnt;
		}catch (Exception e) {
			logger.error(e.getMessage());
		}finally{
			insertEtcDomain = null;
			try { if(pstmt != null) pstmt.close();} catch (Exception ignore) {}
			pstmt = null;
			_con = null;
		}
		
		return returnval;
	}
}
