/*
 * Splits a string at construction into a vector of tokens, using multi-character delimiters
 * matched case-insensitively, then hands the tokens out in order as an Enumeration. At each
 * position the delimiters are tried in array order and the first match wins; they match anywhere,
 * not only on word boundaries. Delimiter text is kept as a token only when requested, and a cursor
 * advances on each nextElement call.
 */
package com.ralbefen.xsqlparser;

import java.util.Enumeration;
import java.util.Vector;

public class iTokenizer implements Enumeration
{
	private boolean m_fReturnDelims = false;
	private String m_rgsDelim[] = new String[]
	{
		"\t", "\n", "\r", "\f", " "
	};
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

	public iTokenizer(String sStr, String[] rgsDelim, boolean fReturnDelims)
	{
		m_sStr = sStr;
		m_vtTokens = new Vector();
		m_rgsDelim = rgsDelim;
		m_fReturnDelims = fReturnDelims;
		tokenize();
	}

	/**
	 * On a match, the text since the previous delimiter is emitted, nPrePos moves past the
	 * delimiter and nCurrPos is set one before it so the loop increment lands there. For 'select *
	 * from nvuser' with SELECT, FROM and space returned, the tokens are 'select', ' ', '*', ' ',
	 * 'from', ' ', 'nvuser', in their original case.
	 */
	private void tokenize()
	{
		int nCurrPos = 0, nPrePos = 0; //pre:직전 delim직후의 pos, current:다음 delim의 pos
		String sStr = m_sStr.toUpperCase(); //비교는 모두 대문자로 한다.
		try
		{
			for(; nCurrPos < m_sStr.length(); nCurrPos++)
			{
				for(int i = 0; i < m_rgsDelim.length; i++)
				{
					if(m_sStr.regionMatches(true, nCurrPos, m_rgsDelim[i], 0, m_rgsDelim[i].length()))
					{
						//1. elements 토큰
						if(nPrePos < nCurrPos)
							m_vtTokens.addElement(new String(m_sStr.substring(nPrePos, nCurrPos)));
						//2. delim 토큰
						if(m_fReturnDelims)
							m_vtTokens.addElement(new String(m_sStr.substring(nCurrPos, nCurrPos+m_rgsDelim[i].length())));
						nCurrPos += m_rgsDelim[i].length() - 1;
						nCurrPos++;
						nPrePos = nCurrPos--;
						break;
					}
				}
			}
			//토큰의 잔여분처리
			if(nPrePos < nCurrPos) m_vtTokens.addElement(new String(m_sStr.substring(nPrePos)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
	}

	public int countTokens()
	{
		return m_vtTokens.size();
	}
	public boolean hasMoreElements()
	{
		if(m_nPos < m_vtTokens.size()) return true;
		else return false;
	}
	public boolean hasMoreTokens()
	{
		return hasMoreElements();
	}
	/**
	 * Reading past the last token throws from Vector.elementAt, so check hasMoreElements first.
	 */
	public Object nextElement()
	{
		return m_vtTokens.elementAt(m_nPos++);
	}
	public String nextToken()
	{
		return (String)nextElement();
	}
	public String nextToken(String delim)
	{
		return (String)nextElement();
	}

	public static void main(String[] args)
	{
		String sStr = "select * from nvuser";
		String[] rgsDelim = {"SELECT", "FROM", "\t", "\n", "\r", "\f", " "};
		iTokenizer it = new iTokenizer(sStr, rgsDelim, true);

		while(it.hasMoreElements())
		{
			System.out.println((String)it.nextToken());
		}
	}

}
