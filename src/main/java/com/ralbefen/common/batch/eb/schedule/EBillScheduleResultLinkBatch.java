/*
 * Rebuilds per-link click report rows for bill send results picked by a site-dependent query. run
 * first reads every matching BILL_NO and RESULT_SEQ pair into a list on one connection and closes
 * that cursor. Then, on a second connection, it deletes each pair's NVBILLRPTLINK rows and
 * re-inserts fresh aggregates from NVBILLLINKRESULT, committing after each pair. Any exception
 * rolls back both connections, is logged and is not rethrown. The finally block closes the
 * statement and result set and hands both connections to Conn.free.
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
 * Implements the Batch contract; run is its single entry point, and the three helpers each
 * prepare, bind, execute and close one statement on the connection they are given.
 */
public class EBillScheduleResultLinkBatch implements Batch{
	public static Logger logger = Logger.getLogger(EBillScheduleResultLinkBatch.class);
	
	public void run(ScrProperties context) throws Exception {
		logger.info(" * EBillScheduleResultLinkBatch run");
		
		iConnection connSelect = null;
		iConnection connUpdate = null;
		// A missing site.name makes the toUpperCase call below throw NullPointerException before
		// any connection is taken, so that exception leaves run instead of being logged.
		String sSiteName = (String)context.get("site.name");
		String m_sCheckQuery = null;
		// The site name is matched case-insensitively. KEB picks results whose END_DT falls before
		// today minus TERM_TYPE weeks; any other site picks results whose START_DT plus START_TM
		// plus TERM_TYPE weeks is still at or after now.
		if( sSiteName.toUpperCase().equals("KEB")){
			m_sCheckQuery = new StringBuffer()
					.append(" SELECT    /*+ index(a IDX_BILLSENDRESULT_2) */ A.BILL_NO, A.RESULT_SEQ, A.START_DT, B.CHANNEL_TYPE  \n ")
					.append("     FROM   NVBILLSENDRESULT A,                                                                      \n ")
			        .append("            (SELECT   ROWNUM RNUM, X.BILL_NO, X.TERM_TYPE, Y.CHANNEL_TYPE                            \n ")     
			        .append("               FROM   NVBILLTRACEINFO X, NVBILLMSG Y                                                 \n ") 
			        .append("              WHERE       X.BILL_NO = Y.BILL_NO                                                      \n ") 
			        .append("                      AND Y.SERVICE_TYPE = 'S'                                                       \n ") 
			        .append("                      AND Y.SUB_TYPE = 'S') B                                                        \n ") 
			        .append("    WHERE   A.BILL_NO = B.BILL_NO AND A.SEND_CNT > 0  and A.RESEND_YN IS NULL                        \n ") 
			        .append("            AND (A.END_DT < TO_CHAR (SYSDATE - (B.TERM_TYPE * 7), 'YYYYMMDD'))                       \n ") 
					.append(" GROUP BY   A.BILL_NO, A.RESULT_SEQ, A.START_DT, B.CHANNEL_TYPE                                      \n ")
					.toString();
		}else{
			m_sCheckQuery = new StringBuffer()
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
				  .append(" GROUP BY A.BILL_NO, A.RESULT_SEQ                                            ")
				  .toString();				
		}
		
		
        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;
        
        int iEcareNo = -1;
        long lResultSeq = -1;
        ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();   
        
		try {
			// Reads and writes use separate connections, so the per-pair commits on connUpdate
			// happen apart from the open select on connSelect.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();

			while (rsSelect.next()) {
				iEcareNo = rsSelect.getInt("BILL_NO");
				// RESULT_SEQ is read as text and parsed. A non-numeric value throws here, before
				// any delete runs, and the whole batch ends in the catch block.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));

				m_alEcareDtos.add(new EcareDto(iEcareNo,lResultSeq));
			}

			// The cursor is closed before the update loop, so the loop works only from the
			// collected list.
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

			String deleteLink = "DELETE FROM NVBILLRPTLINK WHERE BILL_NO = ? AND RESULT_SEQ = ?";
			
			/*체크결과를 반영한다.*/
			
			String selectLinkCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID),0) LINK_CNT FROM NVBILLLINKRESULT WHERE BILL_NO = ? AND RESULT_SEQ = ?";
			String updateLinkCnt = "UPDATE NVBILLRPTSENDRESULT SET LINK_CNT = ? WHERE BILL_NO = ? AND RESULT_SEQ = ?";

			
			StringBuffer insertLink= new StringBuffer();
			insertLink.append("INSERT INTO NVBILLRPTLINK \n");
			insertLink.append("        (BILL_NO,RESULT_SEQ, REPORT_DT,REPORT_TM,LINK_SEQ,LINK_CNT, LINK_OCNT) \n");
			// Groups clicks by date, the hour taken from the first two characters of LINK_TM, and
			// link sequence. LINK_CNT counts every click, and LINK_OCNT counts only a customer's
			// first click on that link. For example, if customer C clicks link 3 at 091000 and
			// 094000 and customer D clicks it at 092000 on the same date, the result is LINK_CNT 3
			// and LINK_OCNT 2.
			insertLink.append("  SELECT BILL_NO,RESULT_SEQ,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ, \n");
			insertLink.append("         COUNT(BILL_NO) DCNT, SUM(CASE CNT WHEN 1 THEN 1 ELSE 0 END) AS OCNT \n");
			insertLink.append("    FROM \n");
			insertLink.append("         (SELECT BILL_NO,RESULT_SEQ,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n");
			insertLink.append("                LINK_TM,CNT \n");
			insertLink.append("           FROM \n");
			insertLink.append("                (SELECT /*+ index(a IDX_ECARELINKRESULT_CAMPAIGN_NO) */ BILL_NO,RESULT_SEQ,CUSTOMER_ID,LINK_SEQ,LINK_DT, \n"); 
			insertLink.append("                 LINK_TM, ROW_NUMBER() OVER(PARTITION BY CUSTOMER_ID,LINK_SEQ ORDER BY LINK_DT||LINK_TM) CNT \n");
			insertLink.append("                 FROM NVBILLLINKRESULT a \n");
			insertLink.append("                 WHERE BILL_NO = ? AND RESULT_SEQ = ? \n");
			insertLink.append("                ) \n");
			insertLink.append("          WHERE CNT >= 1 \n");
			insertLink.append("         ) TBL \n");
			// Rows with LINK_SEQ 0 are left out of the report.
			insertLink.append("   WHERE LINK_SEQ <> 0 \n");
			insertLink.append("   GROUP BY BILL_NO,RESULT_SEQ,LINK_DT,SUBSTR(LINK_TM,1,2),LINK_SEQ \n");
			insertLink.append("   ORDER BY LINK_DT");
			
			for (int i = 0; i < m_alEcareDtos.size(); i++) {
				EcareDto dto = m_alEcareDtos.get(i);
				
				iEcareNo = dto.getNo();
				lResultSeq = dto.getResultSeq();			
				/*빌링링크결과를 반영한다.*/
				deleteNVBILLRPTLINK(deleteLink, connUpdate, iEcareNo, lResultSeq);
				insertLinkCntNVBILLRPTLINK(insertLink.toString(), connUpdate, iEcareNo, lResultSeq);
				// Committing per pair means a failure later in the loop rolls back only the pair
				// in progress, and earlier pairs stay written.
				connUpdate.commit();
			}

			// Nothing was written on connSelect; this commit only ends its read transaction.
			connSelect.commit();
			connUpdate.commit();

			m_alEcareDtos = null;
			m_sCheckQuery = null;

		} catch (Exception ex) {

			try {
				if (connSelect != null) connSelect.rollback();
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
			try {
				if (connUpdate != null) connUpdate.rollback();
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
			logger.error(ex.getMessage(), ex);
			m_alEcareDtos = null;
			m_sCheckQuery = null;
			// Returning here means the caller sees a normal completion even after a failure; the
			// error exists only in the log.
			return;
		} finally {
			// Each close and free sits in its own try so that one failure does not stop the others
			// from being attempted.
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
		}
		
	}//run method
	
	


	/**
	 * Binds the bill number and then the result sequence, and returns the number of rows deleted.
	 * It does not commit; the caller commits on the same connection.
	 */
	public int deleteNVBILLRPTLINK(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			
			int cnt = pstmt.executeUpdate();
			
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
	 * Binds the new link count first, then the bill number and the result sequence. It commits the
	 * connection in finally, so the commit is attempted even when the update throws.
	 */
	public int updateLinkCntNVBILLSENDRESULT(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq, int _iLinkCnt) throws SQLException {
		
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iLinkCnt);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, _lResultSeq);
			
			int cnt = pstmt.executeUpdate();
			
			return cnt;
		} finally {
			
			try {
				_con.commit();
			} catch (Exception e) {
			}
			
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
	 * Binds the bill number and result sequence into the single pair of placeholders inside the
	 * insert's innermost select, and returns the number of report rows inserted. Committing is
	 * left to the caller.
	 */
	public int insertLinkCntNVBILLRPTLINK(String _sql, iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(_sql);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			
			int cnt = pstmt.executeUpdate();
			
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
