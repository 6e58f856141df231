package com.ralbefen.common.net;

/**
 * Signals that an 'mail from' exception has occurred.
 */
public class SmtpMailException extends SmtpException {
	/**
	 * A catch of SmtpException, or of IOException, also catches this.
	 */
	public SmtpMailException() {
		super();
	}
	public SmtpMailException(String gripe) {
		super(gripe);
	}
}
