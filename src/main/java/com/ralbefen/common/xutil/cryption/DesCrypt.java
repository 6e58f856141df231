package com.ralbefen.common.xutil.cryption;

abstract interface DesCrypt {

	/**
	 * DES in ECB mode.
	 * 
	 * @param M input block
	 * @param S_offset Starting position in M[]
	 * @param E output block
	 * @param E_offset Starting position in E[]
	 * @param encrypt encrypt or decrypt
	 */
	void ecb_encrypt(byte[] M, int S_offset, byte[] E, int E_offset,
			boolean encrypt);

	/**
	 * DES in CBC mode.
	 * 
	 * @param M input block
	 * @param S_offset Starting position in M[]
	 * @param C output block
	 * @param C_offset Starting position in C[]
	 * @param ivec initialization vector
	 * @param encrypt encrypt or decrypt
	 */
	void cbc_encrypt(byte[] M, int S_offset, int num, byte[] C,
			int C_offset, byte[] ivec, boolean encrypt);

	/**
	 * DES in 64-bit CFB mode.
	 * 
	 * @param S input block
	 * @param S_offset Starting position in S[]
	 * @param D output block
	 * @param D_offset Starting position in D[]
	 * @param ivec initialization vector
	 * @param encrypt encrypt or decrypt
	 */
	void cfb64_encrypt(byte[] S, int S_offset, int num, byte[] D,
			int D_offset, byte[] ivec, int[] snum, boolean encrypt);

	/**
	 * DES in 64-bit OFB mode.
	 * 
	 * @param I input block
	 * @param I_offset Starting position in I[]
	 * @param O output block
	 * @param O_offset Starting position in O[]
	 * @param ivec initialization vector
	 */
	void ofb64_encrypt(byte[] I, int I_offset, int num, byte[] O,
			int O_offset, byte[] ivec, int[] snum);
}
