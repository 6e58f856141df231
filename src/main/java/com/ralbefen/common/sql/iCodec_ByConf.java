/*
 * Converts strings using charset names passed on each call instead of fixed ones, and does not
 * implement iCodec. Each method encodes s with its first charset argument and decodes with its
 * second. The argument order differs: strFromDB takes (db, java) and strToDB takes (java, db). A
 * null or empty name means the platform default charset on that side, and an unknown name throws
 * UnsupportedEncodingException.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_ByConf {

	public String strFromDB(String s, String dbCharacterSet, String javaCharacterSet ) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		// With both names empty the result is a platform-default round trip; for example,
		// strFromDB("x", "", "") returns "x".
		if( dbCharacterSet != null && !dbCharacterSet.equalsIgnoreCase("")){
			if( javaCharacterSet != null && !javaCharacterSet.equalsIgnoreCase("") ){
				return new String(s.getBytes(dbCharacterSet), javaCharacterSet);
			}else{
				return new String(s.getBytes(dbCharacterSet));
			}
		}else{
			if( javaCharacterSet != null && !javaCharacterSet.equalsIgnoreCase("") ){
				return (new String(s.getBytes(),javaCharacterSet));
			}else{
				return (new String(s.getBytes()));
			}
		}
	}
	public String strToDB(String s, String javaCharacterSet, String dbCharacterSet ) throws UnsupportedEncodingException { 
		if( s == null ) return null;
		if( javaCharacterSet != null && !javaCharacterSet.equalsIgnoreCase("")){
			if( dbCharacterSet != null && !dbCharacterSet.equalsIgnoreCase("") ){
				return new String(s.getBytes(javaCharacterSet), dbCharacterSet);
			}else{
				return new String(s.getBytes(javaCharacterSet));
			}
		}else{
			if( dbCharacterSet != null && !dbCharacterSet.equalsIgnoreCase("") ){
				return (new String(s.getBytes(),dbCharacterSet));
			}else{
				return (new String(s.getBytes()));
			}
		}
	}
}
