/*
 * Encrypts "1111" with Aria under one fixed key, decrypts it back, and prints both results; dec
 * prints as null if decryption throws.
 */
package com.ralbefen.common.xutil.cryption.aria;

public class TestAria {

	public static void main(String[] args) {
		String secretKey = "test-secret-key";
		String enc = Aria.encrypt("1111", secretKey);
		String dec = null;
		try {
			dec = Aria.decrypt(enc, secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(enc);
		System.out.println(dec);
	}

}
