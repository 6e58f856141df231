/*
 * Parses the tokens after SELECT into an optional hint, restriction keywords and comma-separated
 * column expressions, building a Select element under the caller's root. Hint and restriction
 * tokens become their own child elements. Every other token is collected until a comma and handed
 * to SAColumnExpr, which appends a Cexpr node. getFieldNames later reads those Cexpr nodes back
 * from the DOM, so it relies on the constructor having run parse.
 */
package com.ralbefen.xsqlparser;

import com.ralbefen.common.xutil.xml.XMLUtil;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SASelectClause implements SAClause{
    public static final int DISTINCT = 1;
    public static final int UNIQUE   = 2;
    public static final int ALL      = 3;
    public static final int FIRST    = 4;
    public static final int TOP      = 5;
    /**
     * Holds one of the constants above, or 0 when no keyword was seen; toString uses it directly
     * as an index into its name table, so the constants must stay 1 through 5 in that order.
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
        this.parse(vtExpr);
    }
    
    public Vector getColumns() {
        return m_vtColumns;
    }
    
    public void parse(Vector vtExpr) {
        if (vtExpr.size() == 0)
            return;

        Vector vtItem = new Vector();

        // Keywords are matched at any position in the list, and each match overwrites
        // m_nRestriction, so the last one seen wins while each still adds its own element.
        for (int i = 0; i < vtExpr.size(); i++) {

            /*
             * select clause 가 가질 수 있는 Restriction Keyword. 단 하나씩만, 그것도 distinct,
             * unique, all 에 대해서는 먼저 나오는 것으로. 에러처리 하지 않음.
             * select /* hint /*] [distinct | unique | all | first |
             * top][column_expr1 as alias1, column_expr2 as alias2…
             */
            String sAtom = (String)vtExpr.elementAt(i);

            // TOP and FIRST take the following token as their count and skip it with ++i, so in
            // TOP 10 name the 10 becomes CDATA of a TOP element and only name forms a column.
            if (sAtom.equalsIgnoreCase("TOP")) {
                m_nRestriction = TOP;
                Element item = doc.createElement("TOP");
                item.appendChild(doc.createCDATASection((String)vtExpr.elementAt(++i)));
                root.appendChild(item);
                continue;
            } else if (sAtom.equalsIgnoreCase("FIRST")) {
                m_nRestriction = FIRST;
                Element item = doc.createElement("FIRST");
                item.appendChild(doc.createCDATASection((String)vtExpr.elementAt(++i)));
                root.appendChild(item);
                continue;
            } else if (sAtom.equalsIgnoreCase("DISTINCT")) {
                m_nRestriction = DISTINCT;
                Element item = doc.createElement("DISTINCT");
                root.appendChild(item);
                continue;
            } else if (sAtom.equalsIgnoreCase("UNIQUE")) {
                m_nRestriction = UNIQUE;
                root.appendChild(doc.createElement("UNIQUE"));
                continue;
            } else if (sAtom.equalsIgnoreCase("ALL")) {
                m_nRestriction = ALL;
                root.appendChild(doc.createElement("ALL"));
                continue;
            } else if (sAtom.startsWith("/*")) {
                m_sHint = sAtom;
                Element item = doc.createElement("HINT");
                item.appendChild(doc.createCDATASection(sAtom));
                root.appendChild(item);
                continue;
            } else if (sAtom.equalsIgnoreCase(",")== true) {
                SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
                m_vtColumns.addElement(column);
                vtItem.clear();
            } else {
                vtItem.addElement(sAtom);
            }
        }

        /*
         * for문 내부에서 SelectClause 파싱 작업은 ',' 을 만났을때, 즉 콤마를 경계로 작업이 실행. 따라서,
         * 마지막 것은 루핑을 빠져나오게 되므로, 직접 작업을 실행해 준다.
         */
        SAColumnExpr column = new SAColumnExpr(doc,root,vtItem);
        // Stores the column for the group left after the last comma, built on the line above; for
        // distinct name the loop ends with vtItem holding [name], producing the single Cexpr.
        m_vtColumns.addElement(column);
    }
    
    /**
     * Sizes the array from the count of Cexpr children under the Select element. It fills it with
     * the text of the i-th Cexpr through XMLUtil, whose index runs from 1 here, hence ret[i-1].
     */
    public String[] getFieldNames(){
        String[] ret = new String[XMLUtil.getNodeLength(root ,"Cexpr")];
        if(SqlAnalyzer.LOG)System.err.println("fields size = "+XMLUtil.getNodeLength(root, "Cexpr"));
        System.err.println("field Names==========================");
        for(int i = 1; i <= XMLUtil.getNodeLength(root, "Cexpr"); i++){
            ret[i-1] = XMLUtil.getChildTextValue(root, "Cexpr", i);
            if(SqlAnalyzer.LOG)System.err.println(XMLUtil.getChildTextValue(root, "Cexpr",i));
        }
        return ret;
    }

    public String toString() {
        StringBuffer sbRtn = new StringBuffer();
        String[] sRstr = { "<none>", "DISTINCT", "UNIQUE", "ALL", "FIRST", "TOP" };
        sbRtn.append("Restriction : ");
        sbRtn.append(sRstr[m_nRestriction]);
        sbRtn.append("\r\n");
        sbRtn.append(((m_sHint == null) ? "Hint : <none>\r\n"
                : ("Hint : " + m_sHint + "\r\n")));

        for (int i = 0; i < m_vtColumns.size(); i++) {
            sbRtn.append(((SAColumnExpr)m_vtColumns.elementAt(i)).toString());
            sbRtn.append("\r\n");
        }

        return sbRtn.toString();
    }
}
