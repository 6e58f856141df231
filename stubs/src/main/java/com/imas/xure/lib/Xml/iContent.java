package com.imas.xure.lib.Xml;

import org.w3c.dom.Element;

/**
 * STAND-IN for the vendor's MIME part of a mail XML, com.imas.xure.lib.Xml.iContent, which can't
 * be had. One &lt;part&gt; element: attribute type (2 body, 51 attachment, 52 inline image; 2 when
 * absent), content-type (coded by typeCode), charset, encoding, filename, cid, disposition; its
 * text is the content as encoded in the mail.
 */
public class iContent {

	public static final int BODY = 2;
	public static final int ATTACHMENT = 51;

	private final Element part;
	private final int seqNum;

	iContent(Element part, int seqNum) {
		this.part = part;
		this.seqNum = seqNum;
	}

	/** text/plain 100, text/html 101, multipart/mixed 102, multipart/alternative 103, multipart/related 104, else 0. */
	static int typeCode(String mimeType) {
		String[] types = {"text/plain", "text/html", "multipart/mixed", "multipart/alternative", "multipart/related"};
		for (int i = 0; i < types.length; i++)
			if (types[i].equalsIgnoreCase(mimeType.trim()))
				return 100 + i;
		return 0;
	}

	public int getType() {
		String t = part.getAttribute("type").trim();
		return t.length() == 0 ? BODY : Integer.parseInt(t);
	}

	public int getContentType() { return typeCode(getMimeType()); }

	String getMimeType() { return part.getAttribute("content-type"); }

	public String getContent() { return part.getTextContent().trim(); }

	public String getEncoding() { return part.getAttribute("encoding"); }

	public String getCharSet() { return part.getAttribute("charset"); }

	public String getAttachFileName() { return part.getAttribute("filename"); }

	public String getCId() { return part.getAttribute("cid"); }

	public String getDisposion() { return part.getAttribute("disposition"); }

	public int getSeqNum() { return seqNum; }
}
