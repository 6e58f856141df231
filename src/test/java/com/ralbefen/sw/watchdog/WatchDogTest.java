/*
 * Runs a watchdog as a separate JVM on WatchDogStart with a generated conf, and drives it over a
 * line-based TCP protocol. Tests run in name order: w1 and w2 use the first process, w3 stops it
 * through WatchDogStop, and w4 starts another one under a home whose name holds a backslash. The
 * static fields are shared by all the tests, and startWatchdog replaces port and watchdog.
 */
package com.ralbefen.sw.watchdog;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/** The watchdog started as its own process from WatchDogStart, stopped by WatchDogStop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WatchDogTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File root, conf;
	static int port;
	static Process watchdog;

	@BeforeClass
	public static void start() throws Exception {
		root = tmp.getRoot();
		new File(root, "bin").mkdirs();
		Files.write(new File(root, "bin/job_start.sh").toPath(), "echo ran > \"$(dirname \"$0\")/../ran.txt\"\n".getBytes());
		Files.write(new File(root, "outside_start.sh").toPath(), "echo ran > \"$(dirname \"$0\")/outside.txt\"\n".getBytes());
		System.setProperty("wiseu.home", root.getPath());
		conf = startWatchdog(root);
	}

	/** starts a watchdog on the home (its conf: server.root=${WU_HOME}, a free port) and waits until it listens */
	private static File startWatchdog(File home) throws Exception {
		// Port 0 lets the system pick a free port, and the socket is closed so the watchdog can
		// bind that port.
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		File conf = new File(home, "watchdog.conf");
		Files.write(conf.toPath(), ("server.root=${WU_HOME}\nlog.conf=" + new File("home/conf/watchdog/logback.xml").getAbsolutePath()
				+ "\nlog=${WU_HOME}/watchdog\ncommand=/bin/sh\nport=" + port + "\nbind.address=127.0.0.1\n").getBytes());
		// Uses Surefire's test class path when it is set, so the child JVM loads the same classes,
		// and sends all of the child's output to out.txt in the home.
		watchdog = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dwiseu.home=" + home,
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				WatchDogStart.class.getName(), conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(home, "out.txt")).start();
		// Polls up to 100 times at 100 ms, about ten seconds, until a connection succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return conf;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("watchdog did not listen");
		return null;
	}

	@AfterClass
	public static void kill() {
		watchdog.destroyForcibly();
	}

	private static String[] talk(String line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A 20-second read timeout makes a silent watchdog fail the test instead of hanging
			// it.
			s.setSoTimeout(20000);
			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter pw = new PrintWriter(s.getOutputStream(), true);
			String banner = br.readLine();
			// The line ends in CRLF explicitly, because println would use the platform separator.
			pw.print(line + "\r\n");
			pw.flush();
			return new String[] { banner, br.readLine() };
		}
	}

	@Test
	public void w1_greetsAndW2_executesProcess() throws Exception {
		String[] reply = talk("execute process job");
		assertEquals("+OK unix WatchDog5.1 ready", reply[0]);
		assertEquals("+OK execute process job", reply[1]);
		assertEquals("ran", new String(Files.readAllBytes(new File(root, "ran.txt").toPath())).trim());
	}

	@Test
	public void w2_refusesNameOutsideBin() throws Exception {
		// The reply has no space after -ERR, and outside.txt would exist only if outside_start.sh
		// had run.
		assertEquals("-ERRexecute process ../outside", talk("execute process ../outside")[1]);
		assertFalse(new File(root, "outside.txt").exists());
		assertEquals("-ERR unknown command", talk("hello")[1]);
	}

	@Test
	public void w2b_scriptWithMuchOutputEnds() throws Exception {
		// The script writes 20000 lines each to stdout and stderr, and the reply must still
		// arrive.
		Files.write(new File(root, "bin/loud_start.sh").toPath(), "seq 1 20000\nseq 1 20000 >&2\necho ran > \"$(dirname \"$0\")/../loud.txt\"\n".getBytes());
		assertEquals("+OK execute process loud", talk("execute process loud")[1]);
		assertTrue(new File(root, "loud.txt").exists());
	}

	@Test
	public void w3_stopEndsTheWatchdog() throws Exception {
		WatchDogStop.main(new String[] { conf.getPath() });
		// The process must exit with 0 within ten seconds.
		assertTrue(watchdog.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, watchdog.exitValue());
	}

	@Test
	public void w4_homeWithABackslash() throws Exception {
		File home = tmp.newFolder("wu\\home");
		new File(home, "bin").mkdirs();
		Files.write(new File(home, "bin/job_start.sh").toPath(), "echo ran > \"$(dirname \"$0\")/../ran.txt\"\n".getBytes());
		watchdog.destroyForcibly();
		// Replaces port and watchdog, so talk and kill now reach the new process.
		startWatchdog(home);
		assertEquals("+OK execute process job", talk("execute process job")[1]);
		assertTrue(new File(home, "ran.txt").exists());
	}
}
