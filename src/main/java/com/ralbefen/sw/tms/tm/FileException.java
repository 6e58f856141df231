package com.ralbefen.sw.tms.tm;

public class FileException extends Exception {

	/**
	 * FileException 기본생성자
	 */
	public FileException() {
	}

	/**
	 * 생성자
	 * @param sMsg 예외내용
	 */
	public FileException(String sMsg) {
		super(sMsg);
		// Clears only the local parameter; the message is already stored by super.
		sMsg = null;
	}
}
