package com.initech.inimas;

import com.ralbefen.common.xutil.cryption.aria.Aria;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * STAND-IN for the mail-encryption vendor's symmetric mail cipher (com.initech.inimas.INISym),
 * which can't be had. The key is the default mail id followed by the customer key; body and
 * attachment are encrypted for real (ARIA, hex text, through
 * com.ralbefen.common.xutil.cryption.aria.Aria). The tags are plain HTML, not the vendor's viewer.
 * init loads the settings file (e.g. FileFlag=Y) into props.
 */
public class INISym {

	public static Properties props = new Properties();

	private static final INISym instance = new INISym();

	public String LicenseKeyPath;

	private String lastKey;

	public static INISym getInstance() {
		return instance;
	}

	public void init(String configPath) throws IOException {
		try (InputStream in = new FileInputStream(configPath)) {
			props.load(in);
		}
		LicenseKeyPath = configPath;
	}

	public byte[] createSymKey(String defaultMailId, String securityKey) {
		lastKey = defaultMailId + securityKey;
		return lastKey.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] encryptBody(byte[] key, byte[] body) {
		return Aria.encrypt(new String(body), new String(key, StandardCharsets.UTF_8)).getBytes();
	}

	/** The attachment is encrypted with the key of the last createSymKey. */
	public byte[] encryptAttachedFile(String fileName, byte[] data) {
		return (fileName + ":" + Aria.encrypt(Base64.getEncoder().encodeToString(data), lastKey)).getBytes();
	}

	public byte[] getBeginTag() {
		return "<div class=\"inisym-body\">".getBytes();
	}

	public byte[] getEndTag() {
		return "</div>".getBytes();
	}

	public byte[] getContentTag() {
		return "<!-- INISym -->".getBytes();
	}

	public byte[] getFileTag() {
		return "<div class=\"inisym-file\">".getBytes();
	}

	public byte[] getFileEndTag() {
		return "</div>".getBytes();
	}

	public void createFile(byte[] data, String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}
}
