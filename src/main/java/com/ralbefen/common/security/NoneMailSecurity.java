/*
 * Implements MailSecurity as a pass-through: both encode overloads return the message unchanged,
 * and configuration properties are accepted but ignored.
 */
package com.ralbefen.common.security;

import java.util.Properties;

public class NoneMailSecurity implements MailSecurity{

	public String encode(String msg, String securityKey) throws Exception {
		return msg;
	}
	
	public void setAdditionalConfig(Properties prop) throws Exception {
	}

	public String encode(String msg, String securityKey, String infoMsg) throws Exception {
		return msg;
	}
}
