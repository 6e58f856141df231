/*
 * Wraps an external S/MIME enveloping library to turn a mail body into an encrypted HTML message
 * string. setAdditionalConfig, or setTestConfig as used by main, must run first because it builds
 * the enveloper that every encoding method dereferences; close clears it again. Both encode
 * overloads route to makeEncodingMsgWithPwd with an empty insert string, height "0" and title "4".
 * The helpers parse their numeric options from strings, and on a null library result or any
 * exception they return a single space rather than null.
 */
package com.ralbefen.common.security;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.util.Properties;

import xei.conf.Template;
import xei.conf.XecureConfig;
import xei.log.XecureLogger;
import xei.smime.Enveloper;
import xei.smime.jni.XecureLib;

public class SoftforumMailSecurity implements MailSecurity {

	/**
	 * These objects are rebuilt by setAdditionalConfig or setTestConfig and nulled by close; the
	 * encoding methods read only enveloper.
	 */
	public XecureConfig  xconfig 	= null;
	public XecureLogger  logger 	= null;
	public Template tp	= null;
	public Enveloper enveloper = null;
	public int iResult = -1;

    /**
     * infoMsg becomes the password-number argument, which makeEncodingMsgWithPwd parses as an int,
     * so a non-numeric value such as "abc" yields the single-space result.
     */
    public String encode(String msg, String securityKey, String infoMsg) throws Exception {
    	return makeEncodingMsgWithPwd(securityKey, "", msg, "0", "4", infoMsg);
    }
    
	/**
	 * Same as the three-argument form with password number "0".
	 */
	public String encode(String msg, String securityKey) throws Exception {
		return makeEncodingMsgWithPwd(securityKey, "", msg, "0", "4", "0");
	}
	
	/**
	 * Uses a fixed configuration directory and leaves logger unset, unlike setAdditionalConfig.
	 */
	public void setTestConfig() throws Exception {
		System.getProperty("os.name");
        xconfig = null;
		tp = null;
		enveloper = null;

 		// Make config object
		this.xconfig = new XecureConfig("/app/softforum/XecureExpress/conf");
 		XecureLib xeilib = new XecureLib(this.xconfig);
 		this.tp = new Template(xeilib);
 		// Empty template path with the same keyword that setAdditionalConfig uses as its default.
 		this.tp.setBodyTemplate("","<------>");
 		this.enveloper = new Enveloper(this.xconfig);
	}

	/**
	 * Reads security.config for XecureConfig, plus optional security.templatepath (default empty)
	 * and security.keyword (default "<------>").
	 */
	public void setAdditionalConfig(Properties prop) throws Exception {
		
		System.getProperty("os.name");
        // Cleared first so that if a constructor below throws, these stay null instead of keeping
        // the previous objects.
        xconfig = null;
		tp = null;
		enveloper = null;
		
		xconfig = new XecureConfig(prop.getProperty("security.config"));
		logger = new XecureLogger(xconfig.get_logDir(), xconfig.get_logPrefix(), xconfig.get_logLevel());
		XecureLib xeilib = new XecureLib(this.xconfig);
 		tp = new Template(xeilib);
 		tp.setBodyTemplate(prop.getProperty("security.templatepath",""),prop.getProperty("security.keyword","<------>"));
 		enveloper = new Enveloper(xconfig);

	}

	/**
	 * Fixed options: mode 10, zero width and height, no codebase, version or info, title 1 and
	 * body 1; the text is encoded and decoded with the platform default charset.
	 */
	public String makeEncoding(String pwd_or_pem, String plainMail) {
		String enc_mail = null;
		try {
			byte[] encrypted = this.enveloper.envelopeData_HTML(pwd_or_pem, 10, plainMail.getBytes(), 0,0,null,null,null,  1, 1);

			if (encrypted == null) {
				enc_mail = " ";
			} else {
				enc_mail = new String(encrypted);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			enc_mail = " ";
		}
		return enc_mail;
	}
	public String makeEncodingMsg(String pwd_or_pem, String insertData, String plainMail, String width, String height, String codeBase, String ver, String Info, String title, String mailBody, String nPwd) {
		String enc_mail = null;
		try {
			int arg_width = 0;
			int arg_height = 0;
			String arg_codebase = null;
			String arg_ver = null;
			byte arg_info[] = null;
			// Empty strings fall back to 0 or null; a non-empty value that is not numeric throws
			// inside the try and produces " ".
			if (!width.equals("")) {
				arg_width = Integer.parseInt(width);
			}
			if (!height.equals("")) {
				arg_height = Integer.parseInt(height);
			}
			if (!codeBase.equals("")) {
				arg_codebase = codeBase;
			}
			if (!ver.equals("")) {
				arg_ver = ver;
			}
			if (!Info.equals("")) {
				arg_info = Info.getBytes();
			}
			// title, mailBody and nPwd have no empty-string fallback, so "" in any of them throws
			// NumberFormatException and the method returns " ".
			byte[] encrypted = this.enveloper.envelopeData_HTMLEx(pwd_or_pem, 10, insertData.getBytes(), plainMail.getBytes(), arg_width, arg_height, arg_codebase, arg_ver, arg_info, Integer.parseInt(title), Integer.parseInt(mailBody), Integer.parseInt(nPwd));
			if (encrypted == null) {
				enc_mail = " ";
			} else {
				enc_mail = new String(encrypted);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			enc_mail = " ";
		}
		return enc_mail;
	}

	public String makeEncodingMsg(String pwdIdn, String plainMail, String width, String height, String title, String nPwd) {
		String enc_mail = null;
		try {
			// Only width gets the empty check: width "" with height "300" passes 0 and 300, while
			// height "" ends in " ".
			byte[] encrypted = this.enveloper.encryptData_HTML(pwdIdn,null, 10, plainMail.getBytes(), 0, null, width.equals("") ? 0 : Integer.parseInt(width), Integer.parseInt(height), null, null, null, Integer.parseInt(title),  1, Integer.parseInt(nPwd));
			if (encrypted == null) {
				enc_mail = " ";
			} else {
				enc_mail = new String(encrypted);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			enc_mail = " ";
		}
		return enc_mail;
	}
	
	public String makeEncodingMsgWithPwd(String encKey, String insertData, String plainMsg, String iHeight, String iTitle, String iPwdNum) {
		String enc_mail = null;
		byte[] msg = null;
		try {
			int iType = 0;
			// iType 0 fills both type arguments; iHeight, iTitle and iPwdNum must all parse as
			// ints, for example "0", "4", "0" from encode.
			msg = this.enveloper.make_encrypt_message_with_pwd(iType, encKey.getBytes(), Integer.parseInt(iPwdNum), insertData.getBytes(), plainMsg.getBytes(), Integer.parseInt(iHeight), iType, null, Integer.parseInt(iTitle), 0);

			// A null result is logged to standard output and mapped to " " like the exception
			// path.
			if (msg != null) {
				enc_mail = new String(msg);
			}
			else {
				System.out.println("---------Message is null!");

				enc_mail = " ";
			}
		} catch (Exception exception) {
			System.out.println("---------SoftForum Exception");

			exception.printStackTrace();
			
			enc_mail = " ";
		}
		return enc_mail;
	}

	public String envelopeData_HTML(String pwd_or_pem, String plainMail, String width, String height, String codeBase, String ver, String Info, String title, String mailBody) {
		String enc_mail = null;
		try {

			byte arg_info[] = null;
			
			// Only Info is checked for empty; codeBase and ver are passed as given, and width,
			// height, title and mailBody must all parse.
			if(!Info.equals("")) arg_info = Info.getBytes();
			byte[] encrypted = this.enveloper.envelopeData_HTML(pwd_or_pem, 10, plainMail.getBytes(), Integer.parseInt(width), Integer.parseInt(height),
														codeBase, ver, arg_info, Integer.parseInt(title), Integer.parseInt(mailBody));
			
			if (encrypted == null) {
				enc_mail = " ";
			} else {
				enc_mail = new String(encrypted);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			enc_mail = " ";
		}
		return enc_mail;
	}
	
	public String encryptData_HTML(String pwd_idn, String insertData, String plainMail, String type, String name, String width, String height, String codeBase, String ver, String title, String mailBody, String nPwd) {
		String enc_mail = null;
		try {
			// type, width, height, title, mailBody and nPwd must all be numeric strings; any
			// failure yields " ".
			byte[] encrypted = this.enveloper.encryptData_HTML(pwd_idn,null, 10, plainMail.getBytes(), Integer.parseInt(type), name, Integer.parseInt(width), Integer.parseInt(height), codeBase, ver, null, Integer.parseInt(title), Integer.parseInt(mailBody), Integer.parseInt(nPwd));
			if (encrypted == null) {
				enc_mail = " ";
			} else {
				enc_mail = new String(encrypted);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			enc_mail = " ";
		}
		return enc_mail;
	}
	
	public String makeEncodingMsg(String pwdOrPem, String plainMail, String height, String mailBody) {
		String enc_mail = null;
		try {
			// Width is fixed at 0 and title at 1, with height and mailBody taken from the caller.
			byte[] encrypted = this.enveloper.envelopeData_HTML(pwdOrPem, 10, plainMail.getBytes(), 0,Integer.parseInt(height),null,null,null,  1, Integer.parseInt(mailBody));
			if (encrypted == null) {
				enc_mail = " ";
			} else {
				enc_mail = new String(encrypted);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			enc_mail = " ";
		}
		return enc_mail;
	}
	
	/**
	 * logger is not cleared; after close an encoding call hits a null enveloper, which the catch
	 * blocks turn into " ".
	 */
	public void close() {
		this.xconfig 	= null;
		this.tp 		= null;
		this.enveloper 	= null;
	}
	
	/**
	 * Builds the test configuration, encrypts a sample body with a fixed key and writes the result
	 * to ./pwd_lg.html.
	 */
	public static void main (String[] args)
	{
		System.getProperty("file.separator");
		try {
			BufferedReader in = null;
	
			SoftforumMailSecurity secure = new SoftforumMailSecurity();
			secure.setTestConfig();

		
			//메일테스트를 바로 할경우
			String strInsertData = "";
			String mail = new String("Reply-To: \"홍길동\" <sender@mail.example>\r\n");
			mail += "From: \"홍길동\" <sender@mail.example>\r\n";
			mail += "To: \"김철수\" <receiver@mail.example>\r\n";
			mail += "Subject: Password Envelope\r\n";
			mail += "Date: Fri, 17 Aug 2001 17:44:36 +0900\r\n";
			mail += "MIME-Version: 1.0\r\n";
			mail += "X-Priority: 3\r\n";
			mail += "Content-Type: text/plain\r\n";
			mail += "X-MSMail-Priority: Normal\r\n";
			mail += "X-Mailer: Microsoft Outlook Express 6.00.2462.0000\r\n";
			mail += "X-XEI_MSGID:  20031212143848030785\r\n";
			mail += "X-MimeOLE: Produced By Microsoft MimeOLE V6.00.2462.0000\r\n\r\n";
			mail += "<META http-equiv=Content-Type content='text/html; charset=euc-kr'>\r\n";
			mail += "control: 2\r\n";
			mail += "control title option: 4(No title bar)\r\n";
			mail += "password msg: 0 \r\n";
			mail += "title내 template: default \r\n";
			mail += "xei_smime.conf내 control크기설정 모두 0 \r\n";
			mail += "이 메일은 패스워드로 암호화된 메일입니다.\r\n";
			mail = "머리말입니다.\r\n본문입니다.\r\n<br/><img width='0' height='0' src='http://203.0.113.10:9000/servlet/ReceiveConfirmEC?SEND_MODE=T&CAMPAIGN_NO=000000000000148&RESULT_SEQ=1277968384256001&START_DATE=20100701161307&END_DATE=20100708161307&LIST_SEQ=0000000001&RECORD_SEQ=0&CUSTOMER_ID=des64tCfA3Rb/NAk='/>";
			// Password number "3", height "0" and title "4"; the output file is written in the
			// platform default charset.
			String html_mail = secure.makeEncodingMsgWithPwd("softforum",strInsertData, mail, "0","4","3");
		    if (html_mail != null) {
		    	FileOutputStream fos = new FileOutputStream("./pwd_lg.html");
		    	fos.write(html_mail.getBytes());
		    	fos.close();
		    }
		    else {
		        System.out.println("메일 암호화(html)에 실패 했습니다.");
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
