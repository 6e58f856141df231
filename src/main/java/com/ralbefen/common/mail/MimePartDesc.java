/*
 * Plain holder pairing a part's content type with its character set.
 */
package com.ralbefen.common.mail;

public class MimePartDesc {
	public String	contentType;

	public String	charSet;
}
