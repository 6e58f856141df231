/*
 * Writes log messages prefixed with date and time to a file opened for appending, with auto-flush
 * on println, or to the class's log4j logger when no file name was given.
 */
package com.ralbefen.common.xutil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class XLog
{
	static Logger logger = Logger.getLogger(XLog.class);
	private PrintWriter	pwLog = null;

	public XLog(String fileName) throws IOException
	{
		if(fileName != null)
			this.pwLog = new PrintWriter(
				new FileWriter(fileName, true),true);
	}

	public void printLog(String msg)
	{
		if(this.pwLog != null){
			this.pwLog.println(XTime.getCurTime(XTime.yyyyMMdd) + ":" + XTime.getCurTime(XTime.HHmmss) + " - \t" + msg);
		}
		else{
			logger.info(msg);
		}
	}
}
