/*
 * Both directions apply the same step: the value is encoded as KSC5601 and each resulting byte
 * becomes one char. Null inputs return null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Fromksc8859Toksc8859 implements iCodec {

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
        // Applied twice, the step encodes the byte-per-char chars again, so any char above U+007F
        // that KSC5601 cannot map becomes '?'.
        dest =  new String( src.getBytes("KSC5601") , "8859_1");
        return dest;   
    }

}
