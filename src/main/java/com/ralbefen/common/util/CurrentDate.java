package com.ralbefen.common.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * 현재 일자를 얻는다. 기본 TimeZone이 user.timezone과 다르면 현재 시각에 9시간을 더해 반환한다.
 * 
 * 
 */
public class CurrentDate {
    public static Date getDate(){
        String sUTZ = System.getProperty("user.timezone");
        // Changes the default zone for the whole JVM. The ID differs only when user.timezone is
        // unknown and GMT is used; then 32400000 ms (9 h) is added.
        TimeZone.setDefault(TimeZone.getTimeZone(sUTZ));
        String sCTZ = TimeZone.getDefault().getID();
        Date dt;
        if (sCTZ.equals(sUTZ)) {
            dt = new Date();
        } else {
            // 9시간 보정
            dt = new Date(System.currentTimeMillis() + 32400000L);
        }
        return dt;
    }
}
