/*
 * Reading decodes a value's ISO-8859-1 bytes with the platform default charset. Writing stores
 * each KSC5601 byte as one char. Null returns null.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_From8859Toksc8859 implements iCodec {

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
        // A character that KSC5601 encodes in two bytes comes out as two chars, each in the range
        // U+0000 to U+00FF.
        dest =  new String( src.getBytes("KSC5601"), "8859_1" );
        return dest;   
    }

}
