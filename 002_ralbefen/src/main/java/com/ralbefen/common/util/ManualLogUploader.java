/*
 * Replays SQL statements recorded in a log file against a database. main passes a JDBC properties
 * file and the log path to Init, which opens a connection, a statement and a line reader. Upload
 * then runs each line and finally closes the statement and connection. Init must run first,
 * because Upload relies on the fields it fills.
 */
package com.ralbefen.common.util;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iStatement;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @Class ItemName : ManualLogUploader
* @Description : 로그 파일에 기록된 SQL을 DB server에 Upload하기 위한 Class
*/
public class ManualLogUploader {
	private static final Logger logger = LoggerFactory.getLogger(ManualLogUploader.class);

	private BufferedReader m_brIn;
	private iConnection connConn;
	private iStatement stmt;
	private String m_sJDBC_DRIVER;
	private String m_sJDBC_URL;
	private String m_sJDBC_ID;
	private String m_sJDBC_PW;
	private String m_sJDBC_ENDEC;

	/**
	* ManualLogUploader을 초기화한다.
	* @param cfgFile
	* @param logFile
	*/
	public void Init(String cfgFile, String logFile) {
		try {
			Properties prp = new Properties();
			FileInputStream fis = new FileInputStream(cfgFile);
			prp.load(fis);
			IOUtil.closeQuietly(fis);

			m_sJDBC_DRIVER = prp.getProperty("driver");
			m_sJDBC_URL = prp.getProperty("url");
			m_sJDBC_ID = prp.getProperty("user");
			m_sJDBC_PW = prp.getProperty("password");
			// A missing password or encoding becomes an empty string; driver, url and user are
			// used exactly as read.
			if (m_sJDBC_PW == null)
				m_sJDBC_PW = "";
			m_sJDBC_ENDEC = prp.getProperty("encoding");
			if (m_sJDBC_ENDEC == null)
				m_sJDBC_ENDEC = "";
			prp = null;

			Class.forName(m_sJDBC_DRIVER);
			connConn = iDriverManager.getConnection(m_sJDBC_URL, m_sJDBC_ID, m_sJDBC_PW, m_sJDBC_ENDEC);
			stmt = connConn.createStatement();

			m_brIn = new BufferedReader(new FileReader(logFile));
		} catch (Exception e) {
			logger.error(e.toString(), e);
			// Any setup failure ends the process with status -1, so Upload never runs on
			// half-filled fields.
			System.exit(-1);
		}
	}

	/**
	* 로그를 upload한다.
	*/
	public void Upload() {
		int success = 0;
		int total = 0;

		try {
			String sLog = null;
			while ((sLog = m_brIn.readLine()) != null) {
				try {
					total++;
					// Only the text before the first '|' is executed. A line without '|' makes
					// substring throw; that line counts as failed and reading goes on.
					stmt.execute(sLog.substring(0, sLog.indexOf("|")));
					success++;
				} catch (Exception e) {
					/* UPLOAD Fail */
					logger.error(e.toString(), e);
				}
			}
			IOUtil.closeQuietly(m_brIn);
		} catch (Exception e) {
			logger.error("LogUploader.Run : " + e.toString());
		} finally {
			IOUtil.closeQuietly(stmt);
			IOUtil.closeQuietly(connConn);
		}
		// Failures are total minus success: 10 lines with 7 successes logs 3 failures.
		logger.info("Total " + String.valueOf(total) + "건중 " + String.valueOf(success) + "건 Upload에 성공하였습니다.");
		logger.info("Total " + String.valueOf(total) + "건중 " + String.valueOf(total - success) + "건 Upload에 실패하였습니다.");
	}

	/**
	* Main method
	* @param args[0] argument는 jdbc 설정(driver, url, user, password, encoding) properties file을 의미한다.
	* @param args[1] argument는 upload log가 있는 경로/파일을 의미한다.
	*/
	public static void main(String args[]) {
		ManualLogUploader MLU = new ManualLogUploader();

		MLU.Init(args[0], args[1]);
		MLU.Upload();
	}
}
