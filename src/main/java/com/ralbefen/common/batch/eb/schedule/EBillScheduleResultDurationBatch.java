/*
 * Rebuilds hourly reading-duration statistics for e-bill send results whose messages have service
 * type 'S'. It reads a minimum reading duration from NVDURATIONINFO, with 5 as the default. It
 * then selects the (BILL_NO, RESULT_SEQ) keys that are still inside their TERM_TYPE * 7 day
 * window, using a query chosen by site name. For each key it deletes the NVBILLRPTDURATION rows
 * and inserts them again from NVBILLRECEIPT. Reads use one pooled connection and writes use a
 * second, and both are freed in the finally block.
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
* <pre>
* 설명: E빌 스케줄에 대한 독자시간정보 조회
*
*
* </pre>
*/
public class EBillScheduleResultDurationBatch implements Batch {
	public static Logger logger = Logger.getLogger(EBillScheduleResultDurationBatch.class);
    /**
	* <pre>
	* 설명: 배치 실행
	*
	*
	* </pre>
	*
	* @param context
	*            서버 정보 및 동작에 필요한 환경설정 정보
	*/
	public void run(ScrProperties context){
        logger.info(" * EBillScheduleResultDurationBatch run");
		iConnection connSelect = null, connUpdate = null;
		
		final String m_sDurationChk = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
		// Stays 5 when NVDURATIONINFO has no row with VALID_CHK = 'Y'.
		int iMinDuration = 5;
		
		String m_sCheckQuery = null;	
	    // A null site name makes the comparison below throw a NullPointerException outside the try
	    // block, before any connection is taken.
	    String sSiteName = (String)context.get("site.name");

		// For KEB, a result stays selected while its END_DT and END_TM fall within TERM_TYPE * 7
		// days back from now: END_TM is only compared with the current time of day when END_DT is
		// the first day of that window. For example, TERM_TYPE 2 gives a 14-day window.
		if(sSiteName.toUpperCase().equals("KEB"))
		{
			////////////////////////////////////////////////////////////////////////////////////////////
		// 이 사이트는 INDEX(IDX_BILLSENDRESULT_2) Hint를 사용하기 때문에 별도로 분리하였다.( END_DT 조건이 존재 )
		////////////////////////////////////////////////////////////////////////////////////////////
		m_sCheckQuery = ( new StringBuffer()
                .append(" SELECT  /*+ index(a IDX_BILLSENDRESULT_2) */  A.BILL_NO, A.RESULT_SEQ         \n")
                .append("     FROM   NVBILLSENDRESULT A,                                                \n")
                .append("            (SELECT   ROWNUM RNUM, X.BILL_NO, X.TERM_TYPE                      \n")
			  	.append("               FROM   NVBILLTRACEINFO X, NVBILLMSG Y                           \n")
			  	.append("              WHERE       X.BILL_NO = Y.BILL_NO                                \n")
			  	.append("                      AND Y.SERVICE_TYPE = 'S'                                 \n")
			  	.append("                      ) B                                                      \n")
				.append("    WHERE   A.BILL_NO = B.BILL_NO AND A.SEND_CNT > 0 and A.RESEND_YN IS NULL   \n")
				.append("            AND (A.END_DT > TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD') \n")
				.append("                 OR (A.END_DT = TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD') \n")
				.append("                     AND A.END_TM >= TO_CHAR (SYSDATE, 'HH24MISS')))           \n")
			    .append(" GROUP BY   A.BILL_NO, A.RESULT_SEQ                                            \n")).toString();			
		}
		else
		{
			// Keeps a result while now is not later than its start date and time plus TERM_TYPE *
			// 7 days. Both sides are 14-digit strings, so string order matches time order. For
			// example, a result started at 09:00 on day D with TERM_TYPE 1 stays selected until
			// 09:00 on day D+7. GROUP BY removes the duplicate keys produced by several trace or
			// message rows.
			m_sCheckQuery = ( new StringBuffer()
                    .append(" SELECT   A.BILL_NO, A.RESULT_SEQ                                            ")
                    .append("     FROM NVBILLSENDRESULT A, NVBILLTRACEINFO B, NVBILLMSG C                             ")
					.append("    WHERE A.BILL_NO = B.BILL_NO AND A.BILL_NO = C.BILL_NO                         ")
                    .append("      AND C.SERVICE_TYPE='S'                         ")
					.append("      AND A.RESEND_YN IS NULL                        ")
					.append("      AND A.SEND_CNT > 0                                                    ")
                    .append("      AND TO_CHAR (SYSDATE, 'YYYYMMDDhh24miss') <=                            ")
                    .append("             TO_CHAR (  TO_DATE (A.START_DT || A.START_TM, 'YYYYMMDDhh24miss')")
                    .append("                      + (B.TERM_TYPE * 7),                                    ")
                    .append("                      'YYYYMMDDhh24miss'                                      ")
                    .append("                     )                                                        ")
                    .append(" GROUP BY A.BILL_NO, A.RESULT_SEQ                                            ")).toString();
		}		
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		// All keys are collected before any write, so the select cursor is closed before deletes
		// and inserts begin.
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();
		
		try {
			
			// The two connections are kept apart, so commits and rollbacks on the write side never
			// touch the read side.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			
			// Auto-commit is off, and each key's delete and insert are committed together in the
			// loop below. The rollbacks in the catch only undo the key in progress.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sDurationChk);
			rsSelect = pstmtSelect.executeQuery();
			// Only the first valid row is used, even if several match.
			if(rsSelect.next()) {
				iMinDuration = rsSelect.getInt("MINTIME");
			}
			// Closing and then nulling lets the variables be reused for the next query and makes
			// the later close in finally a no-op.
			try {
				rsSelect.close();
			} catch (Exception e) {
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
			} catch (Exception e) {
			} finally {
				pstmtSelect = null;
			}
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			
			int iEcareNo = -1;
			long lResultSeq = -1;
			
			while ( rsSelect.next() ) {
				iEcareNo = rsSelect.getInt("BILL_NO");
				// RESULT_SEQ is read as a string and parsed. A non-numeric value throws
				// NumberFormatException, which goes to the outer catch and ends the run before any
				// key is written.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
				m_alEcareDtos.add(new EcareDto(iEcareNo,lResultSeq));
			}
			
			try {
				rsSelect.close();
			} catch (Exception e) {
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
			} catch (Exception e) {
			} finally {
				pstmtSelect = null;
			}
			
			// 듀레이션 카운트를 위해 사용되는 쿼리공간.
			String selectDurationCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) DURATION_CNT FROM NVBILLRECEIPT " +
									" WHERE BILL_NO = ? AND RESULT_SEQ = ? AND READING_DURATION >= ?";
			
			String updateDurationCnt = "UPDATE NVBILLRPTSENDRESULT SET DURATION_CNT = ?" +
									" WHERE BILL_NO = ? AND RESULT_SEQ = ?";
			
			String deleteDuration = "DELETE FROM NVBILLRPTDURATION WHERE BILL_NO = ? AND RESULT_SEQ = ?";
			
			// Groups qualifying receipts by reading date and the hour taken from the first two
			// characters of READING_TM. VALIDOPEN_CNT counts the receipts and VALIDOPEN_OCNT
			// counts distinct customers. For example, with threshold 5, receipts at 10:05, 10:40
			// and 11:10 from customers A, A and B with durations 6, 7 and 3 give one row for hour
			// 10 with counts 2 and 1.
			String insertDuration = "INSERT INTO NVBILLRPTDURATION" +
									" ( BILL_NO, RESULT_SEQ, REPORT_DT, REPORT_TM, VALIDOPEN_CNT, VALIDOPEN_OCNT)" +
									" SELECT  BILL_NO, RESULT_SEQ, READING_DT,  SUBSTR(READING_TM,1,2)" +
									", COUNT(BILL_NO), COUNT(DISTINCT CUSTOMER_ID)" +
									" FROM NVBILLRECEIPT" +
									" WHERE BILL_NO = ? AND RESULT_SEQ = ? AND READING_DURATION >= ?" +
									" GROUP BY BILL_NO, RESULT_SEQ, READING_DT, SUBSTR(READING_TM,1,2)" ;
			
			// For each key, old rows are deleted and then rebuilt. The delete is committed only
			// with the insert, so a failed insert keeps that key's old duration rows.
			for(int i = 0; i < m_alEcareDtos.size(); i++ ) {
				
				EcareDto dto = m_alEcareDtos.get(i);
				iEcareNo = dto.getNo();
				lResultSeq = dto.getResultSeq();
				
				// The delete sits outside the inner try. If it fails, the loop ends in the outer
				// catch, where the key's uncommitted delete is rolled back and the remaining keys
				// are not processed.
				deleteNVBILLRPTDURATION(deleteDuration, connUpdate, iEcareNo, lResultSeq );
				
				try
				{
					insertDurationCntNVBILLRPTDURATION(insertDuration, connUpdate, iEcareNo, lResultSeq,iMinDuration );
					connUpdate.commit();
				}
				catch(Exception ex)
				{
					// This rollback also undoes the delete for the same key. The exception is not
					// logged.
					connUpdate.rollback();
					// insert 실패는 무시하고 다음 건을 처리한다.
				}
			}
			
			// connSelect ran only selects, and this commit closes its transaction.
			connSelect.commit();
			connUpdate.commit();
			m_alEcareDtos=null;
			m_sCheckQuery=null;

		} catch(Exception ex) {
			// Each rollback has its own try, so a failure on one connection still lets the other
			// roll back before the original exception is logged.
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
			logger.error(ex.getMessage(), ex);

		} finally {
			
			m_alEcareDtos=null;
			m_sCheckQuery=null;
			
			// The resources may already be null here. A close on null throws NullPointerException,
			// which the empty catch swallows.
			try {
				rsSelect.close();
			} catch (Exception e) {
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
			} catch (Exception e) {
			} finally {
				pstmtSelect = null;
			}
			try {
				// Errors from Conn.free are ignored, so connUpdate is still freed if freeing
				// connSelect fails.
				Conn.free(connSelect);
			} catch (Exception e) {
			} finally {
				connSelect = null;
			}
			try {
				Conn.free(connUpdate);
			} catch (Exception e) {
			} finally {
				connUpdate = null;
			}
		}
	} // run;
	
	
	/**
	 * Binds the count first, then BILL_NO, then RESULT_SEQ, and returns the number of updated
	 * rows. The finally block commits the connection whether or not the update succeeded, and
	 * ignores any commit error. Setting _con to null clears only the local parameter.
	 */
	public int updateDurationCntNVBILLSENDRESULT(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq, int _durationCnt ) throws SQLException {
		
		iPreparedStatement pstmt = null;
		
		try {
			pstmt = _con.prepareStatement( _sql );
			pstmt.setInt(1, _durationCnt );
			pstmt.setInt(2 ,_iEcareNo);
			pstmt.setLong(3 ,_lResultSeq);
			return pstmt.executeUpdate();
		} finally {
			try { _con.commit(); } catch ( Exception ignore ) { }
			try { if ( pstmt != null ) pstmt.close(); } catch ( Exception ignore ) { }
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * Binds BILL_NO then RESULT_SEQ.
	 */
	public int deleteNVBILLRPTDURATION(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		// Returns the number of rows deleted. It does not commit, so run decides whether the
		// delete stays, depending on whether the following insert succeeds.
		iPreparedStatement pstmt = null;
		
		try {
			pstmt = _con.prepareStatement( _sql );
			pstmt.setInt(1 ,_iEcareNo);
			pstmt.setLong(2 ,_lResultSeq);
			return pstmt.executeUpdate();
		} finally {
			try { if ( pstmt != null ) pstmt.close(); } catch ( Exception ignore ) { }
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * The third placeholder is the minimum reading duration.
	 */
	public int insertDurationCntNVBILLRPTDURATION(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq, int _iiMinDuration ) throws SQLException {
		// Returns the number of rows inserted, one per date-hour group. The result is zero when no
		// receipt reaches the threshold. It does not commit, and run commits or rolls back after
		// it.
		iPreparedStatement pstmt = null;
		
		try {
			pstmt = _con.prepareStatement( _sql );
			pstmt.setInt(1 ,_iEcareNo);
			pstmt.setLong(2 ,_lResultSeq);
			pstmt.setInt(3 ,_iiMinDuration);
			return pstmt.executeUpdate();
		} finally {
			try { if ( pstmt != null ) pstmt.close(); } catch ( Exception ignore ) { }
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * Sets DURATION_STS for one key and returns the number of rows changed. As in
	 * updateDurationCntNVBILLSENDRESULT, the finally block commits even when executeUpdate throws.
	 */
	public int updateStsNVSENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq, String status) throws SQLException {
		iPreparedStatement pstmt = null;
		
		try {
			pstmt = _con.prepareStatement( "update NVBILLSENDRESULT set DURATION_STS=? where BILL_NO=? and RESULT_SEQ = ?" );
			pstmt.setString(1 ,status);
			pstmt.setInt(2 ,_iEcareNo);
			pstmt.setLong(3 ,_lResultSeq);
			return pstmt.executeUpdate();
		} finally {
			try { _con.commit(); } catch ( Exception ignore ) { }
			try { if ( pstmt != null ) pstmt.close(); } catch ( Exception ignore ) { }
			pstmt = null;
			_con = null;
		}
	}
	
}
