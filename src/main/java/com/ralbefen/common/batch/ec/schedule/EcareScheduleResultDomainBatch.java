/*
 * Rebuilds per-domain send statistics for finished mail ecare results: each selected
 * NVECARESENDRESULT row gets its NVECAREDOMAINLOG rows recomputed from NVECARESENDLOG. run reads
 * its settings from the ScrProperties context and picks one of two select queries. It reads
 * matching results on one connection while writing LOG_STS 'DW' through a second one. It then
 * processes the queued EcareDto list one result at a time: delete the old domain rows, insert
 * grouped rows, set LOG_STS 'DE' and commit. Both connections come from Conn.get and go back
 * through Conn.free.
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
 * [Ecare schedule] Aggregates the send log of finished mail ecare results into NVECAREDOMAINLOG.
 */
public class EcareScheduleResultDomainBatch implements Batch{
	public static Logger logger = Logger.getLogger(EcareScheduleResultDomainBatch.class);
	/**
	 * Errors are logged rather than thrown; a failing result is rolled back and the loop
	 * continues.
	 */
	public void run(ScrProperties context) {
		logger.info(" * EcareScheduleResultDomainBatch run.");

		// m_conn only carries the select cursor, while m_cn carries every write, so commits and
		// rollbacks on m_cn stay separate from the open read.
		iConnection m_conn = null;
		iConnection m_cn = null;

		// This value is placed in the SQL as a quoted literal and compared with START_DT, so its
		// format must match how START_DT is stored.
		String sReportStartDate = (String)context.get("_report.start.date");
		int iRequestEcareNo = -1;
		long iRequestEcareResultSeq = -1;
		String sSiteName = ""; 
		String addWhereSql = null;
		
		sSiteName = (String) context.get("site.name");
		sSiteName = ((sSiteName == null) ? "" : sSiteName);
		
		// For this one site name, SERVICE_TYPE 'B' results are selected alongside 'S'.
		if(sSiteName.equals("citibank")){
			addWhereSql=" OR A.SERVICE_TYPE = 'B'";
		}else{
			addWhereSql="";
		}
		
		// These parses run before the try block, so a non-numeric or missing value throws out of
		// run; when the ecare number is given, the result sequence is required as well.
		if(context.get("request.ecare.no") != null){
			iRequestEcareNo = Integer.parseInt((String)context.get("request.ecare.no"));
			iRequestEcareResultSeq = Long.parseLong((String)context.get("request.result.seq"));
		} 
		
		String m_sCheckQuery = null;
		// With no requested ecare, this takes mail results (CHANNEL_TYPE 'M', SUB_TYPE S or B)
		// with LOG_STS 'LE' and RESULT_STS XE or XO, started on or after the report date.
		if (iRequestEcareNo == -1) {
			m_sCheckQuery =
				" SELECT A.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n" +
				"   FROM NVECAREMSG A, NVECARESENDRESULT B        \n" +
				"  WHERE A.ECARE_NO = B.ECARE_NO                  \n" +
				"    AND B.START_DT >= '" + sReportStartDate + "' \n" +
				"    AND (A.SERVICE_TYPE = 'S' " + addWhereSql + ")\n" +
				"    AND A.SUB_TYPE IN( 'S', 'B')                 \n" +
				"    AND A.CHANNEL_TYPE = 'M'                     \n" +
				"    AND B.LOG_STS = 'LE'                         \n" +
				"    AND B.RESULT_STS IN ('XE', 'XO')             \n" +
				"  ORDER BY A.ECARE_NO ASC\t\t\t\t\t\t            \n";
		} else {
			// A requested ecare number and result sequence skip the status and date filters, so
			// that one result is processed whatever its LOG_STS.
			m_sCheckQuery =
				" SELECT B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n" +
				"   FROM NVECAREMSG A, NVECARESENDRESULT B                    \n" +
				"  WHERE A.ECARE_NO = B.ECARE_NO                              \n" +
				"    AND A.CHANNEL_TYPE = 'M'                                 \n" +
				"    AND B.ECARE_NO = " + iRequestEcareNo + "                 \n" +
				"    AND B.RESULT_SEQ = " + iRequestEcareResultSeq + "        \n";
		}	

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		ArrayList<EcareDto> m_alEcareDtos = new ArrayList<>();
		int updateCount = 0;
		int iEcareNo = -1;
		long lResultSeq = -1;

		try {
			//준비
			m_conn = Conn.get();
			m_cn = Conn.get();

			// With autocommit off, each write stays pending until an explicit commit or rollback.
			m_conn.setAutoCommit(false);
			m_cn.setAutoCommit(false);

			pstmtSelect = m_conn.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			
			// mark each selected result as in progress ("DW") and remember it
			while(rsSelect.next()) {
				try {
					iEcareNo = rsSelect.getInt("ECARE_NO");
					// A RESULT_SEQ that fails to parse throws into the catch below, so that row is
					// skipped and never queued.
					lResultSeq = Long.parseLong(rsSelect.getString("RESULT_SEQ"));
					// These updates stay uncommitted on m_cn until the first commit in the
					// processing loop.
					updateCount += updateStsNVECARESENDRESULT(m_cn, iEcareNo, lResultSeq, "DW");
					
					m_alEcareDtos.add(new EcareDto(iEcareNo, lResultSeq));
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			} //while(rsSelect.next)
			// updateCount totals the changed rows across all selected results; it is reset so it
			// can be reused per result.
			logger.info("Ecare schedule select. Log_sts update count: " + updateCount);
			updateCount = 0;

			// Setting these to null makes the second close in finally throw and be swallowed, so
			// nothing is closed twice.
			try { rsSelect.close(); } catch (Exception ex) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception ex) {} finally { pstmtSelect = null; }

			for (int i = 0; i < m_alEcareDtos.size(); i++) {
				try {
					EcareDto dto = m_alEcareDtos.get(i);
					int iNo = dto.getNo();
					long iSeq = dto.getResultSeq();
	
					// Deleting first means rerunning the same result replaces its domain rows
					// instead of duplicating them.
					deleteNVECAREDOMAINLOG(m_cn, iNo, iSeq);
					
					// A failed insert fails the result, so it is rolled back and not marked 'DE'.
					if (insertNVDOMAINLOG(m_cn, iNo, iSeq) < 0 || insertEtcNVDOMAINLOG(m_cn, iNo, iSeq) < 0)
						throw new SQLException("domain log insert failed for ecare " + iNo + ", result " + iSeq);
					
					// This is an assignment, not a sum, so the log line shows only this result's
					// count.
					updateCount = updateStsNVECARESENDRESULT(m_cn, iNo, iSeq, "DE");
					// This commit covers this result's delete, inserts and 'DE' update, plus any
					// 'DW' updates still pending.
					m_cn.commit();
					logger.info("iEcareNo: "+iNo+", lResultSeq: "+iSeq + ", update count: " + updateCount);
					logger.info("[EcareScheduleResultDomainBatch] EcareNo: "+iNo+" ResultSeq: "+ iSeq + " completed");
					
				} catch (Exception e) {
					// If this rollback itself throws, the exception leaves the loop; the outer
					// catch then rolls back both connections and the remaining results are not
					// processed.
					m_cn.rollback();
					logger.error(e.getMessage(), e);
				}
			} //for
			
			// Each result's writes on m_cn are committed in the loop, so this commit and the
			// rollbacks below only affect what was left uncommitted.
			m_conn.commit();
			m_cn.commit();

		} catch (Exception ex){
			// Each connection is rolled back in its own try, so a failure on the first does not
			// skip the second.
			try{ if (m_conn != null) m_conn.rollback(); } catch(SQLException ex1) {
				logger.error(ex1.getMessage());
			}
			try{ if (m_cn != null) m_cn.rollback(); } catch(SQLException ex1) {
				logger.error(ex1.getMessage());
			}
			logger.error(ex.getMessage(), ex);
		} finally {
			m_sCheckQuery = null;
			m_alEcareDtos = null;
			try { rsSelect.close(); } catch (Exception ex) {} finally { rsSelect = null; }
			try { pstmtSelect.close(); } catch (Exception ex) {} finally { pstmtSelect = null; }
			try { Conn.free(m_conn); } catch (Exception ex) {} finally { m_conn = null; }
			try { Conn.free(m_cn); } catch (Exception ex) {} finally { m_cn = null; }
			logger.info(" * EcareScheduleResultDomainBatch end.");
		}
	}

	/**
	 * status goes into the SQL text as a quoted literal, while ecare number and sequence are
	 * bound. The method returns the update count, which is 0 when no row matches, and leaves
	 * exceptions to the caller.
	 */
	public int updateStsNVECARESENDRESULT(iConnection _con, int _iEcareNo, long _lResultSeq, String status) throws SQLException {
		iPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = _con.prepareStatement("UPDATE NVECARESENDRESULT SET LOG_STS='"+status+"' WHERE ECARE_NO=? AND RESULT_SEQ = ? " );
			pstmt.setInt(1, _iEcareNo); 
			pstmt.setLong(2, _lResultSeq);

			cnt = pstmt.executeUpdate();
			
		} finally {
			try { if (pstmt != null) pstmt.close(); } catch (Exception ex3) {}
				pstmt = null;
				// This clears only the local parameter; the caller's connection stays open, and
				// its transaction stays uncommitted.
				_con = null; 
		}
	
		return cnt;
	}

	// 작업성공한 Ecare result일 경우, NVECAREDOMAINLOG 에 있는 이전정보를 삭제한다
	public int deleteNVECAREDOMAINLOG(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {
		
		// The caller ignores the count; 0 simply means no earlier rows existed, for example on a
		// result's first run.
		String deleteDomain = "DELETE FROM NVECAREDOMAINLOG WHERE ECARE_NO = ? AND RESULT_SEQ = ? ";
		
		iPreparedStatement pstmt = null;
						
		int cnt = 0;
		try {
			pstmt = _con.prepareStatement(deleteDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			deleteDomain = null;
			try { if (pstmt != null) pstmt.close(); } catch (Exception ex3) {}
			pstmt = null;
			_con = null; 
		} // finally
		return cnt;
	}

	// Ecare result 가 끝나면 NVECARESENDLOG(주요도메인만) 를 NVECAREDOMAINLOG 로 이동시킨다
	public int insertNVDOMAINLOG(iConnection _con, int _iEcareNo, long _lResultSeq) throws SQLException {

		// Rows are grouped by domain and error code, and only domains listed in NVTOPDOMAIN are
		// kept. For example, 3 log rows for one domain with E1 and 2 with E2 give two rows, with
		// SEND_CNT 3 and 2 and the earliest SEND_DT. An insert of 0 rows passes the caller's < 0
		// check.
		String insertDomain =
			" INSERT INTO NVECAREDOMAINLOG (ECARE_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT, SEND_DT)     \n" +
			"   SELECT ECARE_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, COUNT(*), MIN(SEND_DT)                    \n" +
			"     FROM NVECARESENDLOG                                                                         \n" +
			"    WHERE ECARE_NO = ? AND RESULT_SEQ = ? AND SEND_DOMAIN IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN) \n" +
			"    GROUP BY ECARE_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD                                         \n";
		
		iPreparedStatement pstmt = null;
		int cnt = 0;
		
		try{
			pstmt = _con.prepareStatement(insertDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, _lResultSeq);
			cnt = pstmt.executeUpdate();
		} finally {
			insertDomain = null;
			try { if (pstmt != null) pstmt.close(); } catch (Exception ex3) {}
			pstmt = null;
			_con = null; 
		} // finally
		
		return cnt;
		
	}

	// 주요도메인이 아닌 발송로그를 'ZZZ.DOMAIN' 으로 묶어 NVECAREDOMAINLOG 에 넣는다, 실패 시 -1
	public int insertEtcNVDOMAINLOG(iConnection _con, int _iEcareNo, long lResultSeq) {

		// Every domain outside NVTOPDOMAIN is merged into DOMAIN_NM 'ZZZ.DOMAIN', one row per
		// error code listed in NVSENDERR. For example, 4 and 1 rows with E1 from two such domains
		// give one row with SEND_CNT 5.
		String insertEtcDomain = new StringBuffer().
			append(" INSERT INTO NVECAREDOMAINLOG (ECARE_NO, RESULT_SEQ, DOMAIN_NM, ERROR_CD, SEND_CNT, SEND_DT) ").
			append("   SELECT ECARE_NO, RESULT_SEQ, 'ZZZ.DOMAIN', ERROR_CD, COUNT(*), MIN(SEND_DT)               ").
			append("     FROM NVECARESENDLOG                                                                     ").
			append("    WHERE ECARE_NO = ? AND RESULT_SEQ = ?                                                    ").
			append("      AND SEND_DOMAIN NOT IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN)                  ").
			append("      AND ERROR_CD IN (SELECT ERROR_CD FROM NVSENDERR)                            ").
			append("    GROUP BY ECARE_NO, RESULT_SEQ, ERROR_CD                                       ").toString();
		
		iPreparedStatement pstmt = null;

		try {
			pstmt = _con.prepareStatement(insertEtcDomain);
			pstmt.setInt(1, _iEcareNo);
			pstmt.setLong(2, lResultSeq);
			
			return pstmt.executeUpdate();
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		} finally {
			insertEtcDomain = null;
			try { if (pstmt != null) pstmt.close(); } catch (Exception ex3) {}
			pstmt = null;
			_con = null; 
		}
		
		return -1;
	}
}
