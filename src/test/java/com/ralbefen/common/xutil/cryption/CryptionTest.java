/*
 * Round-trips text through several ciphers: xCryption with seeds and with the DES and DESede
 * names, Des, and Aria in hex. It also checks a fixed digest and the decoding of a conf-style
 * secret. runMain feeds stdin to a class's main and captures what it prints, which lets the
 * console programs be asserted on. The last test has BaseDao connect to an in-memory H2 database
 * whose password its conf holds only in ciphered form.
 */
package com.ralbefen.common.xutil.cryption;

import static org.junit.Assert.*;

import com.ralbefen.common.security.Cipher;
import com.ralbefen.common.security.des.Des;
import com.ralbefen.common.security.sha.sha;
import com.ralbefen.common.xutil.cryption.aria.Aria;
import com.ralbefen.common.xutil.cryption.aria.TestAria;
import com.ralbefen.sw.lib.data.BaseDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ciphers, CitiCryption, and the TMS cipher=on password (BaseDao). */
public class CryptionTest {

	/** "secret" as a conf holds it for cipher=on (security.aria.Aria's key). */
	static final String SECRET = "6f20c17dd29eb4c8a0e1b0b5e4947197";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.in and System.out only for the call and restores both in the finally, even when
	 * main throws, so later tests keep the real console.
	 */
	private static String runMain(Class<?> c, String stdin) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(stdin.getBytes()));
			System.setOut(new PrintStream(buf, true));
			// The cast to Object passes the empty array as the single argument of main instead of
			// spreading it as invoke's varargs.
			c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void ciphersRoundTrip() throws Exception {
		String text = "한글 text";
		String a = xCryption.encrypt("seed0001", text);
		// The same text under two seeds must give two different ciphertexts.
		assertNotEquals(a, xCryption.encrypt("seed0002", text));
		assertEquals(text, xCryption.decrypt("seed0001", a));
		assertEquals(text, xCryption.decrypt(xCryption.encrypt(text)));
		assertEquals(text, xCryption.decrypt("indimail", xCryption.encrypt("indimail", text, "DES"), "DES"));
		String k24 = "123456789012345678901234";
		// The key is 24 characters long, the key length triple DES takes.
		assertEquals(text, xCryption.decrypt(k24, xCryption.encrypt(k24, text, "DESede"), "DESede"));
		assertEquals(text, Des.decrypt("seed", Des.encrypt("seed", text)));

		String hex = Aria.encrypt(text, "k1");
		assertTrue(Cipher.isCipherShinhanCard(hex));
		assertTrue(com.ralbefen.common.xutil.cryption.aria.Cipher.isCipherShinhanCard(hex));
		// Cutting off the first 8 hex characters must make the cipher check fail.
		assertFalse(Cipher.isCipherShinhanCard(hex.substring(8)));
		assertNotEquals(hex, Aria.encrypt(text, "k2"));
		assertEquals(text, Aria.decrypt(hex, "k1"));
		assertEquals("secret", com.ralbefen.common.security.aria.Aria.wiseuDecrypt(SECRET));

		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", sha.encrypt("abc"));

		// \R matches any line break, so the output splits the same whether the JVM ends lines with
		// \n or \r\n.
		String[] lines = runMain(TestAria.class, "").split("\\R");
		assertTrue(Cipher.isCipherShinhanCard(lines[0]));
		assertEquals("1111", lines[1]);
	}

	@Test
	public void citiCryptionDecryptsStdin() throws Exception {
		assertTrue(runMain(CitiCryption.class, "c733446bc9528428a0f91250b41ad3d2\n").contains(".citi-pass."));
	}

	@Test
	public void baseDaoDecryptsCipheredPassword() throws Exception {
		String url = "jdbc:h2:mem:basedao";
		// This connection creates the in-memory database with that password and keeps it alive,
		// since H2 drops a named mem database when its last connection closes. BaseDao can
		// therefore only connect if it turns the conf value back into that password.
		try (Connection owner = DriverManager.getConnection(url, "sa", "secret")) {
			File conf = tmp.newFile("global.conf");
			FileUtils.writeStringToFile(conf, "jdbc.driver=org.h2.Driver\njdbc.url=" + url
					+ "\njdbc.user=sa\njdbc.password=" + SECRET + "\ncipher=on\n", "UTF-8");
			BaseDao.init("sqlmap-cipher.xml", conf.getPath());
			// Answering 1 proves that the connection BaseDao opened with the decrypted password
			// works.
			assertEquals(1, BaseDao.queryForObject("one", null));
		}
	}
}
