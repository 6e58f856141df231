/*
 * Keeps one process-wide registry that maps case-insensitive names to PooledConnection instances.
 * Pools enter it through createPooledObject, which builds a pool from connection settings and
 * stores it, or through register with a pool built elsewhere; the unnamed variants use the key
 * "default". Callers look pools up by name, and freePooledConnection or unRegister take a pool out
 * and stop it by calling exit. Every instance method is synchronized on the single manager, so
 * lookups wait while another thread is opening a new pool's initial connections.
 */
package com.ralbefen.common.connpool;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * <p>JDBC Connection Pool을 관리하는 유틸리티 클래스</p>
 * 
 */
public class PooledDBManager
{
    static Logger logger = Logger.getLogger(PooledDBManager.class);
    
    /**
     * createPooledObject, register(String, ...), lookups and unRegister lower-case the name.
     */
    private Hashtable hPool = new Hashtable();
    /**
     * Created lazily by getInstance; because the accessor is static synchronized, threads asking
     * at the same time get the same instance.
     */
    private static PooledDBManager manager = null;

    /**
     * Private, so the registry is reached only through getInstance or instance.
     */
    private PooledDBManager() {
    }

    public static synchronized PooledDBManager getInstance() {
        if (manager == null) {
            manager = new PooledDBManager();
        }
        return manager;
    }

    public static synchronized PooledDBManager instance() {
        return getInstance();
    }

    public synchronized PooledConnection getPooledConnection()
        throws Exception {
        // Finds pools stored by register(PooledConnection) or under any name that lower-cases to
        // default, such as "Default".
        return getPooledConnection("default");
    }

    public synchronized PooledConnection getPooledConnection(String connName)
        throws Exception {
        // Returns null for an unknown name; a null name throws NullPointerException.
        PooledConnection con =
            (PooledConnection) hPool.get(connName.toLowerCase());
        return con;
    }
    
    public synchronized void freePooledConnection(String connName)
    throws Exception {
    	PooledConnection con =
        (PooledConnection) hPool.get(connName.toLowerCase());
    	// An unknown name throws NullPointerException here. Connections are closed and the
    	// reaper is stopped.
    	con.freeAllConnection();
    	// exit closes all connections again before stopping the reaper; that second pass finds
    	// every slot EMPTY and only resets the counter.
    	con.exit();
    	hPool.remove(connName.toLowerCase());
    }

    public synchronized void register(String name, PooledConnection pCon) {
    	// A null name throws NullPointerException; a pool already under this name is replaced
    	// without being exited.
    	hPool.put(name.toLowerCase(), pCon);
    }	
    
    public synchronized void register(PooledConnection pCon) {
        // Stored without lower-casing, but the key is already lower case, so lookups by "DEFAULT"
        // or "default" both find it.
        hPool.put("default", pCon);
    }

    public synchronized void unRegister(String name) {
    	PooledConnection pCon = (PooledConnection) hPool.remove(name.toLowerCase());
    	// Like freePooledConnection, this stops the reaper; an unknown name throws
    	// NullPointerException.
    	pCon.exit();    	
    }

    public synchronized void unRegister() {
        unRegister("default");
    }

    public synchronized PooledConnection createPooledObject(
        String connName,
        String dbDriver,
        String dbUrl,
        String dbUser,
        String dbPassword,
        int minConnection,
        int maxConnection)
        throws Exception {
        // If the constructor throws, for example when an initial connection cannot be opened,
        // nothing is stored and any earlier pool under this name stays registered.
        PooledConnection poolConnection =
            new PooledConnection(
                dbDriver,
                dbUrl,
                dbUser,
                dbPassword,
                minConnection,
                maxConnection);
        // Any pool already stored under this name is replaced without being closed or exited.
        hPool.put(connName.toLowerCase(), poolConnection);
        return poolConnection;
    }

    public synchronized PooledConnection createPooledObject(
        String connName,
        String dbDriver,
        String dbUrl,
        String dbUser,
        String dbPassword,
        int minConnection,
        int maxConnection,
        String dbCodec)
        throws Exception {
        // This overload waits up to 120 s for a free connection, while the overload without a
        // codec waits 30 s.
        PooledConnection poolConnection =
            new PooledConnection(
                dbDriver,
                dbUrl,
                dbUser,
                dbPassword,
                minConnection,
                maxConnection,
                dbCodec);
        hPool.put(connName.toLowerCase(), poolConnection);

        return poolConnection;
    }

    public synchronized PooledConnection createPooledObject(
        String connName,
        String dbDriver,
        String dbUrl,
        String dbUser,
        String dbPassword,
        int minConnection,
        int maxConnection,
        String dbCodec,
        int waitTime,
        int tickTime,
        int lifeTime,
        boolean useConnCheck)
        throws Exception {
        // waitTime, tickTime and lifeTime are seconds; the pool multiplies them by 1000, so a
        // waitTime of 120 becomes 120000 ms.
        PooledConnection poolConnection =
            new PooledConnection(
                dbDriver,
                dbUrl,
                dbUser,
                dbPassword,
                minConnection,
                maxConnection,
                dbCodec,
                waitTime,
                tickTime,
                lifeTime,
                useConnCheck);
        hPool.put(connName.toLowerCase(), poolConnection);

        return poolConnection;
    }

    public static void main(String args[]) throws Exception {
        iConnection con1 = null;
        iPreparedStatement pstmt1 = null;
        iResultSet rs1 = null;

        iConnection con2 = null;
        iPreparedStatement pstmt2 = null;
        iResultSet rs2 = null;

        PooledDBManager manager = PooledDBManager.getInstance();

        for (int i = 0; i < 100; i++) {
            // Each pass opens a one-connection pool, and unRegister calls exit on it, so its
            // reaper thread is interrupted and ends.
            manager.createPooledObject(
                "test",
                "oracle.jdbc.driver.OracleDriver",
                "jdbc:oracle:thin:@203.0.113.10:1521:IMAS35",
                "DB_USER",
                "DB_PASSWORD",
                1,
                1);
            manager.unRegister("test");

            System.err.println("count = " + i);
        }
        // Ends the JVM with exit status 1 once the loop finishes.
        System.exit(1);
    }
}
