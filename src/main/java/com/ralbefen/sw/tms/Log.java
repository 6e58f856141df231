/*
 * Holds the loggers named "job" and "accept", and both stay null until init() is called.
 */
package com.ralbefen.sw.tms;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	public static Logger job = null;
	public static Logger accept = null;

	public static void init() throws IOException {
		job = LoggerFactory.getLogger("job");
		accept = LoggerFactory.getLogger("accept");
	}
}
