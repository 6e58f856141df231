package com.ralbefen.sw.security.initech;

import com.initech.safedb.SimpleSafeDB;
import com.ralbefen.sw.security.DataSecurityInterface;

import java.util.Properties;

/**
 * initech secure db를 이용한 데이터 암복호화 클래스
 * wiseproperty에 data.security.initech.table 에 암호화에 사용 될 tablename을 세팅(기본 : SAFEDB.POLICY)
 * wiseproperty에 data.security.initech.safedbuserid 에 safedb user id를 세팅(기본 : SAFEDB)
 */
public class InitechDataSecurity implements DataSecurityInterface {
    
    // safedb user id
    String m_sSafedbUserId;
    // safedb tablename
    String m_sTableName;
    // 문자 인코딩 형식 
    String m_sCharset;
    
    // 초기화시 세팅 되는 로그인 여부
    boolean m_bIsLogin;
    
    SimpleSafeDB m_ssdb;
    
    /** 
     * 데이터 암호화
     */
    public String encode(String p_sValue, String p_sSecurityKey) throws Exception{
    		
    		// login fail
    		if (!m_bIsLogin) {
    			// Returns null instead of throwing when setConfig was never called or the login
    			// failed, so callers must handle a null result.
    			return null;
    		}
    		
    		// A null value throws NullPointerException here, because this class has no null or
    		// empty check.
    		byte[] orgStr = "".equals(m_sCharset) ? p_sValue.getBytes() : p_sValue.getBytes(m_sCharset);
    		
    		// encrypting
		byte[] resultValue = m_ssdb.encrypt(m_sSafedbUserId,m_sTableName, p_sSecurityKey,  orgStr);
    		
		return new String(resultValue);
    }
	
    /** 
     * 데이터 복호화
     */
    public String decode(String p_sValue, String p_sSecurityKey) throws Exception{

		// login fail
		if (!m_bIsLogin) {
			return null;
		}
		
		byte[] orgStr = p_sValue.getBytes();
		
		// decrypting
		byte[] resultValue = m_ssdb.decrypt(m_sSafedbUserId, m_sTableName, p_sSecurityKey, orgStr);

		// An empty charset, the default when the property is absent, uses the platform default
		// charset. Otherwise the named charset is used, and an unknown name throws.
		if ("".equals(m_sCharset)) {
			return new String(resultValue);
		} else {
			return new String(resultValue, m_sCharset);
		}
    }
    
    /**
     * 프로퍼티 정보 가져옴
     * set table name, safedb user id, charset
     * SimpleSafeDB 로그인
     * 
     * @param prop
     * @throws Exception
     */
    public void setConfig(Properties prop) throws Exception{
    
    		m_sTableName = prop.getProperty("data.security.initech.table", "SAFEDB.POLICY");
    		m_sSafedbUserId = prop.getProperty("data.security.initech.safedbuserid", "SAFEDB");
    		m_sCharset = prop.getProperty("data.security.initech.charset", "");
    		
    		System.out.println("data.security.initech.table: " + m_sTableName);
    		System.out.println("data.security.initech.safedbuserid: " + m_sSafedbUserId);
    		System.out.println("data.security.initech.charset: " + m_sCharset);

			try {
				// Keeps the instance from an earlier setConfig call, but logs in again each time.
				if (m_ssdb == null) {
					m_ssdb = SimpleSafeDB.getInstance();
				}
				
				m_bIsLogin = m_ssdb.login();
			} catch (Exception e) {
				System.out.println(" * SimpleSafeDB Login Fail!!");
				e.printStackTrace();
				m_bIsLogin = false;
			}
    }
    
}
