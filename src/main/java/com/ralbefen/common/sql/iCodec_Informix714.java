package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;

public class iCodec_Informix714 implements iCodec {

    /**
     * A null src returns null. The byte count uses the platform default charset.
     */
    @Override
    public String strFromDB(String src)	throws UnsupportedEncodingException {
        String dest = null;
        String blanks = "";
        if (src == null) {
            return null;
        }
        // pad with one blank per extra byte of multi-byte characters
        int extraBytes = src.getBytes().length - src.length();
        // For example, a 3-char string that encodes to 7 bytes gets 4 blanks appended.
        for ( int cnt=0; cnt < extraBytes ; cnt++) {
            blanks += ' ';
        }
        dest = new String(src + blanks);
        return dest;
    }

    @Override
    public String strToDB(String src) throws UnsupportedEncodingException {
        // Passed through unchanged, so padding added by strFromDB is not stripped here.
        return src;
    }

}
