/*
 * Fetches text over HTTP in two ways. getUrlContent streams a URL's bytes and decodes them itself,
 * with utf8Boundary keeping multi-byte UTF-8 characters whole across buffer edges. sendGetRequest
 * and sendPostRequest use Apache HttpClient and return the response body as a string. Each request
 * method opens and closes its own client.
 */
package com.ralbefen.common.net;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URL을 통하여 텍스트를 추출
 *
 */
public class HttpUtil {
	private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

	public static String getUrlContent(String url) throws IOException  {
 	   URL pageUrl = new URL(url);
       StringBuffer content = new StringBuffer();

       BufferedInputStream in = new BufferedInputStream(pageUrl.openStream());
       try {
       byte[] buff = new byte[8192];
       String charset = null;
       
       int count = -1;
       int pending = 0;
       // read returns -1 only at end of stream and may fill fewer than 8192 bytes, so only the
       // first count bytes, after any bytes carried over from the previous buffer, are decoded.
       while ((count = in.read(buff, pending, buff.length - pending)) > -1) {
       	count += pending;
       	pending = 0;
       	// Detection runs on each buffer until the first UTF-8 hit; bytes decoded before that use
       	// the platform default charset.
       	if ((charset == null) && StringUtil.isUTF8(buff)) {
       		charset = "UTF-8";
       	}
       	
       	if (charset != null) {
       		// Only whole characters are decoded; the cut-off tail is moved to the front of buff,
       		// and the next read fills in after it.
       		int end = utf8Boundary(buff, count);
       		content.append(new String(buff, 0, end, charset));
       		pending = count - end;
       		System.arraycopy(buff, end, buff, 0, pending);
       	}
       	else {
       		content.append(new String(buff, 0, count));
       	}
       }
       // Bytes still held at end of stream are decoded as they are, so they are not dropped.
       if (pending > 0) {
       	content.append(new String(buff, 0, pending, charset));
       }
       } finally {
       IOUtil.closeQuietly(in);
       }
       return content.toString();
	}

	/**
	 * Returns how many leading bytes of b end on a complete UTF-8 character. It steps back over at
	 * most three 10xxxxxx continuation bytes to the lead byte, then compares the bytes present
	 * with the length the lead byte needs. For example, len 8192 ending in E3 81 finds lead E3 at
	 * 8190; it needs 3 bytes but has 2, so 8190 is returned.
	 */
	private static int utf8Boundary(byte[] b, int len) {
		int i = len - 1;
		int back = 0;
		while (i >= 0 && back < 3 && (b[i] & 0xC0) == 0x80) {
			i--;
			back++;
		}
		if (i < 0) {
			return len;
		}
		int lead = b[i] & 0xFF;
		int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
		return (len - i < need) ? i : len;
	}
	
	/**
	 * HTTP GET 요청 처리
	 *
	 * @param url 요청 URL
	 * @return 요청 결과
	 * @throws IOException
	 */
	public static String sendGetRequest(String url) throws IOException {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpGet httpGet = new HttpGet(url);
			try (CloseableHttpResponse response = client.execute(httpGet); ) {
				HttpEntity entity = response.getEntity();
				return entity == null ? "" : EntityUtils.toString(entity);
			}
		}
	}
	
	/**
	 * HTTP POST 요청 처리
	 *
	 * @param url 요청 URL
	 * @param params 파라미터 List
	 * @return 요청 결과
	 * @throws IOException
	 */
	public static String sendPostRequest(String url, List<NameValuePair> params) throws IOException {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost httpPost = new HttpPost(url);
			// Parameters are sent as an application/x-www-form-urlencoded body encoded in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			try (CloseableHttpResponse response = client.execute(httpPost); ) {
				HttpEntity entity = response.getEntity();
				return entity == null ? "" : EntityUtils.toString(entity);
			}
		}
	}
	
}
