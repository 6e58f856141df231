/*
 * Static helpers over vectors of string atoms: a case-insensitive search returning the first
 * matching index or -1, and joins of a run of elements, either direct or separated by single
 * spaces.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

public class VectorUtil
{

	public static int searchInVector(Vector vtExpr, String sKeyword)
	{
		for(int i=0; i<vtExpr.size(); i++)
		{
			String sItem = (String)vtExpr.elementAt(i);
			if(sItem.equalsIgnoreCase(sKeyword)) return i;
		}
		return -1;
	}

	/**
	 * Concatenates nCount elements starting at nStartIndex with no separator; a range past the end
	 * throws from Vector.elementAt.
	 */
	public static String merge(Vector vtExpr, int nStartIndex, int nCount)
	{
		StringBuffer sbExpr = new StringBuffer();
		for(int i=0; i<nCount; i++)
		{
			sbExpr.append(vtExpr.elementAt(i + nStartIndex));
		}
		return sbExpr.toString();
	}

	public static String merge(Vector vtExpr, int nStartIndex)
	{
		StringBuffer sbExpr = new StringBuffer();
		int nCount = vtExpr.size() - nStartIndex -1;
		return VectorUtil.merge(vtExpr, nStartIndex, nCount);
	}

	/**
	 * Covers the same range as merge, with a space after each element and the trailing one
	 * trimmed: 'a', 'b' gives 'a b'.
	 */
	public static String mergeWithSpace(Vector vtExpr, int nStartIndex, int nCount)
	{
		StringBuffer sbExpr = new StringBuffer();
		for(int i=0; i<nCount; i++)
		{
			sbExpr.append(vtExpr.elementAt(i + nStartIndex));
			sbExpr.append(" ");
		}
		return sbExpr.toString().trim();
	}

	public static String mergeWithSpace(Vector vtExpr, int nStartIndex)
	{
		StringBuffer sbExpr = new StringBuffer();
		int nCount = vtExpr.size() - nStartIndex -1;
		return VectorUtil.mergeWithSpace(vtExpr, nStartIndex, nCount);
	}
}
