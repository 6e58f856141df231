/*
 * Builds per-domain send summaries for realtime e-care results. It selects results whose log
 * status is LE/RE and result status is XE/XO, and marks each one DW. It then processes each result
 * on its own: delete its NVECAREDOMAINLOG rows, rebuild them from NVECARESENDLOG grouped by domain
 * and error code, and set DE. Reads use one pooled connection and writes another, both with
 * auto-commit off. The DW updates stay uncommitted until the first commit or rollback on the
 * update connection inside the second loop.
 */
package com.ralbefen.common.batch.ec.realtime;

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

public class EcareRealtimeResultDomainBatch implements Batch {
	public static Logger logger = Logger.getLogger(EcareRealtimeResultDomainBatch.class);

	public void run(ScrProperties context) throws Exception {
		logger.info(" * EcareRealtimeResultDomainBatch run");
		
		iConnection connSelect = null;
		iConnection connUpdate = null;
		
		// 로그 상태가 LE/RE 이고 결과 상태가 XE/XO 인 실시간 이케어 결과만 처리 된다. 
		String m_sCheckQuery = new StringBuffer()
			.append(" SELECT A.ECARE_NO, B.RESULT_SEQ, A.CHANNEL_TYPE                       \n")
			.append("   FROM NVECAREMSG A, NVECARESENDRESULT B                              \n")
			.append("  WHERE A.ECARE_NO = B.ECARE_NO                                        \n")
			.append("    AND ( (A.SERVICE_TYPE = 'R' AND A.SUB_TYPE IS NULL)                \n")
			.append("           OR (A.SERVICE_TYPE = 'S' AND A.SUB_TYPE in ('N','R')) )     \n")
			.append("    AND ( B.LOG_STS IN ('LE', 'RE') AND B.RESULT_STS IN ('XE', 'XO') ) \n")
			.append("  ORDER BY A.ECARE_NO ASC                                              \n").toString();

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<EcareDto>();
		try {
			connSelect = Conn.get();
			connUpdate = Conn.get();
			
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			
			int iEcareNo = -1;
			long lResultSeq = -1;
		
			while(rsSelect.next()) {
				iEcareNo = rsSelect.getInt("ECARE_NO");
				// RESULT_SEQ is read as text and parsed. A null or non-numeric value throws here,
				// which skips to the outer catch and rolls back both connections for the whole
				// run.
				lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
				
				// NVECARESENDRESULT LOG_STS DW로 업데이트
				updateStsNVECARESENDRESULT(connUpdate, iEcareNo, lResultSeq, "DW");
				
				// 이케어 번호와 결과 순번을 목록에 담는다
				m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq));				
			}
			
			// The cursor is closed before the writes start. Closing it again in finally hits the
			// nulled reference, and that error is swallowed.
			try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }
			
			for(int i=0; i < m_alEcareDtos.size(); i++) {
				// A failure for one result is rolled back and logged and the loop goes on; that result
				// does not reach DE, because DE is set only as the last step.
				try {
					EcareDto dto = m_alEcareDtos.get(i);
					int iNo = dto.getNo();
					long iSeq = dto.getResultSeq();

					// Deleting first lets a result be reprocessed without duplicate rows, whether
					// it is left from an earlier rolled-back attempt or picked up again by a later
					// run.
					deleteNVECAREDOMAINLOG(connUpdate, iNo, iSeq);
					// The first insert throws on error rather than returning a negative count, so
					// only the second insert can make this test true. Because of short-circuit
					// evaluation, the second insert is skipped when the first returns below zero.
					// Example: three top-domain groups plus two other-domain groups give five new
					// rows.
					if (insertNVDOMAINLOG(connUpdate, iNo, iSeq) < 0 || insertEtcNVDOMAINLOG(connUpdate, iNo, iSeq) < 0)
						throw new SQLException("domain log insert failed for ecare " + iNo + ", result " + iSeq);
					
					// NVECARESENDRESULT 테이블 업데이트
					// LOG_STS => DE
					updateStsNVECARESENDRESULT(connUpdate, iNo, iSeq, "DE");
					connUpdate.commit();
				}catch(Exception e) {connUpdate.rollback(); logger.error(e.getMessage(), e);}
			}
			
			// The select connection only read data; committing here just ends its transaction.
			connSelect.commit();
			connUpdate.commit();
		}
		catch (Exception e) {
			// Each rollback is tried on its own, so a failure on the first connection still lets
			// the second one roll back.
			try { if (connSelect != null) connSelect.rollback(); } catch (SQLException se) {logger.error(se.getMessage());}
			try { if (connUpdate != null) connUpdate.rollback(); } catch (SQLException se) {logger.error(se.getMessage());}
			logger.error(e.getMessage(), e);
		} finally {
			m_sCheckQuery = null;
			m_alEcareDtos = null;
			
			// These calls run after the early close too; on the nulled references they throw, and
			// the error is ignored.
			try { rsSelect.close(); } catch (Exception e) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception e) {} finally { pstmtSelect = null; }
			try { Conn.free(connSelect); } catch (Exception e) {} finally { connSelect = null; }
			try { Conn.free(connUpdate); } catch (Exception e) {} finally { connUpdate = null; }
		}
	}
	
	/**
	 * NVECARESENDRESULT테이블의 LOG_STS를 업데이트 한다
	 * 
	 * @param _con
	 * @param _iEcareNo
	 * @param _lResultSeq
	 * @param status
	 * @return 업데이트된 건수
	 * @throws SQLException
	 */
	public int updateStsNVECARESENDRESULT(iConnection _con,  int _iEcareNo, long _lResultSeq, String status) throws SQLException {
		// Returns the rows updated, or 0 if no row matches.
		int cnt=0;
		iPreparedStatement pstmt = null;
		// The statement is fixed text, so the builder adds nothing beyond a String; only the bound
		// values change per call.
		StringBuilder updateNvecDomainLog = new StringBuilder("UPDATE NVECARESENDRESULT SET LOG_STS = ? WHERE ECARE_NO = ? AND RESULT_SEQ = ? ");

		try {
			pstmt = _con.prepareStatement(updateNvecDomainLog.toString());
			pstmt.setString(1, status);
			pstmt.setInt(2, _iEcareNo);
			pstmt.setLong(3, _lResultSeq);
				
			cnt = pstmt.executeUpdate();
		} finally {
			try {if(pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			// Clearing the parameter affects only this local reference. The caller's connection
			// stays open and keeps its uncommitted work.
			_con = null;
		}
		
		return cnt;
	}
	
	/**
	 * Removes every summary row for one e-care number and result sequence and returns how many
	 * were removed; zero is normal on a first run. SQL errors propagate to the caller.
	 */
	public int deleteNVECAREDOMAINLOG(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		String deleteDomain = "DELETE FROM NVECAREDOMAINLOG WHERE ECARE_NO = ? AND RESULT_SEQ = ? ";
		int cnt=0;
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(deleteDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			deleteDomain = null;
			try {if(pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			_con = null;
		}
		
		return cnt;
	}
	
	/**
	 * Adds one row per distinct send domain and error code among the domains listed in
	 * NVTOPDOMAIN, with the row count and earliest SEND_DT. Example: four sends to domain X with
	 * code 000 and one with code 500 give two rows, with SEND_CNT 4 and 1. Errors propagate rather
	 * than returning -1.
	 */
	public int insertNVDOMAINLOG(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		String insertDomain = 
			  " INSERT INTO NVECAREDOMAINLOG (ECARE_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT, SEND_DT) \n"
			+ "   SELECT ECARE_NO, RESULT_SEQ, SEND_DOMAIN ,ERROR_CD, COUNT(*), MIN(SEND_DT)                \n"
			+ "     FROM NVECARESENDLOG                                                                     \n"
			+ "    WHERE ECARE_NO = ?                                                                       \n"
			+ "      AND RESULT_SEQ = ?                                                                     \n"
			+ "      AND SEND_DOMAIN IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN)                                 \n"
			+ "    GROUP BY ECARE_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD                                     \n";
		int cnt=0;
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(insertDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			insertDomain = null;
			try {if(pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			_con = null;
		}
		
		return cnt;
	}
	
	public int insertEtcNVDOMAINLOG(iConnection _con, int _iEcareNo, long lResultSeq) {
		// Covers the domains not in NVTOPDOMAIN. Rows with a null SEND_DOMAIN match neither
		// insert. Errors are logged and return -1, which the caller treats as a failure, so the
		// result is not marked DE.
		String insertEtcDomain = 
			  " INSERT INTO NVECAREDOMAINLOG (ECARE_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT, SEND_DT) \n"
			+ "   SELECT ECARE_NO, RESULT_SEQ, SEND_DOMAIN ,ERROR_CD, COUNT(*), MIN(SEND_DT)                \n"
			+ "     FROM NVECARESENDLOG                                                                     \n"
			+ "    WHERE ECARE_NO = ?                                                                       \n"
			+ "      AND RESULT_SEQ = ?                                                                     \n"
			+ "      AND SEND_DOMAIN NOT IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN)                             \n"
			+ "    GROUP BY ECARE_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD                                     \n";
		int cnt=0;
		iPreparedStatement pstmt = null;
		try {
			pstmt = _con.prepareStatement(insertEtcDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, lResultSeq);
			// A result with no sends outside the top-domain list returns 0, which the caller
			// accepts as success.
			cnt = pstmt.executeUpdate();
		} catch(Exception ex) {
			logger.error(ex.getMessage());
			// The finally block still runs after this return and closes the statement.
			return -1;
		} finally {
			insertEtcDomain = null;
			try {if(pstmt != null) pstmt.close(); } catch (Exception e) {}
			pstmt = null;
			_con = null;
		}
		
		return cnt;
	}
	
}
