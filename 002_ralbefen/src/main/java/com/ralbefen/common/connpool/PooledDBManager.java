package com.ralbefen.common.connpool;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PooledConnection 을 이름별로 등록하고 관리하는 싱글톤 클래스
 */
public class PooledDBManager {
	private static final Logger logger = LoggerFactory.getLogger(PooledDBManager.class);
	/**
	 * Keys are always the lower-cased pool name, so lookups ignore case. The no-name overloads use
	 * the key "default".
	 */
	private Hashtable hPool = new Hashtable();
	private static PooledDBManager manager = null;

	private PooledDBManager() {
	}

	/***
	 * singleton pattern
	 * */
	public synchronized static PooledDBManager getInstance() {
		// The method is synchronized, so concurrent first callers still get a single shared
		// instance.
		if (manager == null) {
			manager = new PooledDBManager();
		}
		return manager;
	}
	
	/***
	 * 매니저 인스턴스를 생성 반환
	 *  
	 * */
	public synchronized static PooledDBManager instance() {
		return getInstance();
	}
	
	/**
	 * default 로 등록된 PooledConnection 을 반환합니다.
	 * @return PooledConnection 풀객체, 없으면 null
	 * */
	public synchronized PooledConnection getPooledConnection() throws Exception {
		return getPooledConnection("default");
	}
	
	/**
	 * 입력받은 이름으로 등록된 PooledConnection 을 반환합니다.
	 * @param  connName PooledConnection 의 별칭
	 * @return PooledConnection 풀객체, 없으면 null
	 * */
	public synchronized PooledConnection getPooledConnection(String connName) throws Exception {
		// Returns null when nothing is registered under the name. A null name throws
		// NullPointerException.
		PooledConnection con = (PooledConnection) hPool.get(connName.toLowerCase());
		return con;
	}
	
	/**
	 * 입력받은 풀에서 커넥션을 회수하고 전체 커넥션을 강제 종료하고 종료합니다.
	 * @param  connName PooledConnection 의 별칭
	 * */
	public synchronized void freePooledConnection(String connName) throws Exception {
		// An unknown name leaves con null, so the next call throws. Connections are freed before
		// the entry is removed, so a failure leaves the pool registered.
		PooledConnection con = (PooledConnection) hPool.get(connName.toLowerCase());
		con.freeAllConnection();
		hPool.remove(connName.toLowerCase());
	}
	
	/**
	 * pool 을 등록합니다.
	 * 있으면 갱신합니다.
	 * */
	public synchronized void register(String name, PooledConnection pCon) {
		// An existing pool under the same name is replaced without exit(). The caller still owns
		// the replaced pool.
		hPool.put(name.toLowerCase(), pCon);
	}
	
	public synchronized void register(PooledConnection pCon) {
		// "default" is already lower case, so it matches the key that the no-name lookups use.
		hPool.put("default", pCon);
	}

	/**
	 * pool 을 종료하고 삭제합니다
	 * */
	public synchronized void unRegister(String name) {
		// The entry is removed before exit(), so the name is gone even if exit() throws. An
		// unknown name gives null here.
		PooledConnection pCon = (PooledConnection) hPool.remove(name.toLowerCase());
		pCon.exit();
	}
	
	/**
	 * default pool 을 종료하고 삭제합니다
	 * */
	public synchronized void unRegister() {
		unRegister("default");
	}

	/**
	 * 풀에 커넥션을 추가한다.
	 * @param connName : 풀의 별칭
	 * @param dbDriver : driver class ascii string
	 * @param dbUrl : db url ascii string
	 * @param dbUser : db user id
	 * @param dbPassword : db 접속 암호
	 * @param minConnection : 최소 connection
	 * @param maxConnection : 최대 connection
	 * @exception db 에러 발생
	 * @return PooledConnection 풀객체
	 * */
	public synchronized PooledConnection createPooledObject(String connName, String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection) throws Exception {
		// Like register, this replaces any pool already stored under the same lower-cased name.
		PooledConnection poolConnection = new PooledConnection(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection);
		hPool.put(connName.toLowerCase(), poolConnection);
		return poolConnection;
	}
	
	/**
	 * 풀에 커넥션을 추가한다.
	 * @param connName : 풀의 별칭
	 * @param dbDriver : driver class ascii string
	 * @param dbUrl : db url ascii string
	 * @param dbUser : db user id
	 * @param dbPassword : db 접속 암호
	 * @param minConnection : 최소 connection
	 * @param maxConnection : 최대 connection
	 * @param dbCodec : db codec
	 * @exception db 에러 발생
 	 * @return PooledConnection 풀객체
	 * */
	public synchronized PooledConnection createPooledObject(String connName, String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec) throws Exception {
		PooledConnection poolConnection = new PooledConnection(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, dbCodec);
		hPool.put(connName.toLowerCase(), poolConnection);
		return poolConnection;
	}
	
	/**
	 * 풀에 커넥션을 추가한다.
	 * @param connName : 풀의 별칭
	 * @param dbDriver : driver class ascii string
	 * @param dbUrl : db url ascii string
	 * @param dbUser : db user id
	 * @param dbPassword : db 접속 암호
	 * @param minConnection : 최소 connection
	 * @param maxConnection : 최대 connection
	 * @param dbCodec : db codec
	 * @param waitTime : 대기 시간
	 * @param tickTime : 커넥션 체크 주기
	 * @param lifeTime : 한번 사용된 커넥션의 유효시간
	 * @param useConnCheck : 커넥션 유효성 체크 여부
	 * @exception db 에러 발생
	 * @return PooledConnection 풀객체
	 * */
	public synchronized PooledConnection createPooledObject(String connName, String dbDriver, String dbUrl, String dbUser, String dbPassword,
			int minConnection, int maxConnection, String dbCodec, int waitTime, int tickTime, int lifeTime, boolean useConnCheck)
			throws Exception {
		PooledConnection poolConnection = new PooledConnection(dbDriver, dbUrl, dbUser, dbPassword, minConnection, maxConnection, dbCodec, waitTime,
				tickTime, lifeTime, useConnCheck);
		hPool.put(connName.toLowerCase(), poolConnection);
		return poolConnection;
	}

	public static void main(String[] args) throws Exception {
		iConnection con1 = null;
		iPreparedStatement pstmt1 = null;
		iResultSet rs1 = null;
		
		iConnection con2 = null;
		iPreparedStatement pstmt2 = null;
		iResultSet rs2 = null;

		PooledDBManager manager = PooledDBManager.getInstance();

		// Creates and exits the same named pool 100 times, printing each round's index.
		for (int i = 0; i < 100; i++) {
			manager.createPooledObject("test", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@203.0.113.10:1521:IMAS35", "DBUSER",
					"PASSWORD", 1, 1);

			manager.unRegister("test");

			System.err.println("count = " + i);
		}
		System.exit(1);
	}
}
