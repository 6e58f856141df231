package com.ralbefen;

import java.io.File;
import java.sql.DriverManager;

import com.ralbefen.common.wiseuUtil.SchemaInstaller;

/**
 * A fresh in-memory H2 database in Oracle mode per call, with home/sql/ORACLE.sql installed by the
 * code's own SchemaInstaller (as its main does). It lives until the JVM ends.
 */
public final class TestDb {
	public static final String DRIVER = "org.h2.Driver";
	public static final String USER = "sa";
	public static final String PASSWORD = "";
	private static int count;

	/** Returns the JDBC URL of a new database with the schema installed. */
	public static synchronized String create() throws Exception {
		String url = "jdbc:h2:mem:test" + (++count) + ";MODE=Oracle;NON_KEYWORDS=KEY;DB_CLOSE_DELAY=-1";
		SchemaInstaller installer = new SchemaInstaller();
		installer.setServerRoot(new File("home").getAbsolutePath());
		installer.m_sDbServer = "ORACLE";
		installer.conn = DriverManager.getConnection(url, USER, PASSWORD);
		installer.conn.setAutoCommit(false);
		try {
			installer.execute(installer.sqlFileLoading());
		} finally {
			installer.close();
		}
		return url;
	}
}
