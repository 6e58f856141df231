/*
 * Exercises four connection pools against a database made by TestDb.create: the connpool manager
 * and pool, the xutil manager and pool, and the static dbcp ConnectionPool and
 * ConnectionPoolDriver. Each test creates a pool and takes connections from it. It proves each
 * connection usable with a count query on NVLOGSMTP. It then checks what the pool does when it
 * runs out, when a connection is freed or closed, and when the pool is shut down. Pools registered
 * with a manager from getInstance are unregistered at the end, so the shared manager holds no name
 * from an earlier test.
 */
package com.ralbefen.common.connpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

import com.ralbefen.TestDb;
import com.ralbefen.common.dbcp.ConnectionPool;
import com.ralbefen.common.dbcp.ConnectionPoolDriver;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iResultSet;

public class PoolsTest {

	/** The connection works: it reads the schema's table. */
	private static void use(iConnection con) throws SQLException {
		// The count must be zero, so use only passes on a database where nothing has been inserted
		// into NVLOGSMTP.
		iResultSet rs = con.prepareStatement("select count(*) from NVLOGSMTP").executeQuery();
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(1));
		rs.close();
	}

	private static void assertExhausted(SQLException e) {
		// Exhaustion is recognised by a fragment of the exception text, so a change to that
		// message in a pool breaks every test that calls this helper. The message doubles as the
		// assertion's failure text.
		assertTrue(e.getMessage(), e.getMessage().contains("avaiable dbconnection"));
	}

	@Test
	public void connpoolHandsOutAndTakesBackAndGivesUpWhenExhausted() throws Exception {
		String url = TestDb.create();
		PooledDBManager manager = PooledDBManager.getInstance();
		// The numeric arguments limit this pool to one connection, as the failing second
		// getIConnection below shows.
		PooledConnection pool = manager.createPooledObject("Main", TestDb.DRIVER, url, TestDb.USER,
				TestDb.PASSWORD, 1, 1, null, 1, 300, 600, false);
		// The pool is registered as "Main", looked up as "MAIN" and unregistered as "main", so the
		// manager matches names without regard to case.
		assertSame(pool, manager.getPooledConnection("MAIN"));

		iConnection con = pool.getIConnection();
		use(con);
		try {
			// With the one connection out, the second request must throw at once. This test has no
			// timeout, so a pool that blocked here would hang it.
			pool.getIConnection();
			fail("pool of one gave out a second connection");
		} catch (SQLException e) {
			assertExhausted(e);
		}
		// freeIConnection returns true once it takes the connection back, and the next
		// getIConnection then succeeds on the freed slot.
		assertTrue(pool.freeIConnection(con));
		use(pool.getIConnection());
		manager.unRegister("main");
	}

	/** An interrupted wait for a connection ends at once and keeps the interrupt status. */
	@Test(timeout = 10000)
	public void connpoolWaitEndsWhenInterrupted() throws Exception {
		String url = TestDb.create();
		// The pool is built directly, not through a manager, so nothing is registered and
		// pool.exit in finally is the only cleanup.
		PooledConnection pool = new PooledConnection(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, 1, 1, null, 2, 300, 600, false);
		pool.getConnection();
		// The interrupt is set before the second request, so that request's wait for a free
		// connection sees it straight away. The 10-second timeout catches a wait that ignores it.
		Thread.currentThread().interrupt();
		try {
			pool.getConnection();
			fail("pool of one gave out a second connection");
		} catch (SQLException e) {
			// Thread.interrupted both checks and clears the flag, so JUnit's thread is not left
			// interrupted.
			assertTrue(Thread.interrupted());
		} finally {
			pool.exit();
		}
	}

	@Test
	public void xutilPoolChecksConnectionsWithItsQuery() throws Exception {
		String url = TestDb.create();
		com.ralbefen.common.xutil.pool.PooledDBManager manager = com.ralbefen.common.xutil.pool.PooledDBManager.getInstance();
		com.ralbefen.common.xutil.pool.PooledConnection pool = manager.createPooledObject("x", TestDb.DRIVER,
				url, TestDb.USER, TestDb.PASSWORD, 1, 1, null, 1, 300, 600, true);
		// setQuery gives the pool the statement it runs to check a connection, here the same count
		// query that use runs.
		pool.setQuery("select count(*) from NVLOGSMTP");

		iConnection con = pool.getIConnection();
		use(con);
		try {
			pool.getIConnection();
			fail("pool of one gave out a second connection");
		} catch (SQLException e) {
			assertExhausted(e);
		}
		assertTrue(pool.freeIConnection(con));
		// a connection that fails the check query is dropped and a new one is opened
		con = pool.getIConnection();
		// Closing the connection before handing it back is what makes the check query fail on it.
		con.close();
		assertTrue(pool.freeIConnection(con));
		use(pool.getIConnection());
		// The count stays at 1 after the replacement, so the dropped connection was also taken out
		// of the total.
		assertEquals(1, pool.getCurrConns());
		manager.unRegister("x");
	}

	@Test
	public void xutilPoolFreedUnderMixedCaseNameIsGone() throws Exception {
		com.ralbefen.common.xutil.pool.PooledDBManager manager = com.ralbefen.common.xutil.pool.PooledDBManager.getInstance();
		com.ralbefen.common.xutil.pool.PooledConnection pool = manager.createPooledObject("Free", TestDb.DRIVER,
				TestDb.create(), TestDb.USER, TestDb.PASSWORD, 1, 1);
		// freePooledConnection must remove the entry that createPooledObject registered under the
		// same mixed-case name. pool.exit then shuts the pool object the test still holds.
		manager.freePooledConnection("Free");
		assertNull(manager.getPooledConnection("Free"));
		pool.exit();
	}

	@Test
	public void xutilPoolDoesNotHandOutAConnectionWhoseSessionStatementFailed() throws Exception {
		// The last argument is a statement run on each new connection. It updates a table the
		// schema lacks, so every connection fails it.
		com.ralbefen.common.xutil.pool.PooledConnection pool = new com.ralbefen.common.xutil.pool.PooledConnection(
				TestDb.DRIVER, TestDb.create(), TestDb.USER, TestDb.PASSWORD, 0, 1, null, 1, 300, 600, false,
				"update NO_SUCH_TABLE set A = 1");
		// Two rounds show that a connection whose statement failed is not kept for a later request
		// either; both times the pool reports itself exhausted.
		for (int i = 0; i < 2; i++) {
			try {
				pool.getIConnection();
				fail("connection handed out without its session statement");
			} catch (SQLException e) {
				assertExhausted(e);
			}
		}
		pool.exit();
	}

	@Test(timeout = 10000)
	public void dbcpPoolBlocksWhenExhaustedUntilAConnectionIsFreed() throws Exception {
		String url = TestDb.create();
		// The six-argument connInit sets up the static pool with one connection, as the blocked
		// waiter below shows.
		ConnectionPool.connInit(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, null, 1);
		iConnection con = ConnectionPool.getConnection();
		use(con);
		final iConnection[] second = new iConnection[1];
		// The second getConnection runs on its own thread because it is expected to block. An
		// SQLException there leaves second[0] null, which makes use fail below.
		Thread waiter = new Thread() {
			public void run() {
				try {
					second[0] = ConnectionPool.getConnection();
				} catch (SQLException e) {
				}
			}
		};
		waiter.start();
		// After half a second the waiter must still be alive. This shows dbcp waits for a
		// connection instead of throwing like the connpool pools.
		waiter.join(500);
		assertTrue(waiter.isAlive());
		// Freeing the first connection is what lets the waiter's getConnection return. The join
		// below has no limit and relies on the test timeout.
		ConnectionPool.freeConnection(con);
		waiter.join();
		use(second[0]);
		ConnectionPool.freeConnection(second[0]);
	}

	@Test(timeout = 10000)
	public void dbcpDriverNamedPoolHandsOutConnectionsUntilClosed() throws Exception {
		String url = TestDb.create();
		// Registers the driver pool under the name p1, with the count query. Each later call picks
		// the pool by that name.
		ConnectionPoolDriver.connInit(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, null, 1, 1, 0,
				"select count(*) from NVLOGSMTP", "p1");
		iConnection con = ConnectionPoolDriver.getConnection("p1");
		use(con);
		// Closing the connection, without freeing it through the pool, is enough for the pool to
		// hand out a working connection again.
		con.close();
		con = ConnectionPoolDriver.getConnection("p1");
		use(con);
		con.close();
		// freeConnection with a pool name shuts that pool. After it, getConnection("p1") throws,
		// and the test only requires the exception to carry a message.
		ConnectionPoolDriver.freeConnection("p1");
		try {
			ConnectionPoolDriver.getConnection("p1");
			fail("closed pool gave out a connection");
		} catch (SQLException e) {
			assertNotNull(e.getMessage());
		}
	}

	/** Rows in NVLOGSMTP, read on the given connection. */
	private static int count(iConnection con) throws SQLException {
		iResultSet rs = con.prepareStatement("select count(*) from NVLOGSMTP").executeQuery();
		assertTrue(rs.next());
		int n = rs.getInt(1);
		rs.close();
		return n;
	}

	@Test(timeout = 10000)
	public void dbcpPoolTakesAutoCommitOffOnlyWhenAsked() throws Exception {
		String url = TestDb.create();
		// asked for auto-commit off: a rolled-back insert leaves nothing
		ConnectionPool.connInit(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, null, 1, 1, 0, null, false, false);
		iConnection con = ConnectionPool.getConnection();
		con.prepareStatement("insert into NVLOGSMTP (TID) values ('T1')").executeUpdate();
		// The rollback only undoes the insert because auto-commit is off. With it on, T1 would
		// already be committed and the count would be 1.
		con.rollback();
		assertEquals(0, count(con));
		ConnectionPool.freeConnection(con);
		// the shorter overloads keep auto-commit on: an insert stays after the connection is freed
		ConnectionPool.connInit(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, null, 1);
		con = ConnectionPool.getConnection();
		con.prepareStatement("insert into NVLOGSMTP (TID) values ('T2')").executeUpdate();
		ConnectionPool.freeConnection(con);
		con = ConnectionPool.getConnection();
		// Only T2 is counted, because T1 was rolled back, so the total is exactly 1.
		assertEquals(1, count(con));
		ConnectionPool.freeConnection(con);
	}
}
