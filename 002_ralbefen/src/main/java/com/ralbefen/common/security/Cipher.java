/*
 * Logs diagnostic output and checks the shape of a string. hexDump writes byte arrays as hex lines
 * at debug level, showSystemInfo writes selected OS and JVM properties at info level, and the last
 * method tests whether a string is made only of 32-digit hex blocks.
 */
package com.ralbefen.common.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 정보 보안관련
 *
 */
public class Cipher {
    private static final Logger logger = LoggerFactory.getLogger(Cipher.class.getName());
    
    /**
     * 바이트 배열을 HEXA 문자열로 변경해 로그로 출력
     */
    public static final void hexDump(String title, byte[] value) {
        // The whole dump is skipped unless debug logging is on, so no formatting work is done
        // otherwise.
        if (logger.isDebugEnabled()) {
            logger.debug(title + ", Bytes: " + value.length);
        
            StringBuffer out = new StringBuffer();
            boolean flag = false; 
            for (int i = 0; i < value.length; i++) {
                flag = false;
                out.append(String.format("%02X ", value[i]));

                // Flushes after every 16th byte: for 20 bytes, a line of 16 is logged at index 15
                // and the last 4 are logged after the loop.
                if (i != 0 && (i + 1) % 16 == 0) {
                    flag = true;
                    
                    logger.debug(out.toString());
                    out.setLength(0);
                }
            }
            
            // flag is true only when the final byte closed a full line, so an empty array still
            // logs one empty line.
            if (!flag) {
                logger.debug(out.toString());
                out.setLength(0);
            }
        }
    }

    /**
     * Java 시스템 정보를 로그로 출력
     */
    public static void showSystemInfo() {
        if (logger.isInfoEnabled()) {
            String[] keys = {"os.name",
            				 "os.version",
            				 "os.arch",
            				 "java.vm.vendor",
            				 "java.vm.name",
            				 "java.vm.version",
            				 "java.runtime.name",
            				 "java.runtime.version"};
            
            logger.info("============================================================");
            for (int i = 0; i < keys.length; i++) {
                logger.info("  " + keys[i] + ": " + System.getProperty(keys[i]));
            }
            logger.info("============================================================");
        }
    }

    /**
     * 문자열이 32자리 HEX 블록의 반복으로 이루어진 카드 암호문 형식인지 판단
     */
    public static boolean isCipherShinhanCard(String value) {
        boolean result = false;
        
        // matches() needs the whole string to fit, so 64 hex digits pass while 33 digits or an
        // empty string fail.
        String regex = "([0-9A-Fa-f]{32})+";      
        result = value.matches(regex);
        
        return result;
    }
}
