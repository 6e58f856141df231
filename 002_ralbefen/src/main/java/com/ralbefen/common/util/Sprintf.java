package com.ralbefen.common.util;

/**
 * 원하는 길이만큼 받은 문자열에 입력받은 문자를 채워서 반환한다.
 * Util class와 기능이 같고 input parameter 차이만 있음.
 *
 * @Class ItemName : Sprintf
 */
public class Sprintf {

	/**
	* 원하는 길이만큼 받은 문자열에 입력받은 문자를 채워서 반환한다.
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* <p> example : [S12345](10,'-') => "----S12345"</p>
	* <p> example : [S12345](-10,'-') => "S12345----"</p>
	* <p> format("한글",5,'A')</p>
	* @param value
	* @param length 길이. - 부호는 문자열 앞에 붙임 뒤에는 길이이다.
	* @param fill
	* @return fill로 채워진 value  
	*/
	public static String format(String value, int length, char fill) {
		
		// Length is counted in bytes of the platform default charset, not in characters, so a
		// two-byte character counts as 2.
		boolean bDirection = true;
		byte[] byRtn = null;

		// Negative length pads on the right: (10,'-') gives "----S12345", (-10,'-') gives
		// "S12345----".
		if (length < 0) {
			bDirection = false;
			length = Math.abs(length);
		}
		byte[] byValue = value.getBytes();

		if (length == byValue.length) {
			return value;
		} else if (length > byValue.length) {
			byRtn = new byte[length];
			if (bDirection) {
				int iSpace = length - byValue.length;
				for (int i = 0; i < iSpace; i++) {
					byRtn[i] = (byte) fill;
				}
				System.arraycopy(byValue, 0, byRtn, iSpace, byValue.length);
			} else {
				System.arraycopy(byValue, 0, byRtn, 0, byValue.length);
				for (int i = byValue.length; i < length; i++) {
					byRtn[i] = (byte) fill;
				}
			}
		} else {
			// Shorter target: keeps the first length bytes whatever the sign, so truncation always
			// cuts the right end.
			byRtn = new byte[length];
			System.arraycopy(byValue, 0, byRtn, 0, length);

			// 잘린 multi-byte 문자 검사.
			//음수 byte 개수의 홀짝으로 문자가 잘렸는지 파악, 잘렸다면 마지막 byte를 ASCII 코드 32(공백)로 치환
			boolean bOddEven = true;
			// Assumes two bytes per character, each with the high bit set. An odd count of
			// negative bytes means the last character was split, e.g. two such characters cut to 3
			// bytes leave 3 negative bytes, so byte 3 becomes a space.
			for (int i = 0; i < length; i++) {
				if (0 > byRtn[i]) {
					bOddEven = !bOddEven;
				}
			}
			if (!bOddEven) {
				byRtn[length-1] = ' ';
			}
		}

		// Decoded again with the default charset, matching getBytes above.
		return new String(byRtn);
	}

	/**
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* 채움 문자는 " " (blank).
	* <p>example : String temp = "S1234";
	* <pre>
	* format(temp, 4);		--> "S123"
	* format(temp, 10);		--> 5 blanks +"S1234"
	* format(temp, -10);	--> "S1234"+5 blanks</pre>
	* @param value : return 하기 위한 문자열.
	* @param length : return하고 싶은 문자열의 길이.
	* @return user가 넣은 length로 생성된 문자열.
	*/
	public static String format(String value, int length) {
		return format(value, length, ' ');
	}

	/**
	* format(String value, int length, char fill)를 int 지원하기 위해
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* 채움 문자는 " "(blank).
	* value는 String으로 형변환 한후 계산.
	* <p>example :	int temp = 1234;
	* <pre>
	* format(temp, 4);		--> "1234"
	* format(temp, 10);		--> 6 blanks +"1234"
	* format(temp, -10);	--> "1234"+6 blanks</p>
	* @param value : return 하기 위한 int value.
	* @param length : return하고 싶은 문자열의 길이.
	* @return user가 넣은 length로 생성된 문자열. 
	*/
	public static String format(int value, int length) {
		// A minus sign counts toward the length: -12 with length 5 gives "  -12".
		return format(String.valueOf(value), length, ' ');
	}

	
	/**
	* format(String value, int length, char fill)를 int 지원하기 위해.
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* value 는 String문자열로 바꾼 후 계산.
	* <p>example 	 : int temp 1234;
	* <pre>
	* format(temp, 4, '*');		--> "1234"
	* format(temp, 10, '*');	--> 6 stars +"1234"
	* format(temp, -10, '*');	--> "1234"+6 stars</pre>
	*
	* @param value : return 하기 위한 int value.
	* @param length : return하고 싶은 문자열의 길이.
	* @param fill : 채움 문자열.
	* @return user가 넣은 length로 생성된 문자열. 
	*/
	public static String format(int value, int length, char fill) {
		return format(String.valueOf(value), length, fill);
	}

	/**
	* format(String value, int length, char fill)를 long 지원하기 위해.
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* value는 String으로 형변환 한후 계산.
	* 채움 문자는 " "(blank).
	* <p>example :	long	temp = 1234;
	* <pre>
	* format(temp, 4);		--> "1234"
	* format(temp, 10);		--> 6 blanks +"1234"
	* format(temp, -10);	--> "1234"+6 blanks</p>
	* @param value : return 하기 위한 int value.
	* @param length : return하고 싶은 문자열의 길이.
	* @return user가 넣은 length로 생성된 문자열. 
	*/
	public static String format(long value, int length) {
		return format(String.valueOf(value), length, ' ');
	}

	/**
	* format(String value, int length, char fill)를 long 지원하기 위해.
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* value는 String으로 형변환 한후 계산.
	* <p>example :	long	temp = 1234;
	* <pre>
	* format(temp, 4, '*');	--> "1234"
	* format(temp, 10, '*');	--> 6 stars +"1234"
	* format(temp, -10, '*');	--> "1234"+6 stars</p>
	*
	* @param value : return 하기 위한 int value.
	* @param length : return하고 싶은 문자열의 길이.
	* @param fill : 채움 문자열.
	* @return user가 넣은 length로 생성된 문자열. 
	*/
	public static String format(long value, int length, char fill) {
		return format(String.valueOf(value), length, fill);
	}
}
