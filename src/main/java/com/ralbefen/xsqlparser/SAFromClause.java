/*
 * Splits a FROM clause's token vector at comma tokens into table expressions, each handed to
 * SATable, which appends its own Texpr node under a From element created beneath the caller's
 * root. The constructor sets doc and root before parse runs; toString lists each table on its own
 * line.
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
        this.parse(vtExpr);
    }

    public Vector getTables() {
        return m_vtTables;
    }
    public void parse(Vector vtExpr) {
        // Empty input adds no table, leaving the already attached From element empty.
        if (vtExpr.size() == 0)
            return;
        Vector vtItem = new Vector();
        for (int i = 0; i < vtExpr.size(); i++) {
            String sAtom = (String)vtExpr.elementAt(i);
            if (sAtom.equalsIgnoreCase(",")== true) {
                SATable table = new SATable(doc,root,vtItem);
                m_vtTables.addElement(table);
                // vtItem is reused for every group, so it must be cleared after each SATable is
                // built; SATable reads the vector only while it is constructed.
                vtItem.clear();
            } else {
                vtItem.addElement(sAtom);
            }
        }

        /*
         * for문 내부에서 FromClause 파싱 작업은 ',' 을 만났을때. 즉,
         * 콤마를 경계로 작업이 실행. 따라서, 마지막 것은 루핑을 빠져나오게 되므로,
         * 직접 작업을 실행해 준다.
         */
        SATable table = new SATable(doc,root,vtItem);
        m_vtTables.addElement(table);

    }


    public String toString() {
        StringBuffer sbRtn = new StringBuffer();

        for (int i = 0; i < m_vtTables.size(); i++) {
            sbRtn.append(((SATable)m_vtTables.elementAt(i)).toString());
            sbRtn.append("\r\n");
        }

        return sbRtn.toString();
    }
}
