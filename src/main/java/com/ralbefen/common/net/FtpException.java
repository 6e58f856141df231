/*
 * IOException subtype that FtpClient throws for FTP-level failures.
 */
package com.ralbefen.common.net;

import java.io.IOException;

public class FtpException extends IOException {
	public FtpException() {
		super();
	}
	public FtpException(String gripe) { 
		super(gripe);
	}	
}
