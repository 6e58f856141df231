/*
 * A test handler that logs a start line with its counter, sleeps ten seconds to act as a long job,
 * and logs an end line. The counter serves only as a label.
 */
package com.ralbefen.common.xutil.queue;

import com.ralbefen.common.xutil.handler.Handler;

import org.apache.log4j.Logger;

public class SampleHandler implements Handler {
    static Logger logger = Logger.getLogger(SampleHandler.class);
    int cnt = 0;

    public SampleHandler(int cnt) {
        this.cnt = cnt;
    }

    public SampleHandler() {
    }

    public void execute(Object obj) {
        logger.info("SampleHandler execute start = "  + cnt);

        try {
            Thread.sleep(10000);
        } catch (Exception ex) {
        }

        logger.info("SampleHandler execute end = "  + cnt);
    }
}
