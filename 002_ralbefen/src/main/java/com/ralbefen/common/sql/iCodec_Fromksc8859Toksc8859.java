/*
 * Both strFromDB and strToDB apply the same step, reading the KSC5601 bytes of s as ISO-8859-1;
 * null passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Fromksc8859Toksc8859 implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("KSC5601"),"8859_1");   
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes("KSC5601"),"8859_1"));}
}
