/*
 * Wraps one MimeMessage, filled by makeMime from a string or a stream, and answers queries on its
 * part tree through MimeUtil helpers. The queries pick the body text to show, list attachments and
 * return header text. Each attachment query walks the tree afresh into a new list, so an index
 * from getAttachList matches getAttachFileName and getAttachParts only while the message is not
 * reloaded. Found parts are cast to MimeBodypart. A top-level part that is not a MimeBodypart is
 * treated as a MimeMultipart.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.BASE64Decoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

public class MimeHandler {
	MimeMessage	msg	= new MimeMessage();

	public MimeHandler() {
	}

	public void makeMime(String src) {
		msg.load(src);
	}

	public void makeMime(InputStream in) {
		msg.load(in);
	}

	public MimeMessage getMessage() {
		return msg;
	}

	/**
	 * Decodes the part that the search finds for the content type, or returns "" when none is
	 * found.
	 */
	public String getPart(String content_type) {
		MimeBodypart part = (MimeBodypart) MimeUtil.searchMimePart(msg.getContent(), content_type);

		if (part != null)
			return MimeUtil.decodeContent(part);

		return "";
	}

	/**
	 * A single-part message is decoded whatever its type. Otherwise the search tries text/html,
	 * then text/plain, then any "text" type, and returns "" when none matches.
	 */
	public String getMainContent() {
		MimePart part = msg.getContent();
		MimePart rpart = null;

		if (part instanceof MimeBodypart) {
			String content = MimeUtil.decodeContent((MimeBodypart) part);
			return content;
		}
		else {
			rpart = MimeUtil.searchMimePart(part, "text/html");

			if (rpart != null)
				return MimeUtil.decodeContent((MimeBodypart) rpart);

			rpart = MimeUtil.searchMimePart(part, "text/plain");

			if (rpart != null)
				return MimeUtil.decodeContent((MimeBodypart) rpart);

			rpart = MimeUtil.searchMimePart(part, "text");

			if (rpart != null)
				return MimeUtil.decodeContent((MimeBodypart) rpart);
		}

		return "";
	}

	/**
	 * Returns the top part itself for a single-part message, otherwise a part chosen from the
	 * multipart tree. Returns null when the alternative search succeeds but no text part is found.
	 */
	public MimePart getMainPart() {
		MimePart part = msg.getContent();
		MimePart rpart = null;

		if (part instanceof MimeBodypart) {
			return part;
		}

		MimeMultipart mpart = (MimeMultipart) part;
		rpart = MimeUtil.searchMimePart(mpart, "multipart/alternative");

		if (rpart != null) {
			// This search starts from the top part, not from the alternative part just found.
			rpart = MimeUtil.searchMimePart(part, "text/html");

			if (rpart != null)
				return rpart;

			rpart = MimeUtil.searchMimePart(part, "text/plain");

			if (rpart != null)
				return rpart;

			rpart = MimeUtil.searchMimePart(part, "text");

			if (rpart != null)
				return rpart;
		}
		else {
			// Without an alternative part, the first child is returned whatever its type or
			// disposition.
			return mpart.getContent(0);
		}

		return null;
	}

	/**
	 * Prefers one text part from a multipart/alternative, in the order html, plain, any "text".
	 * Otherwise it collects the direct children that are leaf parts, not marked attachment, and of
	 * a "text" type. Example: children [inline text/plain, image/png, attached text/html] give
	 * just the text/plain part.
	 */
	public MimeBodypart[] getBrowserblePart() {
		// Sized below to the number of direct children, so every qualifying part fits.
		MimePart[] rtnPart;
		MimePart toppart = msg.getContent();
		MimePart part;
		MimePart apart;
		MimePart rpart;
		String disposition = "";
		String contenttype = "";

		if (toppart instanceof MimeBodypart) {
			return new MimeBodypart[] { (MimeBodypart) toppart };
		}
		else {
			MimeMultipart mpart = (MimeMultipart) toppart;
			rpart = MimeUtil.searchMimePart(mpart, "multipart/alternative");

			if (rpart != null) {
				apart = MimeUtil.searchMimePart(rpart, "text/html");

				if (apart != null) {
					return new MimeBodypart[] { (MimeBodypart) apart };
				}

				apart = MimeUtil.searchMimePart(rpart, "text/plain");

				if (apart != null) {
					return new MimeBodypart[] { (MimeBodypart) apart };
				}

				apart = MimeUtil.searchMimePart(rpart, "text");

				if (apart != null) {
					return new MimeBodypart[] { (MimeBodypart) apart };
				}
			}


			int count = 0;
			rtnPart = new MimePart[mpart.getCount()];

			for (int i = 0; i < mpart.getCount(); i++) {
				part = mpart.getContent(i);

				// Nested multiparts among the direct children are skipped rather than searched.
				if (part instanceof MimeBodypart) {
					disposition = part.getDisposition();
					contenttype = part.getContentType();

					if ((!disposition.equalsIgnoreCase("attachment"))
							&& ((contenttype.toLowerCase().startsWith("text/html")) || (contenttype.toLowerCase().startsWith("text")))) {
						rtnPart[count] = part;
						count++;
					}
				}
			}

			// Trims the scratch array down to the parts actually kept.
			MimeBodypart[] realRtnPart = new MimeBodypart[count];

			System.arraycopy(rtnPart, 0, realRtnPart, 0, count);

			return realRtnPart;
		}
	}

	public Vector getAttachParts() {
		Vector parts_list = new Vector();

		MimeUtil.getAttachmentList(msg.getContent(), parts_list);

		return parts_list;
	}

	/**
	 * Decodes the found part as base64 whatever its Content-Transfer-Encoding says, and turns the
	 * bytes into a String with the platform default charset. Returns "" when no part is found or
	 * decoding fails.
	 */
	public String getFile(String filename) {
		BASE64Decoder base64_dec = new BASE64Decoder();
		MimeBodypart part = (MimeBodypart) MimeUtil.getFile(msg.getContent(), filename);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		if (part != null) {
			try {
				base64_dec.decodeBuffer(part.getContentStream(), out);
			}
			catch (Exception e) {
				return "";
			}

			return out.toString();
		}

		return "";
	}

	/**
	 * Name order: disposition filename, then Content-Type name, then a generated name from the
	 * list index. For example, attachment i=2 of type text/html with neither name becomes
	 * "part2.html".
	 */
	public String[] getAttachList() {
		Vector parts_list = new Vector();

		MimeUtil.getAttachmentList(msg.getContent(), parts_list);

		Enumeration list = parts_list.elements();
		String filename;
		String contenttype;
		String[] rtn = new String[parts_list.size()];

		for (int i = 0; i < parts_list.size(); i++) {
			contenttype = ((MimeBodypart) parts_list.elementAt(i)).getContentType();

			filename = ((MimeBodypart) parts_list.elementAt(i)).getDisposition("filename");

			if (filename == null || filename.length() == 0)
				filename = ((MimeBodypart) parts_list.elementAt(i)).getContentType("name");

			if (filename == null || filename.length() == 0) {
				if (contenttype.toLowerCase().startsWith("text/html")) {
					filename = "part" + i + ".html";
				}
				else if (contenttype.toLowerCase().startsWith("text")) {
					filename = "part" + i + ".txt";
				}
				else {
					filename = "part" + i + ".dat";
				}
			}

			rtn[i] = filename;
		}

		return rtn;
	}

	/**
	 * Vector.elementAt throws when i is out of range. The result is null when the part's
	 * disposition has no filename.
	 */
	public String getAttachFileName(int i) {
		Vector parts_list = new Vector();

		MimeUtil.getAttachmentList(msg.getContent(), parts_list);

		Enumeration list = parts_list.elements();
		String rtn;

		rtn = ((MimeBodypart) parts_list.elementAt(i)).getDisposition("filename");

		return rtn;
	}

	public int getAttachCount() {
		Vector parts_list = new Vector();

		MimeUtil.getAttachmentList(msg.getContent(), parts_list);

		return parts_list.size();
	}

	/**
	 * Joins the top part's header lines with CRLF, each line followed by one.
	 */
	public String getHeaderString() {
		Enumeration list = msg.getContent().getAllHeaderLines();
		StringWriter out = new StringWriter();

		while (list.hasMoreElements()) {
			out.write((String) list.nextElement());
			out.write("\r\n");
		}

		return out.toString();
	}
}
