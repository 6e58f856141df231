/*
 * Keeps header fields in two forms side by side: headerLines holds "Name: value" lines in order
 * for writing out, and htable maps each name, case-insensitively, to the array of its values for
 * lookups. load reads a stream up to the first empty line, splits each field at its colon and
 * folds continuation lines. addHeader updates both forms at once. The Content-Type and
 * Content-Disposition getters pass stored values to getMainValue and getSubParameter, which split
 * a value at semicolons.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.ByteArray;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetHeaders
{
	private static final Logger logger = LoggerFactory.getLogger(InternetHeaders.class);
	private Hashtable table	= null;
	private HeaderTable htable = null;
	/**
	 * addHeaderLine adds only here, so its lines are written out but getHeader never finds them.
	 */
	private Vector headerLines = null;
	public InternetHeaders()
	{   
		table = new Hashtable();
		htable = new HeaderTable();
		headerLines = new Vector();
	}
	public InternetHeaders(InputStream is)
	{
		this();
		load(is);
	}
	/**
	 * A repeated name grows its value array by one, keeping the values in arrival order.
	 */
	public void addHeader(String name, String value)
	{
		headerLines.addElement(name+": "+value);
		String[] values = (String[])htable.get(name);
		String[] new_values;
		if(values!=null) {
			new_values = new String[values.length+1];
			System.arraycopy(values,0,new_values,0,values.length);
			new_values[values.length]=value;
			htable.put(name, new_values);
		}
		else {
			values = new String[1];
			values[0] = value;
			htable.put(name, values);
		}
	}
	public void addHeaderLine(String line)
	{
		headerLines.addElement(line);
	}
	public Enumeration getAllHeaderLines()
	{
		return (Enumeration)headerLines.elements();
	} 
	/**
 	 * Return all the values for the specified header. 
 	 */
	public String[] getHeader(String name)
	{
		return (String[])htable.get(name);
	} 
	/**
	 * Joins all values with the delimiter, then cuts the trailing one: values {"a","b"} with "; "
	 * build "a; b; " and shrink to "a; b". A missing name gives an empty string rather than null.
	 */
	public String getHeader(String name, String delimiter)
	{
		StringBuffer rtn = new StringBuffer();
		String[] values = (String[])htable.get(name);
		if(values == null)
			return "";
		for(int i=0;i<values.length;i++) {
			rtn.append(values[i]);
			rtn.append(delimiter);
		}
		rtn.setLength(rtn.length()-delimiter.length());
		return rtn.toString();
	}
	public void load(InputStream is)
	{
		try {
			String line = null;
			String name = "";
			String value = ""; 
			int idx;
			while((line=ByteArray.readLine(is))!=null) {
				if(line.length()==0)
					break;
				// A line that starts with a visible character begins a new field. A leading space
				// or tab marks a folded continuation of the previous field.
				if(line.charAt(0)>' ') { // header line.
					idx = line.indexOf(":",0);
					name = line.substring(0,idx).trim();
					value = line.substring(idx+1,line.length()).trim();
					addHeader(name, value);
				} else { //value
					value = line.trim();
					String[] values = (String[])htable.get(name);
					if(values!=null) {
						// The trimmed continuation is glued onto the last value of the current
						// name with no separator. headerLines keeps only the first physical line
						// of the field.
						values[values.length-1] += value;
						htable.put(name,values);
					}
				}
			} 
		} catch(Exception ie) {
			logger.error("",ie);
		}
	} 
	public void view()
	{
		Enumeration list = table.keys();
		while(list.hasMoreElements()) {
			String name = (String)list.nextElement();
			String[] values = (String[])(String[])table.get(name);
			for(int i=0;i<values.length;i++)
				logger.info(name+" = "+values[i]);
		} 
	} 
	public void removeHeader(String name)
	{
		// Drops the name's values from the lookups and its lines from the written output.
		int idx = htable.getMatchHeaderIndex(name);
		if(idx != -1) htable.headers.removeElementAt(idx);
		// Walking from the end keeps the remaining indices valid as lines are removed. The colon
		// in the prefix stops "To" from matching a line such as "To-Extra:".
		for(int i=headerLines.size()-1;i>=0;i--) {
			if(((String)headerLines.elementAt(i)).regionMatches(true,0,name+":",0,name.length()+1))
				headerLines.removeElementAt(i);
		}
	} 
	/**
	 * Only the first value and the first matching written line are replaced; any further values or
	 * lines for the name stay. An unknown name is added as a new field.
	 */
	public void setHeader(String name, String value)
	{
		String[] values = (String[])htable.get(name);
		if(values == null) {
			this.addHeader(name, value);
		}
		else {
			values[0] = value;
			htable.put(name, values);
			for(int i=0;i<headerLines.size();i++) {
				if(((String)headerLines.elementAt(i)).regionMatches(true,0,name+":",0,name.length()+1)) {
					headerLines.setElementAt(name+": "+value,i);
					break;
				}
			}
		}
	} 

	public String getContentType()
	{
		String mainType = getMainValue(getHeader("Content-Type","; "));

		return mainType; 
	}
	public String getContentType(String subparameter)
	{
		String src = getHeader("Content-Type","; ");
		return getSubParameter(src,subparameter);
	}
	public String getDisposition()
	{
		String value;

		String[] values = getHeader("Content-Disposition");
		if(values == null) return "";

		value = getMainValue(values[0]);

		return value;
	}
	public String getDisposition(String subparameter)
	{
		String src;

		String[] values = getHeader("Content-Disposition");
		if(values == null) return "";
		src = values[0];

		return getSubParameter(src,subparameter);
	}
	public String getEncoding()
	{
		if(getHeader("Content-Transfer-Encoding")==null) return null;
		return getMainValue(getHeader("Content-Transfer-Encoding")[0]);
	}
	public static String getMainValue(String src)
	{
		int idx = src.indexOf(';');
		if(idx!=-1)
			return src.substring(0,idx).trim();
		return src.trim();
	}
	/**
	 * Searches only after the first semicolon, finds the name case-insensitively, then reads from
	 * the next '=' up to the following ';' or the end. For example, "text/plain;
	 * charset=\"euc-kr\"" with "charset" gives euc-kr once the outer quotes are cut off. If there
	 * is no semicolon, no name or no '=', the result is null.
	 */
	public static String getSubParameter(String src, String name)
	{
		int pos=0, pos2=0;
		pos = src.indexOf(';');
		if(pos == -1)
			return null;

		String substr = src.substring(pos+1, src.length());
		String upper_src = (substr).toUpperCase();

		pos = upper_src.indexOf(name.toUpperCase());
		if(pos == -1) return null;

		pos = substr.indexOf('=',pos+name.length());
		if(pos == -1)
			return null;
		pos2 = substr.indexOf(';',pos);
		if(pos2 == -1) pos2 = substr.length();
		String value = substr.substring(pos+1,pos2).trim();
		if(value.length()>0 && value.charAt(0)=='"')
			value = value.substring(1,value.length()-1);
		return value;
	} 
}
