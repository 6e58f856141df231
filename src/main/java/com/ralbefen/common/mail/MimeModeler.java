/*
 * Holds part descriptions, a header set and a source path; setMimeFile does nothing.
 */
package com.ralbefen.common.mail;

public class MimeModeler {
	MimePartDesc partDescList[];

	InternetHeaders	messageHeader;

	String			sourceFile;

	public MimeModeler() {
	}

	public void setMimeFile(String path) {
	}

}
