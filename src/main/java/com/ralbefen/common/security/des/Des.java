package com.ralbefen.common.security.des;

/**
 * seed를 키로 하는 DES 암복호화. 본체는 com.ralbefen.common.xutil.cryption.Des 이다.
 */
public class Des {

	public static byte[] encrypt(String seed, String text) {
		return com.ralbefen.common.xutil.cryption.Des.encrypt(seed, text);
	}

	public static String decrypt(String seed, byte[] data) {
		return com.ralbefen.common.xutil.cryption.Des.decrypt(seed, data);
	}
}
