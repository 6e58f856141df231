package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Where 절의 클래스화.
 */
public class SAWhereClause implements SAClause{
    /**
     * WHERE clause kept as one joined text; conditions are not split.
     */
    String m_sExpr = null;
    Document doc = null;
    Element root = null;

    /**
     *  Constructor for the SAWhereClause object
     */
    public SAWhereClause() {}


    public SAWhereClause(Document document, Element rootNode, Vector vtExpr) {
        this();
        // With no tokens, no Where element is made, and m_sExpr stays null, so toString returns
        // null.
        if (vtExpr.size() == 0) return;
        doc = document;
        root = doc.createElement("Where");
        rootNode.appendChild(root);
        this.parse(vtExpr);
    }
    
    /**
     *  Where 절에 사용되는 text 정보를 하나의 문자열로 합쳐 CDATA 로 추가한다.
     *
     *@param  vtExpr  where 절을 구성하는 partition 들의 집합이다.
     */
    public void parse(Vector vtExpr) {
        if (vtExpr.size() == 0)
            return;
        m_sExpr = VectorUtil.mergeWithSpace(vtExpr,0, vtExpr.size());
        // CDATA lets operators such as < and > stay unescaped in the XML.
        root.appendChild(doc.createCDATASection(m_sExpr));
    }


    /**
     *  Generates a String for this object
     *
     *@return    String of this object
     */
    public String toString() {

        return m_sExpr;
    }
}
