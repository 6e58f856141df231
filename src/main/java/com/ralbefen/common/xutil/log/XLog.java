/*
 * Writes date- and time-stamped messages to an append-mode file when given a file name, and sends
 * them to the log4j error level when the name is null.
 */
package com.ralbefen.common.xutil.log;

import com.ralbefen.common.xutil.XTime;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class XLog {
	
	static Logger logger = Logger.getLogger(XLog.class);

	public XLog(String fileName) throws IOException {
		if (fileName != null) {
			// Auto-flush is on, so each println reaches the file at once.
			pwLog = new PrintWriter(new FileWriter(fileName, true), true);
		}
	}

	public void printLog(String msg) {
		if (pwLog != null)
			pwLog.println(XTime.getCurTime(XTime.yyyyMMdd) + ":"
					+ XTime.getCurTime(XTime.HHmmss) + " - \t" + msg);
		else
			logger.error(msg);
	}

	private PrintWriter pwLog = null;

}
