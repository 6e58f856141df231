/*
 * Reading encodes a value as Shift_JIS and decodes it with the platform default charset. Writing
 * does the reverse. Null inputs return null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Shift_JIS implements iCodec {


	public String strFromDB(String src) throws UnsupportedEncodingException
		{
		String dest = null;
		if ( src== null ) return null;
		dest = new String( src.getBytes("Shift_JIS") );
		return dest;

		}

	public String strToDB(String src) throws UnsupportedEncodingException
		{
		String dest = null;
		if ( src== null ) return null;
		// Platform-default bytes are decoded as Shift_JIS, which is the mirror of strFromDB.
		dest =  new String( src.getBytes(), "Shift_JIS" );
		return dest;
		}

}
