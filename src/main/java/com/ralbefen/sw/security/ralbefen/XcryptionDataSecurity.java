package com.ralbefen.sw.security.ralbefen;

import com.ralbefen.common.xutil.cryption.xCryption;
import com.ralbefen.sw.security.DataSecurityInterface;

import java.util.Properties;

/**
 * 
 * Xcryption을 이용한 데이터 암복호화 클래스
 */
public class XcryptionDataSecurity implements DataSecurityInterface {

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

		// The seed comes first here, unlike Aria.encrypt. p_sSecurityKey is ignored, so setConfig
		// must run first.
		return xCryption.encrypt(g_sSecurityValue, p_sValue);
    }
    
    /** 
     * 데이터 복호화
     */
    public String decode(String p_sValue, String p_sSecurityKey) throws Exception{

		if (p_sValue==null || "".equals(p_sValue)) {
			return null;
		}
		
		return xCryption.decrypt(g_sSecurityValue, p_sValue);
    }
    
    /**
     * 프로퍼티 정보 가져옴
     * 암/복호화에 사용되는 seed 값 세팅
     * 
     * @param prop
     * @throws Exception
     */
    public void setConfig(Properties prop) throws Exception{
    		// Same property as AriaDataSecurity. There is no built-in seed, so it must be set.
    		g_sSecurityValue = prop.getProperty("data.security.xcryption.seed");
    		if (g_sSecurityValue == null) throw new Exception("data.security.xcryption.seed is not set");
    }
    
}
