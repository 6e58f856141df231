package com.ralbefen.common.security;

import org.apache.log4j.Logger;

/**
 * 암호화 관련 helper 클래스
 *
 */

public class Cipher {
	private static Logger logger = Logger.getLogger(Cipher.class.getName());

	/**
	 * byte array 를 hexa 형식으로 Dump 한다.
	 * 테스트 시에만 사용하세요.
	 * Log format : {title}, Bytes: {number of bytes}
	 *				FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF
	 *				FF FF FF FF FF 
	 *				...
	 * @param title Text, title for dump.
	 * @param value byte[], Value to be dumped..
	 */
	public static final void hexDump(String title, byte[] value) {
		// The whole dump is skipped unless debug logging is on, so formatting costs nothing
		// otherwise.
		if ( logger.isDebugEnabled() ) {
			logger.debug(title +  ", Bytes: " + value.length);
			
			StringBuffer out = new StringBuffer();
			boolean bline_filled = false;
			for (int i = 0; i < value.length; i++) {
				bline_filled = false;
				out.append(String.format("%02X ", value[i]));
				// Flushes a line after every 16th byte.
				if((i != 0) && (((i+1) % 16) == 0)){
					bline_filled = true;
					logger.debug(out.toString());
					out.setLength(0);
				}
			}
			// Logs the partial last line, e.g. 20 bytes log 16 then 4. An empty array logs one
			// empty line.
			if(bline_filled == false){
				logger.debug(out.toString());
				out.setLength(0);
			}
		}
	}

	/**
	 * 시스템 정보를 보여준다.
	 */
	public static void showSystemInfo() {
		if ( logger.isInfoEnabled() == false ) return;
		String[] keys = new String[]{
				"os.name", "os.version", "os.arch",
				"java.vm.vendor", "java.vm.name", "java.vm.version",
				"java.runtime.name", "java.runtime.version"
		};
		logger.info("============================================================");
		for (int i=0; i < keys.length; i++) {
			logger.info("  " + keys[i] + ": " + System.getProperty(keys[i]));
		}
		logger.info("============================================================");
	}

	/**
	 * 암호화된 문자열이 16진수 32자리 단위로 한 번 이상 반복되는지 체크
	 */
	public static boolean isCipherShinhanCard(String value) {
		boolean result = false;
		String regex = "([0-9A-Fa-f]{32})+";
		result = value.matches(regex);
		return result;
	}
}
