package com.ralbefen.common.sentence;

/**
 * 특정 구분자로 구분되어진 String 형태의 정보를 일정단위로 분리한다. 예를 들어 aaa:bbb:ccc 위와 같은 형태의
 * 정보를 :를 기준으로 하여 분리한다. 단, :의 표시 방법은 정규 표현식 규칙을 따른다. "\\."을 사용하면 됨. 반환값은 배열
 * 형태이므로, getString이라는 메소드를 통하여 각 엘리먼트 값들을 추출하면 된다.
 */
public class DelimiterParser {
	private String[] saSentence;

	public DelimiterParser(String sentence, String delimiter) {
		// The delimiter is a regular expression. String.split drops trailing empty fields, so
		// "a::" split on ":" gives one element.
		saSentence = sentence.split(delimiter);
	}

	public int length() {
		return saSentence.length;
	}

	public String getString(int i) {
		return saSentence[i];
	}

	public static void main(String[] args) {
		String s = "AAA||||BBB||CCC";
		// "AAA||||BBB||CCC" split on "||" gives AAA, an empty string, BBB and CCC.
		DelimiterParser dp = new DelimiterParser(s, "\\|\\|");
		for (int i = 0; i < dp.length(); i++) {
			System.out.println(dp.getString(i));
		}
	}
}
