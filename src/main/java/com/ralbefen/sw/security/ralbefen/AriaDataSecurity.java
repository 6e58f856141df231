package com.ralbefen.sw.security.ralbefen;

import com.ralbefen.common.xutil.cryption.aria.Aria;
import com.ralbefen.sw.security.DataSecurityInterface;

import java.util.Properties;

/**
 * 
 * Aria를 이용한 데이터 암복호화 클래스
 * (com.ralbefen.common.security.DataSecurity 의 data.security.class 로도 쓰인다)
 */
public class AriaDataSecurity implements DataSecurityInterface, com.ralbefen.common.security.DataSecurityInterface {

    // 암/복호화에 사용되는 값
    private String g_sSecurityValue;
    
    /** 
     * 데이터 암호화
     */
    public String encode(String p_sValue, String p_sSecurityKey) throws Exception{
    		
		// Null and empty input both return null, so an empty string does not survive a round trip.
		if (p_sValue==null || "".equals(p_sValue)) {
			return null;
    		}

		// p_sSecurityKey is ignored. The seed from setConfig is used, so setConfig must run first.
		return Aria.encrypt(p_sValue, g_sSecurityValue);
    }
    
    /** 
     * 데이터 복호화
     */
    public String decode(String p_sValue, String p_sSecurityKey) throws Exception{

		if (p_sValue==null || "".equals(p_sValue)) {
			return null;
		}
		
		return Aria.decrypt(p_sValue, g_sSecurityValue);
    }
    
    /**
     * 프로퍼티 정보 가져옴
     * 암/복호화에 사용되는 seed 값 세팅
     * 
     * @param prop
     * @throws Exception
     */
    public void setConfig(Properties prop) throws Exception{
    		// Same property as XcryptionDataSecurity. There is no built-in seed, so it must be set.
    		g_sSecurityValue = prop.getProperty("data.security.xcryption.seed");
    		if (g_sSecurityValue == null) throw new Exception("data.security.xcryption.seed is not set");
    }
    
    /** 
     * 데이터 암호화 (key 로)
     */
    public String encrypt(String plainText, String key) {
		return Aria.encrypt(plainText, key);
    }

    /** 
     * 데이터 복호화 (key 로)
     */
    public String decrypt(String securityText, String key) throws Exception {
		return Aria.decrypt(securityText, key);
    }

    /** 
     * 데이터 암호화 (시크릿 키로)
     */
    public String encrypt(String plainText) {
		return Aria.encrypt(plainText, g_sSecurityValue);
    }

    /** 
     * 데이터 복호화 (시크릿 키로)
     */
    public String decrypt(String securityText) throws Exception {
		return Aria.decrypt(securityText, g_sSecurityValue);
    }

    /**
     * 암/복호화에 사용되는 시크릿 키 세팅
     */
    public void setSecretKey(String secretKey) {
		g_sSecurityValue = secretKey;
    }

}
