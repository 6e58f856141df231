/*
 * Exercises the two log uploaders against an H2 test database. ManualLogUploader reads a driver
 * properties file and a log of SQL lines, runs each one and reports success and failure counts
 * through log4j. LogUploader buffers printed tab-separated lines, fills an SQL template's $n
 * placeholders from them and inserts them on each tick, moving lines it cannot insert into a
 * "_bad_" file. The rows helper reads the table back so each test can check what actually reached
 * the database.
 */
package com.ralbefen.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralbefen.TestDb;

public class LogUploaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Joins each row as "TID/CODE" with single spaces, ordered by TID; an empty table gives "",
	 * which the polling loops treat as nothing inserted yet. The where text is pasted into the
	 * SQL, so it must be empty or start with "where".
	 */
	private static String rows(String url, String where) throws Exception {
		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		ResultSet rs = con.createStatement().executeQuery("select TID, CODE from NVLOGSMTP " + where + " order by TID");
		StringBuilder sb = new StringBuilder();
		while (rs.next())
			sb.append(rs.getString(1)).append('/').append(rs.getString(2)).append(' ');
		con.close();
		return sb.toString().trim();
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void manualUploaderRunsEachLoggedSqlAndCounts() throws Exception {
		String url = TestDb.create();
		File props = write("db.properties", "driver=org.h2.Driver\nurl=" + url + "\nuser=sa\n");
		// The middle statement names a table that does not exist, so of three lines two should
		// succeed and one fail, matching the counts checked below.
		File log = write("sql.log",
				"insert into NVLOGSMTP (TID, CODE) values ('T1', '250')|20240101\n"
				+ "insert into NOSUCHTABLE (TID) values ('T2')|20240101\n"
				+ "insert into NVLOGSMTP (TID, CODE) values ('T3', '550')|20240101\n");
		StringWriter out = new StringWriter();
		// The appender copies ManualLogUploader's log output into out so the summary messages can
		// be searched after Upload.
		Logger.getLogger(ManualLogUploader.class).addAppender(new WriterAppender(new SimpleLayout(), out));

		ManualLogUploader mlu = new ManualLogUploader();
		mlu.Init(props.getPath(), log.getPath());
		mlu.Upload();

		assertEquals("T1/250 T3/550", rows(url, ""));
		assertTrue(out.toString(), out.toString().contains("Total 3건중 2건 Upload에 성공"));
		assertTrue(out.toString(), out.toString().contains("Total 3건중 1건 Upload에 실패"));
	}

	@Test
	public void uploaderInsertsLinesOnTimerTickAndKeepsBadOnes() throws Exception {
		String url = TestDb.create();
		String file = new File(tmp.getRoot(), "smtp.log").getPath();
		LogUploader up = new LogUploader();
		up.init(file, TestDb.DRIVER, url, "", TestDb.USER, TestDb.PASSWORD, 1);
		// A printed line's first field lands in TID through $2, so $0 and $1, joined for SENDTIME,
		// are filled by the uploader itself rather than taken from the line.
		up.setUploadPolicy("insert into nvlogsmtp(SENDTIME, TID, EMAIL, KEY, CODE, MESG) values('$0 $1','$2','$3','$4','$5','$6')");
		up.start();
		up.println("T1\ta@example.com\tK1\t250\tOK");
		// The fourth field is too long for CODE, so this insert is expected to fail and the line
		// to be kept in a smtp.log_bad_ file.
		up.println("T2\tb@example.com\tK2\t550-CODE-TOO-LONG\tUnknown User");

		// The Timer drives the uploader's ticks. The loop polls up to 100 times at 100 ms until a
		// row appears, then waits 300 ms more so the failed line has time to reach the bad file
		// before the timer stops.
		Timer timer = new Timer(up, 100);
		timer.start();
		for (int i = 0; i < 100 && rows(url, "").isEmpty(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		timer.interrupt();

		assertEquals("T1/250", rows(url, "where EMAIL = 'a@example.com' and KEY = 'K1' and MESG = 'OK'"));
		File[] bad = tmp.getRoot().listFiles((d, n) -> n.startsWith("smtp.log_bad_"));
		assertEquals(1, bad.length);
		assertTrue(FileUtil.readFileToString(bad[0].getPath()).contains("550-CODE-TOO-LONG"));
	}

	@Test
	public void uploaderKeepsLinesStartingWithTickAndRunsQueryWithoutPlaceholders() throws Exception {
		String url = TestDb.create();
		LogUploader up = new LogUploader();
		up.init(new File(tmp.getRoot(), "tick.log").getPath(), TestDb.DRIVER, url, "", TestDb.USER, TestDb.PASSWORD, 1);
		// The policy has no placeholders, so the printed line's text is not used and the fixed row
		// T9/250 is inserted; a line starting with "Tick" must still be treated as data.
		up.setUploadPolicy("insert into nvlogsmtp(TID, CODE) values('T9', '250')");
		up.start();
		up.println("Ticket 1 opened");
		// Calling tick directly runs one upload pass without a Timer.
		up.tick(null);
		for (int i = 0; i < 50 && rows(url, "").isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("T9/250", rows(url, ""));
	}

	@Test
	public void uploaderMovesLinesToBadFileWhenDatabaseIsDown() throws Exception {
		File log = new File(tmp.getRoot(), "down.log");
		LogUploader up = new LogUploader();
		// No driver accepts this URL, so connecting fails. The buffered line must then leave
		// down.log_buf and end up in a down.log_bad_ file.
		up.init(log.getPath(), TestDb.DRIVER, "jdbc:nosuchdb:down", "", TestDb.USER, TestDb.PASSWORD, 1);
		up.setUploadPolicy("insert into nvlogsmtp(TID) values('$2')");
		up.start();
		up.println("T1\ta@example.com");
		up.tick(null);
		File buf = new File(log.getPath() + "_buf");
		// Waits up to about five seconds for the buffer file to be removed.
		for (int i = 0; i < 50 && buf.exists(); i++)
			Thread.sleep(100);
		assertTrue(!buf.exists());
		File[] bad = tmp.getRoot().listFiles((d, n) -> n.startsWith("down.log_bad_"));
		assertEquals(1, bad.length);
		assertTrue(FileUtil.readFileToString(bad[0].getPath()).contains("a@example.com"));
	}
}
