package com.ralbefen.common.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * @description A BufferedInputStream adds line reader functionality to it
 *              methods. The class can support line reader methods by
 *              transfering bytes byte-by-byte. if tagged mail read, use the
 *              class
 * @packageName com.ralbefen.common.io
 * @fileName LinedInputStream.java
 */
public class LinedInputStream extends BufferedInputStream {
	public LinedInputStream(InputStream is) {
		super(is, 0x800 /* 2048 */);
	}

	/**
	 * @description 입력스트림에서 라인(new line character:이전까지)단위로 읽어 버퍼로 copy
	 * @param buf
	 * @return
	 * @throws Exception
	 */
	public int readLine(byte[] buf) throws Exception {
		int i = -1;
		int b = -1;
		// Stops at a newline (consumed, not stored), at end of stream, or when buf is full.
		// Returns the last written index, so "ab\n" gives 1 and an empty line gives -1.
		while (i < buf.length - 1 && (b = this.read()) > -1 && b != (int) '\n') {
			buf[++i] = (byte) b;
		}
		// Throws only when the stream had ended and nothing was read. An empty line still returns
		// -1.
		if (b == -1 && i == -1) throw new Exception("input character is -1");
		return i;
	}

	/**
	 * @description 입력스트림에서 라인(new line character:이전까지)단위로 읽어 라인단위의 String을 반환
	 * @param charset
	 * @return
	 * @throws Exception
	 */
	public String readLineAll(String charset) throws Exception {
		boolean eof = false;
		ByteArrayOutputStream bosTemp = new ByteArrayOutputStream();
		int i = 0, b = -1;
		while (!eof) {
			i = 0;
			b = -1;
			byte[] temp = new byte[0x800 /* 2048 */];
			// Each line is read in 2048-byte chunks, and carriage returns are dropped. The outer
			// loop ends when it reads a newline or reaches the end of the stream.
			while (i < temp.length && (b = this.read()) > -1) {
				if (b == (int) '\n') {
					eof = true;
					break;
				} else if (b == (int) '\r') continue;
				temp[i++] = (byte) b;
			}
			if (b == -1 && i == 0 && bosTemp.size() == 0) throw new Exception("input character is -1");
			if (b == -1) eof = true;
			bosTemp.write(temp, 0, i);
		}

		// A null charset uses the platform default.
		if (charset != null) return new String(bosTemp.toByteArray(), charset);
		else return new String(bosTemp.toByteArray());
	}
}
