package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.xml.DBtoXMLforSave;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>ServletBeanBuilder</code>는 servlet Bean Builder class의 interface를 정의함.
 * @see ServletBeanBuilder
 */
public interface ServletBeanBuilder{
	public final boolean MULTI=true, ONE=false;
	public Hashtable getDatas() throws SQLException;
	/**
	 * 전달되어 오는  Hashtable 정보를 이용하여 Bean 정보를 설정할 수 있
	 * @param hParams table과 key 정보가 넘어오는 Hashtable
	 * @return 	values Bean 정보를 가지는 Hashtable
	 */
	public Hashtable getDatas(Hashtable hParams) throws SQLException;	
	
	/**
	 * xmlBuilder가 수행이 끝나면 실행하는 close 함수
	 * @param part parameter에 정의된 _part 정보 
	 */
	public void close(String part);
	
	/**
	 * _mode가 display인 경우에 <br>
	 * xml 형식으로 결과를 뿌리는 경우에 사용
	 * @param out xml문서를 리턴하는데 사용되는 PrintWriter
	 * @param hParams table과 key 정보가 넘어오는 Hashtable
	 */
	public void xmlDisplay(PrintWriter out, Hashtable hParams) throws Exception;
	
	/**
	 * 값을 Bean에 설정하고 DB에 update하는 등의 작업을 수행하는 save 함수
	 * @param req iHttpServletRequest 정보 (사용자가 입력한 정보)
	 */
	public ServletBeanStatus save(HttpServletRequest req);
	
	/**
	 * _param 구분자가 xml로 지정된 경우 DB와 XML 간의 copy 정보를 이용하여 값을 설정하여 저장하는 함수
	 * XML 문서를 이용하여 자동 저장을 수행하는 경우에는 xmlBuilder가 아닌 save함수를 내부적으로 재정의하여
	 * 사용하는데, 이때 xml File 정보를 Bean에 설정하거나, DB에 값을 저장하고자하는 경우 사용하는 함수
	 * @param xmlSave DB와 XML 간의 copy 관련 작업을 수행한 class
	 * @param req iHttpServletRequest 정보 (사용자가 입력한 정보)
	 */
	public ServletBeanStatus save(com.ralbefen.common.xutil.xml.DBtoXMLforSave xmlSave, HttpServletRequest req);
	
	/**
	 * 저장하고자 하는 값을 Bean에 설정하고 결과적으로 Bean 정보를 사용저에게 전송하고, 이에 대하여
	 * javascript에서 특정 동작을 수행하도록 하는 정보를 정의한다.
	 * @param out 결과 정보를 리턴하기 위한 PrintWriter
	 * @param partName parameter에 정의되여 있는 _part 정보
	 * @param status ServletBeanStatus: 해당 builder를 수행한 결과 값을 가진다.
	 */
	public void returnDisplay(PrintWriter out, String partName, ServletBeanStatus status);
}
