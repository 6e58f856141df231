package com.ralbefen.common.net;

/**
 * Signals that an 'rcpt to' exception has occurred.
 */
public class SmtpRcptException extends SmtpException {
	/**
	 * A catch of SmtpException, or of IOException, also catches this.
	 */
	public SmtpRcptException() {
		super();
	}
	public SmtpRcptException(String gripe) {
		super(gripe);
	}
}
