package com.ralbefen.common.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * 날짜 및 시간과 관련한 Utility 클래스
 */
public class DateUtil extends DateUtils {
	/**
	 * Built once from the default locale at class load. Later changes to the default locale do not
	 * affect dateToString.
	 */
	private static final DateFormatSymbols defaultDFS = new DateFormatSymbols(Locale.getDefault());

	public static final String PATTERN_SMTP_DATETIME = "EEE, dd MMM yyyy HH:mm:ss Z";

	/**
	 * 입력받은 일, 시간, 분, 초를 더한다.
	 * @param date
	 * @param sday
	 * @param shour
	 * @param smin
	 * @param ssec
	 * @return
	 */
	public static Date addTime(Date date, String sday, String shour, String smin, String ssec) {
		long day, hour, min, sec;
		day = Long.parseLong(sday);
		hour = Long.parseLong(shour);
		min = Long.parseLong(smin);
		sec = Long.parseLong(ssec);

		// Days are counted as a fixed 86,400,000 ms, so across a daylight-saving change the
		// wall-clock time shifts. Example: "1","2","30","0" gives 86,400,000 + 7,200,000 +
		// 1,800,000 = 95,400,000 ms. Negative values move backwards. Non-numeric or padded text
		// throws NumberFormatException.
		long term = (day * 24 * 60 * 60 * 1000) + (hour * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000);
		return new Date(date.getTime() + term);
	}

	/**
	 * 입력받은 일, 시간, 분, 초를 뺀다. addTime의 반대이다.
	 * @param date
	 * @param sday
	 * @param shour
	 * @param smin
	 * @param ssec
	 * @return
	 */
	public static Date minusTime(Date date, String sday, String shour, String smin, String ssec) {
		long term = addTime(date, sday, shour, smin, ssec).getTime() - date.getTime();
		return new Date(date.getTime() - term);
	}

	/**
	 * date 에서 sday 일을 뺀다.
	 * @param date
	 * @param sday
	 * @return
	 */
	public static Date minusDay(Date date, String sday) {
		return minusTime(date, sday, "0", "0", "0");
	}

	/**
	 * 현재 일시에 sday 일을 더한다. (음수를 입력하여 일을 뺄 수 있다.)
	 * @param sday
	 * @return
	 */
	public static Date addDay(String sday) {
		return addTime(new Date(), sday, "0", "0", "0");
	}

	/**
	 * date 에 month 개월을 더한다. (음수를 입력하여 월을 뺄 수 있다.)
	 * @param date
	 * @param month
	 * @return
	 */
	public static Date addMonth(Date date, int month) {
		return addMonths(date, month);
	}

	/**
	 * 지정된 패턴(pattern 예 : yyyyMMdd)에 맞춰 date 문자열을 날짜형(Date)으로 변환. toDate와 같되 인자 순서가 반대이고,
	 * 변환할 수 없는 문자열은 IllegalArgumentException 으로 알린다.
	 * @param pattern
	 * @param dateString
	 * @return
	 */
	public static Date stringToDate(String pattern, String dateString) {
		try {
			return toDate(dateString, pattern);
		} catch (ParseException e) {
			throw new IllegalArgumentException("[" + dateString + "] is not " + pattern, e);
		}
	}

	/**
	 * RFC822형태의 Mime 날짜문자열을 생성한다. getMimeDateTime 과 같다.
	 * @param theDate
	 * @return
	 */
	public static String getMimeDate(Date theDate) {
		return getMimeDateTime(theDate);
	}

	/**
	 * 날짜를 문자열로 변환한다.
	 */
	public static synchronized String dateToString(String pattern, Date date) {
		// The method is synchronized on the class, so every caller runs it one at a time. A new
		// formatter is made for each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, defaultDFS);
		return dateFormat.format(date);
	}
	/**
	 * date 에서 term만큼 전 subTm. <br>
	 * 예) getTermBeforeTm(date, 60); <- date에서 60초 전 시간
	 * @param date
	 * @param term
	 * @return ...
	 */
	public static String getTermBeforeTm(Date date, int term) {
		// The cast to long keeps term * 1000 from overflowing int for large terms.
		Date dateBefore = new Date(date.getTime() - ((long) term * 1000));
		String today = dateToString("yyyyMMdd", date);
		String before = dateToString("yyyyMMdd", dateBefore);
		// Returns the earlier time only while it is on the same calendar day; otherwise it clamps
		// to midnight. Example: 10:00:00 with term 60 gives "095900". 00:00:30 with term 60 gives
		// "000000".
		if (today.equals(before))
			return dateToString("HHmmss", dateBefore);
		return "000000";
	}

	/**
	 * 지정된 패턴(pattern 예 : yyyyMMdd)에 맞춰 date 문자열을 날짜형(Date)으로 변환
	 * @param dateString
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static Date toDate(String dateString, String pattern) throws ParseException {
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing. Example: "20081332" parses to 2009-02-01.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.parse(dateString);
	}

	/**
	 * 지정된 패턴(pattern 예 : yyyyMMdd)에 맞춰 date 날짜형(Date)을 문자열로 변환
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String format(Date date, String pattern) {
		return DateFormatUtils.format(date, pattern);
	}

	/**
	 * 지정된 패턴(pattern 예 : yyyyMMdd)에 맞춰 milli-second 값을 문자열로 변환
	 * @param millis
	 * @param pattern
	 * @return
	 */
	public static String format(long millis, String pattern) {
		return DateFormatUtils.format(millis, pattern);
	}

	/**
	 * 지정된 fromPattern 및 toPattern에 맞춰 dateString의 패턴형식을 변환한다.
	 * @param dateString
	 * @param fromPattern
	 * @param toPattern
	 * @return
	 * @throws ParseException
	 */
	public static String convertFormat(String dateString, String fromPattern, String toPattern) throws ParseException {
		return DateUtil.format(DateUtil.toDate(dateString, fromPattern), toPattern);
	}

	/**
	 * 지정된 dateString에 Second정수값을 더한다. 
	 * @param dateString
	 * @param second
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addSeconds(String dateString, int second, String pattern) throws ParseException {
		//입력된 dateString의 길이가 pattern보다 길 경우 에러 발생으로 substring
		return format(addSeconds(toDate(dateString.substring(0, pattern.length()), pattern), second), pattern);
	}
	/**
	 * 현재 날짜에 second정수값을 더한다. 
	 * @param second
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addSeconds(int second, String pattern) throws ParseException {
		return format(addSeconds(new Date(), second), pattern);
	}

	/**
	 * 지정된 date에 minute정수값을 더한다.
	 * @param date
	 * @param minute
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addMinutes(Date date, int minute, String pattern) throws ParseException {
		return format(addMinutes(date, minute), pattern);
	}

	/**
	 * 지정된 dateString에 minute정수값을 더한다.
	 * @param dateString
	 * @param minute
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addMinutes(String dateString, int minute, String pattern) throws ParseException {
		// substring throws StringIndexOutOfBoundsException when dateString is shorter than the
		// pattern. The same applies to every add* method that takes a dateString.
		return format(addMinutes(toDate(dateString.substring(0, pattern.length()), pattern), minute), pattern);
		//입력된 dateString의 길이가 pattern보다 길 경우 에러 발생으로 substring
	}
	/**
	 * 현재 날짜에 minute를 가감한다.
	 * @param minute
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addMinutes(int minute, String pattern) throws ParseException {
		return format(addMinutes(new Date(), minute), pattern);
	}

	/**
	 * 지정된 dateString에 hour를 가감한다.
	 * dateString을 Date Object으로 변환 후 hour를 가감한다. 
	 * @param dateString
	 * @param hour
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addHours(String dateString, int hour, String pattern) throws ParseException {
		return format(addHours(toDate(dateString.substring(0, pattern.length()), pattern), hour), pattern);
		//입력된 dateString의 길이가 pattern보다 길 경우 에러 발생으로 substring
	}
	/**
	 * 현재 날짜에 hour를 가감한다.
	 * @param hour
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addHours(int hour, String pattern) throws ParseException {
		return format(addHours(new Date(), hour), pattern);
	}

	/**
	 * 지정된 dateString에 day 를 가감한다. 
	 * dateString을 Date Object으로 변환 후 day를 가감한다.
	 * @param dateString
	 * @param day
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */

	public static String addDays(String dateString, int day, String pattern) throws ParseException {
		return format(addDays(toDate(dateString.substring(0, pattern.length()), pattern), day), pattern);
		//입력된 dateString의 길이가 pattern보다 길 경우 에러 발생으로 substring
	}
	/**
	 * 현재 날짜에 day 를 가감한다.
	 * @param day
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	
	public static String addDays(int day, String pattern) throws ParseException {
		return format(addDays(new Date(), day), pattern);
	}

	/**
	 * 지정된 dateString에 month를 가감한다. (입력값으로 음수를 입력하여 월을 뺄 수 있다.)
	 * dateString을 Date Object으로 변환 후 month를 가감한다. 
	 * @param dateString
	 * @param month
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addMonths(String dateString, int month, String pattern) throws ParseException {
		// Calendar clamps to the end of the month: 20080131 plus 1 month gives 20080229.
		return format(addMonths(toDate(dateString.substring(0, pattern.length()), pattern), month), pattern);
		//입력된 dateString의 길이가 pattern보다 길 경우 에러 발생으로 substring
	}
	
	/**
	 * 현재 날짜에 month를 가감한다. (입력값으로 음수를 입력하여 월을 뺄 수 있다.)
	 * @param month
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addMonths(int month, String pattern) throws ParseException {
		return format(addMonths(new Date(), month), pattern);
	}

	/**
	 * 지정된 dateString에 year를 가감한다. (입력값으로 음수를 입력하여 년을 뺄 수 있다.)
	 * dateString을 Date Object으로 변환 후 year를 가감한다. 
	 * @param dateString
	 * @param year
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static String addYears(String dateString, int year, String pattern) throws ParseException {
		return format(addYears(toDate(dateString.substring(0, pattern.length()), pattern), year), pattern);
		//입력된 dateString의 길이가 pattern보다 길 경우 에러 발생으로 substring
	}
	
	/**
	 * 주어진 fromDate와 toDate의 차이 초를 구한다.
	 * @param fromDate
	 * @param toDate
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static long differenceSeconds(String fromDate, String toDate, String pattern) throws ParseException {

		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(TimeZone.getDefault());
		// Both strings are parsed with the same pattern and time zone. The sign is dropped below,
		// so argument order does not matter.
		long result = formatter.parse(fromDate).getTime() - formatter.parse(toDate).getTime();
		// Truncates to whole seconds. The minute, hour and day variants divide this value again
		// and truncate further.
		return Math.abs(result) / 1000;
	}

	/**
	 * 주어진 fromDate와 toDate의 차이 분을 구한다.
	 * @param fromDate
	 * @param toDate
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static long differenceMinutes(String fromDate, String toDate, String pattern) throws ParseException {
		return differenceSeconds(fromDate, toDate, pattern) / 60;
	}

	/**
	 * 주어진 fromDate와 toDate의 차이 시간을 구한다.
	 * @param fromDate
	 * @param toDate
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static long differenceHours(String fromDate, String toDate, String pattern) throws ParseException {
		return differenceSeconds(fromDate, toDate, pattern) / 60 / 60;
	}

	/**
	 * 주어진 fromDate와 toDate의 차이 일수를 구한다. 
	 * @param fromDate
	 * @param toDate
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static long differenceDays(String fromDate, String toDate, String pattern) throws ParseException {
		// Days are fixed 86,400-second blocks. Example: 20080610 to 20080612 is 172,800 s, giving
		// 2. A 47-hour span gives 1.
		return differenceSeconds(fromDate, toDate, pattern) / 60 / 60 / 24;
	}

	/**
	 * 시스템 현재 날짜를 8 Byte 문자열(yyyyMMdd)로 돌려준다.
	 * @return 
	 */
	final public static String getNowDate() {
		return format(new Date(), "yyyyMMdd");
	}

	/**
	 * 시스템 현재 날짜/시분초로 돌려준다.
	 * @return 
	 */
	final public static String getNowDateTime() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	/**
	 * 시스템 현재 날짜/시분초로 돌려준다.
	 * @param pattern 
	 * @return
	 */
	final public static String getNowDateTime(String pattern) {
		return format(new Date(), pattern);
	}

	final public static String getNowMillisDateTime() {
		return DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS");
	}

	/**
	 * 지정된 패턴으로 dateString에 해당하는 요일순번을 구한다.
	 * @param dateString
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static int getDayOfWeek(String dateString, String pattern) throws ParseException {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(DateUtil.toDate(dateString, pattern));
		// Calendar numbering runs from 1 = Sunday to 7 = Saturday.
		return calendar.get(java.util.Calendar.DAY_OF_WEEK);
	}

	/**
	 * 기준일(dateString)의 주의 요일(dayOfWeek)의 날짜를 구한다.
	 * @param dateString
	 * @param pattern
	 * @param dayOfWeek
	 * @return String
	 * @throws ParseException
	 */
	public static String getDayOfThisWeek(String dateString, String pattern, int dayOfWeek) throws ParseException {
		// The week is taken as Sunday to Saturday whatever the locale's first day is. Example:
		// 20080611 is a Wednesday (4); with dayOfWeek 1 the offset is -3, giving 20080608. The
		// full dateString is parsed here, but addDays truncates it to the pattern length.
		int theDay = getDayOfWeek(dateString, pattern);
		return addDays(dateString, dayOfWeek - theDay, pattern);
	}

	/**
	 * 입력일자의 월말일자를 구한다.
	 * @param theDate 년월을 구하고자 하는 날짜 Date
	 * @return int
	 */
	public static int getDayOfMonth(Date theDate) {
		Calendar cal = toCalendar(theDate);
		// Returns the number of the last day of that month, for example 29 for February 2008.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 입력일자의 월말일자를 구한다.(YYYYMMDD)
	 * @param dateString 년월을 구하고자 하는 날짜 String
	 * @param pattern 
	 * @return int
	 * @throws ParseException
	 */
	public static int getDayOfMonth(String dateString, String pattern) throws ParseException {
		return getDayOfMonth(toDate(dateString, pattern));
	}

	/**
	 * theDateTime 날짜가 fromDateTime 과 toDateTime 의 범위에 포함되는지 확인 범위내에 포함되면 true 를 반환한다.
	 * 			       ex) 20080612 가 20080610 에서 20080630 사이에 포함되는지 체크.
	 * @param theDateTime
	 * @param fromDateTime
	 * @param toDateTime
	 * @return boolean
	 */
	public static boolean exists(String theDateTime, String fromDateTime, String toDateTime) {
		// The comparison is delegated to StringUtil on the raw strings, not parsed dates, so all
		// three should share one format and length.
		if (!StringUtil.isLessThan(theDateTime, fromDateTime) && !StringUtil.isGreaterThan(theDateTime, toDateTime))
			return true;
		else
			return false;
	}

	/** <pre>
	 * RFC822형태의 Mime 날짜문자열을 생성한다.
	 * 
	 * Parameter
	 * @param theDate
	 * 
	 * Return
	 * :String
	 * &lt;/pre>
	 */
	public static String getMimeDateTime(Date theDate) {
		// Locale.US keeps day and month names in English, as mail headers expect, whatever the
		// default locale. FastDateFormat instances are cached and thread-safe.
		return FastDateFormat.getInstance(PATTERN_SMTP_DATETIME, Locale.US).format(theDate);
	}

	/** <pre>
	 * 현재 날짜 및 시간을 RFC822형태의 Mime 날짜문자열을 생성한다.
	 * 
	 * Return
	 * :String
	 * &lt;/pre>
	 */
	public static String getNowMimeDateTime() {
		return FastDateFormat.getInstance(PATTERN_SMTP_DATETIME, Locale.US).format(new Date());
	}

	/** <pre>
	 * RFC822형태의 Mime 날짜 문자열을 Date형으로 변환
	 * 
	 * Parameter
	 * @param mimeDateString
	 * 
	 * Return
	 * :Date
	 * &lt;/pre>
	 */
	public static Date toMimeDate(String mimeDateString) throws ParseException {
		// A new SimpleDateFormat is made for each call because SimpleDateFormat is not
		// thread-safe. Names must be in English.
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_SMTP_DATETIME, Locale.US);
		return formatter.parse(mimeDateString);
	}
}
