/*
 * Round-trips mail through the common.mail classes. A MimeMessage is built from headers and nested
 * multiparts, written to a file, and parsed back with MimeHandler and MimeScanner. SimpleMail
 * composes a message from setter calls, and needs makeHeader then makeBody before toString gives
 * the mail text. Header values with Korean text pass through EnDec.encodeHeader on writing and
 * decodeHeader on reading. The later tests load a message with no final line break, replace and
 * remove headers, and map file extensions with Mime.
 */
package com.ralbefen.common.mail;

import static org.junit.Assert.*;

import com.ralbefen.common.InetUtil.EnDec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Compose, write, load and take apart a mail. */
public class MimeMailTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * TEXT holds a CRLF and Korean characters, so the base64 part in euc-kr must keep both. HTML
	 * goes as quoted-printable in utf-8.
	 */
	private static final String TEXT = "본문 텍스트\r\n둘째 줄", HTML = "<html><body>본문 HTML</body></html>";
	private static final byte[] ATTACH = "attached bytes\r\nline2".getBytes();

	@Test
	public void composeWriteLoadAndTakeApart() throws Exception {
		MimeMessage msg = new MimeMessage();
		msg.addHeader("From", "\"sender\" <sender@mail.example>");
		msg.addHeader("To", "rcpt@mail.example");
		msg.addHeader("Subject", EnDec.encodeHeader("테스트 메일"));
		msg.addHeader("MIME-Version", "1.0");
		// The text and HTML bodies are alternatives of each other, and the attachment sits beside
		// them in the outer mixed part.
		MimeMultipart alt = new MimeMultipart("multipart/alternative");
		MimeBodypart text = new MimeBodypart(), html = new MimeBodypart();
		text.setContent("text/plain", "euc-kr", "base64", TEXT);
		html.setContent("text/html", "utf-8", "quoted-printable", HTML);
		alt.addPart(text);
		alt.addPart(html);
		MimeMultipart mixed = new MimeMultipart("multipart/mixed");
		mixed.addPart(alt);
		mixed.addAttachment("report.txt", ATTACH);
		msg.setContent(mixed);
		File eml = tmp.newFile("m1.eml");
		FileOutputStream out = new FileOutputStream(eml);
		msg.writeTo(out);
		out.close();

		MimeHandler h = new MimeHandler();
		InputStream in = new BufferedInputStream(new FileInputStream(eml));
		h.makeMime(in);
		in.close();
		assertEquals("테스트 메일", EnDec.decodeHeader(h.getMessage().getSubject()));
		assertEquals("rcpt@mail.example", h.getMessage().getHeader("To")[0]);
		// The HTML alternative is picked as the main content over the plain text. trim allows for
		// trailing line breaks after the body.
		assertEquals(HTML, h.getMainContent().trim());
		assertTrue(h.getMainPart().getContentType().startsWith("text/html"));
		// Only the HTML part counts as browsable, so the array has one entry.
		MimeBodypart[] browse = h.getBrowserblePart();
		assertEquals(1, browse.length);
		// getContent gives the body still encoded. MimeUtil.decode with the part's own encoding
		// gives bytes, which are read as UTF-8, the charset the part was given.
		assertEquals(HTML, new String(MimeUtil.decode(browse[0].getContent(), browse[0].getEncoding()), "UTF-8").trim());
		// getPart by type returns decoded text, here the euc-kr base64 part back as TEXT with its
		// CRLF intact.
		assertEquals(TEXT, h.getPart("text/plain"));
		assertEquals(1, h.getAttachCount());
		// Attachment names come back header-encoded, so decodeHeader is needed to compare them.
		// The raw name is what getFile takes.
		String name = h.getAttachList()[0];
		assertEquals("report.txt", EnDec.decodeHeader(name));
		MimeBodypart att = (MimeBodypart) h.getAttachParts().get(0);
		assertArrayEquals(ATTACH, MimeUtil.decode(att.getContent(), att.getEncoding()));
		assertEquals(new String(ATTACH), h.getFile(name));

		MimeScanner scanner = new MimeScanner();
		// MimeScanner reads the same file on its own, and its attachNames hold the same raw name
		// as MimeHandler's list.
		scanner.scan(new BufferedInputStream(new FileInputStream(eml)));
		assertEquals("multipart/mixed", scanner.headers.getContentType());
		assertTrue(Arrays.asList(scanner.attachNames).contains(name));

		SimpleMail sm = new SimpleMail();
		sm.setFrom("sender@mail.example");
		sm.setTo("rcpt@mail.example");
		sm.setSubject("간단한 메일 제목");
		sm.addAlterContent("text/plain", "간단 본문");
		sm.addAlterContent("text/html", "<b>간단</b>");
		sm.addAttachment("a.bin", new byte[] { 1, 2, 3 });
		// makeHeader runs before makeBody. The parsed result below shows that the finished mail
		// carries Message-ID and Date headers that the test never set.
		sm.makeHeader();
		sm.makeBody();
		MimeHandler h2 = new MimeHandler();
		h2.makeMime(sm.toString());
		assertEquals("간단한 메일 제목", EnDec.decodeHeader(h2.getMessage().getSubject()));
		assertNotNull(h2.getMessage().getHeader("Message-ID"));
		assertNotNull(h2.getMessage().getHeader("Date"));
		assertEquals("<b>간단</b>", h2.getMainContent());
		MimeBodypart bin = (MimeBodypart) h2.getAttachParts().get(0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, MimeUtil.decode(bin.getContent(), "base64"));
	}

	/** A mail whose closing delimiter has no line break loads; the loaded multipart writes back out and reads the same. */
	@Test
	public void loadedMailWithoutLastLineBreakLoadsAndWritesBack() throws Exception {
		MimeMessage msg = new MimeMessage();
		msg.addHeader("Subject", "back");
		MimeMultipart mixed = new MimeMultipart("multipart/mixed");
		MimeBodypart text = new MimeBodypart();
		text.setContent("text/plain", "utf-8", "base64", "first body");
		mixed.addPart(text);
		mixed.addAttachment("report.txt", ATTACH);
		msg.setContent(mixed);

		MimeMessage loaded = new MimeMessage();
		// trim removes the line break after the closing delimiter, which is the case this test
		// loads.
		loaded.load(msg.toString().trim());
		MimeMultipart parts = (MimeMultipart) loaded.getContent();
		// The two parts are the text body and the attachment.
		assertEquals(2, parts.getCount());

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Only the multipart is written, without the message headers, and MimeHandler still reads
		// that output as a mail.
		parts.writeTo(out);
		MimeHandler h = new MimeHandler();
		h.makeMime(out.toString());
		assertEquals("first body", h.getMainContent());
		assertEquals(1, h.getAttachCount());
		assertEquals(new String(ATTACH), h.getFile(h.getAttachList()[0]));
	}

	/** A body set with setContent stays beside an attachment; a header set twice is written once, with the new value; a removed one is gone. */
	@Test
	public void composedMailKeepsBodyAndReplacedHeader() throws Exception {
		SimpleMail sm = new SimpleMail();
		sm.setFrom("sender@mail.example");
		sm.setTo("rcpt@mail.example");
		sm.setSubject("body and file");
		// Setting a body and then adding an attachment keeps both, as the main content and the
		// attachment count below show.
		sm.setContent("text/plain", "only body");
		sm.addAttachment("a.bin", new byte[] { 1, 2, 3 });
		sm.makeHeader();
		sm.makeBody();
		MimeHandler h = new MimeHandler();
		h.makeMime(sm.toString());
		assertEquals("only body", h.getMainContent());
		assertEquals(1, h.getAttachCount());

		MimeMessage msg = new MimeMessage();
		msg.setHeader("X-Campaign", "1");
		msg.setHeader("X-Campaign", "2");
		// getAllHeaderLines yields "name: value" lines, and after two setHeader calls only one
		// line with the second value is left.
		assertEquals(Arrays.asList("X-Campaign: 2"), java.util.Collections.list(msg.getAllHeaderLines()));
		assertArrayEquals(new String[] { "2" }, msg.getHeader("X-Campaign"));
		msg.addHeader("X-Mailer", "wiseu");
		// The lower-case name removes the header set as X-Campaign, so names are matched without
		// regard to case. getHeader then gives null, not an empty array.
		msg.removeHeader("x-campaign");
		assertNull(msg.getHeader("X-Campaign"));
		assertEquals(Arrays.asList("X-Mailer: wiseu"), java.util.Collections.list(msg.getAllHeaderLines()));
	}

	/** C sources and headers are plain text, not netCDF or binary. */
	@Test
	public void mimeTypeMatchesWholeExtension() {
		// The type comes from the file extension.
		assertEquals("text/plain", Mime.getMimeType("main.c"));
		assertEquals("text/plain", Mime.getMimeType("main.h"));
	}
}
