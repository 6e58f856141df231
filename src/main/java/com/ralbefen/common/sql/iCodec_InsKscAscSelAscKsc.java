/*
 * strFromDB reads ISO-8859-1 bytes as ksc5601 and strToDB applies the reverse step; null passes
 * through; it has iCodec's method shape without implementing iCodec.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsKscAscSelAscKsc {
	
	public String strFromDB(String s) throws UnsupportedEncodingException{
		if( s == null ) return null;
		return new String(s.getBytes("8859_1"),"ksc5601");
	}
	
	public String strToDB(String s)  throws UnsupportedEncodingException{
		if( s == null ) return null;
		return (new String(s.getBytes("ksc5601"),"8859_1"));
	}
}
