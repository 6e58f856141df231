/*
 * Builds one tagged text record for a mail message and appends it to a spool file. Callers set
 * subject, sender, recipient, message and any attachments, then call commit. commit writes the
 * record, flushes and clears the fields for the next one; close ends the file.
 */
package com.ralbefen.common.io;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MessageSpooler {

	static Logger logger = Logger.getLogger(MessageSpooler.class);

	private PrintWriter pwOut = null;

	private String m_sFrom;
	private String m_sTo;
	private String m_sMsg;
	private String m_sAttachPath;
	private String m_sSubject;
	private Vector m_vAttachPath = new Vector();
	private String m_sAttach;

	public MessageSpooler(String sPath) throws Exception {

		try {
			// The FileWriter opens in append mode, so earlier records are kept; PrintWriter
			// autoflush acts only on println, printf and format, which is why commit flushes after
			// write.
			pwOut = new PrintWriter(new FileWriter(sPath, true), true);
		} catch (Exception ex) {
			logger.error("", ex);
			throw ex;
		}
	}

	public void setFrom(String sName, String sEmail) {

		// The name is trimmed and quoted, and the address is added in angle brackets only when it
		// is non-blank, so setFrom(" Admin ", null) gives [MAIL FROM]"Admin".
		this.m_sFrom = "[MAIL FROM]\"" + sName.trim() + "\"";

		if (sEmail != null && sEmail.trim().length() > 0){
			m_sFrom += " <"+sEmail.trim()+">";
		}
	}

	public void setTo(String sName,String sEmail) {
		this.m_sTo = "[RCPT TO]\"" + sName.trim() + "\"";

		if (sEmail != null && sEmail.trim().length() > 0){
			m_sTo += " <"+sEmail.trim()+">";
		}
	}

	public void setMessage(String sContent) {
		this.m_sMsg = "[MESSAGE]"+sContent;
	}

	public void setSubject(String sSubject) {
		this.m_sSubject = "[SUBJECT]"+sSubject;
	}

	public void addAttach(String sFilename) {
		m_vAttachPath.addElement("[ATTACH PATH]" + sFilename);
	}


	public String toString() {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < m_vAttachPath.size(); i++) {
				sb.append((String)m_vAttachPath.elementAt(i)).append("\r\n");
			}

			// Fields left unset show as the text null. The record is a separator line, then
			// subject, sender, recipient and message, then one line per attachment, each ending in
			// CRLF.
			return new StringBuffer()
										.append("=======================================================================") .append("\r\n")
										.append(m_sSubject)                                                                                                                      .append("\r\n")
										.append(m_sFrom)                                                                                                                     .append("\r\n")
										.append(m_sTo)                                                                                                                       .append("\r\n")
										.append(m_sMsg)                                                                                                                      .append("\r\n")
										.append(sb)																																													.toString();
		}

	public void commit() {
		pwOut.write(toString());
		pwOut.flush();
		reset();
	}

	public void reset() {

		m_sSubject    = null;
		m_sFrom       = null;
		m_sTo          = null;
		m_sMsg       = null;
		m_sAttachPath = null;
		m_sAttach     = null;

		m_vAttachPath.removeAllElements();
		m_vAttachPath.setSize(0);
	}

	public void close() {
		pwOut.close();
	}
}
