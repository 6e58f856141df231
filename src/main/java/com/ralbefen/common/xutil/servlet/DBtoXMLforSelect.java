/*
 * Serves a request by loading an XML descriptor, building a parameterized SELECT from it, running
 * it on a pooled connection and streaming the rows back as XML. doGet parses the descriptor named
 * by the xml parameter into doc. parseQuery then builds the SQL and fills paramNames, paramCount,
 * bLikes and bWhere. parseDisplayXML reads the output columns, and displayXML binds the collected
 * values and writes through pout. These steps share instance fields, so doGet is synchronized and
 * must run them in this order.
 */
package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.sql.iStatement;
import com.ralbefen.common.xutil.pool.PooledConnection;
import com.ralbefen.common.xutil.xml.DOMParserFactory;
import com.ralbefen.common.xutil.xml.XMLUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  <code>DBtoXMLforSelect</code>는 File을 Parsing하여 해당 Query를 구하고
 *       DB를 접속하며 구해진 결과 Field를 가변적으로 처리할수 있도록 하고, 
 *       fieldtype이 long인 긴 string도 받아서
 *       XML로 Browser에 return한다.
 * @see Servlet
 * 
 */


public class DBtoXMLforSelect extends HttpServlet {
	static Logger logger = Logger.getLogger(DBtoXMLforSelect.class);	
	/**
	 * When true, the SQL text and the long or plain branch of each column are logged at error
	 * level.
	 */
	public static boolean DEBUG = false;	


	/**
	 * 
	 *	select 해오는 결과 Field를 가변적으로 처리할수 있게 하는 함수.
	 *  @return results Vector형태의 정보가 있는 String [3]의 결과값
	 */
	public Vector parseDisplayXML(){
		String[] result = null;
		// Each field element yields a String[3] of name, dbfield and fieldtype, matched by
		// attribute name, so attribute order does not matter; an absent attribute leaves its slot
		// null. Example: <field name="title" dbfield="TITLE"/> gives {"title","TITLE",null}, which
		// displayXML reads with getString.
		Vector results = new Vector();
		try {
			org.w3c.dom.NodeList  list = null;
			Attr[] attrs = null; 
			list = doc.getElementsByTagName("field");      
			for(int i =0; i<list.getLength(); i++) {
				attrs = XMLUtil.sortAttributes(list.item(i).getAttributes());
				result = new String[3];	
				for(int j = 0; j <attrs.length; j++){           
					Attr attr = attrs[j];
					if(attr.getNodeName().equals("name"))
						result[0] = attr.getNodeValue();
					else if(attr.getNodeName().equals("dbfield"))
						result[1] = attr.getNodeValue();
					else if(attr.getNodeName().equals("fieldtype"))
						result[2] = attr.getNodeValue();
				}
				results.add(result);				
			}   
			return results;
		} catch (Exception e)    {
			// On an exception, the fields collected before it are still returned.
			logger.error("",e);
		}
		return results;
	}	
	
	/**
	 * Per-placeholder flag, indexed like paramNames: true makes displayXML wrap the bound value in
	 * % for a like match.
	 */
	boolean [] bLikes = new boolean[10];
	
	/**
	 * Descriptor of the current request, replaced by doGet on each call and read by parseQuery,
	 * makeWhere and parseDisplayXML.
	 */
	private  Document doc;
	private PooledConnection pCon;

	/**
	 * 
	 *  해당 where 조건문을 Parsing하여 prepared Statement로 사용할수 있도록
	 *  SQL Query return한다.
	 *  @param req post방식으로 넘어온  HttpServletRequest      
	 *  @return string select count(*) from oms_bounce where send_key=? and bounced_seq=?
	 */
	public String parseQuery(HttpServletRequest req){
		StringBuffer sbWhere = new StringBuffer();
		String select = null;
		String where  = "where";
		// Resets the per-request binding state, because the servlet instance and these fields are
		// reused across requests.
		paramNames = new String[10];
		paramCount = 0;
		bWhere = true;
		for(int i = 0; i< bLikes.length; i++)
			bLikes[i] = false;
		try {
			org.w3c.dom.NodeList  list  = null;

			list = doc.getElementsByTagName("select");
			// Only the text of the first select element is used, as the query head.
			select = XMLUtil.getChildTextValue(list.item(0));
			list = doc.getElementsByTagName("where");
			
			// Without a where element, bWhere turns off and displayXML binds no parameters.
			if( list == null || list.item(0) == null){
				bWhere = false;				
			} else {
				list = list.item(0).getChildNodes();
				for(int j = 0; j < list.getLength(); j++) {
					// Only the first expr child of where is expanded; later siblings are not read.
					if(list.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && list.item(j).getNodeName().equals("expr")) {
						sbWhere.append(makeWhere(list.item(j),null,req));
						break;
					}
				}
				// If every term was dropped, the expression is empty and no where keyword is
				// added. Example: head "select * from t" and a single term "t.a = ? " return
				// "select * from t where t.a = ? ".
				if(sbWhere.toString().length() != 0)
					sbWhere.insert(0," where ");					
			}
		} catch (Exception e)    {
			logger.error("",e);
		}
		return select+ sbWhere.toString();
	}

	/***************************************************************************************/
	/**
	 * 
	 *  해당 where조건문을 만들어주는 함수이다.
	 *  @param node where 조건을 담고 있는 XML Node
	 *  @param expr 상위 expr의 연산자 값
	 *  @param req post방식으로 넘어온  HttpServletRequest      
	 *  @return string select count(*) from oms_bounce where send_key=? and bounced_seq=?
	 */


	public String makeWhere(org.w3c.dom.Node node, String expr, HttpServletRequest req){
		// Recursive. A null return (null node, or a named request value that is missing) makes the
		// enclosing expr leave that term out.
		if(node == null) return null;
		String newExpr = null;
		newExpr = expr;
		StringBuffer sbWhere = new StringBuffer();			

		org.w3c.dom.NodeList  list  = null;
		Attr[] attrs = null;
		String[] params = null;
		if(node.getNodeName().equals("expr")){
			// The value of the first attribute after sorting is used as the operator that joins
			// this expr's terms, whatever that attribute is named.
			attrs = XMLUtil.sortAttributes(node.getAttributes());
			if(attrs.length == 0) 
				newExpr = null;
			else 
				newExpr = attrs[0].getNodeValue();

			list = node.getChildNodes();
			if(list != null) {
				int len = list.getLength();
				int exprCount = 0;
				int elementCount = 0; //element 수

				for(int i =0; i < len; i++)	{
					if(list.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
						elementCount++;
				}

				// oldParam records that a term was already written, so the operator goes only
				// between non-empty terms. Example: children giving "a.x = ? ", null and "a.y like
				// ? " under and produce "a.x = ? " + " and " + "a.y like  ? ".
				String oldParam = null;
				for(int i = 0; i < len; i++) {
					String tempParam = null;
					if(list.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
						tempParam = makeWhere(list.item(i), newExpr,req) ;
						if(tempParam == null || tempParam.length() == 0) //element는 존재하나... 뿌릴 값이 없으면...
							tempParam = null;
						if(tempParam != null){
							if(oldParam != null){
								sbWhere.append(" " +newExpr + " ");          //새로운 element의 추가값을 추가한다.					
							}    
							sbWhere.append(tempParam);   //기존값을 추가한다.					
							oldParam = tempParam;
						}
					}
				}
			}
		}
		else if(node.getNodeName().equals("default")){
			// A default element adds its literal text with no placeholder, so it records nothing
			// in paramNames.
			sbWhere.append(XMLUtil.getChildTextValue(node));
		}else if(node.getNodeName().equals("param")){
			// params holds the table, the dot-prefixed dbfield and the operator with its
			// placeholder, appended in that order.
			params = new String[3];
			NamedNodeMap  attrs1 = node.getAttributes();
			boolean bLike = false;
			boolean bSubQuery = false;
			String subQuery = null;
			for(int i = 0; i < attrs1.getLength(); i++)	{
				if(attrs1.item(i).getNodeName().equals("name")) {
					// The request value is recorded at paramCount, so binding slots follow the
					// order in which makeWhere meets param elements in the document.
					if(req.getParameter(attrs1.item(i).getNodeValue()) == null) return null;
					paramNames[paramCount++] =  req.getParameter(attrs1.item(i).getNodeValue());
				}
				else if(attrs1.item(i).getNodeName().equals("table"))
					params[0] = attrs1.item(i).getNodeValue();
				else if(attrs1.item(i).getNodeName().equals("dbfield"))
					params[1] = "." + attrs1.item(i).getNodeValue();
				else if(attrs1.item(i).getNodeName().equals("query")){
					// A query attribute overrides method, because params[2] is overwritten after
					// the loop.
					bSubQuery = true;
					subQuery = attrs1.item(i).getNodeValue();											
				}
				else if(attrs1.item(i).getNodeName().equals("method")){
					if( attrs1.item(i).getNodeValue().equals("like")){
						bLike = true;
						params[2] = " like  ? ";		
					}
					else if( !attrs1.item(i).getNodeValue().equals("like"))
						params[2] = " " + attrs1.item(i).getNodeValue() + " ? ";
				}
			}
			if(bSubQuery){
				params[2] =  " " + subQuery;
			}
			// Marks the slot just recorded, so displayXML binds that value as %value%.
			if(bLike) bLikes[paramCount-1] = true;					
			for(int i = 0; i < 3; i++){
				sbWhere.append(params[i]);
			}
		}
		return sbWhere.toString();
	}	/***************************************************************************************/

/***************************************************************************************/
	/**
	 * 
	 *  해당 쿼리를 실행하여 받은 결과값을 XML형태로 출력한다.
	 *  fieldtype이 long인 field는 getLongString을 사용해서 값을 받는다.
	 *  @param sql prepared Statement와 같은 형태로 바뀐 SQL문
	 *  @param v 출력할 field 정보 (name, dbfield, fieldtype)
	 *  @param req post방식으로 넘어온  HttpServletRequest       
	 */
/***************************************************************************************/
	int paramCount;
	/**
	 * Request values, one per placeholder in document order. With bLikes, it is filled by
	 * makeWhere and read by displayXML.
	 */
	String[] paramNames;
	public void displayXML(String sql, Vector v, HttpServletRequest req) {
		iStatement          stmt    = null;
        iResultSet             rs      = null;  //결과값을 얻어낸다.
        iConnection		 con = null;
        iPreparedStatement	pstmt = null;

		if( DEBUG)
			logger.error("sql : " +sql);
        try {
        	con = pCon.getIConnection();

			pstmt = con.prepareStatement(sql);		
			// Values are trimmed before binding, and like values are wrapped. Example: " ab "
			// binds as "%ab%" for like and as "ab" otherwise.
			if( bWhere ) {
				for(int i =0; i<paramCount; i++) {
					if(bLikes[i]) {
						pstmt.setString(i+1, "%" + paramNames[i].trim() + "%");	
					} else {
						pstmt.setString(i+1, paramNames[i].trim());
					}
				}
			}
			
			rs = pstmt.executeQuery();  //각각적 tag값들을 이용하여 XML형태로 return 한다.
			// The XMLEncoding property supplies the declaration line printed before the records
			// root.
			pout.println(prop.getString("XMLEncoding"));
			pout.println("<records>");        
            String result=null;
			while (rs.next()) {
				result = null;
				pout.println("<record>");
				for(int i = 0; i < v.size(); i++) {
					String[] arr = (String[])v.elementAt(i);
					// Fields typed long (case-insensitive) are read with getLongString using the
					// configured LongMethod; all others use getString by dbfield name.
					if(arr[2] != null  && arr[2].equalsIgnoreCase("long")){
						if (DEBUG ) logger.error("long");
						result=rs.getLongString(arr[1],prop.getString("LongMethod"));
						if(result == null){
							// A null column prints an empty element; other values are written
							// inside CDATA instead of being escaped.
							pout.print("<"+arr[0]+"/>");
						}else {
							pout.print("<"+arr[0]+">");
							pout.print("<![CDATA[");
							pout.print( result);
							pout.print("]]>");	
							pout.println("</"+arr[0]+">");
						}	
					}else{
						if (DEBUG ) logger.error("no long");
						 result=rs.getString(arr[1]);
						
						if(result == null){
							pout.print("<"+arr[0]+"/>");
						}else {    //result=null인경우 result의 lenth를 조사할수 없으므로..
							pout.print("<"+arr[0]+">");
							pout.print("<![CDATA[");
							pout.print(result);
							pout.print("]]>");	
							pout.println("</"+arr[0]+">");
						}	
					}
				}
				pout.println("</record>");
			}
			pout.println("</records>");
        }
        catch(Exception e) {
                e.printStackTrace(System.err);
        }
        finally {
        	// Each close is in its own try, so a failure in one still returns the connection to
        	// the pool.
        	try{
        		if(rs != null) rs.close();
        	} catch(Exception e){
        		logger.error(e);
        	}
        	try{
        		if(pstmt != null) pstmt.close();
        	} catch(Exception e){
        		logger.error(e);
        	}
        	try{
        		pCon.freeIConnection(con);
        	} catch(Exception e){
        		logger.error(e);
        	}
	    }
	}
	/***************************************************************************************/
	
	private boolean bWhere = true;
	/**
	 * Writer of the current response, set by doGet before displayXML prints to it.
	 */
	PrintWriter pout = null;
	private ServletProperty prop;
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		try {
			prop = ServletProperty.instance();
			pCon = prop.PoolManager;
			// Initialization fails when the property singleton has no pool manager, so no request
			// runs without a connection source.
			if(pCon == null) {
				logger.error("Not find resource bundle");
				throw new ServletException("init Not find resource bundle");
			} 
			
	    } catch (Exception e)  {
	    	throw new ServletException("init" + e);
	    }
	}


	public void doPost (HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException   {
		doGet(req,res);
	}

	/**
	 * Synchronized because doc, pout and the binding fields are per instance and shared by every
	 * request.
	 */
	public synchronized void doGet (HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException   {
		res.setContentType("text/xml");
		PrintWriter out = new PrintWriter(res.getOutputStream());
		this.pout   = out;

		DOMParserFactory parser = null;
		String sql =null;
		Vector v ;
		
		String xmlName = req.getParameter("xml");
		// A descriptor name containing .. is answered with 400 before it is joined into
		// XMLLoc/select/<name>.xml.
		if(xmlName != null && xmlName.indexOf("..") >= 0) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		try {
			// The parser class is loaded by name from the DOMParserFactory property on every
			// request.
			parser = (DOMParserFactory)(Class.forName(prop.getString("DOMParserFactory"))).newInstance();
			doc = parser.createDocument(prop.getString("XMLLoc") + "/select/" +xmlName + ".xml");
		} catch (Exception e){
			logger.error(e+" DBtoXMLforSelect.doGet ");
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}		
		
		sql = parseQuery(req);			
		v = parseDisplayXML();
		displayXML(sql, v, req);
		// Closing the writer flushes everything that displayXML printed.
		out.close();
	}
}
