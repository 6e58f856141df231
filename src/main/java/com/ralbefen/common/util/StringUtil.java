package com.ralbefen.common.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public String indexOf(String origin, String source) {
		// Returns "-1" when source is not found.
		return String.valueOf(origin.indexOf(source));
	}


	public String replace(String str, char c, char c2) throws NullPointerException {

		if(str == null) return "";
		int i;
		int j = 0;
		// Each input char yields exactly one output char, so j never exceeds str.length() and this
		// buffer cannot overflow.
		char ch[] = new char[str.length()*4];
		for (i=0;i<str.length();i++) {
			if (str.charAt(i) == c) {
				ch[j++] = c2;
			}
			else {
				ch[j++] = str.charAt(i);
			}
		}
		return new String(ch,0,j);
	}


	public String replace(String str, char c, String c2) {

		if(str == null) return "";
		int i,k;

		int j = 0;
		// 치환 문자열이 길어도 넘치지 않도록 버퍼 크기를 잡는다
		char ch[] = new char[str.length()*Math.max(4, c2 == null ? 0 : c2.length())];
		for (i=0;i<str.length();i++) {
			if (str.charAt(i) == c) {
				for (k=0 ; k <c2.length(); k++) {
					ch[j++] = c2.charAt(k);
				}
			}
			else {
				ch[j++] = str.charAt(i);
			}
		}
		return new String(ch,0,j);
	}


	/**
	 * str 안의 c 를 모두 c2 로 바꾼다.
	 */
	public String replace(String str, String c, char c2) {

		int	i,ii;
		String temp_str;
		String temp_str2;

		if (isNullOrEmptyString(str))        return "";
		if (c == null || c.length() == 0)        return str;
		// A replacement char of 0 counts as no replacement, so str comes back unchanged.
		if (c2 == (char)0)                return str;

		temp_str = "";
		temp_str2 = str;

		i = temp_str2.indexOf(c);

		while (i!=-1) {
			temp_str = temp_str +temp_str2.substring(0,i)+c2;
			ii = temp_str2.length();
			if (ii>0) {
				try {
				temp_str2 = temp_str2.substring(i+c.length(),ii);
				}
				catch (Exception e) { temp_str2 =""; }
			}
			else {
				temp_str2 = "";
			}
			i = temp_str2.indexOf(c);
		}

		// temp_str stays empty only when c never matched, because every match appends a non-empty
		// replacement.
		if (temp_str.length() == 0) {
			temp_str = str;
		}
		else {
			temp_str = temp_str + temp_str2;
		}

		return temp_str;
	}

	/**
	 * str 안의 c 를 모두 c2 로 바꾼다.
	 */
	public String replace(String str, String c, String c2) {

		int	i,ii;
		String temp_str;
		String temp_str2;

		if (isNullOrEmptyString(str))		return "";
		if (c == null || c.length() == 0)		return str;
		// An empty replacement returns str unchanged, so this overload cannot delete c. A space
		// is a search or replacement like any other.
		if (c2 == null || c2.length() == 0)		return str;

		temp_str = "";
		temp_str2 = str;

		i = temp_str2.indexOf(c);

		while (i!=-1) {
			temp_str = temp_str +temp_str2.substring(0,i)+c2;
			ii = temp_str2.length();
			if (ii>0) {
				try {
				temp_str2 = temp_str2.substring(i+c.length(),ii);
				}
				catch (Exception e) { temp_str2 =""; }
			}
			else {
				temp_str2 = "";
			}
			i = temp_str2.indexOf(c);
		}

		if (temp_str.length() == 0) {
			temp_str = str;
		}
		else {
			temp_str = temp_str + temp_str2;
		}

		return temp_str;
	}

	/**
	 * strObj 가 null 이거나 공백뿐인 문자열이면 true
	 */
	public boolean isNullOrEmptyString(String strObj) {
		if (strObj == null) {
			return true;
		}
		else if (strObj.trim().length() == 0) {
			return true;
		}

		return false;
	 }

	/**
	 * maxBytes 바이트 안에 들어가는 문자 수를 리턴 (127 을 넘는 문자는 2바이트로 센다)
	 */
	public  int cropByte(String str, int maxBytes) {

		if (str==null) 	return 0;

		String tmp = str;

		int  sLen = 0;
		int  bLen = 0;
		int iPos=0;

		char  c;

		try {
			// Counts chars above 127 as 2 bytes. For example, "a가b" with maxBytes 2 reads 'a' (1
			// byte), then '가' (3 bytes), and returns 1.
			maxBytes = (tmp.getBytes().length < maxBytes ) ? tmp.getBytes().length : maxBytes;
			if (tmp.getBytes().length >= maxBytes) {
				while( bLen+1 <= maxBytes && sLen < tmp.length() ) {
					c = tmp.charAt(sLen++);
					bLen++;
					if( c > 127 ) bLen++;
				}

				iPos=sLen;

				// Back off one char when a 2-byte char would cross maxBytes.
				if( bLen > maxBytes ) iPos=sLen-1;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return  iPos;
	}


	public static String splitString2String(String strText, int iIndex, int iOffset) {
		if (strText == null)	return "";
		return	splitByte2String(strText.getBytes(), iIndex, iOffset);
	}

	public static String splitByte2String(byte [] btText, int iIndex, int iOffset) {
		if (btText == null)	return "";
		if (iOffset > btText.length)	iOffset = btText.length;
		// Copies the half-open range [iIndex, iOffset), with iOffset clamped to the array length,
		// and decodes it with the default charset.
		byte	tmp[] = new byte[iOffset - iIndex];
		int j = 0;
		for (int i = iIndex ; i < iOffset ; i++) {
			tmp[j++] = btText[i];
		}
		return	new String(tmp);
	}

	/**
	 * startByte 번째부터 endByte 번째 바이트까지의 문자열을 리턴
	 */
	public  String splitByteToStr(String str, int startByte, int endByte) {

		if (str==null) 	return "";

		int  iPos1=0;
		int  iPos2=0;

		String tmp = str;
		// Returns a single space, not "", when startByte is at or past the byte length.
		if(tmp.getBytes().length <= startByte) return " ";

		iPos1 = cropByte(str,startByte);
		iPos2 = cropByte(str,endByte);

		tmp   = tmp.substring(iPos1,iPos2);

		return  tmp;
	}

	/**
	 * 오른쪽 공백 제거
	 */
	public static String rTrim(String str)
	{
		return str.replaceAll("\\s+$", "");
	}


	/**
	 * 왼쪽 공백 제거
	 */
	public static String lTrim(String str)
	{
		return str.replaceAll("^\\s+", "");
	}

	public static String subString
	(
		String str,

		int byteStart,

		int byteEnd
	)
	{
		return str.substring(byteStart, byteEnd);
	}

	public static boolean isUTF8(final byte[] sequence)
	{
		for (int i = 0; i < sequence.length; i++) {
			final byte b = sequence[i];
			// A continuation byte (10xxxxxx) where a lead byte is expected means the input is not
			// UTF-8.
			if ((b >> 6 & 0x03) == 0x02) return false;

			byte test = b;
			int numberBytesInChar = 0;
			// The count of leading 1 bits gives the sequence length, e.g. 1110xxxx starts a 3-byte
			// char.
			while ((test & 0x80) > 0) {
				test <<= 1;
				numberBytesInChar++;
			}

			if (numberBytesInChar > 1) {
				for (int j = 1; j < numberBytesInChar; j++) {
					// A multi-byte sequence cut off by the end of the array returns false.
					if (i + j >= sequence.length) return false;
					if ((sequence[i+j] >> 6 & 0x03) != 0x02) return false;
				}
				i += (numberBytesInChar-1);
			}
		}

		return true;
	}

	public static String getUrlContent(String url) throws IOException{

		URL httpagent = new URL(url);
		StringBuffer sb = new StringBuffer();
		int i=-1;

		BufferedInputStream bis = new BufferedInputStream(httpagent.openStream());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		String charset = null;
		byte[] b = new byte[4096];
		try {
			while((i=bis.read(b))>-1)
			{
				// isUTF8 checks all 4096 bytes of b, including bytes left over from an earlier read.
				// Once chosen, UTF-8 is kept and used to decode all bytes read.
				if(charset == null && isUTF8(b)) charset="UTF-8";

				bos.write(b, 0, i);

			}
		} finally {
			bis.close();
		}

		if(charset != null) sb.append(bos.toString(charset));
		else sb.append(bos.toString());

		return sb.toString();
	}

	public int getStringBytesLength( String str )
	{
		if(str == null) return 0;
		else return str.getBytes().length;
	}

	/**
	 * null, 빈 문자열, 공백만 있는 문자열이면 true
	 */
	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	/**
	 * null이면 빈 문자열을 반환한다.
	 */
	public static String defaultString(String str) {
		return StringUtils.defaultString(str);
	}

	public static String defaultIfBlank(String str, String defaultStr) {
		return StringUtils.defaultIfBlank(str, defaultStr);
	}

	/**
	 * str이 strs 중 하나와 같으면 true (strs가 null이면 false)
	 */
	public static boolean equalsAny(String str, String[] strs) {
		return StringUtils.equalsAny(str, strs);
	}

	/**
	 * null에 안전한 substring. 범위를 벗어난 index는 문자열 길이로 맞춘다.
	 */
	public static String substring(String str, int start, int end) {
		return StringUtils.substring(str, start, end);
	}

	public static String replaceNull(String str, String replacement) {
		return str == null ? replacement : str;
	}

	/**
	 * 사전순으로 str이 target보다 작으면 true (날짜/시간 문자열 비교용)
	 */
	public static boolean isLessThan(String str, String target) {
		return str.compareTo(target) < 0;
	}

	/**
	 * 사전순으로 str이 target보다 크면 true (날짜/시간 문자열 비교용)
	 */
	public static boolean isGreaterThan(String str, String target) {
		return str.compareTo(target) > 0;
	}
}
