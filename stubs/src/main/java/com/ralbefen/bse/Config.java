package com.ralbefen.bse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * STAND-IN for the batch engine's (BSE) configuration, a host class not in this code. Holds the
 * BSE server's conf file (conf/bse/&lt;ID&gt;.conf, key=value lines). "${WU_HOME}" in a value
 * becomes the home given as the wiseu.home system property.
 */
public class Config {

	private static Properties m_pConf = new Properties();

	/** Reads the conf file; a missing or unreadable file throws. */
	public static synchronized void init(String sConfFile) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(sConfFile);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		String sHome = System.getProperty("wiseu.home", System.getProperty("server.root", "."));
		for (String sKey : p.stringPropertyNames()) {
			p.setProperty(sKey, p.getProperty(sKey).replace("${WU_HOME}", sHome).trim());
		}
		m_pConf = p;
	}

	public static Properties getProperties() {
		return m_pConf;
	}

	/** The database kind the batch SQL is written for (ORACLE, MSSQL, DB2, MYSQL): _db.server. */
	public static String getDbServer() {
		return m_pConf.getProperty("_db.server", "ORACLE");
	}
}
