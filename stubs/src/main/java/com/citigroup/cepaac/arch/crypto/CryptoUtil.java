package com.citigroup.cepaac.arch.crypto;

import com.ralbefen.common.xutil.cryption.aria.Aria;

/**
 * STAND-IN for the bank's crypto library (com.citigroup.cepaac.arch.crypto.CryptoUtil), which
 * can't be had. decryptString decrypts for real with a key of its own (ARIA, hex text, through
 * com.ralbefen.common.xutil.cryption.aria.Aria); it does not read the bank's format.
 */
public class CryptoUtil {

	private static final String KEY = "CryptoUtil";

	public static String decryptString(String text) throws Exception {
		return Aria.decrypt(text, KEY);
	}
}
