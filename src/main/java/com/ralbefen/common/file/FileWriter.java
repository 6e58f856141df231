/*
 * Writes strings to a text file that is truncated on open, turning any open failure into a
 * RuntimeException. write must not follow close, because close drops the writer.
 */
package com.ralbefen.common.file;

import java.io.PrintWriter;

/**
 * 파일 텍스트로
 * 
 *
 */
public class FileWriter {
	private PrintWriter pwOut = null;
	
	public FileWriter(String filename) {
		try {
			pwOut = new PrintWriter(new java.io.FileWriter(filename, false), true);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
		
	/**
	 * 내용 추가
	 * @param _str 텍스트 내용 
	 */
	public void write(String _str) {
		pwOut.write(_str);
		// Auto-flush covers only println and format, so write flushes explicitly.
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
		FileWriter out = new FileWriter("c:/temp/test.txt");
		out.write("test");
	}
}
