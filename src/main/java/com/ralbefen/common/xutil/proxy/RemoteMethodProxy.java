/*
 * Builds an XML request for a class method on a remote server, sends it over a TCP socket and
 * turns the XML reply back into an object. The caller opens the socket with sendInit and appends
 * argument, class and method elements into a shared buffer. sendData then writes the request and
 * collects the reply into sbData, which getData parses. The same socket carries further calls
 * until sendClose sends the close marker and closes the socket, reader and writer.
 */
package com.ralbefen.common.xutil.proxy;

import com.ralbefen.common.xutil.GeneralUtil;
import com.ralbefen.common.xutil.xml.DOMParserFactory;
import com.ralbefen.common.xutil.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 원격지에 있는 RemoteMethod를 호출한다.
 *
 */
public class RemoteMethodProxy {

	static Logger logger = Logger.getLogger(RemoteMethodProxy.class);

	// 소켓과 그에 관한 데이타 구조체 tcp/ip 관련
	protected BufferedReader brIn;

	protected PrintWriter pwOut;

	private Socket sock = null;

	private String server = null;

	private int port = 0;

	private StringBuffer sbData = null;

	private StringBuffer sbSendMsg;

	private String parserName;

	/**
	 * Sent by sendClose to end the session, while the text of CONTINUE marks the end of one
	 * request and of one reply.
	 */
	static final String END = "<close/>";

	static final String CONTINUE = "<end/>";

	public RemoteMethodProxy(String _server, int _port, String _parserName) {
		this.server = _server;
		this.port = _port;
		this.parserName = _parserName;
		this.sbSendMsg = new StringBuffer();
	}

	public void insertClass(String className) {
		this.sbSendMsg.append("<class>");
		this.sbSendMsg.append(className);
		this.sbSendMsg.append("</class>");
	}

	public void insertMethod(String method) {
		this.sbSendMsg.append("<method>");
		this.sbSendMsg.append(method);
		this.sbSendMsg.append("</method>");
	}

	/**
	 * Appends one argument element; for example pos 1 with type int gives <argument pos='1'
	 * type='int' > followed by the serialized value and </argument>, and a null type leaves out
	 * the type attribute.
	 */
	public void insertArg(int pos, String type, Object obj) throws Exception {

		this.sbSendMsg.append("<argument pos='");
		this.sbSendMsg.append(pos);
		this.sbSendMsg.append("' ");
		if (type != null) {
			this.sbSendMsg.append(" type='");
			this.sbSendMsg.append(type);
			this.sbSendMsg.append("' ");
		}
		this.sbSendMsg.append(">");
		this.sbSendMsg.append(GeneralUtil.objectToString(obj));
		this.sbSendMsg.append("</argument>");
	}

	public void sendInit() throws Exception {
		try {
			this.sock = new Socket(this.server, this.port);
			// Reads block for at most sixty seconds before throwing.
			this.sock.setSoTimeout(60 * 1000);

			this.brIn = new BufferedReader(new InputStreamReader(this.sock
					.getInputStream()));
			this.pwOut = new PrintWriter(this.sock.getOutputStream(), true);
		} catch (Exception e) {
			try {
				this.pwOut.close();
			} catch (Exception ex) {
			}

			try {
				this.brIn.close();
			} catch (Exception ex) {
			}

			try {
				this.sock.close();
			} catch (Exception ex) {
			}
			throw new Exception(e + "at RemoteMethodProxy.sendInit");
		}
	}

	// 원격지에서 처리한다.
	public void sendData() throws Exception {
		// Wraps every element inserted since the last successful call, in insertion order, so in
		// main the arguments come before class and method.
		this.sbSendMsg.insert(0, "<records>");
		this.sbSendMsg.append("</records>");

		int c = 0;
		String data = null;

		try {
			this.pwOut.println(this.sbSendMsg.toString());
			// 마지막을 완료를 알려야함
			pwOut.println(this.CONTINUE);
			this.sbData = new StringBuffer();
			while ((data = this.brIn.readLine()) != null) {
				if (data.trim().startsWith(this.CONTINUE)) {
					break;
				}
				this.sbData.append(data);
			}
		}
		// 마지막 데이타를 읽지 않는 경우라면
		catch (Exception e) {
			try {
				this.pwOut.close();
			} catch (Exception ex) {
			}

			try {
				this.brIn.close();
			} catch (Exception ex) {
			}

			try {
				this.sock.close();
			} catch (Exception ex) {
			}
			throw new Exception(e + "at RemoteMethodProxy.sendData");
		}

		// Only reached on success, so the next call starts with an empty request while sbData
		// keeps this reply for getData.
		this.sbSendMsg = new StringBuffer();
	}

	public void sendClose() throws Exception {
		int c = 0;
		try {
			this.pwOut.println(this.END);
		} catch (Exception e) {
			throw new Exception(e + "at RemoteMethodProxy.sendClose");
		} finally {
			try {
				this.pwOut.close();
			} catch (Exception ex) {
			}

			try {
				this.brIn.close();
			} catch (Exception ex) {
			}

			try {
				this.sock.close();
			} catch (Exception ex) {
			}
		}
	}

	public void sendContinue() throws Exception {
		int c = 0;
		try {
			this.pwOut.println("<continue/>");
			// 마지막 데이타를 읽음
			while ((c = brIn.read()) != -1) {
				this.sbData.append((char) c);
			}
		} catch (Exception e) {
			try {
				this.pwOut.close();
			} catch (Exception ex) {
			}

			try {
				this.brIn.close();
			} catch (Exception ex) {
			}

			try {
				this.sock.close();
			} catch (Exception ex) {
			}
			throw new Exception(e + "at RouteSender.run");
		}
	}

	private Object XmlToData() throws Exception {
		DOMParserFactory parser = null;
		Document doc = null;
		InputSource is = null;
		try {
			is = new InputSource(new StringReader(this.sbData.toString()));
			parser = (DOMParserFactory) Class.forName(this.parserName)
					.newInstance();
			doc = parser.createDocument(is);
		} catch (Exception e) {
			throw new Exception(e + " at RemoteMethodProxy.XmlToData(create) ");
		}

		NodeList elements = null;
		// 수신한 응답에서 처리 상태를 확인합니다
		elements = doc.getElementsByTagName("status");
		// A reply whose first status element holds ERR gives null; otherwise the first data
		// element decides, where a first attribute of void also gives null and anything else is
		// deserialized from its text.
		if (elements != null
				&& XMLUtil.getChildTextValue(elements.item(0)) != null) {
			if (XMLUtil.getChildTextValue(elements.item(0)).equals("ERR")) {
				return null;
			} else {
				elements = doc.getElementsByTagName("data");
				if (elements == null) {
					throw new Exception(
							" at RemoteMethodProxy.xmlToData(data) ");
				} else {
					NamedNodeMap map = elements.item(0).getAttributes();
					Attr[] attrs = XMLUtil.getAttributes(map);
					if (attrs[0].getNodeValue().trim().equals("void")) {
						return null;
					} else {
						return GeneralUtil.stringToObject(XMLUtil
								.getChildTextValue(elements.item(0)));
					}
				}
			}
		} else {
			throw new Exception(" at RemoteMethodProxy.xmlToData(status) ");
		}
	}

	/**
	 * Parses the reply held in sbData, so it must follow at least one sendData.
	 */
	public Object getData() throws Exception {
		return XmlToData();
	}

	// test
	public static void main(String[] args) throws Exception {

		// args[0]: port (기본 8000)
		RemoteMethodProxy proxy = new RemoteMethodProxy("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8000,
				"com.ralbefen.common.xutil.xml.IbmDOMParserFactory");
		// The port comes from the first argument or defaults to 8000, and the second call reuses
		// the same connection before closing it.
		proxy.sendInit();
		proxy.insertArg(1, "int", new Integer(10));
		proxy.insertArg(2, "java.lang.String", new String("한글"));
		proxy.insertClass("com.ralbefen.common.xutil.proxy.SampleStub");
		proxy.insertMethod("print");
		proxy.sendData();
		logger.error((String) proxy.getData());

		logger.error("here");

		proxy.insertClass("com.ralbefen.common.xutil.proxy.SampleStub");
		proxy.insertMethod("iprint");
		proxy.sendData();

		proxy.sendClose();
		logger.error((String) proxy.getData());
	}
}
