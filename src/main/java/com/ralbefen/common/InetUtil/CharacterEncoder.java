package com.ralbefen.common.InetUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 바이트를 문자로 인코딩하는 인코더(BASE64, QP)의 상위 클래스.
 */
public abstract class CharacterEncoder {

	/**
	 * in의 바이트를 끝까지 읽어 인코딩한 문자를 out에 기록한다.
	 */
	public abstract void encodeBuffer(InputStream in, OutputStream out) throws IOException;

	/**
	 * 바이트 배열을 인코딩한 문자열을 반환한다.
	 */
	public String encodeBuffer(byte[] buf) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			encodeBuffer(new ByteArrayInputStream(buf), out);
			return out.toString("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
