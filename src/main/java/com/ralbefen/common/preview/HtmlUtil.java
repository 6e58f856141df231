/*
 * Static string helpers for web and mail text: HTML escaping, length-capped summaries, URL
 * encoding, and charset repairs. The repairs take a string's chars as ISO-8859-1 bytes and decode
 * them as KSC5601, and toAttachFile does the reverse. Several methods return their input
 * unchanged.
 */
package com.ralbefen.common.preview;

import java.io.StringWriter;
import java.net.URLEncoder;

public class HtmlUtil {
    public static final String forHtml(String strObj) {
        // Escapes only <, >, & and the double quote; null gives an empty string and single quotes
        // pass through.
        if (strObj == null) return "";
        StringWriter out = new StringWriter();
        for (int i = 0; i < strObj.length(); i++) {
			char c = strObj.charAt(i);
			switch (c) {
			case '<':
				out.write("&lt;");
				break;
			case '>':
				out.write("&gt;");
				break;
			case '&':
				out.write("&amp;");
				break;
			case '"':
				out.write("&quot;");
				break;
            default:
                out.write(c);
                break;
            }
        }
        return out.toString();
    }

    public static final String summary(String strObj,int size){
        // Strings no longer than size are returned as is. Otherwise the result is exactly size chars: with
        // size 10, 7 chars plus "...". A size below 3 throws on substring.
        if(strObj.length() <= size){
	    return strObj;
        } else {
            return strObj.substring(0,size-3) + "...";
        }
    }

    public static final String toURL(String strObj) {
        if (strObj == null || strObj.length()==0) return "";
		// Uses the single-argument URLEncoder.encode, which applies the platform default charset
		// and turns spaces into plus signs.
		return URLEncoder.encode(strObj);
    }

    /**
     * Returns its input unchanged, as do fromFile, fromMailFile, toWeb and toMimeBodypart.
     */
    public static final String toDB(String strObj) {
       return strObj;
    }

    public static final String fromFile(String strObj) {
        return strObj;
    }

    public static final String fromFileToDB(String strObj) {
        // A null input makes getBytes throw NullPointerException, and the catch then returns null.
        // A charset the runtime lacks likewise returns the input as is.
        try {
            return new String(strObj.getBytes("8859_1"), "KSC5601");
        } catch(Exception e) {
            return strObj;
        }
    }

    public static final String fromFileToMail(String strObj) {
        try {
            return new String(strObj.getBytes("8859_1"), "KSC5601");
        } catch(Exception e) {
            return strObj;
        }
    }

    public static final String fromFileToWeb(String strObj) {
        try {
            return new String(strObj.getBytes("8859_1"), "KSC5601");
        } catch(Exception e) {
            return strObj;
        }
    }

    public static final String fromMailFile(String strObj) {
       return strObj;
    }

    public static final String fromWeb(String strObj) {
        try {
            return new String(strObj.getBytes("8859_1"), "KSC5601");
        } catch(Exception e) {
            return strObj;
        }
    }

    public static final String toWeb(String strObj) {
        return strObj;
    }

    public static final String fromWebToDB(String strObj) {
        try {
            return new String(strObj.getBytes("8859_1"),"KSC5601");
        }catch(Exception e) {
            return strObj;
        }
    }

    public static final String toAttachFile(String strObj) {
        try {
           // Encodes as KSC5601 and reads those bytes back as ISO-8859-1, one char per byte.
           return new String(strObj.getBytes("KSC5601"), "8859_1");
        } catch(Exception e) {
            return strObj;
        }
    }

    public static final String toMimeBodypart(String strObj) {
        return strObj;
    }
}
