/*
 * Listens on a TCP address and port and serves remote method requests one connection at a time.
 * Each accepted socket goes to a RemoteMethodStub created with the configured parser class name,
 * which runs on the accepting thread before the socket is closed.
 */
package com.ralbefen.common.xutil.proxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Stub 을 호출할  remote server
 *
 */
public class RemoteMethodServer {
	static Logger logger = Logger.getLogger(RemoteMethodServer.class);
	// 소켓과 그에 관한 데이타 구조체 tcp/ip 관련
	protected BufferedReader brIn;

	protected PrintWriter pwOut;

	private String server = null;

	private int port = 0;

	private StringBuffer sbData = new StringBuffer();

	private StringBuffer sbSendMsg;

	private String parserName;

	// 접속을 하나씩 받아 RemoteMethodStub으로 처리한다
	private void run() {
		ServerSocket svrsock = null;
		Socket csock = null;
		String data = null;
		
		try {
			// Binds to the configured host with a backlog of 500 pending connections, so later
			// clients wait while the current stub runs.
			svrsock = new ServerSocket(port, 500, InetAddress
					.getByName(server));
			logger.info("Starting RemoteMethodStub ...");
			while (true) {
				csock = svrsock.accept();
				brIn = new BufferedReader(new InputStreamReader(csock
						.getInputStream()));
				pwOut = new PrintWriter(csock.getOutputStream(), true);
				logger.info("연결되었습니다. ...");

				RemoteMethodStub stub = new RemoteMethodStub(csock,
						this.parserName);
				stub.run();
				csock.close();
			}
		} catch (Exception e) {
			logger.info(e);
			System.exit(1);
		}
	}

	public RemoteMethodServer(String _server, int _port, String _parserName) {
		this.server = _server;
		this.port = _port;
		this.parserName = _parserName;
		this.sbSendMsg = new StringBuffer();
	}

	public static void main(String[] args) throws Exception {
		// args[0]: port (기본 8000)
		RemoteMethodServer s = new RemoteMethodServer("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8000,
				"com.ralbefen.common.xutil.xml.IbmDOMParserFactory");
		s.run();
	}
}
