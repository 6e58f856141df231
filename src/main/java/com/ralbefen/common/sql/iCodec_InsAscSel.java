/*
 * Values read from the database are returned as they are. Values written are encoded with the
 * platform default charset and re-read one char per byte as ISO-8859-1.
 */
package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_InsAscSel implements iCodec {

    @Override
    public String strFromDB(String src)	throws UnsupportedEncodingException {
        // A null input returns null, as does any other value returned unchanged.
        if (src== null) return null;
        return src;

    }

    @Override
    public String strToDB(String src) throws UnsupportedEncodingException {
        String dest = null;
        if (src== null) return null;
        dest = new String(src.getBytes(), "8859_1");
        return dest;
    }

}
