package com.ralbefen.common.net;

import java.io.IOException;

/**
 * Signals that an SMTP exception of some sort has occurred.
 * This serves as the superclass of the more specific SMTP exceptions.
 */
public class SmtpException extends IOException {
	/**
	 * Extends IOException, so any catch of IOException also catches this and its subclasses.
	 */
	public SmtpException() {
	}
	
	public SmtpException(String gripe) {
		super(gripe);
	}
}
