/*
 * Sends queued DTOs as update statements over one wrapped connection and reads back one
 * send-result row. Callers add DTOs and then call execute, which runs each DTO's statement in turn
 * and then commits; they may then query a result by ecare number and sequence, and close releases
 * the connection.
 */
package com.ralbefen.common.Interface;

import com.ralbefen.common.io.IOUtil;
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
 * 즉시접수객체
 */
public class AcceptClient {

	private iConnection con;
	private ArrayList<AcceptDto> dtos = new ArrayList<AcceptDto>();
	/**
	 * Static and replaceable through setResultQuery, so a change affects every instance.
	 * Placeholder 1 takes the ecare number and placeholder 2 the sequence.
	 */
	private static String resultQuery = "SELECT a.send_fg, L.error_cd, L.err_msg "+
										"FROM nvecaresendlog L,"+
										"(SELECT ecare_no, result_seq, receiver_id, send_fg FROM nvrealtimeaccept2 a WHERE  ecare_no = ? AND SEQ = ?) A "+
										"WHERE L.ECARE_NO = A.ecare_no "+
										"AND L.result_seq = A.result_seq "+
										"AND l.customer_key = a.receiver_id";

	public static String getResultQuery() {
		return resultQuery;
	}
	public static void setResultQuery(String resultQuery) {
		AcceptClient.resultQuery = resultQuery;
	}
	public AcceptClient(Connection con) {
		this.con = new iConnection(con);
	}
	
	public AcceptClient(String driver, String url, String id, String passWd) throws Exception{
		con = iDriverManager.getConnection(driver, url, id, passWd, null);
	}
	
	public int execute() throws Exception{
		int cnt = 0;
		iPreparedStatement pstmt = null;
		try{
			for(int i=0; i < dtos.size(); i++){
				try{
					pstmt = dtos.get(i).getPreparedStatement(con);
					// Row counts are summed across DTOs. The list is never cleared, so a second
					// execute runs every DTO again.
					cnt += pstmt.executeUpdate();
				}finally{
					IOUtil.closeQuietly(pstmt);
				}
			}
		}finally{
			// Runs even when an update throws, so updates done earlier in the loop reach the
			// commit before the exception propagates.
			IOUtil.commitQuietly(con);
		}
		return cnt;
	}
	public void close(){
		IOUtil.closeQuietly(con);
	}

	/**
	 * SEQ수신자정보 추가
	 */
	public boolean addDto(AcceptDto dto){
		return dtos.add(dto);
	}

	/**
	 * 결과조회 - 리스트아님(첫 행만 반환)
	 */
	public Map<String, String> getSendResult(String seq, int ecareNo) throws  SQLException{
		Map<String, String> ret = null;
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		try{
			pstmt = con.prepareStatement(getResultQuery());
			// Bound in query order, not argument order: ecareNo fills the first placeholder and
			// seq the second.
			pstmt.setInt(1, ecareNo);
			pstmt.setString(2, seq);
			rs = pstmt.executeQuery();
			// Only the first row is read; with no rows the method returns null rather than an
			// empty map. SEND_CD holds the error_cd column.
			if (rs.next()) {
				ret = new HashMap<String, String>();
				ret.put("SEND_FG", rs.getString(1));
				ret.put("SEND_CD", rs.getString(2));
				ret.put("ERR_MSG", rs.getString(3));
			}
		}finally{
			IOUtil.closeQuietly(pstmt);
		}

		return ret;
	}
}
