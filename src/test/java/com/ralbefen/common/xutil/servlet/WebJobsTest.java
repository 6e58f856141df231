/*
 * Starts the web application under home/www in the embedded Jetty server that WebServer returns,
 * on a free port. The test database is seeded with log, segment and sample rows, and the servlets
 * are called over HTTP. Props replaces the JDBC settings of the ServletProperties bundle and is
 * registered with ServletProperty before the server starts, so every servlet reaches the test
 * database. Some tests call the XML classes and the bean factory directly in the same JVM, sharing
 * those properties and pools.
 */
package com.ralbefen.common.xutil.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralbefen.TestDb;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.xutil.cryption.xCryption;
import com.ralbefen.common.xutil.pool.PooledConnection;
import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;
import com.ralbefen.common.xutil.xml.DBtoXMLforDisplay;
import com.ralbefen.common.xutil.xml.DBtoXMLforSave;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The servlets of home/www/WEB-INF/web.xml in the container WebServer starts. */
public class WebJobsTest {
	/** The shipped ServletProperties, with the test database. */
	public static class Props extends ListResourceBundle {
		/**
		 * Static because ResourceBundle builds Props itself; start must set it before the bundle
		 * is first loaded.
		 */
		static String url;

		protected Object[][] getContents() {
			// Copies every key of the shipped bundle and replaces only the three JDBC settings, so
			// all other settings keep their shipped values.
			ResourceBundle base = ResourceBundle.getBundle("ServletProperties");
			Map<String, String> m = new HashMap<String, String>();
			for (String k : base.keySet())
				m.put(k, base.getString(k));
			m.put("JdbcUrl", url);
			m.put("JdbcUser", TestDb.USER);
			m.put("JdbcPassword", TestDb.PASSWORD);
			Object[][] c = new Object[m.size()][];
			int i = 0;
			for (Map.Entry<String, String> e : m.entrySet())
				c[i++] = new Object[] {e.getKey(), e.getValue()};
			return c;
		}
	}

	static Server server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		Props.url = TestDb.create();
		sql("INSERT INTO NVLOGSMTP (SENDTIME, TID, EMAIL, CODE, MESG) VALUES ('20240101120000', 'T1', 'kim@example.com', '250', 'ok')",
			"INSERT INTO NVLOGSMTP (SENDTIME, TID, EMAIL, CODE, MESG) VALUES ('20240101120100', 'T2', 'lee@example.com', '550', 'no user')",
			"INSERT INTO NVECAREMSG (ECARE_NO, SEGMENT_NO) VALUES (7, 3)",
			"INSERT INTO NVSEGMENT (SEGMENT_NO, SQLBODY) VALUES (3, 'WHERE PREMIUM_YN = ''Y''')",
			"INSERT INTO EMS_SAMPCHECK_MAIN (ACCNO, PERS_HAN_NAME, PREMIUM_YN) VALUES ('A-100', 'Hong', 'Y')",
			"INSERT INTO EMS_SAMPCHECK_MAIN (ACCNO, PERS_HAN_NAME, PREMIUM_YN) VALUES ('A-200', 'Kim', 'N')");
		// Must come before WebServer.start so the servlets read the overridden properties.
		ServletProperty.instance(Props.class.getName());
		server = WebServer.start(0, "home/www");
		// Port 0 asked for any free port; the connector reports the one actually bound.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String sql(String... statements) throws Exception {
		String last = null;
		// Each call opens and closes its own connection, so rows it writes are committed and
		// visible to the servlets.
		try (Connection c = DriverManager.getConnection(Props.url, TestDb.USER, TestDb.PASSWORD);
				Statement st = c.createStatement()) {
			for (String s : statements) {
				// execute returns true only for a query. The first column of the query's first row
				// is kept, so the result comes from the last query, or is null if it had no rows
				// or no query ran.
				if (st.execute(s)) {
					ResultSet rs = st.getResultSet();
					last = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		return last;
	}

	static String get(String path) throws Exception {
		// openStream throws an IOException for an HTTP error status, and the missing-file test
		// relies on that.
		try (InputStream in = new URL("http://127.0.0.1:" + port + path).openStream()) {
			return IOUtils.toString(in, "UTF-8");
		}
	}

	static int count(String s, String part) {
		// Limit -1 keeps trailing empty strings, so the number of pieces minus one is the number
		// of matches. For example, "a<record>b<record>" splits into 3 pieces, which gives 2. part
		// is read as a regex.
		return s.split(part, -1).length - 1;
	}

	@Test
	public void selectServletReturnsTheRowsOfItsSelectFileAndParameters() throws Exception {
		String xml = get("/servlet/DBtoXMLforSelect?xml=logsmtp&tid=T1&email=kim");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records>\n<record>\n"));
		assertEquals(1, count(xml, "<record>"));
		assertTrue(xml, xml.contains("<tid><![CDATA[T1]]></tid>\n<email><![CDATA[kim@example.com]]></email>"));
		// the middle parameter (email) missing: the other two still joined by "and"
		xml = get("/servlet/DBtoXMLforSelect?xml=logsmtp&tid=T2&code=550");
		assertEquals(1, count(xml, "<record>"));
		assertTrue(xml, xml.contains("<tid><![CDATA[T2]]></tid>"));
	}

	@Test
	public void beanFactoryRunsThePreviewListBuilderAndRefusesWithoutSession() throws Exception {
		String q = "/servlet/ServletBeanFactory?_app=preview&_builder=PreviewList&_part=preview.list&_mode=display&SID=7&category_cd=010104";
		assertEquals("<records>\nSession is not valid!!!\n</records>\n", get(q));
		// _debug skips the session check only while the servlet's debug logging is on
		assertEquals("<records>\nSession is not valid!!!\n</records>\n", get(q + "&_debug=y"));
		// The level is reset to null in the finally so the logger inherits its level again and
		// later tests see the usual logging.
		Logger.getLogger(ServletBeanFactory.class).setLevel(Level.DEBUG);
		String xml;
		try {
			xml = get(q + "&_debug=y");
		} finally {
			Logger.getLogger(ServletBeanFactory.class).setLevel(null);
		}
		assertTrue(xml, xml.contains("<records>\n<record><num><![CDATA[1]]></num><accno><![CDATA[A-100]]></accno>"));
		assertEquals(1, count(xml, "<record>"));
	}

	@Test
	public void pooledBuilderIsNotHandedToTwoCallers() throws Exception {
		BeanFactory factory = BeanFactory.instance();
		// Both builders are taken before either is freed, so the pool must hand out two distinct
		// instances.
		ServletBeanBuilder first = factory.getPooledBuilder("preview", "PreviewList");
		ServletBeanBuilder second = factory.getPooledBuilder("preview", "PreviewList");
		factory.freePooledBuilder(first);
		factory.freePooledBuilder(second);
		assertNotSame(first, second);
	}

	@Test
	public void selectServletAnswersAnErrorForAMissingSelectFile() throws Exception {
		get("/servlet/DBtoXMLforSelect?xml=logsmtp&tid=T1");
		try {
			String xml = get("/servlet/DBtoXMLforSelect?xml=nosuch&tid=T1");
			fail(xml);
		} catch (IOException e) {
			// The IOException message carries the status code that the server answered.
			assertTrue(e.toString(), e.getMessage().contains("500"));
		}
	}

	@Test
	public void xmlDefinitionsSaveEncodedFieldsAndDisplayThemDecoded() throws Exception {
		Property prop = PropertyManager.instance().getProperty("preview");
		PooledConnection pool = PooledDBManager.instance().getPooledConnection("preview");
		Hashtable h = new Hashtable();
		h.put("_app", "preview");
		h.put("_part", "logsmtp");
		h.put("sendtime", "20240102090000");
		h.put("tid", "T9");
		h.put("email", "park@example.com");
		h.put("mesg", "secret text");
		iConnection con = pool.getIConnection();
		try {
			new DBtoXMLforSave(con, "preview", prop.getString("LongMethod"), prop.getString("LongCharset"),
					prop.getString("DOMParserFactory")).save(h, prop);
		} finally {
			// The borrowed connection goes back to the pool even if the save throws.
			pool.freeIConnection(con);
		}
		String stored = sql("SELECT MESG FROM NVLOGSMTP WHERE TID = 'T9'");
		assertNotEquals("secret text", stored);
		// The stored value differs from the input, yet xCryption's default key restores it, so the
		// save encrypted the mesg field.
		assertEquals("secret text", xCryption.decrypt(stored));

		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		Hashtable p = new Hashtable();
		p.put("_app", "preview");
		p.put("_part", "logsmtp");
		// A partial email is enough to select the stored address.
		p.put("email", "park");
		new DBtoXMLforDisplay("preview").parse(out, p);
		out.flush();
		assertEquals(1, count(sw.toString(), "<record>"));
		// Display shows mesg decrypted, and code, which was never set, as an empty element.
		assertTrue(sw.toString(), sw.toString().contains("<email><![CDATA[park@example.com]]></email>\n<code/><mesg><![CDATA[secret text]]></mesg>"));
	}

	@Test
	public void runServletLogsTheReplyOfAServlet() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger(RunServlet.class).addAppender(appender);
		try {
			RunServlet.main(new String[] {"127.0.0.1", String.valueOf(port), "/servlet/DBtoXMLforSelect?xml=logsmtp&tid=T2", "0"});
		} finally {
			Logger.getLogger(RunServlet.class).removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().startsWith("HTTP/1.1 200 OK\n"));
		assertTrue(log.toString(), log.toString().contains("<tid><![CDATA[T2]]></tid>"));
		// Only T2 was requested, so no T1 row may appear in the reply.
		assertFalse(log.toString(), log.toString().contains("T1"));
	}
}
