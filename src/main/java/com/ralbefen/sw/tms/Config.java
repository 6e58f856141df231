/*
 * Loads one properties-style configuration file at startup into static fields and serves them
 * through static getters. init reads the file, replaces every ${WU_HOME} with the trimmed
 * wiseu.home system property, parses the text, and gives each field a default when its key is
 * absent; it also reads conf/tms/global.conf under the server root for notice database defaults.
 * Any exception during loading prints the stack trace and ends the JVM with status -1. Numeric and
 * several on/off values stay as strings and are parsed by their getters on every call, so init
 * must run before any getter, and printConfig logs the loaded values.
 */
package com.ralbefen.sw.tms;

import com.ralbefen.common.util.FileUtil;
import com.ralbefen.common.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

	private static final Logger logger = LoggerFactory.getLogger(Config.class);

	/**
	 * Comes from the sid system property, not from the config file, so it is null when that
	 * property is not set.
	 */
	private static String m_sSID;
	
	private static String m_sServerRoot;			// service install path
	private static String m_sPort;					// port
	private static String m_sClearTime;				// clear time for client resources
	private static String m_sInitConn;				// initial connection for db connection pool
	private static String m_sMaxConn;				// maximum connection for db connection pool
	private static String m_sConnCloseTime;			// db pool connection is closed when time limit is passed
	
	private static String m_sServiceEndFlag;		// service end flag
	
	private static String m_sBindAddress;			// host
	private static String m_sSpool;					// spool path
	private static String m_sFailOver;				// fail.over
	private static String m_sFailOverMode;			// fail.over.mode
	private static String m_sLts1StartMode;			// lts1.start.mode
	private static String m_sLts2StartMode;			// lts2.start.mode
	
	private static String m_sServerAutoRestart;		// server auto restart
	private static String m_sCheckServerIp;			// check server ip(include port)
	/**
	 * Raw db.dual text, empty by default; it is only stored and returned, never interpreted here.
	 */
	private static String m_sDbDual;
	private static String m_sTmsDual;
	
	private static String m_sGetServiceListType;	// service type(em,ec, ...)
	private static String m_sSiteName;				// site name
	/**
	 * Stored as text; getSmsSendOnServerDown is true only for exactly "on", compared
	 * case-sensitively.
	 */
	private static String m_sSmsSendOnServerDown;
	private static String m_sSmsSender;				// sms 발신자 전화번호
	private static String m_sSmsReceiver;			// sms 수신자 전화번호
	private static String m_sTmsServerMode;			// tms server mode
	private static String m_sSendMail;				// send email
	private static String m_sHelo;					// helo
	private static String m_sMailFrom;				// from
	private static String m_sRcptTo;				// to
	private static String m_sServerUp;				// server up sms send
	
	/**
	 * Comma-separated list kept as one string; getUserTypeCd splits it on each call, so init must
	 * have run first.
	 */
	private static String m_sUserTypeCd = null;		// user type cd(id)
	
	private static boolean m_bSuspendUse;			// 보류기능 유무
	private static boolean m_bRealtimeHide;			// 실시간발송 Hide(Client, User)
	private static boolean m_bNRealtimeHide;		// 기타발송 Hide(Client, User)
	
	private static boolean m_bSmsSend;				// sms send condition
	/**
	 * Raw split of sms.send.client with untrimmed entries; only entries equal to em or ec,
	 * ignoring case and surrounding spaces, set a flag.
	 */
	private static String[] m_sSmsSendClient;		// sms send client condition(em, ec)
	private static boolean m_bIsSmsEm;
	private static boolean m_bIsSmsEc;
	private static boolean m_bIsSmsRealtime;		// sms send include realtime
	/**
	 * init appends to these lists without clearing them, so a second init call adds every entry
	 * again.
	 */
	private static List<String> m_lSmsEcareNo = new ArrayList<>();		// sms send ecare no or user_id
	private static List<String> m_lAlarmSendEcareNo = new ArrayList<>();	// 알람 발송 대상 ecare no
	
	private static boolean m_bPasswordEncUse;		// password use encryption
	
	private static String m_sLicenseKeyPath;		// license key path
	
	/**
	 * Drives getSendResultFailCntUpdate, which returns ", FAIL_CNT = 0" when this is on and an
	 * empty string otherwise.
	 */
	private static boolean m_bUseSendResultFailCnt = false;
	
	private static boolean m_bUseNotice = false;
	private static boolean m_bUseNoticeServerInfo = false;
	private static boolean m_bUseNoticeServiceInfo = false;
	private static String m_sUseNoticeClientType; // 서비스 클라이언트 유형
	/**
	 * Used as a set: each token is stored with itself as both key and value, so a repeated number
	 * is kept once.
	 */
	private static HashMap<String, String> m_hmNoticeEcareNo = new HashMap<>(); // notice ecare no 
	private static String m_sNoticeSenderMailInfo = ""; // 알림메일 발신 이메일 주소
	private static String m_sNoticeRecipientMailInfo = ""; // 알림메일 수신 이메일 주소
	private static String m_sNoticeSmsClass = ""; // sms class
	private static String m_sNoticeRecipientSmsInfo = ""; // 알림 SMS 수신 정보
	private static boolean m_bUseNoticeTerm ;
	private static int m_iNoticeTerm = 0; // 알림수신간격(ms) 
	private static boolean m_SNoticeTestSendmode = false; // 테스트 발송 모드
	private static boolean m_bUseNoticeServiceError = false;
	
	private static String m_sNoticeDBServer;
	private static String m_sNoticeJDBCDriver;
	private static String m_sNoticeJDBCUrl;
	private static String m_sNoticeJDBCUser;
	private static String m_sNoticeJDBCPassword;
	
	private static String m_sNoticeSmsUserID;
	private static String m_sNoticeSmsCollback;
	
	/**
	 * Raw text of global.conf; init also parses it for the notice database defaults, and
	 * getGlobalContent returns it unparsed.
	 */
	private static String globalContent;
	
	
	/**
	 * Must be called once before any getter; on failure it never returns, because the catch block
	 * exits the process.
	 */
	public static void init(String confFile) {
		Properties pConfig = null, pProp = null;
		String globalConf = null;
	    try {
	    	//	check wiseu.home
			String sWiseuHome = System.getProperty("wiseu.home");
	        // wiseu.home is required because it is substituted into the config text before
	        // parsing; without it, loading stops here.
	        if (sWiseuHome == null)throw new Exception("wiseu.home not specified");

	        sWiseuHome = sWiseuHome.trim();		
	        if (sWiseuHome.equals(""))throw new Exception("wiseu.home invalid");
		
	        // load config file
	        pConfig = new Properties();
	        
			// The substitution is done on the raw text before parsing, so ${WU_HOME} is replaced
			// in every value, e.g. "${WU_HOME}/spool" with wiseu.home "/opt/wu" becomes
			// "/opt/wu/spool".
			String sConfig = FileUtil.readFileToString(confFile);
			pConfig = Util.stringToProperties(sConfig.replace("${WU_HOME}", sWiseuHome));
			
			m_sSID = System.getProperty("sid");
			
			// The SERVER_ROOT environment variable is used only when the key is missing; a key
			// present with an empty value is rejected by the length check below.
			m_sServerRoot = pConfig.getProperty("server.root", System.getenv("SERVER_ROOT"));
			if (m_sServerRoot.length() == 0)throw new Exception("server.root not specified");
			// Published as a system property so code that reads server.root from system properties
			// sees the same value.
			System.setProperty("server.root", m_sServerRoot);
	        
	        // Kept as text; getPort trims and parses it, so a non-numeric value fails only when
	        // getPort is called.
	        m_sPort = pConfig.getProperty("port", "8100");
	        
	        m_sClearTime = pConfig.getProperty("clear.time", "600");
	        
	        m_sInitConn = pConfig.getProperty("init.conn", "5");
	        m_sMaxConn = pConfig.getProperty("max.conn", "15");
	        // The -1 default is handed back unchanged by getConnCloseTime.
	        m_sConnCloseTime = pConfig.getProperty("conn.close.time", "-1");
	        
	        m_sServiceEndFlag = pConfig.getProperty("service.end.flag", "E");
	        
	        m_sBindAddress = pConfig.getProperty("bind.address", "");
	        // The default is derived from the server root, e.g. "/app/tms" gives "/app/tms/spool";
	        // an explicitly empty spool key still fails the check below.
	        m_sSpool = pConfig.getProperty("spool", m_sServerRoot + "/spool");
			if (m_sSpool.length() == 0)throw new Exception("spool not specified");
			m_sFailOver = pConfig.getProperty("fail.over", "");
			m_sFailOverMode = pConfig.getProperty("fail.over.mode", "");
			m_sLts1StartMode = pConfig.getProperty("lts1.start.mode", "");
			m_sLts2StartMode = pConfig.getProperty("lts2.start.mode", "");
			
			m_sServerAutoRestart = pConfig.getProperty("server.auto.restart", "");
			m_sCheckServerIp = pConfig.getProperty("check.server.ip", "");
			m_sDbDual = pConfig.getProperty("db.dual", "");
			m_sTmsDual = pConfig.getProperty("tms.dual", "");
			
	        m_sGetServiceListType = pConfig.getProperty("get.service.list.type", "EM,EC");
	        m_sSiteName = pConfig.getProperty("site.name", "acmesite");
	        m_sSmsSendOnServerDown = pConfig.getProperty("sms.send.on.server.down", "");
	        m_sSmsSender = pConfig.getProperty("sms.sender", "");
	        m_sSmsReceiver = pConfig.getProperty("sms.receiver", "");
	        m_sTmsServerMode = pConfig.getProperty("tms.server.mode", "U");
	        m_sSendMail = pConfig.getProperty("send.mail", "off");
	        m_sHelo = pConfig.getProperty("mail.helo", "");
	        m_sMailFrom = pConfig.getProperty("mail.from", "");
	        m_sRcptTo = pConfig.getProperty("mail.rcpt.to", "");
	        m_sServerUp = pConfig.getProperty("server.up", "off");
	
	        m_sUserTypeCd = pConfig.getProperty("user.type.cd", "");

	        // Each on/off key here is true only when its value equals "on", ignoring case; any
	        // other text, including "yes", gives false.
	        m_bSuspendUse = (pConfig.getProperty("suspend.use", "off").equalsIgnoreCase("on") ? true : false);
	        m_bRealtimeHide = (pConfig.getProperty("realtime.hide", "off").equalsIgnoreCase("on") ? true : false);
	        m_bNRealtimeHide = (pConfig.getProperty("nrealtime.hide", "off").equalsIgnoreCase("on") ? true : false);
	        
	        m_bSmsSend =  (pConfig.getProperty("sms.send", "off").equalsIgnoreCase("on") ? true : false);
	        // An empty value splits into one empty element, which matches neither em nor ec, so
	        // both flags stay false.
	        m_sSmsSendClient =  pConfig.getProperty("sms.send.client", "").split(",");
	        // The flags are only ever set to true here, never reset, so listing the same client
	        // twice is harmless.
	        for (int i = 0; i < m_sSmsSendClient.length; i++){
	        	if(m_sSmsSendClient[i].trim().equalsIgnoreCase("em")) {
	            	m_bIsSmsEm = true;
	            } else if(m_sSmsSendClient[i].trim().equalsIgnoreCase("ec")) {
	            	m_bIsSmsEc = true;
	            }
	        }
	        m_bIsSmsRealtime =  (pConfig.getProperty("sms.send.realtime", "off").equalsIgnoreCase("on") ? true : false);
	        String[] serviceNo = null;
	        // Checked first so an empty value adds nothing; otherwise "12, 34" adds "12" and "34",
	        // and "12,,34" also adds an empty entry between them.
	        if (pConfig.getProperty("sms.send.ecare.no", "").trim().length() > 0) {
	            serviceNo = pConfig.getProperty("sms.send.ecare.no", "").split(",");
	            for (int i = 0; i < serviceNo.length; i++) m_lSmsEcareNo.add(serviceNo[i].trim());
	        }
	        if (pConfig.getProperty("alarm.send.ecare.no", "").trim().length() > 0) {
	            serviceNo = pConfig.getProperty("alarm.send.ecare.no", "").split(",");
	            for (int i = 0; i < serviceNo.length; i++) m_lAlarmSendEcareNo.add(serviceNo[i].trim());
	        }
	
	        m_bPasswordEncUse = (pConfig.getProperty("password.enc.use", "off").equalsIgnoreCase("on") ? true : false);
	        
	        // The default license path is built from the server root, e.g.
	        // "/app/tms/conf/license.key".
	        m_sLicenseKeyPath = pConfig.getProperty("license.key.path", m_sServerRoot + "/conf/license.key");
	        
	        m_bUseSendResultFailCnt = (pConfig.getProperty("use.sendresult.failcnt", "off").equalsIgnoreCase("on") ? true : false); 
	        
			
			// set use notice
			globalConf = Config.getServerRoot() + "/conf/tms/global.conf";
			globalContent = FileUtil.readFileToString(globalConf);
			
			m_bUseNotice = (pConfig.getProperty("use.notice", "off").equalsIgnoreCase("on") ? true : false);
			// All notice settings are read only when use.notice is on; otherwise they keep their
			// initial values: false, 0, empty strings, or null for the fields without an
			// initializer.
			if(m_bUseNotice){
				// 서버정보 알림
				m_bUseNoticeServerInfo = (pConfig.getProperty("use.notice.serverinfo", "off").equalsIgnoreCase("on") ? true : false);
				//서비스 알림
				m_bUseNoticeServiceInfo = (pConfig.getProperty("use.notice.serviceinfo", "off").equalsIgnoreCase("on") ? true : false);
								
				m_sUseNoticeClientType = pConfig.getProperty("use.notice.clienttype", "");
				String tmp = pConfig.getProperty("use.notice.ecareno", "");
				
				// StringTokenizer with no delimiter argument splits on whitespace, so this list is
				// space-separated, unlike the comma-separated sms.send.ecare.no; "101 102" stores
				// keys 101 and 102.
				if(!tmp.equals("")){
					StringTokenizer st = new StringTokenizer(tmp);
					while(st.hasMoreTokens()){
						String tmp2 =st.nextToken();
						m_hmNoticeEcareNo.put(tmp2, tmp2);
					}	
				}
					
					
				m_sNoticeSenderMailInfo = pConfig.getProperty("use.notice.sender.mailinfo", "");
				
				m_sNoticeRecipientMailInfo = pConfig.getProperty("use.notice.recipient.mailinfo", "");	
				
				// When unset, the class name given here is used as the SMS sender class.
				m_sNoticeSmsClass = pConfig.getProperty("use.notice.smsclass", "com.ralbefen.sw.tms.sms.TestSmsSend");
				m_sNoticeRecipientSmsInfo = pConfig.getProperty("use.notice.recipient.smsinfo", "");
		        
				
				m_bUseNoticeTerm = (pConfig.getProperty("use.notice.term", "off").equalsIgnoreCase("on") ? true : false);
						
				
				// configured in minutes, stored in milliseconds
				if (m_bUseNoticeTerm) {
					// Example: the default 10 minutes gives 10 * 1000 * 60 = 600000 ms. A
					// non-numeric value throws and ends the process through the catch block. The
					// int product wraps for values above 35791 minutes.
					m_iNoticeTerm = Integer.parseInt(pConfig.getProperty("notice.service.term", "10")) * 1000 * 60;
				} 
				
				m_SNoticeTestSendmode= (pConfig.getProperty("use.notice.TestSendMode", "off").equalsIgnoreCase("on") ? true : false);
				
				
				m_bUseNoticeTerm = (pConfig.getProperty("use.notice.term", "off").equalsIgnoreCase("on") ? true : false);
				
				// Each notice.* key below overrides the matching db.server or jdbc.* key from
				// global.conf; when both are absent the field is null.
				pProp = Util.stringToProperties(globalContent);
				m_sNoticeDBServer = pConfig.getProperty("notice.db.server", pProp.getProperty("db.server"));
				m_sNoticeJDBCDriver = pConfig.getProperty("notice.jdbc.driver",pProp.getProperty("jdbc.driver"));
				m_sNoticeJDBCUrl = pConfig.getProperty("notice.jdbc.url", pProp.getProperty("jdbc.url"));
				m_sNoticeJDBCUser = pConfig.getProperty("notice.jdbc.user", pProp.getProperty("jdbc.user"));
				m_sNoticeJDBCPassword = pConfig.getProperty("notice.jdbc.password", pProp.getProperty("jdbc.password"));
				m_sNoticeSmsUserID = pConfig.getProperty("notice.userid","");
				m_sNoticeSmsCollback = pConfig.getProperty("notice.collback","");
				m_bUseNoticeServiceError= (pConfig.getProperty("use.notice.service.error", "off").equalsIgnoreCase("on") ? true : false);
				
				
				
			}
	        
	    } catch(Exception e) {
	    	// Every failure in init, including a missing file, a bad number or an unset server
	    	// root, ends here, so the program never runs with a partly loaded configuration.
	    	e.printStackTrace();
	        System.exit(-1);
	    }
	}
	
	
	/**
	 * Builds one multi-line block and logs it with a single info call; the notice JDBC password is
	 * never included.
	 */
	public static void printConfig() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("\n-------------------------------------------------------------------\n");
		sb.append(" * server.root                   : " + m_sServerRoot + "\n");
		sb.append(" * port                          : " + m_sPort + "\n");		
		sb.append(" * clear.time                    : " + m_sClearTime + "\n");		
		sb.append(" * init.conn                     : " + m_sInitConn + "\n");
		sb.append(" * max.conn                      : " + m_sMaxConn + "\n");
		sb.append(" * conn.close.time               : " + m_sConnCloseTime + "\n");	
		sb.append(" * service.end.flag              : " + m_sServiceEndFlag + "\n");		
		sb.append(" * bind.address                  : " + m_sBindAddress + "\n");	
		sb.append(" * spool                         : " + m_sSpool + "\n");
		sb.append(" * fail.over                     : " + m_sFailOver + "\n");
		sb.append(" * fail.over.mode                : " + m_sFailOverMode + "\n");
		sb.append(" * lts1.start.mode               : " + m_sLts1StartMode + "\n");
		sb.append(" * lts2.start.mode               : " + m_sLts2StartMode + "\n");
		sb.append(" * server.auto.restart           : " + m_sServerAutoRestart + "\n");	
		sb.append(" * check.server.ip               : " + m_sCheckServerIp + "\n");	
		sb.append(" * db.dual                       : " + m_sDbDual + "\n");		
		sb.append(" * tms.dual                      : " + m_sTmsDual + "\n");
		sb.append(" * get.service.list.type         : " + m_sGetServiceListType + "\n");		
		sb.append(" * site.name                     : " + m_sSiteName + "\n");
		sb.append(" * sms.send.on.server.down       : " + m_sSmsSendOnServerDown + "\n");		
		sb.append(" * sms.sender                    : " + m_sSmsSender + "\n");
		sb.append(" * sms.receiver                  : " + m_sSmsReceiver + "\n");
		sb.append(" * tms.server.mode               : " + m_sTmsServerMode + "\n");		
        sb.append(" * send.mail                     : " + m_sSendMail + "\n");		
		// The mail details are printed only when send.mail is exactly "on", the same
		// case-sensitive test that getSendMail uses.
		if (getSendMail()) {
	        sb.append(" * mail.helo                     : " + m_sHelo + "\n");
	        sb.append(" * mail.from                     : " + m_sMailFrom + "\n");		
	        sb.append(" * maip.rcpt.to                  : " + m_sRcptTo + "\n");
		}
        sb.append(" * server.up                     : " + m_sServerUp + "\n");		
		sb.append(" * user.type.cd                  : " + m_sUserTypeCd + "\n");
		sb.append(" * suspend.use                   : " + m_bSuspendUse + "\n");
		sb.append(" * realtime.hide                 : " + m_bRealtimeHide + "\n");
		sb.append(" * nrealtime.hide                : " + m_bNRealtimeHide + "\n");
		sb.append(" * sms.send                      : " + m_bSmsSend + "\n");
		if (isSmsSend()) {
			sb.append(" * sms.send.em                   : " + m_bIsSmsEm + "\n");
			sb.append(" * sms.send.ec                   : " + m_bIsSmsEc + "\n");
			sb.append(" * sms.send.realtime             : " + m_bIsSmsRealtime + "\n");
			sb.append(" * sms.send.ecare.no             : ");
			// Joins the entries with commas and leaves no trailing comma; the alarm list below is
			// joined the same way.
			for (int i = 0; i < m_lSmsEcareNo.size(); i++) {
				sb.append(m_lSmsEcareNo.get(i));
				if (i != m_lSmsEcareNo.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("\n");
		}
		
        sb.append(" * alarm.send.ecare.no           : ");
		for (int i = 0; i < m_lAlarmSendEcareNo.size(); i++) {
			sb.append(m_lAlarmSendEcareNo.get(i));
			if (i != m_lAlarmSendEcareNo.size() - 1) {
				sb.append(",");
			}
		}
		sb.append("\n");
		sb.append(" * password.enc.use              : " + m_bPasswordEncUse + "\n");
		sb.append(" * use.notice                    : " + m_bUseNotice + "\n");
		if ( m_bUseNotice) {
			sb.append(" * use.notice.term               : " + m_bUseNoticeTerm + "\n");
			sb.append(" * use.notice.serverinfo         : " + m_bUseNoticeServerInfo	 + "\n");
			sb.append(" * use.notice.serviceinfo        : " + m_bUseNoticeServiceInfo + "\n");
			sb.append(" * use.notice.clienttype         : " + m_sUseNoticeClientType + "\n");
			sb.append(" * use.notice.ecareno            : "); 
			// HashMap iteration order is not defined, so the listed order can differ from the
			// config text, and every key is followed by a comma.
			Iterator<String> i = m_hmNoticeEcareNo.keySet().iterator();
			while(i.hasNext()){
				sb.append(i.next()).append(",");
			}			
			sb.append("\n");
			sb.append(" * use.notice.sender.mailinfo    : " + m_sNoticeSenderMailInfo + "\n");
			sb.append(" * use.notice.recipient.mailinfo : " + m_sNoticeRecipientMailInfo + "\n");
			sb.append(" * use.notice.smsclass           : " + m_sNoticeSmsClass + "\n");
			sb.append(" * use.notice.recipient.smsinfo  : " + m_sNoticeRecipientSmsInfo + "\n");
			
			if (m_bUseNoticeTerm) {
				// Converts the stored milliseconds back to minutes, e.g. 600000 / 60000 = 10.
				sb.append(" * notice.term                   : " + m_iNoticeTerm / 60000 + "\n");
			}
			sb.append(" * use.notice.TestSendMode       : " + m_SNoticeTestSendmode + "\n");
			sb.append(" * use.notice.service.error      : " + m_bUseNoticeServiceError + "\n");
			sb.append(" * notice.db.server              : " + m_sNoticeDBServer + "\n");
			sb.append(" * notice.jdbc.driver            : " + m_sNoticeJDBCDriver + "\n");
			sb.append(" * notice.jdbc.url               : " + m_sNoticeJDBCUrl + "\n");
			sb.append(" * notice.jdbc.user              : " + m_sNoticeJDBCUser + "\n");
			sb.append(" * notice.userid                 : " + m_sNoticeSmsUserID + "\n");
			sb.append(" * notice.collback               : " + m_sNoticeSmsCollback + "\n");
			
		}
		sb.append("-------------------------------------------------------------------");
        
        logger.info(sb.toString());
	}

	public static String getServerRoot() {
		return m_sServerRoot;
	}

	/**
	 * Parsed on every call after trimming, so " 8100 " gives 8100; a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public static int getPort() {
		return Integer.parseInt(m_sPort.trim());
	}

	public static int getClearTime() {
		return Integer.parseInt(m_sClearTime.trim());
	}

	public static int getInitConn() {
		return Integer.parseInt(m_sInitConn.trim());
	}

	public static int getMaxConn() {
		return Integer.parseInt(m_sMaxConn.trim());
	}

	public static int getConnCloseTime() {
		return Integer.parseInt(m_sConnCloseTime.trim());
	}

	public static String getServiceEndFlag() {
		return m_sServiceEndFlag;
	}

	public static String getBindAddress() {
		return m_sBindAddress;
	}

	public static String getSpool() {
		return m_sSpool;
	}

	public static boolean getFailOver() {
		// Case-sensitive, unlike the on/off keys converted in init: "ON" here gives false.
		// getServerAutoRestart, getSmsSendOnServerDown, getSendMail and getServerUp behave the
		// same way.
		return (m_sFailOver.equals("on") ? true : false);
	}

	public static String getFailOverMode() {
		return m_sFailOverMode;
	}

	public static String getLts1StartMode() {
		return m_sLts1StartMode;
	}
	
	public static String getLts2StartMode() {
		return m_sLts2StartMode;
	}
	
//	 server auto restart
    public static boolean getServerAutoRestart() {
        return (m_sServerAutoRestart.equals("on") ? true : false);
    }
//  check server ip(include port)
	public static String getCheckServerIp() {
		return m_sCheckServerIp;
	}
	
	public static String getDbDual() {
		return m_sDbDual;
	}
	
	public static String getTmsDual() {
		return m_sTmsDual;
	}
	
	/**
	 * Upper-cased on each call, so "em,ec" in the file is returned as "EM,EC".
	 */
	public static String getGetServiceListType() {
		return m_sGetServiceListType.toUpperCase();
	}
	
	public static String getSiteName() {
		return m_sSiteName;
	}
	
	public static boolean getSmsSendOnServerDown() {
		return (m_sSmsSendOnServerDown.equals("on") ? true : false);
	}
	
	public static String getSmsSender() {
		return m_sSmsSender;
	}
	
	public static String getSmsReceiver() {
		return m_sSmsReceiver;
	}
	
	public static String getTmsServerMode() {
		return m_sTmsServerMode;
	}
	
    public static boolean getSendMail() {
        return (m_sSendMail.equals("on") ? true : false);
    }
    
    public static String getHelo() {
        return m_sHelo;
    }

    public static String getMailFrom() {
        return m_sMailFrom;
    }
    
    public static String getRcptTo() {
        return m_sRcptTo;
    }

    public static boolean getServerUp() {
        return (m_sServerUp.equals("on") ? true : false);
    }
	
	/**
	 * The default empty string splits into a one-element array holding an empty string, not an
	 * empty array.
	 */
	public static String[] getUserTypeCd() {
		return m_sUserTypeCd.split(",");
	}
	
	public static boolean isSuspendUse() {
		return m_bSuspendUse;
	}
	
	public static boolean isRealtimeHide() {
		return m_bRealtimeHide;
	}
	
	public static boolean isNRealtimeHide() {
		return m_bNRealtimeHide;
	}
	
	public static boolean isSmsSend() {
		return m_bSmsSend;
	}
	
	public static boolean isSmsEm() {
		return m_bIsSmsEm;
	}

	public static boolean isSmsEc() {
		return m_bIsSmsEc;
	}	
	
	public static boolean isSmsRealtime() {
		return m_bIsSmsRealtime;
	}
	
	/**
	 * Returns the shared list itself, so a caller that changes it changes what every other caller
	 * sees.
	 */
	public static List<String> getSmsEcareNo() {
		return m_lSmsEcareNo;
	}
	
	public static List<String> getAlarmSendEcareNo() {
		return m_lAlarmSendEcareNo;
	}
	
	public static boolean getPasswordEncUse() {
		return m_bPasswordEncUse;
	}
	
	public static String getLicenseKeyPath() {
		return m_sLicenseKeyPath;
	}


	public static String getSID() {
		return m_sSID;
	}

	
	/**
	 * Lets callers append the result to a column-assignment list unconditionally, since it is
	 * either ", FAIL_CNT = 0" or empty.
	 */
	public static String getSendResultFailCntUpdate() {
		if (m_bUseSendResultFailCnt) return ", FAIL_CNT = 0";
		else return "";
	}


	public static boolean useNotice() {
		return m_bUseNotice;
	}
	
	/**
	 * False whenever use.notice is off, because init reads this key only inside that branch.
	 */
	public static boolean useNoticeServerInfo() {
		return m_bUseNoticeServerInfo;
	}
	
	public static boolean useNoticeServiceInfo() {
		return m_bUseNoticeServiceInfo;
	}
	
	public static String getUseNoticeClientType() {
		return m_sUseNoticeClientType;
	}
	
	/**
	 * Returns the shared map itself; check membership with its keys, since each value equals its
	 * key.
	 */
	public static HashMap<String, String> getNoticeEcareNo() {
		return m_hmNoticeEcareNo;
	}



	public static String getNoticeSenderMailInfo() {
		return m_sNoticeSenderMailInfo;
	}



	public static String getNoticeRecipientMailInfo() {
		return m_sNoticeRecipientMailInfo;
	}
	public static String getNoticeSmsClass() {
		return m_sNoticeSmsClass;
	}
	public static String getNoticeRecipientSmsInfo() {
		return m_sNoticeRecipientSmsInfo;
	}


	/**
	 * In milliseconds; it stays 0 when use.notice or use.notice.term is off.
	 */
	public static int getNoticeTerm() {
		return m_iNoticeTerm;
	}
	
	public static boolean useNoticeTestSendmode() {
		return m_SNoticeTestSendmode;
	}
	
	public static boolean useNoticeTerm() {
		return m_bUseNoticeTerm;
	}
	
	public static boolean useNoticeServiceError() {
		return m_bUseNoticeServiceError;
	}
	
	/**
	 * These connection values are null when use.notice is off or when neither the notice key nor
	 * the global.conf key is set.
	 */
	public static String getNoticeDBServer() {
		return m_sNoticeDBServer;
	}
	public static String getNoticeJDBCDriver() {
		return m_sNoticeJDBCDriver;
	}
	public static String getNoticeJDBCUrl() {
		return m_sNoticeJDBCUrl;
	}
	public static String getNoticeJDBCUser() {
		return m_sNoticeJDBCUser;
	}
	public static String getNoticeJDBCPassword() {
		return m_sNoticeJDBCPassword;
	}


	/**
	 * Raw, unparsed global.conf text; null until init has run.
	 */
	public static String getGlobalContent() {
		return globalContent;
	}
	
	/**
	 * Read from notice.userid only when use.notice is on; otherwise null, because the field has no
	 * initializer.
	 */
	public static String getSmsUserID() {
		return m_sNoticeSmsUserID;
	}
	
	/**
	 * Read from notice.collback only when use.notice is on; otherwise null.
	 */
	public static String getSmsCollback() {
		return m_sNoticeSmsCollback;
	}
	
	
	
}
