/*
 * On reading, a value's ISO-8859-1 bytes are decoded with the platform default charset. On
 * writing, the value is decoded as KSC5601. Null returns null in both directions.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859To8859ksc implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        dest = new String( src.getBytes("8859_1") );
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // Here the input is also taken as ISO-8859-1 bytes, so any character above U+00FF becomes
        // '?' before the KSC5601 decode.
        dest =  new String( src.getBytes( "8859_1"), "KSC5601" );
        return dest;   
        
    }

}
