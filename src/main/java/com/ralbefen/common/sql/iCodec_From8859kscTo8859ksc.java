/*
 * Both directions apply the same conversion: the value is encoded as ISO-8859-1 bytes and those
 * bytes are decoded as KSC5601. Null returns null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859kscTo8859ksc implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        dest = new String( src.getBytes("8859_1"),"KSC5601" );
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // Any character above U+00FF becomes '?' in getBytes, so text that is already decoded is
        // not preserved here.
        dest =  new String( src.getBytes("8859_1") , "KSC5601");
        return dest;   
    }

}
