/*
 * Times code with two shared static timestamps: start() records the start time, end(name) records
 * the end time and prints the elapsed milliseconds to standard output, and getStopTime(name)
 * formats the last recorded interval. Call start() before end().
 */
package com.ralbefen.common.util;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TimeChecker {
	/**
	 * Static, so every caller shares one interval, and a later start() overwrites an earlier one.
	 */
	private static long startTime;
	private static long endTime;
	public static Logger logger = Logger.getLogger(TimeChecker.class);
	public static FileOutputStream fos = null;

	public TimeChecker() {
	}

	/**
	 * 시작 시각 등록
	 */
	public static void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 끝난시간을 등록하고 걸린시간을 출력
	 */
	public static void end(String name) throws IOException {
		endTime = System.currentTimeMillis();
		String msg = name + ", " + (endTime - startTime) + "\r\n";
		System.out.println("[ " + name + " Time : " + (endTime - startTime) + " ms]");
	}

	/**
	 * 걸린시간과 이름을 String로 Return
	 */
	public static String getStopTime(String name) throws IOException {
		return name + ", " + (endTime - startTime) + "\r\n";
	}
}
