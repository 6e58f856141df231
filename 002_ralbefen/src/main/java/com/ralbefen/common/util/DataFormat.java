package com.ralbefen.common.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Vector;

public class DataFormat {
	public DataFormat() throws RuntimeException {
	}

	/**
	 * Builds the result right to left: '#' takes the next input character from the right, '*'
	 * outputs a literal '*' and skips one input character, and any other pattern character is
	 * copied as is. Input characters left over on the left are dropped. Example: "###-####" with
	 * "1234567" gives "123-4567". "##-**##" with "123456" gives "12-**56".
	 */
	public static String formatData(String _pattern, String _inputdata) {
		String strTemp = "";
		try {
			_pattern = _pattern.trim();
			_inputdata = _inputdata.trim();

			int strFormetLength = _pattern.length();

			// Empty input after trimming returns "" and ignores the pattern entirely.
			if (!("" == _inputdata || "".equalsIgnoreCase(_inputdata))) {
				int j = _inputdata.length();

				for (int i = strFormetLength - 1; i >= 0; i--) {
					char c = _pattern.charAt(i);
					switch (c) {
					case '#':
						// Once the input runs out, '#' outputs nothing, but literals still appear.
						// Example: "###-####" with "12345" gives "1-2345".
						if (j > 0) {
							char d = _inputdata.charAt(j - 1);
							strTemp = d + strTemp;
							j--;
						}
						break;

					case '*':
						// The check passes at j == 0, so the first '*' after the input runs out
						// still prints, and j drops to -1. Any later '*' prints nothing.
						if (j >= 0) {
							strTemp = c + strTemp;
							j--;
						}
						break;

					default:
						strTemp = c + strTemp;
						break;
					}
				}
			}
		} catch (RuntimeException e) {
			// A null pattern or null input fails at trim() and ends up here as this generic
			// exception.
			throw new RuntimeException("DataFormat Error");
		}

		return strTemp;

	}
	/** <pre>
	 * 입력받은 패턴(DecimalFormat)을 이용하여 숫자 문자열을 double 로 변환해 포맷한다.
	 * 변환에 실패하면 입력값을 그대로 반환한다.
	 * 
	 * 별칭  : formatDouble
	 * 예문  : $[formatDouble("#,###.###","12345")]
	 * 결과  : 12,345
	 * &lt;/pre>
	 */
	public String formatDouble(String _pattern, String number) {
		// An unparsable number or an invalid pattern returns the trimmed input unchanged. A null
		// number fails at trim() and returns null.
		try {
			number = number.trim();
			if(number.equalsIgnoreCase("")){
				return "";
			}
			double dNumber = (Double.parseDouble(number.trim()));
			DecimalFormat m_format = new DecimalFormat(_pattern);
			StringBuffer sb = new StringBuffer();
			return m_format.format(dNumber, sb, new FieldPosition(0)).toString();		
		} catch (Exception e) {
			return number;
		}
	}

	/** <pre>
	 * 입력받은 파라메터를 int로 변환하여 포맷을 적용한다.
	 * 
	 * 별칭  : formatInt
	 * 예문  : $[formatInt('#,##0','11234')] --> 11,234
	 * &lt;/pre>
	 */
	public String formatInt(String _pattern, String number) {
		// There is no catch here: an invalid pattern or a non-integer string throws to the caller.
		DecimalFormat m_format = new DecimalFormat(_pattern);
		int iNumber = (Integer.parseInt(number.trim()));
		StringBuffer sb = new StringBuffer();
		return m_format.format(iNumber, sb, new FieldPosition(0)).toString();
	}

	/**
	 * Splits on the literal delimiter (indexOf, not a regex) and trims each token. Adjacent
	 * delimiters give empty tokens, and a trailing delimiter gives a trailing "". Example: "a,
	 * b,,c" with "," gives [a, b, "", c]. An empty log gives one "" token.
	 */
	Vector logParser(String _log, String _delim) {
		int itStart = 0;
		int itEnd = 0;
		Vector vtoken = new Vector();
		int idlenth = _delim.length();
		while (itEnd != -1) {
			itEnd = _log.indexOf(_delim, itStart);
			if (itEnd == -1) {
				vtoken.addElement(_log.substring(itStart, _log.length()).trim());
			} else {
				vtoken.addElement(_log.substring(itStart, itEnd).trim());
			}
			// Skips past the whole delimiter so that multi-character delimiters are not split into
			// tokens.
			itStart = itEnd + idlenth;
		}
		return vtoken;
	}

	/**
	 * <pre>
	 * 두수의 합을 구한다.
	 * 
	 * 별칭(문자) : add(숫자1, 숫자2)
	 * 예문       : $[add(　5, 　9)]
	 * 결과       :  14
	 * 별칭(유닉스) : add숫자1,$(add[숫자2])
	 * 예문         : add5,$(add[9])
	 * </pre>
	 * 		
	 * @param a
	 * @param b
	 * @return int
	 */
	public int add(int a, int b) {
		// int arithmetic wraps silently on overflow. This applies to subtract and multiply too.
		return a + b;
	}

	/**
	 * Each String overload trims, then parses with Integer.parseInt. A null argument throws
	 * NullPointerException, and a decimal or other non-integer text throws NumberFormatException.
	 */
	public int add(String first, String second) {
		return add(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수의 차를 구한다.
	 * 
	 * 별첨   : 1 add({숫자1},{숫자2})	두수의 합
	 *        : 2 subtract({숫자1},{숫자2})두수의 차
	 *        : 3 multiply({숫자1},{숫자2})두수의 곱
	 *        : 4 divide({숫자1},{숫자2})	두수의 나눗셈 몫
	 *        : 5 remainder({숫자1},{숫자2})두수의 나눗셈 나머지
	 * 별칭(문자) : subtract(숫자1, 숫자2) 
	 * 예문       : $[subtract(　9,　5)]
	 * 결과       : 　4
	 * 별칭(유닉스) : subtract숫자1,$(subtract[숫자2])
	 * 예문       : subtract9,$(subtract[5])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return int
	 */
	public int subtract(int a, int b) {
		return a - b;
	}

	public int subtract(String first, String second) {
		return subtract(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	  * <pre>
	 * 두수의 곱을 구한다.
	 * 
	 * [예문변수]  a=5, b=9
	 * 별첨   : 1 add({숫자1},{숫자2})	두수의 합
	 *        : 2 subtract({숫자1},{숫자2})두수의 차
	 *        : 3 multiply({숫자1},{숫자2})두수의 곱
	 *        : 4 divide({숫자1},{숫자2})	두수의 나눗셈 몫
	 *        : 5 remainder({숫자1},{숫자2})두수의 나눗셈 나머지
	 * 별칭(문자) : multiply(숫자1, 숫자2) 
	 * 예문       : $[multiply(　5,　9)]
	 * 결과       : 　45
	 * 별칭(유닉스) : multiply숫자1,$(multiply[숫자2])
	 * 예문       : multiply5,$(multiply[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return int
	 */
	public int multiply(int a, int b) {
		return a * b;
	}

	public int multiply(String first, String second) {
		return multiply(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수를 나누어 몫을 구한다.
	 * 
	 * [예문변수]  a=5, b=9
	 * 별첨   : 1 add({숫자1},{숫자2})	두수의 합
	 *        : 2 subtract({숫자1},{숫자2})두수의 차
	 *        : 3 multiply({숫자1},{숫자2})두수의 곱
	 *        : 4 divide({숫자1},{숫자2})	두수의 나눗셈 몫
	 *        : 5 remainder({숫자1},{숫자2})두수의 나눗셈 나머지
	 * 별칭(문자)   : divide(숫자1, 숫자2) 
	 * 예문         : $[divide(　5,　9)]
	 * 결과         : 　0
	 * 별칭(유닉스) : divide숫자1,$(divide[숫자2])
	 * 예문         : divide5,$(divide[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return int
	 */
	public int divide(int a, int b) {
		// Integer division truncates toward zero (-7 / 2 = -3). A zero divisor throws
		// ArithmeticException.
		return a / b;
	}

	public int divide(String first, String second) {
		return divide(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수를 나눈 나머지를 구한다.
	 * 
	 * [예문변수]  a=5, b=9 
	 * 별첨   : 1 add({숫자1},{숫자2})	두수의 합
	 *        : 2 subtract({숫자1},{숫자2})두수의 차
	 *        : 3 multiply({숫자1},{숫자2})두수의 곱
	 *        : 4 divide({숫자1},{숫자2})	두수의 나눗셈 몫
	 *        : 5 remainder({숫자1},{숫자2})두수의 나눗셈 나머지
	 * 별칭(문자)   : remainder(숫자1, 숫자2) 
	 * 예문         : $[remainder(　5,　9)]
	 * 결과         : 　5
	 * 별칭(유닉스) : remainder숫자1,$(remainder[숫자2])
	 * 예문         : remainder5,$(remainder[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return int
	 */
	public int remainder(int a, int b) {
		// The sign of the result follows the dividend: -7 % 3 = -1, and 7 % -3 = 1. A zero divisor
		// throws ArithmeticException.
		return a % b;
	}

	public int remainder(String first, String second) {
		return remainder(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수가 같은지를 알아본다.
	 * 같으면 true , 다르면 false 를 반환
	 * 
	 * [예문변수]  a=5, b=9
	 * 별첨   : 1 boolean equals(int first, int second)
	 *        : 2 boolean isGreater(int first, int second)
	 *        : 3 boolean isGreaterEqual(int first, int second)
	 * 별칭(문자)   : equals(숫자1, 숫자2) 
	 * 예문         : $[equals(　5,　5)]
	 * 결과         : true
	 * 별칭(유닉스) : equals숫자1,$(equals[숫자2])
	 * 예문         : equals5,$(equals[5])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return boolean
	 */
	public boolean equals(int a, int b) {
		// This is an overload taking two ints; it does not override Object.equals(Object).
		return a == b;
	}

	/**
	 * The String form is reachable only under this name, eqals.
	 */
	public boolean eqals(String first, String second) {
		return equals(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수 중에서 앞에 있는 것이 큰지를 알아본다.
	 * 크면 true , 작거나 같으면 false 를 반환
	 * 
	 * [예문변수]  a=5, b=9 
	 * 별첨   : 1 boolean equals(int first, int second)
	 *        : 2 boolean isGreater(int first, int second)
	 *        : 3 boolean isGreaterEqual(int first, int second)
	 * 별칭(문자)   : isGreater(숫자1, 숫자2) 
	 * 예문         : $[isGreater(　5,　9)]
	 * 결과         : false
	 * 별칭(유닉스) : isGreater숫자1,$(isGreater[숫자2])
	 * 예문         : isGreater5,$(isGreater[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return boolean
	 */
	public boolean isGreater(int a, int b) {
		return a > b;
	}

	public boolean isGreater(String first, String second) {
		return isGreater(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수 중에서 앞에 있는 것이 큰지 같은지를 알아본다.
	 * 같거나 크면 true , 작으면 false 를 반환
	 * 
	 * [예문변수]  a=5, b=9 
	 * 별첨   : 1 boolean equals(int first, int second)
	 *        : 2 boolean isGreater(int first, int second)
	 *        : 3 boolean isGreaterEqual(int first, int second)
	 * 별칭(문자)   : isGreaterEqual(숫자1, 숫자2) 
	 * 예문         : $[isGreaterEqual(　5,　9)]
	 * 결과         : false
	 * 별칭(유닉스) : isGreaterEqual숫자1,$(isGreaterEqual[숫자2])
	 * 예문         : isGreaterEqual5,$(isGreaterEqual[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return boolean
	 */
	public boolean isGreaterEqual(int a, int b) {
		return a >= b;
	}

	public boolean isGreaterEqual(String first, String second) {
		return isGreaterEqual(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 두수중 큰 값을 알아본다.
	 * 
	 * [예문변수]  a=5, b=9 
	 * 별첨   : 1 max(int a, int b) 
	 *        : 2 max(int a, int b, int c) 
	 *        : 3 min(int a, int b) 
	 *        : 4 min(int a, int b, int c)
	 * 별칭(문자)   : max(숫자1, 숫자2)
	 * 예문         : $[max(　5,　9)]
	 * 결과         : 9
	 * 별칭(유닉스) : max숫자1,$(max[숫자2])
	 * 예문         : max5,$(max[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return int
	 */
	public int max(int a, int b) {
		return (a > b) ? a : b;
	}

	public int max(String first, String second) {
		return max(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 3수중 큰 값을 알아본다.
	 * 
	 * [예문변수]  a=5, b=9, c=7 
	 * 별첨   : 1 max(int a, int b) 
	 *        : 2 max(int a, int b, int c) 
	 *        : 3 min(int a, int b) 
	 *        : 4 min(int a, int b, int c)
	 * 별칭(문자)   : max(숫자1, 숫자2, 숫자3)
	 * 예문         : $[max(　5,　9,　7)]
	 * 결과         : 9
	 * 별칭(유닉스) : max숫자1,$(max[숫자2]),숫자3
	 * 예문         : max5,$(max[9]),7
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @return int
	 */
	public int max(int a, int b, int c) {
		return max(max(a, b), c);
	}

	public int max(String a, String b, String c) {
		return max(Integer.parseInt(a.trim()), Integer.parseInt(b.trim()), Integer.parseInt(c.trim()));
	}

	/**
	 * <pre>
	 * 두수중 작은 값을 알아본다.
	 * 
	 * [예문변수]  a=5, b=9
	 * 별첨   : 1 max(int a, int b) 
	 *        : 2 max(int a, int b, int c) 
	 *        : 3 min(int a, int b) 
	 *        : 4 min(int a, int b, int c)
	 * 별칭(문자)   : min(숫자1, 숫자2)
	 * 예문         : $[min(　5,　9)]
	 * 결과         : 5
	 * 별칭(유닉스) : min숫자1,$(min[숫자2])
	 * 예문         : min5,$(min[9])
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @return int
	 */
	public int min(int a, int b) {
		return (a < b) ? a : b;
	}

	public int min(String first, String second) {
		return min(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * <pre>
	 * 3수중 낮은 값을 알아본다.
	 * 
	 * [예문변수]  a=5, b=9, c=7 
	 * 별첨   : 1 max(int a, int b) 
	 *        : 2 max(int a, int b, int c) 
	 *        : 3 min(int a, int b) 
	 *        : 4 min(int a, int b, int c)
	 * 별칭(문자)   : min(숫자1, 숫자2, 숫자3)
	 * 예문         : $[min(　5,　9,　7)]
	 * 결과         : 5
	 * 별칭(유닉스) : min숫자1,$(min[숫자2]),숫자3
	 * 예문         : min5,$(min[9]),7
	 * </pre>
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @return int
	 */
	public int min(int a, int b, int c) {
		return min(min(a, b), c);
	}

	public int min(String a, String b, String c) {
		return min(Integer.parseInt(a.trim()), Integer.parseInt(b.trim()), Integer.parseInt(c.trim()));
	}

	/**
	 * String을 int 로 변경한다.
	 * @param text
	 * @return
	 */
	public int string2Int(String text) {
		return Integer.parseInt(text.trim());
	}

	/**
	 * String을 double 로 변경한다.
	 * @param text
	 * @return
	 */
	public double string2Double(String text) {
		return Double.parseDouble(text.trim());
	}

	/**
	 * int 를 String 로 변경한다.
	 * @param value
	 * @return
	 */
	public String int2String(int value) {
		return String.valueOf(value);
	}

	/**
	 * double 를 String 로 변경한다.
	 * @param value
	 * @return
	 */
	public String double2String(double value) {
		return String.valueOf(value);
	}

	/**
	 * <pre>
	 * 입력받은 패턴(DecimalFormat)을 이용하여 숫자 문자열을 포맷한다.
	 * number 가 null 이거나 비어 있으면 빈 문자열을 반환한다.
	 * 
	 * 별칭  : format
	 * 예문  : $[format("#,###.###","12345.67")]
	 * 결과  : 12,345.67
	 * &lt;/pre>
	 * @param pattern
	 * @param number
	 * @return String
	 */
	public String format(String pattern, String number) {
		// The pattern is built before the empty check, so an invalid pattern throws even when
		// number is empty. A non-numeric number throws NumberFormatException.
		DecimalFormat format = new DecimalFormat(pattern);
		if (number == null || number.trim().equals(""))
			return "";
		else
			return format.format(Double.parseDouble(number));
	}

	/**
	 * format(pattern, number) 와 같으나 number 가 null 이거나 비어 있거나
	 * '&' 로 시작하면 nullData 를 반환한다.
	 * @param pattern
	 * @param number
	 * @param nullData
	 * 예문 $[format("#####", $[createtemplatesql], "none")]
	 * $[format("-##########", $[createtemplatesql], ".")]
	 * $[format("", $[filesize], "4")]
	 * $[format("", $[filesize], "&filesize")]
	 * @return
	 */
	public String format(String pattern, String number, String nullData) {
		DecimalFormat format = new DecimalFormat(pattern);
		//number 앞에 '&' 문자가 있을경우 nullData 를 리턴한다.
		if (number != null && number.startsWith("&")) {
			return nullData;
		} else if (number == null || number.trim().equals("")) //값이 null 이거나 비어 있을 경우.
			return nullData;
		else {
			return format.format(Double.parseDouble(number));
		}
	}

	/**
	 * format(pattern, number) 의 결과가 resultVal 과 같으면 defaultVal 을 반환한다.
	 * @param pattern
	 * @param number
	 * @param resultVal 변화된 결과 값이 resultVal 일경우의 처리를 위해 추가
	 * @param defaultVal resultVal 값 디폴트 값
	 * @return
	 * 예문 $[format("######", $[createtemplatesql], "-", "4")]
	 */
	public String format(String pattern, String number, String resultVal, String defaultVal) {
		// An empty or null number gives "" here. Passing "" as resultVal therefore lets defaultVal
		// stand in for missing input.
		String data = format(pattern, number);
		if (data.equals(resultVal))
			return defaultVal;
		else
			return data;
	}

	/**
	 * <pre>
	 * 입력받은 패턴을 이용하여 int형을 문자열로 변경한다.
	 * (0:자리수만큼 0으로 채움, #:값이 없는 자리는 출력하지 않음)
	 * 
	 * 별칭  : format
	 * 예문  : $[format("000","3")]
	 * 결과  : 003
	 * &lt;/pre>
	 * @param pattern
	 * @param number
	 * @return
	 */
	public String format(String pattern, int number) {
		// DecimalFormat "000" zero-pads 3 to "003". With "###", the same value prints as "3".
		DecimalFormat format = new DecimalFormat(pattern);
		return format.format(number);
	}

}
