/*
 * Builds named commons-dbcp2 pools, registers them with the PoolingDriver, and keeps an optional
 * iCodec for each pool name in a static map. getConnection borrows from a pool by name and wraps
 * the JDBC connection with that pool's codec. All state is static, so connInit must run for a name
 * before getConnection or getCodec can use it. The thread loop in run reads the pool names that
 * connInit stores and logs each pool's counts every five minutes.
 */
package com.ralbefen.common.dbcp;

import com.ralbefen.common.sql.iCodec;
import com.ralbefen.common.sql.iConnection;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDriver;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class extends Thread so that the single instance from getInstance can be started to run the
 * status loop.
 */
public class ConnectionPoolDriver extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(ConnectionPoolDriver.class);

	/**
	 * This is reassigned from DriverManager on every connInit call and used by run.
	 */
	private static PoolingDriver driver;
	/**
	 * Maps a pool name to its codec. The value is null when no codec was given, and getCodec also
	 * returns null for a name that was never registered.
	 */
	private static HashMap<String, iCodec> codec = new HashMap<String, iCodec>();
	private static final String defaultName = "wiseU";
	/**
	 * A snapshot of the driver's pool names, refreshed after each registration. It stays null
	 * until the first connInit.
	 */
	private static String[] poolNames;
	private static ConnectionPoolDriver instance;

	
	/**
	 * The instance is created lazily and the method is not synchronized.
	 */
	public static ConnectionPoolDriver getInstance() {
		if(instance == null) instance = new ConnectionPoolDriver();
		
		return instance;
	}
	
	private ConnectionPoolDriver() {

	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _poolName) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, SQLException {
		// The shorter overloads fill in defaults before calling the full version. For example,
		// this one passes no codec, maxTotal 8, maxIdle 8, minIdle 0, no validation query,
		// readOnly false and autoCommit false.
		connInit(_driver, _jdbcUrl, _userId, _password, null, 8, 8, 0, null, false, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, String _poolName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, 8, 8, 0, null, false, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, String _poolName, String testQuery)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, 8, 8, 0, testQuery, false, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, int _maxActive, String _poolName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, 8, 0, null, false, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, int _maxActive, int _maxIdle, String _poolName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, 0, null, false, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, int _maxActive, int _maxIdle,
			int _minIdle, String _poolName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, null, false, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, int _maxActive, int _maxIdle,
			int _minIdle, String testQuery, String _poolName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, testQuery, false, false, _poolName);
	}
	
	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, int _maxActive, int _maxIdle,
			int _minIdle, String testQuery, boolean _readOnly, String _poolName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, testQuery, _readOnly, false, _poolName);
	}

	public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _codec, int _maxActive, int _maxIdle,
			int _minIdle, String _testQuery, boolean _readOnly, boolean _autoCommit, String _poolName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException {
		iCodec tmpCodec = null;
		
		
		try {
			// A failure to load the driver class is only printed. The factory opens connections
			// lazily, so an unusable driver only shows up when a connection is first borrowed.
			Class.forName(_driver);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		ConnectionFactory connFactory = new DriverManagerConnectionFactory(_jdbcUrl, _userId, _password);
		// The factory is created without a pool and linked to one at setPool below, which must
		// happen before the first borrow.
		PoolableConnectionFactory poolableConnFactory = new PoolableConnectionFactory(connFactory, null);
		// Because testOnBorrow is set to true below, each borrow is validated, using this query
		// when it is not null.
		poolableConnFactory.setValidationQuery(_testQuery);
		poolableConnFactory.setDefaultReadOnly(_readOnly);
		poolableConnFactory.setDefaultAutoCommit(_autoCommit);

		GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
		poolConfig.setMaxWaitMillis(-1L);	// Connection 없을경우 반납될 때까지 무기한 대기
		// The total cap comes from _maxActive, max idle from _maxIdle and min idle from _minIdle.
		poolConfig.setMaxTotal(_maxActive);	// 허용되는 max 중요!
		poolConfig.setMaxIdle(_maxIdle);
		poolConfig.setMinIdle(_minIdle);	// minimum 중요!
		poolConfig.setTestOnBorrow(true); 	// Connection Set으로 부터 Connection을 받을 때 작동할 Test 함수 설정 가능
		poolConfig.setTestOnReturn(false);	// Connection Set으로 부터 Connection을 반납할 때 작동할 Test 함수 설정 가능
		// A negative interval disables the evictor thread. As a result, the per-run test count and
		// the idle time below have no effect, and minIdle is not refilled in the background.
		poolConfig.setTimeBetweenEvictionRunsMillis(-1L); // Evicion Thread 구동 간격 
		poolConfig.setNumTestsPerEvictionRun(3); // 구동할 때마다 체크할 Connection의 갯수 
		poolConfig.setMinEvictableIdleTimeMillis(1800000L); 
		poolConfig.setTestWhileIdle(false);	// Evicion Thread 구동 시 Idle Connection에 대해서 valid check 여부
		// Together with the unlimited wait above, this makes getConnection block until a
		// connection is returned once maxTotal connections are out.
		poolConfig.setBlockWhenExhausted(true);
		GenericObjectPool<PoolableConnection> pool = new GenericObjectPool<PoolableConnection>(poolableConnFactory, poolConfig);

		poolableConnFactory.setPool(pool);
		if (_codec != null && _codec.trim().length() > 0) {
			// The prefix check ignores case, but Class.forName uses the name as given. A short
			// name such as "X" loads com.ralbefen.common.sql.iCodec_X. A null or blank codec stores
			// null.
			if (_codec.toLowerCase().startsWith("com.ralbefen.common.sql.")) {
				tmpCodec = (iCodec) Class.forName(_codec).newInstance();
			} else {
				tmpCodec = (iCodec) Class.forName("com.ralbefen.common.sql.iCodec_" + _codec).newInstance();
			}
		}

		// Loading this class registers PoolingDriver with DriverManager, so the getDriver lookup
		// by URL prefix on the next line can find it.
		Class.forName("org.apache.commons.dbcp2.PoolingDriver");
		ConnectionPoolDriver.driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
 	    // A null name falls back to the default pool name. Registering the same name again
 	    // overwrites its codec entry.
 	    if(_poolName==null) {
 	    	_poolName = defaultName;
 	    }
 	    ConnectionPoolDriver.driver.registerPool(_poolName, pool);
 	    logger.info("[ConnectionPoolDriver][" + _poolName + "] max: "+pool.getMaxTotal()+", min: "+pool.getMinIdle());
 	    ConnectionPoolDriver.codec.put(_poolName, tmpCodec);
 	    poolNames = ConnectionPoolDriver.driver.getPoolNames();
	}
	

	@Override
	public void run() {
		// One buffer is reused for every report and emptied at the start of each cycle.
		StringBuffer sb = new StringBuffer();
		GenericObjectPool pool = null;
		while (true) {
			try {
				sb.setLength(0);
				// For each pool, the report shows active connections against maxTotal and idle
				// connections against minIdle, not maxIdle.
				for(int i=0; i<poolNames.length; i++) {
					pool = (GenericObjectPool) ConnectionPoolDriver.driver.getConnectionPool(poolNames[i]);
					sb.append("[ConnectionPoolDriver][").append(poolNames[i]).append("]")
					.append(" Active: ").append(pool.getNumActive()).append("/").append(pool.getMaxTotal())
					.append(", Idle: ").append(pool.getNumIdle()).append("/").append(pool.getMinIdle())
					.append("\n");
				}
				logger.debug(sb.toString());
				Thread.sleep(300000);// 5분마다 상태 보고
			} catch (Exception e) {
				try {
					Thread.sleep(300000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}
    
	public static synchronized iConnection getConnection() throws SQLException {
 	    return getConnection(defaultName);
 	}

 	public static synchronized iConnection getConnection(String _poolName) throws SQLException {
 	    // PoolingDriver resolves the URL prefix plus the pool name to that named pool. The wrapper
 	    // gets the pool's codec, which may be null.
 	    iConnection conn = new iConnection(DriverManager.getConnection("jdbc:apache:commons:dbcp:" + _poolName), getCodec(_poolName));
 	    return conn;
 	}

 	public static synchronized void freeConnection() throws SQLException {
 	    freeConnection(defaultName);
 	}

 	/**
 	 * This closes the whole named pool, not a single connection. The name stays in the codec map
 	 * and in poolNames.
 	 */
 	public static synchronized void freeConnection(String _poolName) throws SQLException {
 	    PoolingDriver driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
 	    driver.closePool(_poolName);
 	}

 	public static iCodec getCodec() {
 	    return getCodec(defaultName);
 	}

 	public static iCodec getCodec(String _poolName) {
 	    return (iCodec) codec.get(_poolName);
 	}
}
