package com.ralbefen.common.io;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class ByteOutputStream extends FilterOutputStream {

	/**
	 * CR LF, written after each println.
	 */
	byte EOL[] = {13,10};

	/**
	 * ByteOutputStream 객체를 생성한다.
	 * 
	 * @param out OutputStream 객체
	 */
	public ByteOutputStream(OutputStream out) {
		super(out);
	}

	
	/**
	 * 출력 스트림에 문자열을 쓴다.
	 * 
	 * @param str 출력할 String 문자열
	 */
	public void print(String str) {
		byte[] buf;

		// Any failure is ignored, so print and println never throw.
		try {
			buf = str.getBytes();
			write(buf);
		} catch (Exception e) {
		}
	}

	/**
	 * 출력 스트림에 문자열을 쓴다.
	 * 끝에 \r\n이 붙는다.
	 * 
	 * @param str 출력할 String 문자열
	 */
	public void println(String str) {
		print(str);
		try {
			write(EOL);
		} catch (Exception e) {
		}
	
	}
	
}
