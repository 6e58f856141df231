package com.ralbefen.sw.security;

import com.ralbefen.sw.lib.data.SingleModel;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 데이터 보안 처리
 * 
 * 동작
 * 1. data security object 생성
 * 2. data type 읽기
 * 3. on/off 따라 기능 처리
 * 4. encrypt/decrypt 수행 
 * 
 */
public class DataSecurity {
	// logger
	private static Logger logger;
	/**
	 * Static fields are initialized in textual order. logger and prop must keep no initializer, or
	 * a field declared after this line would overwrite what the constructor set.
	 */
	private static DataSecurity dataSecurity = new DataSecurity();
	
	//-- 설정 properties
	private static Properties prop;
	
	//-- Data security별 암호화/복호화 처리 class
	private DataSecurityInterface security;
	
	//-- data security mode : true(on), false(off). default off
	private boolean g_bIsDataSecurity;
	
	//-- data 보안 처리 컬럼명 : header. 기본 설정 파일로 확인
	private SingleModel g_smDataTypes;
	
	//-- LENGTH 항목이 설정 컬럼으로 지정되었는지 여부
	private boolean g_bLengthConfigured;
	
	/**
	 * singleton class. class instance 생성
	 */
	private DataSecurity(){
		if (prop == null) {
			try {
				logger = Logger.getLogger(DataSecurity.class);
				logger.info(" * Start DataSecurity .. ");
				prop = new Properties();
				// The file is read from the classpath root. If it is missing, load fails, the
				// catch below handles it, and the mode stays off.
				InputStream isProp = getClass().getResourceAsStream("/security.properties");
				try {
					prop.load(isProp);
				} finally {
					if(isProp != null) isProp.close();
				}
				
				//-- data security 기능 on
				g_bIsDataSecurity = "on".equals(prop.getProperty("data.security.run", "off").toLowerCase()); 
				
				//-- on인 경우만 처리
				if(g_bIsDataSecurity){
					String classname = prop.getProperty("data.security.class", ""); 
					// The named class must implement DataSecurityInterface and have a public
					// no-argument constructor.
					security = (DataSecurityInterface) Class.forName(classname).newInstance();
					security.setConfig(prop);
					
					//-- data type 구성 : database 항목에 대해 name:key 타입으로 구성하며 header에 대해서만 지원
					g_smDataTypes = new SingleModel("Data security types");
					// Format is "NAME:KEY,NAME:KEY". For example, "CUSTOMERNM:k1,SENDER" maps
					// CUSTOMERNM to "k1" and SENDER to "". Lookups uppercase the name and callers
					// strip underscores, so names must be configured in that form to be found.
					String[] saDbTargetTypes = prop.getProperty("data.security.db.columns", "").split(",");
					if(saDbTargetTypes != null){
						g_smDataTypes.put("LENGTH", saDbTargetTypes.length);
						for(int dataCnt=0;dataCnt<saDbTargetTypes.length;dataCnt++){
							String[] saDbTargetTypeValues = saDbTargetTypes[dataCnt].split(":"); 
							if(saDbTargetTypeValues != null && saDbTargetTypeValues.length > 0){
								g_smDataTypes.put(saDbTargetTypeValues[0], saDbTargetTypeValues.length>1? saDbTargetTypeValues[1]:""); 
								if("LENGTH".equals(saDbTargetTypeValues[0])) g_bLengthConfigured = true;
							} 
						}
					}
				}
				logger.info("* create instance DataSecurity."+ (g_bIsDataSecurity? " mode on." : " mode off"));
			} catch(Exception e) {
				// A setup failure is printed. With the mode on it also fails the class, so no
				// value is handed out unciphered or as null.
				e.printStackTrace();
				if (g_bIsDataSecurity) throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * singleton method
	 * @return
	 */
	public static DataSecurity getInstance(){
		return dataSecurity;
	}

	/**
	 * data type map
	 * @return
	 */
	public static SingleModel getDataTypeModel(){
		return dataSecurity.g_smDataTypes;
	}
	/**
	 * data security on/off 정보
	 * @return
	 */
	public boolean isDataSecurity() {
		return g_bIsDataSecurity;
	}

	/**
	 * 해당 값들에 대해 암호화
	 * 
	 * @param p_sValue
	 * @param p_sSecurityKey
	 * @return
	 * @throws Exception
	 */
	public String encryptString(String p_sValue, String p_sSecurityKey) throws Exception {
		if(p_sValue == null) return null;
		// Blank or whitespace-only input returns "" without calling the cipher, so whitespace is
		// not preserved.
		if(p_sValue.trim().length() <= 0) return "";
		
		return security.encode(p_sValue, p_sSecurityKey);
	}
	
	/**
	 * 해당 값들에 대해 복호화
	 * 
	 * @param p_sValue
	 * @return
	 */
	public String decryptString(String p_sValue, String p_sSecurityKey) throws Exception {
		if(p_sValue == null) return null;
		if(p_sValue.trim().length() <= 0) return "";
		
		return security.decode(p_sValue, p_sSecurityKey);
	}
	
	/**
	 * database data column명에 대한 security key 검색. 
	 * 
	 * @param p_sColumnName
	 * @return
	 */
	public String getColumnKey(String p_sColumnName){
		// null means the column is not configured, and callers leave the value unchanged. A
		// configured column with no key yields "" and is still passed to the cipher. The name must
		// not be null.
		if(!g_smDataTypes.containsKey(p_sColumnName.toUpperCase())) return null; 
		if("LENGTH".equals(p_sColumnName.toUpperCase()) && !g_bLengthConfigured) return null;
		String sSecurityKey = StringUtils.defaultIfEmpty(g_smDataTypes.getString(p_sColumnName.toUpperCase()),"");
		return sSecurityKey;
	}
	
	/**
	 * 값 암호화. 예외처리
	 * 
	 * @param p_sValue
	 * @return
	 */
	public static String encrypt(String p_sValue, String p_sSecurityKey){
		// With the mode off the value passes through unchanged. Any exception turns the result
		// into null, not the original value.
		if(!isDataSecurityRun()) return p_sValue; 
		
		String sReturn = null; 
		
		try {
			sReturn = DataSecurity.getInstance().encryptString(p_sValue, p_sSecurityKey);
		} catch (Exception e) {
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturn;
	}
	
	/**
	 * 값 복호화. 예외처리.
	 * 
	 * @param p_sValue
	 * @return
	 */
	public static String decrypt(String p_sValue, String p_sSecurityKey){
		if(!isDataSecurityRun()) return p_sValue;
		
		String sReturn = null; 
		
		try {
			sReturn = DataSecurity.getInstance().isDataSecurity()?DataSecurity.getInstance().decryptString(p_sValue, p_sSecurityKey) : p_sValue; 
		} catch (Exception e) {
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturn;
	}
	
	/**
	 * 해당값을 column에 맞는 key 정보 검색하여 decrypt 
	 * @param p_sValue
	 * @param p_sColumnName
	 * @return
	 */
	public static String decryptData(String p_sValue, String p_sColumnName) {
		if(!isDataSecurityRun()) return p_sValue;
		
		String sReturnValue = null;
		
		try {
			// Underscores are removed so CUSTOMER_NM and CUSTOMERNM share one key.
			String sKey = DataSecurity.getInstance().getColumnKey(p_sColumnName.replaceAll("_", ""));
			if(sKey == null) return p_sValue;
			sReturnValue = DataSecurity.getInstance().decryptString(p_sValue, sKey);
		} catch (Exception e) {
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturnValue;
	}
	
	/**
	 * 해당값을 column에 맞는 key 정보 검색하여 encrypt하여 return
	 * 
	 * @param p_sValue
	 * @param p_sColumnName
	 * @return
	 */
	public static String encryptData(String p_sValue, String p_sColumnName){
		if(!isDataSecurityRun()) return p_sValue;
		
		String sReturnValue = null;
		
		try {
			String sKey = DataSecurity.getInstance().getColumnKey(p_sColumnName.replaceAll("_", ""));
			if(sKey == null) return p_sValue;
			sReturnValue = DataSecurity.getInstance().encryptString(p_sValue, sKey);
		} catch (Exception e) {
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturnValue;
	}
	
	/**
	 * data security run check
	 * @return
	 */
	public static boolean isDataSecurityRun(){
		return DataSecurity.getInstance().isDataSecurity();
	}
	
	/**
	 * map에 대한 전체 값 encrypt
	 * 
	 * @param p_map
	 * @return
	 */
	public static Map encryptMapValue(Map p_map){
		if(!isDataSecurityRun()) return p_map;
		// null when setup stopped before the column table was built.
		if(getDataTypeModel() == null) return p_map;
		if(p_map == null) return p_map;
		Set mapKey = p_map.keySet();
		Iterator itoKey = mapKey.iterator();
		while(itoKey.hasNext()){
			// Keys must be Strings, otherwise ClassCastException escapes the loop. Only String
			// values are processed, and others stay as they are.
			String keyName = (String)itoKey.next();
			
			if(p_map.get(keyName) instanceof String) {
				String valueName = (String)p_map.get(keyName); 
				try {
					
					//-- 항목에 대한 key 정보 검색
					String sSecurityKey = DataSecurity.getInstance().getColumnKey(keyName.toUpperCase().replaceAll("_", ""));
						//-- key 있으면 encrypt data
						if(sSecurityKey == null) continue;
						// Replacing the value of an existing key is not a structural change, so
						// the keySet iteration stays valid.
						p_map.put(keyName, encrypt(valueName, sSecurityKey));
						
				}catch (Exception e) {
					// On failure the value is cleared rather than left as it was.
					p_map.put(keyName, null);
					logger.debug("error sMethodName: "+keyName );
					e.printStackTrace();
				}
			}
		}
		return p_map;
	}
	
	/**
	 * map에 대한 전체 값 decrypt
	 * 
	 * @param p_map
	 * @return
	 */
	public static Map decryptMapValue(Map p_map){
		if(!isDataSecurityRun()) return p_map;
		if(getDataTypeModel() == null) return p_map;
		if(p_map == null) return p_map;
		Set mapKey = p_map.keySet();
		Iterator itoKey = mapKey.iterator();
		while(itoKey.hasNext()){
			String keyName = (String)itoKey.next();
			
			if(p_map.get(keyName) instanceof String) {
				String valueName = (String)p_map.get(keyName); 
				try {
					
					//-- 항목에 대한 key 정보 검색
					String sSecurityKey = DataSecurity.getInstance().getColumnKey(keyName.toUpperCase().replaceAll("_", ""));
						//-- key 있으면 decrypt data
						if(sSecurityKey == null) continue;
						p_map.put(keyName, decrypt(valueName, sSecurityKey));
						
				}catch (Exception e) {
					p_map.put(keyName, null);
					logger.debug("error sMethodName: "+keyName );
					e.printStackTrace();
				}
			}
		}
		return p_map;
	}
	
	/**
	 * map list에 대해 value 처리
	 * 
	 * @param p_list
	 * @return
	 */
	public static List encryptListValue(List p_list){
		if(!isDataSecurityRun()) return p_list;
		
		if(p_list == null) return p_list;
		
		for(int i=0; i<p_list.size(); i++){
			// Every element must be a Map. Maps are changed in place and the same list is
			// returned.
			encryptMapValue((Map)p_list.get(i));
		}
		
		return p_list;
	}

	/**
	 * map list에 대해 value 처리
	 * 
	 * @param p_list
	 * @return
	 */
	public static List decryptListValue(List p_list){
		if(!isDataSecurityRun()) return p_list;
		
		if(p_list == null) return p_list;
		
		for(int i=0; i<p_list.size(); i++){
			decryptMapValue((Map)p_list.get(i));
		}
		return p_list;
	}
	
	/**
	 * list에 대해 column과 동일 명칭의 value 처리
	 * 
	 * @param p_list
	 * @return
	 */
	public static List encryptVoList(List p_list){
		if(!isDataSecurityRun()) return p_list;
		
		if(p_list == null) return p_list;
		
		for(int i=0; i<p_list.size(); i++){
			encrypt(p_list.get(i));
		}
		
		return p_list;
	}
	
	/**
	 * list에 대해 column과 동일 명칭의 value 처리
	 * 
	 * @param p_list
	 * @return
	 */
	public static List decryptVoList(List p_list){
		if(!isDataSecurityRun()) return p_list;
		
		if(p_list == null) return p_list;
		
		for(int i=0; i<p_list.size(); i++){
			decrypt(p_list.get(i));
		}
		
		return p_list;
	}
	
	/**
	 * vo class에 대한 value 처리
	 * 
	 * @param p_class
	 */
	public static void encrypt(Object p_class){
		if(!isDataSecurityRun()) return;
		if(getDataTypeModel() == null) return;
		if(p_class == null) return;
		String sVoColumnName;
        // Only public methods, including inherited ones.
        Method[] mothod = p_class.getClass().getMethods(); 
        String sSecurityKey;
        
		for(int i=0; i<mothod.length; i++) {
			try {
				if(mothod[i].getName().startsWith("set")){
					// Only the "set" prefix is removed from the name. For example,
					// setCustomerNm becomes CUSTOMERNM.
					sVoColumnName = mothod[i].getName().substring(3).toUpperCase();
					try {
						//-- Vo 정보에 대한 key 정보 검색. null 이면 처리하지 않음.
						sSecurityKey = DataSecurity.getInstance().getColumnKey(sVoColumnName);
						//-- key 있으면 encrypt data
						if(sSecurityKey != null){
							// Needs a public no-argument getter with the same suffix that returns
							// String. Otherwise the exception is printed and the field is left
							// unchanged.
							Method getMethod = p_class.getClass().getMethod(mothod[i].getName().replaceFirst("set", "get"), null);
							// The String cast selects the String overload, which returns null on
							// failure, so the setter then receives null.
							mothod[i].invoke(p_class, encrypt((String)getMethod.invoke(p_class,null), sSecurityKey));
						}
					}catch (Exception e) {
						System.out.println("error sMethodName: "+sVoColumnName );
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * vo class에 대한 value 처리
	 * 
	 * @param p_class
	 */
	public static void decrypt(Object p_class){
		if(!isDataSecurityRun()) return;
		if(getDataTypeModel() == null) return;
		if(p_class == null) return;
		String sVoColumnName;
        Method[] mothod = p_class.getClass().getMethods(); 
        String sSecurityKey;
        
		for(int i=0; i<mothod.length; i++) {
			try {
				if(mothod[i].getName().startsWith("set")){
					sVoColumnName = mothod[i].getName().substring(3).toUpperCase();
					try {
						//-- Vo 정보에 대한 key 정보 검색. null 이면 처리하지 않음.
						sSecurityKey = DataSecurity.getInstance().getColumnKey(sVoColumnName);
						//-- key 있으면 decrypt data
						if(sSecurityKey != null){
							Method getMethod = p_class.getClass().getMethod(mothod[i].getName().replaceFirst("set", "get"), null);
							mothod[i].invoke(p_class, decrypt((String)getMethod.invoke(p_class,null),sSecurityKey));
						}
					}catch (Exception e) {
						System.out.println("error sMethodName: "+sVoColumnName );
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}
	
	/**
	 * select 항목에 대한 복호화 처리
	 * 
	 * @param p_rsmd
	 * @param p_nIndex
	 * @param p_sValue
	 * @return
	 * @throws SQLException
	 */
	public static String decryptData(ResultSetMetaData p_rsmd, int p_nIndex, String p_sValue) throws SQLException{
		if(!isDataSecurityRun()) return p_sValue;
		if(p_rsmd == null) return p_sValue;
		// The column label is used, so an SQL alias decides which key applies. The index is
		// 1-based as in JDBC.
		return decryptData(p_sValue, p_rsmd.getColumnLabel(p_nIndex).toUpperCase());
	}
	
    public static void main(String[] args) {
    	String value = "홍길동";
    	String seed = "test-secret-key";
    	
		try {
			System.out.println("############################################################");
			// Output depends on security.properties. With the mode off every call prints its input
			// unchanged.
			String enc_value = DataSecurity.encrypt(value, seed);
			System.out.println(enc_value);
			
			String dec_val = DataSecurity.decrypt(enc_value, seed);
			System.out.println(dec_val);
			
			System.out.println("############################################################");
			
			value = "CUSTOMERNAME test";
			enc_value = "DURprYZ0XPM=";
			System.out.println(enc_value);
    		System.out.println(DataSecurity.decryptData(enc_value, "CUSTOMERNM"));
    		System.out.println("############################################################");
    		value = "CUSTOMERKEY test";
    		enc_value = DataSecurity.encryptData(value, "CUSTOMERKEY");
    		System.out.println(enc_value);
    		System.out.println(DataSecurity.decryptData(enc_value, "CUSTOMERKEY"));
    		
    		System.out.println("#############################[ map test ]###############################");
    		SingleModel sm = new SingleModel("tester");
    		sm.set("CUSTOMEREMAIL", "user1@mail.example");
    		sm.set("CUSTOMERKEY", "01000000000");
    		sm.set("CUSTOMERNAME", "테스터");
    		DataSecurity.encryptMapValue(sm);
    		System.out.println(sm.toString());
    		System.out.println(">>>>>>");
    		DataSecurity.decryptMapValue(sm);
    		System.out.println(sm.toString());
    		
    		System.out.println("#############################[ list test ]###############################");
    		System.out.println("email 암호화 user2@test.example:" + DataSecurity.encryptData("user2@test.example", "SENDER"));
    		System.out.println("email 암호화 user3@test.example:" + DataSecurity.encryptData("user3@test.example", "SENDER"));
    		System.out.println("email 암호화 1234567:" + DataSecurity.encryptData("1234567", "SECUKEY"));
    		
    		System.out.println("########################################################");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
