/*
 * Builds and parses MIME header encoded words of the form =?charset?B?text?= or with Q.
 * encodeHeader turns one string into a single word using BASE64Encoder or QPEncoder, and
 * encodeSubject cuts a subject into 26-character pieces, encodes each and folds them onto
 * continuation lines. decodeHeader repeatedly calls decode_header, which replaces the first
 * encoded word in the text with its decoded characters, until a pass changes nothing.
 */
package com.ralbefen.common.InetUtil;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

public class EnDec {

	public static String encodeSubject(String str) {
		int size = 26; // default size.

		StringBuffer buf = new StringBuffer();
		String temp = str;

		// The i == 0 test runs the body once even for an empty string, so there is always at least
		// one word and one separator for the trim below to remove.
		for (int i = 0; i == 0 || temp.length() > 0; i++) {
			int length = (temp.length() > size) ? size : temp.length();
			String substr = temp.substring(0, length);

			buf.append(encodeHeader(substr));
			buf.append("\r\n\t");

			temp = temp.substring(length);
		}
		// Drops the trailing "\r\n\t" after the last piece; e.g. 60 characters make pieces of 26,
		// 26 and 8, joined by two separators.
		buf.setLength(buf.length() - 3);

		return buf.toString();
	}

	public static String encodeSubject(String str, String charset) {
		int size = 26; // default size.

		StringBuffer buf = new StringBuffer();
		String temp = str;

		for (int i = 0; i == 0 || temp.length() > 0; i++) {
			int length = (temp.length() > size) ? size : temp.length();
			String substr = temp.substring(0, length);

			if (i == 0) {
				buf.append(encodeHeader(substr, "B", charset,true));
			} else {
				buf.append(encodeHeader(substr, "B", charset,false));
			}

			buf.append("\r\n\t");

			temp = temp.substring(length);
		}
		buf.setLength(buf.length() - 3);

		return buf.toString();
	}

	public static String encodeHeader(String str) {
		return encodeHeader(str, "B", "euc-kr",true);
	}

	public static String encodeHeader(String str, String encoding) {
		return encodeHeader(str, encoding, "euc-kr",true);
	}
	
	public static String encodeHeader(String str, String encoding, String charset,boolean bFirst) {
		// Null comes back as null; an encoding other than B or Q, or any exception such as an
		// unsupported charset name from getBytes, returns the input unchanged.
		if (str == null) return str;
		
		String rtn = str;

		try {
			if (encoding.equalsIgnoreCase("B")) {
				
				BASE64Encoder enc = new BASE64Encoder();
				// The separator is off so the encoded word holds no CRLF inside =?charset?B?...?=.
				enc.setLineSeparator(false);
				rtn = "=?" + charset + "?B?"
						+ enc.encodeBuffer(str.getBytes(charset)).trim() + "?=";
			} else if (encoding.equalsIgnoreCase("Q")) {
				QPEncoder enc = new QPEncoder();
				// Unlike a QP body, a header word has no soft breaks, escapes '_' and '?', and
				// writes a space as '_'.
				rtn = "=?" + charset + "?Q?"
						+ enc.encodeBuffer(str.getBytes(charset)).replace("=\n", "").replace("_", "=5F")
								.replace("?", "=3F").replace(" ", "_").trim() + "?=";
			}
			
		} catch (Exception e) {}

		return rtn;
	}

	public static String decodeHeader(String value)
			throws UnsupportedEncodingException {
		String tempstr = decode_header(value);

		// Each pass decodes one word, so a value with two words takes three calls, the last
		// confirming no change; a malformed word or unknown encoding also ends the loop because
		// the value comes back equal.
		if (value.equals(tempstr))
			return tempstr;

		return decodeHeader(tempstr);
	}

	private static String decode_header(String value)
			throws UnsupportedEncodingException {
		// Locates four delimiters in order: "=?", the '?' after the charset, the '?' after the
		// encoding letter and the closing "?="; if any is missing the value is returned as is.
		int idx1 = value.indexOf("=?");

		if (idx1 == -1)
			return value;

		int idx2 = value.indexOf('?', idx1 + 2);
		if (idx2 == -1)
			return value;

		String prestr = value.substring(0, idx1);
		String charset = value.substring(idx1 + 2, idx2);

		idx1 = value.indexOf('?', idx2 + 1);
		if (idx1 == -1)
			return value;

		String encoding = value.substring(idx2 + 1, idx1);

		idx2 = value.indexOf("?=", idx1 + 1);
		if (idx2 == -1)
			return value;

		String str = value.substring(idx1 + 1, idx2);

		// Text before and after the word is kept, except folding whitespace directly between
		// encoded words, which is dropped.
		String poststr = ((idx2 < value.length()) ? value
				.substring(idx2 + 2) : "");
		String rest = poststr.replaceFirst("^[ \\t\\r\\n]+", "");
		if (rest.startsWith("=?"))
			poststr = rest;

		byte buf[];
		if (encoding.equalsIgnoreCase("B")) {
			BASE64Decoder base64_dec = new BASE64Decoder();
			buf = base64_dec.decodeBuffer(str);
		} else if (encoding.equalsIgnoreCase("Q")) {
			QPDecoder qp_dec = new QPDecoder();
			// In a header word '_' is a space, and the added soft break '=' keeps the body
			// decoder from ending the word with CRLF.
			buf = qp_dec.decodeBuffer(str.replace('_', ' ') + "=");
		} else
			return value;

		// The charset named in the word selects the decoding; an unknown name throws
		// UnsupportedEncodingException to the caller.
		str = new String(buf, charset);

		return (prestr + str + poststr);
	}

	public static void main(String[] args)
			throws UnsupportedEncodingException {
		// The quotes and the angle-bracket address stay around the decoded name, since only the
		// encoded word is replaced.
		String s = "\"=?EUC-KR?B?v6W+2L/NwMzB7jIyMjI=?=\" <user01@mail.example>";
		System.out.println(decodeHeader(s));
		if (true) System.exit(1);

		String subject = "자납단수/김철수/0000000000/SKTelecom 2009년 09월 e-메일 요금청구서내역(010-00**-00**";
		
		try {
			// For comparison, JavaMail chooses B or Q itself when the encoding is null, and
			// fold(9, ...) folds as if 9 characters, the length of "Subject: ", already precede
			// the text.
			String sub = MimeUtility
					.fold(9, MimeUtility.encodeText(
							subject, "euc-kr", null));
			System.out.println(sub);
		} catch (Exception e) {
		}
		
		String encodeSubject = EnDec.encodeSubject(subject.trim(), "euc-kr");
		
		System.out.println(encodeSubject);		
		String decodeSubject = EnDec.decodeHeader(encodeSubject);
		System.out.println(decodeSubject);
	}

}
