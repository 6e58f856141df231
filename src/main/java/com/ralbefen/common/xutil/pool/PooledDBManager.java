/*
 * Holds a process-wide registry of named PooledConnection objects, reached through the lazily made
 * singleton from getInstance or instance. createPooledObject builds a pool and stores it under the
 * lower-cased name, and getPooledConnection, freePooledConnection and unRegister look names up
 * lower-cased as well. The methods without a name use the key "default". Every method is
 * synchronized, so registry changes from different threads do not interleave.
 */
package com.ralbefen.common.xutil.pool;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PooledDBManager {
	static Logger logger = Logger.getLogger(PooledDBManager.class);
	/**
	 * Keys are pool names; values are PooledConnection objects.
	 */
	private Hashtable hPool = new Hashtable();

	private PooledDBManager() {
	}

	private static PooledDBManager manager = null;

	public static synchronized PooledDBManager getInstance() {
		if (manager == null)
			manager = new PooledDBManager();
		return manager;
	}
	
	
	public static synchronized PooledDBManager instance() {
		return getInstance();
	}

	public synchronized PooledConnection getPooledConnection() throws Exception {

		return getPooledConnection("default");
	}

	public synchronized PooledConnection getPooledConnection(String connName)
			throws Exception {
		// Returns null when nothing is stored under the lower-cased name.
		PooledConnection con = (PooledConnection) hPool
				.get(connName.toLowerCase());
		return con;
	}

	public synchronized void freePooledConnection(String connName)
			throws Exception {
		PooledConnection con = (PooledConnection) hPool
				.get(connName.toLowerCase());
		// Closes the pool's connections through freeAllConnection before removing it; unlike
		// unRegister, this does not stop its reaper thread.
		con.freeAllConnection();
		hPool.remove(connName.toLowerCase());
	}

	public synchronized void register(String name, PooledConnection pCon) {
		// Stores the name as given, while lookups lower-case theirs, so a name with capitals
		// stored here is not found by them.
		hPool.put(name, pCon);
	}

	public synchronized void register(PooledConnection pCon) {
		hPool.put("default", pCon);
	}

	/**
	 * The name must be registered. The pool is removed and exited, and its reaper is interrupted
	 * and stops.
	 */
	public synchronized void unRegister(String name) {
		PooledConnection pCon = (PooledConnection) hPool.remove(name
				.toLowerCase());
		pCon.exit();
	}

	public synchronized void unRegister() {
		unRegister("default");
	}

	public synchronized PooledConnection createPooledObject(String connName,
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection) throws Exception {
		// Uses the six-argument constructor's 30 s wait, 300 s tick and 600 s lifetime.
		PooledConnection poolConnection = new PooledConnection(dbDriver, dbUrl,
				dbUser, dbPassword, minConnection, maxConnection);
		// Replaces any pool already under this name; the old one is not exited here.
		hPool.put(connName.toLowerCase(), poolConnection);
		return poolConnection;
	}

	public synchronized PooledConnection createPooledObject(String connName,
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec)
			throws Exception {
		PooledConnection poolConnection = new PooledConnection(dbDriver, dbUrl,
				dbUser, dbPassword, minConnection, maxConnection, dbCodec);
		hPool.put(connName.toLowerCase(), poolConnection);
		return poolConnection;
	}

	public synchronized PooledConnection createPooledObject(String connName,
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec, int waitTime,
			int tickTime, int lifeTime, boolean useConnCheck) throws Exception {
		PooledConnection poolConnection = new PooledConnection(dbDriver, dbUrl,
				dbUser, dbPassword, minConnection, maxConnection, dbCodec,
				waitTime, tickTime, lifeTime, useConnCheck);
		hPool.put(connName.toLowerCase(), poolConnection);
		return poolConnection;
	}

	public static void main(String a[]) throws Exception {
		iConnection con1 = null;
		iPreparedStatement pstmt1 = null;
		iResultSet rs1 = null;

		iConnection con2 = null;
		iPreparedStatement pstmt2 = null;
		iResultSet rs2 = null;

		PooledDBManager manager = PooledDBManager.getInstance();

		// Builds and unregisters a one-connection pool named test a hundred times, then ends the
		// process with status 1.
		for (int i = 0; i < 100; i++) {
			manager.createPooledObject("test",
					"oracle.jdbc.driver.OracleDriver",
					"jdbc:oracle:thin:@203.0.113.10:1521:IMAS35", "DBUSER",
					"<password>", 1, 1);
			manager.unRegister("test");

			logger.error(new StringBuilder("count = ")
					.append(i).toString());
		}
		System.exit(1);

	}

}
