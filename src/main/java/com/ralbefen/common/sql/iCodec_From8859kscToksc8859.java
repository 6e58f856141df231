/*
 * The two methods are inverses. Reading joins byte-per-char text into KSC5601 characters, and
 * writing splits KSC5601 characters back into one char per byte. Null returns null.
 */
package com.ralbefen.common.sql;

public class iCodec_From8859kscToksc8859 implements iCodec {

    /* (non-Javadoc)
     * @see iCodec#strFromDB(java.lang.String)
     */
    public String strFromDB(String src) throws java.io.UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        dest = new String( src.getBytes("8859_1"),"KSC5601" );
        return dest;
       
    }

    /* (non-Javadoc)
     * @see iCodec#strToDB(java.lang.String)
     */
    public String strToDB(String src) throws java.io.UnsupportedEncodingException {
        String dest = null;
        if( src== null ) return null;
        // For a string that KSC5601 can encode, strFromDB(strToDB(s)) equals s, because ISO-8859-1
        // keeps every byte value.
        dest =  new String( src.getBytes("KSC5601") , "8859_1");
        return dest;   
    }

}
