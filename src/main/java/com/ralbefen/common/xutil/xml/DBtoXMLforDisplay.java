/*
 * Turns a select definition held in an XML document into a parameterized SQL query, runs it on a
 * pooled connection, and returns the rows either as record elements printed to a writer or as
 * per-column arrays in a Hashtable. Each public parse call first fetches the document named by the
 * _app and _part entries of the parameter table. Then parseQuery and makeWhere build the SQL text
 * and fill the bind arrays, parseDisplayXML collects the field definitions, and displayXML or
 * makeHashtable binds, executes and formats. The SQL, bind values, field types and like flags stay
 * in instance fields between these steps, so the steps must run in that order and calls on one
 * instance must not overlap. Where-conditions whose parameter is absent from the table are left
 * out, and code tables and a decode flag change how values are printed.
 */
package com.ralbefen.common.xutil.xml;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.xutil.GeneralUtil;
import com.ralbefen.common.xutil.cryption.xCryption;
import com.ralbefen.common.xutil.pool.PooledConnection;
import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBtoXMLforDisplay {
    static Logger logger = Logger.getLogger(DBtoXMLforDisplay.class);
    /**
     * Query definition for the current call; preParse or testParse replaces it, and every later
     * parse step reads it.
     */
    private Document doc;
    /**
     * Connection source for the application given to the constructor; each query borrows an
     * iConnection from it and frees it in a finally block.
     */
    private PooledConnection pCon;
    /**
     * Cleared by parseQuery when the document has no where element, in which case no parameters
     * are bound.
     */
    private boolean bWhere = true;  //where 태그 존재 여부
    /**
     * Application properties; the Cipher, SSCipher, LongMethod and Sql settings are read from it
     * while a query runs.
     */
    private Property prop;
    private PooledDBManager dbManager = null;
    private PooledXMLManager xmlManager = null;
    /**
     * When true, the document names and the SQL text are written to the info log.
     */
    public static boolean DEBUG = false;

    String paramNames[];  //where조건의 param value를 담는다.
    String fieldType[]; //field type을 담는다.
    int paramCount;     //Param count
  
    /**
     * The SQLException thrown for a missing pooled connection is itself caught and wrapped again,
     * so callers see a SQLException for any lookup failure.
     */
    public  DBtoXMLforDisplay(String appName) throws SQLException {
        try {
            prop = PropertyManager.instance().getProperty(appName);
            this.xmlManager = PooledXMLManager.instance();
            this.dbManager = PooledDBManager.instance();
            this.pCon = dbManager.getPooledConnection(appName);
            
            if (pCon == null) {
                logger.error("Not find resource bundle");
                throw new SQLException("init " +"Not find resource bundle");
            }
        } catch (Exception e) {
            logger.error(e  + " at DBtoXMLforDisplay.DBtoXMLforDisplay");
            throw new SQLException("init"+e);
        }
    }

    /**
     * Document lookup and query building can throw, but failures while running the query are only
     * logged, so out may hold a partial result.
     */
    public void parse(PrintWriter out, Hashtable hParam) throws Exception {
        Vector v = preParse(hParam);
        displayXML(v,out);
    }

    /**
     * Runs the same building steps, then fills hData with one array per dbfield instead of
     * printing.
     */
    public void parse(Hashtable hData, Hashtable hParam) throws Exception {
        Vector v = preParse(hParam);
        makeHashtable(v,hData);
    }

    /**
     * result tag내의 자식 field tag를 parsing 하여 Vector에 담는다. (자식field tag의 attribute)
     * @return = displayXML field 태그
     */
    private Vector parseDisplayXML() {
        String entry[] = null;
        Vector vStr = new Vector();

        try {
            NodeList elements = null;
            elements = doc.getElementsByTagName("field");

            //자식노드 field 태그의 Attribute를 구하여 vStr (Vector)에 넣는다.
            for (int i = 0; i < elements.getLength(); i++) {
                // Attributes are matched by name, so their sorted order does not matter; an absent
                // attribute leaves its slot null, e.g. a field with only name and dbfield yields
                // {name, dbfield, null, null}.
                Attr[] attrs = XMLUtil.sortAttributes(elements.item(i).getAttributes());
           
                entry = new String[4];
              
                for (int j = 0; j < attrs.length; j++) {
                    Attr attr = attrs[j];

                    if (attr.getNodeName().equals("name")) {
                        entry[0] = attr.getNodeValue();
                    } else if (attr.getNodeName().equals("dbfield")) {
                        entry[1] = attr.getNodeValue();
                    } else if (attr.getNodeName().equals("fieldtype")) {
                        entry[2] = attr.getNodeValue();
                    } else if (attr.getNodeName().equals("decode")) {
                        entry[3] = attr.getNodeValue();
                    }

                }
                // Every field element adds an entry in document order, which fixes the order of
                // the output columns.
                vStr.add(entry);
            }
            return vStr;
        } catch (Exception e) {
            // On failure the entries collected so far are returned, so the output may list fewer
            // fields.
            logger.error(e + " at DBtoXMLforDisplay.parseDisplayXML ");
        }
        return vStr;
    }
    
  

    /**
     * Indexed like paramNames: whether parameter i uses a like method, and its wildcard form with
     * the same 0, 1, 2 codes as iLike in makeWhere.
     */
    boolean bLikes[] = new boolean[10];
    int    likeTypes[] = new int[10];
    /**
     * query tag 내  select tag의 값을 구하고 where태그를 makeWhere() 호출시킨다.
     * @param - hParam Table
     */
    String sql;
    /**
     * Resets all per-query state first, because makeWhere appends to paramNames and the like
     * arrays through paramCount. The arrays hold ten slots, so an eleventh bound parameter throws
     * ArrayIndexOutOfBoundsException, which the catch below turns into IllegalStateException.
     */
    private void parseQuery(Hashtable hParam) {
        StringBuffer sbWhere = new StringBuffer();
        String select = null;
        String where = "where";
        paramNames = new String[10];
        fieldType = new String[10];
        paramCount = 0;
        bWhere = true; 
        String option = null;
        for( int i=0; i<bLikes.length; i++) 
            bLikes[i]=false;
        for ( int i=0; i<likeTypes.length; i++)
            likeTypes[i] = 0;  
        
        try {
            NodeList elements = null;

            //option tag를 구한다.
            elements = doc.getElementsByTagName("option");
            if(elements != null)
            	option = XMLUtil.getChildTextValue(elements.item(0));


            //select tag를 구한다. select tag의 CDATA 정보를 구한다.
            elements = doc.getElementsByTagName("select");
            // Only the first select element is used; its text starts the SQL.
            select = XMLUtil.getChildTextValue(elements.item(0));

            //where tag를 구한다.
            elements = doc.getElementsByTagName("where");
            // Without a where element the select text runs unchanged, and displayXML and
            // makeHashtable bind nothing.
            if (elements == null || elements.item(0) == null) {
                bWhere = false;
            } else {
                //where tag의 자식  expr, param, default tag를 구한다.   
                elements = elements.item(0).getChildNodes();
    
                for (int i = 0; i < elements.getLength(); i++) {
                    //expr, parm, default 태그중 한개 인식하여 sbWhere에 추가한다.
                    if (elements.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if (elements.item(i).getNodeName().equals("expr")) {
                            // 물리적으로 <expr></expr>로 감싸져있으므로 expr이 있으면 
                            // sbWhere에 makeWhere()의 결과를 넣고 나간다.
                            sbWhere.append(makeWhere(elements.item(i), null, hParam));
                            break;
                        } else {
                            // Other child elements, such as param or default placed directly under
                            // where, are appended one after another with no operator between them.
                            sbWhere.append(makeWhere(elements.item(i), null, hParam));
                        }
                    }
                }
                if (sbWhere.toString().length() != 0) {
                    // The keyword is added only when some condition produced text, so an expr
                    // whose parameters are all absent from hParam leaves the bare select.
                    sbWhere.insert(0, " " + where + " ");
                }
            }
        } catch (Exception e) {
            logger.error("" + e + " at DBtoXMLforDisplay.parseQuery ");
            throw new IllegalStateException(e + " at DBtoXMLforDisplay.parseQuery");
        }
        // Example: select text select * from t, a where group giving ( t.a = ? ) and option order
        // by a produce select * from t where ( t.a = ? ) order by a, with extra spaces.
        sql = (option == null)? select+sbWhere.toString() : select+sbWhere.toString()+" "+ option;
       
    }

    /**
     * Builds a two-level lookup: each code element's dbfield maps to a table of its child
     * elements' name to value, e.g. dbfield status with a child name 1 value Open lets displayXML
     * print Open for a status column holding 1. Any exception, such as a code element without
     * dbfield or a child without value (Hashtable rejects null keys and values), makes the whole
     * method return null.
     */
    private Hashtable parseCode() {
        Hashtable hRet = new Hashtable();
        try {
            NodeList elements = null;
            NodeList childNodes = null;
            String dbfield = null;
            elements =  doc.getElementsByTagName("code");
            if (elements == null) return null;
            for (int i=0; i < elements.getLength(); i++) {
                Hashtable hTemp = new Hashtable();
                Hashtable h = XMLUtil.AttributeToHashtable(elements.item(i).getAttributes());
                dbfield = (String) h.get("dbfield");
                childNodes = elements.item(i).getChildNodes();
                for (int j=0; j < childNodes.getLength(); j++){
                   if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                       if (DEBUG) logger.info(childNodes.item(j).getNodeName());
                       h = XMLUtil.AttributeToHashtable(childNodes.item(j).getAttributes());
                       hTemp.put((String) h.get("name"), (String) h.get("value")); 
                   }
                }
                hRet.put(dbfield, hTemp);
            } 
            return hRet;
        } catch (Exception e) {
            logger.error(e + " at DBtoXMLforDisplay.parseCode ");
            return null;
        }
    }

    /**
     * expr 와 param tag의 Attribute 정보를 취한다.
     * param tag 의 name 인수값을 hParam으로부터 구한다.
     * Recursive 기법 적용
     * @param Node - param tag
     * @param String - expr tag
     * @param Hashtable - Hashtable
     * @return String - sbWhere
     */
    private String makeWhere(Node node, String expr, Hashtable hParam) {
        if (node == null)
            return null;

        boolean bHaveParamDefault = false;

        String newExpr = null;
        newExpr = expr;
        StringBuffer sbWhere = new StringBuffer();
        String sFieldType = null;
        // expr tag
        if (node.getNodeName().equals("expr")) {
            
            // Only the first attribute after sorting supplies the joining operator, such as and;
            // its attribute name is not checked.
            Attr[] attrs = XMLUtil.sortAttributes(node.getAttributes());
            if (attrs.length == 0) {
               newExpr = null;
            } else {
               newExpr = attrs[0].getNodeValue();
            }

            // expr 태그의 자식 node를 구한다. 즉 expr과 default, param tag가 구해진다. (newExpr은 attribute 정보)
            NodeList children = node.getChildNodes();

            if (children != null) {
                int len = children.getLength();
                //expr이면, recursive하게 parameter를 조합한다. par1 and param2
                int exprCount = 0;
                int elementCount = 0;
                for (int i = 0; i < len; i++) {
                    if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        elementCount++;
                    }
                }
                // oldParam records whether a condition was already written, so the operator goes
                // only between conditions; children yielding null or empty text are skipped
                // entirely.
                String oldParam = null;
                for (int i = 0; i < len; i++) {
                    String tempParam = null;
                    if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        //makeWhere 호출한 값을 tempParam로 받는다.
                        if (exprCount == 0)
                            tempParam = makeWhere(children.item(i), newExpr, hParam);
                        

                        if (tempParam == null || tempParam.length() == 0) 
                            tempParam = null;

                        if (tempParam != null) {
                            if (oldParam == null) {
                                //첫 조건 앞에는 연산자를 붙이지 않는다.
                            } else {
                                sbWhere.append(" " + newExpr + " ");
                            }
                            sbWhere.append(tempParam);
                            oldParam = tempParam;
                        }
                    }
                }
            }
            // Parentheses keep nested groups intact, e.g. an or-expr over a and b inside an
            // and-expr with c gives ( ( a or b ) and c ) up to spacing; an expr with no surviving
            // child returns an empty string and vanishes from its parent.
            if (sbWhere.toString().length() != 0) {
                sbWhere.insert(0, " ( ");
                sbWhere.append(" ) ");
            }

        } else if (node.getNodeName().equals("default")) {
            // default text is copied into the SQL unchanged and binds nothing, so it is included
            // whatever hParam holds.
            sbWhere.append(XMLUtil.getChildTextValue(node));
        } else if (node.getNodeName().equals("param")) {
            String[] params = new String[3];  //table, dbfield, 비교연산자와 ?

            NamedNodeMap attrs = node.getAttributes();
            boolean bLike = false;
	        int     iLike = 0;  // for like iLike 0 : %like% , 1:%like, 2:like%
            boolean bSubQuery = false;
            String subQuery = null;
            String paramName = null;
            String paramValue = null;
            //param태그의 Attribute를 처리하여 param1 = ?과 같은 정보를 구성한다.
            for (int i = 0; i < attrs.getLength(); i++) {
                if (attrs.item(i).getNodeName().equals("name")) {
                    // A name absent from hParam, or mapped to an empty string, returns null so the
                    // whole condition is left out; otherwise the value is queued for the next ?
                    // position, matching the order conditions appear in the SQL.
                    if ((String) hParam.get(attrs.item(i).getNodeValue()) != null) {
                        paramName = attrs.item(i).getNodeValue();
                        paramValue = (String) hParam.get(paramName);
                        if (paramValue == null || paramValue.equals("") )
                            return null;
                        paramNames[paramCount++] = paramValue;
                    } else { 
                        return null;
                    }
                } else if (attrs.item(i).getNodeName().equals("table")) {
                    params[0] = attrs.item(i).getNodeValue();
                } else if (attrs.item(i).getNodeName().equals("dbfield")) {
                    // The leading dot joins table and column, so table t and dbfield a give t.a.
                    params[1] = "."+attrs.item(i).getNodeValue();
                } else if (attrs.item(i).getNodeName().equals("query")) {
                    // A query attribute replaces the comparison after the loop, so this param
                    // contributes table.dbfield followed by that text; the value from hParam is
                    // still queued for binding.
                    bSubQuery = true;
                    subQuery = attrs.item(i).getNodeValue();
                } else if (attrs.item(i).getNodeName().equals("method")) {
                    // like and %like% share code 0; the wildcard itself is added at bind time, not
                    // written into the SQL.
                    if (attrs.item(i).getNodeValue().equalsIgnoreCase("like") || attrs.item(i).getNodeValue().equalsIgnoreCase("%like%")) {
                        bLike = true;
                        iLike = 0;
                        params[2] = " like  ? ";
                    
                    } else if (attrs.item(i).getNodeValue().equalsIgnoreCase("%like")) {
                        bLike = true;
                        iLike = 1;
                        params[2] = " like  ? ";                   

                    } else if (attrs.item(i).getNodeValue().equalsIgnoreCase("like%")) {
                        bLike = true;
                        iLike = 2;
                        params[2] = " like  ? ";
                    } else {
                        
                        // Any other method text becomes the operator, e.g. method >= gives >=
                        // followed by a placeholder.
                        params[2] = " " +attrs.item(i).getNodeValue() +" ? " ;
                    }
                } else if (attrs.item(i).getNodeName().equals("fieldtype")) {
                    sFieldType = attrs.item(i).getNodeValue();
                    // paramCount points at this parameter's slot only if name has not been read
                    // yet; the assignment after the loop stores sFieldType at paramCount - 1, the
                    // slot name filled, whatever the attribute order.
                    fieldType[paramCount] = sFieldType;
                }
            }
            if (paramName != null) fieldType[paramCount - 1] = sFieldType;
            if (bSubQuery) {
                params[2] = " "+ subQuery;
            }
            if (bLike) {
                
                // Like flags go to the slot this value took in paramNames, so binding can add the
                // wildcard to the matching value.
                bLikes[paramCount-1] = true;
                likeTypes[paramCount-1] = iLike;
            }         
            // Output is table, dotted dbfield and comparison in that order, e.g. table t, dbfield
            // a, method like give t.a like ?.
            for (int k = 0; k < 3; k++) {
                sbWhere.append(params[k]);
            }
        }
        return sbWhere.toString();
    }
   
    
    /**
     * Returns src unchanged unless the Cipher property is set and not off, the decode attribute is
     * y in any case, and src is not null; then SSCipher picks the routine: a separate xCryption
     * routine when SSCipher is set and not off, xCryption.decrypt otherwise.
     */
    private String decode(String chkDecode, String src) {
        if (prop.getString("Cipher") != null 
            && !prop.getString("Cipher").trim().equalsIgnoreCase("off")) {
            if (chkDecode != null && chkDecode.length() >= 1 
                && chkDecode.equalsIgnoreCase("y")&& src != null) {
                if (prop.getString("SSCipher") != null 
                    && !prop.getString("SSCipher").trim().equalsIgnoreCase("off"))
                    return xCryption.samsung_decrypt(src);
                else
                    return xCryption.decrypt(src);
            }
        }
        return src;
    }
    
    
    /**
     * Runs the SQL built by parseQuery and prints each row as a record element with one child per
     * field entry, in field order.
     */
    private void displayXML(Vector v, PrintWriter out) {
        iResultSet rs = null;
        iConnection con = null;
    	iPreparedStatement pstmt = null;
    	if (DEBUG) logger.info("xml sql :"+this.sql);
        try {

            // 최종적으로 출력이 완료되면 Connection이 해제된다.
            if (prop.getString("Sql", Property.CONFIG_MSG).toUpperCase().equals("SYBASE")) {
                // sybase DBS Isolation level 조절
                this.sql = this.sql.trim();
            	// The check compares the last 14 characters, the length of AT ISOLATION 0, so a
            	// SQL text shorter than 14 characters throws here and is logged by the catch
            	// below.
            	if (this.sql.substring(this.sql.length() - 14, this.sql.length()).toUpperCase().equals("AT ISOLATION 0") || this.sql.indexOf("NVSERVERINFO") != -1) {
            	} else {
            		this.sql = this.sql + " AT ISOLATION 0";
            	}
            }

            // Code labels are read from the same document on every call; a null result only
            // disables label replacement.
            Hashtable hName = parseCode();
            con = pCon.getIConnection();
            pstmt = con.prepareStatement(this.sql);
    		
    		// Parameter i fills placeholder i+1 because paramNames was filled in the order the
    		// conditions were written.
    		if (bWhere) {
    		    for (int i=0; i< paramCount; i++) {
    			    // Example: value abc with surrounding spaces is trimmed, then bound as %abc%,
    			    // %abc or abc% for like codes 0, 1 and 2.
    			    if (bLikes[i] ) {
                        if (likeTypes[i] == 0) {
    			           pstmt.setString(i+1,  "%"+paramNames[i].trim() + "%" );
                        } else if (likeTypes[i] == 1) {
                           pstmt.setString(i+1,  "%"+paramNames[i].trim());
                        } else {
                           pstmt.setString(i+1,  paramNames[i].trim() + "%");
                        }
    			    } else {
    			        // An int fieldtype binds through Integer.parseInt, so a non-numeric value
    			        // throws NumberFormatException, which the catch logs before any row is
    			        // printed.
    			        if (fieldType[i] != null && fieldType[i].equalsIgnoreCase("int")) {
    			            pstmt.setInt( i+1, Integer.parseInt(paramNames[i].trim()) );	
    			        } else {
    			            pstmt.setString(i+1, paramNames[i].trim());
    			        }
    			    }
    		    }
    		}
        	
            if (DEBUG) logger.info("join sql : "+this.sql);
            rs = pstmt.executeQuery();
            String result = null; 
            while (rs.next()) {
                result = null;
                out.println("<record>");
                for (int i = 0; i < v.size(); i++) {
                    String[] entry = (String[]) v.elementAt(i);
                    // Fields with a non-long fieldtype print the code-table label looked up by
                    // dbfield and column value, or the column value when no label exists. Fields
                    // without a fieldtype print the column value,
                    // passed through decode.
                    if (entry[2] != null && entry[2].length() >= 1) {
                        if (entry[2].equalsIgnoreCase("long")) {
                            // long fields are read through getLongString with the LongMethod
                            // property, then passed through decode.
                            if ((result = rs.getLongString(entry[1],prop.getString("LongMethod"))) == null) {
                                // A SQL NULL prints as an empty element such as <title/>, with no
                                // CDATA section.
                                out.print("<"+entry[0]+"/>" );
                            } else {
                                out.print("<"+entry[0]+">");
                                // decode attribute에 따라 복호화
                                out.print("<![CDATA[");
                                out.print(decode(entry[3],result));
                                out.print("]]>");
                                out.println("</"+entry[0]+">");   
                            }
                        } else {
                            if ((result = rs.getString(entry[1])) == null) {
                                out.print("<"+entry[0]+"/>" );
                            } else {
                                out.print("<"+entry[0]+">");
                             
                                // Labels are found by dbfield, then by the exact column string, so
                                // a value with padding or different case finds no label and prints
                                // as is.
                                Hashtable hValue = (hName == null) ? null : (Hashtable) hName.get(entry[1]);
                                String label = (hValue == null) ? null : (String) hValue.get(result);
                                // code 태그에 정의된 값으로 치환하여 출력
                                out.print("<![CDATA[");
                               	out.print(label == null ? result : label);
                               	out.print("]]>");
   
                             	out.println("</"+entry[0]+">"); 
                            }
                        }
                    } else {
                        if ((result = rs.getString(entry[1])) == null) {
                            out.print("<"+entry[0]+"/>" );
                        } else {
                            out.print("<"+entry[0]+">");
                            // decode attribute에 따라 복호화
                            out.print("<![CDATA[");
                            out.print(decode(entry[3],result));
                            out.print("]]>");
                            out.println("</"+entry[0]+">");  
                        }
                    }
                }
                out.println("</record>");
                 
            }
        } catch (Exception e) {
            // Errors are only logged; the caller gets no exception, and records already printed
            // stay in out.
            logger.error(e + " at DBtoXMLforDisplay.displayXML");
        } finally {
            // Each close runs in its own try, so a failure, or a null rs or pstmt when the query
            // never ran, cannot stop the connection from being freed.
            try { rs.close(); } catch (Exception ee) {logger.error(ee);}
            try { pstmt.close(); } catch (Exception ee) {logger.error(ee);}
            rs = null;
            pstmt = null;
            try { this.pCon.freeIConnection(con); } catch (Exception ee) {logger.error(ee);}
        }

    }
    

    /**
     * Runs the same SQL as displayXML but collects raw column values. Like parameters are always
     * wrapped as %value% whatever their likeTypes code, every value is bound as a string, and
     * neither decode nor code labels apply.
     */
    private void makeHashtable(Vector v, Hashtable hData) {
        iResultSet rs = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;

        try {
            con = pCon.getIConnection();
            pstmt = con.prepareStatement(sql);
           
            if (bWhere) {
                for (int i=0; i< paramCount; i++) {
                    if (bLikes[i]) {
                        pstmt.setString(i+1,  "%"+paramNames[i].trim() + "%" );
                    } else {
                        pstmt.setString(i+1, paramNames[i].trim());  
                    }

                }
            }
    
            rs = pstmt.executeQuery();
            String result = null; 

            // SQL이 실행되면서 컬럼명이 field라 정의된곳에 값이 채워짐.
            // hData에는 각각의 field를 key로 하는 value를 값으로 가지는 Vector를 삽입.
            for(int i =0; i<v.size() ; i++) {
                String [] entry = (String []) v.elementAt(i);
                    // Keys are dbfield names, not the field name attribute; a key already in hData
                    // is replaced by an empty Vector.
                    hData.put(entry[1] , new Vector());
            }
            // Each row appends one value per field, nulls included, e.g. two rows with id holding
            // 7 and null end as id mapped to an array of 7 and null.
            while (rs.next()) {
                result = null;   
                for (int i = 0; i < v.size(); i++) {
                    String[] entry = (String[]) v.elementAt(i);
                    if (entry[2] != null && entry[2].equalsIgnoreCase("long")) {
                        result = rs.getLongString(entry[1],prop.getString("LongMethod"));
                    } else {
                        result = rs.getString(entry[1]);
                    } 
                    ((Vector) hData.get(entry[1])).add(result);
                }
            }
            // 각 field의 Vector를 배열로 바꾸어 다시 담는다.
            Vector tempVector=null;
            // The Vectors are swapped for arrays from GeneralUtil.vectorToArray only after all
            // rows are read, since rows are appended to the Vectors.
            for (int i = 0; i < v.size(); i++) {
                String[] entry = (String[]) v.elementAt(i);	
                tempVector = (Vector)hData.remove(entry[1]);
                hData.put(entry[1] , GeneralUtil.vectorToArray(tempVector) );
            }
        } catch (Exception e) {
            // On failure hData may be left with Vectors rather than arrays, or with only some
            // keys.
            logger.error(e + " at DBtoXMLforDisplay.makeHashtable");
        } finally {
            try { rs.close(); } catch (Exception ee) {logger.error(ee);}
            try { pstmt.close(); } catch (Exception ee) {logger.error(ee);}
            try { this.pCon.freeIConnection(con);} catch (Exception ee) {logger.error(ee);}
            
            rs = null;
            pstmt = null;
            
        }
    }

    /**
     * Looks up the query document by the _app and _part entries of hParam, builds the SQL and bind
     * state, then returns the field entries; both parse methods rely on this order.
     */
    private Vector preParse(Hashtable hParam) throws Exception {
        if (DEBUG) {
            logger.info("==Debuging at DBtoXMLforDisplay.preParse");
            logger.info(((String) hParam.get("_app")) + " // " +  ((String) hParam.get("_part")));
        }
        // The document is fetched per call, so one instance can serve different queries in turn.
        this.doc = xmlManager.getDocument(PooledXMLManager.SELECT, (String) hParam.get("_app"),(String) hParam.get("_part"));
        
        this.parseQuery(hParam);
        return  this.parseDisplayXML(); 
    }


    /**
     * Builds a document from xml with a parser factory loaded by class name, then runs only
     * parseQuery and parseCode: the SQL stays in the sql field unexecuted and the code table is
     * discarded.
     */
    public void testParse(Hashtable hParam, String xml) throws Exception {
   	    DOMParserFactory parser = null;
   	    try {
    		    // A loading failure is logged and rethrown as a plain Exception.
    		    parser = (DOMParserFactory) Class.forName("com.ralbefen.common.xutil.xml.SunDOMParserFactory").newInstance();
    	    } catch (Exception e) {
    	        logger.error(e+""+" DBtoXMLforSelect.doGet ");
    	        throw new Exception(e + " at DBtoXMLforDisplay.preParse ");
    	    }
	        doc = parser.createDocument(xml);
	        this.parseQuery(hParam);
	        this.parseCode();
    }


    public static void main(String[] args) throws Exception {
       
        // Uses a null application name and a single grp_cd parameter, passing a file location as
        // the xml argument.
        DBtoXMLforDisplay dis = new DBtoXMLforDisplay(null);
        Hashtable hash = new Hashtable();
        hash.put("grp_cd", "id");
        dis.testParse(hash, "C:/test.xml");
    }
    
    
}
