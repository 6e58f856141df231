/*
 * strFromDB returns s unchanged; strToDB reads the platform-default bytes of s as ISO-8859-1; null
 * passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsAscSel implements iCodec {

	public String strFromDB(String s) throws UnsupportedEncodingException {
		if( s == null ) return null;
		return s;
	}

	public String strToDB(String s)  throws UnsupportedEncodingException {
		if( s == null ) return null;
		return (new String(s.getBytes(),"8859_1"));
	}

}
