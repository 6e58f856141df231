package com.ralbefen.mts;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * STAND-IN for the mail server's (MTS) configuration class com.ralbefen.mts.Config, a host class
 * not in this code. init reads a conf file of key=value lines (e.g. home/conf/mts/MTS1.conf);
 * ${WU_HOME} in a value is the wiseu.home system property.
 */
public class Config {

	private static Properties conf = new Properties();

	public static void init(String confPath) throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(confPath), "UTF-8")) {
			p.load(in);
		}
		String home = System.getProperty("wiseu.home", "");
		for (String key : p.stringPropertyNames())
			p.setProperty(key, p.getProperty(key).replace("${WU_HOME}", home));
		conf = p;
	}

	public static String getServerRoot() { return conf.getProperty("server.root"); }

	public static String getSiteName() { return conf.getProperty("site.name"); }

	public static String getDbServer() { return conf.getProperty("db.server"); }

	public static String getJdbcDriver() { return conf.getProperty("jdbc.driver"); }

	public static String getJdbcUrl() { return conf.getProperty("jdbc.url"); }

	public static String getJdbcUser() { return conf.getProperty("jdbc.user"); }

	public static String getJdbcPassword() { return conf.getProperty("jdbc.password"); }

	public static String getJdbcCodec() { return conf.getProperty("jdbc.codec"); }

	public static boolean isCipher() { return "on".equalsIgnoreCase(conf.getProperty("cipher", "off").trim()); }
}
