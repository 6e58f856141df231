/*
 * Keeps a fixed array of JDBC connections, each slot marked EMPTY, FREE or USED, and hands them
 * out and takes them back under the object's monitor. getConnection looks for a FREE slot, then
 * opens one in an EMPTY slot, and otherwise waits on the monitor until a release or close calls
 * notifyAll or the wait time runs out. getIConnection wraps the raw connection in an iConnection
 * and records the pair in hIConn, so freeIConnection and closeIConnection can find the slot again.
 * A background thread started by init wakes every tickTime and closes connections whose last
 * checkout is older than lifeTime. Pools come either from the public constructors or from the
 * static getPooledConnection factories, which share one instance.
 */
package com.ralbefen.common.xutil.pool;

import com.ralbefen.common.sql.iCodec;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PooledConnection implements Runnable {

	static Logger logger = Logger.getLogger(PooledConnection.class);
	



	/**
	 * Slot states kept in connStatus: USED is handed out, FREE is open and idle, EMPTY holds no
	 * usable connection.
	 */
	private final int USED = 1;
	private final int FREE = 2;
	private final int EMPTY = 3;
	/**
	 * Defaults in milliseconds; init replaces all three with its second-based arguments times
	 * 1000.
	 */
	private int waitTime = 120000;
	private int tickTime  = 300000;
	private int lifeTime = 600000;

	private final boolean DEBUG = false;
	/**
	 * Gates the extra logging in setCodec, setLCodec and run.
	 */
	private final boolean LOG = true;


	/**
	 * Parallel arrays indexed by slot and sized maxConns by init; connLastUsedTime holds the last
	 * checkout time, which freeConnection does not update.
	 */
	private Connection[] connPool;
	private int[] connStatus;
	private long[] connLastUsedTime;
	private long[] connCreatedTime;
	
	private String dbDriver;
	private String dbUrl;
	private String dbUser;
	private String dbPassword;

	/**
	 * Shared instance built by the static getPooledConnection factories; the public constructors
	 * make separate pools that do not touch it.
	 */
	private static PooledConnection poolConnection;
	private Thread freeMan;
	/**
	 * Count of open connections, raised by createConnection and lowered by the close paths;
	 * closeAllConnection resets it to zero.
	 */
	private int currConns;
	private int minConns;
	private int maxConns;

	private iCodec m_codecDb = null;
	private iCodec m_longCodecDb = null;
	/**
	 * Maps each iConnection returned by getIConnection to the raw Connection it wraps.
	 */
	private Hashtable hIConn = new Hashtable();

	
	/**
	 * Probe run by isAlive when bUseIsAlive is set; only whether it executes matters, its rows are
	 * not read. setQuery replaces it.
	 */
	private String query = "select test_field from pooledconnection";
	/**
	 * Statement run once on each new connection when it is not blank.
	 */
	private String sessionInfo = null;
	private boolean bUseIsAlive = false;
	/**
	 * When true, the reaper also closes USED connections past lifeTime.
	 */
	private boolean bUsedFree = false;
	/**
	 * Volatile so the reaper thread sees the value set by exit.
	 */
	private volatile boolean bExit = false;
	
	private void init(String dbDriver, String dbUrl, String dbUser,
			String dbPassword, int minConnection, int maxConnection,
			int waitTime, int tickTime, int lifeTime, boolean useConnCheck,
			String session)
			throws SQLException {
		
		// Arguments are seconds: a waitTime of 30 becomes 30000 ms here.
		this.waitTime = (waitTime * 1000) ;
		this.tickTime = (tickTime * 1000);
		this.lifeTime = (lifeTime * 1000);
		this.bUseIsAlive = useConnCheck;
		
		connPool = new Connection[maxConnection];
		connStatus = new int[maxConnection];
		connLastUsedTime = new long[maxConnection];
		connCreatedTime = new long[maxConnection];
		
		this.minConns = minConnection;
		this.maxConns = maxConnection;
		this.dbDriver = dbDriver;
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.sessionInfo = session;

		for (int i = 0; i < maxConns; i++) {
			connStatus[i] = EMPTY;
		}

		// Opens minConns connections up front; if one fails, all opened so far are closed and the
		// error is rethrown before the reaper is started.
		for (int i = 0; i < minConns; i++) {
			try {
				createConnection(i);
			} catch (SQLException e) {
				closeAllConnection();
				throw e;
			}
		}

		// The reaper runs run() on this object until exit stops it.
		freeMan = new Thread(this);
		freeMan.start();
	}

	private PooledConnection() {
	}

	/**
	 * Times are in seconds; codec class names are loaded after init, and a codec that cannot be
	 * loaded is only logged, leaving that codec null.
	 */
	public PooledConnection(String dbDriver, String dbUrl, String dbUser,
			String dbPassword, int minConnection, int maxConnection,
			String dbCodec, String dbLCodec, int waitTime, int tickTime, int lifeTime,
			 boolean useConnCheck, String session) throws Exception {
		init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, waitTime, tickTime, lifeTime, useConnCheck, session);
		setCodec(dbCodec);
		setLCodec(dbLCodec);
	}
	
	public PooledConnection(String dbDriver, String dbUrl, String dbUser,
			String dbPassword, int minConnection, int maxConnection,
			String dbCodec, int waitTime, int tickTime, int lifeTime,
			 boolean useConnCheck, String session) throws Exception {
		init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, waitTime, tickTime, lifeTime, useConnCheck, session);
		setCodec(dbCodec);
	}

	public PooledConnection(String dbDriver, String dbUrl, String dbUser,
			String dbPassword, int minConnection, int maxConnection,
			String dbCodec, int waitTime, int tickTime, int lifeTime,
			boolean useConnCheck) throws Exception {
		init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, waitTime, tickTime, lifeTime, useConnCheck,null);
		setCodec(dbCodec);
	}

	public PooledConnection(String dbDriver, String dbUrl, String dbUser,
			String dbPassword, int minConnection, int maxConnection,
			String dbCodec) throws Exception {
		// Uses a 120 s wait, 300 s tick and 600 s lifetime, with no alive check and no session
		// statement.
		init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, 120, 300, 600, false,null);
		setCodec(dbCodec);
	}


	public PooledConnection(String dbDriver, String dbUrl, String dbUser,
			String dbPassword, int minConnection, int maxConnection)
			throws Exception {

		// Same as above except for a 30 s wait.
		init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection,
				30, 300, 600, false,null);
	}

	
	public void setQuery(String _query) {
		this.query = _query;
	}

	private synchronized void _notify() {
		notify();
	}

	private void createConnection(int i) throws SQLException {

		new Date();
		try {
			// The driver class is loaded before each connect, so a wrong driver name surfaces here
			// as an SQLException.
			Class.forName(dbDriver);
			connPool[i] = DriverManager.getConnection(dbUrl, dbUser, dbPassword);

			currConns++;
			logger.error(new StringBuilder(
					"createConnection ")
					.append(currConns).toString());

			// A new connection enters the pool FREE; callers that hand it out set it USED right
			// after.
			connStatus[i] = FREE;
			connLastUsedTime[i] = System.currentTimeMillis();
			connCreatedTime[i] = System.currentTimeMillis();
			// Its failure lands in the catch below with the slot already FREE.
			if(sessionInfo != null && sessionInfo.trim().length()>=1)
				createSessionInfo(connPool[i]);

		} catch (Exception e) {
			logger.error(e + " at PooledConnection.createConnection ");
			// FREE here means the connection opened but a later step failed, so it is closed and
			// the slot returns to EMPTY before rethrowing.
			if (connStatus[i] == FREE)
				closeConnection(i);
			throw new SQLException(e + " at PooledConnection.createConnection ");
		}
	}

	private void createSessionInfo(Connection con) throws SQLException {
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(sessionInfo);
		} catch (Exception e) {
			logger.error(e + " at PooledConnection.createSessionInfo ");
			throw new SQLException(e
					+ " at PooledConnection.createSessionInfo ");
		}
		finally{
			// Any exception from close is ignored, including when no statement was created.
			try{stmt.close();}catch(Exception e){}
			stmt = null;
		}
	}
	
	private boolean isAlive(Connection con){
		Statement stmt = null;
		ResultSet rs = null;
		boolean bRet = true;
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
		}catch(Exception e){
			logger.error(e + " at PooledConnection.isAlive ");
			return false;
		}
		finally{
			try{rs.close();}catch(Exception e){}
			try{stmt.close();}catch(Exception e){}
			rs = null;
			stmt = null;
		}
		return true;
	}
	
	private synchronized Connection _getConnection(){
		Connection connection = null;
		boolean bGetConns = false;
		// First pass hands out the first FREE slot; with the alive check on, a slot that fails it
		// is closed to EMPTY and the scan goes on.
		for (int i = 0; i < maxConns; i++) {
			if (connStatus[i] == FREE) {
				if(!bUseIsAlive){
					bGetConns = true;
					connStatus[i] = USED;
					connLastUsedTime[i] = System.currentTimeMillis();
					connection = connPool[i];
					return connection;
				}
				else{
					if(isAlive(connPool[i])){
						bGetConns = true;
						connStatus[i] = USED;
						connLastUsedTime[i] = System.currentTimeMillis();
						connection = connPool[i];
						return connection; 
					}
					else{
						closeConnection(i);
					}
				}
			}
		}

		// Second pass opens a connection in the first EMPTY slot, including one just emptied
		// above; a failed open returns null at once instead of trying later slots.
		for (int i = 0; i < maxConns; i++) {
			if (connStatus[i] == EMPTY) {
				bGetConns = true;
				try {
					createConnection(i);
				} catch (SQLException e) {
					logger.error(e + "PooledConnection._getConnection");
					return null;
				}
				
				if(!bUseIsAlive){
					connStatus[i] = USED;
					connection = connPool[i];
					return connection;
				}else{
					if(isAlive(connPool[i])){
						connStatus[i] = USED;
						connection = connPool[i];
						return connection;
					}else{
						closeConnection(i);
					}
				}
			}
		}
		// null when no slot could be handed out; getConnection then waits and retries.
		return null;
	}
	
	public static synchronized PooledConnection getPooledConnection(
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection) throws Exception {
		// Only the first call of any overload builds the pool; later calls return it and ignore
		// all their arguments.
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, 30, 300, 600, false,null);
		}

		return poolConnection;
	}

	public static synchronized PooledConnection getPooledConnection(
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec)
			throws Exception {
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			// Uses a 120 s wait, unlike the 30 s of the six-argument factory.
			poolConnection.init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, 120, 300, 600, false,null);
			poolConnection.setCodec(dbCodec);
		}
		return poolConnection;
	}

	private String longMethod = null;
	/**
	 * Stored for callers; nothing in this class reads them.
	 */
	private String longCharset = null;

	public String getLongMethod() {
		return this.longMethod;
	}

	public String getLongCharset() {
		return this.longCharset;
	}

	public void setLongMethod(String _longMethod) {
		this.longMethod = _longMethod;
	}

	public void setLongCharset(String _longCharset) {
		this.longCharset = _longCharset;
	}


	public static synchronized PooledConnection getPooledConnection(
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec, int waitTime,
			int tickTime, int lifeTime, boolean useConnCheck) throws Exception {
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection,
					waitTime, tickTime, lifeTime, useConnCheck,null);
			poolConnection.setCodec(dbCodec);
		}
		return poolConnection;
	}

	public static synchronized PooledConnection getPooledConnection(
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec, String dbLCodec, int waitTime,
			int tickTime, int lifeTime, boolean useConnCheck, String session) throws Exception {
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection,
					waitTime, tickTime, lifeTime, useConnCheck,session);
			poolConnection.setCodec(dbCodec);
			poolConnection.setLCodec(dbLCodec);
		}
		return poolConnection;
	}
	
	public static synchronized PooledConnection getPooledConnection(
			String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec, int waitTime,
			int tickTime, int lifeTime, boolean useConnCheck,String session) throws Exception {
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection,
					waitTime, tickTime, lifeTime, useConnCheck,session);
			poolConnection.setCodec(dbCodec);
		}
		return poolConnection;
	}
	


	/**
	 * Blocks like getConnection; the codecs are those set at call time.
	 */
	public iConnection getIConnection() throws SQLException {
		Connection conn = getConnection();
		iConnection iConn = new iConnection(conn, getCodec(), getLCodec());
		hIConn.put(iConn, conn);
		return iConn;
	}

	/**
	 * Lookup without the alive check: a FREE slot, else a new one, else one wait of waitTime and a
	 * single rescan of FREE slots before throwing. A failed open throws here instead of returning
	 * null.
	 */
	public Connection orginal_getConnection() throws SQLException {
		Connection connection = null;
		boolean bGetConns = false;

		synchronized (this) {
			for (int i = 0; i < maxConns; i++) {
				if (connStatus[i] == FREE) {
					bGetConns = true;
					connStatus[i] = USED;
					connLastUsedTime[i] = System.currentTimeMillis();
					connection = connPool[i];
					return connection;
				}
			}
		}

		synchronized (this) {
			for (int i = 0; i < maxConns; i++) {
				if (connStatus[i] == EMPTY) {
					bGetConns = true;
					createConnection(i);
					connStatus[i] = USED;
					connection = connPool[i];
					return connection;
				}
			}
		}

		synchronized (this) {
			try {
				logger.error("wating");
				this.wait(waitTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException("Interrupted while waiting for dbconnection at PooledConnection.getConnection");
			}

			for (int i = 0; i < maxConns; i++) {
				if (connStatus[i] == FREE) {
					bGetConns = true;
					connLastUsedTime[i] = System.currentTimeMillis();
					connStatus[i] = USED;

					logger.error(new StringBuilder(
							String.valueOf(i))
							.append(" waiting for connection to be freed at PooledConnection.getConnection")
							.toString());

					return connPool[i];
				}
			}
		}
		throw new SQLException(
				"We don't hava avaiable dbconnection at PooledConnection.getConnection");
	}

	/**
	 * Holds the monitor, but wait releases it so freeConnection and closeConnection can run, and
	 * their notifyAll wakes this loop.
	 */
	public synchronized  Connection getConnection() throws SQLException {
		Connection con = null;
		boolean bGetConns = false;
		
		long startTime = System.currentTimeMillis();
		do{
			if((con = _getConnection()) != null)
				return con;
			// Example: with waitTime 30000 ms and no notify, the first wait lasts 30000 ms, the
			// loop test then fails and the method throws without another attempt.
			try {
				this.wait(waitTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException("Interrupted while waiting for dbconnection at PooledConnection.getConnection");
			}
		}while(System.currentTimeMillis() - startTime < waitTime);
		
		throw new SQLException( "We don't hava avaiable dbconnection at PooledConnection.getConnection");
	}

	
	/**
	 * iConn must come from getIConnection and not yet be freed or closed; its commit runs first
	 * and any error from it is ignored.
	 */
	public boolean freeIConnection(iConnection iConn ) throws SQLException{
		try{
			if(iConn != null)
				iConn.commit();
		}catch(Exception e){
			
		}
		
		return freeConnection((Connection)hIConn.remove(iConn));
	}
	
	
	/**
	 * Slots are matched by the connection's toString; only a USED slot matches, so freeing twice
	 * returns false the second time.
	 */
	public synchronized boolean freeConnection(Connection conn) {
		for (int i = 0; i < maxConns; i += 1) {
			if (connStatus[i] == USED && connPool[i].toString().equals(conn.toString())) {
				connStatus[i] = FREE;
				// Wakes threads waiting in getConnection.
				notifyAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the creation time in ms, or 0 when no slot's connection matches.
	 */
	public long getIConCreateTime(iConnection iConn ) throws SQLException{
		java.sql.Connection con = (java.sql.Connection)hIConn.get(iConn);
		
		for (int i = 0; i < maxConns; i += 1) {
			if (connPool[i].toString().equals(con.toString())) {
				return connCreatedTime[i];
			}
		}
		return 0;
	}
	
	public void setFreeUsingConnection(boolean b) throws SQLException{
		bUsedFree = b;
	}
	public boolean closeIConnection(iConnection iConn ) throws SQLException{
		return closeConnection((Connection)hIConn.remove(iConn));
	}
	

	/**
	 * Closes by slot index; currConns drops only when close succeeds, and a failed close nulls the
	 * slot.
	 */
	public synchronized boolean closeConnection(int conn) {
		connStatus[conn] = EMPTY;
		boolean bRet = true;
		try{
			connPool[conn].close();
			currConns--;
		}
		catch (SQLException e) {
			connPool[conn] = null;
			bRet = false;
		}
		notifyAll();
		logger.error(new StringBuilder("closeConnection:")
				.append(currConns).toString());
		return bRet;
	}
	
	/**
	 * While scanning up to the match, also resets slots that hold no connection but are not EMPTY;
	 * here currConns drops even when close throws.
	 */
	public synchronized boolean closeConnection(Connection conn) {
		for (int i = 0; i < maxConns; i++) {
			if (connPool[i] == null && connStatus[i] != EMPTY) {
				connStatus[i] = EMPTY;
				currConns--;
			} else if (connPool[i] != null && connPool[i].toString().equals(conn.toString())) {
				connStatus[i] = EMPTY;
				try {
					connPool[i].close();
				} catch (SQLException e) {
					connPool[i] = null;
				} finally {
					currConns--;
				}
				notifyAll();
				
				logger.error(new StringBuilder(
						"closeConnection:").append(currConns)
						.toString());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs without the monitor and sends no notify; every USED or FREE connection is closed, close
	 * errors are ignored, and the count is set to 0.
	 */
	public void closeAllConnection() {
		for (int i = 0; i < maxConns; i++) {
			if(connStatus[i] == USED || connStatus[i] == FREE){
				connStatus[i] = EMPTY;
				try {
					connPool[i].close();
				} catch (SQLException ex1) {
				}
			}
		}
		currConns = 0;
	}

	
	

	
	public void freeAllConnection() {
		closeAllConnection();
	}


	/**
	 * The reaper is interrupted, so it sees bExit without waiting for its current sleep to end.
	 */
	public void exit() {
		closeAllConnection();
		
		bExit = true;
		// Shortens any later sleep of the reaper to 1 ms.
		tickTime = 1;
		freeMan.interrupt();
	}

	public int getCurrConns() {
		return this.currConns;
	}

	public iCodec getCodec() {
		return this.m_codecDb;
	}

	public iCodec getLCodec() {
		return this.m_longCodecDb;
	}
	
	/**
	 * Takes effect on the next checkout.
	 */
	public final void setDbAliveCheck(boolean aUseIsAlive) {
		bUseIsAlive = aUseIsAlive;
	}
	
	/**
	 * Instantiates the named class through its no-argument constructor; a blank name does nothing
	 * and a failure is only logged.
	 */
	public final void setCodec(String classpath) {

		if (classpath != null && classpath.trim().length() > 0) {
			try {
				Class cls = Class.forName(classpath);
				setCodec((iCodec) cls.newInstance());
				if (LOG) {
					logger.error(
							new StringBuilder("codec").append(classpath)
									.toString());
				}
			} catch (Exception e) {
				logger.error("Can't set Db Codec : "
						+ classpath);
			}
		}
	}

	public final void setLCodec(String classpath) {

		if (classpath != null && classpath.trim().length() > 0) {
			try {
				Class cls = Class.forName(classpath);
				setLCodec((iCodec) cls.newInstance());
				if (LOG) {
					logger.error(
							new StringBuilder(
									"codec").append(classpath)
									.toString());
				}
			} catch (Exception e) {
				logger.error("Can't set Db Codec : "
						+ classpath);
			}
		}
	}
	
	public final void setCodec(iCodec codec) {
		m_codecDb = codec;
	}

	public final void setLCodec(iCodec codec) {
		m_longCodecDb = codec;
	}
	
	// Background reaper: every tickTime closes connections idle longer than lifeTime.
	public void run() {

		long curTime;
		while (true) {

			logger.info(
					new StringBuilder(
							"Current Using connections are ").append(
							currConns).toString());
			try {
				// An interrupt, as sent by exit, ends the sleep early and is otherwise ignored.
				Thread.sleep(tickTime);
			} catch (InterruptedException e) {
			}
			
			if(bExit)
				return;
			
			// The scan holds the monitor, so no checkout or release runs during it.
			synchronized (this) {
			curTime = System.currentTimeMillis();
			for (int i = 0; i < maxConns; i++) {
				// Age counts from the last checkout: with lifeTime 600 s, a slot checked out at
				// 1,000,000 ms is closed on a tick at 1,700,000 ms, since 700,000 > 600,000, if it
				// is FREE, or USED with bUsedFree set.
				if (curTime - connLastUsedTime[i] > lifeTime && 
						(connStatus[i] == FREE || (bUsedFree && connStatus[i] == USED))){
					try{
						if (LOG) {
							logger.error(new StringBuilder("run-free:").append(i).toString());
						}
						connPool[i].close();
						currConns--;
					}
					catch(SQLException e){
					}
					// Marked EMPTY even when close throws, so the slot can be reopened.
					connStatus[i] = EMPTY;
				}
						
				else if(connStatus[i] == EMPTY && connPool[i] != null) {
					// Closes connections still open in EMPTY slots; ones already closed are
					// skipped.
					try{
						if (connPool[i].isClosed())
							continue;
						logger.info(
								new StringBuilder(
										"[PooledConnection] run() status: EMPTY .... CloseConnection ")
										.append(i).toString());
						if (LOG) {
							logger.error(new StringBuilder("run-free:").append(i).toString());
						}
						connPool[i].close();
						currConns--;
					}
					catch(SQLException e){
					}
					connStatus[i] = EMPTY;
				}	
				
			}
			}
		}

	}

	
	public static void main(String[] args) throws Exception {
		iConnection con = null;
		iPreparedStatement pstmt = null;
		iResultSet rs = null;



		// Creates a one-connection pool and exits it a thousand times, logging each round.
		for (int i = 0; i < 1000; i++) {
			PooledConnection pCon = new PooledConnection(
					"oracle.jdbc.driver.OracleDriver",
					"jdbc:oracle:thin:@203.0.113.10:1521:IMAS35", "DBUSER",
					"<password>", 1, 1);

			logger.error(
					new StringBuilder("count : ").append(i).toString());
			
			pCon.exit();
		}

	}

}
