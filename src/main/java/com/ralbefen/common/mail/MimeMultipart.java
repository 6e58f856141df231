/*
 * A multipart MIME node holding its headers, a boundary string and ordered children, each a
 * MimeBodypart or a nested MimeMultipart. Built from raw bytes, parse reads the boundary from
 * Content-Type and splits the bytes into children, recursing for multipart children. Built from a
 * content type, it generates a boundary and takes children through addPart or addAttachment.
 * writeTo writes the headers, a blank line, each child after a "--boundary" line, and a closing
 * "--boundary--".
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.ByteArray;
import com.ralbefen.common.InetUtil.EnDec;
import com.ralbefen.common.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MimeMultipart implements MimePart {
	static Logger	logger	= Logger.getLogger(MimeMultipart.class);

	Vector			parts	= new Vector();
	InternetHeaders	headers;

	/**
	 * The delimiter text without its leading "--". It is read from Content-Type when parsing and
	 * generated when building.
	 */
	String			boundary;

	public MimeMultipart(byte[] buf, InternetHeaders headers) {
		this.headers = headers;

		parse(buf);
	}

	public MimeMultipart(String content_type) {
		headers = new InternetHeaders();

		createBoundary();

		// The value is folded onto a tab-indented line, e.g. multipart/mixed; CRLF TAB
		// boundary="...". That CRLF lives inside one header line, so the field is written as two
		// physical lines.
		String value = content_type + "; \r\n\tboundary=\"" + boundary + "\"";

		headers.addHeader("Content-Type", value);
	}

	private void createBoundary() {
		// Combines a timestamp down to milliseconds with this object's hash code, so two
		// boundaries made in the same millisecond differ when their hash codes do.
		boundary = "----=_NextPart_" + DateUtil.dateToString("MMddHHmmssS", new Date()) + String.valueOf(hashCode());
	}

	public void addPart(MimePart part) {
		parts.addElement(part);
	}

	/**
	 * The body is base64-encoded and the type is looked up from the file name. The raw name goes
	 * into Content-Type, while the Content-Disposition filename is passed through
	 * EnDec.encodeSubject with euc-kr.
	 */
	public void addAttachment(String filename, byte[] buf) {
		MimeBodypart part = new MimeBodypart();
		String contenttype = Mime.getMimeType(filename);

		part.setContent(contenttype, "name", filename, MimeContants.ENC_BASE64, buf);
		part.addHeader("Content-Disposition", "attachment; \r\n\tfilename=\""+EnDec.encodeSubject(filename.trim(), "euc-kr") +"\"");
		parts.addElement(part);
	}
	
	/**
	 * Same as the two-argument form, except both the Content-Type name and the disposition
	 * filename go through EnDec.encodeSubject with the given charset.
	 */
	public void addAttachment(String charset, String filename, byte[] buf) {
		MimeBodypart part = new MimeBodypart();
		String contenttype = Mime.getMimeType(filename);
		
		part.setContent(contenttype, "name", EnDec.encodeSubject(filename.trim(), charset), MimeContants.ENC_BASE64, buf);
		part.addHeader("Content-Disposition", "attachment; \r\n\tfilename=\""+EnDec.encodeSubject(filename.trim(), charset) +"\"");
		parts.addElement(part);
	}

	/**
	 * The filename is used unencoded in both fields, and a null content type falls back to
	 * application/x-compressed.
	 */
	public void addAttachment(String filename, byte[] buf, String contentType) {
		MimeBodypart part = new MimeBodypart();

		if (contentType == null)
			contentType = "application/x-compressed";

		part.setContent(contentType, "name", filename, MimeContants.ENC_BASE64, buf);
		part.addHeader("Content-Disposition", "attachment; \r\n\tfilename=\""+filename +"\"");
		parts.addElement(part);
	}


	public void addHeader(String name, String value) {
		headers.addHeader(name, value);
	}

	public String getContentType() {
		return headers.getContentType();
	}

	public String getContentType(String subparameter) {
		return headers.getContentType(subparameter);
	}

	public String getDisposition() {
		return headers.getDisposition();
	}

	public String getDisposition(String subparameter) {
		return headers.getDisposition(subparameter);
	}

	public Enumeration getAllHeaderLines() {
		return headers.getAllHeaderLines();
	}

	public int getCount() {
		return parts.size();
	}

	public MimePart getContent(int i) {
		return (MimePart) parts.elementAt(i);
	}

	public String getEncoding() {
		return headers.getEncoding();
	}

	public void writeTo(OutputStream out) {
		try {
			byte[] LINEFEED = { 0x0D, 0x0A };
			String temp;
			Enumeration list = getAllHeaderLines();

			while (list.hasMoreElements()) {
				String line = (String) list.nextElement();

				out.write(line.getBytes());
				out.write(LINEFEED);
			}

			out.write(LINEFEED);

			list = parts.elements();

			while (list.hasMoreElements()) {
				temp = "--" + boundary;
				out.write(temp.getBytes());
				out.write(LINEFEED);

				MimePart part = (MimePart) list.nextElement();
				part.writeTo(out);

				// Each child is followed by a CRLF, so the next "--boundary" line starts on a
				// fresh line.
				out.write(LINEFEED);
			}

			temp = "--" + boundary + "--";
			out.write(temp.getBytes());
			out.write(LINEFEED);
		}
		catch (Exception e) {
			logger.error("", e);
		}
	}

	/**
	 * Without a boundary parameter or bytes no children are added. posEnd is the start of the
	 * closing "--boundary--", which marks the last child.
	 */
	public void parse(byte[] buf) {
		try {
			boundary = headers.getContentType("boundary");

			if (boundary == null || boundary.length() == 0 || buf == null)
				return;

			String mainType;
			int pos1 = 0;
			int pos2 = 0;
			int posEnd = ByteArray.indexOf(buf, "--" + boundary + "--");
			boolean isEnd = false;
			byte[] new_buf;
			InternetHeaders c_headers;

			do {
				// skip "--" + boundary + CRLF
				pos1 = ByteArray.indexOf(buf, "--" + boundary, pos2);

				if (pos1 < 0)
					break;

				// Moves past "--", the boundary and CRLF. For example, with boundary "b",
				// "--b\r\n" is 1 + 4 = 5 bytes.
				pos1 = pos1 + boundary.length() + 4;

				if (pos1 > buf.length)
					break;

				// The next delimiter ends this child; the CRLF before it stays in the child's
				// bytes.
				pos2 = ByteArray.indexOf(buf, "--" + boundary, pos1);

				if (pos2 < pos1 || pos2 > buf.length)
					break;

				// When there is no closing delimiter (posEnd is -1), the loop ends only when a
				// search fails.
				if (pos2 == posEnd)
					isEnd = true;

				new_buf = new byte[pos2 - pos1];

				System.arraycopy(buf, pos1, new_buf, 0, pos2 - pos1);

				ByteArrayInputStream is = new ByteArrayInputStream(new_buf);
				c_headers = new InternetHeaders();

				// load consumes the child's header lines through the blank line, so readAll
				// returns only the child's body.
				c_headers.load(is);
				new_buf= ByteArray.readAll(is);

				// The next search starts at this child's start, so it finds the delimiter that
				// ended this child, which begins the next one.
				pos2 = pos1;

				mainType = c_headers.getContentType();
				mainType = MimeUtil.getPrimarytype(mainType);

				// A multipart child is parsed recursively with its own boundary; any other type
				// becomes a leaf part.
				if ((mainType.equalsIgnoreCase("multipart"))) {
					parts.addElement(new MimeMultipart(new_buf, c_headers));
				}
				else {
					parts.addElement(new MimeBodypart(new_buf, c_headers));
				}

			} while (!isEnd);
		}
		catch (Exception e) {
			// Errors are logged, and children parsed before the failure stay in parts.
			logger.error("", e);
		}
	}

}
