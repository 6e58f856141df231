package com.ralbefen.sw.tms;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.ralbefen.TestDb;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.tms.license.License;
import com.ralbefen.sw.tms.tm.DuplicateKeyException;
import com.ralbefen.sw.tms.tm.InsufficientInfoException;
import com.ralbefen.sw.tms.tm.MtsServerInfo;

/**
 * T1-T3: the TMS on a copy of the example home's conf tree and an in-memory database. The licence
 * check refuses (no key exists); the tests run the start's steps after it (TmsStart.start).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TmsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File root;
	static ServiceManager serviceManager;

	@BeforeClass
	public static void startBehindLicence() throws Exception {
		root = tmp.newFolder("home");
		Path src = Paths.get("home/conf");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = root.toPath().resolve("conf").resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.write(new File(root, "conf/tms/global.conf").toPath(), ("db.server=ORACLE\njdbc.driver=" + TestDb.DRIVER
				+ "\njdbc.url=" + TestDb.create() + "\njdbc.user=" + TestDb.USER + "\njdbc.password=\njdbc.codec=\ncipher=off\n").getBytes());
		System.setProperty("wiseu.home", root.getPath());
		System.setProperty("sid", "LTS1");
		Config.init(root + "/conf/tms/TMS.conf");
		Log.init();
		assertFalse(new License().checkLicense(Config.getLicenseKeyPath(), Config.getSID(), Config.getBindAddress()));
		serviceManager = TmsStart.start();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()));
	}

	@Test
	public void t1_threadsRunAndTheSqlmapAnswers() throws Exception {
		Thread.sleep(2500);
		assertTrue(serviceManager.isAlive());
		boolean dbUpdater = false, checker = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			dbUpdater |= t instanceof DbUpdater && t.isAlive();
			checker |= t instanceof PeriodicChecker && t.isAlive();
		}
		assertTrue(dbUpdater && checker);
		assertTrue(BaseDao.queryForList("retrieve.svc.trans", "LTS1").isEmpty());
		assertEquals(2, ServerManager.getServerType("LTS1"));
		assertTrue(new File(root, "spool/tms/service.fs").exists());
	}

	@Test
	public void t2_serverRegistry() throws Exception {
		ServerManager.addServer("LTS2", 2);
		ServerManager.addServer("MTS2", 3);
		ServerManager.addServer("BSE2", 89);
		assertTrue(ServerManager.getServers().contains("lts=LTS1,LTS2"));
		assertEquals(ServerManager.getServers(), read("conf/tms/servers.conf"));
		assertEquals(read("conf/bse/bse.defaultconf"), read("conf/bse/BSE2.conf"));
		assertEquals(read("conf/tms/default.execinfo"), read("conf/mts/MTS2.execinfo"));
		try {
			ServerManager.addServer("LTS1", 2);
			fail("duplicate id");
		} catch (DuplicateKeyException e) {
		}
		try {
			ServerManager.addServer("../tms/X", 2);
			fail("id outside the conf root");
		} catch (java.io.IOException e) {
			assertFalse(new File(root, "conf/tms/X.conf").exists());
		}

		ServerManager.setConfigOfServer("BSE2", "server.root=/srv/bse");
		assertEquals("server.root=/srv/bse", ServerManager.getConfigServer("BSE2"));
		assertEquals("/srv/bse", ServerManager.getInfoServer("BSE2").getServerRoot());
		ServerManager.setExecInfoOfServer("MTS2", "XMX=-Xmx1g");
		assertTrue(ServerManager.getExecInfoOfServer("MTS2").endsWith("\r\nXMX=-Xmx1g"));
		assertEquals("-Xmx1g", ServerManager.getInfoServer("MTS2").getXmx());
		assertEquals("XMX=-Xmx1g", read("conf/mts/MTS2.execinfo"));
		assertEquals(89, ServerManager.getServerType("BSE2"));
		assertEquals(-1, ServerManager.getServerType("NONE1"));

		assertTrue(ServerManager.getMtsOnOff().contains("MTS2=0"));
		assertTrue(ServerManager.setInfoServer("MTS2", new MtsServerInfo("20240101000000", 1, 2, 3, 4, 5, 6, 0.5, 7, 8)));
		assertFalse(ServerManager.setInfoServer("MTS2", new MtsServerInfo("20240101000000", 1, 2, 3, 4, 5, 6, 0.5, 7, 8)));
		assertTrue(ServerManager.getMtsOnOff().contains("MTS2=1") && ServerManager.isRunningServer("MTS2"));
		ServerManager.setServerStopped("MTS2");
		assertTrue(ServerManager.getMtsOnOff().contains("MTS2=0"));

		ServerManager.init(root.getPath());
		assertTrue(ServerManager.hasServer("LTS2") && ServerManager.hasServer("MTS2") && ServerManager.hasServer("BSE2"));
		assertEquals("server.root=/srv/bse", ServerManager.getConfigServer("BSE2"));

		ServerManager.removeServer("LTS2");
		ServerManager.removeServer("MTS2");
		ServerManager.removeServer("BSE2");
		assertFalse(ServerManager.hasServer("MTS2"));
		assertFalse(new File(root, "conf/mts/MTS2.conf").exists() || new File(root, "conf/mts/MTS2.execinfo").exists());
		assertTrue(read("conf/tms/servers.conf").contains("lts=LTS1\r\nmts=MTS1"));
		assertTrue(read("conf/tms/servers.conf").contains("bse=BSE1"));
	}

	private static String cmdline(String pid) {
		try {
			return new String(Files.readAllBytes(Paths.get("/proc", pid, "cmdline")));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void t3_startAndStopBseThroughTheWatchdog() throws Exception {
		assertFalse(ServerManager.startServer("NONE1"));
		ServerManager.setExecInfoOfServer("MTS1", "WATCHDOG_IP=");
		try {
			ServerManager.startServer("MTS1");
			fail("no WATCHDOG_IP");
		} catch (InsufficientInfoException e) {
		}

		// the watchdog on the example home (its bin/ scripts), on a free port
		File home = new File("home").getAbsoluteFile();
		int port;
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		File conf = tmp.newFile("watchdog.conf");
		Files.write(conf.toPath(), ("server.root=${WU_HOME}\nlog.conf=" + home + "/conf/watchdog/logback.xml\nlog=" + tmp.getRoot()
				+ "/watchdog\ncommand=/bin/sh\nport=" + port + "\nbind.address=127.0.0.1\n").getBytes());
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File cpFile = new File("target/classpath.txt");
		if (!cpFile.exists())
			Files.write(cpFile.toPath(), cp.getBytes());
		Process watchdog = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dwiseu.home=" + home, "-cp", cp,
				"com.ralbefen.sw.watchdog.WatchDogStart", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "watchdog.out")).start();
		try {
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			ServerManager.setExecInfoOfServer("BSE1", "WATCHDOG_PORT=" + port);
			File pidFile = new File(home, "logs/BSE1.pid");
			pidFile.delete();

			assertTrue(ServerManager.startServer("BSE1"));
			String pid = new String(Files.readAllBytes(pidFile.toPath())).trim();
			assertTrue(cmdline(pid).contains("com.ralbefen.bse.BseStart"));

			assertTrue(ServerManager.stopServer("BSE1"));
			assertFalse(pidFile.exists());
			for (int i = 0; i < 100 && !cmdline(pid).isEmpty(); i++)
				Thread.sleep(100);
			assertEquals("", cmdline(pid));
		} finally {
			watchdog.destroyForcibly();
		}
	}
}
