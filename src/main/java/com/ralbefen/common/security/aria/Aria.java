package com.ralbefen.common.security.aria;

/**
 * 설정 파일에 암호화되어 있는 값(cipher=on 일 때의 jdbc.password)을 이 클래스의 키로 복호화한다.
 * 암호문은 com.ralbefen.common.xutil.cryption.aria.Aria 의 ARIA 16진수 형식이다.
 */
public class Aria {

	private static final String KEY = "wiseu-conf-password";

	public static String wiseuDecrypt(String text) throws Exception {
		return com.ralbefen.common.xutil.cryption.aria.Aria.decrypt(text, KEY);
	}
}
