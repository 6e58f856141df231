/*
 * Borrows a connection from a PooledConnection and holds it on purpose: run gets an iConnection,
 * queries the pooltest table, and sleeps five seconds while holding it if a row comes back, then
 * closes its statement objects and returns the connection. init must be called before run.
 */
package com.ralbefen.common.xutil.pool;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import org.apache.log4j.Logger;

/**
 * Connection 테스트를 위한 에이전트
 * 
 */
class TestAgent implements Runnable {
	static Logger logger = Logger.getLogger(TestAgent.class);
	// 사용된다면 에러가 나는 자원들
	PooledConnection pCon = null;
	iConnection con;
	iPreparedStatement pstmt = null;
	iResultSet rs = null;

	public void init(PooledConnection aPCon) {
		this.pCon = aPCon;

	}

	// 일부러 sleep()으로 자원을 오랜 시간 사용하도록 함
	public void run() {
		try {

			con = pCon.getIConnection();
			pstmt = con.prepareStatement("select data from pooltest");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				logger.error("sleep start " + this.toString());
				Thread.sleep(5000);
				logger.error("sleep end " + this.toString());
			} else {
				logger.error("rs가 없읍니다");
			}

		} catch (Exception e) {
			logger.error(e + " TestAgent");
		} finally {
			// 모든 시간을 사용하고 마지막에 자원을 돌려주도록 한다
			logger.error("현재 컨넥션수 = " + pCon.getCurrConns());
			// Each close has its own try, so a null or failed result set still lets the connection
			// be freed.
			try {
				rs.close();
			} catch (Exception e) {

			}

			try {
				pstmt.close();
			} catch (Exception e) {

			}

			try {
				pCon.freeIConnection(con);
			} catch (Exception e) {

			}
		}
	}

}
