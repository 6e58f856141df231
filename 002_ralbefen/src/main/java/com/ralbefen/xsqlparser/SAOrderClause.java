/*
 * Parses the tokens after ORDER into a list of SAColumnExpr objects under an Order_by element,
 * splitting on commas. The constructor creates and attaches that element before parse runs, and
 * each column appends its own Cexpr node into it.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAOrderClause implements SAClause {
	Vector m_vtColumns = null;
	
	Document doc = null;
	Element root = null;
	
	public SAOrderClause() {
		m_vtColumns = new Vector();
	}
	
	public SAOrderClause(Document doc,Element root,Vector vtExpr) {
		this();
		// An empty token list leaves doc and root null and adds no element.
		if (vtExpr.size() == 0) return;
		
		this.doc = doc;
		this.root = doc.createElement("Order_by");
		root.appendChild(this.root);
		
		parse(vtExpr);
	}
	
	public void parse(Vector vtExpr) {
		if(vtExpr.size() == 0) return;
		
		Vector vtItem = new Vector();
		
		// Index 0 must be BY; the loop then starts at 1 so BY is never taken as a column.
		if(!((String)vtExpr.elementAt(0)).equalsIgnoreCase("BY")) {
			SqlAnalyzer.sout.write("(Clause)Order 절은 By를 포함하여야 합니다.\r\n");
			return;
		}
		
		for(int i=1; i<vtExpr.size(); i++) {
			String sAtom = (String)vtExpr.elementAt(i);
			if(sAtom.equalsIgnoreCase(",")) {
				SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
				m_vtColumns.addElement(column);
				vtItem.clear();
			} else {
				vtItem.addElement(sAtom);
			}
		}
		// The last column is the one after the final comma, or the only column.
		SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
		m_vtColumns.addElement(column);
	}
	
	public String toString() {
		StringBuffer sbRet = new StringBuffer();
		for(int i=0; i<m_vtColumns.size(); i++) {
			sbRet.append(((SAColumnExpr)m_vtColumns.elementAt(i)).toString());
			sbRet.append("\r\n");
		}
		return sbRet.toString();
	}
}
