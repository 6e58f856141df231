package com.ralbefen.common.util;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 로그를 파일에 기록하고, 특정시간 단위로 이 파일로 부터 로그를 DB에 적재하도록 하는 모듈
 */
@SuppressWarnings("PMD")
public class LogUploader extends Thread implements Timed {
	private static final Logger logger = LoggerFactory.getLogger(LogUploader.class);
	public String charset = null;
	/**
	 * JDBC Connection Object
	 */
	private iConnection connConn = null;
	/**
	 * JDBC Statement
	 */
	private iStatement stmt = null;
	/**
	 * 디비 점속 관련 정보를 받음
	 */
	private String m_sJDBC_DRIVER = null;
	private String m_sJDBC_URL = null;
	private String m_sJDBC_ID = null;
	private String m_sJDBC_PW = null;
	private String m_sJDBC_ENDEC = null;
	private String m_sFileName = null;
	private PrintWriter m_pwLogFile = null;
	private BufferedReader m_raUpdateFile = null;
	private boolean m_bTick = false;
	private String m_sQuery = null;
	private String[] m_sArgName = null;
	private String m_sChoice = null;
	private int m_iUploadTerm = 0;
	private int m_iLogCount = 0;

	/**
	 * 로그를 DB에 적재할지 여부
	 */
	private boolean m_bUseDBUpload = true;

	/**
	 * 로그를 DB에 적재할지 여부
	 * @param bUseDBUpload true : DB에 적재, false : DB에 적재하지 않음
	 */
	public void setFlagUseDBUpload(boolean bUseDBUpload) {
		m_bUseDBUpload = bUseDBUpload;
	}

	/**
	 * LogUploader을 초기화한다.
	 * 
	 * @param sFileName
	 * 		로그가 적재되는 파일명
	 * @param sJDBC_DRIVER
	 * 		JDBC Driver
	 * @param sJDBC_URL
	 * 		JDBC URL
	 * @param sJDBC_ENDEC
	 * 		JDBC EnDec
	 * @param sJDBC_ID
	 * 		JDBC Account ID
	 * @param sJDBC_PW   
	 * 		JDBC Account PW
	 * @param iUploadTerm
	 * 		Upload Term 설정(minute) 
	 */
	public void init(String sFileName, String sJDBC_DRIVER, String sJDBC_URL, String sJDBC_ENDEC, String sJDBC_ID, String sJDBC_PW, int iUploadTerm) {

		m_sJDBC_DRIVER = sJDBC_DRIVER;
		m_sJDBC_URL = sJDBC_URL;
		m_sJDBC_ID = sJDBC_ID;
		m_sJDBC_PW = sJDBC_PW;
		m_sJDBC_ENDEC = sJDBC_ENDEC;
		try {
			Class.forName(m_sJDBC_DRIVER);
			init(sFileName, iUploadTerm);
		} catch (Exception e) {
			logger.error("LogUploader.init(Use DB) : " + e.toString());
		}
	}

	/**
	 * 로그 파일과 Upload Timer를 초기화한다.
	 * 
	 * @param sFileName 로그가 적재되는 파일명
	 * @param iUploadTerm 로그 Upload 주기(minute)
	 */
	public void init(String sFileName, int iUploadTerm) {

		m_iUploadTerm = iUploadTerm;
		m_sFileName = sFileName;
		try {
			m_pwLogFile = new PrintWriter(new FileWriter(sFileName, true), true);
			new Timer(this, (1000 * 60) * m_iUploadTerm).start();
		} catch (Exception e) {
			logger.error("LogUploader.init(Not Use DB) : " + e.toString());
		}
	}

	/**
	 * 로그 적재 Query 지정
	 * 
	 * @param sQuery
	 * 		DB에 실행할 Statement. $ 뒤의 한 자리 숫자로 로그 필드 순서를 지정한다.
	 * @param sArgName
	 * 		로그 필드 이름
	 */
	public void setUploadPolicy(String sQuery, String[] sArgName) {
		m_sQuery = sQuery;
		m_sArgName = sArgName;
	}

	/**
	 * 로그 적재 Query 지정
	 * 
	 * @param sQuery
	 * 		DB에 실행할 Statement
	 */
	public void setUploadPolicy(String sQuery) {
		m_sQuery = sQuery;
	}

	/* 
	 * Timer Interface Method Override
	 */
	@Override
	public synchronized void tick(Timer t) {
		if (!m_bTick) {
			println("Tick");
		}
	}

	/**
	 * Tick, usual LogString
	 * @param sLog 로그 스트링
	 */
	public synchronized void println(String sLog) {

		if (sLog.equals("Tick")) {
			m_bTick = true;
			changeFile();
			notify();
		} else {
			m_pwLogFile.println(DateUtil.dateToString("yyyyMMdd\tHHmmss", new java.util.Date()) + "\t" + sLog);
		}
	}

	/**
	 * DB Close 함수
	 */
	public void cleanConnection() {
		IOUtil.closeQuietly(stmt);
		IOUtil.closeQuietly(connConn);
	}

	/* 
	 * Thread Method Override
	 */
	@Override
	public void run() {
		String sLog = null;
		String q = null;
		while (true) {
			try {
				syncWait();
				// DB Statement Create
				if (m_bUseDBUpload) {
					try {
						connConn = iDriverManager.getConnection(m_sJDBC_URL, m_sJDBC_ID, m_sJDBC_PW, m_sJDBC_ENDEC);
						stmt = connConn.createStatement();
					} catch (Exception e) {
						cleanConnection();
						IOUtil.closeQuietly(m_raUpdateFile);
						m_bTick = false;
						continue;
					}
					while ((sLog = m_raUpdateFile.readLine()) != null) {
						q = null;
						try {
							q = makeQuery(sLog);
							stmt.execute(q);
						} catch (Exception e) {
							writeBad(q, sLog, e.toString());
						}
					}
					cleanConnection();
				}
				IOUtil.closeQuietly(m_raUpdateFile);
				File tmpFile1 = new File(m_sFileName + "_buf");
				tmpFile1.delete();
				m_bTick = false;
			} catch (Exception e) {
				logger.error("LogUploader.Run : " + e.toString());
				IOUtil.closeQuietly(m_raUpdateFile);
				cleanConnection();
				m_bTick = false;
			}
		}
	}

	/**
	 * Thread Wait 시키는 메소드
	 * 
	 */
	private synchronized void syncWait() {
		try {
			wait();
		} catch (Exception e) {
			logger.error("LogUploader.syncWait : " + e.toString());
		}
	}

	/**
	 * 로그를 적재하다가 DB에 적재하기 위해 파일을 바꾼다.
	 * Trace : trace.txt -> trace.txt_buf
	 */

	private void changeFile() {
		try {
			IOUtil.closeQuietly(m_pwLogFile);
			File tmpFile1 = null, tmpFile2 = null;
			tmpFile1 = new File(m_sFileName);
			tmpFile2 = new File(m_sFileName + "_buf");
			try {
				if (!tmpFile2.exists()) tmpFile1.renameTo(tmpFile2);
			} catch (Exception e) {
			}
			m_pwLogFile = new PrintWriter(new FileWriter(m_sFileName, true), true);
			if(charset != null && charset.length() > 0) { 
                m_raUpdateFile = new BufferedReader(new InputStreamReader(new FileInputStream(m_sFileName + "_buf"), this.charset));
            } else {
                m_raUpdateFile = new BufferedReader(new InputStreamReader(new FileInputStream(m_sFileName + "_buf")));                             
            }   
		} catch (Exception e) {
			logger.error("LogUploader.changeFile : " + e.toString());
		}
	}

	/**
	 * 로그를 \t 단위로 나누고, 실행할 쿼리를 만든다.
	 * @param sLog
	 * @return String
	 */
	private String makeQuery(String sLog) {
		String[] saLog = StringToArray(sLog, "\t");
		StringBuffer Query = new StringBuffer();
		try {
			int iTempIndex = m_sQuery.indexOf("$");
			int iIndex;
			int iStartPos = 0;
			int iEndPos = 0;
			while (iTempIndex > -1) {
				iIndex = (((int) m_sQuery.charAt(iTempIndex + 1)) - 48);
				Query.append(m_sQuery.substring(iStartPos, iTempIndex));
				if (iIndex < saLog.length) {
					// 따옴표가 포함된 값은 Query에 넣지 않음
					if (saLog[iIndex].indexOf('\'') != -1) {
						saLog[iIndex] = "Invalid Data";
					}
					Query.append(saLog[iIndex]);
				} else {
					Query.append("");
				}
				iStartPos = iTempIndex + 2;
				iEndPos = iTempIndex;
				iTempIndex = m_sQuery.indexOf("$", iTempIndex + 1);
			}
			Query.append(m_sQuery.substring(iStartPos));
			return Query.toString();
		} catch (Exception e) {
			logger.error("LogUploader.makeQuery : " + e.toString());
			return null;
		}
	}

	/**
	 * sLog를 sDelimiter 단위로 나눈다.
	 * @param sLog
	 * @param sDelimiter
	 * @return String[]
	 */
	public static String[] StringToArray(String sLog, String sDelimiter) {
		int iNumField = 1;
		int iTempPos = sLog.indexOf(sDelimiter);
		String[] saLogArray = null;
		try {
			while (iTempPos > -1) {
				iTempPos = sLog.indexOf(sDelimiter, iTempPos + 1);
				iNumField++;
			}
			saLogArray = new String[iNumField];
			int iTempCount = 0;
			int iTempPos1 = 0;
			int iTempPos2 = sLog.indexOf(sDelimiter, iTempPos1);
			while (iTempCount < iNumField) {
				if (iTempPos2 != -1) {
					saLogArray[iTempCount] = (sLog.substring(iTempPos1, iTempPos2)).trim();
				} else {
					saLogArray[iTempCount] = (sLog.substring(iTempPos1)).trim();
				}
				iTempPos1 = iTempPos2 + 1;
				iTempPos2 = sLog.indexOf(sDelimiter, iTempPos2 + 1);
				iTempCount++;
			}
		} catch (Exception e) {
			logger.error("LogUploader.StringToArray : " + e.toString());
		}
		return saLogArray;
	}

	/**
	 * 특정 오류로그를 별도로 기록한다.
	 * @param Query
	 * @param sLog
	 * @param Desc
	 */
	private void writeBad(String Query, String sLog, String Desc) {
		PrintWriter out = null;
		try {
			String D = DateUtil.dateToString("yyyyMMdd", new java.util.Date());
			out = new PrintWriter(new FileWriter(m_sFileName + "_bad_" + D, true), true);
			out.println(Query + "\t" + sLog + "\t" + Desc);
		} catch (Exception e) {
			logger.error("LogUploader.writeBad() : " + e.toString());
		} finally {
			IOUtil.closeQuietly(out);
		}
	}
}
