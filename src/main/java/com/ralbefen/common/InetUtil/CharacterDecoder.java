package com.ralbefen.common.InetUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 인코딩된 문자를 바이트로 되돌리는 디코더(BASE64, QP)의 상위 클래스.
 */
public abstract class CharacterDecoder {

	/**
	 * in의 인코딩된 문자를 끝까지 읽어 디코딩한 바이트를 out에 기록한다.
	 */
	public abstract void decodeBuffer(InputStream in, OutputStream out) throws IOException;

	/**
	 * 인코딩된 문자열을 디코딩한 바이트 배열을 반환한다.
	 */
	public byte[] decodeBuffer(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeBuffer(new ByteArrayInputStream(str.getBytes("ISO-8859-1")), out);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
