/*
 * Runs SchemaInstaller against in-memory H2 databases in Oracle mode. The installer helper writes
 * a global.conf naming the server type, driver, URL and user, and init reads it. sqlFileLoading
 * gathers the scripts listed under the server root, execute runs the SQL, and close releases the
 * connection. The tests cover a real install, a missing script and a driver error that reaches the
 * caller.
 */
package com.ralbefen.common.wiseuUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchemaInstallerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * newFile fails if the file already exists, so the helper is called once per test; each test
	 * gets a fresh temporary folder.
	 */
	private SchemaInstaller installer(String url) throws Exception {
		File conf = tmp.newFile("global.conf");
		FileWriter w = new FileWriter(conf);
		w.write("db.server=ORACLE\njdbc.driver=org.h2.Driver\njdbc.url=" + url + "\njdbc.user=sa\njdbc.password=\n");
		w.close();
		SchemaInstaller installer = new SchemaInstaller();
		installer.init(conf.getPath());
		return installer;
	}

	@Test
	public void installsListedFilesIntoEmptyDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after the installer closes, so the check
		// below can still see the table; NON_KEYWORDS lets KEY and DAY serve as column names.
		String url = "jdbc:h2:mem:schema1;MODE=Oracle;NON_KEYWORDS=KEY,DAY;DB_CLOSE_DELAY=-1";
		SchemaInstaller installer = installer(url);
		// The server root is "home" under the working directory, where the listed scripts are
		// expected.
		installer.setServerRoot(new File("home").getAbsolutePath());
		installer.execute(installer.sqlFileLoading());
		installer.close();

		Connection con = DriverManager.getConnection(url, "sa", "");
		ResultSet rs = con.createStatement().executeQuery(
				"select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME = 'NVLOGSMTP'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		con.close();
	}

	@Test
	public void missingListedFileFails() throws Exception {
		SchemaInstaller installer = installer("jdbc:h2:mem:schema2;MODE=Oracle");
		// The empty temporary folder has no scripts, and the error names ORACLE.sql, following
		// db.server=ORACLE.
		installer.setServerRoot(tmp.getRoot().getPath());
		try {
			installer.sqlFileLoading();
			fail();
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ORACLE.sql"));
		} finally {
			installer.close();
		}
	}

	@Test
	public void statementErrorReachesTheCaller() throws Exception {
		SchemaInstaller installer = installer("jdbc:h2:mem:schema3;MODE=Oracle");
		// Closing conn directly makes execute fail inside the driver.
		installer.conn.close();
		try {
			installer.execute("create table T (A INT);");
			fail();
		} catch (java.sql.SQLException e) {
			// the driver's error, not a NullPointerException from closing a statement never made
		}
	}
}
