/*
 * Parses an ORDER clause's tokens, which must start with BY, into column expressions split at
 * commas. Each SAColumnExpr adds a Cexpr node under an Order_by element placed beneath the
 * caller's root. An empty vector creates no Order_by element, and doc and root stay null.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAOrderClause implements SAClause{
    Vector m_vtColumns = null;
    Document doc = null;
    Element root = null;
    public SAOrderClause() {
        m_vtColumns = new Vector();
    }
    public SAOrderClause(Document document, Element rootNode, Vector vtExpr) {
        this();
        if (vtExpr.size() == 0) return;
        doc = document;
        root = doc.createElement("Order_by");
        rootNode.appendChild(root);
        this.parse(vtExpr);
    }
    
    public void parse(Vector vtExpr) {
        if (vtExpr.size() == 0)
            return;

        Vector vtItem = new Vector();

        // A first token other than BY logs a message through SqlAnalyzer.sout and stops, leaving
        // an empty Order_by element and no columns.
        if (!((String)vtExpr.elementAt(0)).equalsIgnoreCase("BY")) {
            SqlAnalyzer.sout.write("(Clause)Order 절은 By를 포함하여야 합니다.\r\n");

            return;
        }

        // Starts at 1 to skip BY; for BY a DESC , b the groups are [a, DESC] and [b], and
        // SAColumnExpr takes DESC as the alias of a since neither token carries an operator.
        for (int i = 1; i < vtExpr.size(); i++) {
            String sAtom = (String)vtExpr.elementAt(i);

            if (sAtom.equalsIgnoreCase(",")== true) {
                SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
                m_vtColumns.addElement(column);
                vtItem.clear();
            } else {
                vtItem.addElement(sAtom);
            }
        }

        /*
         * for문 내부에서 OrderClause 파싱 작업은 ',' 을 만났을때. 즉,
         * 콤마를 경계로 작업이 실행. 따라서, 마지막 것은 루핑을 빠져나오게 되므로,
         * 직접 작업을 실행해 준다.
         */
        SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
        m_vtColumns.addElement(column);
    }


    public String toString() {
        StringBuffer sbRtn = new StringBuffer();

        for (int i = 0; i < m_vtColumns.size(); i++) {
            sbRtn.append(((SAColumnExpr)m_vtColumns.elementAt(i)).toString());
            sbRtn.append("\r\n");
        }

        return sbRtn.toString();
    }
}
