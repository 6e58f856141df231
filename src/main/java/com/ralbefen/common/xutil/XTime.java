/*
 * Date and time helpers over compact digit strings: yyyyMMdd dates, HHmmss times and
 * yyyyMMddHHmmss timestamps. The static formatters are shared, so the static methods that use them
 * are synchronized. diffTime builds its own Calendar, and the instance getCurTime builds its own
 * formatter.
 */
package com.ralbefen.common.xutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class XTime {

	/**
	 * getCurTime compares its argument with the literals 1 and 2, which match these initial
	 * values.
	 */
	public static int yyyyMMdd = 1;
	public static int HHmmss = 2;

	private static SimpleDateFormat	formatDate =
			new SimpleDateFormat("yyyyMMdd");

	private static SimpleDateFormat formatTime =
			new SimpleDateFormat("HHmmss");


	/** 두 일시(yyyyMMddHHmmss)의 시간차 계산
	 * @param firstDate 입력날짜
	 * @param lastDate 마지막날짜
	 * @return 분 단위 시간차 문자열
	 */
	public static String diffTime(String firstDate, String lastDate) {
		// Current Date로 Calendar 객체 생성
		Calendar calendar = Calendar.getInstance();
		// Fields are read at fixed offsets, so the input must have at least 14 characters. A
		// shorter string throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		int year,month,date,hour,minute,second;

		// Calendar 객체 시각을 firstDate 로 Setting 한다.
		year	= Integer.parseInt(firstDate.substring(0,4));
		// Calendar months are zero-based, so "01" becomes 0.
		month	= Integer.parseInt(firstDate.substring(4,6)) - 1;
		date	= Integer.parseInt(firstDate.substring(6,8));
		hour	= Integer.parseInt(firstDate.substring(8,10));
		minute	= Integer.parseInt(firstDate.substring(10,12));
		second	= Integer.parseInt(firstDate.substring(12,14));
		// set leaves the milliseconds taken from the current time untouched, but both timestamps
		// go through the same calendar, so the milliseconds cancel in the difference.
		calendar.set(year, month, date, hour, minute, second);

		Date ddate = calendar.getTime();
		long time1 = ddate.getTime();

		// Calendar 객체 시각을 lastDate 로 Setting 한다.
		year	= Integer.parseInt(lastDate.substring(0,4));
		month	= Integer.parseInt(lastDate.substring(4,6)) - 1;
		date	= Integer.parseInt(lastDate.substring(6,8));
		hour	= Integer.parseInt(lastDate.substring(8,10));
		minute	= Integer.parseInt(lastDate.substring(10,12));
		second	= Integer.parseInt(lastDate.substring(12,14));
		calendar.set(year, month, date, hour, minute, second);

		ddate = calendar.getTime();
		long time2 = ddate.getTime();

		// Integer division truncates toward zero: timestamps 1 h 30 min 30 s apart differ by
		// 5,430,000 ms, giving "90". An earlier lastDate gives a negative result.
		time1 = time2 - time1;

		if( time1 != 0 )
			time1 = time1 / (1000 * 60);

		return new String(Long.toString(time1));
	}

	/**
	 * 현재 시간 알어내기
	 */
	public static synchronized String getCurTime(int type){
		String curTime = null;
		Date date = new Date();
		// Any type other than 1 or 2 returns null.
		if(type == 1)
			curTime = formatDate.format(date);
		else if(type ==2)
			curTime = formatTime.format(date);

		return curTime;
	}

	public static synchronized String getPrevDate(String firstDate){
		StringBuffer sbDate = new StringBuffer();
		GregorianCalendar calendar = null;
		int year,month,date;

		year	= Integer.parseInt(firstDate.substring(0, 4));
		month	= Integer.parseInt(firstDate.substring(4, 6)) - 1;
		date	= Integer.parseInt(firstDate.substring(6, 8));
		// add rolls over month and year ends, so the first day of a year yields the last day of
		// the year before.
		calendar = new GregorianCalendar(year, month, date);
		calendar.add(Calendar.DATE, -1);

		return formatDate.format(calendar.getTime());
	}

	public static synchronized String getNextDate(String firstDate){
		StringBuffer sbDate = new StringBuffer();
		GregorianCalendar calendar = null;
		int year,month,date;

		year	= Integer.parseInt(firstDate.substring(0, 4));
		month	= Integer.parseInt(firstDate.substring(4, 6)) - 1;
		date	= Integer.parseInt(firstDate.substring(6, 8));
		calendar = new GregorianCalendar(year, month, date);
		// Rolls forward the same way, so the last day of a year yields the first day of the next.
		calendar.add(Calendar.DATE, 1);

		return formatDate.format(calendar.getTime());
	}

	/**
	 * Needs no synchronization because the formatter is local. The pattern must be valid for
	 * SimpleDateFormat, otherwise it throws IllegalArgumentException.
	 */
	public String getCurTime(String type){
		SimpleDateFormat formatDate = new SimpleDateFormat(type);
		Date date = new java.util.Date();
		return formatDate.format(date);
	}

	public static void main(String[] argv) throws Exception
	{
		System.err.println(getPrevDate("20010101"));
		System.err.println(getNextDate("20011231"));
	}
}
