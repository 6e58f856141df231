/*
 * Stores and looks up external DB server, table, segment and semantic records by passing each call
 * to the mapped statement of the same name under the Target namespace, on the client that
 * InterfaceAgent supplies. The class keeps no state of its own, and lookups return untyped Objects
 * that callers must cast.
 */
package com.ralbefen.common.Interface.DM;

import com.ralbefen.common.Interface.InterfaceAgent;

public class TargetDAOImpl implements TargetDAO{

	/*---------------------------------------------------
	 * 외부 DB 서버 정보 입력
	 *---------------------------------------------------*/
	public void insertDBInfo(TargetVo dbvo) throws java.sql.SQLException, java.io.IOException {
		InterfaceAgent.getSqlMapClient().insert("Target.insertDBInfo", dbvo);
	}
	
	public Object selectDBInfoByName(String serverNm) throws java.sql.SQLException, java.io.IOException {
		// The server name is the only parameter, and the type of the returned Object is set by the
		// statement mapping, not here.
		return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectDBInfoByName", serverNm);
	}
	
	public Object selectDBInfoMaxSeq() throws java.sql.SQLException, java.io.IOException {
		// Called with the statement id alone, with no parameter object.
		return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectDBInfoMaxSeq");
	}
	
	public Object selectDBInfoSeqByName(String serverNm) throws java.sql.SQLException, java.io.IOException {
		return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectDBInfoSeqByName", serverNm);
	}
	
	/*---------------------------------------------------
	 * 테이블 정보 입력
	 *---------------------------------------------------*/
	public void insertTarget(TargetVo dbvo) throws java.sql.SQLException, java.io.IOException {
		InterfaceAgent.getSqlMapClient().insert("Target.insertTarget", dbvo);
	}
	
	public Object selectTargetMaxSeq() throws java.sql.SQLException, java.io.IOException {
		return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectTargetMaxSeq");
	}
	
	/*---------------------------------------------------
	 * Segment 정보 입력
	 *---------------------------------------------------*/
	public void insertSegment(TargetVo segvo) throws java.sql.SQLException, java.io.IOException {
		// Segment rows use the same TargetVo type as server and table rows.
		InterfaceAgent.getSqlMapClient().insert("Target.insertSegment", segvo);
	}
	
	public Object selectSegmentMaxSeq() throws java.sql.SQLException, java.io.IOException {
		return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectSegmentMaxSeq");
	}
	
	/*---------------------------------------------------
	 * Semantic 정보 입력
	 *---------------------------------------------------*/
	public void insertSemantic(TargetVo semvo) throws java.sql.SQLException, java.io.IOException {
		// Unlike the other three record groups, semantic rows have no max-sequence lookup here.
		InterfaceAgent.getSqlMapClient().insert("Target.insertSemantic", semvo);
	}
	
}
