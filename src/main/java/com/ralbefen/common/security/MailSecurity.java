package com.ralbefen.common.security;

import java.util.Properties;

/**
 * Implementations are created by reflection through a no-arg constructor and must get
 * setAdditionalConfig before encode.
 */
public interface MailSecurity {
	/**
	 * 고객정보를 키값으로 Mail 문서를 암호화한다.
	 * @param msg Mail 문서
	 * @param securityKey 고객정보
	 * @return 암호화된 Mail 문서
	 * @throws Exception
	 */
	public String encode(String msg, String securityKey) throws Exception;
	
	/**
	 * @param msg	Mail 문서
	 * @param securityKey	고객정보
	 * @return 암호화된 Mail 문서
	 * @throws Exception
	 */
	public String encode(String msg, String securityKey, String AttachFileName) throws Exception;
	
	/**
	 * mail security 클래스에서 사용하는 추가설정 값을 Properties 객체로 넘겨줄 때 사용
	 * 
	 * @throws Exception 
	 */
	public void setAdditionalConfig(Properties prop) throws Exception;
}
