/*
 * Splits a FROM clause's tokens on commas and builds one SATable per table expression, each adding
 * its own element under a new From element. The constructor must create and attach that element
 * before calling parse, because every SATable appends into it. getTables exposes the list built
 * here.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAFromClause implements SAClause {
	Vector m_vtTables = null;

	Document doc = null;
	Element root = null;

	public SAFromClause() {
		m_vtTables = new Vector();
	}

	public SAFromClause(Document document, Element rootNode, Vector vtExpr) {
		this();
		doc = document;
		root = doc.createElement("From");
		rootNode.appendChild(root);
		parse(vtExpr);
	}

	public Vector getTables() {
		return m_vtTables;
	}
	public void parse(Vector vtExpr) {
		if (vtExpr.size() == 0) {
      return;
    }

		Vector vtItem = new Vector();
		for (int i=0; i<vtExpr.size(); i++) {
			String sAtom = (String)vtExpr.elementAt(i);
			if (sAtom.equalsIgnoreCase(",")) {
				SATable table = new SATable(doc, root, vtItem);
				m_vtTables.addElement(table);
				// Clearing is possible because each SATable has finished reading the tokens inside
				// its constructor, so the same buffer is reused for the next table.
				vtItem.clear();
			}
			else {
				vtItem.addElement(sAtom);
			}
		}
		//마지막 한개를 처리해 준다.
		SATable table = new SATable(doc, root, vtItem);
		// The last table has no trailing comma, so it is built after the loop.
		m_vtTables.addElement(table);
	}
	public String toString() {
		StringBuffer sbRtn = new StringBuffer();
		for (int i=0; i<m_vtTables.size(); i++) {
			sbRtn.append(((SATable)m_vtTables.elementAt(i)).toString());
			sbRtn.append("\r\n");
		}
		return sbRtn.toString();
	}
}
