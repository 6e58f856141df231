/*
 * Fetches a URL over HTTP and returns its body as one string. `main` calls it once with a fixed
 * address and logs the result. A status of 400 or above returns "EMP" instead of the body. A
 * malformed URL or an I/O failure is logged and returns null.
 */
package com.ralbefen.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Program Name		   :ReadUrl.java
 * Program Description :Read url contents.
 */

public class ReadUrl {

    static Logger logger = Logger.getLogger(ReadUrl.class);
    
    public static void main(String[] args)    {

        String url = "http://www.naver.com";
        logger.info("Contents of URL : " + getContentsOfURL(url));
    }

    public static String getContentsOfURL(String url) {
        String rContents = null;
        StringBuffer sbuf = new StringBuffer(1024);

        int c = 0;
        int urlRCode = 0;
        HttpURLConnection uc = null;

        try {
            URL u = new URL(url);
            uc = (HttpURLConnection) u.openConnection();
            urlRCode = uc.getResponseCode();
            // Any code under 400 reads the body, so 200 returns the page text, while 404 returns
            // "EMP".
            if (urlRCode<400){
                InputStream raw = uc.getInputStream();
	        BufferedReader buffer = new BufferedReader(new InputStreamReader(raw));

                try {
                String temp = "";
	        // `readLine` drops line endings, so each line gets "\r\n" appended; a body "a\nb"
	        // becomes "a\r\nb\r\n".
	        while ((temp = buffer.readLine()) != null) {
	            sbuf.append(temp + "\r\n");
                }
                } finally {
                    buffer.close();
                }
	        rContents = sbuf.toString();
            }
            else{
                 rContents = "EMP";
            }

        }
        catch (MalformedURLException e) {
        	logger.error("[ReadUrl][getContentsOfURL] :" + e);
        }
        catch (IOException e) {
        	logger.error("[ReadUrl][getContentsOfURL] :" + e);
        }
        finally {
            // Runs on every path, including the error paths.
            if (uc != null) {
                uc.disconnect();
            }
        }

        return rContents;
    }




}
