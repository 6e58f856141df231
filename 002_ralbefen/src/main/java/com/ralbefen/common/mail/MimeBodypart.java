/*
 * Holds one leaf MIME part: its headers and its body bytes, which are stored already
 * transfer-encoded. The setContent overloads add Content-Type and Content-Transfer-Encoding
 * headers and encode the bytes. writeTo emits the header lines, a blank line and the stored bytes,
 * ending each line with CRLF.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.BASE64Encoder;
import com.ralbefen.common.InetUtil.CharacterEncoder;
import com.ralbefen.common.InetUtil.QPEncoder;
import com.ralbefen.common.io.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MimeBodypart
implements MimePart
{
	private static final Logger logger = LoggerFactory.getLogger(MimeBodypart.class);
	private InternetHeaders headers;
	private byte[] content;

	public MimeBodypart()
	{
		headers = new InternetHeaders();
	} 
	public MimeBodypart(byte[] buf, InternetHeaders headers)
	{
		this.headers = headers;
		this.content = buf; 
	} 
	public void addHeader(String name, String value)
	{
		headers.addHeader(name,value);
	}
	public void setInternetHeaders(InternetHeaders ih)
	{
		headers = ih;
	}
	public void setContent(byte[] buf)
	{
		content = buf; 
	}
	public void setContent(String content_type, String charset, String encodingType, String content) {
		// The default charset is matched case-sensitively, and its text is encoded with the
		// platform default. Any other charset is encoded by name, and if that throws, nothing is
		// stored.
		if(charset.equals(Mime.DEFAULT_CHARSET)) 
			setContent(content_type, "charset", charset, encodingType, content.getBytes());
		else {
			logger.info("*** charset: "+charset);
			try {
				setContent(content_type, "charset", charset, encodingType, content.getBytes(charset));
			} catch(Exception e) { }
		}
	}
	public void setContentType(String cnt_type_str) {
		addHeader("Content-Type",cnt_type_str);
	}
	/**
	 * Headers are appended, not replaced, so calling this twice leaves two Content-Type fields.
	 * For example, ("text/plain","charset","euc-kr","base64",buf) adds text/plain;
	 * charset="euc-kr" and stores base64 text as content. An encoding other than base64 or
	 * quoted-printable keeps buf unchanged.
	 */
	public void setContent(String content_type, String charsetName, String charsetValue, String enc_type, byte[] buf) {
		this.addHeader("Content-Type", content_type+"; "+charsetName+"=\""+charsetValue+"\"");
		this.addHeader("Content-Transfer-Encoding",enc_type);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(buf);

		CharacterEncoder enc;
		if(enc_type.equalsIgnoreCase(Mime.ENC_BASE64)) {
			enc = new BASE64Encoder();
		} else if(enc_type.equalsIgnoreCase(Mime.ENC_QP)) {
			enc = new QPEncoder();
		} else { 
			this.content = buf; 
			return;
		}
		try {
			enc.encodeBuffer(in,out);
			this.content = out.toByteArray();
		} catch(Exception e) {
			logger.error("",e);
		}
		// The streams are closed even when encoding fails; in that case content keeps its previous
		// value.
		IOUtil.closeQuietly(in);
		IOUtil.closeQuietly(out);
	}
	public String getEncoding()
	{
		return headers.getEncoding();
	}
	public Enumeration getAllHeaderLines()
	{
		return headers.getAllHeaderLines();
	} 
	public String getContentType()
	{
		return headers.getContentType();
	}
	public String getContentType(String subparameter)
	{
		return headers.getContentType(subparameter);
	}
	public String getDisposition()
	{
		return headers.getDisposition();
	}
	public String getDisposition(String subparameter)
	{
		return headers.getDisposition(subparameter);
	}
	public InputStream getContentStream()
	{
		byte[] buf = this.getContent();
		ByteArrayInputStream is = new ByteArrayInputStream(buf);
		return is;
	} 
	public void writeTo(OutputStream out)
	{
		try {
			byte[] LINEFEED = new byte[] { (byte)'\r', (byte)'\n' };
			Enumeration list = getAllHeaderLines();
			String line;
			while(list.hasMoreElements()) {
				line = (String)list.nextElement();
				out.write(line.getBytes());
				out.write(LINEFEED);
			}
			// The empty line separates the headers from the body. The trailing CRLF ends the part
			// before any following boundary line.
			out.write(LINEFEED);
			out.write(content);
			out.write(LINEFEED);

		} catch(Exception e) {
			logger.error("",e);
		} 
	} 
	public byte[] getContent()
	{
		return content;
	}
}
