package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.property.PropertyManager;

import java.net.InetSocketAddress;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * <code>WebServer</code>는 서블릿 컨테이너(Jetty)를 띄워 웹 루트의 WEB-INF/web.xml에 매핑된 서블릿을 실행한다.
 * 시작 전에 ServletProperties를 "default" Property로 등록하고, UsingAppNames의 앱마다
 * 같은 Property와 DB pool을 앱 이름으로 등록한다 (ServletBeanFactory, DBtoXMLforDisplay가 찾는 이름).
 */
public class WebServer {
	static Logger logger = Logger.getLogger(WebServer.class);

	/**
	 * @param port 127.0.0.1에서 받을 포트 (0이면 빈 포트)
	 * @param webRoot 웹 루트 (WEB-INF/web.xml이 있는 폴더)
	 */
	public static Server start(int port, String webRoot) throws Exception {
		ServletProperty prop = ServletProperty.instance();
		PropertyManager.instance().register(prop);
		StringTokenizer st = new StringTokenizer(prop.getString("UsingAppNames"), ",");
		while (st.hasMoreTokens()) {
			String app = st.nextToken().trim().toLowerCase();
			PropertyManager.instance().register(app, prop);
			PooledDBManager.instance().register(app, prop.getPooledConnection());
		}
		// Jetty 로그는 INFO 이상만 stderr로 (logback 기본 설정이면 DEBUG까지 나온다)
		System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(new WebAppContext(webRoot, "/"));
		server.start();
		logger.info("WebServer started at " + server.getURI());
		return server;
	}

	/**
	 * @param args 1st argument : port<br/>
	 *             2nd argument : 웹 루트 (기본 ${wiseu.home}/www)
	 */
	public static void main(String[] args) throws Exception {
		String webRoot = args.length > 1 ? args[1] : System.getProperty("wiseu.home") + "/www";
		start(Integer.parseInt(args[0]), webRoot).join();
	}
}
