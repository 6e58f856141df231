/*
 * Masks characters ten to twelve of an account number with "***" and keeps the rest. The input
 * needs at least nine characters.
 */
package com.ralbefen.common.sentence.keb;

public class KEBFundUtil {
	public KEBFundUtil() throws RuntimeException
	{ 
	}	
	
	public static String formatAccNo(String accNo)
	{
		String sTemp = accNo.substring(0, 9) + "***";
		if (accNo.trim().length() > 12) {
			sTemp += accNo.substring(12);
		}
		return sTemp;
	}
}
