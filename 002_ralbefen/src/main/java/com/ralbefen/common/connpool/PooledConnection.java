/*
 * Keeps a fixed array of JDBC connections, each slot tagged USED, FREE or EMPTY, and hands them
 * out and takes them back under the object's monitor. init opens the first minConns slots and
 * starts a background thread (run) that closes connections left unchecked-out past the lifetime.
 * getConnection scans the slots through _getConnection and waits on the monitor until
 * freeConnection or a close method calls notifyAll. iConnection wrappers carrying the configured
 * codecs are mapped to their raw connection, so freeIConnection and closeIConnection can find the
 * slot. The static getPooledConnection methods return one shared instance, while the public
 * constructors each build a separate pool.
 */
package com.ralbefen.common.connpool;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iCodec;
import com.ralbefen.common.sql.iConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection 풀링을 위한 클래스
 */

public class PooledConnection implements Runnable
{
    private static final Logger logger = LoggerFactory.getLogger(PooledConnection.class);

    /**
     * Slot states. freeConnection tests the literal values 1, 2 and 3, so these numbers must stay
     * as they are.
     */
    private final int USED=1;
    private final int FREE=2;
    private final int EMPTY=3;
    /**
     * Defaults in milliseconds. Every init call replaces all three with its arguments multiplied
     * by 1000.
     */
    private int waitTime=120*1000;
    private int tickTime=300*1000;
    private int lifeTime=10*60*1000;

    private final boolean DEBUG = false;
    private final boolean LOG = true;

    /**
     * Parallel arrays indexed by slot number, all sized to maxConnection by init. connPool[i],
     * connStatus[i] and both timestamps describe the same slot.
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
     * Shared instance created by the first getPooledConnection call; it is separate from pools
     * made with the public constructors.
     */
    private static PooledConnection poolConnection;
    private Thread freeMan;
    /**
     * Count of open connections, raised in createConnection and lowered by each close path.
     */
    private int currConns;
    private int minConns;
    private int maxConns;

    private iCodec m_codecDb = null;
    private iCodec m_longCodecDb = null;
    /**
     * Maps each iConnection handed out to its raw Connection. freeIConnection and closeIConnection
     * remove the entry to locate the pool slot.
     */
    private Hashtable hIConn =new Hashtable();

    private String query = "select test_field from pooledconnection";
    private String sessionInfo = null;

    /**
     * When true, a FREE or newly created connection is checked with isAlive before use, and a
     * closed one is dropped.
     */
    private boolean bUseIsAlive = false;
    /**
     * When true, the reaper thread also closes USED slots whose last checkout is older than the
     * lifetime.
     */
    private boolean bUsedFree = false;
    private boolean bExit = false;
    private Object m_oLock = null;

    /* dbconn에 대한 정의 및 초기화를 수행 */
    private void init(String dbDriver, String dbUrl, String dbUser, String dbPassword,
                      int minConnection, int maxConnection, int waitTime, int tickTime, int lifeTime, boolean useConnCheck,
                      String session) throws SQLException
    {
        m_oLock = new Object();
        // Arguments are in seconds. For example, waitTime 30 becomes 30000 ms for the wait in
        // getConnection.
        this.waitTime=waitTime*1000;
        this.tickTime=tickTime*1000;
        this.lifeTime=lifeTime*1000;
        bUseIsAlive = useConnCheck;
        // Arrays are sized by maxConnection, and slots 0 to minConnection-1 are filled below.
        // minConnection must therefore not exceed maxConnection.
        connPool=new Connection[maxConnection];
        connStatus=new int[maxConnection];
        connLastUsedTime=new long[maxConnection];
        connCreatedTime=new long[maxConnection];
        minConns=minConnection;
        maxConns=maxConnection;
        this.dbDriver=dbDriver;
        this.dbUrl=dbUrl;
        this.dbUser=dbUser;
        this.dbPassword=dbPassword;
        this.sessionInfo = session;

        //전체 Pool을 비어있는 상태로 설정
        for(int i=0;i<maxConns;i++)
        {
            connStatus[i]=EMPTY;
        }
        //Pool에 최소한의 Connection 을 생성
        for(int i=0;i<minConns;i++)
        {
            // If any initial connection fails, the ones already opened are closed and the
            // exception propagates, so no reaper thread is started for a half-built pool.
            try {
                createConnection(i);
            } catch (SQLException e) {
                closeAllConnection();
                throw e;
            }
        }

        //free 쓰레드를 기동
        freeMan=new Thread(this);
        freeMan.start();
    }

    /**
     * Used only by the static getPooledConnection factories, which call init themselves.
     */
    private PooledConnection()
    {
    }

    /**
     * Each public constructor builds an independent pool and starts its own reaper thread. Codec
     * class names are loaded afterwards; a name that fails to load leaves that codec null.
     */
    public PooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
    	int minConnection, int maxConnection, String dbCodec, String dbLCodec, int waitTime,
    	 int tickTime, int lifeTime, boolean useConnCheck, String session) throws Exception
    {
        init(dbDriver,dbUrl,dbUser,dbPassword,minConnection,maxConnection,
            waitTime,tickTime,lifeTime,useConnCheck, session);
        setCodec(dbCodec);
        setLCodec(dbLCodec);
    }

    public PooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
        int minConnection, int maxConnection, String dbCodec, int waitTime, int tickTime,
         int lifeTime, boolean useConnCheck, String session) throws Exception
    {
        init(dbDriver,dbUrl,dbUser,dbPassword,minConnection,maxConnection,
            waitTime,tickTime,lifeTime,useConnCheck, session);
        setCodec(dbCodec);
    }
    public PooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
        int minConnection, int maxConnection, String dbCodec, int waitTime, int tickTime,
         int lifeTime, boolean useConnCheck) throws Exception
    {
        init(dbDriver,dbUrl,dbUser,dbPassword,minConnection,maxConnection,
            waitTime,tickTime,lifeTime,useConnCheck,null);
        setCodec(dbCodec);
    }

    /**
     * Uses a 120 s wait, a 300 s reaper tick and a 600 s lifetime, with no alive check.
     */
    public PooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
        int minConnection, int maxConnection, String dbCodec) throws Exception
    {
        init(dbDriver,dbUrl,dbUser,dbPassword,minConnection,maxConnection,
            120, 300, 600,false,null);

        setCodec(dbCodec);
    }

    /**
     * Same tick and lifetime as above, but with a 30 s wait and no codecs.
     */
    public PooledConnection(String dbDriver,String dbUrl,String dbUser,
        String dbPassword,int minConnection, int maxConnection) throws Exception
    {
        init(dbDriver,dbUrl,dbUser,dbPassword,minConnection,maxConnection,
            30, 300, 600,false,null);
    }

    public void setQuery(String _query){
        this.query = _query;
    }

    private synchronized void _notify(){
        notify();
    }

    /**
     * 새로운 connection 을 생성
     */
    private void createConnection(int i) throws SQLException
    {
        // Loads the driver class on every call, then opens the connection and marks the slot FREE
        // with both timestamps set to now. Callers that need the slot in use switch it to USED
        // themselves.
        try
        {
            Class.forName(dbDriver);
            connPool[i]=DriverManager.getConnection(dbUrl,dbUser,dbPassword);
            currConns++;

            if(LOG)	{ logger.info("createConnection " + i + " Curr Conns: " + currConns); }

            connStatus[i]=FREE;
            connLastUsedTime[i]=System.currentTimeMillis();
            connCreatedTime[i]=System.currentTimeMillis();

            // sessionInfo가 지정되면 이를 콜하여 준다.
            if (sessionInfo != null && sessionInfo.trim().length()>=1) {
                try {
                    createSessionInfo(connPool[i]);
                } catch (SQLException e) {
                    closeConnection(i);
                    throw e;
                }
            }
        }
        catch(Exception e)
        {
        	// Every failure, including the session-statement failure above, is rethrown as a new
        	// SQLException carrying the original message text.
        	e.printStackTrace();
        	logger.error(e+" at PooledConnection.createConnection ");
            throw new SQLException(e+" at PooledConnection.createConnection ");
        }
    }

    /**
     * Runs the configured session text as an update on a fresh statement. The statement is closed
     * in every case, and any error is rethrown as SQLException.
     */
    private void createSessionInfo(Connection con) throws SQLException {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.executeUpdate(sessionInfo);
        } catch (Exception e) {
        	logger.error(e+" at PooledConnection.createSessionInfo ");
            throw new SQLException(e+" at PooledConnection.createSessionInfo ");
        } finally {
        	IOUtil.closeQuietly(stmt);
        }
    }
    /**
     * Connection 이 alive 한지 체크한다.
     */
    private boolean isAlive(Connection conn)
    {
        boolean bRet = true;
        if (conn == null) {
        	return false;
        }

        try{
	            if (conn.isClosed())	// that means you are not valid.
					return false;
	      	  else
		    	    return true;
	    }catch(Exception ex){
			logger.error(ex + " at PooledConnection.isAlive ");
			return false;
	    }
    }

    /**
     * Connection 을 Pool 안에서 검색
     */
    private synchronized Connection _getConnection()
    {
    	Connection _Conn = null;
        boolean bGetConns = false;
        for(int i=0;i<maxConns;i++)
        {
            if(connStatus[i] == FREE) {
            	if (bUseIsAlive == false || isAlive(connPool[i]))
            	{
                    bGetConns = true;
                    connStatus[i]=USED;
                    connLastUsedTime[i]=System.currentTimeMillis();
                    return connPool[i];
                } else {
                    closeConnection(i);
                }
            }
        }

        //비어있는 Connection 을 사용하여 새로운 Connection을 생성
        for(int i=0;i<maxConns;i++)
        {
            if(connStatus[i]==EMPTY) {
                bGetConns = true;
				try {
                    createConnection(i);
                } catch (SQLException e) {
                    logger.error(e+"PooledConnection._getConnection");
                    return null;
                }

                // A freshly created connection that fails the alive check is closed, and the scan
                // moves to the next EMPTY slot.
                if(bUseIsAlive==false || isAlive(connPool[i])) {
                    connStatus[i]=USED;
                    return connPool[i];
                } else {
                    closeConnection(i);
                }
            }
        }

        return null;
    }

    /**
     * pool 에 대한 object 를 return
     */
    public static synchronized PooledConnection getPooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword, int minConnection, int maxConnection) throws Exception
     {
         if(poolConnection==null) {
             poolConnection=new PooledConnection();
             poolConnection.init(dbDriver,dbUrl,dbUser,dbPassword,
             minConnection,maxConnection,30,300,600,false,null);
        }
         return poolConnection;
    }

    public static synchronized PooledConnection getPooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword, int minConnection, int maxConnection, String dbCodec) throws Exception
     {
         if(poolConnection==null) {
            poolConnection=new PooledConnection();
            poolConnection.init(dbDriver,dbUrl,dbUser,dbPassword,
            minConnection,maxConnection,120,300,600,false,null);
            poolConnection.setCodec(dbCodec);
        }
        return poolConnection;
    }

    private String longMethod = null;
    private String longCharset = null;
    public String getLongMethod(){return this.longMethod;}
    public String getLongCharset(){return this.longCharset;}
    public void setLongMethod(String _longMethod){this.longMethod = _longMethod;}
    public void setLongCharset(String _longCharset){this.longCharset = _longCharset;}

    public static synchronized PooledConnection getPooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
        int minConnection, int maxConnection, String dbCodec, int waitTime, int tickTime,
         int lifeTime, boolean useConnCheck) throws Exception
    {
        if(poolConnection==null) {
            	poolConnection=new PooledConnection();
              poolConnection.init(dbDriver,dbUrl,dbUser,dbPassword,
                        minConnection,maxConnection,waitTime,tickTime,lifeTime,useConnCheck,null);
              poolConnection.setCodec(dbCodec);
        }

        return poolConnection;
    }

    public static synchronized PooledConnection getPooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
        int minConnection, int maxConnection, String dbCodec, String dbLCodec, int waitTime,
         int tickTime, int lifeTime, boolean useConnCheck, String session) throws Exception
    {
        if(poolConnection==null) {
            	poolConnection=new PooledConnection();
              poolConnection.init(dbDriver,dbUrl,dbUser,dbPassword,
                        minConnection,maxConnection,waitTime,tickTime,lifeTime,useConnCheck, session);
              poolConnection.setCodec(dbCodec);
              poolConnection.setLCodec(dbLCodec);
        }

        return poolConnection;
    }

    public static synchronized PooledConnection getPooledConnection(String dbDriver,String dbUrl,String dbUser,String dbPassword,
        int minConnection, int maxConnection, String dbCodec, int waitTime, int tickTime,
         int lifeTime, boolean useConnCheck, String session) throws Exception
    {
        if(poolConnection==null) {
                  poolConnection=new PooledConnection();
                  poolConnection.init(dbDriver,dbUrl,dbUser,dbPassword,
                        minConnection,maxConnection,waitTime,tickTime,lifeTime,useConnCheck,session);
              poolConnection.setCodec(dbCodec);
        }

        return poolConnection;
    }

    /**
    * Connection 을 리턴
    *
    */
    public iConnection getIConnection() throws SQLException {
        Connection conn = getConnection();

        iConnection iConn = new iConnection(conn, getCodec(), getLCodec());
        hIConn.put(iConn, conn);

        return iConn;
    }

    /**
     * Waits on this object's monitor, which releases it so freeConnection and closeConnection can
     * run and call notifyAll. After each wake the slots are scanned again. The call gives up once
     * waitTime has elapsed in total. For example, with a 30000 ms wait, a thread woken at 12 s
     * retries, and it throws once a retry still finds nothing at 30 s or later.
     */
    public synchronized Connection getConnection() throws SQLException
    {
        long startTime;
        Connection con = null;
        boolean bGetConns = false;
        //waitTime 동안 Timeout 되면서 Pool에서 비어있는 Connection 을 검색
        startTime=System.currentTimeMillis();
        while( (con = _getConnection() )== null)
        {
            // Interruption restores the interrupt status and ends the wait with an SQLException.
            try{wait(waitTime);}catch(InterruptedException e){Thread.currentThread().interrupt(); throw new SQLException("Interrupted while waiting for dbconnection at PooledConnection.getConnection");}
            if(System.currentTimeMillis() - startTime >= waitTime)
            {
            	throw new SQLException("We don't hava avaiable dbconnection at PooledConnection.getConnection");
            }
        }

        return con;
    }

    /**
     * Removes the wrapper's mapping and returns the raw connection to its slot. The result is
     * false when no USED slot matches.
     */
    public boolean freeIConnection(iConnection iConn) throws SQLException
    {
        return freeConnection((Connection)hIConn.remove(iConn));
    }

    int iPrintCount = 0;

    /**
     * Every fifth call logs how many slots are USED, FREE and EMPTY, then resets the counter.
     */
    public synchronized boolean freeConnection(Connection conn)
    {
        iPrintCount++;
        if(iPrintCount % 5 == 0) {
            logger.info("[PooledConnection] freeConnection");
            int iUsedCount = 0;
            int iFreeCount = 0;
            int iEmptyCount = 0;
            for (int i = 0 ; i < maxConns ; i++) {
                if(connStatus[i] == 1) iUsedCount++;
                if(connStatus[i] == 2) iFreeCount++;
                if(connStatus[i] == 3) iEmptyCount++;
            }

            logger.info("[PooledConnection] USED: " + iUsedCount + " FREE: " + iFreeCount + " EMPTY: " + iEmptyCount);
            iPrintCount = 0;
        }
        // Slots are matched by toString equality with the given connection, and only USED slots
        // are eligible. The slot becomes FREE without closing the connection and without updating
        // its last-used time, so the reaper measures idleness from the last checkout.
        for (int i = 0 ; i < maxConns ; i++) {
            if((connStatus[i] == 1) && connPool[i].toString().equals(conn.toString())) {
                connStatus[i] = 2;

                notifyAll();
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the raw connection behind the wrapper and returns its slot's creation time in
     * milliseconds, or 0 if the wrapper is unknown or no slot matches.
     */
    public long getIConCreateTime(iConnection iConn) throws SQLException
    {
    	Connection con = (Connection)hIConn.get(iConn);
    	if (con == null) return 0;

    	for(int i=0;i<maxConns;i++)
        {
            if(connPool[i] != null && connPool[i].toString().equals(con.toString())) {
                return connCreatedTime[i];
            }
        }
    		return 0;
    }

    /**
    * 사용 중인 Connection 도 Life Time 초과 시 close 할지 설정
    *
    */
    public void setFreeUsingConnection(boolean b) throws SQLException {
        bUsedFree = b;
    }

    public boolean closeIConnection(iConnection iConn) throws SQLException {
        return closeConnection( (Connection)hIConn.remove(iConn) );
    }

    /**
     * Marks the slot EMPTY before closing it, so a close failure still frees the slot. currConns
     * drops whenever a connection object was present, and waiters are woken because an EMPTY slot
     * can be refilled.
     */
    public synchronized boolean closeConnection(int i)
    {
        connStatus[i]=EMPTY;
        boolean bRet=true;

        if (connPool[i] != null)
        {
            try
            {
                connPool[i].close();
            }
            catch (Exception ex)
            {
                connPool[i] = null;
                logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
            }
            finally
            {
                currConns--;
            }
        }

        notifyAll();

        logger.error("closeConnection:" + currConns);
        return bRet;
    }

    /**
    * 지정한 Connection 을 close
    *
    */
    public synchronized boolean closeConnection(Connection conn)
    {
        for (int i=0; i<maxConns; i++){
            if (connPool[i] != null && connPool[i].toString().equals(conn.toString()))
            {
                if (connPool[i] != null)
                {
                    try
                    {
                        connPool[i].close();
                    }
                    catch (Exception ex)
                    {
                        connPool[i] = null;
                        logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
                    }
                    finally
                    {
                        currConns--;
                    }

                    connStatus[i] = EMPTY;
                }

                notifyAll();

                logger.info("closeConnection:" + currConns);
                return true;
            }
        }
        return false;
    }


    /**
     * Closes every USED or FREE slot, including ones callers still hold, and resets currConns to 0
     * after the loop.
     */
    public synchronized void closeAllConnection()
    {
        for(int i=0;i<maxConns;i++)
        {
            if(connStatus[i]==USED || connStatus[i]==FREE) {
                connStatus[i] = EMPTY;
                if (connPool[i] != null) {
                    try
                    {
                        connPool[i].close();
                    }
                    catch (Exception ex)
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
        currConns = 0;
    }

    /**
    * 프로그램 종료시, 생성된 모든 Connection 을 close
    *
    */
    public void freeAllConnection()
    {
        closeAllConnection();
    }

    /**
     * After closing all connections, the flag makes the reaper thread return once its current
     * sleep ends. The thread is not interrupted, so it can linger up to one old tick.
     */
    public void exit(){
    	   closeAllConnection();
           bExit =true;
           tickTime=1;
    }

    public int getCurrConns()
    {
        return currConns;
    }

    public iCodec getCodec()
    {
        return m_codecDb;
    }

    public iCodec getLCodec()
    {
        return m_longCodecDb;
    }

    public final void setDbAliveCheck(boolean aUseIsAlive)
    {
        bUseIsAlive = aUseIsAlive;
    }

    /**
     * Loads the named class and builds it through its no-argument constructor. An empty or null
     * name is ignored, and any failure is logged while the previous codec stays in place.
     */
    public final void setCodec(String classpath)
    {
        if(classpath != null && classpath.trim().length() > 0)
        {
            try
            {
                Class cls = Class.forName(classpath);
                setCodec((iCodec)cls.newInstance());
                logger.error("codec" + classpath);
            }
            catch(Exception e)
            {
                logger.error("Can't set Db Codec : " + classpath);
            }
        }
    }

    /**
     * Same loading rules as setCodec(String), applied to the long codec.
     */
    public final void setLCodec(String classpath)
    {
        if(classpath != null && classpath.trim().length() > 0)
        {
            try
            {
                  Class cls = Class.forName(classpath);
                  setLCodec((iCodec)cls.newInstance());
                  logger.error("codec" + classpath);
            }
            catch(Exception e)
            {
                  logger.error("Can't set Db Codec : " + classpath);
            }
        }
    }

    public final void setCodec(iCodec codec)
    {
        m_codecDb = codec;
    }

    public final void setLCodec(iCodec codec)
    {
        m_longCodecDb = codec;
    }

    /**
    * Connection Pool 관리를 위함 하는 Thread 객체
    * Life Time( 기본 10분) 이상 Connection 이 사용되지 아니하면, 메모리 절약을 위해 Connection 을 close
    *
    */
    public void run()
    {
        while (true)
        {
        	if(LOG)	logger.info("Current Using connections are " + currConns);

            try
            {
                Thread.sleep(tickTime);
            }
            catch (InterruptedException e)
            {
            }
            if(bExit)	return;
            long curTime=System.currentTimeMillis();
            synchronized (this) {
            for (int i=0;i<maxConns; i++)
            {
                // USED slots qualify only when setFreeUsingConnection(true) was called.
                // connLastUsedTime is also 0 for never-used slots, but those are EMPTY and
                // excluded here.
                if(curTime-connLastUsedTime[i] > lifeTime
                    && (connStatus[i]==FREE || (bUsedFree && connStatus[i]==USED)))
                {
                    if (connPool[i] != null)
                    {
                        try
                        {
                            connPool[i].close();
                        }
                        catch (Exception ex)
                        {
                            connPool[i] = null;
                            logger.info("[xTool] connPool[conn] is not valid\r\nConn = null;");
                        }
                        finally
                        {
                            logger.debug( "run-free: free - close " + i);
                            currConns--;
                            connStatus[i] = EMPTY;
                        }
                    }
                }
                else if(connStatus[i]==EMPTY)
                {
                    if (connPool[i] != null )
                    {
                        if (connPool[i] != null) {
                            try {
                                connPool[i].close();
                                logger.debug("run-free:empty - close " + i );
                            } catch (Exception ex) {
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

    /**
     * Builds and shuts down a one-slot pool 1000 times in a row, logging each count.
     */
    public static void main(String[] args) throws Exception {
        for (int i=0; i<1000; i++)
        {
            PooledConnection pCon = new PooledConnection("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@203.0.113.10:1521:IMAS35", "DBUSER", "<password>", 1, 1);
            logger.error("count : " + i);
            pCon.exit();
        }
        return;
    }

}
