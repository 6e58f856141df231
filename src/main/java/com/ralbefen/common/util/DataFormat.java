package com.ralbefen.common.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Vector;

/**
 * Instances hold no state. formatData is static, and every other helper needs an instance.
 */
public class DataFormat {
	public DataFormat() throws RuntimeException {
	}

	/**
	 * @param _pattern 포맷(예 ####년##월##일 )
	 * @param _inputdata 포맷을 적용할 데이터(예 YYYYMMDD )
	 * @return 포맷이 적용된 스트링
	 */
	public static String formatData(String _pattern, String _inputdata) {
		String strTemp = "";

		try {
			_pattern = _pattern.trim();
			_inputdata = _inputdata.trim();
			int strFormetLength = _pattern.length();

			// Blank input returns "" before any pattern literal is written.
			if (_inputdata.equalsIgnoreCase(""))
				return strTemp;

			int j = _inputdata.length();

			// The pattern is read right to left and input is taken from its end, so characters
			// line up at the right. "####년##월##일" with "20050112" gives "2005년01월12일". With "0112"
			// the unfilled '#' give nothing and the literals stay, giving "년01월12일". Extra leading
			// input characters are dropped.
			for (int i = strFormetLength - 1; i >= 0; i--) {
				char c = _pattern.charAt(i);

				switch (c) {
				case '#':
					if (j > 0) {
						char d = _inputdata.charAt((--j));
						strTemp = d + strTemp;
					}
					break;

				// An asterisk is written in place of one input character, which is skipped.
				// Because the test is j >= 0, one asterisk is still written right after the input
				// runs out.
				case '*':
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

		} catch (RuntimeException e) {
			// A null pattern or input ends up here. Only this message is kept, not the cause.
			throw new RuntimeException("DataFormat Error");
		}

		return strTemp;
	}

	/**
	 * double type을 pattern별 formatting한다.
	 * @param _pattern 포맷(예 #,##0.0)
	 * @param number 포맷을 적용할 데이터(예 12345.0 )
	 * @return 포맷이 적용된 스트링
	 */
	public String formatDouble(String _pattern, String number) {
		try {
			number = number.trim();
			if (number.equalsIgnoreCase(""))
				return "";
			double dNumber;
			dNumber = Double.parseDouble(number.trim());
			DecimalFormat m_format;
			m_format = new DecimalFormat(_pattern);

			StringBuffer sb = new StringBuffer();
			return m_format.format(dNumber, sb, new FieldPosition(0)).toString();
		} catch (Exception e) {
			// On any failure, including a bad pattern or an unparsable number, the trimmed input
			// comes back unformatted. A null input comes back as null.
			return number;
		}

	}

	/**
	 * int type을 pattern별 formatting한다.
	 * @param _pattern 포맷(예 #,##0 )
	 * @param number 포맷을 적용할 데이터(예 12345 )
	 * @return 포맷이 적용된 스트링
	 */
	public String formatInt(String _pattern, String number) {
		// Nothing is caught here. A non-integer or out-of-int-range string throws
		// NumberFormatException, and a bad pattern throws IllegalArgumentException.
		DecimalFormat m_format;
		m_format = new DecimalFormat(_pattern);
		int iNumber;
		iNumber = Integer.parseInt(number.trim());

		StringBuffer sb = new StringBuffer();

		return m_format.format(iNumber, sb, new FieldPosition(0)).toString();
	}

	/**
	 * Splits on every occurrence of the whole delimiter string and trims each piece. At least one
	 * token is always returned. Neighbouring delimiters and a trailing delimiter give empty
	 * tokens: "a | b||c|" with "|" gives [a, b, "", c, ""].
	 */
	Vector<String> logParser(String _log, String _delim) {

		int itStart = 0;
		int itEnd = 0;
		Vector<String> vtoken = new Vector<String>();
		int idlenth = _delim.length();
		while (itEnd != -1) {
			itEnd = _log.indexOf(_delim, itStart);

			if (itEnd == -1) {
				vtoken.addElement(_log.substring(itStart, _log.length()).trim());
			} else {
				vtoken.addElement(_log.substring(itStart, itEnd).trim());
			}
			// Skip the whole delimiter length so a multi-character delimiter never leaks into the
			// next token.
			itStart = itEnd + idlenth;
		}

		return vtoken;
	}

	/**
	 * 첫번째, 두번째 정수를 더한 값을 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째, 두번째 정수를 더한 값
	 */
	public int add(int first, int second) {
		// int arithmetic wraps on overflow without error. Integer.MAX_VALUE + 1 gives
		// Integer.MIN_VALUE.
		return first + second;
	}

	/**
	 * 첫번째, 두번째 스트링값을 Int형 정수로 변환하여 그 정수를 더한 결과 값을 리턴한다.
	 *
	 * @param first  첫번째 정수 형 문자열
	 * @param second 두번째 정수 형 문자열
	 * @return 첫번째, 두번째 정수를 더한 값
	 */
	public int add(String first, String second) {
		// The string overloads trim both values and throw NumberFormatException for anything that
		// is not a whole int.
		return add(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째, 두번째 정수를 뺀 값을 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째, 두번째 정수를 뺀 값
	 */
	public int subtract(int first, int second) {
		return first - second;
	}

	/**
	 * 첫번째, 두번째 스트링값을 Int형 정수로 변환하여 그 정수를 뺀 결과 값을 리턴한다.
	 *
	 * @param first  첫번째 정수 형 문자열
	 * @param second 두번째 정수 형 문자열
	 * @return 첫번째, 두번째 정수를 뺀 값
	 */
	public int subtract(String first, String second) {
		return subtract(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째, 두번째 정수를 곱한 값을 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째, 두번째 정수를 곱한 값
	 */
	public int multiply(int first, int second) {
		return first * second;
	}

	/**
	 * 첫번째, 두번째 스트링값을 Int형 정수로 변환하여 그 정수를 곱한 결과 값을 리턴한다.
	 *
	 * @param first  첫번째 정수 형 문자열
	 * @param second 두번째 정수 형 문자열
	 * @return 첫번째, 두번째 정수를 곱한 값
	 */
	public int multiply(String first, String second) {
		return multiply(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 정수를 두번째 정수로 나눈 몫을 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째 정수를 두번째 정수로 나눈 몫
	 */
	public int divide(int first, int second) {
		// Division truncates toward zero, so -7 / 2 is -3. A zero divisor throws
		// ArithmeticException.
		return first / second;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째 정수를 두번째 정수로 나눈 몫을 리턴한다.
	 *
	 * @param first  첫번째 정수 형 문자열
	 * @param second 두번째 정수 형 문자열
	 * @return 첫번째 정수를 두번째 정수로 나눈 몫
	 */
	public int divide(String first, String second) {
		return divide(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 정수를 두번째 정수로 나눈 나머지를 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째 정수를 두번째 정수로 나눈 나머지
	 */
	public int remainder(int first, int second) {
		// The result takes the sign of first, so -7 % 3 is -1. A zero second throws
		// ArithmeticException.
		return first % second;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째 정수를 두번째 정수로 나눈 나머지를 리턴한다.
	 *
	 * @param first  첫번째 정수 형 문자열
	 * @param second 두번째 정수 형 문자열
	 * @return 첫번째 정수를 두번째 정수로 나눈 나머지
	 */
	public int remainder(String first, String second) {
		return remainder(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째, 두번째 정수가 같으면 true를 다르면 false를 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째, 두번째 정수가 같으면 true를 다르면 false
	 */
	public boolean equals(int first, int second) {
		if (first == second)
			return true;
		else
			return false;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째, 두번째 정수가 같으면 true를 다르면 false를 리턴한다.
	 *
	 * @param first  첫번째 스트링값
	 * @param second 두번째 스트링값
	 * @return 첫번째, 두번째 정수가 같으면 true를 다르면 false
	 */
	public boolean eqals(String first, String second) {
		return equals(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 정수가 두번째 정수보다 크면 true를 적거나 같을 경우 false를 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째 정수가 두번째 정수보다 크면 true
	 */
	public boolean isGreater(int first, int second) {
		if (first > second)
			return true;
		else
			return false;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째 정수가 두번째 정수보다 크면 true를 적거나 같을 경우 false를 리턴한다.
	 *
	 * @param first  첫번째 스트링값
	 * @param second 두번째 스트링값
	 * @return 첫번째 정수가 두번째 정수보다 크면 true
	 */
	public boolean isGreater(String first, String second) {
		return isGreater(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 정수가 두번째 정수보다 크거나 같으면 true를 다르면 false를 리턴한다.
	 *
	 * @param first  첫번째 정수
	 * @param second 두번째 정수
	 * @return 첫번째 정수가 두번째 정수보다 크거나 같으면 true
	 */
	public boolean isGreaterEqual(int first, int second) {
		if (first >= second)
			return true;
		else
			return false;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째 정수가 두번째 정수보다 크거나 같으면 true를 다르면 false를 리턴한다.
	 *
	 * @param first  첫번째 스트링값
	 * @param second 두번째 스트링값
	 * @return 첫번째 정수가 두번째 정수보다 크거나 같으면 true
	 */
	public boolean isGreaterEqual(String first, String second) {
		return isGreaterEqual(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 두번째중 큰 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @return 첫번째 두번째중 큰 정수
	 */
	public int max(int first, int second) {
		return (first > second) ? first : second;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째 두번째중 큰 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @return 첫번째 두번째중 큰 정수
	 */
	public int max(String first, String second) {
		return max(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 두번째 세번째중 큰 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @param third  세번째
	 * @return 첫번째 두번째 세번째중 큰 정수
	 */
	public int max(int first, int second, int third) {
		return max(max(first, second), third);
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값 세번째 스트링값을 Int형 정수로 변환하여 첫번째 두번째 세번째중 큰 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @param third  세번째
	 * @return 첫번째 두번째 세번째중 큰 정수
	 */
	public int max(String first, String second, String third) {
		return max(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()), Integer.parseInt(third.trim()));
	}

	/**
	 * 첫번째 두번째중 작은 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @return 첫번째 두번째중 작은 정수
	 */
	public int min(int first, int second) {
		return (first < second) ? first : second;
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값을 Int형 정수로 변환하여 첫번째 두번째중 작은 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @return 첫번째 두번째중 작은 정수
	 */
	public int min(String first, String second) {
		return min(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()));
	}

	/**
	 * 첫번째 두번째 세번째중 작은 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @param third  세번째
	 * @return 첫번째 두번째 세번째중 작은 정수
	 */
	public int min(int first, int second, int third) {
		return min(min(first, second), third);
	}

	/**
	 * 첫번째 스트링값과 두번째 스트링값 세번째 스트링값을 Int형 정수로 변환하여 첫번째 두번째 세번째중 작은 정수를 리턴한다.
	 *
	 * @param first  첫번째
	 * @param second 두번째
	 * @param third  세번째
	 * @return 첫번째 두번째 세번째중 작은 정수
	 */
	public int min(String first, String second, String third) {
		return min(Integer.parseInt(first.trim()), Integer.parseInt(second.trim()), Integer.parseInt(third.trim()));
	}

	/**
	 * 스트링을 정수로 변환한다.
	 *
	 * @param value 정수로 계산이 가능한 숫자가 들어 있어야 함
	 * @return value를 Int형 정수로 변환한 값
	 */
	public int string2Int(String value) {
		return Integer.parseInt(value.trim());
	}

	/**
	 * 스트링을 더블로 변환한다.
	 *
	 * @param value 더블로 계산이 가능한 숫자가 들어 있어야 함
	 * @return value를 더블로 변환한 값
	 */
	public double string2Double(String value) {
		return Double.parseDouble(value.trim());
	}

	/**
	 * 정수를 스트링으로 변환한다.
	 *
	 * @param value 정수
	 * @return value를 스트링으로 변환한 값
	 */
	public String int2String(int value) {
		return String.valueOf(value);
	}

	/**
	 * 더블을 스트링으로 변환한다.
	 *
	 * @param value 더블값
	 * @return value를 스트링으로 변환한 값
	 */
	public String double2String(double value) {
		return String.valueOf(value);
	}

	/**
	 * 패턴에 맞춰서 포맷
	 *
	 * @param pattern
	 * @param number
	 * @return
	 */
	public String format(String pattern, String number) {
		// The pattern is compiled before the empty check, so an invalid pattern throws even for
		// blank input.
		DecimalFormat format = new DecimalFormat(pattern);
		if (number == null || number.trim().equals("")) {
			return "";
		}
		// Double.parseDouble ignores surrounding whitespace, so no trim is needed. A non-number
		// throws NumberFormatException.
		return format.format(Double.parseDouble(number));
	}

	public String format(String pattern, String number, String nullData) {
		DecimalFormat format = new DecimalFormat(pattern);
		// A value beginning with "&" is treated like a missing value and yields nullData.
		if (number != null && number.startsWith("&"))
			return nullData;
		if (number == null || number.trim().equals("")) {
			return nullData;
		}
		return format.format(Double.parseDouble(number));
	}

	public String format(String pattern, int number) {
		DecimalFormat format = new DecimalFormat(pattern);
		return format.format(number);
	}

	public static void main(String[] args) {
		DataFormat dfm = new DataFormat();
		// "78901234" prints as "78,901,234". The '#' after the point are optional, so no fraction
		// digits appear.
		System.out.println(dfm.format("###,###,###,###,###.##", "78901234"));
		System.out.println(formatData("####년##월##일", "20050112"));
	}
}
