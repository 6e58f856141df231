package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.BASE64Decoder;
import com.ralbefen.common.InetUtil.CharacterDecoder;
import com.ralbefen.common.InetUtil.QPDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * MIME message related utility class
 * 
 */
public class MimeUtil {

	/**
	 * "text/html; charset=x" gives "text". A type without '/' is returned whole and trimmed.
	 */
	public static String getPrimarytype(String type) {
		int idx = type.indexOf('/');
		if (idx == -1)
			return type.trim();
		else
			return type.substring(0, idx).trim();
	}

	/**
	 * Parameters are kept: "text/html; charset=x" gives "html; charset=x". A type without '/'
	 * gives null.
	 */
	public static String getSubtype(String type) {
		int idx = type.indexOf('/');
		if (idx == -1)
			return null;
		else
			return type.substring(idx + 1, type.length()).trim();
	}


	/**
	 * 
	 * get Mime part from the <code>part</code> with <code>content_type</code>
	 * 
	 * @param part MimePart
	 * @param content_type content-type header field of mime part
	 * @return returns found mime part (null if not found)
	 */
	public static MimePart searchMimePart(MimePart part, String content_type) {
		if (part == null)
			return null;
		String contentType = part.getContentType();
		// Compares the whole header value ignoring case, so any parameters must match as well.
		if (contentType.equalsIgnoreCase(content_type))
			return part;
		getPrimarytype(contentType);
		// Searches depth-first, and the first matching part wins.
		if (part instanceof MimeMultipart) {
			MimeMultipart multipart = (MimeMultipart) part;
			for (int i = 0; i < multipart.getCount(); i++) {
				MimePart n_part = searchMimePart(multipart.getContent(i), content_type);
				if (n_part != null)
					return n_part;
			}
			return null;
		}
		else
			return null;
	}

	/**
	 * 
	 * get attachment list of the <code>part</code> MimePart
	 * 
	 * @param toppart top-level MimePart
	 * @param parts_list found attachments will be stored into this vector
	 */
	public static void getAttachmentList(MimePart toppart, Vector parts_list) {
		// Looks only at direct children, so attachments inside nested multiparts are not
		// collected. Any part that is not a MimeBodypart must be a MimeMultipart, or the cast
		// fails.
		if (toppart instanceof MimeBodypart)
			return;
		MimeMultipart mpart = (MimeMultipart) toppart;
		for (int i = 0; i < mpart.getCount(); i++) {
			MimePart part = mpart.getContent(i);
			if (part instanceof MimeBodypart) {
				String disposition = part.getDisposition();
				String contenttype = part.getContentType();
				// Uses the same attachment rule as MimeScanner: disposition "attachment", or a
				// non-text content type.
				if (disposition.equalsIgnoreCase("attachment")
						|| !(contenttype.toLowerCase().startsWith("text/html") || contenttype.toLowerCase().startsWith("text"))) {
					parts_list.addElement(part);
				}
			}
		}
	}

	/**
	 * 
	 * get attached mimepart with <code>content-name</code>
	 * 
	 * @param part MimePart
	 * @param file_name content-name of attached file
	 * @return returns found mime part (null if not found)
	 */
	public static MimePart getFile(MimePart part, String file_name) {
		// Checks this part before its children. A part whose primary type is multipart is assumed
		// to be a MimeMultipart.
		String fileName = part.getDisposition("filename");
		if (fileName.equalsIgnoreCase(file_name))
			return part;

		String primaryType = getPrimarytype(part.getContentType());
		if (primaryType.equalsIgnoreCase("multipart")) {
			MimeMultipart multipart = (MimeMultipart) part;
			for (int i = 0; i < multipart.getCount(); i++) {
				MimePart n_part = getFile(multipart.getContent(i), file_name);
				if (n_part != null)
					return n_part;
			}
			return null;
		}
		else
			return null;
	}

	/**
	 * 
	 * get Mime message's Header String
	 * 
	 * @param part MimePart
	 * @return returns header String
	 */
	public static String getHeaderString(MimePart part) {
		Enumeration list = part.getAllHeaderLines();
		StringWriter out = new StringWriter();
		while (list.hasMoreElements()) {
			out.write((String) list.nextElement());
			// Every header line, including the last, ends with CRLF.
			out.write("\r\n");
		}
		return out.toString();
	}

	/**
	 * 
	 * decode the content of MimeBodypart
	 * 
	 * @param part MimeBodypart
	 * @return returns decoded content as a String
	 */
	public static String decodeContent(MimeBodypart part) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CharacterDecoder dec;
		// Without an encoding, the raw bytes are turned into a string with the platform default
		// charset.
		if (part.getEncoding() == null) {
			return new String(part.getContent());
		}
		if (part.getEncoding().equalsIgnoreCase("base64")) {
			dec = new BASE64Decoder();
		}
		else if (part.getEncoding().equalsIgnoreCase("quoted-printable") || part.getEncoding().equalsIgnoreCase("quoted-printable")) {
			dec = new QPDecoder();
		}
		else
			return new String(part.getContent());
		try {
			dec.decodeBuffer(part.getContentStream(), out);
		}
		catch (Exception e) {
			// A decoding failure yields an empty string, whereas decode() returns the input buffer
			// instead.
			return "";
		}

		return out.toString();
	}
	
	/**
	 * 
	 * decode an encoded buffer
	 * 
	 * @param encoding encoding method of message body
	 * @param buf encoded buffer
	 * @return decoded bytes (the original buffer if not decodable)
	 */
	public static byte[] decode(byte[] buf,String encoding) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CharacterDecoder dec;
		if (encoding == null) {
			return buf;
		}
		if (encoding.equalsIgnoreCase("base64")) {
			dec = new BASE64Decoder();
		}
		else if (encoding.equalsIgnoreCase("quoted-printable") || encoding.equalsIgnoreCase("quoted-printable")) {
			dec = new QPDecoder();
		}
		else
			return buf;
		try {
			dec.decodeBuffer(new ByteArrayInputStream(buf), out);
		}
		catch (Exception e) {
			return buf;
		}

		return out.toByteArray();
	}
}
