package com.ralbefen.common.security;

import java.util.Properties;

/**
 * 앞/뒤단에서 개별 메일별 ATTACH FILE에 대한 개인화 작업이 필요하지 않는 단순 보안 처리 배징기
 *
 */
public class NoneMailSecurity implements MailSecurity {
    /**
     * Pass-through implementation. Both string-key encode overloads return html unchanged and
     * ignore the file path and key. setAdditionalConfig does nothing.
     */
    public NoneMailSecurity() {
    }

    /**
     *
     * @param html 서식 문서의 전체 텍스트
     * @param filePath
     */
    @Override
    public String encode(final String html, final String filePath) throws Exception {
        return html;
    }

    /**
     *
     * @see com.ralbefen.common.security.MailSecurity#encode(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String encode(final String html, final String filePath, final String key) throws Exception {
        return html;
    }

    @Override
    public void setAdditionalConfig(Properties prop) throws Exception {
    }

	@Override
	public String encode(String html, String filePath, String[] attachFileKey)
			throws Exception {
		// Returns null, not html, so callers of this overload must handle null.
		return null;
	}
}
