/*
 * Stores MIME header fields in two forms: an ordered list of raw "name: value" lines used when a
 * part is written out, and a HeaderTable that maps each name to its values in arrival order, used
 * for lookups. load reads lines until the first blank line and sends each field through addHeader.
 * It joins folded continuation lines onto the previous field's last value and onto its raw line.
 * The Content-Type and Content-Disposition accessors fetch values and then split them with
 * getMainValue and getSubParameter. The table field is separate from htable, and only view reads
 * it.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.ByteArray;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class InternetHeaders {
	static Logger	logger	= Logger.getLogger(InternetHeaders.class);

	Hashtable		table	= new Hashtable();
	HeaderTable		htable	= new HeaderTable();

	/**
	 * Raw header lines in output order. MimeBodypart and MimeMultipart write each element followed
	 * by CRLF, so an element that holds a folded field comes out as several physical lines.
	 */
	Vector			headerLines;

	public InternetHeaders() {
		headerLines = new Vector();
	}

	public InternetHeaders(InputStream is) {
		headerLines = new Vector();
		load(is);
	}

	/**
	 * Each call grows the name's array by one, keeping earlier values in order. For example, two
	 * "Received" fields give an array of length 2, and the raw line list gets two lines.
	 */
	public void addHeader(String name, String value) {
		headerLines.addElement(name + ": " + value);

		String[] values = htable.get(name);

		if (values != null) {
			String[] new_values = new String[values.length + 1];

			System.arraycopy(values, 0, new_values, 0, values.length);

			new_values[values.length] = value;
			htable.put(name, new_values);
		}
		else {
			values = new String[1];

			values[0] = value;

			htable.put(name, values);
		}
	}

	/**
	 * Only the output lines change here, so getHeader and the Content-Type accessors will not see
	 * a field added this way.
	 */
	public void addHeaderLine(String line) {
		headerLines.addElement(line);
	}

	public Enumeration getAllHeaderLines() {
		return headerLines.elements();
	}

	public String[] getHeader(String name) {
		return htable.get(name);
	}


	/**
	 * Joins all values of the name, with the delimiter after each, then cuts the final delimiter
	 * off. For example, {"text/plain", "charset=x"} with "; " gives "text/plain; charset=x". An
	 * absent name gives "".
	 */
	public String getHeader(String name, String delimiter) {
		StringBuffer rtn = new StringBuffer();
		String[] values = htable.get(name);

		if (values == null)
			return "";

		for (int i = 0; i < values.length; i++) {
			rtn.append(values[i]);
			rtn.append(delimiter);
		}

		rtn.setLength(rtn.length() - delimiter.length());

		return rtn.toString();
	}

	/**
	 * Stops at the first empty line or at end of stream. This leaves the stream positioned at the
	 * body, which MimeMultipart.parse relies on when it reads the rest with readAll.
	 */
	public void load(InputStream is) {
		try {
			String line = null;
			String name = "";
			String value = "";

			while ((line = ByteArray.readLine(is)) != null) {
				if (line.length() != 0) {
					// A first character above code 32 starts a new field. A leading space or tab
					// marks a folded continuation of the previous field.
					if (line.charAt(0) > 32) {
						int idx = line.indexOf(":", 0);

						name = line.substring(0, idx).trim();

						value = line.substring(idx + 1, line.length()).trim();

						addHeader(name, value);
					}
					else {
						// folded continuation line: append to the last value of the previous header
						value = line.trim();

						// The trimmed continuation is appended with no separator, so "text/html;"
						// plus "charset=x" becomes "text/html;charset=x". The raw line is folded
						// into the last line of headerLines, so writeTo keeps it.
						String[] values = htable.get(name);

						if (values != null) {
							int i = values.length - 1;
							String s = values[i];

							values[i] = s + value;
							htable.put(name, values);
							headerLines.setElementAt(headerLines.lastElement() + "\r\n" + line, headerLines.size() - 1);
						}
					}
				}
				else {
					// The blank line that separates headers from body ends the header block.
					break;
				}
			}
		}
		catch (Exception ie) {
			// Any failure is logged, and the fields read before it stay loaded.
			logger.error("", ie);
		}
	}

	/**
	 * Logs every value in table, one line per value.
	 */
	public void view() {
		Enumeration list = table.keys();

		while (list.hasMoreElements()) {
			String name = (String) list.nextElement();
			String[] values = (String[]) table.get(name);

			for (int i = 0; i < values.length; i++) {
				logger.info(name + " = " + values[i]);
			}
		}
	}

	/**
	 * Drops the name's values from the lookups and its lines from the written output.
	 */
	public void removeHeader(String name) {
		int idx = htable.getMatchHeaderIndex(name);
		if (idx != -1) htable.headers.removeElementAt(idx);
		for (int i = headerLines.size() - 1; i >= 0; i--) {
			// The pattern includes the colon, so removing "Content" does not touch a
			// "Content-Type:" line. Every matching line is removed, walking backwards so the
			// indexes stay valid.
			if (((String) headerLines.elementAt(i)).regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				headerLines.removeElementAt(i);
			}
		}
	}

	/**
	 * Only the first value is replaced. Any further values for the name stay in the lookup table
	 * and in the output.
	 */
	public void setHeader(String name, String value) {
		String[] values = htable.get(name);

		if (values == null) {
			addHeader(name, value);
		}
		else {
			values[0] = value;
			htable.put(name, values);
			// The written line of the first value is replaced as well.
			for (int i = 0; i < headerLines.size(); i++) {
				// The first matching line is replaced whole, so any folded continuation it carried
				// is dropped from the output.
				if (((String) headerLines.elementAt(i)).regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
					headerLines.setElementAt(name + ": " + value, i);
					break;
				}
			}
		}
	}


	/**
	 * The joined value is cut at the first ';'. For example, "text/html; charset=x" gives
	 * "text/html", and a missing header gives "".
	 */
	public String getContentType() {
		String mainType = null;

		mainType = getMainValue(getHeader("Content-Type", "; "));

		return mainType;
	}

	public String getContentType(String subparameter) {
		String src = null;

		src = getHeader("Content-Type", "; ");

		return getSubParameter(src, subparameter);
	}

	/**
	 * Only the first Content-Disposition value is used. A missing header gives "" rather than
	 * null.
	 */
	public String getDisposition() {
		String[] values = getHeader("Content-Disposition");

		if (values == null)
			return "";

		String value = getMainValue(values[0]);

		return value;
	}

	public String getDisposition(String subparameter) {
		String[] values = getHeader("Content-Disposition");

		if (values == null)
			return "";

		String src = values[0];

		return getSubParameter(src, subparameter);
	}

	/**
	 * A missing header gives null here, unlike getDisposition, which gives "".
	 */
	public String getEncoding() {
		if (getHeader("Content-Transfer-Encoding") == null)
			return null;

		return getMainValue(getHeader("Content-Transfer-Encoding")[0]);
	}

	public static String getMainValue(String src) {
		int idx = src.indexOf(';');

		if (idx != -1)
			return src.substring(0, idx).trim();

		return src.trim();
	}

	/**
	 * Example: src "text/plain; charset=\"utf-8\"" with name "charset". substr becomes "
	 * charset=\"utf-8\"", the match at index 1 follows a space, '=' is found at 8, and the value
	 * runs to the end. The surrounding quotes are then stripped, giving utf-8. Returns null when
	 * there is no ';', no match or no '='.
	 */
	public static String getSubParameter(String src, String name) {
		int pos = src.indexOf(';');
		int pos2 = 0;

		if (pos == -1)
			return null;

		String substr = src.substring(pos + 1, src.length());
		String upper_src = substr.toUpperCase();

		pos = upper_src.indexOf(name.toUpperCase());

		// Skips matches inside longer names: searching for "name" in "xname=a; name=b" passes over
		// "xname" because 'X' precedes it. A match at index 0 is accepted as is.
		while (pos > 0 && upper_src.charAt(pos - 1) != ';' && !Character.isWhitespace(upper_src.charAt(pos - 1)))
			pos = upper_src.indexOf(name.toUpperCase(), pos + 1);

		if (pos == -1)
			return null;

		pos = substr.indexOf('=', pos + name.length());

		if (pos == -1)
			return null;

		pos2 = substr.indexOf(';', pos);

		if (pos2 == -1)
			pos2 = substr.length();

		String value = substr.substring(pos + 1, pos2).trim();

		// The first and last characters are dropped as a pair of quotes.
		if (value.length() > 1 && value.charAt(0) == '"')
			value = value.substring(1, value.length() - 1);

		return value;
	}
}
