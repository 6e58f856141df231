package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.xutil.pool.PooledConnection;
import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.pool.PooledObject;
import com.ralbefen.common.xutil.pool.PooledWorker;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;
import com.ralbefen.common.xutil.xml.DBtoXMLforSave;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
	<code>ServletBeanFactory</code>는 Servlet 실행하는 함수를 가진 클래스.
 */

public class ServletBeanFactory extends HttpServlet {
	static Logger logger = Logger.getLogger(ServletBeanFactory.class);
	private Property prop = null;	
	private PooledBuilderManager poolBDManager;
	
	public ServletBeanFactory() throws Exception{	
		init();
	}
	
	public void init() throws ServletException {
		prop = PropertyManager.instance().getProperty();
		PooledObject.LOG = true;
		// builder pool을 관리하는 객체를 가져온다.
		poolBDManager = PooledBuilderManager.instance();	
	}
	
	/**
	 * builder의 xmlDisplay를 실행한다.
	 * @param out xml문서를 리턴하는데 사용되는 PrintWriter
	 * @param hash table과 key 정보가 넘어오는 Hashtable
	 * @param builder 수행할 builder
	 * @exception Exception
	 * @see ServletBeanBuilder#xmlDisplay(PrintWriter,Hashtable)
	 */
	private void xmlDisplay(PrintWriter out, Hashtable hash, ServletBeanBuilder builder) throws Exception {
		builder.xmlDisplay(out, hash);
	}
	
	/**
	 * _param이 xml인 경우에는 DBtoXMLforSave를 초기화하여 builder의 save(DBtoXMLforSave, HttpServletRequest)를 수행하고,
	 * 그 외의 경우에는 builder의 save(HttpServletRequest)를 수행한다.
	 * @param req iHttpServletRequest 정보 (사용자가 입력한 정보)
	 * @param builder 수행할 builder
	 * @exception Exception
	 * @see ServletBeanBuilder#save(HttpServletRequest)
	 * @see DBtoXMLforSave
	 */
	private ServletBeanStatus save(HttpServletRequest req, ServletBeanBuilder builder) throws Exception {
		if( req.getParameter("_param") != null && req.getParameter("_param").equalsIgnoreCase("xml")) {
			DBtoXMLforSave xmlSave = new DBtoXMLforSave();
			iConnection con = null;
			PooledConnection pCon = PooledDBManager.instance().getPooledConnection(req.getParameter("_app"));
			try {
				con = pCon.getIConnection();
				xmlSave.init(con, req.getParameter("_app"), prop.getString("LongMethod"), prop.getString("LongCharset"), prop.getString("DOMParserFactory"));
				return builder.save(xmlSave, req);
			} catch (Exception e) {
				throw new Exception(e + " at ServletBeanFactory.save ");
			} finally {
				try {
					pCon.freeIConnection(con);
				}catch(Exception e){}
			} 
		}
		return builder.save(req);
	}
	
	/**
	 * 저장하고자 하는 값을 Bean에 설정하고 결과적으로 Bean 정보를 사용저에게 전송하고, 이에 대하여
	 * javascript에서 특정 동작을 수행하도록 하는 정보를 정의한다.
	 * @param out xml문서를 리턴하는데 사용되는 PrintWriter
	 * @param partName 구분자 (uri에 _part값으로 전달된 값)
	 * @param status builder를 수행한 결과 값
	 * @param builder 수행할 builder
	 * @exception Exception
	 * @see ServletBeanBuilder#returnDisplay
	 */
	private void returnDisplay(PrintWriter out, String partName, ServletBeanStatus status, ServletBeanBuilder builder) throws Exception {
		builder.returnDisplay(out, partName, status);
	}
	
	/**
	 * Post 방식의 실행.
	 * 실제 Post의 기능은 Get과 동일하다.
	 * @param req HttpServletRequest값 
	 * @param res HttpServletResponse값
	 * @exception ServletException, IOException
	 * @see doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doPost (HttpServletRequest req, HttpServletResponse res) 
	throws ServletException, IOException   {
		doGet(req,res);                                  
	}
				
	/**
	 * Get 방식의 실행. <br>
	 * _debug가 없거나 debug 로깅이 꺼진 경우 session의 agent 정보가 유효한지 검사한다.<br>
	 * _app, _builder 구분자로 builder를 pool에서 가져와서, _mode가 display인 경우에는 XML을 출력하고,
	 * 그 외의 경우에는 save를 수행한 후 그 결과를 출력한다.
	 * @param req HttpServletRequest값 
	 * @param res HttpServletResponse값
	 * @exeption ServletException, IOException
	 * @see PooledBuilderManager#setPooledObject(PooledWorker, String, String)
	 * @see PooledWorker#initObject
	 * @see #xmlDisplay(PrintWriter, Hashtable, ServletBeanBuilder)
	 * @see #save(HttpServletRequest, ServletBeanBuilder)
	 * @see #returnDisplay(PrintWriter, String, ServletBeanStatus, ServletBeanBuilder)
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse res)
	throws ServletException, IOException   {
		iHttpServletRequest req = new iHttpServletRequest(request);
		
		ServletBeanBuilder builder = null;
		if("display".equalsIgnoreCase(req.getParameter("_mode"))) {
    		res.setContentType("text/xml");
		} else if (req.getParameter("imas_tr") != null && req.getParameter("imas_tr").equals("ajax"))         
			res.setContentType("text/xml");
		else 
			res.setContentType("text/html");
		
		PrintWriter out = new PrintWriter(res.getOutputStream());
		
		//debug mode
		if(req.getParameter("_debug") == null || !logger.isDebugEnabled()) {
			//session check
			HttpSession hSession = req.getSession(true);
			Session agent = (Session)hSession.getAttribute("agent");
			if(agent == null || !agent.isValid()) {
				out.println("<records>");
				out.println("Session is not valid!!!");
				out.println("</records>");
				out.close();
				return;
			}
		}

		try {
			//builderFactory에서 pooling 된 객체를 가져옴
			builder = poolBDManager.getObject(req.getParameter("_app"), req.getParameter("_builder"));
			//builderFactory에서 builder 객체를 찾아 pooledBuilder에 등록
			poolBDManager.setPooledObject((PooledWorker)builder, req.getParameter("_app"), req.getParameter("_builder"));
			//builder 초기화(BDPool())
			((PooledWorker)builder).initObject(null);
			//mode가 display인 경우와 save mode가 따로 실행
			if("display".equalsIgnoreCase(req.getParameter("_mode"))) {
				out.println(prop.getString("XMLEncoding"));          
				out.println("<records>");
				xmlDisplay(out, ServletUtil.parameterToHashtable(req), builder);
				out.println("</records>");
			} else  if (req.getParameter("imas_tr") != null && req.getParameter("imas_tr").equals("ajax"))         
				returnDisplay(out, req.getParameter("_part"), save(request, builder), builder);
			else
				returnDisplay(out, req.getParameter("_part"), save(req, builder), builder);
			out.close();
        } catch(Exception e) {
        	logger.error(e + " at com.imas.builder." +req.getParameter("_app") + "." + req.getParameter("_builder") + "(part = " +req.getParameter("_part")  +")");
			throw new ServletException("Exception at com.imas.builder." +req.getParameter("_app") + "." + req.getParameter("_builder") + "(part = " +req.getParameter("_part")  +")");
        } finally {
        	try {
        		((PooledWorker)builder).freePooledObject();
        	} catch(Exception e){}		
        }
	}
}
