package xei.log;

/**
 * STAND-IN for the mail-encryption vendor's logger (xei.log.XecureLogger), which can't be had.
 * Nothing is logged.
 */
public class XecureLogger {

	public XecureLogger(String logDir, String logPrefix, int logLevel) {
	}
}
