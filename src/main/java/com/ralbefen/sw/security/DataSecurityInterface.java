package com.ralbefen.sw.security;

import java.util.Properties;

/**
 * The implementation is created by reflection from data.security.class.
 */
public interface DataSecurityInterface {
	public String encode(String clearText,String p_sSecurityKey) throws Exception;

	public String decode(String encodeText,String p_sSecurityKey) throws Exception;
	
	/**
	 * @method name : setConfig(Properties prop)
	 * @description : 보안 설정(security.properties)을 전달
	 */
	public void setConfig(Properties prop) throws Exception;

}
