/*
 * A single leaf MIME part: an InternetHeaders plus the body bytes in their written,
 * transfer-encoded form. The body either arrives already encoded, from the parser's constructor or
 * setContent(byte[]), or is built by the setContent variants. Those variants add Content-Type and
 * Content-Transfer-Encoding fields and encode the bytes as base64 or quoted-printable. writeTo
 * emits the header lines, a blank line, the body and a CRLF. The header getters delegate to
 * InternetHeaders.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.BASE64Encoder;
import com.ralbefen.common.InetUtil.CharacterEncoder;
import com.ralbefen.common.InetUtil.QPEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class MimeBodypart implements MimePart {
	static Logger		logger	= Logger.getLogger(MimeBodypart.class);

	InternetHeaders	headers;
	byte[]			content;

	public MimeBodypart() {
		headers = new InternetHeaders();
	}

	public MimeBodypart(byte[] buf, InternetHeaders headers) {
		this.headers = headers;
		content = buf;
	}

	public void addHeader(String name, String value) {
		headers.addHeader(name, value);
	}

	public void setInternetHeaders(InternetHeaders ih) {
		headers = ih;
	}

	public void setContent(byte[] buf) {
		content = buf;
	}

	/**
	 * The euc-kr branch uses the platform default charset. With any other charset, an unsupported
	 * name throws IllegalArgumentException, and no headers or content are set.
	 */
	public void setContent(String content_type, String charset, String encodingType, String content) {
		// The comparison is case-sensitive, so "EUC-KR" takes the other branch and is encoded by
		// name.
		if (charset.equals("euc-kr"))
			setContent(content_type, "charset", charset, encodingType, content.getBytes());
		else {
			logger.info("*** charset: " + charset);
			try {
				setContent(content_type, "charset", charset, encodingType, content.getBytes(charset));
			}
			catch (UnsupportedEncodingException e) {
				logger.error("unsupported charset: " + charset, e);
				throw new IllegalArgumentException("unsupported charset: " + charset, e);
			}
		}
	}
	
	/**
	 * Adds a field rather than replacing one, so a second call leaves two values that
	 * getContentType joins with "; ".
	 */
	public void setContentType(String cnt_type_str) {
		addHeader("Content-Type", cnt_type_str);
	}

	/**
	 * Example: ("text/plain", "charset", "utf-8", ...) adds Content-Type: text/plain;
	 * charset="utf-8". Both header fields are added before encoding starts, so they remain even if
	 * encoding fails.
	 */
	public void setContent(String content_type, String charsetName, String charsetValue, String enc_type, byte[] buf) {
		addHeader("Content-Type", content_type + "; " + charsetName + "=\"" + charsetValue + "\"");
		addHeader("Content-Transfer-Encoding", enc_type);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(buf);
		CharacterEncoder enc;
		// Encoding names match ignoring case, so "BASE64" also selects the base64 encoder.
		if (enc_type.equalsIgnoreCase(MimeContants.ENC_BASE64)) {
			enc = new BASE64Encoder();
		}
		else if (enc_type.equalsIgnoreCase(MimeContants.ENC_QUOTED_PRINTABLE)) {
			enc = new QPEncoder();
		}
		else {
			// other encodings are stored as-is
			content = buf;
			return;
		}

		// On an encoder failure the error is logged and content keeps whatever it held before.
		try {
			enc.encodeBuffer(in, out);
			content = out.toByteArray();
		}
		catch (Exception e) {
			logger.error("", e);
		}
		finally {
			try {
				in.close();
				in = null;
			}
			catch (Exception e) {
				in = null;
			}

			try {
				out.close();
				out = null;
			}
			catch (Exception e) {
				out = null;
			}
		}
	}

	public String getEncoding() {
		return headers.getEncoding();
	}

	public Enumeration getAllHeaderLines() {
		return headers.getAllHeaderLines();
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

	public InputStream getContentStream() {
		byte[] buf = getContent();
		ByteArrayInputStream is = new ByteArrayInputStream(buf);

		return is;
	}

	/**
	 * Header lines are written with the platform default charset. Failures are logged, and output
	 * may be partly written.
	 */
	public void writeTo(OutputStream out) {
		try {
			byte[] LINEFEED = { 0x0D, 0x0A };
			Enumeration list = getAllHeaderLines();

			while (list.hasMoreElements()) {
				String line = (String) list.nextElement();

				out.write(line.getBytes());
				out.write(LINEFEED);
			}

			out.write(LINEFEED);
			out.write(content);
			// This trailing CRLF comes before the extra CRLF that MimeMultipart.writeTo adds ahead
			// of the next boundary.
			out.write(LINEFEED);
		}
		catch (Exception e) {
			logger.error("", e);
		}
	}

	public byte[] getContent() {
		return content;
	}
}
