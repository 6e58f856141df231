/*
 * strFromDB reads KSC5601 bytes as ISO-8859-1, and strToDB applies the reverse step, reading
 * ISO-8859-1 bytes as KSC5601; null passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Fromksc8859To8859ksc implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("KSC5601"),"8859_1");   
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes("8859_1"),"KSC5601"));}
}
