/*
 * strFromDB reads the KSC5601 bytes of s as ISO-8859-1, and strToDB reads ISO-8859-1 bytes as
 * KSC5601; null passes through unchanged. Neither method throws a checked exception: an
 * UnsupportedEncodingException is logged and the method returns a fixed text.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class iCodec_KSC8859 implements iCodec
{
	private static final Logger logger = LoggerFactory.getLogger(iCodec_KSC8859.class);
	
	public String strFromDB(String s)
	{
		try{
			
			if(s == null)
				return null;
		
			return new String(s.getBytes("KSC5601"),"8859_1");
		}catch(UnsupportedEncodingException e){
			logger.error("ZOO ERR FromDB" + e.toString());
		}
		
		// Callers receive the literal "Encoding Error" as data, so they can't tell it apart from a
		// stored value by type alone.
		return "Encoding Error";
	}
	public String strToDB(String s)
	{
		try{
			if(s == null)
				return null;
		
			return new String(s.getBytes("8859_1"),"KSC5601");
		}catch(UnsupportedEncodingException e){
			logger.error("ZOO ERR ToDB" + e.toString());
		}
		
		return "Encoding Error";
	}
}
