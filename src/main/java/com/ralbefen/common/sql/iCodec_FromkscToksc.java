/*
 * The two methods mirror each other. Reading goes from KSC5601 bytes to the platform default
 * charset, and writing goes from platform-default bytes to KSC5601. Null returns null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_FromkscToksc implements iCodec {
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
        // When the default charset encodes the text the same way KSC5601 does, both methods return
        // their input unchanged.
        dest =  new String( src.getBytes() , "KSC5601");
        return dest;   
    }

}
