/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as Base64. The input is turned into
 * bytes with the platform default charset, so non-ASCII text can hash differently on JVMs with
 * other defaults. With debug logging on, it also logs lengths and a hex dump of the digest.
 */
package com.ralbefen.common.security.sha;

import com.ralbefen.common.security.Cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class sha {
	private final static Logger logger = LoggerFactory.getLogger(sha.class.getName());

	public static String encrypt(String plainTest) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage());
		}

		md.update(plainTest.getBytes());
		byte[] digest = md.digest();

		// A 20-byte digest always encodes to 28 Base64 characters, ending in one '=' pad.
		String base64 = Base64.encodeBase64String(digest);
		if(logger.isDebugEnabled()) {
			logger.debug("PLAIN TEXT: " + plainTest.length());
			Cipher.hexDump("CipherText", digest);

			logger.debug("BASE64: " + base64.length());
			logger.debug(base64);
		}
		return base64;
	}
}
