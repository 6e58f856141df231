/*
 * Builds a Message-ID from the current second, that timestamp string's hash code, a static counter
 * and the local host name. The method is synchronized, so two calls in the same second still get
 * distinct counter values.
 */
package com.ralbefen.common.InetUtil;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * RFC822에 정의된 Format에 해당하는 Message-ID를 생성한다
 */
public class RFC822 {

    // Message-ID 일련번호
    private static long index = 0;

    /**
     * 현재 시각, 일련번호, 로컬 호스트명으로 Message-ID를 생성한다
     *
     * @return &lt;시각.해시-일련번호@호스트명&gt; 형식의 Message-ID
     * @throws java.lang.Exception
     */
    public static synchronized String getMessageID() throws Exception{
        InetAddress localhost = InetAddress.getLocalHost();
        Date today = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.KOREA);
        String nowTime = formatter.format(today);
        int hashcode = nowTime.hashCode();

        StringBuffer sb = new StringBuffer();
        sb.append('<');
        sb.append(nowTime);
        sb.append('.');
        sb.append(Integer.toString(hashcode));
        sb.append('-');
        // The counter is printed modulo a constant, so it starts over at zero once it reaches that
        // value.
        sb.append(index%9999999999999999L);
        sb.append('@');
        sb.append(localhost.getHostName());
        sb.append('>');
        String messageID = new String(sb);
        // Incremented only after the ID is built, so the first ID uses 0.
        index++;
        return messageID;
    }
}
