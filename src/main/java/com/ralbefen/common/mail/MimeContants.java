/*
 * Content-Transfer-Encoding names; ENC_QP holds the same string as ENC_QUOTED_PRINTABLE.
 */
package com.ralbefen.common.mail;

public interface MimeContants {
	String	ENC_7BIT				= "7bit";
	String	ENC_QUOTED_PRINTABLE	= "quoted-printable";
	String	ENC_QP					= "quoted-printable";
	String	ENC_8BIT				= "8bit";
	String	ENC_BINARY				= "binary";
	String	ENC_BASE64				= "base64";

}
