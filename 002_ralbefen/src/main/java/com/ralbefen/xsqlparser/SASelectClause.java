/*
 * Parses the SELECT list into restriction keywords, an optional hint and column expressions,
 * writing each into a Select element. Keywords and hints become their own child elements as they
 * are met. Other tokens collect until a comma, when an SAColumnExpr turns them into a Cexpr node.
 * getFieldNames later reads those Cexpr nodes back from the same element.
 */
package com.ralbefen.xsqlparser;

import com.ralbefen.common.util.XMLUtil;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SASelectClause implements SAClause {
	/**
	 * These values are also indexes into the name array in toString, so the two orders must match.
	 */
	public static final int DISTINCT = 1;
	public static final int UNIQUE = 2;
	public static final int ALL = 3;
	public static final int FIRST = 4;
	public static final int TOP = 5;

	/**
	 * Zero means no restriction; if several keywords appear, the last one wins.
	 */
	int m_nRestriction = 0;
	String m_sHint = null;
	Vector m_vtColumns = null;

	Document doc = null;
	Element root = null;

	public SASelectClause() {
	m_vtColumns = new Vector();
	}

	public SASelectClause(Document document, Element rootNode, Vector vtExpr) {
		this();
		doc = document;
		root = doc.createElement("Select");
		rootNode.appendChild(root);
		parse(vtExpr);
	}
	public Vector getColumns() {
		return m_vtColumns;
	}
	public void parse(Vector vtExpr) {
		if (vtExpr.size() == 0) {
      return;
    }
		Vector vtItem = new Vector();

		for (int i=0; i<vtExpr.size(); i++) {
			String sAtom = (String)vtExpr.elementAt(i);
			if (sAtom.equalsIgnoreCase("TOP")) {
			// TOP and FIRST take the next token as their count, so ++i skips it from column
			// parsing.
			m_nRestriction = TOP;

			Element item = doc.createElement("TOP");
			item.appendChild(doc.createCDATASection((String)vtExpr.elementAt(++i)));
			root.appendChild(item);
			} else if(sAtom.equalsIgnoreCase("FIRST")) {
				m_nRestriction = FIRST;

				Element item = doc.createElement("FIRST");
				item.appendChild(doc.createCDATASection((String)vtExpr.elementAt(++i)));
				root.appendChild(item);
			} else if (sAtom.equalsIgnoreCase("DISTINCT")) {
				m_nRestriction = DISTINCT;

				Element item = doc.createElement("DISTINCT");
				root.appendChild(item);
			} else if (sAtom.equalsIgnoreCase("UNIQUE")) {
				m_nRestriction = UNIQUE;
				root.appendChild(doc.createElement("UNIQUE"));
			} else if (sAtom.equalsIgnoreCase("ALL")) {
				m_nRestriction = ALL;
				root.appendChild(doc.createElement("ALL"));
			} else if (sAtom.startsWith("/*")) { // HINT 처리, '/*' 만 처리
				m_sHint = sAtom;
				Element item = doc.createElement("HINT");
				item.appendChild(doc.createCDATASection(sAtom));
				root.appendChild(item);
			} else if (sAtom.equalsIgnoreCase(",")) {
				SAColumnExpr column = new SAColumnExpr(doc, root, vtItem);
				m_vtColumns.addElement(column);
				vtItem.clear();
			}
			else {
				vtItem.addElement(sAtom);
			}
		}
		// 마지막 컬럼을 처리한다.
		SAColumnExpr column = new SAColumnExpr(doc, root, vtItem);
		// The last column follows no comma, so it is built after the loop.
		m_vtColumns.addElement(column);
	}
	
	/**
	 * Returns the Cexpr texts in document order; XMLUtil positions here are 1-based, so position i
	 * fills slot i-1.
	 */
	public String[] getFieldNames() {
		String ret[] = new String[XMLUtil.getNodeLength(root, "Cexpr")];
		if(SqlAnalyzer.LOG) System.err.println( "fields size = "+XMLUtil.getNodeLength(root, "Cexpr"));
		System.err.println("field Names==========================");
		for(int i=1; i<=XMLUtil.getNodeLength(root, "Cexpr"); i++) {
			ret[i-1] = XMLUtil.getChildTextValue(root, "Cexpr", i);
			if(SqlAnalyzer.LOG) System.err.println(XMLUtil.getChildTextValue(root, "Cexpr", i));
		}

		return ret;
	}

	public String toString() {
		StringBuffer sbRtn = new StringBuffer();
		// Index 0 is the default when no restriction keyword was seen.
		String[] sRstr = {"<none>","DISTINCT","UNIQUE","ALL","FIRST","TOP"};
		sbRtn.append("Restriction : ");
		sbRtn.append(sRstr[m_nRestriction]);
		sbRtn.append("\r\n");

		sbRtn.append(m_sHint == null ? "Hint : <none>\r\n" : "Hint : " + m_sHint + "\r\n");
		for (int i=0; i<m_vtColumns.size(); i++) {
			sbRtn.append(((SAColumnExpr)m_vtColumns.elementAt(i)).toString());
			sbRtn.append("\r\n");
		}
		return sbRtn.toString();
	}
}
