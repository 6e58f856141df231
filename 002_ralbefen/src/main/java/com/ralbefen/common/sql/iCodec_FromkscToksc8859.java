/*
 * strFromDB decodes the KSC5601 bytes of s with the platform default charset; strToDB reads
 * KSC5601 bytes as ISO-8859-1; null passes through.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_FromkscToksc8859 implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("KSC5601"));
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes("KSC5601"),"8859_1"));}
}
