/*
 * A serializable class whose public no-argument constructor and public methods suit reflective
 * calls such as RemoteMethodStub's. print stores msg, logs both arguments and returns msg. iprint
 * returns the stored message, so on a reused instance it shows the last print argument.
 */
package com.ralbefen.common.xutil.proxy;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class SampleStub implements Serializable {

    static Logger logger = Logger.getLogger(SampleStub.class);

    String        message   = "aaa";

    public SampleStub() {
    }

    public String print(int num, String msg) {
        message = msg;
        String[] strings = new String[2];
        strings[0] = "test1";
        strings[1] = "test2";

        logger.error(Integer.valueOf(num));
        logger.error(msg);
        logger.error("aaa" + message);
        return message;
    }

    public String iprint() {
        return message;
    }

    public static void main(String[] args) throws Exception {
    }
}
