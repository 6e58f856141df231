package com.ralbefen.common.security;

import java.util.Properties;

/**
 * 앞/뒤단에서 개별 메일별 ATTACH FILE에 대한 개인화 작업이 필요하지 않는 단순 보안 처리 배징기
 *
 */
public interface MailSecurity {
	/**
	 * The first two encode overloads take no key or one key. The third takes per-attachment keys.
	 */
	public String encode(final String html, final String filePath) throws Exception;

	public String encode(final String html, final String filePath, final String securityKey) throws Exception;

	public String encode(final String html, final String filePath, String[] attachFileKey) throws Exception;

	/**
	 * Carries settings specific to the implementation.
	 */
	public void setAdditionalConfig(Properties prop) throws Exception;

}
