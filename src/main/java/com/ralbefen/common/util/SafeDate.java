package com.ralbefen.common.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SafeDate {
	
	static Logger logger = Logger.getLogger(SafeDate.class);

	/**
	 * 현재 일시를 매 호출마다 새로 만든 DateFormat(SHORT, SHORT, Locale.UK)으로 
	 * 스트링으로 변환한다. 
	 */
	public static String getDateTime() {
		DateFormat df = DateFormat.getDateTimeInstance( 
															DateFormat.SHORT, DateFormat.SHORT, Locale.UK );
		return df.format( new Date() ).toString();
	}
	
	public static void main(String args[]) {
		logger.info(SafeDate.getDateTime());
	}
}
