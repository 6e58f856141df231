package com.ralbefen.common.InetUtil;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** RFC 2047 words, BASE64 and QP, Address, RFC822 message id. */
public class EncodingTest {

	@Test
	public void encodingsRoundTrip() throws Exception {
		String ko = "안녕하세요 캠페인 메일입니다";
		String euc = EnDec.encodeHeader(ko);
		assertTrue(euc.startsWith("=?euc-kr?B?"));
		assertEquals(ko, EnDec.decodeHeader(euc));
		assertEquals("제목: " + ko, EnDec.decodeHeader("제목: " + EnDec.encodeHeader(ko, "B", "utf-8", true)));
		assertEquals(ko, EnDec.decodeHeader(EnDec.encodeHeader(ko, "Q", "utf-8", true)));
		assertEquals("=?utf-8?Q?a_b=5Fc=3F?=", EnDec.encodeHeader("a b_c?", "Q", "utf-8", true));
		assertEquals("제목: a b_c?", EnDec.decodeHeader("제목: =?utf-8?Q?a_b=5Fc=3F?="));

		byte[] bin = new byte[300];
		for (int i = 0; i < bin.length; i++) bin[i] = (byte) i;
		String b64 = new BASE64Encoder().encodeBuffer(bin);
		assertTrue("76-char lines", b64.indexOf("\r\n") == 76);
		assertArrayEquals(bin, new BASE64Decoder().decodeBuffer(b64));
		ByteArrayOutputStream enc = new ByteArrayOutputStream(), dec = new ByteArrayOutputStream();
		new BASE64Encoder().encodeBuffer(new ByteArrayInputStream(bin), enc);
		new BASE64Decoder().decodeBuffer(new ByteArrayInputStream(enc.toByteArray()), dec);
		assertArrayEquals(bin, dec.toByteArray());

		byte[] text = "a=b 한글 tab\t.".getBytes("UTF-8");
		assertArrayEquals(text, new QPDecoder().decodeBuffer(new QPEncoder().encodeBuffer(text)));

		Address nick = new Address("\"홍길동\" <gil.dong@host.example>");
		assertEquals("홍길동", nick.getNickname());
		assertEquals("gil.dong", nick.getUsername());
		assertEquals("host.example", nick.getDomain());
		assertEquals("gil.dong@host.example", nick.getAddress());
		Address bare = new Address("user@mail.example");
		assertTrue(bare.isValidAddress());
		assertNull(bare.getNickname());
		assertEquals("<user@mail.example>", bare.getFullAddress());

		String id = RFC822.getMessageID();
		assertTrue(id, id.matches("<\\d{14}\\.-?\\d+-\\d+@.+>"));
		assertNotEquals(id, RFC822.getMessageID());
	}

	/** A long UTF-8 word stays on one line: a CRLF inside would break the header it goes into. */
	@Test
	public void longEncodedWordHasNoLineBreak() throws Exception {
		String ko = "가나다라마바사아자차카타파하가나다라마바사아자차카타파하";
		String word = EnDec.encodeHeader(ko, "B", "utf-8", true);
		assertFalse(word, word.contains("\n"));
		assertEquals(ko, EnDec.decodeHeader(word));
	}

	/** QP text lines: soft breaks join, LF and blank lines come back as CRLF, a last line without LF is kept. */
	@Test
	public void qpLinesAndBlankLines() throws Exception {
		StringBuilder longLine = new StringBuilder();
		for (int i = 0; i < 30; i++) longLine.append("word ");
		String src = "first\n\nthird " + longLine + "\nlast";
		String qp = new QPEncoder().encodeBuffer(src.getBytes("US-ASCII"));
		assertEquals(src.replace("\n", "\r\n"), new String(new QPDecoder().decodeBuffer(qp), "US-ASCII"));
		assertEquals("abc", new String(new QPDecoder().decodeBuffer("abc="), "US-ASCII"));
	}

	@Test
	public void malformedAddressIsInvalid() {
		Address open = new Address("\"nick <user@mail.example>");
		assertFalse(open.isValidAddress());
		assertEquals("\"nick <user@mail.example>", open.getAddress());
		assertFalse(new Address("user@localhost").isValidAddress());
		assertFalse(new Address("a@b.example,c@d.example").isValidAddress());
	}

	/** A subject split into several encoded words reads back whole; 26 characters make one word, not a trailing empty one. */
	@Test
	public void longSubjectRoundTrip() throws Exception {
		String subject = "가나다라마바사아자차카타파하 2024년 12월 e-메일 요금청구서 내역 안내";
		assertEquals(subject, EnDec.decodeHeader(EnDec.encodeSubject(subject)));
		assertEquals(subject, EnDec.decodeHeader(EnDec.encodeSubject(subject, "utf-8")));
		String s26 = "abcdefghijklmnopqrstuvwxyz";
		assertEquals(EnDec.encodeHeader(s26), EnDec.encodeSubject(s26));
		assertEquals(EnDec.encodeHeader(s26, "B", "utf-8", true), EnDec.encodeSubject(s26, "utf-8"));
	}

	/** A line without CR or LF comes back whole, LF between lines ends the first, a short stream gives only its bytes. */
	@Test
	public void byteArrayLinesAndShortReads() throws Exception {
		assertEquals("last", ByteArray.read_line(new java.io.PushbackInputStream(new ByteArrayInputStream("last".getBytes()), 80)));
		ByteArrayInputStream in = new ByteArrayInputStream("ab\ncd\r\nef".getBytes());
		assertEquals("ab", new String(ByteArray.readByteLine(in)));
		assertEquals("cd", new String(ByteArray.readByteLine(in)));
		assertEquals("ef", new String(ByteArray.readByteLine(in)));
		assertNull(ByteArray.readByteLine(in));
		assertArrayEquals("xy".getBytes(), ByteArray.readn(new ByteArrayInputStream("xy".getBytes()), 4));
	}
}
