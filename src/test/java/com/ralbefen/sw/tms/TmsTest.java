/*
 * Runs the TMS end to end on a temp copy of the example home's conf tree. Class setup starts an H2
 * TCP server so that the TMS, the agent JVMs it starts and the tests all share one database. It
 * then writes the database and notice settings and starts the TMS through TmsStart.start, after
 * asserting that the licence check refuses. The tests run in name order and build on shared state:
 * the server registry, the ServiceManager's jobs, and the rows earlier tests leave behind. Helpers
 * build transaction ids and agent reports, run SQL over JDBC, poll queries until an expected
 * answer comes, and launch agent processes on the test classpath; these processes are killed in
 * finally blocks.
 */
package com.ralbefen.sw.tms;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.h2.tools.Server;
import org.slf4j.LoggerFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralbefen.TestDb;
import com.ralbefen.common.file.SerializationFile;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.lib.service.ServiceDb;
import com.ralbefen.sw.lib.service.ServiceDbInfo;
import com.ralbefen.sw.tms.license.License;
import com.ralbefen.sw.tms.service.Service;
import com.ralbefen.sw.tms.sms.kt.KtSmsSend;
import com.ralbefen.sw.tms.sms.skt.PhoneClientinput;
import com.ralbefen.sw.tms.tm.DuplicateKeyException;
import com.ralbefen.sw.tms.tm.InsufficientInfoException;
import com.ralbefen.sw.tms.tm.LtsServiceInfo;
import com.ralbefen.sw.tms.tm.MtsServerInfo;
import com.ralbefen.sw.tms.tm.MtsServiceInfo;

/**
 * The TMS on a copy of the example home's conf tree and an in-memory database. The licence
 * check refuses (no key exists); the tests run the start's steps after it (TmsStart.start).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TmsTest {
	/**
	 * A class rule, so one temp folder serves every test and is deleted only after the last one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The temp home, the thread TmsStart.start returns, and the TCP URL of the shared database,
	 * all set once in class setup.
	 */
	static File root;
	static ServiceManager serviceManager;
	static String url;

	@BeforeClass
	public static void startBehindLicence() throws Exception {
		root = tmp.newFolder("home");
		// A relative path, so the tests expect to run from the project folder that holds
		// home/conf.
		Path src = Paths.get("home/conf");
		try (Stream<Path> files = Files.walk(src)) {
			// Files.walk returns a folder before its contents, so each folder is created before
			// anything is copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				// Resolving the relative path as a string joins it onto the temp tree even when
				// the two paths belong to different file systems.
				Path to = root.toPath().resolve("conf").resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// one in-memory database for the TMS, the agents it watches (other processes) and the tests: H2's TCP server
		// (on 127.0.0.1: h2.bindAddress, set for the tests in the pom)
		String port = String.valueOf(freePort());
		// The server is started here and never stopped in this class.
		Server.createTcpServer("-tcpPort", port).start();
		url = "jdbc:h2:tcp://127.0.0.1:" + port + "/" + TestDb.create().substring("jdbc:h2:".length());
		// cipher=on: Conn and BaseDao decrypt jdbc.password with Aria (the ARIA text of TestDb's empty password)
		Files.write(new File(root, "conf/tms/global.conf").toPath(), ("db.server=ORACLE\njdbc.driver=" + TestDb.DRIVER
				+ "\njdbc.url=" + url + "\njdbc.user=" + TestDb.USER + "\njdbc.password=12affb1027e674e9c95bab8d9cbf6620\njdbc.codec=\ncipher=on\n").getBytes());
		// notices by mail to 127.0.0.1 (after a recipient whose server 127.0.0.2 is down) and SMS alarms, e-care status written back
		Files.write(new File(root, "conf/tms/TMS.conf").toPath(), ("use.notice=on\nuse.notice.serviceinfo=on\nuse.notice.clienttype=EM EC\n"
				+ "use.notice.sender.mailinfo=TMS/tms@example.com\nuse.notice.recipient.mailinfo=127.0.0.2/down/down@example.com,127.0.0.1/admin/admin@example.com\n"
				+ "use.notice.smsclass=com.ralbefen.sw.tms.sms.kt.KtSmsSend\nuse.notice.recipient.smsinfo=admin/010-1111-2222,lee/010-3333-4444\n"
				+ "sms.send=on\nsms.send.client=em,ec\nsuspend.use=on\n").getBytes(), StandardOpenOption.APPEND);
		// The home and the server id are set before Config.init and Log.init.
		System.setProperty("wiseu.home", root.getPath());
		System.setProperty("sid", "LTS1");
		Config.init(root + "/conf/tms/TMS.conf");
		Log.init();
		// The refusal is asserted, so the test fails if a key appears and the start would behave
		// differently.
		assertFalse(new License().checkLicense(Config.getLicenseKeyPath(), Config.getSID(), Config.getBindAddress()));
		serviceManager = TmsStart.start();
	}

	/**
	 * Port 0 lets the system choose a free port, and the socket is closed at once. Another process
	 * could take the port before it is used.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}

	/**
	 * Surefire passes the test classpath in surefire.test.class.path; elsewhere java.class.path is
	 * used.
	 */
	private static String classpath() {
		return System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()));
	}

	@Test
	public void t1_threadsRunAndTheSqlmapAnswers() throws Exception {
		// Gives the threads TmsStart started time to begin before they are looked for.
		Thread.sleep(2500);
		assertTrue(serviceManager.isAlive());
		boolean dbUpdater = false, checker = false;
		// Looks for DbUpdater and PeriodicChecker instances among all live threads in the JVM.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			dbUpdater |= t instanceof DbUpdater && t.isAlive();
			checker |= t instanceof PeriodicChecker && t.isAlive();
		}
		assertTrue(dbUpdater && checker);
		assertTrue(BaseDao.queryForList("retrieve.svc.trans", "LTS1").isEmpty());
		// LTS1 has type 2, the same code addServer is given for LTS2 below.
		assertEquals(2, ServerManager.getServerType("LTS1"));
		assertTrue(new File(root, "spool/tms/service.fs").exists());
	}

	@Test
	public void t2_serverRegistry() throws Exception {
		// Each id is registered with a type code; getServerType later returns the same code.
		ServerManager.addServer("LTS2", 2);
		ServerManager.addServer("MTS2", 3);
		ServerManager.addServer("BSE2", 89);
		assertTrue(ServerManager.getServers().contains("lts=LTS1,LTS2"));
		// servers.conf holds exactly the text getServers returns.
		assertEquals(ServerManager.getServers(), read("conf/tms/servers.conf"));
		// A new BSE server's conf starts as a copy of bse.defaultconf, and a new MTS server's
		// execinfo as a copy of tms/default.execinfo.
		assertEquals(read("conf/bse/bse.defaultconf"), read("conf/bse/BSE2.conf"));
		assertEquals(read("conf/tms/default.execinfo"), read("conf/mts/MTS2.execinfo"));
		try {
			ServerManager.addServer("LTS1", 2);
			fail("duplicate id");
		} catch (DuplicateKeyException e) {
		}
		try {
			// An id that climbs out of its conf folder is refused with an IOException, and no file
			// is written.
			ServerManager.addServer("../tms/X", 2);
			fail("id outside the conf root");
		} catch (java.io.IOException e) {
			assertFalse(new File(root, "conf/tms/X.conf").exists());
		}

		ServerManager.setConfigOfServer("BSE2", "server.root=/srv/bse");
		assertEquals("server.root=/srv/bse", ServerManager.getConfigServer("BSE2"));
		assertEquals("/srv/bse", ServerManager.getInfoServer("BSE2").getServerRoot());
		ServerManager.setExecInfoOfServer("MTS2", "XMX=-Xmx1g");
		// The getter's text ends with this line after a CRLF, while the file holds only the line,
		// so the getter puts other text ahead of it.
		assertTrue(ServerManager.getExecInfoOfServer("MTS2").endsWith("\r\nXMX=-Xmx1g"));
		assertEquals("-Xmx1g", ServerManager.getInfoServer("MTS2").getXmx());
		assertEquals("XMX=-Xmx1g", read("conf/mts/MTS2.execinfo"));
		assertEquals(89, ServerManager.getServerType("BSE2"));
		assertEquals(-1, ServerManager.getServerType("NONE1"));

		// MTS2 reads as off until its first server info arrives.
		assertTrue(ServerManager.getMtsOnOff().contains("MTS2=0"));
		// The first report returns true and an identical second one returns false.
		assertTrue(ServerManager.setInfoServer("MTS2", new MtsServerInfo("20240101000000", 1, 2, 3, 4, 5, 6, 0.5, 7, 8)));
		assertFalse(ServerManager.setInfoServer("MTS2", new MtsServerInfo("20240101000000", 1, 2, 3, 4, 5, 6, 0.5, 7, 8)));
		assertTrue(ServerManager.getMtsOnOff().contains("MTS2=1") && ServerManager.isRunningServer("MTS2"));
		ServerManager.setServerStopped("MTS2");
		assertTrue(ServerManager.getMtsOnOff().contains("MTS2=0"));

		// Re-reading the registry from the home keeps the added servers and BSE2's conf.
		ServerManager.init(root.getPath());
		assertTrue(ServerManager.hasServer("LTS2") && ServerManager.hasServer("MTS2") && ServerManager.hasServer("BSE2"));
		assertEquals("server.root=/srv/bse", ServerManager.getConfigServer("BSE2"));

		ServerManager.removeServer("LTS2");
		ServerManager.removeServer("MTS2");
		ServerManager.removeServer("BSE2");
		assertFalse(ServerManager.hasServer("MTS2"));
		assertFalse(new File(root, "conf/mts/MTS2.conf").exists() || new File(root, "conf/mts/MTS2.execinfo").exists());
		// After the removals, servers.conf lists LTS1 and then MTS1 on CRLF-separated lines.
		assertTrue(read("conf/tms/servers.conf").contains("lts=LTS1\r\nmts=MTS1"));
		assertTrue(read("conf/tms/servers.conf").contains("bse=BSE1"));
	}

	/**
	 * Returns the Linux /proc command line of a process, whose arguments are NUL-separated, so
	 * contains matches inside one argument. Any read error, including a process that has ended,
	 * gives "", which the loops below treat as gone.
	 */
	private static String cmdline(String pid) {
		try {
			return new String(Files.readAllBytes(Paths.get("/proc", pid, "cmdline")));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void t3_startAndStopBseThroughTheWatchdog() throws Exception {
		// An unknown id starts nothing and returns false.
		assertFalse(ServerManager.startServer("NONE1"));
		// Blanking MTS1's WATCHDOG_IP makes startServer throw InsufficientInfoException.
		ServerManager.setExecInfoOfServer("MTS1", "WATCHDOG_IP=");
		try {
			ServerManager.startServer("MTS1");
			fail("no WATCHDOG_IP");
		} catch (InsufficientInfoException e) {
		}

		// the watchdog on the example home (its bin/ scripts), on a free port
		File home = new File("home").getAbsoluteFile();
		int port = freePort();
		File conf = tmp.newFile("watchdog.conf");
		Files.write(conf.toPath(), ("server.root=${WU_HOME}\nlog.conf=" + home + "/conf/watchdog/logback.xml\nlog=" + tmp.getRoot()
				+ "/watchdog\ncommand=/bin/sh\nport=" + port + "\nbind.address=127.0.0.1\n").getBytes());
		String cp = classpath();
		File cpFile = new File("target/classpath.txt");
		if (!cpFile.exists())
			Files.write(cpFile.toPath(), cp.getBytes());
		// The watchdog runs in its own JVM on the example home, and its output goes to
		// watchdog.out.
		Process watchdog = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dwiseu.home=" + home, "-cp", cp,
				"com.ralbefen.sw.watchdog.WatchDogStart", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "watchdog.out")).start();
		try {
			// Waits up to 100 tries 100 ms apart for the port to accept. If it never does, the
			// loop ends quietly and the asserts below fail.
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			// BSE1 is pointed at the watchdog's port before it is started.
			ServerManager.setExecInfoOfServer("BSE1", "WATCHDOG_PORT=" + port);
			File pidFile = new File(home, "logs/BSE1.pid");
			// The old pid file is deleted, so the wait below sees only a pid written by this
			// start.
			pidFile.delete();

			assertTrue(ServerManager.startServer("BSE1"));
			// File.length is 0 both for a missing file and for an empty one, so the loop waits
			// until the pid has been written.
			for (int i = 0; i < 100 && pidFile.length() == 0; i++)
				Thread.sleep(100);
			String pid = new String(Files.readAllBytes(pidFile.toPath())).trim();
			// the pid is written before the started shell has become the engine
			for (int i = 0; i < 100 && !cmdline(pid).contains("com.ralbefen.bse.BseStart"); i++)
				Thread.sleep(100);
			assertTrue(cmdline(pid).contains("com.ralbefen.bse.BseStart"));

			// Stopping removes the pid file, and the process then ends; its /proc entry goes, so
			// cmdline turns "".
			assertTrue(ServerManager.stopServer("BSE1"));
			assertFalse(pidFile.exists());
			for (int i = 0; i < 100 && !cmdline(pid).isEmpty(); i++)
				Thread.sleep(100);
			assertEquals("", cmdline(pid));
		} finally {
			// Kills the watchdog even when an assert has failed.
			watchdog.destroyForcibly();
		}
	}

	// send jobs reported as the agents report them (ServiceDb, TmBroker), on the database the TMS runs on

	private static String tid(int no, int resultSeq) {
		// A 15-digit zero-padded number followed by a 16-digit result sequence; tid(1001, 1) is
		// "000000000001001" + "0000000000000001", 31 characters.
		return String.format("%015d%016d", no, resultSeq);
	}

	private static LtsServiceInfo lts(String tid, String client, String status, String userId) {
		// The job name takes characters 12 to 14 of the tid, the last three digits of the number
		// part: tid(1003, 1) gives "job 003", which t5 finds in the SMS text.
		return new LtsServiceInfo(tid, "job " + tid.substring(12, 15), "R", "S", client, userId, "202401011200", "", 1, status, 3, "M", "");
	}

	/** 3 sent, 2 delivered, 1 unknown user */
	private static MtsServiceInfo mts(String tid, String status) {
		return new MtsServiceInfo(tid, "202401011200", status, 3, 3, 0, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, "");
	}

	/** the LTS's and then the MTS's report, as the ServiceManager thread hands them on */
	private static void report(String tid, String userId, String ltsStatus, String mtsStatus) throws Exception {
		// The MTS report carries a later time than the LTS report and is passed on after it.
		ServiceManager.setInfoServices(new ServiceDbInfo("LTS1", lts(tid, "EM", ltsStatus, userId), "20240101120000000"));
		ServiceManager.setInfoServices(new ServiceDbInfo("MTS1", mts(tid, mtsStatus), "20240101120000001"));
	}

	/**
	 * A new connection per statement with default auto-commit, so the change is visible at once to
	 * the TMS and the agent processes.
	 */
	private static void sql(String sql, Object... args) throws Exception {
		try (Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.execute();
		}
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query returns no
	 * rows.
	 */
	private static String one(String sql, Object... args) throws Exception {
		try (Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** polls the query (every 100 ms, at most 10 s) until it answers the expected value; returns its last answer */
	private static String waitFor(String expected, String sql, Object... args) throws Exception {
		// Polls up to 300 more times, sleeping 100 ms before each. It returns the last answer, so
		// a failed assertEquals shows what the query really said.
		String value = one(sql, args);
		for (int i = 0; i < 300 && !expected.equals(value); i++) {
			Thread.sleep(100);
			value = one(sql, args);
		}
		return value;
	}

	@Test
	public void t4_reportsMergedAndResultsWrittenAfterARestart() throws Exception {
		// The tid numbers match the rows inserted below: campaign 1001 and e-care message 23, each
		// with result sequence 1.
		String em = tid(1001, 1), ec = tid(23, 1);
		sql("INSERT INTO NVCAMPAIGN (CAMPAIGN_NO, CAMPAIGN_STS) VALUES (1001, 'W')");
		sql("INSERT INTO NVSENDRESULT (CAMPAIGN_NO, RESULT_SEQ, RESULT_STS) VALUES (1001, 1, 'XW')");
		sql("INSERT INTO NVECAREMSG (ECARE_NO, ECARE_STS) VALUES (23, 'W')");
		sql("INSERT INTO NVECARESENDRESULT (ECARE_NO, RESULT_SEQ, RESULT_STS) VALUES (23, 1, 'XW')");
		for (String t : new String[] { em, ec }) {
			// Writes the reports to the database the way the agents do, with ORACLE as the
			// database type, the same as db.server.
			ServiceDb.setServiceInfo("LTS1", lts(t, t.equals(em) ? "EM" : "EC", "E", "kim"), "ORACLE");
			ServiceDb.setServiceInfo("MTS1", mts(t, "E"), "ORACLE");
		}
		// the ServiceManager thread merges the LTS report (ended, 1 MTS) with the MTS report into one status
		for (String t : new String[] { em, ec })
			assertEquals("E", waitFor("E", "SELECT STATUS FROM NVSVCMAIN WHERE T_ID = ? AND SERVER_ID = 'LTS1'", t));
		// Every transaction row for the two jobs has been processed.
		assertEquals("0", one("SELECT COUNT(*) FROM NVSVCTRANS WHERE PROC_YN = 'N' AND T_ID IN (?, ?)", em, ec));

		// a TMS stopped before its DbUpdater's next pass (every 20 s) has the updates in its spool; the restarted one writes them
		String fs = tmp.getRoot() + "/dbupdate";
		DbUpdater stopped = new DbUpdater(fs);
		// The constructor starts the thread; waiting for TIMED_WAITING means it is sleeping
		// between passes, so jobs added now are only kept in its spool.
		for (int i = 0; i < 100 && stopped.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(10);
		stopped.addJob(ServiceManager.getTidService(em).getDbUpdateInfo());
		stopped.addJob(ServiceManager.getTidService(ec).getDbUpdateInfo());
		// A second DbUpdater on the same spool path takes over the jobs left by the stopped one,
		// and the ServiceManager reloads its jobs from the TMS's service spool.
		ServiceManager.init(null, new DbUpdater(fs), Config.getSpool() + "/tms/service");
		assertEquals("E", ServiceManager.getStatusOfService(em));
		// The concatenation is RESULT_STS XE, 3 sent, 2 delivered and 1 unknown user, from mts(),
		// followed by the campaign status E; the e-care message ends in R instead.
		assertEquals("XE321E", waitFor("XE321E", "SELECT S.RESULT_STS || S.SEND_CNT || S.SUCCESS_CNT || S.UNKNOWN_USER_CNT || C.CAMPAIGN_STS"
				+ " FROM NVSENDRESULT S, NVCAMPAIGN C WHERE S.CAMPAIGN_NO = 1001 AND S.RESULT_SEQ = 1 AND C.CAMPAIGN_NO = 1001"));
		assertEquals("XE321R", waitFor("XE321R", "SELECT S.RESULT_STS || S.SEND_CNT || S.SUCCESS_CNT || S.UNKNOWN_USER_CNT || M.ECARE_STS"
				+ " FROM NVECARESENDRESULT S, NVECAREMSG M WHERE S.ECARE_NO = 23 AND S.RESULT_SEQ = 1 AND M.ECARE_NO = 23"));
	}

	@Test
	public void t5_noticeMailsAndSmsAlarms() throws Exception {
		// Alarm group G1 covers EM job 1003 with two phones, but only the one with SMS_YN 'Y'
		// should be messaged.
		String t = tid(1003, 1);
		sql("INSERT INTO NVALARMUSERINFO (GRP_CD, SERVICE_TYPE, SERVICE_NO) VALUES ('G1', 'EM', 1003)");
		sql("INSERT INTO NVALARMUSER (TEL_NO, GRP_CD, SMS_YN) VALUES ('010-1234-5678', 'G1', 'Y'), ('010-9999-9999', 'G1', 'N')");
		// SENT is static, so it is cleared before this test counts messages.
		PhoneClientinput.SENT.clear();
		// A list appender on KtSmsSend's logger captures the SMS notice lines that class logs.
		ListAppender<ILoggingEvent> notices = new ListAppender<ILoggingEvent>();
		notices.start();
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(KtSmsSend.class)).addAppender(notices);
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			report(t, "kim", "E", "E");
			List<String> mails = new ArrayList<String>();
			// Polls up to 50 times, 100 ms apart, rebuilding the subject and first-recipient list
			// each time until the end notice for admin has arrived.
			for (int i = 0; i < 50 && !mails.contains("EM 1003 발송종료 admin@example.com"); i++) {
				Thread.sleep(100);
				mails.clear();
				for (MimeMessage m : smtp.getReceivedMessages())
					mails.add(m.getSubject() + " " + ((InternetAddress) m.getAllRecipients()[0]).getAddress());
			}
			assertTrue(mails.containsAll(Arrays.asList("EM 1003 발송시작 admin@example.com", "EM 1003 발송종료 admin@example.com")));
		} finally {
			smtp.stop();
		}
		// the SMS notice (KtSmsSend): each recipient of use.notice.recipient.smsinfo gets both messages
		List<String> sms = new ArrayList<String>();
		for (ILoggingEvent e : notices.list)
			if (e.getFormattedMessage().contains("EM 1003"))
				sms.add(e.getFormattedMessage());
		// Both configured recipients get the start notice, and then both get the end notice.
		assertEquals(Arrays.asList("SMS 010-1111-2222 : EM 1003 발송시작 되었습니다.", "SMS 010-3333-4444 : EM 1003 발송시작 되었습니다.",
				"SMS 010-1111-2222 : EM 1003 발송종료 되었습니다.", "SMS 010-3333-4444 : EM 1003 발송종료 되었습니다."), sms);
		// Only the phone with SMS_YN 'Y' is messaged, at the start and at the end. The end text's
		// time is matched by pattern, and its counts 3, 2 and 1 come from mts().
		assertEquals(2, PhoneClientinput.SENT.size());
		assertEquals("email|010-1234-5678|job 003 2024-01-01 12:00 발송시작|", PhoneClientinput.SENT.get(0));
		assertTrue(PhoneClientinput.SENT.get(1).matches("email\\|010-1234-5678\\|job 003 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 발송완료-발송:3,성공:2,실패:1\\|"));
	}

	@Test
	public void t6_subCampaignSegmentsTakeTheResultSeq() throws Exception {
		// Sub-campaign 1005 draws its list from segment 41, whose query selects parent 1004's send
		// log at a 16-digit result sequence.
		sql("INSERT INTO NVCAMPAIGN (CAMPAIGN_NO, SEGMENT_NO, PCAMPAIGN_NO) VALUES (1005, 41, 1004)");
		sql("INSERT INTO NVSEGMENT (SEGMENT_NO, SQLHEAD) VALUES (41, 'SELECT A.LIST_SEQ FROM NVSENDLOG A WHERE A.CAMPAIGN_NO = 1004 AND A.RESULT_SEQ = 0000000000000000 ')");
		sql("INSERT INTO NVSENDLOG (CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ) VALUES (1004, 7, 1), (1004, 7, 2), (1004, 6, 3)");
		report(tid(1004, 7), "kim", "E", "W");
		// SUBSTR from 82 skips the 81 characters before the sequence. While the MTS part is still
		// W, the sequence stays zeros and SEGMENT_SIZE is empty.
		assertEquals("0000000000000000 |", one("SELECT SUBSTR(SQLHEAD, 82) || '|' || SEGMENT_SIZE FROM NVSEGMENT WHERE SEGMENT_NO = 41"));
		report(tid(1004, 7), "kim", "E", "E");
		// The end report puts sequence 7 into the query and sets SEGMENT_SIZE to 2, the two
		// send-log rows with that sequence; the row with sequence 6 is not counted.
		assertEquals("0000000000000007 |2", one("SELECT SUBSTR(SQLHEAD, 82) || '|' || SEGMENT_SIZE FROM NVSEGMENT WHERE SEGMENT_NO = 41"));
	}

	@Test
	public void t7_serviceQueriesAndUpkeep() throws Exception {
		String a = tid(3001, 1), b = tid(3002, 1), c = tid(3003, 1), d = tid(3004, 1);
		report(a, "lee", "E", "W");
		report(b, "park", "E", "E");
		// admin has type 1 and no user list, while kim has type 2 and may see the jobs of kim and
		// lee.
		User admin = new User("admin", 1, new String[0]), kim = new User("kim", 2, new String[] { "kim", "lee" });
		// admin gets the very object ServiceManager holds for b.
		assertSame(ServiceManager.getTidService(b), ServiceManager.getInfoService(admin, b));
		assertNotNull(ServiceManager.getInfoService(kim, a));
		// kim sees lee's job a but gets null for park's job b.
		assertNull(ServiceManager.getInfoService(kim, b));
		assertEquals("W", ServiceManager.getStatusOfService(a));
		assertEquals("E", ServiceManager.getStatusOfService(b));
		assertEquals("EM", ServiceManager.getClientOfService(a));
		assertNull(ServiceManager.getStatusOfService(tid(3009, 1)));

		// MTS1 is down: its parts still sending turn to error, ended ones stay; then its parts are dropped
		ServiceManager.setAllServiceStatusO4RW("MTS1", "");
		assertEquals("O", ServiceManager.getStatusOfService(a));
		assertEquals("E", ServiceManager.getStatusOfService(b));
		ServiceManager.removeAllServiceOfServer("MTS1");
		// Once MTS1's parts are dropped, b reads W again.
		assertEquals("W", ServiceManager.getStatusOfService(b));
		ServiceManager.removeService(a);
		assertFalse(ServiceManager.hasService(a));

		// the hourly sweep drops ended jobs last reported clear.time (minutes) ago or more
		report(c, "park", "E", "E");
		report(d, "park", "E", "E");
		// Sets the private last-report time of b and c to exactly clear.time minutes ago.
		Field last = Service.class.getDeclaredField("m_dLastReportedTime");
		last.setAccessible(true);
		for (String t : new String[] { b, c })
			last.set(ServiceManager.getTidService(t), new Date(System.currentTimeMillis() - Config.getClearTime() * 60000L));
		// c is ended and old enough, so it is dropped. b has the same age but reads W and stays,
		// and d is recent and stays.
		ServiceManager.removeEndedService();
		assertFalse(ServiceManager.hasService(c));
		assertTrue(ServiceManager.hasService(b) && ServiceManager.hasService(d));
	}

	@Test
	public void t8_statusWrittenOnTheReportAfterAFailedWrite() throws Exception {
		String t = tid(3005, 1);
		// The row exists before the first report, so the status writes update it.
		sql("INSERT INTO NVSVCMAIN (T_ID, SERVER_ID) VALUES (?, 'LTS1')", t);
		report(t, "kim", "E", "W");
		assertEquals("W", one("SELECT STATUS FROM NVSVCMAIN WHERE T_ID = ?", t));
		// the database fails the status write of the ending report; the next report writes it
		sql("ALTER TABLE NVSVCMAIN RENAME TO NVSVCMAIN_OFF");
		try {
			report(t, "kim", "E", "E");
		} finally {
			// Renamed back in finally, so later tests have the table even if report throws.
			sql("ALTER TABLE NVSVCMAIN_OFF RENAME TO NVSVCMAIN");
		}
		// The same report again writes E, so the failed write had not been marked as done.
		report(t, "kim", "E", "E");
		assertEquals("E", one("SELECT STATUS FROM NVSVCMAIN WHERE T_ID = ?", t));
	}

	@Test
	public void t9_jobWithABadServiceIdSkippedAndTheQueueCleared() throws Exception {
		sql("INSERT INTO NVSENDRESULT (CAMPAIGN_NO, RESULT_SEQ, RESULT_STS) VALUES (1006, 1, 'XW')");
		String fs = tmp.getRoot() + "/dbupdate9";
		DbUpdater stopped = new DbUpdater(fs);
		for (int i = 0; i < 100 && stopped.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(10);
		// The first job's tid does not have the numeric form that tid() builds.
		stopped.addJob(new DbUpdateInfo("EM", "X000000000010071", "S", "XE", "20240101", "120000", 3, 2, 1, 0, 0, 0, 0, 0, 0, ""));
		stopped.addJob(new DbUpdateInfo("EM", tid(1006, 1), "S", "XE", "20240101", "120000", 3, 2, 1, 0, 0, 0, 0, 0, 0, ""));
		// A second DbUpdater on the same spool loads both jobs, skips the bad one, writes the
		// other, and removes the spool file.
		DbUpdater restarted = new DbUpdater(fs);
		for (int i = 0; i < 100 && restarted.getState() != Thread.State.TIMED_WAITING; i++)
			Thread.sleep(10);
		assertEquals("XE3", one("SELECT RESULT_STS || SEND_CNT FROM NVSENDRESULT WHERE CAMPAIGN_NO = 1006 AND RESULT_SEQ = 1"));
		assertFalse(new File(fs + ".fs").exists());
	}

	/** starts a stand-in server (LtsStart, MtsStart; JVM options may go before the class) on the test home, as the TMS's start script would */
	private static Process agent(String mainClass, String id, String... args) throws Exception {
		// The agent gets the test home, its server id, the TMS logback settings and the test
		// classpath.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dwiseu.home=" + root,
				"-Dsid=" + id, "-Dlogback.configurationFile=" + root + "/conf/tms/logback.xml", "-cp", classpath()));
		// The class argument is split on spaces, so JVM options such as the locale in tb1 can go
		// before the class name.
		cmd.addAll(Arrays.asList(mainClass.split(" ")));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), id + ".out")).start();
	}

	@Test
	public void ta1_agentsBeatReportAndCarryOutRequests() throws Exception {
		String t = tid(2001, 1);
		// The arguments after the conf file are passed to the agents as given.
		Process lts = agent("com.ralbefen.lts.LtsStart", "LTS1", root + "/conf/lts/LTS1.conf", t, "EM", "W", "1", "3");
		Process mts = agent("com.ralbefen.mts.MtsStart", "MTS1", root + "/conf/mts/MTS1.conf", t, "W", "3", "2", "1");
		try {
			// A heartbeat from each agent sets status 1 and stores its exec info and config.
			String beats = "SELECT COUNT(*) FROM NVSVRINFO WHERE STATUS = 1 AND EXEC_INFO IS NOT NULL AND CONFIG_CONT IS NOT NULL";
			assertEquals("2", waitFor("2", beats));
			assertEquals("W3", waitFor("W3", "SELECT M.SERVICE_STS || T.SEND_CNT FROM NVSVCMAIN M, NVSVCMTS T WHERE M.T_ID = ? AND T.T_ID = ?", t, t));
			// The LTS's first heartbeat time, compared below to see the next one.
			String beat = one("SELECT LAST_UPDATE_TM FROM NVSVRINFO WHERE SERVER_ID = 'LTS1'");

			// requests as the front end writes them: on the job (the last one after REMOVE fails) and a new conf for MTS1
			long now = System.currentTimeMillis();
			String[] reqs = { "SUSPEND", "RESUME", "STOP", "REMOVE", "SUSPEND" };
			// Create times one second apart fix the order of the requests.
			for (int i = 0; i < reqs.length; i++)
				sql("INSERT INTO NVSTATUSREQ (REQ_KIND, REQ, TASK_ID, CREATE_TM) VALUES ('SVC', ?, ?, ?)", reqs[i], t,
						DateUtil.dateToString("yyyyMMddHHmmss", new Date(now + i * 1000)));
			sql("UPDATE NVSVRINFO SET CONFIG_CONT = ? WHERE SERVER_ID = 'MTS1'", "server.root=" + root + "\nnew.key=1");
			sql("INSERT INTO NVSTATUSREQ (REQ_KIND, REQ, TASK_ID, CREATE_TM) VALUES ('SVR', 'CONFIG', 'MTS1', ?)",
					DateUtil.dateToString("yyyyMMddHHmmss", new Date(now)));
			// Results are ordered by server and then by request time, five per server. For each of
			// LTS1 and MTS1, the first four requests give 1 and the SUSPEND after REMOVE gives 3.
			assertEquals("1111311113", waitFor("1111311113", "SELECT LISTAGG(RESULT, '') WITHIN GROUP (ORDER BY SERVER_ID, REQ_CREATE_TM)"
					+ " FROM NVSTATUSREQRESULT WHERE TASK_ID = ?", t));
			// After STOP both the main and the MTS service status read T.
			assertEquals("TT", one("SELECT M.SERVICE_STS || T.SERVICE_STS FROM NVSVCMAIN M, NVSVCMTS T WHERE M.T_ID = ? AND T.T_ID = ?", t, t));
			assertEquals("1", waitFor("1", "SELECT RESULT FROM NVSTATUSREQ WHERE REQ = 'CONFIG' AND TASK_ID = 'MTS1'"));
			// MTS1's output shows that it applied the config written above.
			assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "MTS1.out").toPath())).contains("MTS1 config refreshed:\nserver.root="));
			// the next heartbeat (5 s after the first)
			for (int i = 0; i < 70 && beat.equals(one("SELECT LAST_UPDATE_TM FROM NVSVRINFO WHERE SERVER_ID = 'LTS1'")); i++)
				Thread.sleep(100);
			assertNotEquals(beat, one("SELECT LAST_UPDATE_TM FROM NVSVRINFO WHERE SERVER_ID = 'LTS1'"));

			// SVR STOP: the request is done, the server's status 0, the process ends
			for (String id : new String[] { "LTS1", "MTS1" })
				sql("INSERT INTO NVSTATUSREQ (REQ_KIND, REQ, TASK_ID, CREATE_TM) VALUES ('SVR', 'STOP', ?, ?)", id,
						DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
			// Both processes must end within 10 s of the stop requests, and the LTS exits with 1.
			assertTrue(lts.waitFor(10, TimeUnit.SECONDS) && mts.waitFor(10, TimeUnit.SECONDS));
			assertEquals(1, lts.exitValue());
			// Each of the two servers' rows now reads status 0.
			assertEquals("00", one("SELECT LISTAGG(STATUS, '') FROM NVSVRINFO"));
			assertEquals("11", one("SELECT LISTAGG(RESULT, '') FROM NVSTATUSREQ WHERE REQ = 'STOP'"));
		} finally {
			lts.destroyForcibly();
			mts.destroyForcibly();
		}
	}

	/** an id too short for its server type: the broker cannot be built, and the start fails instead of going on half set up */
	@Test
	public void ta2_agentWhoseBrokerCannotBeBuiltFailsItsStart() throws Exception {
		// The id "LT" is too short for an LTS.
		Process lts = agent("com.ralbefen.lts.LtsStart", "LT", root + "/conf/lts/LTS1.conf");
		try {
			assertTrue(lts.waitFor(30, TimeUnit.SECONDS));
			// The process has ended within 30 s, and its exit code is not 0.
			assertNotEquals(0, lts.exitValue());
		} finally {
			lts.destroyForcibly();
		}
	}

	@Test
	public void tb1_agentRestartedInACommaLocaleBeatsReportsItsLostJobAndAnswersAnUnknownRequest() throws Exception {
		// the LTS's recover file holds each report in turn: y ended, x was still running when the LTS went down
		String x = tid(2101, 1), y = tid(2102, 1);
		// The file the LTS recovers its jobs from when it restarts.
		File fs = new File(root, "spool/lts/LTS1_service.fs");
		fs.getParentFile().mkdirs();
		SerializationFile sf = new SerializationFile();
		sf.init(fs);
		// Written in report order: y running, y ended, then x running.
		sf.writeObject(lts(y, "EM", "W", "kim"));
		sf.writeObject(lts(y, "EM", "E", "kim"));
		sf.writeObject(lts(x, "EM", "W", "kim"));
		sf.close();
		// LTS1 is marked down, so reading status 1 below shows a heartbeat from this new process.
		sql("UPDATE NVSVRINFO SET STATUS = 0 WHERE SERVER_ID = 'LTS1'");
		// The German locale makes the default decimal separator a comma.
		Process lts = agent("-Duser.language=de -Duser.country=DE com.ralbefen.lts.LtsStart", "LTS1", root + "/conf/lts/LTS1.conf");
		try {
			assertEquals("1", waitFor("1", "SELECT STATUS FROM NVSVRINFO WHERE SERVER_ID = 'LTS1'"));
			// x, still running when the LTS went down, is reported O, while the ended y is never
			// written.
			assertEquals("O", waitFor("O", "SELECT SERVICE_STS FROM NVSVCMAIN WHERE T_ID = ?", x));
			assertNull(one("SELECT SERVICE_STS FROM NVSVCMAIN WHERE T_ID = ?", y));
			// PAUSE is a request the agent does not know, and it answers with result 3.
			sql("INSERT INTO NVSTATUSREQ (REQ_KIND, REQ, TASK_ID, CREATE_TM) VALUES ('SVC', 'PAUSE', ?, ?)", x,
					DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
			assertEquals("3", waitFor("3", "SELECT RESULT FROM NVSTATUSREQRESULT WHERE TASK_ID = ?", x));
		} finally {
			lts.destroyForcibly();
		}
	}
}
