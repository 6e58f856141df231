/*
 * strFromDB decodes the Shift_JIS bytes of s with the platform default charset; strToDB reads
 * platform-default bytes as Shift_JIS; null passes through.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Shift_JIS implements iCodec{
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("Shift_JIS"));
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes(),"Shift_JIS"));}
}
