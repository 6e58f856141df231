/*
 * Static helpers over vectors of String atoms: a case-insensitive position search, and joins of a
 * range of elements either run together or separated by single spaces. The two-argument joins stop
 * one element before the end.
 */
package com.ralbefen.xsqlparser;

import java.util.Vector;

public class VectorUtil {
	//---------------------------------------------------------------------------
	// SEARCHINVECTOR
	//---------------------------------------------------------------------------
	public static int searchInVector(Vector vtExpr, String sKeyword) {
		// Returns the index of the first element equal to the keyword ignoring case, or -1; every
		// element must be a String, or the cast throws.
		for (int i = 0; i < vtExpr.size(); i++) {
			String sItem = (String)vtExpr.elementAt(i);
			if (sItem.equalsIgnoreCase(sKeyword)) {
				return i;
			}
		}
		return -1;
	}

	//---------------------------------------------------------------------------
	// MERGE
	//---------------------------------------------------------------------------
	public static String merge(Vector vtExpr, int nStartIndex, int nCount) {
		// Concatenates nCount elements starting at nStartIndex with no separator; a range that
		// runs past the end throws ArrayIndexOutOfBoundsException.
		StringBuffer sbExpr = new StringBuffer();
		for (int i = 0; i < nCount; i++) {
			sbExpr.append(vtExpr.elementAt(i + nStartIndex));
		}
		return sbExpr.toString();
	}

	//---------------------------------------------------------------------------
	// MERGE
	// Merges from nStartIndex up to, but not including, the last element.
	//---------------------------------------------------------------------------
	public static String merge(Vector vtExpr, int nStartIndex) {
		// Example: a, b, c, d with start 1 give count 2 and "bc"; a start at or past the last
		// index gives a count of zero or less and an empty string.
		int nCount = vtExpr.size() - nStartIndex - 1;
		return (merge(vtExpr, nStartIndex, nCount));
	}

	//---------------------------------------------------------------------------
	// MERGEWITHSPACE
	//---------------------------------------------------------------------------
	public static String mergeWithSpace(Vector vtExpr, int nStartIndex, int nCount) {
		StringBuffer sbExpr = new StringBuffer();
		for (int i = 0; i < nCount; i++) {
			sbExpr.append(vtExpr.elementAt(i + nStartIndex));
			sbExpr.append(" ");
		}
		// Trimming removes the space added after the last element, so a, b, c joins to "a b c".
		return sbExpr.toString().trim();
	}

	//---------------------------------------------------------------------------
	// MERGEWITHSPACE
	//---------------------------------------------------------------------------
	public static String mergeWithSpace(Vector vtExpr, int nStartIndex) {
		int nCount = vtExpr.size() - nStartIndex - 1;
		return (mergeWithSpace(vtExpr, nStartIndex, nCount));
	}
}
