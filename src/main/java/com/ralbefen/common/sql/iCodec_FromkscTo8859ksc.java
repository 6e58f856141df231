/*
 * Reading encodes a value as KSC5601 and decodes it with the platform default charset. Writing
 * takes ISO-8859-1 bytes and decodes them as KSC5601. Null passes through.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_FromkscTo8859ksc implements iCodec {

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
        // Only chars up to U+00FF survive getBytes, because anything higher becomes '?' before the
        // decode.
        dest =  new String( src.getBytes("8859_1") , "KSC5601");
        return dest;   
    }

}
