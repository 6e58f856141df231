/*
 * strFromDB reads the ISO-8859-1 bytes of s as KSC5601; strToDB reads platform-default bytes as
 * KSC5601; null passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859kscToksc implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("8859_1"),"KSC5601");
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes(),"KSC5601"));}
}
