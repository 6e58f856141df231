package com.ralbefen.common.util;

import java.util.LinkedList;
import java.util.List;

/**
* Token을 추출하기 위한 class 이다.
*
* @Class ItemName : Tokenizer
*/
public class Tokenizer {

	/**
	* List of token.
	*/
	private final List<Token> tokenList = new LinkedList<>();
	/**
	* index
	*/
	private int currentIndex = 0;

	/**
	* 생성자.
	* @param str
	* @param beginDelim
	* @param endDelim
	*/
	public Tokenizer(String str, String beginDelim, String endDelim){
		int beginDelimLength = beginDelim.length();
		int endDelimLength = endDelim.length();
		String temp = "";
		int beginIndex = 0;
		int endIndex = 0;
		do {
			// Alternates between begin and end delimiters. "a<X>b" with "<" and ">" gives literal
			// "a", key "X", literal "b"; empty literals are kept.
			beginIndex = str.indexOf(beginDelim, endIndex);
			if (beginIndex == -1) {
				temp = str.substring(endIndex, str.length());
				tokenList.add(new Token(false, str.substring(endIndex, str.length())));
				break;
			}
			temp = str.substring(endIndex, beginIndex);
			tokenList.add(new Token(false, temp));
			beginIndex += beginDelimLength;
			endIndex = str.indexOf(endDelim, beginIndex);
			if (endIndex == -1) {
				// 닫히지 않은 delimiter 이후의 문자열은 그대로 유지
				tokenList.add(new Token(false, str.substring(beginIndex - beginDelimLength)));
				break;
			}
			temp = str.substring(beginIndex, endIndex);
			endIndex += endDelimLength;
			
			// Keys are trimmed, so "< NAME >" looks up "NAME".
			tokenList.add(new Token(true, temp.trim()));
		} while (true);
		rewind();
	}

	 /**
	 * @return list method condition
	 */
	public final boolean hasMoreTokens() {
		return currentIndex < tokenList.size();
	}

	/**
	* token 반환
	* @return index position의 token
	*/
	public final Token nextToken() {
		// Throws past the end; check hasMoreTokens first.
		return tokenList.get(currentIndex++);
	}

	/**
	*  최초상태로 되돌리기.
	*/
	protected final void rewind() {
		currentIndex = 0;
	}
}// end class
