package com.ralbefen.common.db;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * Runs the named statements of an iBatis SqlMapClient for BaseService. The caller hands the client
 * in (for example com.ralbefen.sw.lib.data.BaseDao.getSqlMapClientInstance()). A SQLException is
 * rethrown unchecked, since BaseService declares none.
 */
public class BaseDao {
	private SqlMapClient sqlMap;
	
	public BaseDao(SqlMapClient sqlMap) {
		this.sqlMap = sqlMap;
	}
	
	/**
	 * Runs an insert statement and returns its row count (SqlMapClient.insert returns the generated key).
	 */
	public int insert(String id, Object obj) {
		try {
			return sqlMap.update(id, obj);
		} catch (SQLException e) {
			throw new RuntimeException("Error running " + id + ". Cause:" + e, e);
		}
	}
	
	public int insert(String id, Map<String, Object> paramMap) {
		return insert(id, (Object) paramMap);
	}
	
	public int update(String id, Map paramMap) {
		try {
			return sqlMap.update(id, paramMap);
		} catch (SQLException e) {
			throw new RuntimeException("Error running " + id + ". Cause:" + e, e);
		}
	}
	
	public int delete(String id, Map paramMap) {
		try {
			return sqlMap.delete(id, paramMap);
		} catch (SQLException e) {
			throw new RuntimeException("Error running " + id + ". Cause:" + e, e);
		}
	}
	
	public Object selectOne(String id) {
		return selectOne(id, null);
	}
	
	public Object selectOne(String id, Map paramMap) {
		try {
			return sqlMap.queryForObject(id, paramMap);
		} catch (SQLException e) {
			throw new RuntimeException("Error running " + id + ". Cause:" + e, e);
		}
	}
	
	public List selectList(String id) {
		return selectList(id, null);
	}
	
	public List selectList(String id, Map paramMap) {
		try {
			return sqlMap.queryForList(id, paramMap);
		} catch (SQLException e) {
			throw new RuntimeException("Error running " + id + ". Cause:" + e, e);
		}
	}
}
