package com.ralbefen.xsqlparser.dom;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML text into this writer; toString returns all the text written so far.
 * Canonical output has no XML declaration and no added line breaks, and writes CDATA sections as
 * escaped text. Otherwise the declaration comes first, CDATA sections are kept and nested
 * elements start on their own indented lines.
 */
public class DOMWriter {
	private boolean canonical;
	private StringBuffer out = new StringBuffer();

	public DOMWriter(boolean canonical) {
		this.canonical = canonical;
	}

	public void print(Node node) {
		print(node, 0);
	}

	private void print(Node node, int depth) {
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			if (!canonical) out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				print(child, depth);
			if (!canonical) out.append("\n");
			break;
		case Node.ELEMENT_NODE:
			newLine(depth);
			out.append('<').append(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				out.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue(), true)).append('"');
			out.append('>');
			boolean nested = false;
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				nested |= child.getNodeType() == Node.ELEMENT_NODE;
				print(child, depth + 1);
			}
			if (nested) newLine(depth);
			out.append("</").append(node.getNodeName()).append('>');
			break;
		case Node.TEXT_NODE:
			out.append(escape(node.getNodeValue(), false));
			break;
		case Node.CDATA_SECTION_NODE:
			if (canonical) out.append(escape(node.getNodeValue(), false));
			else out.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
			break;
		}
	}

	private void newLine(int depth) {
		if (canonical) return;
		out.append('\n');
		for (int i = 0; i < depth; i++) out.append("  ");
	}

	private static String escape(String s, boolean inAttribute) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') buf.append("&amp;");
			else if (c == '<') buf.append("&lt;");
			else if (c == '>') buf.append("&gt;");
			else if (c == '"' && inAttribute) buf.append("&quot;");
			else buf.append(c);
		}
		return buf.toString();
	}

	public String toString() {
		return out.toString();
	}
}
