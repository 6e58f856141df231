/*
 * Checks that MailSecurityFactory picks an encoder from a context or a class name, and that each
 * encoder's output still carries the mail. The encrypting encoders are checked by taking the first
 * long lower-case hex run from the HTML and decrypting it with Aria under the key each one is
 * expected to use. The watermark encoder is checked as plain text. Encoders built from a context
 * read conf/security.properties under its _SERVER_ROOT, which fromRoot writes first.
 */
package com.ralbefen.common.security;

import static org.junit.Assert.*;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.common.xutil.cryption.aria.Aria;
import com.ralbefen.mts.Config;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MailSecurityFactory and the four vendor encoders (on their stand-ins). */
public class MailSecurityTest {

	/**
	 * The Korean text checks that characters survive encryption and decryption unchanged.
	 */
	private static final String MAIL = "<p>안녕하세요 mail</p>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	/** The MailSecurity that the factory makes for a context whose server root holds these settings. */
	private MailSecurity fromRoot(String name, String props) throws Exception {
		// The settings are written before the factory is called because the factory reads them
		// from the server root in the context.
		write(name + "/conf/security.properties", props);
		ScrProperties context = new ScrProperties();
		context.put("_SERVER_ROOT", new File(tmp.getRoot(), name).getPath());
		return MailSecurityFactory.getClass(context);
	}

	private static String cipherText(String html) {
		// Takes the first run of 32 or more lower-case hex digits as the ciphertext and fails the
		// test if there is none.
		Matcher m = Pattern.compile("[0-9a-f]{32,}").matcher(html);
		assertTrue(html, m.find());
		return m.group();
	}

	@Test
	public void factoryMakesEncodersThatCarryTheMail() throws Exception {
		ScrProperties off = new ScrProperties();
		// _SECURITY_YN set to N gives the no-op encoder.
		off.put("_SECURITY_YN", "N");
		assertTrue(MailSecurityFactory.getClass(off) instanceof NoneMailSecurity);
		assertTrue(MailSecurityFactory.getClass("") instanceof NoneMailSecurity);
		try {
			// A null context throws IOException rather than giving a default encoder.
			MailSecurityFactory.getClass(null);
			fail();
		} catch (IOException expected) {
		}

		// wiseu.home and the relative config path depend on the working directory, and Config.init
		// must run before the encoder is made by name.
		System.setProperty("wiseu.home", new File("home").getAbsolutePath());
		Config.init("home/conf/mts/MTS1.conf");
		MailSecurity softforum = MailSecurityFactory.getClassByName(SoftforumMailSecurity.class.getName());
		assertEquals(MAIL, Aria.decrypt(cipherText(softforum.encode(MAIL, "pw")), "pw"));

		File iniConf = write("inisym.properties", "FileFlag=Y\n");
		File attach = write("bill.txt", "bill");
		MailSecurity initech = fromRoot("initech", "security.class=" + InitechMailSecurity.class.getName()
				+ "\nsecurity.config=" + iniConf.getPath() + "\ninitech.defaultmailid=mailid\n");
		String html = initech.encode(MAIL, "1234567", attach.getPath());
		assertTrue(html.contains("<div class=\"inisym-file\">bill.txt:"));
		// The Initech key is initech.defaultmailid followed by the password, here mailid +
		// 1234567.
		assertEquals(MAIL, Aria.decrypt(cipherText(html), "mailid1234567"));

		File rpx = write("layout.rpx", "<table>layout</table>");
		CabsoftMailSecurity cabsoft = (CabsoftMailSecurity) fromRoot("cabsoft", "security.class="
				+ CabsoftMailSecurity.class.getName() + "\nsecurity.config=certmail.conf\n");
		// Cabsoft uses the 13-digit number as its key; the decrypted text begins with the mail.
		assertTrue(Aria.decrypt(cipherText(cabsoft.encode(MAIL, "8001011234567")), "8001011234567").startsWith(MAIL));
		// The document form adds the subject as the page title and puts the rpx layout, the data
		// XML and the watermark text into the encrypted part.
		html = cabsoft.encode(MAIL, "제목", rpx.getPath(), "<root><A1>값</A1></root>", "wm", "8001011234567");
		assertTrue(html.contains("<title>제목</title>"));
		String doc = Aria.decrypt(cipherText(html), "8001011234567");
		assertTrue(doc, doc.startsWith(MAIL) && doc.contains("<table>layout</table>")
				&& doc.contains("<A1>값</A1>") && doc.contains("wm 열람용"));

		MailSecurity markany = fromRoot("markany", "security.class=" + MarkanyMailWatermark.class.getName()
				+ "\nmarkany.ip=127.0.0.1\nmarkany.port=9000\n");
		html = markany.encode(MAIL, "K1");
		// Markany only adds a comment header in front of the mail, which stays unencrypted at the
		// end.
		assertTrue(html, html.startsWith("<!-- watermark") && html.contains("print=5") && html.endsWith(MAIL));
	}

	@Test
	public void encodesEveryDocumentAndTheMailBody() throws Exception {
		File rpx = write("layout.rpx", "<table>layout</table>");
		CabsoftMailSecurity cabsoft = (CabsoftMailSecurity) fromRoot("cabsoft", "security.class="
				+ CabsoftMailSecurity.class.getName() + "\nsecurity.config=certmail.conf\n");
		// The array form takes parallel arrays of layouts, data and watermarks, one entry per
		// document.
		String[] two = { rpx.getPath(), rpx.getPath() };
		String doc = Aria.decrypt(cipherText(cabsoft.encode(MAIL, "제목", two, new String[] { "<A1>1</A1>", "<A1>2</A1>" },
				new String[] { "wm1", "wm2" }, "8001011234567")), "8001011234567");
		assertTrue(doc, doc.contains("<A1>1</A1>") && doc.contains("<A1>2</A1>"));

		SoftforumMailSecurity softforum = new SoftforumMailSecurity();
		softforum.setAdditionalConfig(new Properties());
		// The encoder is made directly here, so setAdditionalConfig has to supply its settings
		// before encryptData_HTML is called.
		String html = softforum.encryptData_HTML("pw", "", MAIL, "0", "viewer", "0", "0", "", "", "0", "1", "0");
		assertEquals(MAIL, Aria.decrypt(cipherText(html), "pw"));
	}
}
