/*
 * Splits a sentence once, at construction, on a delimiter that String.split treats as a regular
 * expression, then hands back the pieces by count and by zero-based index.
 */
package com.ralbefen.common.sentence;

public class DelimiterParser {
	private String[] saSentence;


	public DelimiterParser(String sSentence, String sDelimiter) {
		saSentence = sSentence.split(sDelimiter);
	}


	public int length() {
		return saSentence.length;
	}


	public String getString(int iIdx) {
		return saSentence[iIdx];
	}
}
