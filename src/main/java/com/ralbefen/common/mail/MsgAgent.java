/*
 * Groups a message with its body part, multipart, charset, encoding and body vector.
 */
package com.ralbefen.common.mail;

import java.util.Vector;

public class MsgAgent {
	MimeMessage msg;
	MimeBodypart bodypart;
	MimeMultipart multipart;
	String charset;
	String encoding;
	Vector body;
	
	public MsgAgent() {
	}
	
	public void setCharset(String charset) {
	}
	
}
