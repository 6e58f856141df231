/*
 * Reading decodes a value's ISO-8859-1 bytes with the platform default charset. Writing passes the
 * value through unchanged, and null returns null in both directions.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsSelAsc implements iCodec {

    @Override
    public String strFromDB(String src)	throws UnsupportedEncodingException {
        String dest = null;
        if (src== null) return null;
        // Chars above U+00FF become '?' in getBytes, before the platform default charset decodes
        // the bytes.
        dest = new String(src.getBytes("8859_1"));
        return dest;
    }

    @Override
    public String strToDB(String src) throws UnsupportedEncodingException {
        if (src== null) return null;
        return src;
    }
}
