/*
 * Both directions encode the value as ISO-8859-1 and decode it again as ISO-8859-1. Characters up
 * to U+00FF pass through unchanged, and null returns null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsAscAscSelAscAsc implements iCodec {
  
    @Override
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;

        if ( src == null ) return null;

        dest = new String( src.getBytes("8859_1"), "8859_1" );
        return dest;
    }

    @Override
    public String strToDB(String src)throws UnsupportedEncodingException {
        String dest = null;

        if ( src== null ) return null;

        // For example, "é" (U+00E9) stays "é", while any character above U+00FF comes back as '?'.
        dest =  new String( src.getBytes("8859_1"), "8859_1");
        return dest;
    }

}
