package com.ralbefen.common.InetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RFC1521에 정의된 BASE64 문자 디코더. BASE64Encoder의 출력(줄바꿈 포함)을 읽는다.
 * 알파벳이 아닌 문자(CR, LF, 공백)는 건너뛰고, '='에서 끝난다.
 */
public class BASE64Decoder extends CharacterDecoder {

	private static final int[] index = new int[128];
	static {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		for (int i = 0; i < index.length; i++)
			index[i] = -1;
		for (int i = 0; i < alphabet.length(); i++)
			index[alphabet.charAt(i)] = i;
	}

	@Override
	public void decodeBuffer(InputStream in, OutputStream out) throws IOException {
		int[] group = new int[4];
		int n = 0;
		int c;
		while ((c = in.read()) != -1 && c != '=') {
			if (c >= 128 || index[c] < 0)
				continue;
			group[n++] = index[c];
			if (n == 4) {
				out.write((group[0] << 2) | (group[1] >> 4));
				out.write(((group[1] & 0x0f) << 4) | (group[2] >> 2));
				out.write(((group[2] & 0x03) << 6) | group[3]);
				n = 0;
			}
		}
		// a padded last group holds 2 or 3 characters
		if (n >= 2)
			out.write((group[0] << 2) | (group[1] >> 4));
		if (n == 3)
			out.write(((group[1] & 0x0f) << 4) | (group[2] >> 2));
	}
}
