package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one column expression and optional alias, appended to root as a Cexpr element with the
 * alias in its ALIAS attribute.
 */
public class SAColumnExpr {

	String m_sExpr = null;
	String m_sCalias = null;

	Document doc = null;
	Element root = null;
	public SAColumnExpr() {
	}
	public SAColumnExpr(Document document, Element rootNode, Vector vtExpr) {
		doc = document;
		root = rootNode;
		parse(vtExpr);
	}
	/**
	 * parse needs doc and root set, which the no-arg constructor leaves null; an empty token list
	 * throws at elementAt(-1).
	 */
	public void parse(Vector vtExpr) {
		int nAsIndex = -1;
		nAsIndex = VectorUtil.searchInVector(vtExpr,"as");
		// The token after AS is the alias, so AS must not be the last token or elementAt throws.
		if (nAsIndex > -1) {
			//"AS"가 있으면...
			m_sCalias = (String)vtExpr.elementAt(nAsIndex + 1);
			m_sExpr = VectorUtil.merge(vtExpr,0,nAsIndex);
		}
		else {
			//"AS"가 없으면...
			if (vtExpr.size() == 1) {
				m_sExpr = (String)vtExpr.elementAt(0);
			}
			else {
				// Without AS, the last of several tokens is the alias unless it starts with "(" or is
				// joined to the one before by an operator: tokens a.col x give alias x, a + b none.
				String sItem = (String)(vtExpr.elementAt(vtExpr.size() - 1));
				String sPrev = (String)(vtExpr.elementAt(vtExpr.size() - 2));
				boolean bOperand = (sPrev.length() > 0 && isOperatorChar(sPrev.charAt(sPrev.length() - 1)))
						|| (sItem.length() > 0 && isOperatorChar(sItem.charAt(0)));
				if (sItem.startsWith("(") || bOperand) {
					m_sExpr = VectorUtil.merge(vtExpr,0,vtExpr.size());
				}
				else {
					m_sCalias = sItem;
					m_sExpr = VectorUtil.merge(vtExpr,0,vtExpr.size() - 1);
				}
			}
		}
		Element expr = doc.createElement("Cexpr");
		CDATASection cdata = doc.createCDATASection(m_sExpr);
		expr.appendChild(cdata);
		if (m_sCalias != null) {
			expr.setAttribute("ALIAS", m_sCalias);
		}
		root.appendChild(expr);
	}
	private static boolean isOperatorChar(char c) {
		return "+-*/|%=<>".indexOf(c) >= 0;
	}
	public String toString() {
		return (m_sExpr + (m_sCalias == null ? "" : (" AS " + m_sCalias)));
	}
}
