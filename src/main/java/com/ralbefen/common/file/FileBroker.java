package com.ralbefen.common.file;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

/**
 * <p>
 * Title: FileBroker
 * </p>
 * <p>
 * Description: 파일을 읽어 문자열 또는 byte[] 로 돌려준다.
 * </p>
 * 
 */
public class FileBroker extends FileCache {
	/**
	 * Chunk size for each read in getBinFile, and the starting capacity of its output buffer.
	 */
	int buf_size = 4096;

	/**
	 * 화일을 읽어 문자열로 리턴한다.
	 * 
	 * @param filename
	 *            파일이름
	 * @return 파일 내용
	 */
	public String getAsciiFile(String filename) throws IOException {

		File fh = new File(filename);
		return getAsciiFile(fh);
	}

	/**
	 * 화일을 읽어 문자열로 리턴한다.
	 * 
	 * @param fh
	 *            File 객체
	 * @return 파일 내용
	 */
	public String getAsciiFile(File fh) throws IOException {
		// FileReader decodes with the platform default charset, so non-ASCII text is read too, in
		// that charset.
		BufferedReader in = new BufferedReader(new FileReader(fh));
		String line;
		StringWriter out = new StringWriter();

		// Every line, the last included, ends with "\r\n" whatever the file used. "a\nb" becomes
		// "a\r\nb\r\n", and an empty file gives "".
		while ((line = in.readLine()) != null) {
			out.write(line);
			out.write("\r\n");
		}

		in.close();
		return out.toString();
	}

	/**
	 * 화일을 읽어 byte[] 로 리턴한다.
	 * 
	 * @param filename
	 *            파일이름
	 * @return 파일 내용
	 */
	public byte[] getBinFile(String filename) throws IOException {
		File fh = new File(filename);
		return getBinFile(fh);
	}

	/**
	 * 화일을 읽어 byte[] 로 리턴한다.
	 * 
	 * @param fh
	 *            File 객체
	 * @return 파일 내용
	 */
	public byte[] getBinFile(File fh) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(fh));
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf_size);
		byte[] buf = new byte[buf_size];
		int n = 0;
		// read returns -1 only at end of file, so every chunk read before that is copied.
		while ((n = in.read(buf, 0, buf_size)) > -1) {
			out.write(buf, 0, n);
		}

		in.close();

		return out.toByteArray();
	}
}
