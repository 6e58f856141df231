/*
 * Both public methods go through cipher, which derives the key and runs a single unpadded DES/ECB
 * pass over the whole array; provider errors surface as IllegalArgumentException.
 */
package com.ralbefen.common.xutil.cryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * seed를 키로 하는 DES(ECB) 암복호화. 키는 seed의 앞 8바이트(모자라면 0으로 채움),
 * 평문은 UTF-8 바이트를 8바이트 단위로 0 채움하여 암호화한다(복호화 후 trim으로 제거).
 */
public class Des {

	public static byte[] encrypt(String seed, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// Rounds the length up to a multiple of eight with zero bytes, so 13 bytes become 16 and
		// NoPadding accepts them.
		return cipher(Cipher.ENCRYPT_MODE, seed, Arrays.copyOf(data, (data.length + 7) / 8 * 8));
	}

	public static String decrypt(String seed, byte[] data) {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, seed, data);
		int len = plain.length;
		// Drops every trailing zero byte, including any that the original text ended with.
		while (len > 0 && plain[len - 1] == 0)
			len--;
		return new String(plain, 0, len, StandardCharsets.UTF_8);
	}

	private static byte[] cipher(int mode, String seed, byte[] data) {
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(Arrays.copyOf(seed.getBytes(StandardCharsets.UTF_8), 8)));
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(mode, key);
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES failed: " + e.getMessage(), e);
		}
	}
}
