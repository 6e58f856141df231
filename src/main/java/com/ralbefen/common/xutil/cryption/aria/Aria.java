/*
 * Both public methods share cipher, which builds a fresh padded ARIA cipher on each call; encrypt
 * hex-encodes its result, while decrypt trims and hex-decodes the input first and lets padding
 * errors propagate as InvalidCipherTextException.
 */
package com.ralbefen.common.xutil.cryption.aria;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * ARIA 암복호화 (BouncyCastle ARIAEngine, ECB, PKCS7 패딩).
 * 키는 key 문자열의 UTF-8 바이트 앞 32바이트(모자라면 0으로 채움, ARIA-256), 평문은 UTF-8 이며
 * 암호문은 16진수 문자열이다(16바이트 블록마다 32자리, Cipher.isCipherShinhanCard 형식).
 */
public class Aria {

	public static String encrypt(String text, String key) {
		try {
			return Hex.toHexString(cipher(true, key, text.getBytes(StandardCharsets.UTF_8)));
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text, String key) throws InvalidCipherTextException {
		return new String(cipher(false, key, Hex.decode(text.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] cipher(boolean encrypt, String key, byte[] data) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new ARIAEngine());
		c.init(encrypt, new KeyParameter(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32)));
		// getOutputSize is only an upper bound: 20 plaintext bytes give 32 output bytes (64 hex
		// digits), while decrypting strips the padding and writes fewer bytes than were allocated.
		byte[] out = new byte[c.getOutputSize(data.length)];
		int len = c.processBytes(data, 0, data.length, out, 0);
		len += c.doFinal(out, len);
		// Trims the buffer to the bytes actually written.
		return Arrays.copyOf(out, len);
	}
}
