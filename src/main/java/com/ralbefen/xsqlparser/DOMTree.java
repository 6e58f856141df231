package com.ralbefen.xsqlparser;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Tree view of a DOM document: one tree node per element and per non-blank text or CDATA node.
 * An element reads like its start tag, e.g. &lt;Texpr ALIAS="YY" TYPE="subquery"&gt;.
 */
public class DOMTree extends JTree {

	public DOMTree() {
		setDocument(null);
	}

	/**
	 * Replaces the shown tree with the document's, fully expanded; null shows an empty tree.
	 */
	public void setDocument(Document document) {
		DefaultMutableTreeNode top = null;
		if (document != null && document.getDocumentElement() != null)
			top = toTreeNode(document.getDocumentElement());
		setModel(new DefaultTreeModel(top));
		for (int i = 0; i < getRowCount(); i++)
			expandRow(i);
	}

	private static DefaultMutableTreeNode toTreeNode(Node node) {
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return new DefaultMutableTreeNode(node.getNodeValue().trim());
		StringBuffer label = new StringBuffer("<" + node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			label.append(" " + attrs.item(i).getNodeName() + "=\"" + attrs.item(i).getNodeValue() + "\"");
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(label.append(">").toString());
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			short type = child.getNodeType();
			if (type == Node.ELEMENT_NODE
					|| ((type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) && child.getNodeValue().trim().length() > 0))
				treeNode.add(toTreeNode(child));
		}
		return treeNode;
	}
}
