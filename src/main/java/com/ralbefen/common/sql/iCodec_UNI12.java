/*
 * Both directions delegate to CodeEndec, using Uni12toUni20 on reading and Uni20toUni12 on
 * writing. Null handling is left to those methods.
 */
package com.ralbefen.common.sql;

import com.ralbefen.common.util.CodeEndec;

public class iCodec_UNI12 implements iCodec {

    @Override
    public String strFromDB(String src) {
        String dest = CodeEndec.Uni12toUni20( src );
        return dest;
    }

    @Override
    public String strToDB(String src) {
        String dest = CodeEndec.Uni20toUni12(src);
        return dest;
    }

}
