/*
 * Borrows one connection from the PooledConnection passed to init, runs a select on the pooltest
 * table, and holds the connection for five seconds if a row comes back. It then logs the pool's
 * current connection count and gives the result set, statement and connection back. init must be
 * called before run, because both the try block and the finally block use pCon.
 */
package com.ralbefen.common.connpool;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TestAgent implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(TestAgent.class);
	private PooledConnection pCon = null;
	private iConnection con = null;
	private iPreparedStatement pstmt = null;
	private iResultSet rs = null;
	
	public void init(PooledConnection aPCon) {
		pCon = aPCon;
	}
	
	@Override
	public void run() {
		try {	
			con = pCon.getIConnection();
			pstmt = con.prepareStatement("select data from pooltest");
			rs = pstmt.executeQuery();
			if (rs.next()) {					
				logger.error("sleep start " + toString());
				Thread.sleep(5000);
				logger.error("sleep end " + toString());
				
			} else {
				logger.error("rs가 없읍니다");
			}
		} catch (Exception ex) {
			logger.error(ex + " TestAgent");
		} finally {
			logger.error("현재 컨낵션수 = " + pCon.getCurrConns());
			IOUtil.closeQuietly(rs);
			IOUtil.closeQuietly(pstmt);
			try {
				// This runs last, after the result set and statement are closed, and any exception
				// from returning the connection is swallowed, so run never throws.
				pCon.freeIConnection(con);
			} catch (Exception ex1) {
			}
		}
	}
}
