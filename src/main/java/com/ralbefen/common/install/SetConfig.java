/*
 * Rewrites server configuration files in place, using one properties file named on the command
 * line. main loads that file into the static fields and adjusts the root logger value for the
 * execute type. It then reads conf/tms/servers.conf under package.root to build a list of server
 * IDs that starts with TMS. For each ID, changeConfigFile swaps known key lines in the .conf,
 * .execinfo and .properties files for the loaded values. The static fields must be filled before
 * any changeConfigFile call, because that method reads only them.
 */
package com.ralbefen.common.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class SetConfig {

	/**
	 * Each field holds one value from the properties file; a key absent there stays null, and
	 * StringBuffer.append then writes it into target files as the text null.
	 */
	private static String packageRoot = null;
	private static String serverRoot  = null;
	private static String spool       = null;
	private static String log         = null;
	private static String bindAddress = null;
	private static String tmsIp       = null;
	private static String watchdogIp  = null;
	private static String watchdogPort= null;
	private static String jvm         = null;
	private static String executeType = null;
	private static String rootLogger = null;
	private static String jobLogger  = null;
	private static String acceptLogger  = null;
	private static String tmsErrLogger  = null;
	private static String ralbefenLogger = null;

	private static final String CRLF = "\r\n";

	public static void main(String[] args) {

		// Any argument count other than one prints a blank line and exits with -1 before anything
		// is read.
		if (args.length != 1) {
			System.out.println();
			System.exit(-1);
		}

		System.out.println("wiseU SetConfig Start.");
		System.out.println("config File Lodding...");

		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(args[0]);
			prop.load(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}finally{
			try{
				if(fis!=null){
					fis.close();
					fis = null;
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		packageRoot = prop.getProperty("package.root");
		serverRoot  = prop.getProperty("server.root");
		spool       = prop.getProperty("spool");
		log         = prop.getProperty("log");
		bindAddress = prop.getProperty("bind.address");
		tmsIp       = prop.getProperty("tms.ip");
		watchdogIp = prop.getProperty("watchdog.ip");
		watchdogPort = prop.getProperty("watchdog.port");
		jvm         = prop.getProperty("jvm");
		executeType = prop.getProperty("execute.type");
		rootLogger = prop.getProperty("log4j.logger.root");
		jobLogger = prop.getProperty("log4j.logger.job");
		acceptLogger = prop.getProperty("log4j.logger.accept");
		tmsErrLogger = prop.getProperty("log4j.logger.tmserr");
		ralbefenLogger = prop.getProperty("log4j.logger.com.ralbefen");


		// For bat execution a console appender is added to the root logger when its value has no
		// "console" in any letter case; for sh execution it is taken out.
		if (executeType.equalsIgnoreCase("bat") && rootLogger.toUpperCase().indexOf("CONSOLE") == -1 ) {
			rootLogger = rootLogger + ", console";
		} else if (executeType.equalsIgnoreCase("sh") && rootLogger.toUpperCase().indexOf("CONSOLE") > -1) {
			rootLogger = rootLogger.replaceAll("(?i)\\s*,\\s*console", "");
		}


		BufferedReader brIn = null;
		try {

			String strLine = null;
			StringBuffer sbSID = new StringBuffer();
			String[] saSID = null;

			sbSID.append("TMS");

			// Each ID is the text after the first '=' on a non-blank line that does not start with
			// '#'; a line with no '=' gives indexOf -1, so the whole line is used. For example,
			// lines "s1=ABC" and "s2=XYZ" give the list TMS,ABC,XYZ.
			brIn = new BufferedReader(new InputStreamReader(new FileInputStream(packageRoot  + File.separator + "conf" + File.separator + "tms" + File.separator + "servers.conf")));

			while ((strLine = brIn.readLine()) != null) {
				if (strLine.trim().equals("") == false && strLine.startsWith("#") == false) {
					sbSID.append(",");
					sbSID.append(strLine.substring(strLine.indexOf("=")+1));
				}
			}

			saSID = sbSID.toString().split(",");

			for (int i = 0; i < saSID.length; i++) {
				// The three calls share one try, so when an ID's .conf is missing, its .execinfo
				// and .properties are skipped too; any other exception reaches the outer catch and
				// ends the run with -1.
				try {
					changeConfigFile(saSID[i]+".conf");
					changeConfigFile(saSID[i]+".execinfo");
					changeConfigFile(saSID[i]+".properties");
				} catch(FileNotFoundException fe) {
					// SID에 해당하는 설정 파일이 없으면 건너뛴다
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		} finally {
			try {
				if (brIn != null) {
					brIn.close();
					brIn = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("wiseU Config File Change Complated.");
	}

	/**
	 * Reads the whole file into memory and closes the reader before reopening the same path for
	 * writing, since FileOutputStream truncates on open. The folder is the first three characters
	 * of the name in lower case, so "ABC.conf" resolves to package.root/conf/abc/ABC.conf.
	 */
	private static void changeConfigFile(String file) throws Exception {

		System.out.println("execute:" + file);

		String fileName = packageRoot + File.separator + "conf" + File.separator + file.substring(0, 3).toLowerCase() + File.separator + file;
		BufferedReader br = null;
		FileOutputStream fos = null;

		br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

		StringBuffer sbConfig = new StringBuffer();
		String strLine = null;

		// Matching is a case-sensitive prefix test on the raw line, so a key with leading spaces
		// or different case is copied unchanged; every line, replaced or not, is written back
		// ending in CRLF.
		while ((strLine = br.readLine()) != null) {

			if (strLine.startsWith("server.root=")) {
				sbConfig.append("server.root=").append(serverRoot).append(CRLF);
			} else if (strLine.startsWith("spool=")) {
				sbConfig.append("spool=").append(spool).append(CRLF);
			} else if (strLine.startsWith("log=")) {
				sbConfig.append("log=").append(log).append(CRLF);
			} else if (strLine.startsWith("bind.address=")) {
				sbConfig.append("bind.address=").append(bindAddress).append(CRLF);
			} else if (strLine.startsWith("TMS_IP=")) {
				sbConfig.append("TMS_IP=").append(tmsIp).append(CRLF);
			} else if (strLine.startsWith("WATCHDOG_IP=")) {
				sbConfig.append("WATCHDOG_IP=").append(watchdogIp).append(CRLF);
			} else if (strLine.startsWith("WATCHDOG_PORT=")) {
				sbConfig.append("WATCHDOG_PORT=").append(watchdogPort).append(CRLF);
			} else if (strLine.startsWith("JVM=")) {
				sbConfig.append("JVM=").append(jvm).append(CRLF);
			} else if (strLine.startsWith("log4j.rootLogger=")) {
				// The root logger value adjusted in main is written here, under a key name that
				// differs from the property key log4j.logger.root it was read from.
				sbConfig.append("log4j.rootLogger=").append(rootLogger).append(CRLF);
			} else if (strLine.startsWith("log4j.logger.job=")) {
				sbConfig.append("log4j.logger.job=").append(jobLogger).append(CRLF);
			} else if (strLine.startsWith("log4j.logger.accept=")) {
				sbConfig.append("log4j.logger.accept=").append(acceptLogger).append(CRLF);
			} else if (strLine.startsWith("log4j.logger.tmsErr=")) {
				sbConfig.append("log4j.logger.tmsErr=").append(tmsErrLogger).append(CRLF);
			} else if (strLine.startsWith("log4j.logger.com.ralbefen=")) {
				sbConfig.append("log4j.logger.com.ralbefen=").append(ralbefenLogger).append(CRLF);
			} else {
				sbConfig.append(strLine).append(CRLF);
			}
		}
		br.close();
		br = null;

		fos = new FileOutputStream(fileName);
		// getBytes encodes with the platform default charset, the same default the reader above
		// used to decode.
		fos.write(sbConfig.toString().getBytes());
		fos.flush();

		fos.close();
		fos = null;
	}
}
