package com.ralbefen.common.InetUtil;

import java.io.UnsupportedEncodingException;

/**
 * Encode, Decode 수행
 */
public class EnDec {
	/**
	 * Base64 방식으로 Subject를 Encoding하는 함수
	 *
	 * @param str Subject
	 * @return encoded subject string. String with CRLF
	 */
	public static String encodeSubject(String str) {
		int size = 26;
		StringBuffer buf = new StringBuffer();
		String temp = str;

		// Splits the subject into 26-character chunks, each one a separate encoded word joined by
		// CRLF TAB folding. For example, 60 characters give chunks of 26, 26 and 8.
		for(int i=0;i==0 || temp.length()>0;i++) {
			int length = temp.length() > 26 ? 26 : temp.length();
			String substr = temp.substring(0,length);
			buf.append(encodeHeader(substr));
			buf.append("\r\n\t");

			temp = temp.substring(length);
		}
		// Drops the 3 characters of the last "\r\n\t".
		buf.setLength(buf.length()-3);
		return buf.toString();
	}

	/**
	 * Base64 방식으로 Subject를 Encoding하는 함수
	 *
	 * @param str Subject
	 * @param charset Character Set(charset) per Sending E-mail
	 * @return encoded subject string. String with CRLF
	 */
	public static String encodeSubject(String str,String charset) {
		int size = 26;
		StringBuffer buf = new StringBuffer();
		String temp = str;

		for(int i=0;i==0 || temp.length()>0;i++) {
			int length = temp.length() > 26 ? 26 : temp.length();
			String substr = temp.substring(0,length);
			if(i==0)
				buf.append(encodeHeader(substr,"B",charset,true));
			else
				buf.append(encodeHeader(substr,"B",charset,false));

			buf.append("\r\n\t");

			temp = temp.substring(length);
		}
		buf.setLength(buf.length()-3);
		return buf.toString();
	}

	/**
	 * 한글이 포함된 헤더를 ISO방식으로 변경한다
	 *
	 * @param str 인코딩 할 문자열
	 * @return encode된 문자열
	 */
	public static String encodeHeader(String str) {
		return encodeHeader(str, "B", "euc-kr", true);
	}

	/**
	 * 한글이 포함된 헤더를 ISO방식으로 변경한다
	 *
	 * @param str 인코딩 할 문자열
	 * @param encoding 인코딩 타입 "B"일 경우 Base64Encoding, "Q"일경우 Quoted-Printable 인코딩
	 * @return encode된 문자열
	 */
	public static String encodeHeader(String str, String encoding) {
		return encodeHeader(str, encoding, "euc-kr", true);
	}

	/**
	 * 한글이 포함된 헤더를 ISO방식으로 변경한다
	 *
	 * @param str 인코딩 할 문자열
	 * @param encoding 인코딩 타입 "B"일 경우 Base64Encoding, "Q"일경우 Quoted-Printable 인코딩
	 * @param charset Character Set(charset) per Sending E-mail string
	 * @param bFirst Is First String ?
	 * @return encode된 문자열
	 */
	public static String encodeHeader(String str, String encoding, String charset, boolean bFirst) {
		if( str == null )
			return str;

		String rtn = str;
		// A bad charset is swallowed and the input is returned unencoded. An encoding other than B
		// or Q also returns str unchanged.
		try {
			if(encoding.equalsIgnoreCase("B")) {
				BASE64Encoder enc = new BASE64Encoder();
				// The separator is off so the encoded word holds no CRLF inside the
				// =?charset?B?...?= form.
				enc.setLineSeparator(false);
				rtn = "=?"+charset+"?B?"+enc.encodeBuffer(str.getBytes(charset))+"?=";
			}
			else if(encoding.equalsIgnoreCase("Q") ) {
				QPEncoder enc = new QPEncoder();
				rtn = "=?"+charset+"?Q?"+enc.encodeBuffer(str.getBytes(charset)).trim()+"?=";
			}
		} catch(Exception e) {}
		return rtn;
	}

	/**
	 * 한글이 포함된 헤더를 Base64 디코딩 방식이나 Quoted-Printable Decoding 방식으로 변경한다
	 *
	 * @param value 디코딩할 문자열
	 * @return decode된 문자열
	 */
	public static String decodeHeader(String value)
		throws UnsupportedEncodingException
	{
		// Each pass decodes only the first encoded word. Recursion repeats until a pass changes
		// nothing, so every word in the header gets decoded.
		String tempstr = decode_header(value);

		String tempstr2 = value;

		// already decode
		if(tempstr2.equals(tempstr)) return tempstr;
		else return decodeHeader(tempstr);
	}

	private static String decode_header(String value)
		throws UnsupportedEncodingException
	{
		// Any missing delimiter returns the input unchanged, and that ends decodeHeader's
		// recursion.
		int idx1 = value.indexOf("=?");
		if(idx1 == -1) return value;

		int idx2 = value.indexOf('?',idx1+2);
		if(idx2 == -1) return value;

		String prestr = value.substring(0,idx1);
		String charset = value.substring(idx1+2,idx2);

		idx1 = value.indexOf('?',idx2+1);
		if(idx1 == -1) return value;

		String encoding = value.substring(idx2+1,idx1);
		idx2 = value.indexOf("?=",idx1+1);
		if(idx2 == -1) return value;

		String str = value.substring(idx1+1,idx2);
		String poststr = ( idx2 < value.length() ) ? (value.substring(idx2+2)) : ("");

		// decoding
		byte[] buf;
		if(encoding.equalsIgnoreCase("B")) {
			BASE64Decoder base64_dec = new BASE64Decoder();
			buf = base64_dec.decodeBuffer(str);
		}
		else if(encoding.equalsIgnoreCase("Q")) {
			QPDecoder qp_dec = new QPDecoder();
			buf = qp_dec.decodeBuffer(str);
		}
		// unknown encoding
		else return value;
		// An unknown charset throws UnsupportedEncodingException to the caller.
		str = new String(buf,charset);
		return (prestr+str+poststr);
	}
}
