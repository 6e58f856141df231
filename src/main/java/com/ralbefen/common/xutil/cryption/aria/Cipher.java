package com.ralbefen.common.xutil.cryption.aria;

import org.apache.log4j.Logger;

public class Cipher {
	
	private static Logger logger = Logger.getLogger(Cipher.class.getName());
	
	/**
	 * debug message hex dump (출력 없음)
	 * @param title
	 * @param value
	 */
	public final static void hexDump(String title ,byte[] value) {	
	}
	
	/**
	 * 시스템 정보 점검 (출력 없음)
	 */
	public static void showSystemInfo(){
	}	
	
	/**
	 * 암호화 값 형식(32자리 hex 반복) 여부 확인
	 * @param value
	 * @return
	 */
	public static boolean isCipherShinhanCard(String value){
		boolean result = false;
		
		String regex = "([0-9A-Fa-f]{32})+";
		// Matches one or more whole 32-hex-digit blocks over the entire string. A 64-character hex
		// string is true; 48 characters or an empty string is false.
		result = value.matches(regex);
		return result;
	}
	
	

}
