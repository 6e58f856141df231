/*
 * Drives the common.net clients against servers the tests start themselves on 127.0.0.1. GreenMail
 * serves SmtpSocket and SmtpSocket2, an Apache FtpServer serves FtpClient, and the JDK HttpServer
 * serves HttpUtil and ReadUrl. A small socket server that greets as NeuroSMTP serves the last
 * test. Each test checks the reply codes and return values the clients give, and stops its server
 * in a finally block so a failed assertion does not leave a port bound. The SMTP and HTTP servers
 * take port 0 and the tests read the chosen port back, while the FTP server always binds 21.
 */
package com.ralbefen.common.net;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralbefen.common.mail.SimpleMail;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jakarta.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResource;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/** SMTP, FTP and HTTP clients against servers on 127.0.0.1. */
public class NetClientsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void quietServers() {
		// The levels are set by casting each SLF4J logger to a Logback Logger, which works only
		// while Logback is the SLF4J binding. WARN keeps the servers' per-connection logging out
		// of the test output.
		for (String name : new String[] { "org.apache.mina", "org.apache.ftpserver", "com.icegreen", "org.apache.http" })
			((Logger) LoggerFactory.getLogger(name)).setLevel(Level.WARN);
	}

	@Test
	public void smtpSocketsDeliverAndReportRefusals() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getSmtp before any
		// client connects.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			int port = smtp.getSmtp().getPort();
			SimpleMail mail = new SimpleMail();
			mail.setFrom("sender@mail.example");
			mail.setTo("r1@mail.example");
			mail.setSubject("SMTP 시험");
			mail.setContent("text/plain", "hello smtp");
			mail.makeHeader();
			mail.makeBody();

			SmtpSocket s1 = new SmtpSocket("127.0.0.1");
			s1.setPort(port);
			// The codes follow SMTP: 220 greeting, 250 for HELO, MAIL FROM and RCPT TO, 354 to
			// start data, 250 after the data ends and 221 on QUIT.
			assertEquals(220, s1.init());
			assertEquals(250, s1.sayHello("localhost"));
			assertEquals(250, s1.mailFrom("<sender@mail.example>"));
			assertEquals(250, s1.rcptTo("<r1@mail.example>"));
			// A recipient without angle brackets is refused with 501, and it gets no delivery.
			assertEquals(501, s1.rcptTo("nobody"));
			// Against GreenMail rcptKey returns 0. Against the NeuroSMTP server in the last test
			// it returns that server's 250.
			assertEquals(0, s1.rcptKey("k"));
			assertEquals(354, s1.dataStart());
			// dataLine sends the whole composed mail text in one call.
			s1.dataLine(mail.toString());
			assertEquals(250, s1.dataEnd());
			assertEquals(221, s1.quit());
			s1.close();

			SmtpSocket2 s2 = new SmtpSocket2();
			s2.setHost("127.0.0.1");
			s2.setPort(port);
			assertEquals(220, s2.init());
			s2.sayHello("localhost");
			s2.mailFrom("<other@mail.example>");
			assertEquals(250, s2.rcptTo("<r2@mail.example>"));
			assertEquals(250, s2.rcptTo("<r3@mail.example>"));
			s2.dataStart();
			s2.dataLine("Subject: second\r\n\r\nbody two");
			assertEquals(250, s2.dataEnd());
			s2.quit();
			// After quit the connection is closed, so a further command throws SmtpException
			// instead of returning a code.
			try {
				s2.rcptTo("<late@mail.example>");
				fail("closed connection");
			} catch (SmtpException expected) {
			}

			MimeMessage[] got = smtp.getReceivedMessages();
			// Three messages arrive: one for r1 from the first session, and one each for r2 and r3
			// from the second, since GreenMail keeps a copy per recipient.
			assertEquals(3, got.length);
			assertEquals("<sender@mail.example>", got[0].getHeader("Return-Path")[0]);
			assertEquals("SMTP 시험", got[0].getSubject());
			assertEquals("r1@mail.example", got[0].getHeader("To")[0]);
			assertEquals("hello smtp", String.valueOf(got[0].getContent()).trim());
			assertEquals("<other@mail.example>", got[1].getHeader("Return-Path")[0]);
			assertEquals("body two", String.valueOf(got[2].getContent()).trim());
			// GreenMail makes a user for each accepted recipient, so r3 exists while the refused
			// "nobody" does not.
			assertNotNull(smtp.getUserManager().getUserByEmail("r3@mail.example"));
			assertNull(smtp.getUserManager().getUserByEmail("nobody"));
		} finally {
			smtp.stop();
		}
	}
	/** FtpClient always dials port 21, so the server listens on 127.0.0.1:21 (tests run as root). */
	@Test
	public void ftpClientTransfersFiles() throws Exception {
		File root = tmp.newFolder("ftproot"), local = tmp.newFolder("local");
		FtpServer server = startFtp(root, null);
		try {
			try {
				// A wrong password raises FtpException, and its message starts with the server's
				// 530 reply.
				new FtpClient("127.0.0.1", false).logOn("tester", "wrong");
				fail("wrong password");
			} catch (FtpException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().startsWith("530"));
			}
			FtpClient ftp = new FtpClient("127.0.0.1", false);
			ftp.logOn("tester", "secret");
			// makeDir and changeDir return 0 on success and -1 when the server refuses.
			assertEquals(0, ftp.makeDir("up"));
			assertEquals(0, ftp.changeDir("up"));
			assertEquals(-1, ftp.changeDir("missing"));
			byte[] data = "hello ftp\r\nline 2\r\n".getBytes("US-ASCII");
			Files.write(new File(local, "a.txt").toPath(), data);
			// The local directory is passed with a trailing slash and the name apart from it. An
			// empty remote path puts the file in the current directory, which is up after
			// changeDir, as the check on root/up/a.txt shows.
			ftp.upLoad("", local.getAbsolutePath() + "/", "a.txt", "I");
			// The byte-array overload uploads to the given remote path and name without any local
			// file.
			ftp.upLoad("/up/", "b.bin", new byte[] { 1, 2, 3, 4, 5 }, "I");
			assertArrayEquals(data, Files.readAllBytes(new File(root, "up/a.txt").toPath()));
			assertEquals(data.length, ftp.getFileSize("a.txt"));
			File down = new File(local, "down.txt");
			// downLoad and getFile return 1 on success. "I" asks for image transfer, so the CRLFs
			// in data come back byte for byte.
			assertEquals(1, ftp.downLoad("a.txt", down.getAbsolutePath(), false, "I"));
			assertArrayEquals(data, Files.readAllBytes(down.toPath()));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			assertEquals(1, ftp.getFile("b.bin", buf, "I"));
			assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, buf.toByteArray());
			ftp.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void httpGetPostAndReadUrl() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler replies with the method, the query (null when there is none), the request
		// body and a second line of Korean text in UTF-8. Each client's request and its decoding
		// of the reply then show up in one string.
		http.createContext("/echo", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;) body.write(c);
			byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body.toString("UTF-8") + "\n한글").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			assertEquals("GET q=1 \n한글", HttpUtil.sendGetRequest(base + "/echo?q=1"));
			// The POST body is form-encoded in UTF-8, with the Korean name sent as %ED%99%8D. The
			// query prints null because this URL has none.
			assertEquals("POST null name=%ED%99%8D&x=1\n한글",
					HttpUtil.sendPostRequest(base + "/echo", Arrays.asList(new BasicNameValuePair("name", "홍"), new BasicNameValuePair("x", "1"))));
			assertEquals("GET a=b \n한글", HttpUtil.getUrlContent(base + "/echo?a=b"));
			// ReadUrl's result ends each line with CRLF. The expected Korean text is built by
			// decoding its UTF-8 bytes with the platform default charset.
			assertEquals("GET null \r\n" + new String("한글".getBytes("UTF-8")) + "\r\n", ReadUrl.getContentsOfURL(base + "/echo"));
			// A path the server does not serve gives "EMP", and a URL with an unknown scheme gives
			// null.
			assertEquals("EMP", ReadUrl.getContentsOfURL(base + "/missing"));
			assertNull(ReadUrl.getContentsOfURL("no-such-scheme://x"));
		} finally {
			http.stop(0);
		}
	}

	/** A UTF-8 page longer than one read buffer keeps the characters that straddle a buffer boundary. */
	@Test
	public void readUrlKeepsCharactersAcrossBuffers() throws Exception {
		// 8192 ASCII bytes followed by 5000 three-byte characters make 23192 bytes. With an
		// 8192-byte buffer, for example, the boundary at 16384 falls 8192 bytes into the Korean
		// text. 8192 is not a multiple of 3, so a character is split there.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8192; i++) sb.append('a');
		for (int i = 0; i < 5000; i++) sb.append('한');
		final byte[] page = sb.toString().getBytes("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/page", (HttpExchange ex) -> {
			ex.sendResponseHeaders(200, page.length);
			OutputStream out = ex.getResponseBody();
			out.write(page);
			out.close();
		});
		http.start();
		try {
			assertEquals(sb.toString(), HttpUtil.getUrlContent("http://127.0.0.1:" + http.getAddress().getPort() + "/page"));
		} finally {
			http.stop(0);
		}
	}

	/** Starts an FTP server on 127.0.0.1:21 for tester/secret; a non-null greeting replaces the 220 text. */
	private FtpServer startFtp(File root, final String greeting) throws Exception {
		// A non-null greeting wraps the default message resource and changes only code 220. Every
		// other code and the language lookups go to the default resource.
		FtpServerFactory factory = new FtpServerFactory();
		if (greeting != null) {
			final MessageResource messages = new MessageResourceFactory().createMessageResource();
			factory.setMessageResource(new MessageResource() {
				public List<String> getAvailableLanguages() {
					return messages.getAvailableLanguages();
				}

				public String getMessage(int code, String subId, String language) {
					return code == 220 ? greeting : messages.getMessage(code, subId, language);
				}

				public Map<String, String> getMessages(String language) {
					return messages.getMessages(language);
				}
			});
		}
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(root.getAbsolutePath());
		// WritePermission is what lets tester make directories and upload files.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		// The user must be saved in the factory's user manager before createServer for logOn to
		// find it.
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** Each transfer reads its own replies, so later commands get theirs; a download replaces a longer local file. */
	@Test(timeout = 60000)
	public void ftpTransfersKeepRepliesInStep() throws Exception {
		File root = tmp.newFolder("ftproot"), local = tmp.newFolder("local");
		FtpServer server = startFtp(root, null);
		try {
			FtpClient ftp = new FtpClient("127.0.0.1", false);
			ftp.logOn("tester", "secret");
			byte[] data = "short\r\n".getBytes("US-ASCII");
			ftp.upLoad("/", "a.txt", data, "I");
			File down = new File(local, "down.txt");
			// The local file is 100 bytes, longer than the 7-byte download. An exact match
			// afterwards shows downLoad replaces the file instead of writing over its start.
			Files.write(down.toPath(), new byte[100]);
			assertEquals(1, ftp.downLoad("a.txt", down.getAbsolutePath(), false, "I"));
			assertArrayEquals(data, Files.readAllBytes(down.toPath()));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			assertEquals(1, ftp.getFile("a.txt", buf, "I"));
			assertArrayEquals(data, buf.toByteArray());
			// The failing commands come after transfers that succeeded. Because makeDir and
			// getFileSize still return the right values afterwards, each command has read exactly
			// its own replies.
			assertEquals(-1, ftp.changeDir("missing"));
			assertEquals(-1, ftp.getFileSize("missing.txt"));
			assertEquals(-1, ftp.downLoad("missing.txt", down.getAbsolutePath(), false, "I"));
			assertEquals(-1, ftp.getFile("missing.txt", new ByteArrayOutputStream(), "I"));
			assertEquals(0, ftp.makeDir("sub"));
			assertEquals(data.length, ftp.getFileSize("a.txt"));
			ftp.close();
		} finally {
			server.stop();
		}
	}

	/** A multi-line greeting with a blank and a free-text line is read to its last line. */
	@Test
	public void ftpLogOnReadsMultiLineGreeting() throws Exception {
		FtpServer server = startFtp(tmp.newFolder("ftproot"), "Welcome\n\nthis server is for tests\nready");
		try {
			FtpClient ftp = new FtpClient("127.0.0.1", false);
			ftp.logOn("tester", "secret");
			assertEquals(0, ftp.makeDir("x"));
			assertEquals(-1, ftp.changeDir("missing"));
			assertEquals(0, ftp.changeDir("x"));
			ftp.close();
		} finally {
			server.stop();
		}
	}

	/** RCPT KEY goes to a NeuroSMTP server and not to another server, whichever greeted first. */
	@Test
	public void smtpSocketTellsServersApartPerConnection() throws Exception {
		final ServerSocket neuro = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The fake server greets as NeuroSMTP, answers every line with 250 until QUIT, then
		// replies 221. It serves a single connection and ignores any error.
		Thread fake = new Thread(() -> {
			try (Socket c = neuro.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "US-ASCII"));
				OutputStream out = c.getOutputStream();
				out.write("220 NeuroSMTP 2000 ready\r\n".getBytes("US-ASCII"));
				for (String line; (line = in.readLine()) != null && !line.equals("QUIT");)
					out.write("250 ok\r\n".getBytes("US-ASCII"));
				out.write("221 bye\r\n".getBytes("US-ASCII"));
			} catch (Exception e) {
			}
		});
		fake.start();
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			SmtpSocket s1 = new SmtpSocket("127.0.0.1");
			s1.setPort(neuro.getLocalPort());
			assertEquals(220, s1.init());
			// After the NeuroSMTP greeting, rcptKey sends its command and returns the server's
			// 250.
			assertEquals(250, s1.rcptKey("k"));
			assertEquals(221, s1.quit());
			s1.close();

			SmtpSocket s2 = new SmtpSocket("127.0.0.1");
			s2.setPort(smtp.getSmtp().getPort());
			assertEquals(220, s2.init());
			assertEquals(250, s2.sayHello("localhost"));
			// This connection greeted as GreenMail after a NeuroSMTP one, and rcptKey is back to
			// 0. The choice is made from each connection's own greeting.
			assertEquals(0, s2.rcptKey("k"));
			assertEquals(221, s2.quit());
			s2.close();
		} finally {
			smtp.stop();
			neuro.close();
		}
	}
}
