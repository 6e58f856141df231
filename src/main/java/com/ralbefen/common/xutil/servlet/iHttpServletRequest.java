package com.ralbefen.common.xutil.servlet;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;

/**
 * <code>iHttpServletRequest</code>는 HttpServletRequest를 감싸서 getParameter 값을 설정된 문자셋으로 변환한다.
 * 컨테이너가 ServletInputCharset으로 읽은 값을 그 바이트 그대로 JspInputCharset으로 다시 읽는다.
 * 둘 중 하나가 설정되지 않았거나 둘이 같으면 값을 그대로 돌려준다.
 * 문자셋은 ServletProperty가 ServletProperties의 값으로 설정한다.
 */
public class iHttpServletRequest extends HttpServletRequestWrapper {
	static Logger logger = Logger.getLogger(iHttpServletRequest.class);
	private static String jspInputCharset = null;
	private static String jspOutputCharset = null;
	private static String servletInputCharset = null;
	private static String servletOutputCharset = null;

	public iHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	public static void setJspInputCharset(String charset) {
		jspInputCharset = charset;
	}

	public static void setJspOutputCharset(String charset) {
		jspOutputCharset = charset;
	}

	public static void setServletInputCharset(String charset) {
		servletInputCharset = charset;
	}

	public static void setServletOutputCharset(String charset) {
		servletOutputCharset = charset;
	}

	public String getParameter(String name) {
		String value = super.getParameter(name);
		if (value == null || servletInputCharset == null || jspInputCharset == null
				|| servletInputCharset.equalsIgnoreCase(jspInputCharset))
			return value;
		try {
			return new String(value.getBytes(servletInputCharset), jspInputCharset);
		} catch (UnsupportedEncodingException e) {
			logger.error(e + " at iHttpServletRequest.getParameter");
			return value;
		}
	}
}
