/*
 * Encrypts a mail body, and optionally one attached file, with the INISym library and wraps the
 * result in tag bytes that the library supplies. setAdditionalConfig must run first, because it
 * initialises the shared sym instance and sets the static key that both encode methods pass to
 * createSymKey together with the caller's securityKey. Each encode method sizes one byte array
 * from the parts, copies the parts into it in a fixed order using a running offset, and turns the
 * array into a String with the platform default charset. The css prefix belongs to each instance,
 * while sym and key are shared by every instance in the JVM.
 */
package com.ralbefen.common.security;

import com.initech.inimas.INISym;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class InitechMailSecurity implements MailSecurity {
	/**
	 * One library instance serves the whole class; setAdditionalConfig initialises it, and main
	 * also uses it to write the output file.
	 */
	static INISym sym = INISym.getInstance();
	/**
	 * Optional bytes placed ahead of the begin tag in both encode results; null means no prefix is
	 * added.
	 */
	String css = null;
	/**
	 * Base id set by setAdditionalConfig; it stays null until an init actually runs.
	 */
	static String key = null;
		
	/**
	 * 메일 암호화
	 * @throws Exception
	 */
	public String encode(String msg, String securityKey) throws Exception {
		// The key depends on both the configured base id and the per-recipient securityKey, so
		// recipients with different keys get differently encrypted bodies.
		byte[] tkey         = sym.createSymKey(key, securityKey);
		byte[] beginTag     = sym.getBeginTag();
		byte[] eMsg         = sym.encryptBody(tkey, msg.getBytes());
		byte[] endTag       = sym.getEndTag();
		byte[] contentTag   = sym.getContentTag();
	    
		byte[] temp         = null;
		int offset = 0;
	    INISym.props.getProperty("FileFlag");
		
		if (css != null) {
			byte[] csstag = css.getBytes();
			// Output layout is css, begin tag, encrypted body, end tag, content tag; the array is
			// sized exactly so the copies below fill it.
			temp = new byte[beginTag.length + csstag.length + eMsg.length + endTag.length + contentTag.length];
			System.arraycopy(csstag, 0, temp, offset, csstag.length);
			offset += csstag.length;
		} else {
			temp = new byte[beginTag.length + eMsg.length + endTag.length + contentTag.length];
		}
		System.arraycopy(beginTag, 0, temp, offset, beginTag.length);
		offset += beginTag.length;
		System.arraycopy(eMsg, 0, temp, offset, eMsg.length);
		offset += eMsg.length;
		
	    System.arraycopy(endTag, 0, temp, offset, endTag.length);				
	    offset += endTag.length;
	    System.arraycopy(contentTag, 0, temp, offset, contentTag.length);
	    
		return new String(temp);
	}
	/**
	 * 메일 첨부파일 암호화 및 메일 암호화
	 * @throws Exception
	 */
	public String encode(String msg, String securityKey, String filename) throws Exception {
		byte[] tkey         = sym.createSymKey(key, securityKey);
		byte[] temp         = null;
		int len = 0;
		int offset = 0;

		byte[] csstag = null;
		if (css != null) {
			csstag = css.getBytes();
			len += csstag.length;
		}
		byte[] beginTag     = sym.getBeginTag();
		byte[] eMsg         = sym.encryptBody(tkey, msg.getBytes());
		byte[] endTag       = sym.getEndTag();
		byte[] contentTag   = sym.getContentTag();
	    	    
	    String fileflag = "";

	    byte[] fileTag      = null;
	    String onlyfilename = null;
	    byte[] eFile1       = null;
	    byte[] fileEndTag   = null;
	    
	    // The attachment is added only when a filename is given and the library's FileFlag
	    // property equals Y in any case; otherwise the layout matches the two-argument encode.
	    if ( (filename != null) ) {
			
			fileflag = INISym.props.getProperty("FileFlag");
			if ( fileflag.equalsIgnoreCase("Y") ){
				
			    fileTag = sym.getFileTag();

			    int pos = -1;
			    // The last forward slash wins, and a backslash is searched only when there is
			    // none, so C:\in\a.pdf gives a.pdf but x/y\a.pdf gives y\a.pdf.
			    if ( (-1 == (pos = filename.lastIndexOf("/"))) && (-1 == (pos = filename.lastIndexOf("\\"))) ) {
					onlyfilename = filename;
				} else {
					onlyfilename = filename.substring(pos+1);
				}
				
				byte[] fileBytes = InitechMailSecurity.getByteFile(filename);
				// getByteFile reports its errors by returning null, so that null is turned back
				// into an exception here.
				if (fileBytes == null) {
					throw new IOException("Cannot read attached file: " + filename);
				}
				eFile1 = sym.encryptAttachedFile(onlyfilename, fileBytes);
				fileEndTag = sym.getFileEndTag();
	
				len += fileTag.length;
				len += eFile1.length;
				len += fileEndTag.length;
			}
		}	    
		
	    len += beginTag.length;
	    len += eMsg.length;
	    len += endTag.length;
	    len += contentTag.length;
		
	    temp = new byte[len];	

	    if (css != null) {
			System.arraycopy(csstag, 0, temp, offset, csstag.length);
			offset += csstag.length;
		}
		
	    System.arraycopy(beginTag, 0, temp, offset, beginTag.length);			
	    offset += beginTag.length;
	    System.arraycopy(eMsg, 0, temp, offset, eMsg.length);					
	    offset += eMsg.length;
	    
	    // This is the same test used when sizing, so the file parts are copied only when their
	    // lengths were counted.
	    if ( (filename != null) && fileflag.equalsIgnoreCase("Y") ){
	    	System.arraycopy(fileTag, 0, temp, offset, fileTag.length);				
	    	offset += fileTag.length;
	    	System.arraycopy(eFile1, 0, temp, offset, eFile1.length);				
	    	offset += eFile1.length;
	    	System.arraycopy(fileEndTag, 0, temp, offset, fileEndTag.length);				
	    	offset += fileEndTag.length;
	    }

	    System.arraycopy(endTag, 0, temp, offset, endTag.length);				
	    offset += endTag.length;
	    System.arraycopy(contentTag, 0, temp, offset, contentTag.length);
	    offset += endTag.length;

	    return new String(temp);
	}

	public void setCss(String css) {
		this.css = css;
	}

	public synchronized void setAdditionalConfig(Properties prop) throws Exception {
		String valifyInit = prop.getProperty("security.valify.init", "on");
		// With the default value "on", a library that already has a license key path is treated as
		// initialised and the call returns early, leaving key unchanged; "off" re-runs init on
		// every call.
		if (valifyInit.equalsIgnoreCase("on") || valifyInit.equalsIgnoreCase("true")) {
			if (sym.LicenseKeyPath != null) {
				return;
			}
		}
		sym.init(prop.getProperty("security.config"));		
		key = prop.getProperty("initech.defaultmailid", "defaultmailid");
	}

	/**
	 * Manual run that loads the properties file, builds the configured class by name, encrypts a
	 * sample body and writes it to an HTML file.
	 */
	public static void main(String[] args) throws Exception, IOException {
		InitechMailSecurity rtnClass = null;
		Properties prop = new Properties();
		FileInputStream propIn = new FileInputStream("d:/wiseU/conf/security.properties");
		try {
			prop.load(propIn);
		} finally {
			propIn.close();
		}
		String className = prop.getProperty("security.class", "");
		rtnClass = (InitechMailSecurity) Class.forName(className).newInstance();
		rtnClass.setAdditionalConfig(prop);
		String encoded = rtnClass.encode("하하하하", "1234567");
		System.out.println(encoded);
		sym.createFile(encoded.getBytes(), "C:/Users/user1/Desktop/test.html");
	}
	/**
	 * Reads the whole file in one go. On an exception the trace is printed and null is returned.
	 */
	private static byte[] getByteFile(String file) {

		byte[] byMsg = null;
		DataInputStream dis = null;

		try {
			File fp = new File(file);
			FileInputStream is = new FileInputStream(fp);
			dis = new DataInputStream(is);
			// available() on the freshly opened stream is taken as the file size for the buffer
			// that readFully fills.
			byMsg = new byte[dis.available()];
			dis.readFully(byMsg);
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			byMsg = null;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				dis = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return byMsg;
	}

}
