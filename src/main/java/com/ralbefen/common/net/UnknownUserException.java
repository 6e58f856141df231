/*
 * A checked IOException for unknown users that does not extend SmtpException.
 */
package com.ralbefen.common.net;

import java.io.IOException;

public class UnknownUserException extends IOException {
	public UnknownUserException() {
	}
	public UnknownUserException(String gripe) {
		super(gripe);
	}
}
