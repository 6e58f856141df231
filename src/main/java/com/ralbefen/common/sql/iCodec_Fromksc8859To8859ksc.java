/*
 * Reading spreads KSC5601 bytes into one char per byte, and writing joins ISO-8859-1 bytes back
 * into KSC5601 characters. Each method inverts the other, and null passes through.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Fromksc8859To8859ksc implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        dest = new String( src.getBytes("KSC5601") , "8859_1");
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // Chars above U+00FF become '?', so this expects the byte-per-char form that strFromDB
        // produces.
        dest =  new String( src.getBytes("8859_1") , "KSC5601");
        return dest;   
    }

}
