/*
 * Reading encodes a value as KSC5601 and decodes those bytes with the platform default charset.
 * Writing decodes the platform-default bytes as ISO-8859-1. Null returns null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_FromkscTo8859 implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        dest = new String( src.getBytes("KSC5601") );
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // Every byte becomes one char, so a two-byte character in the default charset becomes two
        // chars.
        dest =  new String( src.getBytes() , "8859_1");
        return dest;   
    }

}
