/*
 * Turns a throwable's full stack trace into one string, with each newline replaced by a marker,
 * and cuts a dotted class name down to its last part.
 */
package com.ralbefen.common.util;

import com.ralbefen.common.io.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 *
 * @Class ItemName  : LoggerAid
 * @Description     : Logger 보조해주는 Class
 *
 * @progress
 *    1. onlyOneLine() : Throwable 값을 한 라인으로 출력
 *
 */
public class LoggerAid {
	
	public static String onlyOneLine(Throwable thrExp) {
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		PrintStream psOut = new PrintStream(baosOut);
		
		String strError = null;
		
		thrExp.printStackTrace(psOut);
		strError = baosOut.toString();
		strError = strError.replaceAll("\n", "<CRLF>");
		IOUtil.closeQuietly(baosOut);
		IOUtil.closeQuietly(psOut);
		
		return strError;
	}
	
	/**
	 * If there is no dot, lastIndexOf gives -1, so the whole name is returned: "Foo" stays "Foo",
	 * and "a.b.Foo" gives "Foo".
	 */
	public static String getClassName(String strClassName) {
		return strClassName.substring(strClassName.lastIndexOf(".") + 1);
	}
}
