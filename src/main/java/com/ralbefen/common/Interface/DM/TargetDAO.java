/*
 * Declares the Target statements that TargetDAOImpl runs: inserts that take a TargetVo, and
 * lookups by server name or without a parameter that return untyped results for the caller to
 * cast.
 */
package com.ralbefen.common.Interface.DM;

import java.io.IOException;
import java.sql.SQLException;

/**
 * (Data Mart)
 * 
 */
public interface TargetDAO {

    Object selectDBInfoSeqByName(String serverNm) throws SQLException, IOException;

    Object selectDBInfoByName(String serverNm) throws SQLException, IOException;

    void insertDBInfo(TargetVo vo) throws SQLException, IOException;

    Object selectDBInfoMaxSeq() throws SQLException, IOException;

    Object selectTargetMaxSeq() throws SQLException, IOException;

    void insertTarget(TargetVo vo) throws SQLException, IOException;

    void insertSegment(TargetVo vo) throws SQLException, IOException;

    Object selectSegmentMaxSeq() throws SQLException, IOException;

    void insertSemantic(TargetVo vo) throws SQLException, IOException;

}
