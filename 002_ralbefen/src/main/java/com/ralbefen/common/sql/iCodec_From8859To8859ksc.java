/*
 * strFromDB decodes ISO-8859-1 bytes with the platform default charset, and strToDB decodes
 * ISO-8859-1 bytes as KSC5601; null passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859To8859ksc implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("8859_1"));
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes("8859_1"),"KSC5601"));}
}
