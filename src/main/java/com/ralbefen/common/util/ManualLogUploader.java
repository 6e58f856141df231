/*
 * Command-line tool that executes a file of SQL statements against a database. Init reads JDBC
 * settings from a properties file, opens one connection and statement, and opens the log file.
 * Upload then executes the text before the first '|' on each line, counts successes and failures,
 * and closes the connection at the end. main takes the properties path and then the log path, and
 * Init must run before Upload.
 */
package com.ralbefen.common.util;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iStatement;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Log File을 DB에 인서트 할 수 있는 Utility
 * Configure File과 Log File을 인자로 지정한다. 단 Delimiter는 '|' 이다 
 *
 */

public class ManualLogUploader {

	static Logger logger = Logger.getLogger(ManualLogUploader.class);	
	
    private BufferedReader   m_brIn = null;    
    private iConnection connConn = null;
    private iStatement stmt            = null;    
    private String m_sJDBC_DRIVER = null;
    private String m_sJDBC_URL        = null;
    private String m_sJDBC_ID        = null;
    private String m_sJDBC_PW        = null;
    private String m_sJDBC_ENDEC = null;
    
    public void Init(String cfgFile, String logFile) {
    	try {
	    	Properties prp = new Properties();
	    	FileInputStream fis = new FileInputStream(cfgFile);
	        prp.load(fis);
	        fis.close();
	        fis = null;
	        
	        // Reads the keys driver, url, user, password and encoding; only password and encoding
	        // fall back to an empty string when absent.
	        m_sJDBC_DRIVER = prp.getProperty("driver");                                         
	        m_sJDBC_URL     = prp.getProperty("url");    // ex) jdbc:oracle:thin:@203.0.113.10:1521:ORCL                                                                                                                                                         
	        m_sJDBC_ID      = prp.getProperty("user");                                          
	        m_sJDBC_PW      = prp.getProperty("password");                                      
	        if ( m_sJDBC_PW == null ) m_sJDBC_PW = ""; 
	        m_sJDBC_ENDEC	= prp.getProperty("encoding");
	        if ( m_sJDBC_ENDEC == null) m_sJDBC_ENDEC = "";
	        
	        prp = null;
	        
	        Class.forName( m_sJDBC_DRIVER );
	        connConn = iDriverManager.getConnection(m_sJDBC_URL, m_sJDBC_ID, m_sJDBC_PW, m_sJDBC_ENDEC );
	        
	        stmt = connConn.createStatement();              
	        
	        m_brIn = new BufferedReader(new FileReader(logFile));
    	} catch (Exception e) {
    		logger.error(e.toString(),e);
    		// Any setup failure ends the process with status -1, so Upload never runs without a
    		// connection or input file.
    		System.exit(-1);
    	}    	
    	
    	        
    }
    
	public void Upload() {        
        int i = 0, cnt = 0;
        
        try {
        	String sLog = null;
			while ((sLog = m_brIn.readLine()) != null) {
				try {
					++cnt;  
					// For example "insert into t values(1)|x" executes "insert into t values(1)";
					// a line with no '|' makes indexOf return -1, the substring throws, and the
					// line counts in cnt but not in i.
					stmt.execute(sLog.substring(0, sLog.indexOf("|")));
					i++;
				} catch (Exception e) {
					logger.error(e.toString(),e);
            	}
			}
			m_brIn.close();
		} catch (Exception e) {
			 logger.error("LogUploader.Run : " + e.toString());
		} finally {
			// The statement and connection are closed even when reading the file fails part way.
			try { if (stmt != null) stmt.close(); } catch (Exception e) { logger.error(e.toString(),e); }
			stmt = null;
			try { if (connConn != null) connConn.close(); } catch (Exception e) { logger.error(e.toString(),e); }
			connConn = null;
		}        
		// For example 10 lines with 2 failures logs 10 and 8 here, then 10 and 2 on the next line.
		logger.info("Total " + String.valueOf(cnt) +"건중 " + String.valueOf(i) +"건 Upload에 성공하였습니다." );
		logger.info("Total " + String.valueOf(cnt) +"건중 " + String.valueOf(cnt-i) +"건 Upload에 실패하였습니다." );
    }
    
    public static void main(String[] args) {
    	ManualLogUploader MLU = new ManualLogUploader();    	
    	MLU.Init(args[0], args[1]);
    	MLU.Upload();    	    			
    }
}
