/*
 * Exercises a PooledConnection from its own thread: run borrows a connection, queries the pooltest
 * table and, when a row comes back, holds the connection five seconds before logging the pool's
 * connection count and freeing it. init must be called first, since run reads pCon.
 */
package com.ralbefen.common.connpool;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import org.apache.log4j.Logger;

class TestAgent implements Runnable
{
	static Logger logger = Logger.getLogger(TestAgent.class);
	
    PooledConnection pCon = null;
    iConnection       con = null;
    iPreparedStatement pstmt = null;
    iResultSet rs = null;

    public TestAgent() {}

    public void init(PooledConnection aPCon) 
    {
        pCon = aPCon;
    }

    public void run()
    {

        try {
            con   = pCon.getIConnection();
            pstmt = con.prepareStatement("select data from pooltest");
	
            rs    = pstmt.executeQuery();
              if (rs.next()) {
			   logger.error("sleep start " + this.toString());
			   Thread.sleep(5000);
			   logger.error("sleep end " + this.toString());
            }
            else {
               logger.error("rs가 없습니다");
            }
        } catch(Exception ex){
               logger.error(ex + " TestAgent");
        } finally {
        	logger.error("현재 컨넥션수 = " + pCon.getCurrConns());
            // Each close has its own catch, so the connection is still freed when rs or pstmt is
            // null because an earlier step threw.
            try { rs.close(); } catch(Exception _ex) {}
            try { pstmt.close(); } catch(Exception _ex) {}
            try { pCon.freeIConnection(con); } catch(Exception _ex) {}
        }
    }
}
