package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  From 절에 사용되는 table expression 의 클래스화.
 */
public class SATable {
    String m_sExpr = null;
    String m_sTalias = null;
    Document doc = null;
    Element root = null;

    /**
     *  Constructor for the SATable object
     */
    public SATable() { }


    /**
     *  Constructor for the SATable object
     *
     *@param  vtExpr  table expr..
     */
    public SATable(Document document, Element rootNode, Vector vtExpr) {
        // Parsing runs during construction, which appends a Texpr element to rootNode.
        doc = document;
        root = rootNode;
        this.parse(vtExpr);
    }


    /**
     *  table expression 문자열을 분석하여, table expr. 과 table alias 를 추출한다.
     *
     *@param  vtExpr  table expr..
     */
    public void parse(Vector vtExpr) {
        int nAsIndex = -1;

        /**
         * Table expression partition
         * 다음의 경우들에 대한 분리 처리를 수행한다.
         * expr1 as alias1
         * expr1 alias1
         * (expr1)alias1
         * (expr1) alias1
         */
        nAsIndex = VectorUtil.searchInVector(vtExpr, "as");

        // The token after "as" is the alias; if "as" is the last token, elementAt throws.
        if (nAsIndex > -1) {
            // expression 과 alias 사이에 'AS' 가 있으면, 양쪽을 나누어줌.
            // case1 (subquery as alias1)에 대한 처리
            m_sTalias = (String)vtExpr.elementAt(nAsIndex + 1);
            m_sExpr = VectorUtil.merge(vtExpr, 0, nAsIndex);
        } else if (vtExpr.size() == 1) {
            // case2 1개이면, m_sExpr itself
            m_sExpr = (String)vtExpr.elementAt(0);
        } else {
            String sItem = (String)vtExpr.elementAt(vtExpr.size() - 1);
            if (sItem.startsWith("(")) {
                // case3 (subquery)은 나누지 않은 상태로 만들어줌.
                m_sExpr = VectorUtil.mergeWithSpace(vtExpr, 0);
            } else {
                // case 4 toplevel_table_name top_alias(without 'as' keyword)
                m_sTalias = sItem;
                m_sExpr = VectorUtil.mergeWithSpace(vtExpr, 0);
            }
        }
        Element expr = doc.createElement("Texpr");

        if (m_sTalias != null) expr.setAttribute("ALIAS",m_sTalias);
        // Matches a case-sensitive SELECT two characters in, e.g. "( SELECT a FROM t )";
        // substring(2, length-2) then gives "SELECT a FROM t". A lower-case select is kept as
        // plain text.
        if (m_sExpr.startsWith("SELECT",2)) {
            // subquery 이면... 한번더 파싱한다~
            expr.setAttribute("TYPE","subquery");
            // The subquery is parsed into the same document under this Texpr, so a subquery Texpr
            // has child elements instead of CDATA text.
            SqlAnalyzer sa = new SqlAnalyzer(doc,expr);
            sa.parse(m_sExpr.substring(2,m_sExpr.length() - 2));
        } else {
            CDATASection cdata = doc.createCDATASection(m_sExpr);
            expr.appendChild(cdata);
        }
        // The element is attached only after its alias, type and contents are set.
        root.appendChild(expr);
    }


    /**
     *  Generates a String for this object
     *
     *@return    String of this object
     */
    public String toString() {

        return m_sExpr + (m_sTalias == null ? "" : (" AS " + m_sTalias));
    }
}
