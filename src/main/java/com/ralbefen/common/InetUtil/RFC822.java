/*
 * Builds Message-ID strings of the form <timestamp.hash-counter@host>. The parts are the current
 * time, that time string's hashCode, a per-process counter and the local host name.
 */
package com.ralbefen.common.InetUtil;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  RFC822 구현
 */
public class RFC822 {
  /**
   * Counter shared by every call; it is only read and incremented inside the synchronized
   * getMessageID.
   */
  private static long index = 0;
  public RFC822() {
  }

  public static synchronized String getMessageID() throws Exception {
    InetAddress localhost = InetAddress.getLocalHost();
    Date today = new Date();
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.KOREA ); 
    String nowTime = formatter.format(today);
    // String.hashCode may be negative, so a '-' can also appear inside the hash part.
    int hashcode = nowTime.hashCode();

    StringBuffer sb = new StringBuffer();
    sb.append('<');
    sb.append(nowTime);
    sb.append('.');
    sb.append(Integer.toString(hashcode));
    sb.append('-');
    // The modulo keeps the counter below 16 digits. index is incremented after the ID is built, so
    // the first ID uses 0.
    sb.append(index%9999999999999999L);
    sb.append('@');
    sb.append(localhost.getHostName());
    sb.append('>');
    String messageID = new String(sb);
    index++;
    return messageID;
  }
  
  public static void main(String[] args) throws Exception {
    
  }
}
