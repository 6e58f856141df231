package com.imas.xure.lib.Xml;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the vendor mail-XML reader com.imas.xure.lib.Xml.XmlScanner, which can't be had.
 * Reads the mail XML that the script engine stand-in (com.ralbefen.ASE.pscript.PscriptVM) writes:
 * &lt;mail content-type="..."&gt; with &lt;subject&gt;, &lt;date&gt;, &lt;from&gt;, &lt;to&gt;,
 * &lt;cc&gt; and one &lt;part&gt; per MIME part (see iContent). depth 1 is the mail itself; the
 * format nests no forwarded mails. Before a successful init the content type is -1 and every
 * text is "".
 */
public class XmlScanner {

	protected Element mail;
	protected Vector<iContent> parts = new Vector<iContent>();

	public void init(File file, int depth) throws IOException {
		mail = null;
		parts = new Vector<iContent>();
		try {
			mail = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		NodeList nl = mail.getElementsByTagName("part");
		for (int i = 0; i < nl.getLength(); i++)
			parts.addElement(new iContent((Element) nl.item(i), i + 1));
	}

	public String getSubject() { return text("subject"); }

	public String getDate() { return text("date"); }

	public String getFrom() { return text("from"); }

	public String getTo() { return text("to"); }

	public String getCc() { return text("cc"); }

	public int getContentType() {
		return mail == null ? -1 : iContent.typeCode(mail.getAttribute("content-type"));
	}

	public boolean hasForwardMail() {
		for (iContent c : parts)
			if (c.getMimeType().equalsIgnoreCase("message/rfc822"))
				return true;
		return false;
	}

	public int getAttachNum() {
		int n = 0;
		for (iContent c : parts)
			if (c.getType() == iContent.ATTACHMENT)
				n++;
		return n;
	}

	public Vector getContents() { return parts; }

	/** The first body part's encoded text; "" without one. */
	public String getContent() { return body() == null ? "" : body().getContent(); }

	public String getEncoding() { return body() == null ? "" : body().getEncoding(); }

	public String getCharSet() { return body() == null ? "" : body().getCharSet(); }

	private iContent body() {
		for (iContent c : parts)
			if (c.getType() == iContent.BODY)
				return c;
		return null;
	}

	private String text(String name) {
		if (mail == null)
			return "";
		NodeList nl = mail.getElementsByTagName(name);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
	}
}
