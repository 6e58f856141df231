/*
 * Runs two polling servers as separate JVM processes, each from its main with an LTS properties
 * file rewritten to use free ports. They share an H2 database file that this JVM holds open, and
 * the tests read each server's mode from NVPOLLINGSTATUS. Each process writes its output to a file
 * under the temporary home, and the tests poll those files for log lines. A shell wrapper records
 * each JVM's process id so that a test can freeze a peer with kill -STOP. startPair orders the
 * starts, waitFor polls a condition for up to 40 seconds, and tearDown kills whatever is still
 * running.
 */
package com.ralbefen.sw.polling;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Scanner;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralbefen.TestDb;
import com.ralbefen.common.wiseuUtil.SchemaInstaller;

/**
 * Two polling servers started from their mains as processes, with the shipped conf resources
 * (polling/LTS1|LTS2.properties) on free ports, on a database file this JVM holds open (H2 AUTO_SERVER),
 * so stopping a peer leaves the database up. LTS1 is started first; LTS2 after LTS1's first connect
 * was refused, as a user starts them one after the other.
 */
public class PollingServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File home;
	Connection db;
	Process[] peers = new Process[2];

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		// MODE=Oracle and NON_KEYWORDS let the Oracle schema load with its KEY and DAY names, and
		// AUTO_SERVER lets the child processes open the file while this JVM holds it.
		String url = "jdbc:h2:" + home + "/wiseu;MODE=Oracle;NON_KEYWORDS=KEY,DAY;AUTO_SERVER=TRUE";
		SchemaInstaller installer = new SchemaInstaller();
		installer.setServerRoot(new File("home").getAbsolutePath());
		installer.m_sDbServer = "ORACLE";
		installer.conn = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		installer.conn.setAutoCommit(false);
		installer.execute(installer.sqlFileLoading());
		installer.close();
		// This connection stays open for the whole test: it keeps the database reachable while
		// peers stop, and rows() reads through it.
		db = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		new File(home, "conf/tms").mkdirs();
		Files.write(new File(home, "conf/tms/global.conf").toPath(), ("db.server=ORACLE\njdbc.driver=" + TestDb.DRIVER
				+ "\njdbc.url=" + url + "\njdbc.user=" + TestDb.USER + "\njdbc.password=\ncipher=off\n").getBytes());
		// Both ports are picked first, because each file names its own port and its peer's.
		String[] ports = { freePort(), freePort() };
		for (int n = 1; n <= 2; n++) {
			File conf = new File(home, "cp/polling/LTS" + n + ".properties");
			conf.getParentFile().mkdirs();
			try (InputStream in = getClass().getResourceAsStream("/polling/LTS" + n + ".properties")) {
				// With "\A" as the delimiter, the whole stream is read as one token.
				String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				// The shipped ports 8301 and 8302 are swapped for the free ones in both files.
				Files.write(conf.toPath(), text.replace("=8301", "=" + ports[0]).replace("=8302", "=" + ports[1]).getBytes("UTF-8"));
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		// Frozen peers are killed too. Waiting for each exit frees the database and output files
		// before the temporary folder goes.
		for (Process p : peers)
			if (p != null)
				p.destroyForcibly().waitFor();
		db.close();
	}

	private static String freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		}
	}

	/** Starts both peers: LTS1 in mode1, and LTS2 in mode2 once LTS1 could not reach it. */
	private void startPair(Class<?> main, String mode1, String mode2) throws Exception {
		start(0, main, mode1);
		// A refused connect in LTS1's output shows that it has already tried LTS2, so LTS2 is
		// started only after that.
		waitFor(() -> out(0).contains("Connection refused"), "LTS1 tried LTS2");
		start(1, main, mode2);
	}

	private void start(int i, Class<?> main, String mode) throws Exception {
		// The cp directory comes first so the rewritten properties win over the shipped ones.
		// Surefire's property holds the test classpath when it runs the tests; otherwise the JVM's
		// own classpath is used.
		String cp = new File(home, "cp") + File.pathSeparator
				+ System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// sh writes the JVM's process id (exec keeps it), for kill -STOP
		peers[i] = new ProcessBuilder("sh", "-c", "echo $$ > \"$0\"; exec \"$@\"", new File(home, "pid" + i).getPath(),
				System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dwiseu.home=" + home,
				"-Dlogback.configurationFile=" + new File("home/conf/polling/logback.xml").getAbsolutePath(), "-cp", cp,
				main.getName(), "polling/LTS" + (i + 1) + ".properties", mode).redirectErrorStream(true)
				.redirectOutput(new File(home, "out" + i)).start();
	}

	private String out(int i) throws Exception {
		return new String(Files.readAllBytes(new File(home, "out" + i).toPath()), "UTF-8");
	}

	/** SERVER_ID=POLLING_ACT_STATUS of every status row, e.g. {LTS1=A, LTS2=S}. */
	private String rows() throws Exception {
		TreeMap<String, String> rows = new TreeMap<String, String>();
		// TreeMap sorts by server id, so the text comes out in a stable order such as {LTS1=A,
		// LTS2=S}.
		try (ResultSet rs = db.createStatement().executeQuery("SELECT SERVER_ID, POLLING_ACT_STATUS FROM NVPOLLINGSTATUS")) {
			while (rs.next())
				rows.put(rs.getString(1), rs.getString(2));
		}
		return rows.toString();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	private static void waitFor(Check check, String what) throws Exception {
		// Checks every 200 ms and fails with the description once 40 seconds pass.
		for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(200))
			if (check.ok())
				return;
		fail("timed out: " + what);
	}

	private void waitForRows(String expected) throws Exception {
		waitFor(() -> rows().equals(expected), expected + ", last " + rows());
	}

	@Test
	public void activeAndStandbyKeepPolling() throws Exception {
		startPair(PollingServer.class, "ACTIVE", "STANDBY");
		waitFor(() -> out(0).contains("START LTS1") && out(1).contains("START LTS2"), "both started");
		assertEquals("{LTS1=A, LTS2=S}", rows());
		// a session without a valid message in 4 wait periods (POLLING_MSG_CHECK_CNT=3) would end
		Thread.sleep(6000);
		assertTrue(peers[0].isAlive() && peers[1].isAlive());
		assertFalse(out(0).contains("DISCONNECTED") || out(1).contains("DISCONNECTED"));
		assertEquals("{LTS1=A, LTS2=S}", rows());
	}

	@Test
	public void standbyCountsMissedMessagesAndTakesOver() throws Exception {
		startPair(PollingServer.class, "ACTIVE", "STANDBY");
		waitForRows("{LTS1=A, LTS2=S}");
		String pid = new String(Files.readAllBytes(new File(home, "pid0").toPath())).trim();
		// kill -STOP freezes LTS1 without closing its sockets, so LTS2 must notice the silence by
		// counting missed messages. Exit status 0 means the signal was delivered.
		assertEquals(0, new ProcessBuilder("kill", "-STOP", pid).start().waitFor());
		waitForRows("{LTS1=E, LTS2=A}");
		assertTrue(out(1).contains("폴링메시지 받지 못한 최대횟수 초과"));
		assertTrue(out(1).contains("[LTS1] SERVER DISCONNECTED"));
	}

	@Test
	public void bothActiveSettleWithOneStandby() throws Exception {
		startPair(PollingServer.class, "ACTIVE", "ACTIVE");
		// Both peers start as ACTIVE, and the pair must still settle with exactly one active
		// server.
		waitForRows("{LTS1=A, LTS2=S}");
	}

	@Test
	public void waitTimeUnderOneSecondPolls() throws Exception {
		for (int n = 1; n <= 2; n++) {
			File conf = new File(home, "cp/polling/LTS" + n + ".properties");
			// Halves the wait time in both files before any server starts.
			Files.write(conf.toPath(), new String(Files.readAllBytes(conf.toPath()), "UTF-8").replace("POLLING_WAIT_TIME=1000", "POLLING_WAIT_TIME=500").getBytes("UTF-8"));
		}
		startPair(PollingServer.class, "ACTIVE", "STANDBY");
		waitFor(() -> out(0).contains("START LTS1") && out(1).contains("START LTS2"), "both started");
	}

	/** A first status save that fails ends that server's polling thread, and its start returns without START. */
	@Test
	public void failedFirstSaveEndsTheStart() throws Exception {
		// Without the table, the first status save fails in both peers.
		db.createStatement().execute("DROP TABLE NVPOLLINGSTATUS");
		for (Class<?> main : new Class<?>[] { PollingServer.class, Polling2Server.class }) {
			startPair(main, "ACTIVE", "STANDBY");
			waitFor(() -> !peers[0].isAlive() || !peers[1].isAlive(), main + " peer ended");
			assertFalse(out(0).contains("START LTS") || out(1).contains("START LTS"));
			for (Process p : peers)
				p.destroyForcibly().waitFor();
		}
	}

	/** A standby whose set class cannot be loaded stays standby when its peer stops, and its row says S. */
	@Test
	public void failedSwitchWritesTheModeItKept() throws Exception {
		File conf = new File(home, "cp/polling/LTS2.properties");
		Files.write(conf.toPath(), new String(Files.readAllBytes(conf.toPath()), "UTF-8")
				.replace("POLLING_CALL_SET_CLASS=com.ralbefen.sw.polling.PollingServer", "POLLING_CALL_SET_CLASS=com.ralbefen.NoSuchClass").getBytes("UTF-8"));
		for (Class<?> main : new Class<?>[] { PollingServer.class, Polling2Server.class }) {
			// Clears the rows of the previous main class so waitForRows sees only this run's
			// saves.
			db.createStatement().execute("DELETE FROM NVPOLLINGSTATUS");
			startPair(main, "ACTIVE", "STANDBY");
			waitForRows("{LTS1=A, LTS2=S}");
			String pid = new String(Files.readAllBytes(new File(home, "pid0").toPath())).trim();
			assertEquals(0, new ProcessBuilder("kill", "-STOP", pid).start().waitFor());
			waitForRows("{LTS1=E, LTS2=S}");
			for (Process p : peers)
				p.destroyForcibly().waitFor();
		}
	}

	@Test
	public void polling2ServerTakesOverAndPairsAgainWithTheRestartedPeer() throws Exception {
		startPair(Polling2Server.class, "ACTIVE", "STANDBY");
		waitForRows("{LTS1=A, LTS2=S}");
		waitFor(() -> out(1).contains("START LTS2"), "LTS2 started");
		// destroy ends LTS1 outright, unlike the kill -STOP freeze used in the other tests.
		peers[0].destroy();
		peers[0].waitFor();
		waitForRows("{LTS1=E, LTS2=A}");
		start(0, Polling2Server.class, "STANDBY");
		waitForRows("{LTS1=S, LTS2=A}");
		waitFor(() -> out(0).contains("START LTS1"), "LTS1 started");
		// The extra five seconds check that the restarted LTS1 stays standby and does not take
		// over again.
		Thread.sleep(5000);
		assertEquals("{LTS1=S, LTS2=A}", rows());
	}
}
