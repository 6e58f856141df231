/*
 * Builds the MailSecurity object that encrypts outgoing mail. It loads a security.properties file
 * under a server root and hands the properties to the new object's setAdditionalConfig before
 * returning it. Both paths need the named class to have a public no-argument constructor and to
 * implement MailSecurity.
 */
package com.ralbefen.common.security;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.mts.Config_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class MailSecurityFactory {
	
	/**
	 * The class comes from the argument, not from the file; the file under Config_2's server root
	 * only supplies the settings.
	 */
	public static MailSecurity getClassByName(String className) throws Exception {
		MailSecurity rtnClass = null;

		StringBuffer propFileName = new StringBuffer();
		propFileName.append(Config_2.getServerRoot()).append("/conf/security.properties");
		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(propFileName.toString());
		try {
			prop.load(in);
		} finally {
			in.close();
		}

		rtnClass = (MailSecurity) Class.forName(className).newInstance();
		rtnClass.setAdditionalConfig(prop);
		return rtnClass;
	}

	/**
	 * ScrProperties 또는 ""를 넘겨 Mail 문서를 암호화할 수 있는 객체를 생성한다.
	 * @throws Exception
	 */
    public static MailSecurity getClass(Object obj) throws Exception {
		MailSecurity rtnClass = null; 
		
        if (obj instanceof ScrProperties) { // ScrProperties 인 경우
        	ScrProperties context = (ScrProperties) obj;

        	// Only the exact value N turns encryption off; any other value or a missing entry goes
        	// on to load the configured class.
        	if ( context.get("_SECURITY_YN") != null && context.get("_SECURITY_YN").equals("N") ) {
        		return new NoneMailSecurity();
        	}
        	
    		StringBuffer propFileName = new StringBuffer();
    		// append(Object) is used, so a null _SERVER_ROOT yields
    		// "null/conf/security.properties".
    		propFileName.append(context.get("_SERVER_ROOT")).append("/conf/security.properties");
    		Properties prop = new Properties();
    		FileInputStream in = new FileInputStream(propFileName.toString());
    		try {
    			prop.load(in);
    		} finally {
    			in.close();
    		}
    		// A missing security.class gives an empty name, which Class.forName rejects.
    		String className = prop.getProperty("security.class", "");
    		rtnClass = (MailSecurity) Class.forName(className).newInstance();
    		rtnClass.setAdditionalConfig(prop);
    		return rtnClass;
        } else if ("".equals(obj)) { // 공백문자 일경우 암호화 하지 않겠다 라고 판단.
			return new NoneMailSecurity();
        } else {
        	throw new IOException(obj + " not match information..");
        }
    }
}
