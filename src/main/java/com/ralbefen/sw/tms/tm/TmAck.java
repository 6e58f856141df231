/*
 * Represents a success or failure reply that renders as "+OK " or "-ERR " followed by its message;
 * getInstance parses such a line back.
 */
package com.ralbefen.sw.tms.tm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmAck {
	private static final Logger logger = LoggerFactory.getLogger(TmAck.class);
	
    private boolean m_bSuccess;
    private String m_sMsg;
    
    public TmAck(boolean bSuccess, String sMsg) {
        m_bSuccess = bSuccess;
        // A null message becomes empty and is not logged. Otherwise the original text is logged,
        // then tabs, '|', '=', CR and LF become spaces.
        if (sMsg == null) {
            m_sMsg = "";
        } else {
			logger.info(sMsg);
			
            m_sMsg = sMsg.replace('\t', ' ').replace('|', ' ')
                                                  .replace('=', ' ')
                                                  .replace('\r', ' ')
                                                  .replace('\n', ' ');
        }
    }
    
    public boolean isSuccess() {
        return m_bSuccess;
    }
    
    public String getMessage() {
        return m_sMsg;
    }
    
    @Override
    public String toString() {
        if (m_bSuccess)
            return "+OK " + getMessage();
        return "-ERR " + getMessage();
    }
    
    /**
     * Only the first character decides the outcome. '+' drops four characters ("+OK done" gives
     * "done"); anything else drops five ("-ERR bad" gives "bad"). An empty string makes charAt
     * throw.
     */
    public static TmAck getInstance(String sMsg) {
        if (sMsg.charAt(0) == '+') {
            if (sMsg.length() <= 4) {
                return new TmAck(true, "");
            }
            
            return new TmAck(true, sMsg.substring(4));
        }
        if (sMsg.length() <= 5)
            return new TmAck(false, "");
        return new TmAck(false, sMsg.substring(5));
    }
}
