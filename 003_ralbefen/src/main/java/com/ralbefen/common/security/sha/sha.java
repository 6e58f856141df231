/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as Base64 text. When debug logging is
 * on, it also logs the input and output lengths, passes the digest to Cipher.hexDump and logs the
 * Base64 string.
 */
package com.ralbefen.common.security.sha;

import com.ralbefen.common.security.Cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

import sun.misc.BASE64Encoder;

/**
 * 데이터 SHA-1 해시
 */
public class sha {
	
	private static Logger logger = Logger.getLogger(sha.class.getName());
	
	
	/**
	 * SHA1 알고리즘으로 해시하여 BASE64로 반환
	 * @param plainTest
	 * @return
	 */
	public static String encrypt(String plainTest){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		}catch(NoSuchAlgorithmException e){
			logger.error(e.getMessage());
		}
		
		// getBytes() with no charset uses the platform default encoding, so non-ASCII input can
		// hash differently on another platform.
		md.update(plainTest.getBytes());
        
        byte[] digest = md.digest();
        
        BASE64Encoder encoder = new sun.misc.BASE64Encoder();
        // A 20-byte digest encodes to 28 Base64 characters: 18 bytes give 24 characters, and the
        // last 2 bytes give 4 characters ending in one '=' pad.
        String base64 = encoder.encode(digest);
        
        //DEBUG
        if(logger.isDebugEnabled()){
        	logger.debug("PLAIN TEXT: " + plainTest.length());
        	
        	Cipher.hexDump("CipherText", digest);
        	
        	logger.debug("BASE64: " + base64.length());
        	logger.debug(base64);
        }
        
        
       return base64;
	}
	
	
}
