/*
 * strFromDB pads s with trailing spaces to match its byte length in the platform default charset;
 * strToDB returns s unchanged; a null s throws in strFromDB.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Informix714 implements iCodec {
	public String strFromDB(String s) throws UnsupportedEncodingException { 
		// Extra bytes beyond one per char; with a UTF-8 default, "aé" encodes to 3 bytes for 2
		// chars, so one space is appended.
		int len = s.getBytes().length - s.length();  
		String t = "";
		for(int i=0;i<len;i++)
		t += ' ';
		return new String(s + t);  
	}
	    
	public String strToDB(String s) throws UnsupportedEncodingException {
		return s;
	}
}
