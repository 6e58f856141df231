/*
 * strFromDB decodes the KSC5601 bytes of s with the platform default charset; strToDB reads
 * ISO-8859-1 bytes as KSC5601; null passes through.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_FromkscTo8859ksc implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("KSC5601"));
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes("8859_1"),"KSC5601"));}
}
