package com.ralbefen.xsqlparser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * GROUP BY column list, with an optional HAVING condition kept as one text.
 */
public class SAGroupClause implements SAClause{
    Vector m_vtColumns = null;
    String m_sHaving = null;
    Document doc;
    Element root;
    public SAGroupClause() {
        m_vtColumns = new Vector();
    }

    public SAGroupClause(Document document, Element rootNode, Vector vtExpr) {
        this();
        // With no tokens, no Group_by element is made and doc and root stay null, so parse must
        // not be called afterwards.
        if (vtExpr.size() == 0) return;
        doc = document;
        root = doc.createElement("Group_by");
        rootNode.appendChild(root);
        this.parse(vtExpr);
    }
    
    public void parse(Vector vtExpr) {
        if (vtExpr.size() == 0)
            return;

        Vector vtItem = new Vector();

        // The first token must be BY; otherwise a message is written, and the Group_by element
        // already added stays empty.
        if (!((String)vtExpr.elementAt(0)).equalsIgnoreCase("BY")) {
            SqlAnalyzer.sout.write("(Clause)Group 절은 By를 포함하여야 합니다.\r\n");

            return;
        }

        /*
         * Group By 절은 Having 절을 가질 수 있음. 따라서
         * 'having' 절과 이전 부분을 분리.
         */
        int nHavingIndex = -1;

        nHavingIndex = VectorUtil.searchInVector(vtExpr, "having");

        // Everything after HAVING becomes the condition. For [BY, a, HAVING, x, >, 1], the index
        // is 2 and the length 6-2-1=3 covers "x > 1".
        if (nHavingIndex > -1) {
            m_sHaving = VectorUtil.mergeWithSpace(vtExpr,
                    nHavingIndex + 1, vtExpr.size() - nHavingIndex - 1);
        }

        /*
         * for 문을 돌때, Having 절은 따로 빼었으므로... 그 전 부분에 대해서。..
         */
        int nCount = nHavingIndex > -1 ? nHavingIndex : vtExpr.size();
        
        // Starts at 1 to skip BY, and stops before HAVING so its tokens are not read as columns.
        for (int i = 1; i < nCount; i++) {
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
         * for문 내부에서 GroupClause 파싱 작업은 ',' 을 만났을때. 즉,
         * 콤마를 경계로 작업이 실행. 따라서, 마지막 것은 루핑을 빠져나오게 되므로,
         * 직접 작업을 실행해 준다.
         */
        SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
        m_vtColumns.addElement(column);
        
        // After Parsing, make Having Clause node to XML.
        if(m_sHaving != null){
            // HAVING is appended after all Cexpr elements, so it is always the last child of
            // Group_by.
            Element having = doc.createElement("HAVING");
            having.appendChild(doc.createCDATASection(m_sHaving));
            root.appendChild(having);
        }
    }


    public String toString() {
        StringBuffer sbRtn = new StringBuffer();

        for (int i = 0; i < m_vtColumns.size(); i++) {
            sbRtn.append(((SAColumnExpr)m_vtColumns.elementAt(i)).toString());
            sbRtn.append("\r\n");
        }

        if (m_sHaving != null) {
            sbRtn.append("HAVING " + m_sHaving);
        }

        return sbRtn.toString();
    }
}
