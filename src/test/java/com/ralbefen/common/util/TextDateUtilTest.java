/*
 * Pins the string, template, padding, file-path, date and timer helpers by example, so a change to
 * an edge case such as blank input, unclosed delimiters, month ends or padding direction fails
 * here. The at helper builds local-time dates with a one-based month. File tests work in the
 * temporary folder, and the full-disk check runs only where /dev/full exists.
 */
package com.ralbefen.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralbefen.common.jeonmun.JsonJeonmun;

/** The rules callers rely on in the text, file and date utilities. */
public class TextDateUtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * GregorianCalendar months start at zero, so at takes 1 to 12 and subtracts one; the time is
	 * in the default zone.
	 */
	static Date at(int y, int m, int d, int h, int mi, int s) {
		return new GregorianCalendar(y, m - 1, d, h, mi, s).getTime();
	}

	@Test public void utilNameValueTemplatesAndPadding() {
		// The text mixes CRLF and LF endings, a blank line, a comment, spaces around "=" and an
		// empty value.
		String conf = "# comment\r\nport = 25\r\n\r\nhost=a\nempty=";
		assertEquals("25", Util.getValueOfName(conf, "port"));
		assertEquals("", Util.getValueOfName(conf, "empty"));
		// A name that appears only inside a comment gives "", the same as an empty value.
		assertEquals("", Util.getValueOfName(conf, "comment"));
		// replaceValueOfName writes the line as "port=26" without spaces; like modifyValueOfName
		// below, it drops the blank line and joins all lines with CRLF.
		assertEquals("# comment\r\nport=26\r\nhost=a\r\nempty=", Util.replaceValueOfName(conf, "port", "26"));
		assertEquals("# comment\r\nport = 25\r\nhost=b\r\nempty=", Util.modifyValueOfName(conf, "host", "b"));
		Properties p = Util.stringToProperties(conf + "\r\n  # x=1\r\nnoequals\r\nk=a=b");
		assertEquals("a=b", p.getProperty("k"));
		// The four properties are port, host, empty and k. Comment lines, including indented ones,
		// and lines without '=' are skipped, and k=a=b splits at the first '='.
		assertEquals(4, p.size());
		p.setProperty("name", "Kim");
		// Known names are filled, the unknown "none" becomes empty, the doubled line break becomes
		// one, and text after an unclosed "<%" is kept as written.
		assertEquals("Hi Kim, !\r\nunclosed <%name", Util.getCombinedString("Hi <%name%>, <% none %>!\r\n\r\nunclosed <%name", p));
		assertEquals("50%> Kim", Util.getCombinedString("50%> <%name%>", p));
		// Only the first '=' splits, so base64 padding in the value survives.
		assertEquals("YWI=", Util.getValueOfName("key=YWI=", "key"));

		// A positive width pads on the left and a negative one pads on the right to its absolute
		// size; longer input keeps its first characters, so "abcd" at 2 gives "ab".
		assertEquals("07", Util.format("7", 2, '0'));
		assertEquals("7**", Util.format("7", -3, '*'));
		assertEquals("ab", Util.format("abcd", 2, ' '));
		// From 12:56:01 to 13:24:02 is 28 minutes, so "0028". Five days is 120 hours, which does
		// not fit in two hour digits, so the result is capped at "9959".
		assertEquals("0028", Util.getElapsedHHmm(at(2020, 1, 1, 12, 56, 1), at(2020, 1, 1, 13, 24, 2)));
		assertEquals("9959", Util.getElapsedHHmm(at(2020, 1, 1, 0, 0, 0), at(2020, 1, 6, 0, 0, 0)));

		assertEquals("K-T-H", Util.replace("K+T+H", '+', '-'));
		assertEquals("K!@T", Util.replace("K+T", '+', "!@"));
		// Matches are taken left to right without overlap, so "aaa" gives "b" for the first pair
		// and keeps the last "a".
		assertEquals("ba", Util.replace("aaa", "aa", "b"));
		assertEquals("a-b", Util.replace("a-b", "-", ""));        // blank replacement: unchanged
		assertEquals("", Util.replace(null, 'a', 'b'));
		assertEquals("a_b", Util.replace("a b", " ", '_'));
		assertEquals("a_b", new StringUtil().replace("a b", " ", '_'));
		assertEquals("a_b", new StringUtil().replace("a b", " ", "_"));
		assertEquals("a b", Util.replace("a_b", "_", " "));
		assertEquals(2, new StringUtil().cropByte("가나", 10));
		// Input is trimmed, and a blank result gives the default.
		assertEquals("def", Util.toEmptyString("  ", "def"));
		assertEquals("x", Util.toEmptyString(" x "));

		assertTrue(StrUtil.isEmptyString(" \t"));
		assertEquals("cdefbzg", StrUtil.replace("azbzg", "az", "cdef"));
		// The three dots count toward the limit: two characters plus "..." make five.
		assertEquals("ab...", StrUtil.truncate("abcdef", 5));
		// Fields are trimmed, and an empty one is kept as "" rather than dropped.
		assertArrayEquals(new String[] {"a", "", "b"}, StrUtil.divideString("a, ,b", ","));

		assertEquals("00123", Sprintf.format(123, 5, '0'));
		// Sprintf follows the same sign rule: -5 pads on the right with '0'.
		assertEquals("12300", Sprintf.format("123", -5, '0'));
		assertEquals("12", Sprintf.format("1234", 2));
		assertEquals("2005년01월12일", DataFormat.formatData("####년##월##일", "20050112"));
		// Data fills the # marks from the right end, so the four-digit "0112" fills month and day,
		// and the unfilled year marks are dropped.
		assertEquals("년01월12일", DataFormat.formatData("####년##월##일", "0112"));
		assertEquals("", DataFormat.formatData("####", "  "));
		assertEquals("78,901,234", new DataFormat().format("###,###,###.##", "78901234"));
	}

	@Test public void mapperTokenizerAndJson() throws Exception {
		Hashtable<String, String> t = new Hashtable<String, String>();
		t.put("name", "Kim");
		// Names are trimmed inside the delimiters, and unknown names become empty.
		assertEquals("Dear Kim, !", Mapper.mapping("Dear <% name %>, <%x%>!", t));
		assertEquals("[Kim] <script>var a;</script>", Mapper.mapping("[{name}] <script>var a;</script>", t, "{", "}"));
		assertEquals("a<b>", Mapper.mapping("a<b>", t, "<%", "%>"));
		assertEquals("open <%name", Mapper.mapping("open <%name", t));   // no end delimiter: rest kept
		assertEquals("a>b <script>c", Mapper.mapping("a>b <script>c", t, "<", ">"));   // no </script>: rest kept
		Mapper m = new Mapper();
		// parse runs once; render can be repeated with the same result, so rendering does not
		// consume the parsed template.
		m.parse("<%a%>+<%a%>", "<%", "%>");
		m.addItem("a", "1");
		assertEquals("1+1", m.render());
		assertEquals("1+1", m.render());

		JsonJeonmun j = new JsonJeonmun("{\"name\":\"n1\",\"names\":[\"a\",\"b\"],\"info\":{\"age\":3},"
				+ "\"list\":[{\"k\":\"v0\"},{\"k\":\"v1\"}]}");
		// Paths use dots for nested objects and zero-based [i] for array elements.
		assertEquals("n1", j.getString("name"));
		assertEquals("b", j.getString("names[1]"));
		assertEquals("3", j.getString("info.age"));
		assertEquals("v1", j.getString("list[1].k"));
		assertEquals(2, j.getSize("list"));
		// A missing path throws NullPointerException instead of returning null.
		try { j.getString("missing"); fail(); } catch (NullPointerException e) { }
		try { new JsonJeonmun("  ").getString("name"); fail(); } catch (NullPointerException e) { }   // blank is {}
		assertEquals("{\"a\":1}", JsonUtil.toJson(JsonUtil.toObject("{\"a\":1}", java.util.Map.class), false));
		// A null object serializes as "{}".
		assertEquals("{}", JsonUtil.toJson(null, false));
	}

	@Test public void jsonJeonmunReadsArrayInsideObject() throws Exception {
		assertEquals("y", new JsonJeonmun("{\"info\":{\"tags\":[\"x\",\"y\"]}}").getString("info.tags[1]"));
	}

	@Test public void fileUtilities() throws Exception {
		String dir = tmp.getRoot().getPath();
		FileUtil.writeStringToFile(dir + "/src.txt", "data");
		FileUtil.copyFile(dir + "/src.txt", dir + "/new/deep/dst.txt");   // missing directories are made
		assertEquals("data", FileUtil.readFileToString(dir + "/new/deep/dst.txt"));
		FileUtil.writeStringToFile(dir + "/src.txt", "v2");
		FileUtil.copyFile(dir + "/src.txt", dir + "/new/deep/dst.txt");   // an existing target is replaced
		assertEquals("v2", FileUtil.readFileToString(dir + "/new/deep/dst.txt"));
		FileUtil.copyTo(dir + "/src.txt", dir + "/new");
		assertTrue(new File(dir, "new/src.txt").exists());
		FileUtil.writeStringToFile(dir + "/a.log", "");
		FileUtil.writeStringToFile(dir + "/b.log", "");
		// removeFiles returns the number deleted, and a directory that does not exist gives 0
		// rather than an error.
		assertEquals(2, FileUtil.removeFiles(dir, "*.log"));
		assertEquals(0, FileUtil.removeFiles(dir + "/none", "*.log"));
		FileUtil.removeDirectory(dir + "/new");
		assertFalse(new File(dir, "new").exists());
		if (new File("/dev/full").exists()) {                       // a full disk
			// /dev/full accepts opening but fails on write, and both helpers must pass that
			// IOException to the caller.
			try { Util.stringToFile2("x", "/dev/full"); fail(); } catch (java.io.IOException e) { }
			try { Util.stringToFile("x", "/dev/full"); fail(); } catch (java.io.IOException e) { }
		}

		// getDirectory keeps the trailing slash, getName drops only the last extension, and getExt
		// includes the dot; backslash paths split too.
		assertEquals("c:/temp/", FileStrUtil.getDirectory("c:/temp/abc.tar.gz"));
		assertEquals("abc.tar.gz", FileStrUtil.getNameExt("c:\\temp\\abc.tar.gz"));
		assertEquals("abc.tar", FileStrUtil.getName("c:/temp/abc.tar.gz"));
		assertEquals(".gz", FileStrUtil.getExt("c:/temp/abc.tar.gz"));
		assertEquals("", FileStrUtil.getExt("C:\\CA_LIC"));
		// toDirString adds the platform separator, except that a bare drive "c:" is left alone and
		// blank input gives "".
		assertEquals("c:", FileStrUtil.toDirString("c:"));
		assertEquals("", FileStrUtil.toDirString("  "));
		assertEquals("/tmp" + File.separator, FileStrUtil.toDirString("/tmp"));
	}

	@Test public void dateUtilities() throws Exception {
		Date jan31 = DateUtil.stringToDate("yyyyMMdd", "20080131");
		// Adding a month to 31 January 2008 clamps to the month's last day, the 29th in that leap
		// year; going back one month gives 31 December 2007.
		assertEquals("20080229", DateUtil.dateToString("yyyyMMdd", DateUtil.addMonth(jan31, 1)));
		assertEquals("20071231", DateUtil.dateToString("yyyyMMdd", DateUtil.addMonth(jan31, -1)));
		try { DateUtil.stringToDate("yyyyMMddHHmm", "bad"); fail(); } catch (IllegalArgumentException e) { }
		Date d = at(2020, 3, 1, 0, 30, 0);
		// Taking one hour from 00:30 on 1 March 2020 crosses into 29 February, and minusDay "2"
		// lands on the 28th.
		assertEquals("202002292330", DateUtil.dateToString("yyyyMMddHHmm", DateUtil.minusTime(d, "0", "1", "0", "0")));
		assertEquals("20200228", DateUtil.dateToString("yyyyMMdd", DateUtil.minusDay(d, "2")));
		// addDay counts from now, so it is compared with addDays on the current date instead of a
		// fixed day.
		assertEquals(DateUtil.dateToString("yyyyMMdd", DateUtil.addDays(new Date(), -2)),
				DateUtil.dateToString("yyyyMMdd", DateUtil.addDay("-2")));
		// Only the prefix is checked because the zone suffix depends on the default zone;
		// toMimeDate parses the text back to the same instant.
		assertTrue(DateUtil.getMimeDate(d).startsWith("Sun, 01 Mar 2020 00:30:00 "));
		assertEquals(d, DateUtil.toMimeDate(DateUtil.getMimeDate(d)));
		assertEquals("2020-03-01 00:30", DateUtil.convertFormat("202003010030", "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		assertTrue(DateUtil.exists("20080612", "20080610", "20080630"));
		assertFalse(DateUtil.exists("20080701", "20080610", "20080630"));
		assertEquals("095900", DateUtil.getTermBeforeTm(at(2020, 1, 2, 10, 0, 0), 60));
		// Sixty seconds before 00:00:30 would fall on the previous day, but the result stays at
		// "000000".
		assertEquals("000000", DateUtil.getTermBeforeTm(at(2020, 1, 2, 0, 0, 30), 60));

		assertTrue(SafeDate.getDateTime().matches("\\d{2}/\\d{2}/\\d{4},? \\d{2}:\\d{2}"));
		TimeChecker.start();
		Thread.sleep(20);
		TimeChecker.end("job");
		// The stop time reads "label, milliseconds" and ends with CRLF.
		assertTrue(TimeChecker.getStopTime("job").matches("job, \\d+\r\n"));
	}

	@Test public void revisionTimerTicksOncePerInterval() throws Exception {
		final AtomicInteger ticks = new AtomicInteger();
		final long[] first = {0};
		RevisionTimer timer = new RevisionTimer(new RevisionTimed() {
			public void tick(RevisionTimer t) {
				if (ticks.getAndIncrement() == 0) first[0] = System.currentTimeMillis();
			}
		}, 1);
		timer.start();                                 // waits for a 10-second mark, then ticks every second
		long end = System.currentTimeMillis() + 25000;
		while (ticks.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertTrue("no tick", ticks.get() > 0);
		// The first tick's second within the minute must be 10, 20, 30, 40 or 50.
		long sec = (first[0] / 1000) % 60;
		assertTrue(sec % 10 == 0 && sec >= 10 && sec <= 50);
		Thread.sleep(3500);
		int n = ticks.get();
		// About 3.5 more seconds at one tick per second should give roughly four ticks in total; 3
		// to 5 allows for scheduling delay.
		assertTrue(n + " ticks", n >= 3 && n <= 5);
	}
}
