package com.ralbefen.sw.polling;

import com.ibatis.common.resources.Resources;
import com.ralbefen.common.util.StringUtil;
import com.ralbefen.sw.lib.data.SingleModel;

import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * 폴링 관련 configuration
 * 
 */
public class PollingConstDef {

	/**
	 * The key set is fixed here. set() rejects any key not listed, so every new setting needs an
	 * entry below.
	 */
	private static final SingleModel configData = new SingleModel("polling config data");

	static {
		// 커뮤니케이션용 버퍼사이즈
		configData.set("POLLING_COMM_BUFFER_SIZE", null);

		// 폴링메시지 체크 최대 실패횟수
		configData.set("POLLING_MSG_CHECK_CNT", null);

		// 폴링메시지 대기시간
		configData.set("POLLING_WAIT_TIME", null);
		
		// Active/standby 기능을 수행할 Main Class Name
		configData.set("POLLING_CALL_SET_CLASS", null);
		// 해당 Class Method Name
		configData.set("POLLING_CALL_SET_FUNC", null);
	
		// Active/Standby 상태를 가져올 Main Class Name
		configData.set("POLLING_CALL_GET_CLASS", null);
		// 해당 Class Method Name
		configData.set("POLLING_CALL_GET_FUNC", null);

		//로컬 서버 아이디
		configData.set("POLLING_SERVER_ID", null);
		//로컬 서버 IP
		configData.set("POLLING_SERVER_IP", null);
		//로컬 서버 PORT
		configData.set("POLLING_SERVER_PORT", null);

		//상대 서버 아이디
		configData.set("POLLING_CONTACT_SERVER_ID", null);
		//상대 서버 IP
		configData.set("POLLING_CONTACT_IP", null);
		//상대 서버 PORT
		configData.set("POLLING_CONTACT_PORT", null);

		//db 정보
		configData.set("POLLING_DB_KIND", null);

		//db 접속상태 체크여부(on / off)
		configData.set("POLLING_CHECK_DB_CONNECT", null);
		//log4j 경로
		configData.set("LOG4J_CONF_PATH", null);
		
		//폴링 서버가 실행할 기동 모드
		configData.set("POLLING_START_MODE", null);
		
		//서버의 폴링 상태 정보
		configData.set("POLLING_SERVER_INFO", null);
		
		// 현재 폴링서버 시스템 상태에 대한 설정
		configData.set("POLLING_IS_ACTIVE", null);
	}

	/**
	 * 폴링 설정용 데이터를 로드한다.
	 * @param strConfPath 폴링 Configuration 파일 경로
	 * @param strIsActiveMode 폴링서버의 기동 모드
	 * @return 성공여부
	 */
	public static boolean loadConf(String strConfPath, String strIsActiveMode)
	{
		try {
			Properties _prop = new Properties();
			// The path is loaded as a classpath resource, not as a file path.
			Reader confReader = Resources.getResourceAsReader(strConfPath);
			try {
				_prop.load(confReader);
			} finally {
				confReader.close();
			}

			String sWiseuHome = System.getProperty("wiseu.home");
			// wiseu.home must be set and non-blank. Its value replaces every ${WU_HOME} in the
			// loaded properties.
			if (sWiseuHome == null) {
				throw new Exception("wiseu.home not specified");
			} else {
				sWiseuHome = sWiseuHome.trim();
				if (sWiseuHome.equals("")) {
					throw new Exception("wiseu.home invalid");
				}
			}

			Set keySet = configData.keySet();
			String keyStr = "";

			Iterator keys = keySet.iterator();
			for (int j = 0; j < keySet.size(); j++) {
				Object o = keys.next();
				keyStr = o.toString();
				// These three are runtime state, filled by code, so the file cannot supply them.
				if(keyStr.equals("POLLING_START_MODE") ||
						keyStr.equals("POLLING_SERVER_INFO") ||
						keyStr.equals("POLLING_IS_ACTIVE"))
					continue;
				// A missing property becomes an empty string, not null. Values are trimmed before
				// substitution.
				configData.set(keyStr,
						StringUtil.replaceNull(_prop.getProperty(keyStr),"").trim().replace("${WU_HOME}", sWiseuHome)
					);
			}
		} catch (Exception e) {
			// On failure, keys already set keep their new values, and the start mode is left
			// unchanged.
			System.out.println(e.toString());
			return false;
		}
		set("POLLING_START_MODE", StringUtil.replaceNull(strIsActiveMode,"").toUpperCase().equals("ACTIVE") ? true : false);
		return true;
	}

	public static void set(String key, Object value)
	{
		// Unknown keys throw instead of silently adding a new setting.
		if (!configData.containsKey(key)) {
			throw new RuntimeException("[RuntimeException in ConstDef]" + " Key(" + key + ") does not match : key is not exist.");
		}
		configData.set(key, value);
	}

	public static String getString(Object key) { return configData.getString(key); }
	public static int getInt(Object key) { return configData.getInt(key); }
	public static boolean getBoolean(Object key) { return configData.getBoolean(key); }
	public static String viewConfig() { return configData.toString(); }
}
