/*
 * strFromDB turns ISO-8859-1 bytes into a platform-default string, and strToDB turns
 * platform-default bytes into an ISO-8859-1 string; null passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859To8859 implements iCodec {
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return new String(s.getBytes("8859_1"));
	}
	public String strToDB(String s) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		return (new String(s.getBytes(),"8859_1"));}
}
