/*
 * Turns one table item from a FROM list into a Texpr element, with any alias stored as an
 * attribute. The alias comes from the token after AS, or from a last token that does not start
 * with "(". A subquery is parsed recursively by a new SqlAnalyzer writing into the same element;
 * any other expression is stored as CDATA.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SATable 
{
	String m_sExpr = null;
	String m_sTalias = null;

	Document doc = null;
	Element root = null;
	
	public SATable() 
	{

	}
	
	public SATable(Document document, Element rootNode, Vector vtExpr) 
	{
		doc = document;
		root = rootNode;
		parse(vtExpr);
	}

	public void parse(Vector vtExpr) 
	{
		int nAsIndex = -1;
		nAsIndex = VectorUtil.searchInVector(vtExpr,"as");
		if (nAsIndex > -1) 
		{
			//"AS"가 있으면...
			m_sTalias = (String)vtExpr.elementAt(nAsIndex + 1);
			m_sExpr = VectorUtil.merge(vtExpr,0,nAsIndex);
		}
		else 
		{
			//"AS"가 없으면...
			if (vtExpr.size() == 1) {m_sExpr = (String)vtExpr.elementAt(0);}
			else 
			{
				String sItem = (String)(vtExpr.elementAt(vtExpr.size() - 1));
				if (sItem.startsWith("(")) 
				{
					// With no AS, the expression text keeps every token, the alias included.
					m_sExpr = VectorUtil.mergeWithSpace(vtExpr,0);
				}
				else 
				{
					m_sTalias = sItem;
					m_sExpr = VectorUtil.mergeWithSpace(vtExpr,0);
				}
			}
		}
		
		Element expr = doc.createElement("Texpr");

		if (m_sTalias != null) {expr.setAttribute("ALIAS", m_sTalias);}

		// Matches text such as "( SELECT * FROM dual )": SELECT must begin at offset 2, in upper
		// case, and two characters are cut from each end, leaving "SELECT * FROM dual" for the
		// nested parse.
		if (m_sExpr.startsWith("SELECT",2)) 
		{
			/*	
				(SELECT * FROM dual) AS ALIAS 이렇게 올때만 허용함.
			*/
			expr.setAttribute("TYPE","subquery");
			SqlAnalyzer sa = new SqlAnalyzer(doc,expr);
			sa.parse(m_sExpr.substring(2,m_sExpr.length()-2));
		}
		else
		{
			CDATASection cdata = doc.createCDATASection(m_sExpr);
			expr.appendChild(cdata);
		}
		
		root.appendChild(expr);
	}
	
	public String toString() 
	{
		return (m_sExpr + (m_sTalias == null ? "" : (" AS " + m_sTalias)));
	}
}
