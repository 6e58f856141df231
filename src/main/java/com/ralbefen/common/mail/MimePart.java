/*
 * Lets callers read headers from and write out any part, whether a single body or a nested
 * multipart.
 */
package com.ralbefen.common.mail;

import java.io.OutputStream;
import java.util.Enumeration;

public interface MimePart
{
	public String getContentType();
	public String getContentType(String subparameter); 
	public String getDisposition();
	public String getDisposition(String subparameter);
	public Enumeration getAllHeaderLines();
	public void writeTo(OutputStream out);
	public void addHeader(String name, String value);
}
