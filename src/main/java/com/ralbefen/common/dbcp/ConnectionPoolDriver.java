/*
 * Keeps any number of named commons-dbcp connection pools, registered with the dbcp PoolingDriver
 * so that connections are fetched through DriverManager with the URL prefix
 * jdbc:apache:commons:dbcp: plus the pool name. Each connInit builds a pool, loads its optional
 * codec, replaces any pool already registered under that name and records the codec in a per-name
 * map; the shorter overloads fill in defaults, and a null name means the default pool.
 * getConnection wraps a borrowed connection with that name's codec, freeConnection closes a whole
 * named pool, and a started instance logs usage of every pool every five minutes.
 */
package com.ralbefen.common.dbcp;

import com.ralbefen.common.sql.iCodec;
import com.ralbefen.common.sql.iConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class ConnectionPoolDriver extends Thread
{
    private static Logger       logger = Logger.getLogger(ConnectionPoolDriver.class);
    private static PoolingDriver    driver  = null;
    /**
     * Codec per pool name; a name registered without a codec maps to null, as does an unknown
     * name.
     */
    private static HashMap<String, iCodec> codec = new HashMap<String, iCodec>();
    private static final String defaultName = "wiseU";
    /**
     * Snapshot of the driver's registered names, refreshed at the end of each connInit and read by
     * the monitor loop; null until the first connInit.
     */
    private static String[] poolNames;

    private static ConnectionPoolDriver instance = null;

    public static ConnectionPoolDriver getInstance() {
        if (instance == null) {
            instance = new ConnectionPoolDriver();
        }
        
        return instance;
    }
    
    private ConnectionPoolDriver(){}

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password, String _poolName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        // Defaults used by the shorter overloads: no codec, maxActive 8, maxIdle 8, minIdle 0, no
        // test query, read-write, auto-commit on.
        connInit(_driver, _jdbcUrl, _userId, _password, null, 8, 8, 0, null, false, true, _poolName);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, String _poolName) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, SQLException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, 8, 8, 0, null, false, true, _poolName);
    }
    
    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
            String _codec, String _poolName, String testQuery) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, SQLException
	{
		connInit(_driver, _jdbcUrl, _userId, _password, _codec, 8, 8, 0, testQuery, false, true, _poolName);
	}

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, String _poolName) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, SQLException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, 8, 0, null, false, true, _poolName);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, String _poolName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, 0, null, false, true, _poolName);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String _poolName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, null, false, true, _poolName);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String testQuery, String _poolName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, testQuery,
				 false, true, _poolName);
    }
    
    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String testQuery, boolean _readOnly, String _poolName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, testQuery, _readOnly,
				 true, _poolName);
    }

	
    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String _testQuery, boolean _readOnly, boolean _autoCommit, String _poolName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        // Stays null when no codec name is given, and that null is stored for the pool, so
        // re-initialising a name without a codec drops the codec it had.
        iCodec tmpCodec = null;
        
        try
        {
            Class.forName(_driver);
        }
        catch(ClassNotFoundException e)
        {
            throw e;
        }

        // Same sizing and blocking settings as ConnectionPool, except that test-on-borrow is
        // always on here, whatever the test query.
        GenericObjectPool pool = new GenericObjectPool(null,
                                     _maxActive,
                                     GenericObjectPool.WHEN_EXHAUSTED_BLOCK,
                                     -1,
                                     _maxIdle,
                                     _minIdle,
                                     true,
                                     false,
                                     -1,
                                     3,
                                     1000 * 60 * 30,
                                     false);

        // the factory registers itself with the pool
                ConnectionFactory connFactory = new DriverManagerConnectionFactory(_jdbcUrl, _userId, _password);      
        PoolableConnectionFactory poolFacotry = new PoolableConnectionFactory(connFactory, // connFactory
                                                   pool, // pool,
                                                   null, // stmtPoolFactory,
                                                   _testQuery, // validationQuery,
                                                   _readOnly, // defaultReadOnly,
                                                   _autoCommit); // defaultAutoCommit

        
        // The codec is loaded before the pool is registered, so a missing or wrong codec class
        // throws here and leaves any pool already registered under this name untouched.
        if(_codec != null && _codec.trim().length() > 0)
        {
            if(_codec.toLowerCase().startsWith("com.ralbefen.common.sql."))
            {
                tmpCodec = (iCodec)Class.forName(_codec).newInstance();
            }
            else
            {
                tmpCodec = (iCodec)Class.forName("com.ralbefen.common.sql.iCodec_" + _codec).newInstance();
            }
        }

        // Loading PoolingDriver runs its static registration with DriverManager, which getDriver
        // needs in order to find it by URL prefix.
        Class.forName("org.apache.commons.dbcp.PoolingDriver");
        driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
        if(_poolName == null) _poolName = defaultName;
        // A pool already registered under the same name is closed and removed first, so
        // re-initialising a name replaces its pool.
        if(Arrays.asList(driver.getPoolNames()).contains(_poolName)) driver.closePool(_poolName);
        driver.registerPool(_poolName, pool);
        
        logger.info("[ConnectionPoolDriver][" + _poolName + "] max: " + pool.getMaxActive() + ", min: " + pool.getMinIdle());
        
        codec.put(_poolName, tmpCodec);
        // Refreshing the name list lets the monitor loop pick up the new pool on its next pass.
        poolNames = driver.getPoolNames();
    }

    /**
     * Unlike ConnectionPool, each pass logs first and then sleeps five minutes, building one
     * multi-line message with a line per registered pool showing active/max active and idle/min
     * idle. If anything throws, such as poolNames still being null before connInit, the pass is
     * dropped and the loop sleeps five minutes before trying again; it has no exit.
     */
    public void run()
    {
        StringBuffer sb = new StringBuffer();
        GenericObjectPool pool = null;

        while(true)
        {
            try
            {
                sb.setLength(0);
                for(int i=0; i<poolNames.length; i++)
                {
                    pool = (GenericObjectPool)driver.getConnectionPool(poolNames[i]);
                    sb.append("[ConnectionPoolDriver][");
                    sb.append(poolNames[i]);
                    sb.append("] Active: ");
                    sb.append(pool.getNumActive());
                    sb.append("/");
                    sb.append(pool.getMaxActive());
                    sb.append(", Idle: ");
                    sb.append(pool.getNumIdle());
                    sb.append("/");
                    sb.append(pool.getMinIdle());
					sb.append("\n");
                }
                logger.debug(sb.toString());
                Thread.sleep(1000 * 60 * 5);
            }
            catch(Exception e)
            {
                try
                {
                    Thread.sleep(1000 * 60 * 5);
                }
                catch(InterruptedException ie)
                {
                }
            }
        }
    }
    
    /**
     * Uses the default pool name, the same one connInit takes when given a null name.
     */
    public static synchronized iConnection getConnection() throws SQLException
    {
        return getConnection(defaultName);
    }

    /**
     * DriverManager routes the prefixed URL to the PoolingDriver, which borrows from the pool of
     * that name. All static synchronized methods here share the class lock, so a borrow blocked on
     * an exhausted pool, which waits with no time limit, also stalls getConnection and
     * freeConnection calls for every other pool.
     */
    public static synchronized iConnection getConnection(String _poolName) throws SQLException
    {
        iConnection conn = null;
        Connection c = DriverManager.getConnection("jdbc:apache:commons:dbcp:" + _poolName);
        conn = new iConnection(c, ConnectionPoolDriver.getCodec(_poolName));
        return conn;
    }

    public static synchronized void freeConnection() throws SQLException
    {
        freeConnection(defaultName);
    }

    /**
     * Closes and unregisters the whole pool of that name rather than releasing one connection, so
     * later getConnection calls for the name need a fresh connInit.
     */
    public static synchronized void freeConnection(String _poolName) throws SQLException
    {
        PoolingDriver driver = (PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:");
        driver.closePool(_poolName);
    }

    public static iCodec getCodec()
    {
        return getCodec(defaultName);
    }

    public static iCodec getCodec(String _poolName)
    {
        return codec.get(_poolName);
    }

}
