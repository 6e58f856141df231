/*
 * Values read from the database are encoded as ISO-8859-1 bytes and decoded with the platform
 * default charset, and written values go the opposite way. Null passes through as null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859To8859 implements iCodec {

    @Override
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;

        if ( src == null ) return null;

        dest = new String( src.getBytes("8859_1") );
        return dest;

    }

    @Override
    public String strToDB(String src)throws UnsupportedEncodingException {
        String dest = null;

        if ( src== null ) return null;

        // This step is the inverse of strFromDB. ISO-8859-1 maps every byte to exactly one char
        // and back, so strFromDB(strToDB(s)) restores s.
        dest =  new String( src.getBytes(), "8859_1" );
        return dest;
    }

}
