/*
 * Read values are encoded as ISO-8859-1 and decoded with the platform default charset. Written
 * values are encoded with the platform default and decoded as KSC5601. Null passes through
 * unchanged.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859Toksc implements iCodec {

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
    public String strToDB(String src)throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // The bytes come from the platform default charset, so the result depends on the JVM's
        // default encoding.
        dest =  new String( src.getBytes(), "KSC5601" );
        return dest;
    }

}
