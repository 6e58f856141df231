/*
 * Reading encodes a value as ISO-8859-1 and decodes it as KSC5601. Writing encodes with the
 * platform default charset and decodes as KSC5601. Null passes through.
 */
package com.ralbefen.common.sql;

public class iCodec_From8859kscToksc implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws java.io.UnsupportedEncodingException{
        String dest = null;
        if( src== null ) return null;
        dest = new String( src.getBytes("8859_1"),"KSC5601" );
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src)  throws java.io.UnsupportedEncodingException{
        String dest = null;
        if( src== null ) return null;
        // The bytes come from the platform default charset, unlike strFromDB, which takes
        // ISO-8859-1 bytes.
        dest =  new String( src.getBytes() , "KSC5601");
        return dest;   
    }

}
