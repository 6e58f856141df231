/*
 * Logs a fixed banner with the given program title between a notice line and a version line,
 * framed by rule lines; each banner line is its own info record.
 */
package com.ralbefen.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 이력(log)을 출력하는 클래스.
 */
public class History {
	private static final Logger logger = LoggerFactory.getLogger(History.class);
	
	/**
	 * 프로그램의 라이센스명과 버전을 출력
	 * 
	 * @param title
	 *            프로그램 이름
	 */
	public static void title(String title) {
		logger.info("");
		logger.info("===========================================================================");
		logger.info("  Acme Corp. All right reserved.");
		logger.info("");
		// The title is concatenated as given, so a null title prints as "null".
		logger.info("  " + title);
		logger.info("");
		logger.info("  Ver: 8.0.0");
		logger.info("===========================================================================");
	}
}
