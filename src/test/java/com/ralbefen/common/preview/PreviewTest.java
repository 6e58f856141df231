/*
 * Drives the mail preview classes end to end against one test database that setUp builds once.
 * setUp writes a properties file pointing at that database and initializes PreView with it. It
 * then inserts customers, sample tables, segments, e-care messages, schedules, alarm rows and a
 * campaign. Each test builds a preview object from the same config path and checks the returned
 * Hashtable or XML. Rows that a test adds stay in the shared database for the tests after it, and
 * several tests also check that no files are left in the mailView directory.
 */
package com.ralbefen.common.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralbefen.TestDb;
import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.property.DefaultProperty;
import com.ralbefen.common.xutil.property.PropertyManager;

/**
 * The previews on one database (Config is static), each job on its own e-care rows; the
 * script engine stand-in renders the template for the customer.
 */
public class PreviewTest {

	/**
	 * JDBC URL of the single test database, used by setUp, the tests that add rows and the pool
	 * registered for the list displays.
	 */
	private static String url;
	/**
	 * Directory under the temp root; the preview tests assert it holds no files after a preview
	 * returns.
	 */
	private static File mailView;
	/**
	 * Path of the properties file written in setUp, passed to every preview constructor.
	 */
	private static String conf;

	/**
	 * Binds the values to parameters 1..n in order with setObject, so their count must match the
	 * placeholders in sql.
	 */
	private static void insert(Connection con, String sql, Object... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
		ps.close();
	}

	/** An e-care message with its handler and template on a segment. */
	private static void ecare(Connection con, int no, int segment, String seg, String handler, String template) throws Exception {
		// Writes the same number into the message, handler and template tables, so a preview of
		// that number finds all three; seg is null except for e-care 21, whose '01A' matches the
		// EMS_ALM_SUMMARY row.
		insert(con, "insert into NVECAREMSG (ECARE_NO, ECARE_NM, SEGMENT_NO, USER_ID, ECARE_CLASS, CHANNEL_TYPE, RETMAIL_RECEIVER, "
				+ "SENDER_NM, SENDER_EMAIL, SENDER_TEL, RECEIVER_NM, RETRY_CNT, CAMPAIGN_TYPE, SENDING_MODE, SERVICE_TYPE, "
				+ "LASTUPDATE_DT, LASTUPDATE_TM) values (?, 'notice', ?, 'admin', 'I', 'M', 'ret@example.com', 'Shop', "
				+ "'shop@example.com', '0200000000', 'customer', 1, 'E', 'R', 'R', '20240105', '120000')", no, segment);
		insert(con, "insert into NVECMSGHANDLER values (?, ?)", no, handler);
		insert(con, "insert into NVECARETEMPLATE values (?, ?, ?)", no, seg, template);
	}

	private static void segment(Connection con, int no, String head, String body, String... keyNameEmail) throws Exception {
		// Every segment names DBINFO_SEQ 1, the NVDBINFO row that points back at this test
		// database.
		insert(con, "insert into NVSEGMENT (SEGMENT_NO, DBINFO_SEQ, SQLHEAD, SQLBODY) values (?, 1, ?, ?)", no, head, body);
		// Writes three NVSEMANTIC rows whose FIELD_KEY is K, N and E in turn, so keyNameEmail
		// needs at least three names or the loop throws; segment 4 passes ACCNO again as its third
		// name because its query selects no email column.
		for (int i = 0; i < 3; i++)
			insert(con, "insert into NVSEMANTIC (SEGMENT_NO, FIELD_SEQ, FIELD_NM, FIELD_DESC, FIELD_KEY) values (?, ?, ?, ?, ?)", no, i + 1, keyNameEmail[i], keyNameEmail[i], "KNE".substring(i, i + 1));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// The URL returned here goes into both the config file and the NVDBINFO row, so the
		// preview and the segment queries use one database.
		url = TestDb.create();
		File root = Files.createTempDirectory("preview").toFile();
		mailView = new File(root, "mailView");
		// The config file sits in the same temp root as mailView.
		conf = new File(root, "MTS1.conf").getPath();
		Properties p = new Properties();
		p.setProperty("server.root", root.getPath());
		p.setProperty("site.name", "test");
		p.setProperty("db.server", "ORACLE");
		p.setProperty("jdbc.driver", TestDb.DRIVER);
		p.setProperty("jdbc.url", url);
		p.setProperty("jdbc.user", TestDb.USER);
		p.setProperty("jdbc.password", TestDb.PASSWORD);
		p.setProperty("jdbc.codec", "");
		FileWriter w = new FileWriter(conf);
		p.store(w, null);
		w.close();
		// init reads the file just stored, so the file must be written and closed before this
		// call.
		assertTrue(PreView.init(conf));

		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		insert(con, "insert into NVDBINFO (DBINFO_SEQ, DBKIND, DRIVER_NM, DRIVER_DSN, DBUSER_ID, DBPASSWORD, DECODING) values (1, 'ORACLE', ?, ?, ?, ?, '')", TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD);
		// Both customers are dated 2024-01-05; the EC preview matches that date against the TRDT
		// it is given.
		insert(con, "insert into TARGET_CUSTOMER values ('1001', '홍길동', 'hong@example.com', 'GOLD', DATE '2024-01-05')");
		insert(con, "insert into TARGET_CUSTOMER values ('1002', 'Kim', 'kim@example.com', 'SILVER', DATE '2024-01-05')");
		// 3001 has 'Y' and 3002 has 'N', so segment 4's body condition keeps only 3001.
		insert(con, "insert into EMS_SAMPCHECK_MAIN values ('3001', '이순신', 'lee@example.com', 'Y')");
		insert(con, "insert into EMS_SAMPCHECK_MAIN values ('3002', 'Park', 'park@example.com', 'N')");
		// The image paths begin with '/', which the list display strips, as the card assertion
		// below shows.
		insert(con, "insert into EMS_SAMPCARD_SCMAIN values ('4001', '강감찬', 'kang@example.com', 'Y', '/a.gif', '/b.gif', '/c.gif')");
		segment(con, 1, "SELECT CUST_ID, CUST_NM, EMAIL, GRADE FROM TARGET_CUSTOMER", null, "CUST_ID", "CUST_NM", "EMAIL");
		// e-care previews append the key to the body (its TRDT is fixed), so the condition ends the schedule's FROMSQL
		segment(con, 2, "SELECT ACCNO, PERS_HAN_NAME, EMAIL FROM EMS_CHECK_MAIN", null, "ACCNO", "PERS_HAN_NAME", "EMAIL");
		segment(con, 3, "SELECT CUST_ID, CUST_NM, EMAIL, GRADE FROM TARGET_CUSTOMER", null, "CUST_ID", "CUST_NM", "EMAIL");
		// Segment 4 is the only one with a body; the list displays for SID 40 run its head plus
		// this condition.
		segment(con, 4, "SELECT ACCNO, PERS_HAN_NAME FROM EMS_SAMPCHECK_MAIN", "WHERE PREMIUM_YN = 'Y'", "ACCNO", "PERS_HAN_NAME", "ACCNO");
		insert(con, "insert into NVSCHEDULE (CAMPAIGN_NO, SCENARIO_NO, SCHEDULE_SEQ, SUPRACAMPAIGN_NO, FROMSQL, WHERESQL) values (20, 1, 1, 0, 'WHERE ACCNO =', null)");
		insert(con, "insert into NVSCHEDULE (CAMPAIGN_NO, SCENARIO_NO, SCHEDULE_SEQ, SUPRACAMPAIGN_NO, FROMSQL, WHERESQL) values (21, 1, 1, 0, 'WHERE CUST_ID =', null)");
		// Handler script shared by e-cares 20 and 21, stored in NVECMSGHANDLER as written.
		String card = "var a\nnovitas1 loop\nnovitas2 send\nnovitas3\nnovitas4 security imassecurity_YN\nnovitas5\nnovitas6 end";
		// <%CUST_NM%> appears in the title and the body; the filled-in title is returned as
		// SUBJECT_FOR_WEB.
		ecare(con, 10, 1, null, "handler", "<html><head><title><%CUST_NM%>님의 등급 안내</title></head><body>Dear <%CUST_NM%>, your grade is <%GRADE%>.</body></html>");
		ecare(con, 20, 2, null, card, "<html><body><%PERS_HAN_NAME%> 체크카드 <%ACCNO%></body></html>");
		ecare(con, 21, 3, "01A", card, "<html><body>alarm for <%CUST_NM%></body></html>");
		// Template with no html wrapper and a newline between its two lines; the MetLife preview
		// returns the lines ending in \r\n.
		ecare(con, 30, 1, null, "handler", "<title>Policy for <%CUST_NM%></title>\n<p>grade <%GRADE%></p>");
		// E-care 40 has an empty template and is used only as the SID of the list displays on
		// segment 4.
		ecare(con, 40, 4, null, "handler", "");
		// The send log, alarm info and alarm summary all name e-care 21 and customer 1001, which
		// is what the almpreview call relies on.
		insert(con, "insert into NVECARESENDLOG (ECARE_NO, CUSTOMER_KEY, SLOT1) values (21, '1001', '20240105 093000')");
		insert(con, "insert into EMS_ALM_INFO values ('1001', '20240105', '20240104', 21)");
		insert(con, "insert into EMS_ALM_SUMMARY values ('1001', '20240104', 21, '01A')");
		// Campaign 50 on segment 1 supplies the sender fields read by Allpreview.sendmail.info.
		insert(con, "insert into NVCAMPAIGN (CAMPAIGN_NO, SEGMENT_NO, SENDER_NM, SENDER_EMAIL, RETMAIL_RECEIVER, RELATION_TYPE, RETMAIL_SEND_YN) values (50, 1, 'Shop', 'shop@example.com', 'ret@example.com', null, null)");
		con.close();
	}

	@Test
	public void previewShowsTheCustomersMail() throws Exception {
		// E-care 10 for customer 1001 on 20240105; the result is a Hashtable of mail parts keyed
		// by upper-case names.
		Hashtable t = new PreView(conf).ViewMail(10, "1", "EM", "1001", "20240105");
		assertEquals("홍길동", t.get("INAME"));
		assertTrue(t.get("TO").toString(), t.get("TO").toString().contains("hong@example.com"));
		assertEquals("홍길동님의 등급 안내", t.get("SUBJECT_FOR_WEB"));
		assertTrue(t.get("CONTENT").toString(), t.get("CONTENT").toString().contains("Dear 홍길동, your grade is GOLD."));
		assertEquals("shop@example.com", t.get("SENDER_EMAIL"));
		// The preview writes nothing that stays in mailView.
		assertEquals(0, mailView.list().length);
		// A customer key with no row gives an empty table, not an exception.
		assertTrue(new PreView(conf).ViewMail(10, "1", "EM", "9999", "20240105").isEmpty());
	}

	@Test
	public void eCarePreviewFromSampleTableAndAlarmLog() throws Exception {
		// In sample mode the key 3001 is looked up in EMS_SAMPCHECK_MAIN.
		Hashtable t = new eCarePreView(conf).ViewMail(20, "", "sample", "3001", "010103");
		assertEquals("이순신", t.get("INAME"));
		assertTrue(t.get("CONTENT").toString(), t.get("CONTENT").toString().contains("이순신 체크카드 3001"));
		try (Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD)) {
			// A key with letters and a dash is added to show the sample lookup does not need a
			// numeric key.
			insert(con, "insert into EMS_SAMPCHECK_MAIN values ('C-3003', '한석봉', 'han@example.com', 'Y')");
		}
		assertEquals("한석봉", new eCarePreView(conf).ViewMail(20, "", "sample", "C-3003", "010103").get("INAME"));
		// With the number 0 and mode almpreview, the date and customer 1001 lead through the alarm
		// rows to e-care 21 and its '01A' template.
		t = new eCarePreView(conf).ViewMail(0, "almpreview", "20240105", "1001", "1001");
		assertTrue(t.get("TO").toString(), t.get("TO").toString().contains("hong@example.com"));
		assertTrue(t.get("CONTENT").toString(), t.get("CONTENT").toString().contains("alarm for 홍길동"));
	}

	@Test
	public void metLifePreviewReturnsContentAndSubjectAndRemovesTheFiles() throws Exception {
		// The MetLife preview returns lower-case keys, subject and content.
		Hashtable t = new MetLifePreView(conf).ViewMail(30, "EM", "1001", "20240105");
		assertEquals("Policy for 홍길동", t.get("subject"));
		assertTrue(t.get("content").toString(), t.get("content").toString().contains("<p>grade GOLD</p>\r\n"));
		assertEquals(0, mailView.list().length);
	}

	private static String display(String part, String... params) throws Exception {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("_app", "preview");
		hash.put("_part", part);
		// params holds name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2)
			hash.put(params[i], params[i + 1]);
		StringWriter out = new StringWriter();
		// The output is collected in a StringWriter, so the returned text is exactly what
		// xmlDisplay printed.
		new PreviewList().xmlDisplay(new PrintWriter(out, true), hash);
		return out.toString();
	}

	@Test
	public void previewListPrintsTheRecords() throws Exception {
		// The pool is named after the _app value, preview, which display puts in every request.
		PooledDBManager.instance().createPooledObject("preview", TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, 1, 2);
		Properties p = new Properties();
		// ConsolePrint off is the only property registered under the same name.
		p.setProperty("ConsolePrint", "off");
		PropertyManager.instance().register("preview", new DefaultProperty(p));

		// Category 010104 lists segment 4's rows, which is only 3001 because 3002 is not premium;
		// column tags are the lower-cased column names.
		assertEquals("<record><num><![CDATA[1]]></num><accno><![CDATA[3001]]></accno><premium_yn><![CDATA[Y]]></premium_yn>"
				+ "<pers_han_name><![CDATA[이순신]]></pers_han_name></record>",
				display("preview.list", "SID", "40", "category_cd", "010104"));
		String card = display("preview.list", "SID", "40", "category_cd", "010101");
		assertTrue(card, card.contains("<accno><![CDATA[4001]]></accno><shop_img1><![CDATA[a.gif]]></shop_img1>"));
		// searchkey 2 filters the second column, the name, by 'Ki', which matches Kim but not 홍길동.
		String all = display("Allpreview.list", "SID", "50", "sType", "campaign", "searchkey", "2", "searchvalue", "Ki");
		assertTrue(all, all.contains("<getString2><![CDATA[Kim]]></getString2><getString3><![CDATA[kim@example.com]]>"));
		assertFalse(all, all.contains("홍길동"));
		assertEquals("<record><SENDER_NM><![CDATA[Shop]]></SENDER_NM><SENDER_EMAIL><![CDATA[shop@example.com]]></SENDER_EMAIL></record>",
				display("Allpreview.sendmail.info", "SID", "50"));
		// The e-care list returns columns as getString1, getString2 and so on, in query order.
		assertEquals("<record><num><![CDATA[1]]></num><getString1><![CDATA[3001]]></getString1>"
				+ "<getString2><![CDATA[이순신]]></getString2></record>", display("ecarepreview.list", "SID", "40"));
	}

	@Test
	public void metLifePreviewOfAnECareOnItsSendDate() throws Exception {
		// client EC with a TRDT: the customer's row of that date, on a segment without body, rules or schedule
		Hashtable t = new MetLifePreView(conf).ViewMail(30, "EC", "1001", "20240105");
		assertEquals("Policy for 홍길동", t.get("subject"));
		// No customer row is dated 2024-01-06, so the preview for that date is empty.
		assertTrue(new MetLifePreView(conf).ViewMail(30, "EC", "1001", "20240106").isEmpty());
		assertEquals(0, mailView.list().length);
	}

	@Test
	public void previewWithScheduleOnASegmentWithoutBody() throws Exception {
		// segment 1 has no body and no rules; the e-care's schedule row adds a condition, or none
		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		ecare(con, 11, 1, null, "handler", "<html><body>Dear <%CUST_NM%></body></html>");
		ecare(con, 12, 1, null, "handler", "<html><body>Dear <%CUST_NM%></body></html>");
		// The doubled quotes store the condition GRADE = 'GOLD' for e-care 11; e-care 12's
		// schedule has no condition.
		insert(con, "insert into NVSCHEDULE (CAMPAIGN_NO, SCENARIO_NO, SCHEDULE_SEQ, SUPRACAMPAIGN_NO, FROMSQL, WHERESQL) values (11, 2, 1, 0, null, 'GRADE = ''GOLD''')");
		insert(con, "insert into NVSCHEDULE (CAMPAIGN_NO, SCENARIO_NO, SCHEDULE_SEQ, SUPRACAMPAIGN_NO, FROMSQL, WHERESQL) values (12, 2, 2, 0, null, null)");
		con.close();

		assertEquals("홍길동", new PreView(conf).ViewMail(11, "1", "EM", "1001", "20240105").get("INAME"));
		// Customer 1002 is SILVER, so e-care 11's condition leaves no row and the preview is
		// empty.
		assertTrue(new PreView(conf).ViewMail(11, "1", "EM", "1002", "20240105").isEmpty());   // SILVER
		assertEquals("Kim", new PreView(conf).ViewMail(12, "1", "EM", "1002", "20240105").get("INAME"));
	}
}
