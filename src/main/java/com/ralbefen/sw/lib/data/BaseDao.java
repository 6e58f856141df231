/*
 * Holds one process-wide iBatis SqlMapClient in a static field and forwards every data call to it.
 * init or loadConfig must run first, and until then every other method throws
 * NullPointerException. Each successful load replaces the client for all callers. A failed load
 * leaves the previous client in place, because the field is assigned only after the build
 * succeeds. The two-argument init reads database settings from a file and hands them to the
 * builder, so the model resource can refer to them as properties.
 */
package com.ralbefen.sw.lib.data;

import com.ibatis.common.resources.Resources;
import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.event.RowHandler;
import com.ibatis.sqlmap.engine.execution.BatchException;
import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.security.aria.Aria;
import com.ralbefen.common.util.FileUtil;
import com.ralbefen.common.util.Util;

import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class BaseDao {
	private static SqlMapClient sqlMap = null;
	
	public static void init(String strConfName){
		try {
			loadConfig(strConfName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error loading config. Cause:"
					+ e);
		}		
	}
	
	/*
	 *  Loads the db settings from the global conf file, decrypting the password when cipher is on.
	 */
	public static void init(String strDbModelFile, String strGlobalConf){
		try {
			// strGlobalConf is read as a file through FileUtil, unlike the model resource, which
			// loadConfig reads from the classpath.
			Properties pDbConfInfo = Util.stringToProperties(FileUtil.readFileToString(strGlobalConf));
			// The flag defaults to off and is trimmed and lowercased first, so " ON " also turns
			// on decryption of jdbc.password before it is handed on.
			if(pDbConfInfo.getProperty("cipher","off").trim().toLowerCase().equals("on"))
				pDbConfInfo.setProperty("jdbc.password", Aria.wiseuDecrypt(pDbConfInfo.getProperty("jdbc.password")));
			else
				pDbConfInfo.setProperty("jdbc.password", pDbConfInfo.getProperty("jdbc.password"));
			
			// iBatis substitutes these properties into ${name} placeholders of the model resource,
			// so jdbc.password there receives the decrypted value.
			loadConfig(strDbModelFile,pDbConfInfo);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error loading config. Cause:"
					+ e);
		}		
	}
		
	
	public static void loadConfig(String strConfName) {
		Reader reader = null;
		try {
			reader = Resources.getResourceAsReader(strConfName);
			sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error loading config. Cause:"
					+ e);	
		} finally {
			// Runs whether or not the build succeeded, so the reader is closed on both paths.
			IOUtil.closeQuietly(reader);
		}		
	}

	public static void loadConfig(String resource, Properties properties) {
		Reader reader = null;
		try {
			reader = Resources.getResourceAsReader(resource);
			sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader, properties);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error loading config. Cause:"
					+ e);	
		} finally {
			IOUtil.closeQuietly(reader);
		}		
	}
	
	
	public static SqlMapClient getSqlMapClientInstance(){
		return sqlMap;
	}
	
	public static Connection getDbConnection() throws SQLException{
		 return sqlMap.getCurrentConnection();
	}
	
	//###################################################
	// Wrapping the ibatis Functions
	//###################################################
	public static void startTransaction() throws SQLException{
		// iBatis ties the transaction to the calling thread. Call commitTransaction to keep the
		// work, and call endTransaction afterwards in every case, which rolls back when no commit
		// happened.
		sqlMap.startTransaction();
	}
	
	public static void commitTransaction() throws SQLException{
		sqlMap.commitTransaction();
	}
		
	public static void endTransaction() throws SQLException{
		sqlMap.endTransaction();
	}


	public static List queryForList(String statementName) throws SQLException{
		return sqlMap.queryForList(statementName);
	}
	
	public static List queryForList(String statementName, Object objVo) throws SQLException{
		return sqlMap.queryForList(statementName, objVo);
	}

	public static Object queryForObject(String statementName, Object objVo) throws SQLException{
		return sqlMap.queryForObject(statementName, objVo);
	}
	
	public static int delete(String statementName) throws SQLException{
		return sqlMap.delete(statementName);
	}
	
	public static int delete(String statementName, Object objVo) throws SQLException{
		return sqlMap.delete(statementName, objVo);
	}

	public static int update(String statementName) throws SQLException{
		return sqlMap.update(statementName);
	}
	
	public static int update(String statementName, Object objVo) throws SQLException{
		return sqlMap.update(statementName, objVo);
	}

	public static Object insert(String statementName) throws SQLException{
		return sqlMap.insert(statementName);
	}
	
	public static Object insert(String statementName, Object objVo) throws SQLException{
		return sqlMap.insert(statementName, objVo);
	}

	public static List queryForList(String statementName, int skipResults, int maxResults)
	throws SQLException{
		// skipResults rows are skipped and at most maxResults are returned, so skip 20 and max 10
		// yields rows 21 to 30.
		return sqlMap.queryForList(statementName, skipResults, maxResults);
	}
	
	public static List queryForList(String statementName, Object parameterObject, int skipResults, int maxResults)
	throws SQLException{
		return sqlMap.queryForList(statementName, parameterObject, skipResults, maxResults);
	}
	
	public static Object queryForObject(String statementName) throws SQLException{
		return sqlMap.queryForObject(statementName);
	}
	
	/**
	 * An int literal as the second argument selects this page-size overload, not
	 * queryForList(String, Object). Box the value as an Integer to pass it as a parameter object.
	 * It behaves the same as queryForPaginatedList.
	 */
	public static PaginatedList queryForList(String statementName, int pageSize)
	throws SQLException{
		return sqlMap.queryForPaginatedList(statementName, pageSize);
	}
	
	public static PaginatedList queryForList(String statementName, Object parameterObject, int pageSize)
	throws SQLException{
		return sqlMap.queryForPaginatedList(statementName, parameterObject,
				pageSize);
	}
	
	public static Object queryForObject(String statementName, Object parameterObject, Object resultObject) throws SQLException{
		return sqlMap.queryForObject(statementName, parameterObject,
				resultObject);
	}
	
	/**
	 * Builds a Map keyed by each result row's keyProperty value, with the whole row as the value.
	 */
	public static Map queryForMap(String statementName, Object parameterObject, String keyProperty) throws SQLException{
		return sqlMap.queryForMap(statementName, parameterObject,
				keyProperty);
	}
	
	/**
	 * Same, but each map value is the row's valueProperty instead of the whole row.
	 */
	public static Map queryForMap(String statementName, Object parameterObject, String keyProperty, String valueProperty) throws SQLException{
		return sqlMap.queryForMap(statementName, parameterObject,
				keyProperty, valueProperty);
	}
	
	public static PaginatedList queryForPaginatedList(String statementName, int pageSize) throws SQLException{
		return sqlMap.queryForPaginatedList(statementName, pageSize);
	}

	public static PaginatedList queryForPaginatedList(String statementName, Object parameterObject, int pageSize) throws SQLException{
		return sqlMap.queryForPaginatedList(statementName, parameterObject, pageSize);
	}

	/**
	 * Statements run on this thread after this call are queued and sent only when executeBatch or
	 * executeBatchDetailed is called.
	 */
	public static void startBatch() throws SQLException{
		sqlMap.startBatch();
	}

	public static void executeBatch() throws SQLException{
		sqlMap.executeBatch();
	}

	/**
	 * Returns per-statement batch results instead of a count, and failures surface as
	 * BatchException.
	 */
	public static List executeBatchDetailed() throws SQLException, BatchException{
		return sqlMap.executeBatchDetailed();
	}
	
	public static void queryWithRowHandler(String statementName, Object parameterObject,
			RowHandler rowHandler) throws SQLException {
		// Each row is passed to rowHandler as it is read, so no result list is built.
		sqlMap.queryWithRowHandler(statementName, parameterObject, rowHandler);
	}

	public static void queryWithRowHandler(String statementName, RowHandler rowHandler)
	throws SQLException {
		sqlMap.queryWithRowHandler(statementName, rowHandler);
	}

}
