/*
 * Keeps the WHERE condition as a single merged string, stored as CDATA inside a Where element. No
 * further structure is parsed.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAWhereClause implements SAClause {
	String m_sExpr = null;

	Document doc = null;
	Element root = null;

	public SAWhereClause() {
	}

	public SAWhereClause(Document document, Element rootNode, Vector vtExpr) {
		this();
		// With no tokens, no Where element is added and m_sExpr stays null.
		if (vtExpr.size() == 0) return;

		doc = document;
		
		root = doc.createElement("Where");
		rootNode.appendChild(root);
		parse(vtExpr);
	}
	public void parse(Vector vtExpr) {
		if (vtExpr.size() == 0) return;

		m_sExpr = VectorUtil.mergeWithSpace(vtExpr,0,vtExpr.size());
		root.appendChild(doc.createCDATASection(m_sExpr));
	}

	public String toString() {
		return m_sExpr;
	}
}
