package com.ralbefen.common.util;

/**
 * Token class이다.
 * 
 * @Class ItemName : Token
 */
public class Token {

	/**
	* flag
	*/
	private boolean isToken;
	/**
	* Token 안의 String
	*/
	private String value;
	/**
	* 생성자.
	* @param isToken
	* @param value
	*/
	public Token(boolean isToken, String value) {
		// isToken true means value was found between delimiters and is a lookup key. False means
		// literal text to copy as is.
		this.isToken = isToken;
		this.value = value;
	}
	/**
	* @return the isToken
	*/
	public final boolean isToken() {
		return isToken;
	}
	/**
	* @return the value
	*/
	public final String getValue() {
		return value;
	}
}
