/*
 * strFromDB decodes the ISO-8859-1 bytes of s with the platform default charset; strToDB returns s
 * unchanged; null passes through.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsSelAsc implements iCodec {
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("8859_1")); }
	public String strToDB(String s)  throws UnsupportedEncodingException{ 
		if( s == null ) return null;
		return (s);}
}
