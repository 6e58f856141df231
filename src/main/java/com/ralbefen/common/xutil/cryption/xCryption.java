/*
 * Offers three string encryption paths. The first uses the TrustNet Security strategy. The second
 * is a JCE DES or DESede cipher in ECB mode with PKCS5 padding, keyed by a password. The third is
 * a Des helper keyed by a seed. The JCE and Des paths Base64-encode ciphertext on the way out and
 * decode it on the way in, so each decrypt expects text produced by its matching encrypt. The
 * one-argument encrypt and decrypt fall back to the class's default seed.
 */
package com.ralbefen.common.xutil.cryption;

import com.imas.security.Security;
import com.imas.security.TrustNetStrategy;
import com.ralbefen.common.InetUtil.BASE64Decoder;
import com.ralbefen.common.InetUtil.BASE64Encoder;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class xCryption {

	// Default key for the single-argument encrypt/decrypt.
	private static final String seed = "indimail";

	/**
	 * TrustNet 방식 복호화
	 */
	public static String samsung_decrypt(String message) {

		String m_strDecodeMsg = null;
		Security sec = null;

		// A null message yields an empty string here, while the encoding method below has no such
		// guard.
		if (message == null) {
			return "";
		}

		sec = new Security(new TrustNetStrategy());

		m_strDecodeMsg = sec.Decoding(message);

		sec = null;

		return m_strDecodeMsg;
	}

	/**
	 * TrustNet 방식 암호화
	 */
	public static String samsung_encrypt(String message) {

		String m_strEncodeMsg = null;
		Security sec = null;

		sec = new Security(new TrustNetStrategy());

		m_strEncodeMsg = sec.Encoding(message);

		sec = null;

		return m_strEncodeMsg;
	}

	public static String encrypt(String aPassword, String aMessage,
			String aAlgorithm) throws Exception {
		KeySpec keySpec;
		// Any algorithm name other than DES, compared case-insensitively, is keyed as DESede.
		// DESKeySpec uses the first 8 password bytes and DESedeKeySpec the first 24; each throws
		// InvalidKeyException if fewer are present, so the 24-character key in main fits DESede
		// exactly.
		if (aAlgorithm.equalsIgnoreCase("DES"))
			keySpec = new DESKeySpec(aPassword.getBytes());
		else
			keySpec = new DESedeKeySpec(aPassword.getBytes());

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(aAlgorithm);
		SecretKey key = keyFactory.generateSecret(keySpec);

		// ECB encrypts each 8-byte block independently, and PKCS5 padding always adds 1 to 8
		// bytes. A 6-byte message therefore becomes one 8-byte block, and an 8-byte message
		// becomes two.
		Cipher c = Cipher.getInstance(aAlgorithm + "/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);

		// Uses the platform default charset, and decrypt rebuilds the String with the same
		// default. Non-ASCII text round-trips only when both sides run under the same charset.
		byte[] input = aMessage.getBytes();
		byte[] encrypted = c.doFinal(input);

		BASE64Encoder enc = new BASE64Encoder();
		// Returned as the encoder produced it, whereas the seed-based encrypt trims the encoder
		// output.
		return enc.encodeBuffer(encrypted);

	}

	public static String decrypt(String aPassword, String aMessage,
			String aAlgorithm) throws Exception {
		KeySpec keySpec;
		if (aAlgorithm.equalsIgnoreCase("DES"))
			keySpec = new DESKeySpec(aPassword.getBytes());
		else
			keySpec = new DESedeKeySpec(aPassword.getBytes());

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(aAlgorithm);
		SecretKey key = keyFactory.generateSecret(keySpec);

		Cipher c = Cipher.getInstance(aAlgorithm + "/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key);

		BASE64Decoder dec = new BASE64Decoder();
		// The Base64 text is decoded before the cipher sees it. doFinal throws if the decoded
		// length is not a multiple of 8 or the padding check fails.
		byte[] output = c.doFinal(dec.decodeBuffer(aMessage));

		return new String(output);

	}

	/**
	 * The parameter seed shadows the class default. trim strips leading and trailing characters up
	 * to and including space from the Des result.
	 */
	public static String decrypt(String seed, String message) {
		BASE64Decoder dec = new BASE64Decoder();
		byte[] deValue = dec.decodeBuffer(message);

		String strDecrypt = Des.decrypt(seed, deValue);
		return strDecrypt.trim();

	}

	public static String decrypt(String message) {
		// Null maps to an empty string here, while the seed-based encrypt maps null to null.
		if (message == null) {
			return "";
		}

		return decrypt(seed, message);
	}

	public static String encrypt(String seed, String message) {
		if (message == null) {
			return null;
		}

		byte[] enValue = Des.encrypt(seed, message);
		BASE64Encoder enc = new BASE64Encoder();
		String strEncrypt = enc.encodeBuffer(enValue);

		return strEncrypt.trim();
	}

	public static String encrypt(String message) {
		return encrypt(seed, message);
	}

	/**
	 * Round-trips a Korean sample through the default-seed path, then through the DES and DESede
	 * cipher paths with 8- and 24-character keys. orgNote is only printed.
	 */
	public static void main(String[] args) throws Exception {

		// org test
		String orgNote = "indimail";
		System.out.println("Original Message <" + orgNote + ">");

		String enValue;
		enValue = encrypt("한글");

		System.out.println("Encrypted Message <" + enValue + ">");
		System.out.println("size <" + enValue.length() + ">");

		String deValue = decrypt(enValue);
		System.out.println("Decrypted Message <" + deValue + ">");

		System.out.println("===============des===============");
		enValue = encrypt("indimail", "한글", "DES");
		System.out.println("Encrypted Message <" + enValue + ">");

		deValue = decrypt("indimail", enValue, "DES");
		System.out.println("Decrypted Message <" + deValue + ">");

		System.out.println("===============desede===============");
		enValue = encrypt("123456789012345678901234", "한글", "DESede");
		System.out.println("Encrypted Message <" + enValue + ">");

		deValue = decrypt("123456789012345678901234", enValue, "DESede");
		System.out.println("Decrypted Message <" + deValue + ">");
	}
}
