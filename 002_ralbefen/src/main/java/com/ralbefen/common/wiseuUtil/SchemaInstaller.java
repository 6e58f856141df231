/*
 * Installs a database schema by running SQL scripts over one JDBC connection. The connection
 * settings come from the file named on the command line. The script paths are listed per db.server
 * value in a properties resource on the classpath. The scripts are joined into one text, split
 * into statements and run in one transaction. Calls must go setServerRoot, init, sqlFileLoading,
 * execute, close, because each step reads fields set by the one before.
 */
package com.ralbefen.common.wiseuUtil;

import com.ibatis.common.resources.Resources;
import com.ralbefen.common.io.IOUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SchemaInstaller {

	public Connection conn = null;
	public String m_sServerRoot = null;

	public String m_sDbServer = null;
	public String m_sJdbcDriver = null;
	public String m_sJdbcUrl = null;
	public String m_sJdbcUser = null;
	public String m_sJdbcPassword = null;

	public void setServerRoot(String strServerRoot) {
		m_sServerRoot = strServerRoot;
	}

	/**
	 * Missing keys leave the fields null, so Class.forName or getConnection then throws, and main
	 * prints whatever values were loaded.
	 */
	public void init(String sDbConfFile) throws FileNotFoundException,
			IOException, ClassNotFoundException, SQLException {
		Properties prop = new Properties();
		FileInputStream confIn = new FileInputStream(sDbConfFile);
		try {
			prop.load(confIn);
		} finally {
			IOUtil.closeQuietly(confIn);
		}

		m_sDbServer = prop.getProperty("db.server");
		m_sJdbcDriver = prop.getProperty("jdbc.driver");
		m_sJdbcUrl = prop.getProperty("jdbc.url");
		m_sJdbcUser = prop.getProperty("jdbc.user");
		m_sJdbcPassword = prop.getProperty("jdbc.password");

		Class.forName(m_sJdbcDriver);
		conn = DriverManager.getConnection(m_sJdbcUrl, m_sJdbcUser,
				m_sJdbcPassword);
		// With autocommit off, execute can roll back every statement already run when a later one
		// fails.
		conn.setAutoCommit(false);
	}

	public String sqlFileLoading() throws Exception {
		Properties sqlFileList = new Properties();
		sqlFileList.load(Resources
				.getResourceAsStream("com/ralbefen/common/wiseuUtil/SchemaInstaller.properties"));
		int sqlFileListCount = 0;
		try {
			// For db.server=oracle this reads oracle.sqlFileCount; an absent or non-numeric value
			// makes parseInt throw, which is logged and rethrown.
			sqlFileListCount = Integer.parseInt(sqlFileList
					.getProperty(m_sDbServer + ".sqlFileCount"));
		} catch (Exception e) {
			System.out.println("[ERR] " + m_sDbServer
					+ ".sqlFileCount Loading Failed!!");
			throw e;
		}

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < sqlFileListCount; i++) {
			// The listed path is appended to the server root with no separator added, so for
			// example root /srv and path conf/a.sql give /srv/conf/a.sql only if one side supplies
			// the slash.
			String sqlFile = m_sServerRoot
					+ sqlFileList.getProperty(m_sDbServer + ".sqlFile."
							+ (i + 1));
			System.out.println("[LOG] " + m_sDbServer + ".sqlFile."
					+ (i + 1) + " file loading!");

			FileInputStream fis = new FileInputStream(sqlFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				// Only whole lines whose trimmed text starts with -- are dropped; text after -- in
				// the middle of a line is kept.
				if (temp.trim().startsWith("--"))
					continue;
				sb.append(temp).append("\r\n");
			}

			IOUtil.closeQuietly(br);
			IOUtil.closeQuietly(fis);
		}
		return sb.toString();
	}

	public void execute(String sql) throws Exception {
		Statement st = null;
		try {
			st = conn.createStatement();
			// Each semicolon ends a statement, and blank pieces, such as the one after the last
			// semicolon, are skipped.
			String[] _sql = sql.split(";");
			for (String tmp : _sql) {
				if (tmp.trim().length() == 0)
					continue;
				System.out.println(tmp);
				st.execute(tmp);
			}
			IOUtil.closeQuietly(st);
		} catch (Exception e) {
			IOUtil.closeQuietly(st);
			IOUtil.rollback(conn);
			throw e;
		}
	}

	public void close() {
		try {
			// Errors here are ignored so that the commit and close below still run.
			conn.setAutoCommit(true);
		} catch (SQLException se) {
		}
		IOUtil.commitQuietly(conn);
		IOUtil.closeQuietly(conn);
	}

	public static void main(String args[]) {
		if (args.length == 0) {
			System.out
					.println("Usage: java <Classpath> SchemaInstaller <{server.root}/conf/tms/global.conf>");
			System.exit(-1);
		}

		// SERVER_ROOT is required because it prefixes every script path.
		if (System.getenv("SERVER_ROOT") == null
				|| System.getenv("SERVER_ROOT").trim().length() == 0) {
			System.out
					.println("[ERR] System environment variables, not have <SERVER_ROOT>");
			System.exit(-1);
		}

		SchemaInstaller installer = new SchemaInstaller();
		installer.setServerRoot(System.getenv("SERVER_ROOT"));

		try {
			installer.init(args[0]);
		} catch (Exception e) {
			System.err.println(" * Database Connection init failed");
			System.err.println(" * db.server     : " + installer.m_sDbServer);
			System.err.println(" * jdbc.driver   : "
					+ installer.m_sJdbcDriver);
			System.err.println(" * jdbc.url      : " + installer.m_sJdbcUrl);
			System.err.println(" * jdbc.user     : " + installer.m_sJdbcUser);
			System.err.println(" * jdbc.password : "
					+ (installer.m_sJdbcPassword == null ? "null" : "********"));
			e.printStackTrace();
			System.exit(-1);
		}

		try {
			String tmp = installer.sqlFileLoading();
			installer.execute(tmp);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		} finally {
			// This only runs when both steps succeed, because System.exit in the catch stops the
			// JVM before the finally block.
			installer.close();
		}
	}
}
