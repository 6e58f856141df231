/*
 * Holds one piece of Tokenizer output, flagged as a delimited token or as literal text.
 */
package com.ralbefen.common.util;

public class Token {
		boolean isToken;
		String value;

		public Token(boolean istoken, String val) {
			isToken = istoken;
			value = val;
		}
		public String toString() {
			return value;
		}
		public boolean isToken() {
			return isToken;
		}
	}
