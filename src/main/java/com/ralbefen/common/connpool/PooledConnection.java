/*
 * Keeps a fixed array of JDBC connections, each slot marked USED, FREE or EMPTY, and hands them
 * out under this object's monitor. getConnection reuses a FREE slot or opens one in an EMPTY slot.
 * If it finds neither, it waits on the monitor until freeConnection or closeConnection wakes it,
 * or until the timeout. A thread started by init wakes every tickTime and closes connections idle
 * longer than lifeTime. Wrappers from getIConnection are mapped to their raw connection in hIConn
 * so they can be freed or closed later. The static getPooledConnection overloads share one
 * instance, built on the first call.
 */
package com.ralbefen.common.connpool;

import com.ralbefen.common.sql.iCodec;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * <p>간단한 JDBC Connection Pool 구현체</p>
 * 
 */
public class PooledConnection implements Runnable
{

	static Logger logger = Logger.getLogger(PooledConnection.class);

	//상태의 종류를 정의
	private final int USED = 1;
	private final int FREE = 2;
	private final int EMPTY = 3;

	/**
	 * These are millisecond defaults; init overwrites all three with its arguments in seconds
	 * times 1000.
	 */
	private int waitTime = 120 * 1000;
	private int tickTime = 300 * 1000;
	private int lifeTime = 600 * 1000;
	private final boolean DEBUG = false;
	private final boolean LOG = true;

	//Conn Info
	private Connection[] connPool;

	/**
	 * Parallel arrays indexed by slot, each of length maxConns; connLastUsedTime is what run
	 * compares against lifeTime.
	 */
	private int[] connStatus;
	private long[] connLastUsedTime;
	private long[] connCreatedTime;
	private String dbDriver;
	private String dbUrl;
	private String dbUser;
	private String dbPassword;

	/**
	 * Shared instance for the static getPooledConnection overloads; the public constructors never
	 * assign it.
	 */
	private static PooledConnection poolConnection;
	/**
	 * Runs this object's run() as the idle-connection reaper; exit interrupts it.
	 */
	private Thread freeMan;
	/**
	 * Count of open connections: createConnection raises it, each close path lowers it, and
	 * closeAllConnection resets it to 0.
	 */
	private int currConns;
	private int minConns;
	private int maxConns;
	private iCodec m_codecDb = null;
	private iCodec m_longCodecDb = null;
	//iConnection for JdbcCodec
	private Hashtable hIConn = new Hashtable();

	//Connection Test Query
	private String query = "select test_field from pooledconnection";
	
	//session info
	private String sessionInfo = null;

	//Connection is Alive
	private boolean bUseIsAlive = false;
	/**
	 * When true, run also closes USED connections whose last handout is older than lifeTime; set
	 * through setFreeUsingConnection.
	 */
	private boolean bUsedFree = false;

	/**
	 * Volatile so the reaper thread sees the write made by exit on another thread.
	 */
	private volatile boolean bExit = false;

	private Object m_oLock = null;
	
	/**
	 * Only stored and returned by the accessors below.
	 */
	private String longMethod = null;
	private String longCharset = null;

	//초기화 루틴
	private void init(
		String dbDriver,
		String dbUrl,
		String dbUser,
		String dbPassword,
		int minConnection,
		int maxConnection,
		int waitTime,
		int tickTime,
		int lifeTime,
		boolean useConnCheck,
		String session)
		throws SQLException {

		m_oLock = new Object();
		// Arguments are seconds; for example waitTime 120 becomes 120000 ms, the bound used by
		// wait() in getConnection.
		this.waitTime = waitTime * 1000;
		this.tickTime = tickTime * 1000;
		this.lifeTime = lifeTime * 1000;
		this.bUseIsAlive = useConnCheck;

		// Every array has maxConnection slots, so slot indexes run from 0 to maxConns-1.
		connPool = new Connection[maxConnection];
		connStatus = new int[maxConnection];
		connLastUsedTime = new long[maxConnection];
		connCreatedTime = new long[maxConnection];
		minConns = minConnection;
		maxConns = maxConnection;
		this.dbDriver = dbDriver;
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.sessionInfo = session;
		
		// All slots start EMPTY, so the slots above minConns are left for _getConnection to open
		// on demand.
		for (int i = 0; i < maxConns; i++) {
			connStatus[i] = EMPTY;
		}
		try {
			// minConnection must not exceed maxConnection, because createConnection writes slot i
			// of arrays sized by maxConnection.
			for (int i = 0; i < minConns; i++) {
				createConnection(i);
			}
		} catch (SQLException e) {
			// A failed open closes the connections already opened. It clears the shared instance
			// if that instance is this one, so a later getPooledConnection call builds a new pool,
			// and then the error is rethrown.
			closeAllConnection();
			if (poolConnection == this) {
				poolConnection = null;
			}
			throw e;
		}

		//Creating and starting freeManager
		freeMan = new Thread(this);
		// The reaper is started last, so it runs only for a pool whose initial connections all
		// opened.
		freeMan.start();
	}

	private PooledConnection() {
	}

	/**
	 * Datbase와 바로 연결되는 생성자
	 * 
	 * @param dbDriver
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPassword
	 * @param minConnection
	 * @param maxConnection
	 * @param dbCodec
	 * @param dbLCodec
	 * @param waitTime
	 * @param tickTime
	 * @param lifeTime
	 * @param useConnCheck
	 * @param session
	 * @throws Exception
	 */
	public PooledConnection(
		String dbDriver,
		String dbUrl,
		String dbUser,
		String dbPassword,
		int minConnection,
		int maxConnection,
		String dbCodec,
		String dbLCodec,
		int waitTime,
		int tickTime,
		int lifeTime,
		boolean useConnCheck,
		String session)
		throws Exception {
		// The public constructors differ only in the timing defaults, session and codecs they
		// pass; codecs are set after init has opened the connections.
		this.init(
			dbDriver,
			dbUrl,
			dbUser,
			dbPassword,
			minConnection,
			maxConnection,
			waitTime,
			tickTime,
			lifeTime,
			useConnCheck,
			session);
		// A null or blank class name is ignored, so the codec then stays null.
		setCodec(dbCodec);
		setLCodec(dbLCodec);
	}
	
	/**
	 * Database와 바로 연결되는 생성자
	 * 
	 * @param dbDriver
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPassword
	 * @param minConnection
	 * @param maxConnection
	 * @param dbCodec
	 * @param waitTime
	 * @param tickTime
	 * @param lifeTime
	 * @param useConnCheck
	 * @param session
	 * @throws Exception
	 */
	public PooledConnection(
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
		boolean useConnCheck,
		String session)
		throws Exception {
		this.init(
			dbDriver,
			dbUrl,
			dbUser,
			dbPassword,
			minConnection,
			maxConnection,
			waitTime,
			tickTime,
			lifeTime,
			useConnCheck,
			session);
		setCodec(dbCodec);
	}

	/**
	 * Database와 바로 연결되는 생성자
	 * 
	 * @param dbDriver
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPassword
	 * @param minConnection
	 * @param maxConnection
	 * @param dbCodec
	 * @param waitTime
	 * @param tickTime
	 * @param lifeTime
	 * @param aUseIsAlive
	 * @throws Exception
	 */
	public PooledConnection(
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
		boolean aUseIsAlive)
		throws Exception {
		this.init(
			dbDriver,
			dbUrl,
			dbUser,
			dbPassword,
			minConnection,
			maxConnection,
			waitTime,
			tickTime,
			lifeTime,
			aUseIsAlive,
			null);
		setCodec(dbCodec);
	}

	/**
	 * Database와 바로 연결되는 생성자(기본)
	 * 
	 * @param dbDriver
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPassword
	 * @param minConnection
	 * @param maxConnection
	 * @param dbCodec
	 * @exception Exception SQLException, ClassNotFoundException
	 */
	public PooledConnection(
		String dbDriver,
		String dbUrl,
		String dbUser,
		String dbPassword,
		int minConnection,
		int maxConnection,
		String dbCodec)
		throws Exception {
		// Defaults are a 120 s wait, a 300 s tick and a 600 s lifetime, with no alive check.
		this.init(
			dbDriver,
			dbUrl,
			dbUser,
			dbPassword,
			minConnection,
			maxConnection,
			120,
			300,
			600,
			false,
			null);
		setCodec(dbCodec);
	}

	/**
	 * Database와 바로 연결되는 생성자(기본)
	 * 
	 * @param dbDriver
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPassword
	 * @param minConnection
	 * @param maxConnection
	 * @exception Exception SQLException, ClassNotFoundException
	 */
	public PooledConnection(
		String dbDriver,
		String dbUrl,
		String dbUser,
		String dbPassword,
		int minConnection,
		int maxConnection)
		throws Exception {
		// Same as the constructor above, but with a 30 s wait and no codec.
		this.init(
			dbDriver,
			dbUrl,
			dbUser,
			dbPassword,
			minConnection,
			maxConnection,
			30,
			300,
			600,
			false,
			null);
	}

	/**
	 * Query를 셋팅한다.(기본 값 : select test_field from pooledconnection)
	 * 
	 * @param _query
	 */
	public void setQuery(String _query) {
		query = _query;
	}

	/**
	 * 대기 중인 스레드 하나를 깨운다.
	 * 
	 */
	private synchronized void _notify() {
		this.notify();
	}

	/**
	 * Connection을 새로 생성한다.
	 * 
	 * @param i
	 * @exception SQLException
	 */
	private void createConnection(int i) throws SQLException {

		Date d = new Date();
		try {
			// The driver class is loaded on every open, before DriverManager is asked for the
			// connection.
			Class.forName(dbDriver);
			connPool[i] = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			// Status is already FREE and currConns counted before the session statement runs, so
			// if that statement fails the catch below closes the connection, empties the slot and
			// uncounts it before the SQLException propagates.
			currConns++;
			if (LOG) {
				logger.info("createConnection " + i + " Curr Conns: " + currConns);
			}
			connStatus[i] = FREE;
			connLastUsedTime[i] = System.currentTimeMillis();
			connCreatedTime[i] = System.currentTimeMillis();
			
			// The session statement runs only when sessionInfo has non-blank text, once on each
			// newly opened connection.
			if (sessionInfo != null && sessionInfo.trim().length() >= 1) {
				createSessionInfo(connPool[i]);
			}
		} catch (Exception e) {
			// A FREE status here means the connection was already opened and counted, so only then
			// is the slot emptied and the count undone. A failure before that point leaves the
			// slot EMPTY, as it was.
			if (connStatus[i] == FREE) {
				connStatus[i] = EMPTY;
				currConns--;
				try { connPool[i].close(); } catch (Exception ce) { }
			}
			e.printStackTrace();
			logger.error(e + " at PooledConnection.createConnection ");
			// Every failure, including a missing driver class, reaches the caller as an
			// SQLException carrying the original message text.
			throw new SQLException(e + " at PooledConnection.createConnection ");
		}
	}

	/**
	 * Runs sessionInfo as an update statement on con; any failure becomes an SQLException, so
	 * createConnection undoes the slot.
	 */
	private void createSessionInfo(Connection con) throws SQLException
	{
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			stmt.executeUpdate(this.sessionInfo);
		}catch(Exception e)
		{
			logger.error(e + " at PooledConnection.createSessionInfo ");
			throw new SQLException(e + " at PooledConnection.createSessionInfo ");
		}finally
		{
			// If createStatement failed, stmt is null and the resulting exception is swallowed
			// here.
			try{stmt.close();}catch(Exception e){}
			stmt = null;
		}
	}

	/**
	 * A null connection, a closed one, or one whose isClosed throws counts as dead; no query is
	 * run.
	 */
	private boolean isAlive(Connection con) {
		boolean bRet = true;
		if(con==null) return false;
		try {
			return !con.isClosed();
		} catch(Exception e) {
			logger.error(e + " at PooledConnection.isAlive ");
			return false;
		}
	}

	/**
	 * Connection을 가져온다.(한개)
	 * 
	 * @return Connection con
	 */
	private synchronized Connection _getConnection() {
		// Called only from getConnection, with the monitor already held.
		Connection connection = null;
		boolean bGetConns = false;
		// The first pass takes FREE slots in index order. With the alive check on, a dead slot is
		// closed and becomes EMPTY, so the second pass can reopen it.
		for (int i = 0; i < maxConns; i++) {
			if (connStatus[i] == FREE) {
				if (bUseIsAlive && !isAlive(connPool[i])) {
					closeConnection(i);
					continue;
				}
				bGetConns = true;
				connStatus[i] = USED;
				connLastUsedTime[i] = System.currentTimeMillis();
				return connPool[i];
			}
		}
		// The second pass opens a connection in the first EMPTY slot. A failed open returns null
		// at once without trying later slots, and getConnection then waits and retries.
		for (int i = 0; i < maxConns; i++) {
			if (connStatus[i] == EMPTY) {
				bGetConns = true;
				try {
					createConnection(i);
				} catch (SQLException e) {
					logger.error(e + "PooledConnection._getConnection");
					return null;
				}
				if (bUseIsAlive && !isAlive(connPool[i])) {
					closeConnection(i);
					continue;
				}
				// Unlike the first pass, connLastUsedTime keeps the value set by createConnection.
				connStatus[i] = USED;
				return connPool[i];
			}
		}
		// Every slot is USED, so the caller has to wait.
		return null;
	}

	/**
	 * Synchronized on the class, so two first callers cannot both build the instance. Once it
	 * exists, every overload returns it and ignores its arguments; this one uses a 30 s wait.
	 */
	public static synchronized PooledConnection getPooledConnection(
		String dbDriver,
		String dbUrl,
		String dbUser,
		String dbPassword,
		int minConnection,
		int maxConnection)
		throws Exception {
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(
				dbDriver,
				dbUrl,
				dbUser,
				dbPassword,
				minConnection,
				maxConnection,
				30,
				300,
				600,
				false,
				null);
		}
		return poolConnection;
	}

    public static synchronized PooledConnection getPooledConnection(
            String dbDriver,
            String dbUrl,
            String dbUser,
            String dbPassword,
            int minConnection,
            int maxConnection,
            String dbCodec)
            throws Exception {
            // Same as above, but with a 120 s wait and a codec set after init.
            if (poolConnection == null) {
                poolConnection = new PooledConnection();
                poolConnection.init(
                    dbDriver,
                    dbUrl,
                    dbUser,
                    dbPassword,
                    minConnection,
                    maxConnection,
                    120,
                    300,
                    600,
                    false,
                    null);
                poolConnection.setCodec(dbCodec);
            }
            return poolConnection;
        }
    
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
		// Builds the first instance with the caller's timing and alive check, but no session
		// statement.
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(
				dbDriver,
				dbUrl,
				dbUser,
				dbPassword,
				minConnection,
				maxConnection,
				waitTime,
				tickTime,
				lifeTime,
				useConnCheck,
				null);
			poolConnection.setCodec(dbCodec);
		}
		return poolConnection;
	}

	public static synchronized PooledConnection getPooledConnection(
		String dbDriver,
		String dbUrl,
		String dbUser,
		String dbPassword,
		int minConnection,
		int maxConnection,
		String dbCodec,
		String dbLCodec,
		int waitTime,
		int tickTime,
		int lifeTime,
		boolean useConnCheck,
		String session)
		throws Exception {
		// The only overload that sets both codecs and a session statement on the shared instance.
		if (poolConnection == null) {
			poolConnection = new PooledConnection();
			poolConnection.init(
				dbDriver,
				dbUrl,
				dbUser,
				dbPassword,
				minConnection,
				maxConnection,
				waitTime,
				tickTime,
				lifeTime,
				useConnCheck,
				session);
			poolConnection.setCodec(dbCodec);
			poolConnection.setLCodec(dbLCodec);
		}
		return poolConnection;
	}

	public static synchronized PooledConnection getPooledConnection(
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
			boolean useConnCheck,
			String session)
			throws Exception {
			if (poolConnection == null) {
				poolConnection = new PooledConnection();
				poolConnection.init(
					dbDriver,
					dbUrl,
					dbUser,
					dbPassword,
					minConnection,
					maxConnection,
					waitTime,
					tickTime,
					lifeTime,
					useConnCheck,
					session);
				poolConnection.setCodec(dbCodec);
			}
			return poolConnection;
		}

	public iConnection getIConnection() throws SQLException {
		Connection conn = getConnection();
		// The wrapper receives whatever codecs the pool holds at this moment.
		iConnection iConn =
			new iConnection(conn, this.getCodec(), this.getLCodec());
		// The wrapper is the key, so freeIConnection, closeIConnection and getIConCreateTime need
		// this same wrapper object.
		this.hIConn.put(iConn, conn);
		return iConn;
	}

	/**
	 * Connection을 가져온다.(한개)
	 * 
	 * @return Connection con
	 */
	public synchronized Connection getConnection() throws SQLException {
		Connection con = null;
		boolean bGetConns = false;
		// Each retry is followed by a wait of up to waitTime on this monitor, which releases it so
		// freeConnection can run. The loop stops once waitTime has elapsed, so with 120000 ms, a
		// wake at 50 s followed by a failed retry can keep the caller blocked until about 170 s.
		long startTime = System.currentTimeMillis();
		do {
			con = _getConnection();
			if (con != null) return con;
			try {
				wait(waitTime);
			} catch (InterruptedException ie) {
				// An interrupt keeps its status and ends the wait.
				Thread.currentThread().interrupt();
				// The interrupt status is restored before the caller receives the SQLException.
				throw new SQLException("Interrupted while waiting for dbconnection at PooledConnection.getConnection");
			}
		} while ((System.currentTimeMillis() - startTime) < waitTime);
		throw new SQLException("We don't hava avaiable dbconnection at PooledConnection.getConnection");
	}

	/**
	 * Connection을 반환한다.(한개)
	 * 
	 * @param iConn
	 */
	public boolean freeIConnection(iConnection iConn) throws SQLException {
		// Hashtable.remove throws NullPointerException for a null iConn; an iConn not issued here
		// or already freed returns false.
		Connection conn = (Connection) this.hIConn.remove(iConn);
		// The wrapper is already removed from hIConn, so a false result from freeConnection still
		// forgets it.
		if (conn == null) return false;
		return this.freeConnection(conn);
	}

	/**
	 * Counts freeConnection calls; every fifth call logs how many slots are USED, FREE and EMPTY,
	 * then the count resets.
	 */
	int iPrintCount = 0;
	/**
	 * Connection을 반환한다.(한개)
	 * 
	 * @param conn
	 */
	public synchronized boolean freeConnection(Connection conn) {
		iPrintCount++;
		if (iPrintCount % 5 == 0) {
			logger.info("[PooledConnection] freeConnection");
			int iUsedCount = 0, iFreeCount = 0, iEmptyCount = 0;
			for (int i = 0; i < maxConns; i++) {
				if (connStatus[i] == USED) iUsedCount++;
				if (connStatus[i] == FREE) iFreeCount++;
				if (connStatus[i] == EMPTY) iEmptyCount++;
			}
			logger.info("[PooledConnection] USED: " + iUsedCount + " FREE: " + iFreeCount + " EMPTY: " + iEmptyCount);
			iPrintCount = 0;
		}
		// Slots are matched by the connection's toString, not by identity, and only USED slots
		// qualify. notifyAll wakes every thread waiting in getConnection. connLastUsedTime is not
		// touched here, so the idle age counts from the last handout.
		for (int i = 0; i < maxConns; i++) {
			if (connStatus[i] == USED
				&& connPool[i].toString().equals(conn.toString())) {
				connStatus[i] = FREE;
				this.notifyAll();
				return true;
			}
		}
		// Returns false for a connection that is in no USED slot, for example one freed twice.
		return false;
	}

	/**
	 * Returns the creation time of the slot behind a wrapper, matched by toString whatever its
	 * status. The result is 0 for an unknown wrapper or a connection no longer held in any slot.
	 */
	public long getIConCreateTime(iConnection iConn) throws SQLException {
		Connection con = (Connection) this.hIConn.get(iConn);
		if (con == null) return 0L;
		for (int i = 0; i < maxConns; i++) {
			if (connPool[i] != null && connPool[i].toString().equals(con.toString())) {
				return connCreatedTime[i];
			}
		}
		return 0L;
	}

	public void setFreeUsingConnection(boolean b) throws SQLException {
		bUsedFree = b;
	}

	public boolean closeIConnection(iConnection iConn) throws SQLException {
		Connection conn = (Connection) this.hIConn.remove(iConn);
		if (conn == null) return false;
		// The wrapper is removed from hIConn before the close is attempted.
		return this.closeConnection(conn);
	}

	/**
	 * Connection을 닫는다.(한개)
	 * 
	 * @param conn
	 */
	public synchronized boolean closeConnection(int conn) {
		// The slot becomes EMPTY even if close fails. currConns drops only when the slot held a
		// reference, and notifyAll lets a waiter open a new connection there.
		this.connStatus[conn] = this.EMPTY;
		boolean bRet = true;
		if (connPool[conn] != null) {
			try {
				connPool[conn].close();
			}catch(Exception ex)
			{
				// A failed close drops the reference so the slot holds nothing.
				connPool[conn] = null;
				logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
			}
			finally {
			    currConns--;
			}
		}
		this.notifyAll();
		logger.error("closeConnection:" + currConns);
		return bRet;
	}

	/**
	 * Connection을 닫는다.(한개)
	 * 
	 * @param conn
	 */
	public synchronized boolean closeConnection(Connection conn) {
		// Matches by toString() on any slot that is not EMPTY, so a USED connection can be closed
		// here as well.
		for (int i = 0; i < maxConns; i++) {
			if (connPool[i] != null && connStatus[i] != EMPTY && connPool[i].toString().equals(conn.toString())) {
				if (connPool[i] != null) {
					try {
						connPool[i].close();
					}catch(Exception ex)
					{
					    connPool[i] = null;
			            logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
					}
					finally {
						currConns--;
					}
					// The status is set after the close attempt, and the finally block has already
					// lowered the count.
					connStatus[i] = EMPTY;
				}
				this.notifyAll();
				logger.info("closeConnection:" + currConns);
				return true;
			}
		}
		return false;
	}

	public synchronized void closeAllConnection() {
		for (int i = 0; i < maxConns; i++) {
			// USED slots are closed too, so callers still holding those connections are left with
			// closed ones.
			if (connStatus[i] == USED || connStatus[i] == FREE) {
				connStatus[i] = EMPTY;
				if (connPool[i] != null) {
			        try
			        {
			            connPool[i].close();
			        }catch(Exception ex)
			        {
			            connPool[i] = null;
			            logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
			        }
			        finally
			        {
					    currConns--;
					}
				}
			}
		}
		// The count is forced to 0 after the loop, whatever the decrements above produced; waiting
		// threads are not notified.
		currConns = 0;
	}

	public void freeAllConnection() {
		this.closeAllConnection();
	}

	/**
	 * Closes every connection before raising the flag, then interrupts the reaper so it stops.
	 */
	public void exit() {
		this.closeAllConnection();
		this.bExit = true;
		// The reaper is interrupted so it sees bExit without waiting for its current sleep to end.
		tickTime = 1;
		freeMan.interrupt();
	}

	public int getCurrConns() {
		return currConns;
	}

	public iCodec getCodec() {
		return m_codecDb;
	}

	public iCodec getLCodec() {
		return m_longCodecDb;
	}

	public final void setDbAliveCheck(boolean aUseIsAlive) {
		bUseIsAlive = aUseIsAlive;
	}

	/**
	 * Loads the class by name and creates it with its public no-argument constructor. Any failure,
	 * such as an unknown class or one that is not an iCodec, is only logged and leaves the codec
	 * as it was.
	 */
	public final void setCodec(String classpath) {
		if (classpath == null || classpath.trim().length() <= 0)
			return;
		try {
			Class cls = Class.forName(classpath);
			this.setCodec((iCodec) cls.newInstance());
			// Success is logged at error level.
			logger.error("codec" + classpath);
		} catch (Exception e) {
			logger.error("Can't set Db Codec : " + classpath);
		}
	}

	/**
	 * Same as setCodec, but for the codec kept for long data.
	 */
	public final void setLCodec(String classpath) {
		if (classpath == null || classpath.trim().length() <= 0)
			return;
		try {
			Class cls = Class.forName(classpath);
			this.setLCodec((iCodec) cls.newInstance());
			logger.error("codec" + classpath);
		} catch (Exception e) {
			logger.error("Can't set Db Codec : " + classpath);
		}
	}

	public final void setCodec(iCodec codec) {
		m_codecDb = codec;
	}

	public final void setLCodec(iCodec codec) {
		m_longCodecDb = codec;
	}

	/**
	 * Each tick sleeps for tickTime, and an interrupt from exit cuts the sleep short. The loop
	 * ends only once bExit is set.
	 */
	public void run() {
		while (true) {
			logger.info("Current Using connections are " + currConns);
			try {
				Thread.sleep(tickTime);
			} catch (InterruptedException ie) { }
			if (bExit) break;

			// Holds the monitor for the whole scan, so no slot changes state under it.
			synchronized (this) {
			long curTime = System.currentTimeMillis();
			for (int i = 0; i < maxConns; i++) {
				// Example: with lifeTime 600000, a FREE slot last handed out 700 s ago is closed,
				// while one handed out 500 s ago stays. USED slots are closed only when bUsedFree
				// is true.
				if (curTime - connLastUsedTime[i] > lifeTime &&
					(connStatus[i] == FREE || (bUsedFree && connStatus[i] == USED))) {
					if (connPool[i] != null) {

					    try
					    {
					        connPool[i].close();
					    }catch(Exception ex)
					    {
					        connPool[i] = null;
					        logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
					    }
					    finally
					    {
						    // The finally block runs even when close throws, so the count drops
						    // and the slot becomes EMPTY either way.
						    logger.debug("run-free: free - close " + i);
                            currConns--;
                            connStatus[i] = EMPTY;
					    }
				    }
				} else {
					// EMPTY slots that still hold a reference have close called again. A closed
					// JDBC connection treats this as a no-op, and the reference is dropped only if
					// close throws.
					if (connStatus[i] == EMPTY) {
						if (connPool[i] != null) {
							if (connPool[i] != null) {
								try {
									connPool[i].close();
									logger.debug("run-free:empty - close " + i);
								}catch(Exception ex)
								{
									connPool[i] = null;
									logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
								}
							}
						}
					}
				}
			}
			}
		}
	}

	/**
	 * Opens and exits 1000 single-connection pools in turn; each reaper is interrupted and ends.
	 */
	public static void main(String args[]) throws Exception {
		iConnection con = null;
		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		for (int i = 0; i < 1000; i++) {
		    PooledConnection pCon = new PooledConnection(
		        "oracle.jdbc.driver.OracleDriver",
		        "jdbc:oracle:thin:@203.0.113.10:1521:IMAS35",
		        "DB_USER",
		        "DB_PASSWORD",
		        1,
		        1);

			logger.error("count : " + i);
			pCon.exit();
		}
	}
}
