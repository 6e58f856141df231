/*
 * Parses the tokens after GROUP into grouping columns plus optional HAVING text and writes them
 * under a Group_by element. Columns between commas become SAColumnExpr objects, each appending its
 * own Cexpr node. The HAVING part is cut off first, so the column loop never sees it. Its HAVING
 * element is appended last, after every column.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAGroupClause implements SAClause {
	Vector m_vtColumns = null;
	String m_sHaving = null;

	Document doc;
	Element root;
	public SAGroupClause() {
		m_vtColumns = new Vector();
	}

	public SAGroupClause(Document document, Element rootNode, Vector vtExpr) {
		this();
		// With no tokens, no Group_by element is created and doc and root stay null.
		if (vtExpr.size() == 0) return;

		doc = document;
		root = doc.createElement("Group_by");
		rootNode.appendChild(root);
		parse(vtExpr);
	}

	public void parse(Vector vtExpr) {
		if (vtExpr.size() == 0) return;

		Vector vtItem = new Vector();

		// The first token must be BY; otherwise a message is written and nothing is parsed.
		if(!((String)vtExpr.elementAt(0)).equalsIgnoreCase("BY")) {
			SqlAnalyzer.sout.write("(Clause)Group 절은 By를 포함하여야 합니다.\r\n");
			return;
		}	
		// Having은 따로 처리한다.
		int nHavingIndex = -1;
		nHavingIndex = VectorUtil.searchInVector(vtExpr,"having");
		if (nHavingIndex > -1) {
			// For BY a , b HAVING count(*) > 1 the having index is 4 and the size is 8, so merging
			// starts at 5 and takes 3 tokens.
			m_sHaving = VectorUtil.mergeWithSpace(vtExpr,nHavingIndex + 1, vtExpr.size() - nHavingIndex - 1);
		}

		// Column scanning stops before HAVING, or runs to the end when there is none.
		int nCount = (nHavingIndex > -1 ? nHavingIndex : vtExpr.size());
		//BY는 처리에 넣지 않는다...
		for (int i=1; i<nCount; i++) {
			String sAtom = (String)vtExpr.elementAt(i);
			if (sAtom.equalsIgnoreCase(",")) {
				SAColumnExpr column = new SAColumnExpr(doc, root, vtItem);
				m_vtColumns.addElement(column);
				vtItem.clear();
			}
			else {
				vtItem.addElement(sAtom);
			}
		}
		//마지막 한개를 처리해 준다.
		SAColumnExpr column = new SAColumnExpr(doc, root, vtItem);
		m_vtColumns.addElement(column);
		if (m_sHaving != null) {
			Element having = doc.createElement("HAVING");
			having.appendChild(doc.createCDATASection(m_sHaving));
			root.appendChild(having);
		}
	}

	public String toString() {
		StringBuffer sbRtn = new StringBuffer();
		for (int i=0; i<m_vtColumns.size(); i++) {
			sbRtn.append(((SAColumnExpr)m_vtColumns.elementAt(i)).toString());
			sbRtn.append("\r\n");
		}
		if (m_sHaving != null) {
			sbRtn.append("HAVING " + m_sHaving);
		}
		return sbRtn.toString();
	}
}
