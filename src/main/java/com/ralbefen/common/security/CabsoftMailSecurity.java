package com.ralbefen.common.security;

import Config.ConfigManager;
import Config.ConfigManagerFactory;

import com.cabsoft.certmail.CertMailApp;
import com.cabsoft.certmail.utils.Files;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Implements MailSecurity on top of one CertMailApp, built once from the file named by
 * security.config. Every encode drives that same shared object, so subject, key, XML data and
 * watermarks set during one call stay on it for the next call.
 */
public class CabsoftMailSecurity implements MailSecurity {
	private Properties props;
	private CertMailApp mail;
	private ConfigManager config;
	private boolean isInitConfig = false;
	private String  LayoutFolder;
	private String  RpxFiles;
	private String  subject;
	private String  MainTemplateFile;
	private String[] rpxFiles = new String[0];
	private String[] xmls = new String[0];
	private String[] docNames = new String[0];
	private String[] wmarkLetters = new String[0];

	/**
	 * Does nothing, so mail stays null until setAdditionalConfig runs. Any setter or encode before
	 * that throws NullPointerException.
	 */
	public CabsoftMailSecurity() throws Exception {
	}

	public void setCharset(String charset){
		mail.setCharset(charset);
	}
	private void setCryptoInfo(String cryptoInfo, String cryptoInfo2){
		mail.setCryptoInfo(cryptoInfo, cryptoInfo2);
	}
	private void setCertInfo(String certPath, String certPassword) throws CertificateEncodingException, IOException{
		mail.setCertInfo(certPath, certPassword);
	}
	private void setAuthCodeDescription(String description){
		mail.setAuthCodeDescription(description);
	}

	private void setSite(String site) throws Exception{
		mail.setSite(site);
	}

	public void setRpxFolder(String folder){
		mail.setLayoutFolder(folder);
	}
	public void setSender(String sender){
		mail.setSender(sender);
	}
	private void setRequestedAuthCode(String authCode){
		mail.setRequestedAuthCode(authCode);
	}

	private void setMainHtml(String html){
		mail.setMainHtml(html);
	}

	public void setWatermarkLetter(String letter){
		mail.setWatermarkLetter(letter);
	}
	private void setActionUrl(String url){
		mail.setActionUrl(url);
	}
	private void setIssueWatermark(String watermark){
		mail.setIssueWatermark(watermark);
	}
	private void setScreenWatermark(String watermark){
		mail.setScreenWatermark(watermark);
	}
	public void setScreenWatermarkLetter(String letter){
		mail.setScreenWatermarkLetter(letter);
	}
	private void setSeal(String seal){
		mail.setSeal(seal);
	}
	private void setRpxFiles(String rpxFiles){
		RpxFiles = rpxFiles;
	}
	public String getRpxFiles(){
		return RpxFiles;
	}
	public void setAttachHtml(String attachHtml){
		mail.setAttachHtml(attachHtml);
	}
	private void setSubject(String mailSubject){
		mail.setSubject(mailSubject);
	}
	public String encode(String msg, String securityKey,String infoMsg) throws Exception {
	// Reuses the subject and the arrays held in fields, which the other encode overloads and
	// setDocNames leave behind. Before any of them runs, the arrays are empty, so the mail carries
	// no document.
	return encode(msg, subject, rpxFiles, xmls, wmarkLetters, docNames, securityKey);
	}
	public String encode(String msg, String securityKey) throws Exception {
		return encode(msg, subject, rpxFiles, xmls, wmarkLetters, docNames, securityKey);
	}
	/**
	 * 
	 * @param contentHtml	: 메인 영역 html
	 * @param mailSubject	: 제목
	 * @param rpxFile		: rpx 파일명
	 * @param xml			: rpx 데이터
	 * @param wmarkLetter	: 워터마크 텍스트
	 * @param securityKey	: 고객정보코드
	 * @return	String	암호화 문서 Html
	 * @throws Exception
	 */
	public String encode(String contentHtml, String mailSubject, String rpxFile, String xml, String wmarkLetter, String securityKey) throws Exception{
		// Stores one-element arrays in the fields, so later two-argument encode calls repeat this
		// document with an empty doc name.
		rpxFiles = new String[1];
		rpxFiles[0] = rpxFile;
		xmls = new String[1];
		xmls[0] = xml;
		wmarkLetters = new String[1];
		wmarkLetters[0] = wmarkLetter;
		docNames = new String[1];
		docNames[0] = "";
		return encode(contentHtml, mailSubject, rpxFiles, xmls, wmarkLetters, docNames, securityKey);
	}
	/**
	 * 
	 * @param contentHtml	: 메인 영역 html
	 * @param mailSubject	: 제목
	 * @param rpxFiles		: rpx 파일명 리스트
	 * @param xml			: rpx 데이터 리스트
	 * @param wmarkLetters	: 워터마크 텍스트 리스트
	 * @param securityKey	: 고객정보코드
	 * @return	String	암호화 문서 Html
	 * @throws Exception
	 */
	public String encode(String contentHtml, String mailSubject, String[] rpxFiles, String[] xml, String[] wmarkLetters,  String securityKey) throws Exception{
		// docNames gets one empty entry for each rpx file, as the loop below reads docNames[i]
		// for each rpx file.
		docNames = new String[rpxFiles.length];
		Arrays.fill(docNames, "");
		return encode(contentHtml, mailSubject, rpxFiles, xml, wmarkLetters, docNames, securityKey);
	}
	/**
	 * 
	 * @param contentHtml	: 메인 영역 html
	 * @param mailSubject	: 제목
	 * @param rpxFiles		: rpx 파일명 리스트
	 * @param xmldata		: rpx 데이터 리스트
	 * @param wmarkLetters	: 워터마크 텍스트 리스트
	 * @param docNames		: 문서명 리스트
	 * @param securityKey	: 고객정보코드
	 * @return	String	암호화 문서 Html
	 * @throws Exception
	 */
	public String encode(String contentHtml, String mailSubject, String[] rpxFiles, String[] xmldata, String[] wmarkLetters, String[] docNames, String securityKey) throws Exception{
		// rpxFiles.length drives everything. xmldata, wmarkLetters and docNames must be at least
		// that long, and an empty rpxFiles passes an empty array to BuildCertAttachMailCrypt.
		String ret;
		String maildata[];
		// These values apply to every document built in this call. contentHtml is stored as the
		// attach HTML.
		mail.setSubject(mailSubject);
		mail.setJuminNo(securityKey);
		mail.setAttachHtml(contentHtml);

		String rpxData[] = new String[rpxFiles.length];
		maildata = new String[rpxFiles.length];
		String[] rpxs = new String[rpxFiles.length];
		// All layouts are read before any per-document state is set.
		for(int i=0;i<rpxFiles.length;i++) {
			rpxData[i] = mail.ReadRpxData(rpxFiles[i]);
		}
		// rpxs is used only for its length, which equals rpxFiles.length.
		for(int i=0;i<rpxs.length;i++){
			// XML data and both watermarks go onto the shared mail object. They must be set before
			// BuildCertAttachData for the same index, and the last document's values remain
			// afterwards.
			mail.setXmlData(xmldata[i], false);
			mail.setWatermarkLetter(wmarkLetters[i]);
			// The screen watermark is the letter plus a fixed suffix, e.g. "wmarkLetters" becomes
			// "wmarkLetters 열람용".
			mail.setScreenWatermarkLetter(wmarkLetters[i]+" 열람용");
			maildata[i] = mail.BuildCertAttachData(docNames[i], rpxData[i]);			
		}
		// All documents are combined into one returned string.
		ret = mail.BuildCertAttachMailCrypt(maildata,"", "", false);

		return ret;
	}
	/**
	 * 
	 * @param msg String html RPX파일의 데이터가 표현된 html
	 * @param xml String xml rpx 파일의 변수 값을 설정한 xml
	 * @param subject String subject 메일의 제목
	 * @param securityKey
	 * @throws Exception 
	 */
	@Deprecated
	public String encode(String msg, String xml, String subject, String securityKey) throws Exception {
		String ret;
		mail.setHtml(msg);
		mail.setXmlData(xml,false);
		mail.setSubject(subject);
		mail.setJuminNo(securityKey);
		String maildata[] = new String[1];
		// The layout name comes from the RpxFiles field, not from a parameter, and the document
		// name is fixed.
		String rpxData = mail.ReadRpxData(RpxFiles);
		maildata[0] = mail.BuildCertAttachData("테스트 문서", rpxData);
		ret = mail.BuildCertAttachMailCrypt(maildata,"", "", false);

		return ret;
	}
	private void isCertSampleRequireTest(){
	}
	public String getXmlSample(){
		String xml =
			 				"<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n"
						+	"<root><title>입금영수증</title><date>2010-10-21</date><C3><![CDATA[2222222222222]]></C3><A1><![CDATA[하하하하하하하하하하(주)]]></A1><A2><![CDATA[￦ 155,555,555  원]]></A2>"
						+	"<A3><![CDATA[$ 222,222,222 달러]]></A3>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<data><B1><![CDATA[테스트데이터]]></B1><B2>원화</B2><B3>55,555,555</B3><B4><![CDATA[테스트용 데이터 입니다.]]></B4></data>"
						+	"<C1>2010.10.10</C1><C2>2010.10.10 12:12</C2></root>"
		;
		return xml;
	}

	/**
	 * Synchronized and guarded by isInitConfig, so only the first call builds mail and later
	 * Properties are ignored. A missing security.config passes "" to the factory.
	 */
	public synchronized void setAdditionalConfig(Properties prop) throws Exception {
		if(isInitConfig) return; // 이미 설정 완료되었을 경우.
		props = prop;
		String configFilePath = props.getProperty("security.config", "");
		ConfigManager config = ConfigManagerFactory.getConfigManager(configFilePath);
		mail = new CertMailApp(config);
		isInitConfig = true;
	}

	public static void main(String[] args) throws Exception, IOException {
		CabsoftMailSecurity rtnClass = null;
		Properties prop = new Properties();
		try (FileInputStream in = new FileInputStream("I:/wiseU/conf/security.properties")) {
			prop.load(in);
		}
		String className = prop.getProperty("security.class", "");
		// security.class must name this class or a subclass, or the cast fails.
		rtnClass = (CabsoftMailSecurity) Class.forName(className).newInstance();
		rtnClass.setAdditionalConfig(prop);
		String xmls[] = new String[1];
		xmls[0] = rtnClass.getXmlSample();
		String wmarkLetters[] = {"wmarkLetters"};
		String docNames[] = {"docName"};
		String rpxFiles[] = {"hana_sample.rpx"};
		String attach1 = rtnClass.encode("I:/wiseu/certmail/template/attach_sample.htm", "제목입니다", rpxFiles, xmls, wmarkLetters, docNames, "1234567");
		System.out.println(attach1);
		Files.swriteFile(attach1, "I:/wiseu/test_array.html");

		String xml = rtnClass.getXmlSample();
		String wmarkLetter = "wmarkLetters";
		String docName = "docName";
		String rpxFile = "hana_sample.rpx";
		String attach2 = rtnClass.encode("I:/wiseu/certmail/template/attach_sample.htm", "제목입니다", rpxFile, xml, wmarkLetter, "1234567");
		System.out.println(attach2);
		Files.swriteFile(attach2, "I:/wiseu/test_string.html");
	}
	/**
	 * Sets the names used by the two-argument encode. The single-document and docNames-less
	 * overloads overwrite them.
	 */
	public void setDocNames(String[] docNames) {
		this.docNames = docNames;
	}

}
