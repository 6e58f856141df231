/*
 * Splits a string into tokens at any of a list of delimiter strings. All tokens are worked out
 * once in the constructor and then handed out in order as an Enumeration. The default delimiters
 * are whitespace characters; delimiters may be several characters long and are returned as tokens
 * too when requested.
 */
package com.ralbefen.xsqlparser;

import java.util.Enumeration;
import java.util.Vector;

public class iTokenizer implements Enumeration {
	private boolean m_fReturnDelims = false;
	private String[] m_rgsDelim = {"\t", "\n", "\r", "\f", " "};
	private String m_sStr = null;
	private Vector m_vtTokens;
	private int m_nPos = 0;

	public iTokenizer(String sStr)
	{
		m_sStr = sStr;
		m_vtTokens = new Vector();
		tokenize();
	}

	public iTokenizer(String sStr, String[] rgsDelim)
	{
		m_sStr = sStr;
		m_vtTokens = new Vector();
		m_rgsDelim = rgsDelim;
		tokenize();
	}

	public iTokenizer(String sStr, String[] rgsDelim, boolean fReturnDelims) {
		m_sStr = sStr;
		m_vtTokens = new Vector();
		m_rgsDelim = rgsDelim;
		m_fReturnDelims = fReturnDelims;
		tokenize();
	}

	private void tokenize() {
		int nCurrPos = 0;
		int nPrePos = 0;

		// delimiters are matched case-insensitively
		String sStr = m_sStr.toUpperCase();
		try {
			while (nCurrPos < m_sStr.length()) {
				// Delimiters are tried in array order and the first match wins, so a delimiter
				// that is a prefix of a later one hides it; a word delimiter also matches inside a
				// longer word.
				for (int i = 0; i < m_rgsDelim.length; i++) {
					if (m_sStr.regionMatches(true, nCurrPos, m_rgsDelim[i], 0, m_rgsDelim[i].length())) {
						if (nPrePos < nCurrPos) {
							m_vtTokens.addElement(new String(m_sStr.substring(nPrePos, nCurrPos)));
						}
						if (m_fReturnDelims) {
							m_vtTokens.addElement(new String(m_sStr.substring(nCurrPos, nCurrPos + m_rgsDelim[i].length())));
						}
						nCurrPos += m_rgsDelim[i].length();
						// Steps back one so the loop's increment lands just past the delimiter;
						// consecutive delimiters give no empty token because nPrePos then equals
						// nCurrPos.
						nPrePos = nCurrPos--;
						break;
					}
				}
				nCurrPos++;
			}
			if (nPrePos < nCurrPos) {
				m_vtTokens.addElement(new String(m_sStr.substring(nPrePos)));
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	public int countTokens() {
		return m_vtTokens.size();
	}

	@Override
	public boolean hasMoreElements() {
		if (m_nPos < m_vtTokens.size()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasMoreTokens()
	{
		return hasMoreElements();
	}

	@Override
	public Object nextElement() {
		// Past the last token, elementAt throws ArrayIndexOutOfBoundsException rather than
		// NoSuchElementException.
		return m_vtTokens.elementAt(m_nPos++);
	}

	public String nextToken() {
		return (String)nextElement();
	}
	public String nextToken(String delim) {
		return (String)nextElement();
	}
}
