/*
 * Starts RemoteMethodServer's main on a daemon thread at a free port and drives it through
 * RemoteMethodProxy. Each call names a class, a method and numbered arguments, sends them and
 * reads the result back. connect retries sendInit, because the server thread may not be listening
 * yet when the test starts. The tests cover a static call, an unknown class, two calls on one
 * connection, and sendContinue after a call.
 */
package com.ralbefen.common.xutil.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;

/** RemoteMethodServer (its main, on a free port) runs methods for RemoteMethodProxy. */
public class RemoteMethodTest {
	static RemoteMethodProxy connect(int port) throws Exception {
		RemoteMethodProxy proxy = new RemoteMethodProxy("localhost", port, "com.ralbefen.common.xutil.xml.IbmDOMParserFactory");
		// Makes up to 51 attempts 100 ms apart, about five seconds, then rethrows the last
		// failure.
		for (int i = 0;; i++) {
			try {
				proxy.sendInit();
				return proxy;
			} catch (Exception e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static int startServer() throws Exception {
		final int port;
		// Binding port 0 lets the OS pick a free port. The socket is closed again so that the
		// server can bind that same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				RemoteMethodServer.main(new String[] {String.valueOf(port)});
			} catch (Exception e) {
			}
		});
		// As a daemon, the server thread does not hold the JVM open when the tests end.
		server.setDaemon(true);
		server.start();
		return port;
	}

	@Test
	public void serverRunsAStaticMethodForTheProxyAndAnswersErrForAnUnknownClass() throws Exception {
		int port = startServer();

		RemoteMethodProxy proxy = connect(port);
		proxy.insertClass("com.ralbefen.common.xutil.GeneralUtil");
		proxy.insertMethod("parsing");
		proxy.insertArg(1, "java.lang.String", "a, b,c");
		proxy.insertArg(2, "java.lang.String", ",");
		proxy.sendData();
		// Splitting "a, b,c" on "," gives "a", "b" and "c", so the space after the first comma
		// does not survive into the result.
		assertArrayEquals(new String[] {"a", "b", "c"}, (String[]) proxy.getData());
		proxy.sendClose();

		proxy = connect(port);
		proxy.insertClass("com.ralbefen.NoSuchClass");
		proxy.insertMethod("run");
		proxy.sendData();
		// For a class that cannot be found, the proxy reads back null instead of a value.
		assertNull(proxy.getData());
		proxy.sendClose();
	}

	@Test
	public void secondCallOnOneConnectionUsesItsOwnClassAndUntypedArguments() throws Exception {
		RemoteMethodProxy proxy = connect(startServer());
		proxy.insertClass("com.ralbefen.common.xutil.GeneralUtil");
		proxy.insertMethod("parsing");
		proxy.insertArg(1, "java.lang.String", "a,b");
		proxy.insertArg(2, "java.lang.String", ",");
		proxy.sendData();
		assertArrayEquals(new String[] {"a", "b"}, (String[]) proxy.getData());
		proxy.insertClass("com.ralbefen.common.xutil.XTime");
		proxy.insertMethod("getNextDate");
		// A null type sends the argument untyped, yet the method is still found and called.
		proxy.insertArg(1, null, "20011231");
		proxy.sendData();
		assertEquals("20020101", proxy.getData());
		proxy.sendClose();
	}

	/** sendContinue ends the connection: the server closes it, so the proxy's read to the end returns. */
	@Test(timeout = 20000)
	public void continueAfterACallEndsTheConnection() throws Exception {
		RemoteMethodProxy proxy = connect(startServer());
		proxy.insertClass("com.ralbefen.common.xutil.XTime");
		proxy.insertMethod("getNextDate");
		proxy.insertArg(1, null, "20011231");
		proxy.sendData();
		proxy.sendContinue();
		assertEquals("20020101", proxy.getData());
	}
}
