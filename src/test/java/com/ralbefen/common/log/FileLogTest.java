/*
 * Covers the loggers LogNormal, LogDate and LogWeek, each of which writes lines made of an
 * eight-digit date, a six-digit time, a tab and the message. It also covers the common.file
 * helpers FileRecord, FileSizeWriter, FileWriter and FileBroker. LogNormal writes to the base path
 * itself, LogDate adds an underscore and the day as yyyyMMdd, and LogWeek adds the lower-case
 * English day name. The file helpers are checked by reading back what they wrote.
 */
package com.ralbefen.common.log;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralbefen.common.file.FileBroker;
import com.ralbefen.common.file.FileRecord;
import com.ralbefen.common.file.FileSizeWriter;
import com.ralbefen.common.file.FileWriter;

/** File logs write timestamped lines to the file their rule names; file writers and reader. */
public class FileLogTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	void assertLine(File f, String msg) throws Exception {
		// The pattern must match the whole file: one timestamp, a tab, the message and a single
		// line break of any kind. A second line in the file fails it.
		assertTrue(f.getName(), read(f).matches("\\d{8} \\d{6}\t" + msg + "\\R"));
	}

	@Test public void logsWriteToTheirNamedFile() throws Exception {
		String base = tmp.getRoot() + "/app";
		LogNormal n = new LogNormal(base);
		n.println("plain");
		n.close();
		// The println after close must add nothing, which assertLine proves, since the file may
		// only hold the one line.
		n.println("dropped after close");
		assertLine(new File(base), "plain");

		LogDate d = new LogDate(base);
		d.println("dated");
		d.close();
		assertLine(new File(base + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date())), "dated");

		LogWeek w = new LogWeek(base);
		w.println("weekly");
		w.close();
		// Locale.US fixes the day name to English abbreviations such as "mon" after lower-casing,
		// whatever the machine's locale.
		String day = new SimpleDateFormat("EEE", Locale.US).format(new Date()).toLowerCase();
		assertLine(new File(base + "_" + day), "weekly");
	}

	@Test public void fileRecordWritersAndBroker() throws Exception {
		File rec = new File(tmp.getRoot(), "sub/dir/record.log");
		FileRecord fr = new FileRecord(rec.getPath());      // creates the missing directories
		fr.println("failed:", new IllegalStateException("boom"));
		fr.close();
		// The record holds the message, a line separator, then the exception's text as its stack
		// trace begins.
		assertTrue(read(rec).startsWith("failed:" + System.lineSeparator() + "java.lang.IllegalStateException: boom"));
		File empty = new File(tmp.getRoot(), "empty.log");
		new FileRecord(empty.getPath()).close();            // nothing written: the file is removed
		assertFalse(empty.exists());

		File sized = new File(tmp.getRoot(), "sized.txt");
		FileSizeWriter sw = new FileSizeWriter(sized.getPath());
		sw.writeSize("key", "abc");
		sw.write("body");
		sw.close();
		// writeSize writes the key, a tab and the length of the value, 3 for "abc", then CRLF.
		// write adds the body with no line end.
		assertEquals("key\t3\r\nbody", read(sized));

		File plain = new File(tmp.getRoot(), "plain.txt");
		FileWriter fw = new FileWriter(plain.getPath());
		fw.write("a\nb");
		fw.close();

		FileBroker fb = new FileBroker();
		// The text comes back with every line ending in CRLF, the last one included.
		assertEquals("a\r\nb\r\n", fb.getAsciiFile(plain.getPath()));
		byte[] big = new byte[10000];
		// The bytes run through all 256 values 39 times and then some more, so any charset
		// conversion or lost byte would show in the comparison.
		for (int i = 0; i < big.length; i++) big[i] = (byte) i;
		Files.write(new File(tmp.getRoot(), "bin").toPath(), big);
		assertArrayEquals(big, fb.getBinFile(tmp.getRoot() + "/bin"));
	}
}
