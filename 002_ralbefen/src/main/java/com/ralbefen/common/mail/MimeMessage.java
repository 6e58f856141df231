/*
 * Parses a whole mail message from text or a stream, or builds one for sending. load reads the
 * header block into headers, then reads the rest of the stream. Going by the primary Content-Type,
 * it wraps the rest as a MimeMultipart or a MimeBodypart that is given that same headers object,
 * so both views share one set of fields. writeTo prints this message's header lines and then hands
 * the output to the body part.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.Address;
import com.ralbefen.common.InetUtil.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a message from a MIME stream, holding its headers and its body part
 * (a MimeBodypart or a MimeMultipart).
 */
public class MimeMessage
{
	private static final Logger logger = LoggerFactory.getLogger(MimeMessage.class);
	private byte[]	content;
	private MimePart content_body;
	private InternetHeaders headers;
public MimeMessage()
{
	headers = new InternetHeaders();
	content_body = new MimeBodypart();
}
public void addFrom(Address[] addresses)
{
	for(int i=0;i<addresses.length;i++) {
		this.addHeader("From",addresses[i].getFullAddress());
	} 
}
public void addHeader(String name, String value)
{
	headers.addHeader(name,value);
}
/**
 * With charconv set, the value's characters are taken as ISO-8859-1 bytes and decoded again as
 * KSC_5601. If the conversion throws, the value is added unchanged.
 */
public void addHeader(String name, String value, boolean charconv)
{
	if(charconv) {
		try {
			value = new String(value.getBytes("8859_1"),"KSC_5601");
		} catch(Exception e) {}
	}
	headers.addHeader(name,value);
}
public void addHeaderLine(String line)
{
	headers.addHeaderLine(line);
}
public Enumeration getAllHeaderLines()
{
	return headers.getAllHeaderLines();
}
public String[] getHeader(String name)
{
	return headers.getHeader(name); 
}
public String getHeader(String name, String delimiter)
{
	return headers.getHeader(name, delimiter); 
}
public MimePart getContent()
{
	return content_body; 
}
public String getEncoding()
{
	return ((String[])headers.getHeader("Content-Transfer-Encoding"))[0];
}
/**
 * Get the subject header field.
 */
public String getSubject()
{
	return ((String[])headers.getHeader("Subject"))[0];
}
public boolean isMimeType(String mimeType)
{
	return true; 
}
public void removeHeader(String name)
{
	headers.removeHeader(name);
}
/**
 * Unlike addFrom, this uses the address's toString, and it adds one more From value rather than
 * replacing any.
 */
public void setFrom(Address address)
{
	headers.addHeader("From",address.toString());
}
public void setHeader(String name, String value)
{
	headers.setHeader(name,value);
}
public void setReplyTo(Address[] addresses)
{
	for(int i=0;i<addresses.length;i++) {
		this.addHeader("Reply-To",addresses[i].getFullAddress());
	}
}
public void setSentDate(Date d)
{
	// setHeader replaces the first Date value if one exists. The US locale keeps day and month
	// names in English whatever the default locale is.
	setHeader("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(d));
}
/**
 * Has no effect; the subject header is not set.
 */
public void setSubject(String subject)
{
}
/**
 * Has no effect; the subject header is not set.
 */
public void setSubject(String subject, String charset)
{
}
public void setContent(MimePart part)
{
	this.content_body = part;
}
public void setContent(MimeBodypart part)
{
	content_body = part;
}
public void load(String mail)
{
	// The text becomes bytes in the platform default charset.
	byte[] buf = mail.getBytes();
	ByteArrayInputStream is = new ByteArrayInputStream(buf);

	load(is);
}
public void load(InputStream is)
{
	try {
		headers.load(is);
		String mainType = headers.getContentType();
		mainType = MimeUtil.getPrimarytype(mainType);
		byte[] buf= ByteArray.readAll(is);
		if(mainType.equalsIgnoreCase("multipart")) {
			headers.getHeader("Content-Type","; ");
			String boundary = headers.getContentType("boundary");
			// Only the span from the first delimiter through the closing one is kept as the
			// multipart body.
			int pos1 = ByteArray.indexOf(buf,"--"+boundary);
			int pos2 = ByteArray.indexOf(buf,"--"+boundary+"--",pos1);
			// Moves past the closing marker plus the CRLF after it. For boundary "abc" the marker
			// "--abc--" is 7 bytes, and 3+2+4 = 9 covers the marker and its two trailing bytes.
			pos2 += boundary.length()+2+4;
			byte[] new_buf = new byte[pos2-pos1];
			System.arraycopy(buf,pos1,new_buf,0,new_buf.length);
			buf = null;
			content_body = new MimeMultipart(new_buf,headers);
		}
		else {
			content_body = new MimeBodypart(buf,headers);
		}
		// Logs every header line of the new body part; after load these are this message's own
		// fields.
		Enumeration e = content_body.getAllHeaderLines();
		while(e.hasMoreElements()) {
			String value = (String)e.nextElement();
			logger.info(value);
			if(value.toUpperCase().startsWith("TO"))
				logger.info(value);
		}
	} catch(Exception ie) {
		logger.error("",ie);
	} 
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
/**
 * Writes the message's header lines, then content_body.
 */
public void writeTo(OutputStream out)
{
	try {
		byte[] LINEFEED = new byte[] { (byte)'\r', (byte)'\n' };
		Enumeration list = getAllHeaderLines();
		while(list.hasMoreElements()) {
			out.write(((String)list.nextElement()).getBytes());
			out.write(LINEFEED);
		}
		this.content_body.writeTo(out);
	} catch(Exception e) {
		logger.error("",e);
	}
}
public String toString()
{
	// Output is built in memory with a starting capacity of 100 KB and decoded with the platform
	// default charset.
	ByteArrayOutputStream out = new ByteArrayOutputStream(102400);
	writeTo(out);
	return out.toString();
}
}
