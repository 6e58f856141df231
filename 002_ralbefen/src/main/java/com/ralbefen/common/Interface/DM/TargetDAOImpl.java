/*
 * Implements TargetDAO as thin calls on InterfaceAgent's shared SQL map client, each naming a
 * statement in the Target namespace. TargetVo parameters feed the inserts, and server names feed
 * the lookups. Results come back untyped and are not inspected here.
 */
package com.ralbefen.common.Interface.DM;

import com.ralbefen.common.Interface.InterfaceAgent;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Interface API(DM)
 */
public class TargetDAOImpl implements TargetDAO {

    public void insertDBInfo(TargetVo vo) throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Target.insertDBInfo", vo);
    }

    /**
     * Passes the server name as the statement parameter and returns the mapped result object, or
     * null when nothing matches.
     */
    public Object selectDBInfoByName(String serverNm) throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectDBInfoByName", serverNm);
    }

    /**
     * Takes no parameter; the caller casts the returned Object to whatever type the mapping
     * declares.
     */
    public Object selectDBInfoMaxSeq() throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectDBInfoMaxSeq");
    }

    /**
     * Uses the same name key as selectDBInfoByName, but a different statement, so the two can
     * return different shapes.
     */
    public Object selectDBInfoSeqByName(String serverNm) throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectDBInfoSeqByName", serverNm);
    }

    public void insertTarget(TargetVo vo) throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Target.insertTarget", vo);
    }

    public Object selectTargetMaxSeq() throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectTargetMaxSeq");
    }

    public void insertSegment(TargetVo vo) throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Target.insertSegment", vo);
    }

    public Object selectSegmentMaxSeq() throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Target.selectSegmentMaxSeq");
    }

    public void insertSemantic(TargetVo vo) throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Target.insertSemantic", vo);
    }

}
