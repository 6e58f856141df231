package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Select 절에 사용되는 Column Expression
 */
public class SAColumnExpr {
    String m_sExpr = null;
    String m_sCalias = null;
    Document doc = null;
    Element root = null;

    /**
     *  Constructor for the SAColumnExpr object
     */
    public SAColumnExpr() {}


    /**
     *  Constructor for the SAColumnExpr object
     *
     *@param  vtExpr  Select 절에 사용되는 Column Expression 문자열
     */
    public SAColumnExpr(Document document, Element rootNode, Vector vtExpr) {
        // Parsing runs during construction, so document and rootNode must be non-null and a Cexpr
        // child is added to rootNode at once.
        doc = document;
        root = rootNode;
        this.parse(vtExpr);
    }


    /**
     *  Column Expression 문자열을 분석하여, Column Expr. 과 Alias 를 추출한다.
     *
     *@param  vtExpr  column expr..
     */
    public void parse(Vector vtExpr) {
        int nAsIndex = -1;

        /**
         * Column Expr2 Alias 분리 다음의 경우들에 대한 분리 처리를 수행한다.
         * expr1 as alias1
         * expr1 alias1
         * (expr1)
         */
        nAsIndex = VectorUtil.searchInVector(vtExpr, "as");
        // The token right after "as" is the alias; if "as" is the last token, elementAt throws.
        if (nAsIndex > -1) {
            // expression 과 alias 사이에 'AS' 가 있으면, 양쪽을 나누어줌.
            // case1 ( expr1 as alias1)에 대한 처리
            m_sCalias = (String)vtExpr.elementAt(nAsIndex + 1);
            m_sExpr = VectorUtil.merge(vtExpr, 0, nAsIndex);
        } else if (vtExpr.size() == 1) {
            // case2 1개이면, m_sExpr itself
            m_sExpr = (String)vtExpr.elementAt(0);
        } else {
            // An empty token list, as from two commas in a row, reaches this branch, and
            // elementAt(-1) throws.
            String sItem = (String)vtExpr.elementAt(vtExpr.size() - 1);
            String sPrev = (String)vtExpr.elementAt(vtExpr.size() - 2);
            // A final token joined to the one before by an operator is an operand, not an alias.
            boolean bOperand = (sPrev.length() > 0 && isOperatorChar(sPrev.charAt(sPrev.length() - 1)))
                    || (sItem.length() > 0 && isOperatorChar(sItem.charAt(0)));
            // A final token such as "(*)" is an argument list, not an alias, so the whole list
            // stays the expression.
            if (sItem.startsWith("(") || bOperand) {
                // case3 마지막이 '(' 로 시작하면 alias 없이 전체를 expression 으로 처리함.
                m_sExpr = VectorUtil.merge(vtExpr, 0, vtExpr.size());
            } else {
                // case 4 expr1 alias1
                m_sCalias = sItem;
                m_sExpr = VectorUtil.merge(vtExpr, 0, vtExpr.size() - 1);
            }
        }
        // Each call appends a new Cexpr element, so parsing the same object twice yields two
        // elements.
        Element expr = doc.createElement("Cexpr");
        CDATASection cdata = doc.createCDATASection(m_sExpr);
        expr.appendChild(cdata);
        if (m_sCalias != null) expr.setAttribute("ALIAS",m_sCalias);
        root.appendChild(expr);
    }


    private static boolean isOperatorChar(char c) {
        return "+-*/|%=<>".indexOf(c) >= 0;
    }


    /**
     *  객체를 문자열로 변환함.
     *
     *@return    객체를 표현하는 문자열
     */
    public String toString() {

        // The AS form is always printed, whichever way the alias was written, e.g. "expr AS
        // alias".
        return m_sExpr + (m_sCalias == null ? "" : (" AS " + m_sCalias));
    }
}
