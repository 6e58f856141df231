package com.ralbefen.common.security;

/**
 * 암호화/복호화 클래스가 상속받아야 할 Interface
 *
 */
public interface DataSecurityInterface {
	/**
	 * 암호화 작업을 수행한다.
	 * 
	 * @param plainText 평문
	 * @param key 암호화키
	 * @return 암호문
	 */
	public String encrypt(String plainText, String key) throws Exception;

	/**
	 * 복호화 작업을 수행한다.
	 * 
	 * @param securityText 암호문
	 * @param key 암호해독키
	 * @return 평문
	 */
	public String decrypt(String securityText, String key) throws Exception;

	/**
	 * 암호화 작업을 수행한다.
	 * 
	 * @param plainText 평문
	 * @return 암호문
	 */
	public String encrypt(String plainText) throws Exception;

	/**
	 * 복호화 작업을 수행한다.
	 * 
	 * @param securityText 암호문 
	 * @return 평문
	 */
	public String decrypt(String securityText) throws Exception;
	
	/**
	 * 암호화에 사용할 시크릿 키를 설정
	 * @param secretKey 사용할 시크릿 키
	 */
	public void setSecretKey(String secretKey);
}
