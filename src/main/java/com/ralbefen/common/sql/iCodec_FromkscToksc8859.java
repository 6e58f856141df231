/*
 * Reading encodes a value as KSC5601 and decodes it with the platform default charset. Writing
 * turns each KSC5601 byte into one char. Null returns null in both directions.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_FromkscToksc8859 implements iCodec {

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
        // Both methods start from KSC5601 bytes but decode them differently, so they are not
        // inverses of each other.
        dest =  new String( src.getBytes("KSC5601") , "8859_1");
        return dest;   
    }

}
