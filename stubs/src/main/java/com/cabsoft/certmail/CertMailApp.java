package com.cabsoft.certmail;

import com.ralbefen.common.xutil.cryption.aria.Aria;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.io.FileUtils;

import Config.ConfigManager;

/**
 * STAND-IN for the certified-mail vendor's document builder (com.cabsoft.certmail.CertMailApp),
 * which can't be had. The report renderer and the viewer format are not reproduced: a document is
 * the .rpx layout text (read from the layout folder) with its XML data and watermark letters in
 * plain HTML, and the mail is the attach HTML and the documents, encrypted for real with the
 * resident number (ARIA, hex text, through com.ralbefen.common.xutil.cryption.aria.Aria) under the
 * subject. Viewer settings (sender, seal, action URL, ...) are not kept.
 */
public class CertMailApp {

	private String layoutFolder;
	private String subject = "";
	private String juminNo;
	private String html = "";
	private String attachHtml = "";
	private String xmlData = "";
	private String watermarkLetter = "";
	private String screenWatermarkLetter = "";

	public CertMailApp(ConfigManager config) {
	}

	public void setLayoutFolder(String folder) { layoutFolder = folder; }

	public void setSubject(String subject) { this.subject = subject; }

	public void setJuminNo(String juminNo) { this.juminNo = juminNo; }

	public void setHtml(String html) { this.html = html; }

	public void setMainHtml(String html) { this.html = html; }

	public void setAttachHtml(String attachHtml) { this.attachHtml = attachHtml; }

	public void setXmlData(String xml, boolean isFile) { xmlData = xml; }

	public void setWatermarkLetter(String letter) { watermarkLetter = letter; }

	public void setScreenWatermarkLetter(String letter) { screenWatermarkLetter = letter; }

	public void setCharset(String charset) { }

	public void setCryptoInfo(String cryptoInfo, String cryptoInfo2) { }

	public void setCertInfo(String certPath, String certPassword) throws CertificateEncodingException, IOException { }

	public void setAuthCodeDescription(String description) { }

	public void setSite(String site) throws Exception { }

	public void setSender(String sender) { }

	public void setRequestedAuthCode(String authCode) { }

	public void setActionUrl(String url) { }

	public void setIssueWatermark(String watermark) { }

	public void setScreenWatermark(String watermark) { }

	public void setSeal(String seal) { }

	public String ReadRpxData(String rpxFile) throws IOException {
		return FileUtils.readFileToString(new File(layoutFolder, rpxFile), StandardCharsets.UTF_8);
	}

	public String BuildCertAttachData(String docName, String rpxData) {
		return "<div class=\"certdoc\" title=\"" + docName + "\">" + rpxData + "<xmp>" + xmlData + "</xmp>"
				+ "<p class=\"watermark\">" + watermarkLetter + "</p><p class=\"screen-watermark\">"
				+ screenWatermarkLetter + "</p></div>";
	}

	public String BuildCertAttachMailCrypt(String[] docs, String authCode, String description, boolean isCert) {
		StringBuffer content = new StringBuffer(attachHtml).append(html);
		for (int i = 0; i < docs.length; i++)
			content.append(docs[i]);
		return "<html><head><title>" + subject + "</title></head><body><div class=\"certmail\">"
				+ Aria.encrypt(content.toString(), juminNo) + "</div></body></html>";
	}
}
