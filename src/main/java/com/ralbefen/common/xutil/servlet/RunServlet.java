package com.ralbefen.common.xutil.servlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * <code>RunServlet</code>는 Servlet을 실행해주는 클래스
 */
public class RunServlet {
	static Logger logger = Logger.getLogger(RunServlet.class);			
	int iTimeOut = 120000;
	
	/**
	 * 지정한 주소로 HTTP GET 요청을 보내 Servlet을 실행하고 응답을 로그로 남긴다.
	 * @param ip IP for Servlet
	 * @param port Port for Servlet
	 * @param url Servlet 실행할 위치 (path 포함)
	 */	
	public void run(String ip, String port, String url) throws Exception {
		Socket sock = null;
		int iPort = Integer.parseInt(port);
		
		/* 해당 서비스 호출 */
		sock = new Socket(ip, iPort);
		try {
		sock.setSoTimeout(iTimeOut);	
	
		BufferedReader brIn = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		PrintWriter pwOut  = new PrintWriter(sock.getOutputStream(), true);
		
		pwOut.println("GET " + url + " HTTP/1.0");
		pwOut.println("");
		String msg=null;
		while ((msg = brIn.readLine()) != null ){
			logger.info(msg);
		}
		} finally {
			sock.close();
		}
	}	
	
	/**
	 * RunServlet을 실행하기 위한 main 함수
	 * @param args 	<br/>1st argument : IP for Servlet<br/>
	 * 					2nd argument : Port for Servlet<br/>
	 * 				 	3rd argument : Servlet 실행할 위치 (path 포함)<br/>
	 * 				    4th argument : 실행 전 대기 시간 (second) <br/>
	 */
	public static void main(String[] args) throws Exception {
		Thread.sleep(Integer.parseInt(args[3])*1000);				
		RunServlet servlet = new RunServlet();
		servlet.run(args[0], args[1], args[2]);
	}
}
