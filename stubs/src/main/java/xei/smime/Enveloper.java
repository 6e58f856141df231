package xei.smime;

import com.ralbefen.common.xutil.cryption.aria.Aria;

import xei.conf.XecureConfig;

/**
 * STAND-IN for the mail-encryption vendor's enveloper (xei.smime.Enveloper), which can't be had.
 * Every form encrypts the mail body for real with the password (ARIA, hex text, through
 * com.ralbefen.common.xutil.cryption.aria.Aria) and wraps it in a plain HTML page after the
 * inserted data; the vendor's viewer format and its size/title options are not reproduced.
 */
public class Enveloper {

	public Enveloper(XecureConfig config) {
	}

	public byte[] envelopeData_HTML(String pwdOrPem, int type, byte[] body, int width, int height, String codeBase,
			String ver, byte[] info, int title, int mailBody) {
		return envelope(pwdOrPem, null, body);
	}

	public byte[] envelopeData_HTMLEx(String pwdOrPem, int type, byte[] insertData, byte[] body, int width, int height,
			String codeBase, String ver, byte[] info, int title, int mailBody, int nPwd) {
		return envelope(pwdOrPem, insertData, body);
	}

	public byte[] encryptData_HTML(String pwdIdn, byte[] insertData, int type, byte[] data, int dataType, String name,
			int width, int height, String codeBase, String ver, byte[] info, int title, int mailBody, int nPwd) {
		return envelope(pwdIdn, insertData, data);
	}

	public byte[] make_encrypt_message_with_pwd(int type, byte[] key, int pwdNum, byte[] insertData, byte[] msg,
			int height, int type2, byte[] info, int title, int option) {
		return envelope(new String(key), insertData, msg);
	}

	private static byte[] envelope(String password, byte[] insertData, byte[] body) {
		return ("<html><body>" + (insertData == null ? "" : new String(insertData))
				+ "<div class=\"xecure-envelope\">" + Aria.encrypt(new String(body), password)
				+ "</div></body></html>").getBytes();
	}
}
