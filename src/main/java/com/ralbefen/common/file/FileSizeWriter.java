package com.ralbefen.common.file;

import java.io.PrintWriter;

/**
 * 파일 텍스트로
 *
 */
public class FileSizeWriter {
	private PrintWriter pwOut = null;
	
	public FileSizeWriter(String filename) {
		try {
			// If opening fails, the error is printed and an unchecked exception is thrown.
			pwOut = new PrintWriter(new java.io.FileWriter(filename, false), true);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalStateException("Cannot open file: " + filename, ex);
		}
	}
	
	/**
	 * 키와 텍스트 길이를 쓰고 줄바꿈
	 * @param key 키
	 * @param _str 텍스트 내용 
	 */
	public void writeSize(String key, String _str) {
		pwOut.write(key);
		pwOut.write("\t");
		// Writes the length in Java chars. writeSize("test","test") writes "test\t4\r\n".
		pwOut.write(String.valueOf(_str.length()));
		pwOut.write("\r\n");
		// Autoflush covers println only, so write calls flush explicitly.
		pwOut.flush();
	}
	
	/**
	 * 내용 추가
	 * @param _str 텍스트 내용 
	 */
	public void write(String _str) {
		pwOut.write(_str);
		pwOut.flush();
	}
	
	/**
	 * 파일 닫기
	 */
	public void close() {
		pwOut.close();
		pwOut = null;
	}
	
	public static void main(String[] args) {
		FileSizeWriter out = new FileSizeWriter("c:/temp/test.txt");
		out.writeSize("test","test");
	}
}
