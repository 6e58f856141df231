/*
 * strFromDB encodes s as ISO-8859-1 and decodes with the platform default charset; strToDB goes
 * the other way; a null s throws NullPointerException.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_8859 implements iCodec {
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		return new String(s.getBytes("8859_1")); }
	public String strToDB(String s)  throws UnsupportedEncodingException{ 
		return (new String(s.getBytes(),"8859_1"));}
}
