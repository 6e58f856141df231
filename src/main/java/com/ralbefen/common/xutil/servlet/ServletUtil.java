/*
 * Static helpers for servlet code: copying request parameters into a Hashtable, loading a
 * ServletBeanBuilder class by name, reading values from tables that hold Object arrays, handing a
 * parameter table to DBtoXMLforDisplay and trimming a request URL to its scheme, host and port.
 */
package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.xml.DBtoXMLforDisplay;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

public class ServletUtil {

    /**
     * Keeps one value per name, the one getParameter returns; the values are Strings, not the
     * arrays getFieldValue reads.
     */
    public static Hashtable parameterToHashtable(HttpServletRequest req) {


        Enumeration en = req.getParameterNames();
        String strName;
        Hashtable parameters = new Hashtable();
        while (en.hasMoreElements()) {
            strName = (String) en.nextElement();
            parameters.put(strName, req.getParameter(strName));
        }
        return parameters;
    }

    static ServletBeanBuilder getServletBeanBuilder(String packageName, HttpServletRequest req)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {

        // Returns null without a _builder parameter; otherwise packageName, a dot and builder,
        // e.g. com.x and Foo giving com.x.Foo, is instantiated with its no-argument constructor.
        String builder = req.getParameter("_builder");
        if (builder == null)
            return null;
        return (ServletBeanBuilder) Class.forName(new StringBuilder(String.valueOf(packageName)).append(".").append(
                builder).toString()).newInstance();
    }

    static ServletBeanBuilder getServletBeanBuilder(String packageName, String builder)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {

        if (builder == null)
            return null;
        return (ServletBeanBuilder) Class.forName(new StringBuilder(String.valueOf(packageName)).append(".").append(
                builder).toString()).newInstance();
    }

    /**
     * Keys are lower-cased and count is 1-based, so count 1 reads index 0; a missing key causes a
     * NullPointerException and a count past the length an ArrayIndexOutOfBoundsException.
     */
    public static String getFieldValue(Hashtable hParam, String key, int count) {

        Object objects[] = (Object[]) hParam.get(key.toLowerCase());
        return (String) objects[count - 1];
    }

    public static String getFieldValue(Hashtable hParam, String key) {

        return getFieldValue(hParam, key, 1);
    }

    public static int getFieldSize(Hashtable hParam, String key) {

        Object objects[] = (Object[]) hParam.get(key.toLowerCase());
        return objects.length;
    }

    /**
     * Wraps a single value in a one-element array, the form getFieldValue reads.
     */
    public static Object[] objectToArray(Object object) {

        Object objects[] = new Object[1];
        objects[0] = object;
        return objects;
    }

    public static void parseXMLforDisplay(Hashtable hOut, Hashtable hIn) throws Exception {

        // The _app entry of hIn is cast to String and passed to the DBtoXMLforDisplay constructor.
        DBtoXMLforDisplay dis = new DBtoXMLforDisplay((String) hIn.get("_app"));
        dis.parse(hOut, hIn);
    }

    public static void parseXMLforDisplay(PrintWriter out, Hashtable hIn) throws Exception {

        DBtoXMLforDisplay dis = new DBtoXMLforDisplay((String) hIn.get("_app"));
        dis.parse(out, hIn);
    }


    public static String getUrlWithoutParam(HttpServletRequest request) throws Exception {


        StringBuffer sb = HttpUtils.getRequestURL(request);
        int pos = sb.toString().indexOf("/", 8);
        if (pos == -1)
            return new StringBuilder(String.valueOf(sb.toString())).append("/").toString();
        else {
            return new StringBuilder(String.valueOf(sb.toString().substring(0, pos))).append("/").toString();
        }

    }

    public static void main(String args[]) {

        String rq = "http://www.host.example:90";
        int pos = rq.indexOf("/", 8);
        if (pos == -1)
            System.err.println("http://www.host.example:90/");
        else
            System.err.println(new StringBuilder(String.valueOf(rq.substring(0, pos))).append("/").toString());

    }
}
