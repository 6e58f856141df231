/*
 * Captures History's log4j output with an in-memory appender that records each rendered message.
 * The test then checks the lines printed by main with a version argument, by title and by main
 * with no arguments.
 */
package com.ralbefen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** History's version banner and the servers' title, through its log4j logger. */
public class HistoryTest {
	@Test
	public void printsVersionAndTitle() {
		final List<String> lines = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) { lines.add(e.getRenderedMessage()); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		// The appender is removed in finally, so later tests don't keep adding to this list.
		Logger.getLogger(History.class).addAppender(appender);
		try {
			History.main(new String[] { " ver " });
			assertEquals("[  foundation.jar Ver: 3.1.8]", lines.toString());

			lines.clear();
			History.title("WatchDog");
			// Only these two indexed lines are checked, so the banner's other lines may change
			// without failing the test.
			assertEquals("  WatchDog", lines.get(4));
			assertEquals("  Ver: 8.0.0", lines.get(6));

			lines.clear();
			// With no arguments main prints the full history, which must contain this entry.
			History.main(new String[0]);
			assertTrue(lines.contains("2003/05/22 [DEBUGGING]"));
		} finally {
			Logger.getLogger(History.class).removeAppender(appender);
		}
	}
}
