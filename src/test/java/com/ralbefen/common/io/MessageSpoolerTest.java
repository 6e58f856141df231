/*
 * Checks two classes of common.io. MessageSpooler appends mail records to a spool file, and
 * LinedInputStream reads lines of bytes and decodes them in a given charset. The spool test writes
 * two records and reopens the file to show that opening and closing alone adds nothing. It then
 * compares the whole file against one expected string.
 */
package com.ralbefen.common.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Records are appended to the spool file, and each commit starts the next record empty. */
public class MessageSpoolerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appendsRecords() throws Exception {
		File spool = new File(tmp.getRoot(), "mail.spool");
		MessageSpooler sp = new MessageSpooler(spool.getPath());
		sp.setSubject("첫 메일");
		sp.setFrom("보낸이", "sender@mail.example");
		sp.setTo("받는이", "rcpt@mail.example");
		sp.setMessage("본문");
		sp.addAttach("/data/a.pdf");
		sp.addAttach("/data/b.txt");
		sp.commit();
		sp.setSubject("둘째");
		// A blank address leaves the From line with only the quoted name and no angle brackets, as
		// the second expected record shows.
		sp.setFrom("no address", " ");
		sp.setTo("r", "r@mail.example");
		sp.setMessage("x");
		sp.commit();
		sp.close();
		// Opening the same path again and closing it must leave the file unchanged, so the
		// expected text ends with the second record.
		new MessageSpooler(spool.getPath()).close();

		// Each record starts with this separator line, and no separator follows the last record.
		String line = "=======================================================================\r\n";
		assertEquals(line + "[SUBJECT]첫 메일\r\n[MAIL FROM]\"보낸이\" <sender@mail.example>\r\n[RCPT TO]\"받는이\" <rcpt@mail.example>\r\n"
				+ "[MESSAGE]본문\r\n[ATTACH PATH]/data/a.pdf\r\n[ATTACH PATH]/data/b.txt\r\n"
				+ line + "[SUBJECT]둘째\r\n[MAIL FROM]\"no address\"\r\n[RCPT TO]\"r\" <r@mail.example>\r\n[MESSAGE]x\r\n",
				new String(Files.readAllBytes(spool.toPath())));
	}

	/** A UTF-8 line longer than the 2048-byte chunk comes back whole, and a last line without newline is kept. */
	@Test
	public void linedInputStreamReadsLongAndLastLines() throws Exception {
		StringBuilder sb = new StringBuilder("a");
		for (int i = 0; i < 1000; i++) sb.append('가');
		// One ASCII byte plus 1000 three-byte characters makes 3001 bytes. The first 2048-byte
		// chunk then holds the "a", 682 whole characters and one byte of the 683rd, so a character
		// is split across chunks.
		LinedInputStream in = new LinedInputStream(new java.io.ByteArrayInputStream((sb + "\r\nlast").getBytes("UTF-8")));
		assertEquals(sb.toString(), in.readLineAll("UTF-8"));
		assertEquals("last", in.readLineAll("UTF-8"));
	}
}
