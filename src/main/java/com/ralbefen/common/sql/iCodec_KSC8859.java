/*
 * On reading, each KSC5601 byte of a value becomes one char. On writing, ISO-8859-1 bytes are
 * joined back into KSC5601 characters. Neither method throws: a missing charset is logged and the
 * method returns a literal string instead.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class iCodec_KSC8859 implements iCodec {

    /**
     * This logger is shared by all instances and is used only on the encoding-failure paths.
     */
    static Logger logger = Logger.getLogger(iCodec_KSC8859.class);

    public String strFromDB(String src) {

        try {
            if (src== null) return null;
            return new String(src.getBytes("KSC5601"), "8859_1");
        } catch (UnsupportedEncodingException ex) {
            logger.error("ZOO ERR FromDB"+ex.toString());
            // The literal "Encoding Error" is returned as if it were the converted value.
            return "Encoding Error";
        }
    }

    public String strToDB(String src) {

        try {
            if (src == null) return null;
            // This call inverts strFromDB for any text that KSC5601 can encode.
            return new String(src.getBytes("8859_1"), "KSC5601");
        } catch (UnsupportedEncodingException ex) {
            logger.error("ZOO ERR ToDB" + ex.toString());
            return "Encoding Error";
        }
    }


}
