/*
 * Encrypts and decrypts values according to their column name, using a DataSecurityInterface
 * implementation and a column-to-key table that are both read from security.properties when the
 * single instance is built. Each static encrypt or decrypt method first checks whether the mode is
 * on; if it is off, the method returns its input untouched. Names are looked up through
 * getColumnKey, and only columns that have a key are passed to encryptString or decryptString.
 * Maps, lists of maps, objects with get/set pairs, lists of such objects and JDBC result columns
 * all route their String values through this same lookup, and maps and objects are changed in
 * place.
 */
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

public class DataSecurity2 {
	/**
	 * Assigned inside the constructor rather than at declaration, because the constructor runs
	 * from the next field's initializer and needs a logger before anything else.
	 */
	private static Logger logger;
	private static DataSecurity2 dataSecurity = new DataSecurity2();

	private static Properties prop;
	
	private DataSecurityInterface security;

	private boolean g_bIsDataSecurity;
	/**
	 * Stores each configured column name exactly as written, plus a "LENGTH" entry that holds the
	 * number of comma-separated entries. Because lookups are upper-cased, only names written in
	 * upper case can ever match.
	 */
	private SingleModel g_smDataTypes; // column name -> security key
	/**
	 * Lets getColumnKey tell a real column called LENGTH apart from the count entry that shares
	 * its key.
	 */
	private boolean g_bIsLengthColumn; // true when LENGTH is itself a configured column
	
	/**
	 * Runs exactly once, from the static field above. Any exception is printed; with the mode on
	 * it is rethrown, so the class fails instead of nulling every value.
	 */
	private DataSecurity2(){
		if(prop == null){
			try{
				logger = Logger.getLogger(DataSecurity2.class);
				logger.info(" * Start DataSecurity .. ");
				prop = new Properties();
				// If the resource is missing this stream is null, so load throws. The catch below
				// then leaves the mode off, since the flag is still false at that point.
				InputStream isProp = this.getClass().getResourceAsStream("/security.properties");
				try{
					prop.load(isProp);
				}finally{
					if(isProp != null) isProp.close();
				}
				
				// The comparison ignores case, so "ON" also enables the mode; a missing property
				// counts as "off".
				g_bIsDataSecurity = "on".equals(prop.getProperty("data.security.run", "off").toLowerCase())?true:false;
				
				if(g_bIsDataSecurity){
					String classname = prop.getProperty("data.security.class", "");
					// The class needs a public no-argument constructor and must implement
					// DataSecurityInterface. An empty or unknown name throws here, and because the
					// mode is already on, construction fails.
					security = (DataSecurityInterface)(Class.forName(classname).newInstance());
					security.setConfig(prop);
					
					g_smDataTypes = new SingleModel("Data security types");
					// The expected format is "COLUMN:key,COLUMN:key". split never returns null,
					// and an empty property yields one empty entry, so the null check never skips
					// anything.
					String[] saDbTargetTypes = prop.getProperty("data.security.db.columns", "").split(",");
					if(saDbTargetTypes != null){
						// For example, "CUSTOMERNM:k1,CUSTOMERKEY:k2" stores LENGTH=2, then
						// CUSTOMERNM=k1 and CUSTOMERKEY=k2.
						g_smDataTypes.put("LENGTH",saDbTargetTypes.length);
						for(int dataCnt=0; dataCnt < saDbTargetTypes.length; dataCnt++){
							String[] saDbTargetTypeValues = saDbTargetTypes[dataCnt].split(":");
							if(saDbTargetTypeValues !=null){
								if(saDbTargetTypeValues.length > 0){
									if("LENGTH".equals(saDbTargetTypeValues[0])) g_bIsLengthColumn = true;
									// An entry without a colon is still registered, with an empty
									// key, so that column is encoded with "".
									g_smDataTypes.put(saDbTargetTypeValues[0], (saDbTargetTypeValues.length > 1)? saDbTargetTypeValues[1]:"");
								}
							}
						}
					}
				}
				logger.info("* create instance DataSecurity. " + (g_bIsDataSecurity ? " mode on.":" mode off"));
			}catch(Exception e){
				e.printStackTrace();
				if(g_bIsDataSecurity) throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}
	
	public static DataSecurity2 getInstance(){
		return dataSecurity;
	}
	
	/**
	 * Null when the mode is off, because the table is only built when the mode is on.
	 */
	public static SingleModel getDataTypeModel(){
		return getInstance().g_smDataTypes;
	}
	
	public boolean isDataSecurity(){
		return g_bIsDataSecurity;
	}
	
	public String encryptString(String p_sValue, String p_sSecurityKey) throws Exception {
		if(p_sValue == null) return null;
		// A value made only of whitespace comes back as "" and is never passed to the
		// implementation.
		if(p_sValue.trim().length() <= 0) return "";
		return security.encode(p_sValue, p_sSecurityKey);
	}
	
	public String decryptString(String p_sValue, String p_sSecurityKey) throws Exception {
		if(p_sValue == null) return null;
		if(p_sValue.trim().length() <= 0) return "";
		return security.decode(p_sValue, p_sSecurityKey);
	}
	
	/**
	 * Returns null for a column that is not secured, and a non-null key (possibly "") for one that
	 * is. Only call this with the mode on, because the table is null otherwise. For example,
	 * "length" gives null unless LENGTH was configured as a real column.
	 */
	public String getColumnKey(String p_sColumnName){
		if(!g_smDataTypes.containsKey(p_sColumnName.toUpperCase())
				|| ("LENGTH".equals(p_sColumnName.toUpperCase()) && !g_bIsLengthColumn))
			return null;
		String sSecurityKey = StringUtils.defaultIfEmpty(g_smDataTypes.getString(p_sColumnName.toUpperCase()), "");
		return sSecurityKey;
	}
	
	/**
	 * If the implementation throws, the exception is logged and null is returned in place of the
	 * value.
	 */
	public static String encrypt(String p_sValue,String p_sSecurityKey){
		if(!isDataSecurityRun())
			return p_sValue;
		String sReturn = null;
		try{
			sReturn = getInstance().encryptString(p_sValue, p_sSecurityKey);
		}catch(Exception e){
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturn;
	}
	
	public static String decrypt(String p_sValue,String p_sSecurityKey){
		if(!isDataSecurityRun())
			return p_sValue;
		String sReturn = null;
		try{
			sReturn = getInstance().isDataSecurity() ? getInstance().decryptString(p_sValue, p_sSecurityKey) : p_sValue;
		}catch(Exception e){
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * Underscores are removed before the lookup, so "customer_nm" resolves to the CUSTOMERNM
	 * entry. Unlisted columns pass through unchanged, and a failed decode returns null.
	 */
	public static String decryptData(String p_sValue, String p_sColumnName){
		if(!isDataSecurityRun())
			return p_sValue;

		String sReturnValue = null;
		try{
			String sKey = getInstance().getColumnKey(p_sColumnName.replaceAll("_", ""));
			if (sKey == null) {
				return p_sValue;
			}
			
			sReturnValue = getInstance().decryptString(p_sValue, sKey);
		}catch(Exception e){
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturnValue;
	}
	
	public static String encryptData(String p_sValue, String p_sColumnName){
		if(!isDataSecurityRun())
			return p_sValue;

		String sReturnValue = null;
		try{
			String sKey = getInstance().getColumnKey(p_sColumnName.replaceAll("_", ""));
			if (sKey == null) {
				return p_sValue;
			}
			
			sReturnValue = getInstance().encryptString(p_sValue, sKey);
		}catch(Exception e){
			logger.info(e.getMessage());
			e.printStackTrace();
		}
		return sReturnValue;
	}

	public static boolean isDataSecurityRun(){
		return getInstance().isDataSecurity();
	}
	
	/**
	 * @method name	: encryptMapValue(Map p_map)
	 * @return 		: Map
	 * @description 	: Map 데이터중 해당하는 컬럼의 값을 암호화하여 리턴
	 * @param p_map
	 * @return
	 */
	public static Map encryptMapValue(Map p_map) {
		// Map keys must be Strings because of the cast below. Only String values of listed columns
		// are touched, and every put replaces the value of a key that already exists.
		if(!isDataSecurityRun())
			return p_map;
		
		if(getDataTypeModel() == null) return p_map;
		if(p_map == null) return p_map;
				
		Set mapKey = p_map.keySet();
		Iterator itoKey = mapKey.iterator();
		
		while(itoKey.hasNext()){
			String keyName = (String)itoKey.next();
			if( p_map.get(keyName) instanceof String){
				String valueName = (String)p_map.get(keyName);
				
				try{
					// The key is normalized here the same way encryptData does it, for example
					// "customer_nm" becomes "CUSTOMERNM".
					String sSecurityKey = getInstance().getColumnKey(keyName.toUpperCase().replaceAll("_", ""));
					if (sSecurityKey == null)
						continue;
					p_map.put(keyName	, encrypt(valueName,sSecurityKey));
				}catch(Exception e){
					// The value is set to null, so a half-processed entry is not left in the map.
					p_map.put(keyName	, null );
					logger.debug("error sMethodName: " + keyName);
					e.printStackTrace();
				}
			}
		}
		return p_map;
	}
	/**
	 * @method name	: decryptMapValue(Map p_map)
	 * @return 		: Map
	 * @description 	: Map 데이터중 해당하는 컬럼의 값을 복호화하여 리턴
	 * @param p_map
	 * @return
	 */
	public static Map decryptMapValue(Map p_map) {
		if(!isDataSecurityRun())
			return p_map;
		
		if(getDataTypeModel() == null) return p_map;
		if(p_map == null) return p_map;
		
		Set mapKey = p_map.keySet();
		Iterator itoKey = mapKey.iterator();
		
		while(itoKey.hasNext()){
			String keyName = (String)itoKey.next();
			if( p_map.get(keyName) instanceof String){
				String valueName = (String)p_map.get(keyName);
				
				try{
					String sSecurityKey = getInstance().getColumnKey(keyName.toUpperCase().replaceAll("_", ""));
					if (sSecurityKey == null)
						continue;
					p_map.put(keyName,  decrypt(valueName,sSecurityKey));
				}catch(Exception e){
					p_map.put(keyName, null);
					logger.debug("error sMethodName: " + keyName);
					e.printStackTrace();
				}
			}
		}
		return p_map;
	}
	
	/**
	 * @method name	: encryptListValue(List p_list)
	 * @return 		: List
	 * @description 	: List 데이터중 해당하는 컬럼의 값을 암호화하여 리턴
	 * @param p_list
	 * @return
	 */
	public static List encryptListValue(List p_list) {
		// Every element must be a Map. Null elements pass through because encryptMapValue returns
		// early on null, and each element is changed in place.
		if(!isDataSecurityRun())
			return p_list;
		
		if(p_list == null) return p_list;
		for(int i=0;i<p_list.size();i++)
			encryptMapValue((Map)p_list.get(i));
		return p_list;
	}
	
	/**
	 * @method name	: decryptListValue(List p_list)
	 * @return 		: List
	 * @description 	: List 데이터중 해당하는 컬럼의 값을 복호화하며 리턴
	 * @param p_list
	 * @return
	 */
	public static List decryptListValue(List p_list) {
		if(!isDataSecurityRun())
			return p_list;
		
		if(p_list == null) return p_list;
		for(int i=0;i<p_list.size();i++)
			decryptMapValue((Map)p_list.get(i));
		return p_list;
	}
	
	/**
	 * @method name	: encryptVoList(List p_list)
	 * @return 		: List
	 * @description 	: List 데이터중 해당하는 값을 암호화하여 리턴
	 * @param p_list
	 * @return
	 */
	public static List encryptVoList(List p_list) {
		if(!isDataSecurityRun())
			return p_list;
		
		if(p_list == null) return p_list;
		for(int i=0;i<p_list.size();i++)
			encrypt(p_list.get(i));
		return p_list;
	}
	/**
	 * @method name	: decryptVoList(List p_list)
	 * @return 		: List
	 * @description 	: List 데이터중 해당하는 값을 복호화하여 리턴
	 * @param p_list
	 * @return
	 */
	public static List decryptVoList(List p_list) {
		if(!isDataSecurityRun())
			return p_list;
		
		if(p_list == null) return p_list;
		for(int i=0;i<p_list.size();i++)
			decrypt(p_list.get(i));
		return p_list;
	}
	
	/**
	 * @method name	: encrypt(Object p_class)
	 * @return 		: void
	 * @description 	: VO 안에 맴버변수 해당하는 컬럼값을 암호화 하여 설정
	 * @param p_class
	 */
	public static void encrypt(Object p_class) {
		if(!isDataSecurityRun())
			return;
		if(getDataTypeModel() == null) return;
		if(p_class == null) return;
		
		Method[] mothod = p_class.getClass().getMethods();
		for(int i=0; i < mothod.length;i++){
			try{
				// Only the "set" prefix is removed, so
				// setCustomerNm gives CUSTOMERNM. Underscores are not removed here.
				if(mothod[i].getName().startsWith("set")){
					String sVoColumnName = mothod[i].getName().substring(3).toUpperCase();
					try{
						String sSecurityKey = getInstance().getColumnKey(sVoColumnName);
						if (sSecurityKey != null) {
							// Only "getX" is tried, so a property whose reader is named "isX"
							// throws here and is skipped by the catch below.
							Method getMethod =p_class.getClass().getMethod(mothod[i].getName().replaceFirst("set", "get") , null);
							// Each property fails on its own: an error is printed and the loop
							// goes on to the next method.
							mothod[i].invoke(p_class, encrypt((String)getMethod.invoke(p_class ,null) , sSecurityKey));
						}
					} catch (Exception e) {
						System.out.println("error sMethodName: " + sVoColumnName);
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @method name	: decrypt(Object p_class)
	 * @return 		: void
	 * @description 	: VO 안에 맴버변수 해당하는 컬럼값을 복호화 하여 설정
	 * @param p_class
	 */
	public static void decrypt(Object p_class) {
		if(!isDataSecurityRun())
			return;
		if(getDataTypeModel() == null) return;
		if(p_class == null) return;
				
		Method[] mothod = p_class.getClass().getMethods();
		
		for(int i=0; i < mothod.length;i++){
			try{
				if(mothod[i].getName().startsWith("set")){
					String sVoColumnName = mothod[i].getName().substring(3).toUpperCase();
					try{
						String sSecurityKey = getInstance().getColumnKey(sVoColumnName);
						if (sSecurityKey != null) {
							Method getMethod =p_class.getClass().getMethod(mothod[i].getName().replaceFirst("set", "get") , null);
							mothod[i].invoke(p_class, decrypt((String)getMethod.invoke(p_class ,null) , sSecurityKey));
						}
					} catch (Exception e) {
						System.out.println("error sMethodName: " + sVoColumnName);
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the column label, which is the SQL alias if one is given, with the JDBC 1-based index.
	 * decryptData then strips underscores, so "CUSTOMER_NM" matches CUSTOMERNM.
	 */
	public static String decryptData(ResultSetMetaData p_rsmd, int p_nIndex, String p_sValue) throws SQLException{
		if(!isDataSecurityRun())
			return p_sValue;
		
		if(p_rsmd == null) return p_sValue;
		
		return decryptData(p_sValue, p_rsmd.getColumnLabel(p_nIndex).toUpperCase());
	}
	/**
	 * Runs round trips through whatever implementation is configured. With the mode off, every
	 * line just prints its input.
	 */
	public static void main(String[] args) {
		String value = "홍길동";
		String seed = "TEST_SEED";
		
		try{
			System.out.println("############################################################");
			String enc_value = encrypt(value, seed);
			System.out.println(enc_value);
			String dec_val = decrypt(enc_value, seed);
			System.out.println(dec_val);
			System.out.println("############################################################");
			value = "CUSTOMERNAME test";
			// This fixed string is only decrypted, so the output depends on the configured
			// implementation and key.
			enc_value = "DURprYZ0XPM=";
			System.out.println(enc_value);
			System.out.println(decryptData(enc_value, "CUSTOMERNM"));
			System.out.println("############################################################");
			value = "CUSTOMERKEY test";
			enc_value = encryptData(value, "CUSTOMERKEY");
			System.out.println(enc_value);
			System.out.println(decryptData(enc_value, "CUSTOMERKEY"));
			System.out.println("#############################[ map test ]###############################");
			SingleModel sm = new SingleModel("tester");
			sm.set("CUSTOMEREMAIL","tester@mail.example");
			sm.set("CUSTOMERKEY","01000000000");
			sm.set("CUSTOMERNAME", "홍길동");
			// The SingleModel is passed in as a Map, so its listed String entries are replaced in
			// place and then restored by decryptMapValue.
			encryptMapValue(sm);
			System.out.println(sm.toString());
			System.out.println(">>>>>>");
			decryptMapValue(sm);
			System.out.println(sm.toString());
			System.out.println("#############################[ list test ]###############################");
			System.out.println("########################################################");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
