/*
 * Re-encodes strings at the database boundary by changing which charset is used to read their
 * bytes and which is used to decode them.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_8859 implements iCodec {
 
    @Override
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = new String( src.getBytes("8859_1") );
        return dest;
    }
 
    @Override
    public String strToDB(String src) throws UnsupportedEncodingException {
        // Encodes with the platform default charset, then decodes those bytes as ISO-8859-1.
        String dest =  new String( src.getBytes(), "8859_1" );
        return dest;
    } 

}
