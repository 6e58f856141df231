/*
 * Two-way string conversion contract: strFromDB for values read from the database, strToDB for
 * values sent to it.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public interface iCodec {
	
	public String strFromDB(String s) throws UnsupportedEncodingException;
	public String strToDB(String s)  throws UnsupportedEncodingException;
}
