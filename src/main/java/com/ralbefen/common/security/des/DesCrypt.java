/*
 * Declares the DES block operations: ECB on a single block, plus CBC, 64-bit CFB and 64-bit OFB
 * over byte ranges. Each takes explicit input and output offsets and a caller-supplied IV array.
 */
package com.ralbefen.common.security.des;

interface DesCrypt {
	public void ecb_encrypt(byte[] in, int i_in, byte[] out, int i_out, boolean forEncryption);
	public void cbc_encrypt(byte[] in, int i_in, int length, byte[] out, int i_out, byte[] ivec, boolean forEncryption);
	public void cfb64_encrypt(byte[] in, int i_in, int length, byte[] out, int i_out, byte[] ivec, int[] num, boolean encrypt);
	public void ofb64_encrypt(byte[] in, int i_in, int length, byte[] out, int i_out, byte[] ivec, int[] num);
}
