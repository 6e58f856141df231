/*
 * Holds one process-wide commons-dbcp pool of JDBC connections and one codec, both in static
 * fields. A connInit call builds a new pool from the driver, URL and sizing settings, swaps it in
 * and closes the pool it replaces, then may load a codec class; the shorter overloads fill in
 * defaults. getConnection wraps each borrowed connection with the current codec in an iConnection,
 * and freeConnection closes it. Started as a thread, the instance logs pool usage every five
 * minutes.
 */
package com.ralbefen.common.dbcp;

import com.ralbefen.common.sql.iCodec;
import com.ralbefen.common.sql.iConnection;

import java.sql.SQLException;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class ConnectionPool extends Thread
{
    private static Logger       logger = Logger.getLogger(ConnectionPool.class);
    private static GenericObjectPool    pool  = null;
    private static iCodec codec = null;

    private static ConnectionPool instance = null;

    /**
     * Creates the instance lazily for use as the monitor thread; the pool and codec are static and
     * do not depend on it.
     */
    public static ConnectionPool getInstance() {
        if (instance == null) {
            instance = new ConnectionPool();
        }
        
        return instance;
    }
    
    private ConnectionPool(){}

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // Defaults used by the shorter overloads: no codec, maxActive 8, maxIdle 8, minIdle 0, no
        // test query, read-write, auto-commit on.
        connInit(_driver, _jdbcUrl, _userId, _password, null, 8, 8, 0, null, false, true);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, 8, 8, 0, null, false, true);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, 8, 0, null, false, true);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, 0, null, false, true);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, null, false, true);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String testQuery)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, testQuery,
				 false, true);
    }

    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String testQuery, boolean _readOnly)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        connInit(_driver, _jdbcUrl, _userId, _password, _codec, _maxActive, _maxIdle, _minIdle, testQuery, _readOnly,
				 true);
    }

	
    public static void connInit(String _driver, String _jdbcUrl, String _userId, String _password,
                                String _codec, int _maxActive, int _maxIdle, int _minIdle, String _testQuery, boolean _readOnly, boolean _autoCommit)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        try
        {
            // A missing driver class is thrown to the caller, so no pool is set up that cannot connect.
            Class.forName(_driver);
        }
        catch(ClassNotFoundException e)
        {
            throw e;
        }

        // The old pool is set aside and closed only after the new one is in the static field, so
        // later getConnection calls already borrow from the new pool.
        GenericObjectPool oldPool = pool;

        // When maxActive connections are out, borrowers block, and maxWait -1 means they wait with
        // no time limit. A test query is run on each borrow. An eviction interval of -1 turns the
        // evictor off, so the 3 tests per run and the 30-minute idle limit have no effect.
        pool = new GenericObjectPool(null,
                                     _maxActive,
                                     GenericObjectPool.WHEN_EXHAUSTED_BLOCK,
                                     -1,
                                     _maxIdle,
                                     _minIdle,
                                     _testQuery != null,
                                     false,
                                     -1,
                                     3,
                                     1000 * 60 * 30,
                                     false);

        // the factory registers itself with the pool
        new PoolableConnectionFactory(new DriverManagerConnectionFactory(_jdbcUrl, _userId, _password), // connFactory
                                                                         pool, // pool,
                                      null, // stmtPoolFactory,
                                      _testQuery, // validationQuery,
                                      _readOnly, // defaultReadOnly,
                                      _autoCommit); // defaultAutoCommit

        // A failure closing the old pool is only logged, because the new pool is already installed
        // at this point.
        if(oldPool != null)
        {
            try
            {
                oldPool.close();
            }
            catch(Exception e)
            {
                logger.warn("[ConnectionPool] closing previous pool failed", e);
            }
        }

        logger.info("[ConnectionPool] max: " + pool.getMaxActive() + ", min: " + pool.getMinIdle());

        // A null or blank codec leaves the codec from any earlier call in place. A name starting
        // with com.ralbefen.common.sql. (case-insensitive) is loaded as given. Any other value is
        // treated as a suffix, so "X" loads com.ralbefen.common.sql.iCodec_X.
        if(_codec != null && _codec.trim().length() > 0)
        {
            if(_codec.toLowerCase().startsWith("com.ralbefen.common.sql."))
            {
                // A class that cannot be found or is not an iCodec throws from here, after the new
                // pool has been installed, so the caller sees a failure while the pool swap has
                // taken effect and codec keeps its earlier value.
                codec = (iCodec)Class.forName(_codec).newInstance();
            }
            else
            {
                codec = (iCodec)Class.forName("com.ralbefen.common.sql.iCodec_" + _codec).newInstance();
            }
        }
    }

    /**
     * Monitor loop for a started instance: it sleeps five minutes first, then logs active/max
     * active and idle/min idle for the current pool. Any exception, including one from a pool not
     * yet set by connInit, is swallowed and the loop carries on; it has no exit.
     */
    public void run()
    {
        StringBuffer sb = new StringBuffer();
        while(true)
        {
            try
            {
                Thread.sleep(1000 * 60 * 5);
                sb.setLength(0);
                sb.append("[ConnectionPool] Active: ");
                sb.append(pool.getNumActive());
                sb.append("/");
                sb.append(pool.getMaxActive());
                sb.append(", Idle: ");
                sb.append(pool.getNumIdle());
                sb.append("/");
                // The figure after the slash is minIdle, not a maximum.
                sb.append(pool.getMinIdle());
                logger.debug(sb.toString());
            }
            catch(Exception e)
            {
            }
        }
    }


    /**
     * A new PoolingDataSource is wrapped around whichever pool is current at call time, so a
     * connInit between calls sends later borrows to the new pool. The codec used is the one from
     * the latest connInit that named one, or null if none did.
     */
    public static synchronized iConnection getConnection() throws SQLException
    {
        iConnection conn = null;
        conn = new iConnection(new PoolingDataSource(pool).getConnection(), codec);
        return conn;
    }

    // Not synchronized: a getConnection that waits on an exhausted pool holds the class lock until
    // a connection comes back through here.
    public static void freeConnection(iConnection conn)
    {
        // A null argument is ignored and failures from close are swallowed, so callers get no sign
        // that the release went wrong.
        if(conn != null)
        {
            try
            {
                conn.close();
            }
            catch(Exception _ex)
            {
            }
        }
    }

    /**
     * Null until a connInit call supplies a codec name.
     */
    public static iCodec getCodec()
    {
        return codec;
    }

}
