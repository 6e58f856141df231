/*
 * Static string and date helpers that report any exception through log4j instead of throwing it,
 * then return whatever value had been set before the failure.
 */
package com.ralbefen.common.xutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class OutboundUtil
{
	static Logger logger = Logger.getLogger(OutboundUtil.class);

	public static String[] splitStr(String source, String divChar)
	/********************************************************
	 * 문자열 분리 함수
	 *
	 * << Example >>
	 * String A = "aaa#bbb#ccc";
	 * String[] B = null;
	 * B = OutboundUtil.splitStr( A, "#" );
	 *
	 * << Description B값 >>
	 * B[0] = aaa
	 * B[1] = bbb
	 * B[2] = ccc
	 ********************************************************/
	{
		// StringTokenizer skips empty fields, so "a##b" with "#" yields two items, each trimmed.
		// If source is null the tokenizer throws, the error is logged, and the return in finally
		// hands back null.
		String[] ret = null;
		try
		{
			int count = 0;
			int i 	  = 0;
			if (divChar == null | divChar=="")
				return null;
			StringTokenizer sToken = new StringTokenizer( source, divChar, false );
			ret = new String[sToken.countTokens()];

			for( i=0; sToken.hasMoreTokens(); i++ )
			{
				ret[i] = sToken.nextToken().trim();
			}
		}catch(Exception e){
			logger.error(e.getClass().getName() + " : " + e.getMessage(), e);
		}finally{

			return ret;
		}
	}

	public static String getCurrDate()
	/********************************************************
	 * 시스템 현재 날짜 스트링 함수
	 * YYYYMMDD 형식으로 리턴
	 ********************************************************/
	{
		// A new SimpleDateFormat is built on each call, so no formatter state is shared between
		// threads.
		String currDate = null;

		try
		{
			Date now = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			currDate = formatter.format(now);
		}catch(Exception e){
			logger.error(e.getClass().getName() + " : " + e.getMessage(), e);
		}finally{
			return ( currDate );
		}
	}

	/********************************************************
	 * NULL 체크  함수
	 ********************************************************/
	public static String checkNull(String str)
	{
		// Maps null to the empty string; any other value is returned as the same reference.
		String strTmp = null;
		try{
			if(str == null){
				strTmp = "";
			}
			else{
				strTmp = str;
			}
		}catch(Exception e){
			logger.error(e.getClass().getName() + " : " + e.getMessage(), e);
		}finally{
			return strTmp;
		}
	}

}
