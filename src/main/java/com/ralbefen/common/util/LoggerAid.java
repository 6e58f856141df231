package com.ralbefen.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class LoggerAid {

	/**
	 * 발생한 예외에 대한 Stack Trace 정보를 한라인으로 만든다.
	 * @param thrExp 발생한 예외
	 * @return Stack Trace 정보
	 */
	public static String onlyOneLine(Throwable thrExp) {
		ByteArrayOutputStream   baosOut   = new ByteArrayOutputStream();
		PrintStream 					psOut    = new PrintStream(baosOut);
		String 							strError = null;

		thrExp.printStackTrace(psOut);
		strError = baosOut.toString();
		strError = strError.replaceAll("\n", "<CRLF>");
		
		try {
			baosOut.close();
			baosOut = null;
			
			psOut.close();
			psOut = null;
		} catch(IOException ig) { /*nothing to do*/}

		return strError;
	}
	
	/**
	 * 클래스의 인스턴스를 QUALIFIER 없이 사용하고 싶을떄...
	 * @return QUALIFIER가 떨어져 나간 클래스명
	 */
	public static String getClassName(String strClassName) {
		return strClassName.substring(strClassName.lastIndexOf(".") + 1);
	}
}
