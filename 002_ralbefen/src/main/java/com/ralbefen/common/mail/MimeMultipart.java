/*
 * Represents a multipart body as an ordered list of child parts separated by a boundary string.
 * When built from bytes, the constructor reads the boundary from the given headers, and parse
 * splits the bytes into children, recursing into nested multiparts. When built from a content
 * type, it makes a new boundary and Content-Type header, and callers then add parts or
 * attachments. writeTo prints the headers and each child between boundary lines, ending with the
 * closing delimiter.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MimeMultipart
implements MimePart
{
	private static final Logger logger = LoggerFactory.getLogger(MimeMultipart.class);
	private Vector parts;
	private InternetHeaders headers;
	private String boundary;
	private String contentType;
	public MimeMultipart(byte[] buf, InternetHeaders headers)
	{
		parts = new Vector();
		this.headers = headers;
		parse(buf);
	}
	public MimeMultipart(String content_type)
	{
		parts = new Vector();
		headers = new InternetHeaders();
		this.createBoundary();
		// The CRLF and tab fold the boundary parameter onto its own written line.
		contentType = content_type+"; \r\n\tboundary=\""+boundary+"\"";
		headers.addHeader("Content-Type", contentType);
	}
	public String getContent_Type()
	{
		return contentType;
	}
	private void createBoundary()
	{
		// The boundary joins a fixed prefix, a MMddHHmmssS timestamp and this object's hash code.
		boundary = "----=_NextPart_"+DateUtil.dateToString("MMddHHmmssS",new Date())+String.valueOf(this.hashCode());
	} 
	public void addPart(MimePart part)
	{
		parts.addElement(part);
	}
	/**
	 * Attachments are always base64-encoded, and the file extension picks the content type. The
	 * raw filename goes into the name parameter, and the EnDec-encoded one goes into
	 * Content-Disposition.
	 */
	public void addAttachment(String filename, byte[] buf)
	{
		MimeBodypart part = new MimeBodypart();
		String contenttype = Mime.getMimeType(filename);
		part.setContent(contenttype,"name",filename,Mime.ENC_BASE64,buf);
		part.addHeader("Content-Disposition","attachment; \r\n\tfilename=\""+EnDec.encodeSubject(filename.trim(),Mime.DEFAULT_CHARSET)+"\"");
		parts.addElement(part);
	} 

	public void addAttachment(String charset, String filename, byte[] buf)
	{
		MimeBodypart part = new MimeBodypart();
		String contenttype = Mime.getMimeType(filename);
		part.setContent(contenttype,"name",EnDec.encodeSubject(filename.trim(),charset),Mime.ENC_BASE64,buf);
		part.addHeader("Content-Disposition","attachment; \r\n\tfilename=\""+EnDec.encodeSubject(filename.trim(),charset)+"\"");
		parts.addElement(part);
	} 
	/**
	 * A null content type falls back to application/x-compressed. The filename is written as
	 * given, without EnDec encoding.
	 */
	public void addAttachment(String filename, byte[] buf, String contentType)
	{
		MimeBodypart part = new MimeBodypart(); 
		if(contentType == null) contentType = "application/x-compressed";
		part.setContent(contentType,"name",filename,Mime.ENC_BASE64,buf);
		part.addHeader("Content-Disposition","attachment; \r\n\tfilename=\""+filename+"\"");
		parts.addElement(part); 
	}
	public void addHeader(String name, String value)
	{
		headers.addHeader(name,value);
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
	public Enumeration getAllHeaderLines()
	{
		return headers.getAllHeaderLines();
	}
	public int getCount()
	{
		return parts.size();
	} 
	public MimePart getContent(int i)
	{
		return (MimePart)parts.elementAt(i);
	}
	public String getEncoding()
	{
		return headers.getEncoding();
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
			out.write(LINEFEED); 
			list = parts.elements();
			String temp;
			while(list.hasMoreElements()) {
				// Each child is preceded by a "--boundary" line and followed by CRLF. The final
				// "--boundary--" line closes the list.
				temp = "--"+boundary;
				out.write(temp.getBytes());
				out.write(LINEFEED);

				MimePart part = (MimePart)list.nextElement();
				part.writeTo(out);
				out.write(LINEFEED);
			} 
			temp = "--"+boundary+"--";
			out.write(temp.getBytes());
			out.write(LINEFEED); 
		} catch(Exception e) {
			logger.error("",e);
		} 
	}
	public void parse(byte[] buf)
	{
		try {
			boundary = headers.getContentType("boundary");
			int pos1=0, pos2=0;
			// This is the position of the closing delimiter; the loop stops once the next
			// delimiter it finds is this one.
			int posEnd = ByteArray.indexOf(buf,"--"+boundary+"--");
			boolean isEnd=false;
			do {
				pos1 = ByteArray.indexOf(buf,"--"+boundary,pos2);
				// Skips the delimiter itself, its two leading dashes and the CRLF after it.
				pos1 = pos1+boundary.length()+4;
				pos2 = ByteArray.indexOf(buf,"--"+boundary,pos1);
				if(pos2==posEnd) isEnd=true;
				byte[] new_buf = new byte[pos2-pos1];
				System.arraycopy(buf,pos1,new_buf,0,pos2-pos1);
				ByteArrayInputStream is = new ByteArrayInputStream(new_buf);
				InternetHeaders c_headers = new InternetHeaders();

				c_headers.load(is);
				new_buf = ByteArray.readAll(is);
				// Restarting the search at this part's start finds the delimiter that ended it,
				// which then opens the next part. For example, with boundary "abc" and bytes
				// "--abc\r\nH: v\r\n\r\nbody\r\n--abc--", pos1 becomes 7 and pos2 is 21, which
				// equals posEnd. That yields one part with header H and body "body\r\n".
				pos2 = pos1;
				String mainType = c_headers.getContentType();
				mainType = MimeUtil.getPrimarytype(mainType);

				if(mainType.equalsIgnoreCase("multipart")) {
					parts.addElement(new MimeMultipart(new_buf,c_headers));
				}
				else {
					parts.addElement(new MimeBodypart(new_buf,c_headers));
				}

			} while(!isEnd);

		} catch(Exception e) {
			logger.error("",e);
		} 

	}
}
