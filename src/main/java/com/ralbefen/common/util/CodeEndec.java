package com.ralbefen.common.util;

import java.nio.charset.Charset;

/**
 * 한글 유니코드 1.2 와 2.0 사이의 변환.
 * 유니코드 1.2 의 한글 음절 U+3400..U+3D2D 는 KS C 5601 완성형 2350 자를 그 순서대로 놓은 것이고,
 * 2.0 에서는 U+AC00..U+D7A3 으로 옮겨졌다. 이 2350 자만 서로 바꾸고 나머지 문자는 그대로 둔다.
 * null 은 null 로 돌려준다.
 */
public class CodeEndec {

	private static final Charset KSC = Charset.forName("EUC-KR");

	private static final int UNI12_BASE = 0x3400;
	private static final int UNI12_COUNT = 2350;

	// 완성형 순번 -> 유니코드 2.0 음절
	private static final char[] TO_UNI20 = new char[UNI12_COUNT];

	static {
		byte[] b = new byte[UNI12_COUNT * 2];
		for (int i = 0; i < UNI12_COUNT; i++) {
			b[i * 2] = (byte) (0xB0 + i / 94);
			b[i * 2 + 1] = (byte) (0xA1 + i % 94);
		}
		new String(b, KSC).getChars(0, UNI12_COUNT, TO_UNI20, 0);
	}

	public static String Uni12toUni20(String src) {
		if (src == null)
			return null;
		char[] c = src.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] >= UNI12_BASE && c[i] < UNI12_BASE + UNI12_COUNT)
				c[i] = TO_UNI20[c[i] - UNI12_BASE];
		}
		return new String(c);
	}

	public static String Uni20toUni12(String src) {
		if (src == null)
			return null;
		char[] c = src.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] < 0xAC00 || c[i] > 0xD7A3)
				continue;
			byte[] b = String.valueOf(c[i]).getBytes(KSC);
			if (b.length == 2 && (b[0] & 0xFF) >= 0xB0 && (b[0] & 0xFF) <= 0xC8)
				c[i] = (char) (UNI12_BASE + ((b[0] & 0xFF) - 0xB0) * 94 + ((b[1] & 0xFF) - 0xA1));
		}
		return new String(c);
	}
}
