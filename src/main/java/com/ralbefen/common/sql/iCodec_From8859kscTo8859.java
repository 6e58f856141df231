/*
 * Reading decodes a value's ISO-8859-1 bytes as KSC5601. Writing decodes the platform-default
 * bytes as ISO-8859-1, so every byte becomes one char. Null inputs return null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859kscTo8859 implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // Each char must be at most U+00FF, because a higher char is turned into '?' before the
        // KSC5601 decode.
        dest = new String( src.getBytes("8859_1"),"KSC5601" );
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        dest =  new String( src.getBytes() , "8859_1");
        return dest;   
    }

}
