/*
 * Collects AcceptDto rows and inserts them through one iConnection, committing once. It also reads
 * the send result for an ecare number and a sequence by joining NVREALTIMEACCEPT2 with
 * NVECARESENDLOG. The connection either wraps a given JDBC Connection or comes from
 * iDriverManager. Callers add dtos with addDto, then call execute and getSendResult, and close
 * last.
 */
package com.ralbefen.common.Interface;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 캠페인 정보 등록 
 * 
 *
 */
public class AcceptClient {
	/**
	 * Shared by execute and getSendResult and released by close.
	 */
	private iConnection con;
	private ArrayList<AcceptDto> dtos = new ArrayList<AcceptDto>();
	/**
	 * Static, so setResultQuery changes the query for every instance; its parameters are ecareNo
	 * and then seq.
	 */
	private static String resultQuery = "SELECT A.SEND_FG, L.ERROR_CD, L.ERR_MSG"
			+ " FROM NVECARESENDLOG L,"
			+ "(SELECT ECARE_NO, RESULT_SEQ, RECEIVER_ID, SEND_FG FROM NVREALTIMEACCEPT2 WHERE  ECARE_NO = ? AND SEQ = ?) A"
			+ " WHERE L.ECARE_NO = A.ECARE_NO" + " AND L.RESULT_SEQ = A.RESULT_SEQ"
			+ " AND L.CUSTOMER_KEY = A.RECEIVER_ID";

	public static String getResultQuery() {
		return resultQuery;
	}

	public static void setResultQuery(String resultQuery) {
		AcceptClient.resultQuery = resultQuery;
	}

	/**
	 * 생성자.
	 * @param con iConnection(Non-Pooling)
	 */
	public AcceptClient(final Connection con) {
		this.con = new iConnection(con);
	}

	/**
	 * 생성자.
	 * @param driver 	DB driver
	 * @param url 	DB URL
	 * @param id 		DB Username
	 * @param passWd 	DB Password
	 * @throws Exception
	 */
	public AcceptClient(final String driver, final String url, final String id, final String passWd) throws Exception {
		con = iDriverManager.getConnection(driver, url, id, passWd, null);

	}

	/**
	 * 일괄등록.
	 * @return int 전체등록건수(try중첩사용)
	 * @throws Exception
	 */
	public int execute() throws Exception {
		int cnt = 0;
		boolean done = false;
		iPreparedStatement pstmt = null;
		try {
			// Each dto builds its own statement on the shared connection; the inner finally closes
			// it even when the update fails.
			for (int i = 0; i < dtos.size(); i++) {
				try{
					pstmt = dtos.get(i).getPreparedStatement(con);
					cnt += pstmt.executeUpdate();
				} finally {
					try {if (pstmt != null) pstmt.close();} catch (Exception e) {}
				}
			}
			done = true;
		} finally {
			// A commit is always attempted. Its error is rethrown only when every update
			// succeeded; otherwise the update's exception propagates instead.
			try{con.commit();}catch (Exception e){if (done) throw e;}
		}
		// cnt is the sum of the executeUpdate row counts. dtos is not cleared, so a second execute
		// runs every dto again.
		return cnt;
	}

	/**
	 * 연결을 종료한다.
	 */
	public void close() {
		try {if (con != null) con.close();} catch (Exception e) {}
	}

	/**
	 * Dto추가.
	 * @param dto 추가할 데이타정보
	 * @return boolean 
	 */
	public boolean addDto(final AcceptDto dto) {
		return dtos.add(dto);
	}
	
	/**
	 * Reads only the first matching row and returns null when no row matches. SEND_CD holds the
	 * ERROR_CD column.
	 */
	public Map<String, String> getSendResult(String seq, int ecareNo) throws SQLException{
		Map<String, String> ret = null;
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		try{
			pstmt = con.prepareStatement(getResultQuery());
			pstmt.setInt(1, ecareNo);
			pstmt.setString(2, seq);
			rs = pstmt.executeQuery();
			if(rs.next()){
				ret = new HashMap<String, String> ();
				ret.put("SEND_FG", rs.getString(1));
				ret.put("SEND_CD", rs.getString(2));
				ret.put("ERR_MSG", rs.getString(3));
			}
		}finally{
			try {if (pstmt != null) pstmt.close();} catch (Exception e) {}
		}
		return ret;
	}
	
}
