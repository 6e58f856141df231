/*
 * Loads security settings once from conf/security.properties under the directory named by a system
 * property. It replaces ${WU_HOME} placeholders with that directory and serves the values to the
 * package. The first getProperty call triggers the load.
 */
package com.ralbefen.common.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 *
 *<pre>
* -	 설정환경 정의 데이터 관리자 
* -  보안 인터페이스에서 사용하는 설정(configuration) 성 데이터를 관리하는 인터페이스  
*
 * </pre>
 * 
 */
public class SecurityConfig {
    private static Properties properties;

    public static synchronized String getProperty(String key) throws IOException {
        if (properties == null) {
            properties = new Properties();
            String homePath = System.getProperty("wiseu.home");
            try {
                loadProperties(homePath);
            } catch (IOException e) {
                // Clearing properties after a failed load makes the next call retry instead of
                // serving an empty set.
                properties = null;
                throw e;
            }
            replaceValue(properties, homePath);
        }

        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) throws IOException {
        String value = getProperty(key);
        // The default is used only when the key is absent; an empty value is returned as it is.
        if (value == null) {
        	return defaultValue;
        }
        else {
        	return value;
        }
    }

    public static Properties getProperties() {
        // The copy holds the loaded values as defaults, so they show through getProperty but not
        // through keySet or get.
        return new Properties(properties);
    }
    
    private static void loadProperties(String homePath) throws IOException {
    	try (FileInputStream inStream = new FileInputStream(homePath + "/conf/security.properties");) {
    		properties.load(inStream);
		}
    }

    private static void replaceValue(Properties prop, String homePath) {
		for (String key : prop.stringPropertyNames()) {
			String value = prop.getProperty(key);
			if (value.contains("${WU_HOME}")) {
				prop.put(key, value.replace("${WU_HOME}", homePath));
			}
		}
    }

}
