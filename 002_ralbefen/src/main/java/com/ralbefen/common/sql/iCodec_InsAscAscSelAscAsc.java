/*
 * Both directions encode to ISO-8859-1 and decode as ISO-8859-1, so characters it can't map become
 * '?'; null passes through unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsAscAscSelAscAsc implements iCodec {

	public String strFromDB(String s) throws UnsupportedEncodingException {
		if( s == null ) return null;
		return new String(s.getBytes("8859_1"),"8859_1");
	}

	public String strToDB(String s)  throws UnsupportedEncodingException {
		if( s == null ) return null;
		return (new String(s.getBytes("8859_1"),"8859_1"));
	}

}
