package com.ralbefen.common.util;

import com.ralbefen.common.xutil.cryption.xCryption;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * util 프로그램들
 */
public class Util
{
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Util.class);

	/**
	 * _dDate 에서 _iTerm 초 이전 시각을 HHmmss 형태로 return 하는 method.
	 * 이전 시각이 다른 날짜가 되면 "000000" 을 return 한다.
	 * @param _dDate 현재 시각 
	 * @param _iTerm 초단위. 얼마만큼 빼주어야 하는지. 그러니까 살펴보고자 하는 기간 이 이정도 이다. ex)60을 넣어주면 1분전까지의 
	 * 로그를 찾게 된다.
	 * @return String 시분초
	 */
	public static String getTermBeforeTm(Date _dDate, int _iTerm)
	{
		String sRet = null;
		Date dateBefore = null;
		String sToday = null;
		String sBefore = null;
		try
		{
			// Example: 10:00:00 with _iTerm 60 gives "095900", while 00:00:30 with 60 lands on the
			// previous day and gives "000000". A negative term moves forward, and crossing
			// midnight that way also gives "000000".
			dateBefore = new Date(_dDate.getTime() - _iTerm * 1000L);
			sToday = DateUtil.dateToString("yyyyMMdd", _dDate);
			sBefore = DateUtil.dateToString("yyyyMMdd", dateBefore);
			if(sToday.equals(sBefore))
			{
				sRet = DateUtil.dateToString("HHmmss", dateBefore);
			}
			else
			{
				sRet = "000000";
			}
		}
		finally
		{
			dateBefore = null;
			sToday = null;
			sBefore = null;
			_dDate = null;
		}
		return sRet;
	}

	private static int m_iResultSeqIndex = 0;
	/**
	 * CURRENT_TIME * 1,000 + index (0~999, Thread SAFE) 를 return
	 * 
	 * @return long 결과 sequence
	 */
	public static long getResultSeq()
	{
		// Example: at millis 5 the first call returns 5001. The index cycles 1..999 then 0, so
		// values stay unique only while fewer than 1000 calls fall in the same millisecond.
		return System.currentTimeMillis() * 1000L + (long) getResultSeqIndex();
	}

	private static synchronized int getResultSeqIndex()
	{
		// Synchronized so concurrent callers never get the same index. The first call returns 1.
		m_iResultSeqIndex = (m_iResultSeqIndex + 1) % 1000;
		return m_iResultSeqIndex;
	}

	/**
	 * 입력된 String(_str) 일경우 공백처리 tab or enter or newline -> ' '(space)로 변환
	 * 
	 * @param _str 입력 String
	 * @return String _str이 null, ""일경우 " "(space)를 return tab or enter or newline이
	 *         있을 경우 ' '(space)로 변환한 값을 return 그 외 _str 값을 그대로 return
	 */
	public static String revisionValue(String _str)
	{
		// null and "" both become a single space, so the value is never empty.
		if(_str == null || _str.equals(""))
		{
			return new String(" ");
		}
		else
		{
			// Only tab, CR and LF are replaced, one space each, so "a\r\nb" becomes "a  b".
			// Nothing is trimmed.
			return _str.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
		}
	}

	/**
	 * console에 string을 출력(현재시간 + " " + _s 형태로 출력)
	 * 
	 * @param _s 출력할 string
	 */
	public static void println(String _s)
	{
		try
		{
			// Any failure, date formatting included, is swallowed, and nothing is printed.
			System.out.println(new StringBuffer(DateUtil.dateToString("HHmmss", new Date())).append(" ").append(_s).toString());
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * String을 read line으로 PrintWriter(file로 open된)를 통해 write하는 BufferedReader utility
	 * 
	 * @param _sContent String to write
	 * @param _sFile file path to wirte
	 * @exception IOException file write시 발생할 수 있는 IOException
	 */
	public static void stringToFile2(String _sContent, String _sFile) throws IOException
	{
		StringReader sr = null;
		BufferedReader br = null;
		PrintWriter pw = null;
		String sLine = null;

		try
		{
			sr = new StringReader(_sContent);
			br = new BufferedReader(sr);
			pw = new PrintWriter(new FileWriter(_sFile, false));
			// Every line, blank ones included, is written with the platform line separator, the
			// last line too. The file is overwritten, not appended to.
			while((sLine = br.readLine()) != null)
				pw.println(sLine);
			pw.flush();
			if(pw.checkError())
				throw new IOException("error occurred while writing file '" + _sFile + "'");
		}
		finally
		{
			try
			{
				if(pw != null)
					pw.close();
			}
			catch(Exception e)
			{
			}
			try
			{
				if(br != null)
					br.close();
			}
			catch(Exception e)
			{
			}
			try
			{
				if(sr != null)
					sr.close();
			}
			catch(Exception e)
			{
			}
		}

	}

	/**
	 * String을 PrintWriter(file로 open된)를 통해 write하는 StringTokenizer utility
	 * 
	 * @param _sContent String to write
	 * @param _sFile file path to wirte
	 * @exception IOException file write시 발생할 수 있는 IOException
	 */
	public static void stringToFile(String _sContent, String _sFile) throws IOException
	{
		StringTokenizer st = null;
		PrintWriter pw = null;
		String sLine = null;
		boolean bFirst;
		try
		{
			pw = new PrintWriter(new FileWriter(_sFile, false));
			// StringTokenizer treats '\r' and '\n' as a set of delimiters and merges runs of them,
			// so blank lines are dropped. Lines are joined with the platform separator, and none
			// follows the last line.
			st = new StringTokenizer(_sContent, "\r\n");
			bFirst = true;
			while(st.hasMoreTokens())
			{
				sLine = st.nextToken();
				if(bFirst)
				{
					bFirst = false;
				}
				else
				{
					pw.println();
				}
				pw.print(sLine);
				pw.flush();
			}
			if(pw.checkError())
				throw new IOException("error occurred while writing file '" + _sFile + "'");
		}
		catch(IOException ioe)
		{
			throw ioe;
		}
		finally
		{
			try
			{
				if(pw != null)
					pw.close();
			}
			catch(Exception e)
			{
			}
			st = null;
			pw = null;
			sLine = null;
			_sContent = null;
			_sFile = null;
		}
	}

	/**
	 * file 내용을 string으로 변환하여 return
	 * 
	 * @param _sFile file path
	 * @return String file을 read하여 string으로 만든값 return
	 * @exception IOException file read시 발생할 수 있는 IOException
	 */
	public static String fileToString(String _sFile) throws IOException
	{
		BufferedReader br = null;
		String sLine = null;
		StringBuffer sb = null;
		boolean bFirst;
		try
		{
			br = new BufferedReader(new FileReader(_sFile));
			sb = new StringBuffer();
			bFirst = true;
			// Lines are rejoined with "\r\n" whatever the file used, and a trailing line break is
			// lost. Text is read with the platform default charset.
			while((sLine = br.readLine()) != null)
			{
				if(bFirst)
				{
					bFirst = false;
				}
				else
				{
					sb.append("\r\n");
				}
				sb.append(sLine);
			}
			return sb.toString();
		}
		finally
		{
			try
			{
				if(br != null)
					br.close();
			}
			catch(Exception e)
			{
			}
			br = null;
			sLine = null;
			sb = null;
			_sFile = null;
		}
	}

	/**
	 * string형태를 Properties 형태로 변환하여 return =~ property key=value \r\n로 연결된 문자열 =~
	 * string형태를 StringTokenizer를 통해 "=" 기준으로 key,value를 split하여 Properties에 set 후
	 * return
	 * 
	 * @param _sContent key=value\r\nkey=value... 형태 String
	 * @return Properties
	 */
	public static Properties stringToProperties(String _sContent)
	{
		StringTokenizer st = null;
		String sLine = null;
		Properties p = null;
		int idx = 0;
		try
		{
			st = new StringTokenizer(_sContent, "\r\n");
			p = new Properties();
			while(st.hasMoreTokens())
			{
				sLine = st.nextToken().trim();
				// Lines are trimmed first, so an indented "#" still marks a comment. idx > 0 skips
				// lines with no '=' or an empty key. The value keeps any later '=', and a repeated
				// key keeps the last value.
				if(sLine.length() != 0 && !sLine.startsWith("#"))
				{
					if((idx = sLine.indexOf('=')) > 0)
					{
						p.setProperty(sLine.substring(0, idx).trim(), sLine.substring(idx + 1).trim());
					}
				}
			}
			return p;
		}
		finally
		{
			st = null;
			sLine = null;
			p = null;
			_sContent = null;
		}
	}

	/**
	 * BufferedReader를 받아 .(dot) 을 찾을때 까지 read line
	 * 
	 * @param _br BufferedReader
	 * @return String . 까지 read한 내용
	 * @exception IOException read시 발생할 수 있는 IOException
	 */
	public static String readUntilDot(BufferedReader _br) throws IOException
	{
		StringBuffer sb = null;
		String sTmp = null;
		boolean bFirst = true;
		try
		{
			sb = new StringBuffer();
			// Only a line that is exactly "." ends reading, and that line is consumed but not
			// returned. End of stream also ends reading, with no error.
			while((sTmp = _br.readLine()) != null && !sTmp.equals("."))
			{
				if(bFirst)
				{
					bFirst = false;
				}
				else
				{
					sb.append("\r\n");
				}
				sb.append(sTmp);
			}
			return sb.toString();
		}
		finally
		{
			sb = null;
			sTmp = null;
			_br = null;
		}
	}

	/**
	 * 전달받은 문자열을 decryption하여 return
	 * 
	 * @param _str
	 * @return
	 */
	public static String decrypt(String _str)
	{
		try
		{
			return xCryption.decrypt(_str);
		}
		catch(RuntimeException re)
		{
			// Only the original exception's toString goes into the message; it is not chained as
			// the cause. The input string is part of the message.
			throw new RuntimeException("error occurred while decrypting following string.. '" + _str + "' original error : " + re.toString());
		}
		finally
		{
			_str = null;
		}
	}

	/**
	 * 전달받은 문자열을 encryption하여 return
	 * 
	 * @param _str
	 * @return
	 */
	public static String encrypt(String _str)
	{

		try
		{
			// The cipher output is trimmed, so leading and trailing whitespace never reaches the
			// caller.
			return xCryption.encrypt(_str).trim();
		}
		catch(RuntimeException re)
		{
			throw new RuntimeException("error occurred while encrypting following string.. '" + _str + "' original error : " + re.toString());
		}
		finally
		{
			_str = null;
		}
	}

	/**
	 * String을 주어진 길이만큼 fill char를 채워서 return
	 * 길이가 양수이면 앞쪽에, 음수이면 뒤쪽에 채우며, 주어진 길이보다 길면 잘라낸다.
	 * 
	 * @param _sValue
	 * @param _iLength
	 * @param _cFill
	 * @return
	 */
	public static String format(String _sValue, int _iLength, char _cFill)
	{
		boolean bDirection = true;
		StringBuffer sbValue = null;
		try
		{
			// Example: ("7", 2, '0') gives "07", ("7", -3, '*') gives "7**", and ("abcd", 2, ' ')
			// gives "ab". Truncation keeps the front whichever side is padded.
			if(_iLength < 0)
			{
				bDirection = false;
				_iLength = Math.abs(_iLength);
			}
			sbValue = new StringBuffer(_sValue);
			if(_iLength > sbValue.toString().length())
			{
				int iSize = _iLength - sbValue.toString().length();
				if(bDirection)
				{
					for(int i = 0; i < iSize; i++)
						sbValue.insert(0, _cFill);
				}
				else
				{
					for(int i = 0; i < iSize; i++)
						sbValue.append(_cFill);
				}
			}
			else if(_iLength < sbValue.toString().length())
			{
				sbValue.setLength(_iLength);
			}
			return sbValue.toString();
		}
		finally
		{
			sbValue = null;
			_sValue = null;
		}
	}

	/**
	 * 두 Date 사이의 경과 시간을 millis 형태로 return합니다.
	 * 
	 * @param _dFrom 시작 Date
	 * @param _dTo 종료 Date
	 * @return _dTo - _dFrom 시간
	 */
	public static long getElapsedMillis(Date _dFrom, Date _dTo)
	{
		try
		{
			return _dTo.getTime() - _dFrom.getTime();
		}
		finally
		{
			_dFrom = null;
			_dTo = null;
		}
	}

	/**
	* parameter로 받은 두 시간 사이의 차를 구하여 HHmm형태로 반환한다.
	* <p> example : 두 시간 12:56:01과 13:24:02사로의 자는 0028</p>
	*
	* @param _dFrom : 기준The value of the Date object.
	* @param _dTo : 대상The value of the Date object.
	* @return 두 시간 사이의 차 : 4자리(HH mm형태)
	*/
	public static String getElapsedHHmm(Date _dFrom, Date _dTo) {
		// Partial minutes are dropped: 12:56:01 to 13:24:02 is 1681 s, which is 28 min, giving
		// "0028".
		long lElapsedMin = (_dTo.getTime() - _dFrom.getTime()) / 60000;
		long lHH = lElapsedMin / 60;
		int imm = (int) (lElapsedMin % 60);
		// 100 hours or more is shown as "9959".
		if (lHH > 99) {
			/*
			 * 조회되는 경수시간이 99시간 59분이 넘는 duration에 대해서는 99:59의 shadow로 표시한다.
			 */
			lHH = 99;
			imm = 59;
		}
		return Util.format(String.valueOf(lHH), 2, '0') + Util.format(String.valueOf(imm), 2, '0');
	}

	/**
	* name=value 형태의 string에 대해 name을 기준으로 value를 추출한다.
	* <p> example : name = value</p>
	* <p> 우,좌측의 빈칸들은 삭제된다...</p>
	*
	* @param _sContent : 추출대상
	* @param _sName : 추출limiter(혹은 추출기준)
	* @return 추출된 문자열
	*/
	public static String getValueOfName(String _sContent, String _sName)
	{
		// The first matching non-comment line wins. A name with no value and a name not found both
		// return "".
		StringTokenizer st = new StringTokenizer(_sContent, "\r\n");
		while (st.hasMoreTokens()) {
			String sLine = st.nextToken().trim();
			if (sLine.length() == 0 || sLine.startsWith("#")) {
				continue;
			}
			int idx = sLine.indexOf('=');
			if (idx > 0 && sLine.substring(0, idx).trim().equals(_sName)) {
				if (idx == sLine.length() - 1)
					return new String("");

				return sLine.substring(idx + 1).trim();
			}
		}
		return new String("");
	}

	/**
	* name=value 형태의 string에 대해 name을 기준으로 value를 변경한다.
	* example : name = oldValue -> name=newValue
	*
	* @param _sContent : 변경대상
	* @param _sName : 변경면서-> Value기준
	* @param _sNewVal : 새로운 값
	* @return 변경된 문자열
	*/
	public static String replaceValueOfName(String _sContent, String _sName, String _sNewVal)
	{
		// Every line is trimmed and empty lines are dropped. Every matching line is rewritten as
		// name=value with no spaces.
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(_sContent, "\r\n");
		boolean bFirst = true;
		while (st.hasMoreTokens()) {
			if (bFirst) {
				bFirst = false;
			} else {
				sb.append("\r\n");
			}
			String sLine = st.nextToken().trim();
			if (sLine.length() == 0 || sLine.startsWith("#")) {
				sb.append(sLine);
				continue;
			}
			int idx = sLine.indexOf('=');
			if (idx > 0 && sLine.substring(0, idx).trim().equals(_sName)) {
				sb.append(_sName).append('=').append(_sNewVal);
			} else {
				sb.append(sLine);
			}
		}
		return sb.toString();
	}

	/**
	* name=value 형태의 string에 대해 name을 기준으로 value를 변경한다.
	* <p> example : name = oldValue -> name=newValue</p>
	*
	* @param _sContent : 변경대상
	* @param _sName : 변경면서-> Name기준
	* @param _sNewVal : 새로운 값
	* @return 변경된 문자열
	*/
	public static String modifyValueOfName(String _sContent, String _sName, String _sNewVal)
	{
		// Every line whose name matches is rewritten as name=newValue. Other lines are kept
		// trimmed; comment lines are never changed.
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(_sContent, "\r\n");
		boolean first = true;
		while (st.hasMoreTokens()) {
			String sLine = st.nextToken().trim();
			if (first) {
				first = false;
			} else {
				sb.append("\r\n");
			}
			int idx = sLine.indexOf('=');
			if (idx > 0 && !sLine.startsWith("#")) {
				String sName = sLine.substring(0, idx).trim();
				if (sName.equals(_sName)) {
					sb.append(sName).append('=').append(_sNewVal);
					continue;
				}
			}
			sb.append(sLine);
		}
		return sb.toString();
	}

	/**
	* template을 property를 사용해서 substitution.
	* template form: <pre>xxxxxxxxxxxxxxxx<%name1%>xxxxxxxxxxxxx<%name2%><%name3%>xxxxxxxxxxx....</pre>
	* 위 template에서 <% name %>으로 grouping된 부분은 p에 bound된 값으로 치환된다.
	*
	* @param _sTemplate : template 문자열
	* @param _p : template정보를 갖고있는 property 객체 
	* @return 치환된 문자열
	*/
	public static String getCombinedString(String _sTemplate, Properties _p)
	{
		String sName = null;
		String sLine;
		int si, ei;
		boolean bFirst = true;

		StringBuffer sb = new StringBuffer();
		// Lines are split on \r\n, empty lines are dropped, and the rest are rejoined with \r\n. A
		// placeholder cannot span lines.
		StringTokenizer st = new StringTokenizer(_sTemplate, "\r\n");
		while (st.hasMoreTokens()) {
			sLine = st.nextToken();
			// Placeholders are replaced left to right, and an unknown name becomes "". "Hi
			// <%name%>!" with name=Kim gives "Hi Kim!".
			while ((si = sLine.indexOf("<%")) >= 0) {
				ei = sLine.indexOf("%>", si + 2);
				// If no "%>" follows the next "<%", the rest of the line is left as is.
				if (si > ei)
					break;
				if (si + 2 >= ei)
					sName = new String("");
				else
					sName = sLine.substring(si + 2, ei).trim();

				if (si == 0)
					sLine = _p.getProperty(sName, "") + sLine.substring(ei + 2);
				else
					sLine = sLine.substring(0, si) + _p.getProperty(sName, "") + sLine.substring(ei + 2);
			}
			if (bFirst) {
				bFirst = false;
			} else {
				sb.append("\r\n");
			}
			sb.append(sLine);
		}
		return sb.toString();
	}

	/**
	 * 두 Date 사이의 경과 시간을 HHmmss 형태로 return합니다.
	 * 
	 * @param _dFrom 시작 Date
	 * @param _dTo 종료 Date
	 * @return _dTo - _dFrom 시간
	 */
	public static String getElapsedHHmmss(Date _dFrom, Date _dTo)
	{
		try
		{
			// Partial seconds are dropped. Example: 3,725,000 ms is 3725 s, which gives "010205".
			long lElapsedSec = getElapsedMillis(_dFrom, _dTo) / 1000L;
			long lHH = lElapsedSec / 3600L;
			int imm = (int) (lElapsedSec / 60L % 60L);
			int iss = (int) (lElapsedSec % 60L);

			// Two digits cannot show 100 hours or more, so the result is pinned at "995959".
			if(lHH > 99L)
			{
				lHH = 99L;
				imm = 59;
				iss = 59;
			}
			return new StringBuilder().append(format(String.valueOf(lHH), 2, '0')).append(format(String.valueOf(imm), 2, '0')).append(format(String.valueOf(iss), 2, '0')).toString();
		}
		finally
		{
			_dFrom = null;
			_dTo = null;
		}
	}

	public static String urlDecode(String s)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
			case '+':
				sb.append(' ');
				break;
			case '%':
				try
				{
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				}
				catch(NumberFormatException e)
				{
					throw new IllegalArgumentException();
				}
				break;
			default:
				sb.append(c);
				break;
			}
		}
		String result = sb.toString();
		try
		{
			// Every character in result is at most 0xFF here, so ISO-8859-1 turns each back into
			// exactly one byte. Decoding those bytes with the platform default charset then
			// rejoins multi-byte sequences, so the decoded text depends on that default.
			byte[] inputBytes = result.getBytes("8859_1");
			result = new String(inputBytes);
		}
		catch(UnsupportedEncodingException e)
		{
		}
		return result;
	}

	/**
	 * _src 의 마지막 &lt;/BODY&gt; 앞에 수신확인 이미지 태그를 삽입하여 return
	 * 
	 * @param _src
	 * @return 삽입에 실패하면 null
	 */
	public static String addReceiveConfirm(String _src, String _recvIP, String _recvPort, String _RESULT_SEQ, String _CAMPAIGN_NO, String _START_DATE, String _END_DATE, String _CUSTOMER_ID, String _CUSTOMER_NM, String _CUSTOMER_EMAIL)
	{
		StringBuffer sbRecvCode = new StringBuffer();
		sbRecvCode.append("<br> <IMG width=0 height=0 src='http://").append(_recvIP);
		// Port "80" is left out of the URL. Any other value, "" included, is appended after a
		// colon.
		if(!_recvPort.equals("80"))
		{
			sbRecvCode.append(":").append(_recvPort);
		}

		// Values are appended without URL encoding, so callers must pass them already encoded.
		sbRecvCode.append("/servlet/ReceiveConfirmEC?SEND_MODE=R").append("&RESULT_SEQ=").append(_RESULT_SEQ).append("&CAMPAIGN_NO=").append(_CAMPAIGN_NO).append("&START_DATE=").append(_START_DATE).append("&END_DATE=").append(_END_DATE).append("&CUSTOMER_EMAIL=").append(_CUSTOMER_EMAIL).append("&CUSTOMER_ID=").append(_CUSTOMER_ID).append("&CUSTOMER_NM=").append(_CUSTOMER_NM).append("'>");

		StringBuffer sbResult = null;

		try
		{
			String sSrc = _src.replaceAll("</body>", "</BODY>");
			// sSrc only upper-cases "</body>", which keeps every length the same, so an index
			// found in sSrc is the same position in _src. Mixed case such as "</Body>" is not
			// matched.
			int i = sSrc.lastIndexOf("</BODY>");

			sbResult = new StringBuffer(_src);
			// With no closing body tag, i is -1, insert throws, and the catch below returns null.
			sbResult.insert(i, sbRecvCode.toString());
			return sbResult.toString();
		}
		catch(Exception e)
		{
			logger.error("", e);
			return null;
		}
	}

	/**
	 * _src 의 마지막 &lt;/BODY&gt; 앞에 SEND_MODE, LIST_SEQ, RECORD_SEQ 를 포함한
	 * 수신확인 이미지 태그를 삽입하여 return
	 * 
	 * @param _src
	 * @param _recvIP
	 * @param _recvPort
	 * @param _SEND_MODE
	 * @param _RESULT_SEQ
	 * @param _CAMPAIGN_NO
	 * @param _START_DATE
	 * @param _END_DATE
	 * @param _LIST_SEQ
	 * @param _RECORD_SEQ
	 * @param _CUSTOMER_ID
	 * @return 삽입에 실패하면 null
	 */
	public static String addReceiveConfirm50(String _src, String _recvIP, String _recvPort, String _SEND_MODE, String _RESULT_SEQ, String _CAMPAIGN_NO, String _START_DATE, String _END_DATE, String _LIST_SEQ, String _RECORD_SEQ, String _CUSTOMER_ID)
	{
		StringBuffer sbRecvCode = new StringBuffer();
		sbRecvCode.append("<br> <IMG width=0 height=0 src='http://").append(_recvIP);
		if(!_recvPort.equals("80"))
		{
			sbRecvCode.append(":").append(_recvPort);
		}

		sbRecvCode.append("/servlet/ReceiveConfirmEC").append("?SEND_MODE=").append(_SEND_MODE).append("&RESULT_SEQ=").append(_RESULT_SEQ).append("&CAMPAIGN_NO=").append(_CAMPAIGN_NO).append("&START_DATE=").append(_START_DATE).append("&END_DATE=").append(_END_DATE).append("&LIST_SEQ=").append(_LIST_SEQ).append("&RECORD_SEQ=").append(_RECORD_SEQ).append("&CUSTOMER_ID=").append(_CUSTOMER_ID).append("'>");

		StringBuffer sbResult = null;
		try
		{
			// Same rules as addReceiveConfirm: a lower-case tag is matched, positions carry over
			// to _src, and a missing tag gives null. Here SEND_MODE comes from the caller instead
			// of being fixed to R.
			String sSrc = _src.replaceAll("</body>", "</BODY>");
			int i = sSrc.lastIndexOf("</BODY>");
			sbResult = new StringBuffer(_src);
			sbResult.insert(i, sbRecvCode.toString());
			return sbResult.toString();
		}
		catch(Exception e)
		{
			logger.error("", e);
			return null;
		}
	}

	public static void main(String[] args)
	{
		String a = "aa";
		a = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">=0D\r\n<html>=0D\r\n<head>=0D\r\n<body leftmargin=3D\"0\" topmargin=3D\"0\">=0D\r\n</body>=0D\r\n</html>=0D\r\n";
		String b = Util.addReceiveConfirm(a, "10.37.252.232", "80", "1", "2", "3", "4", "5", "6", "7");
		logger.info(b);
	}

	/**
	 * <code>replace</code> 메소드는 주어진 문자열에서 지정된 문자 기호를 다른 문자 기호로 변환하는 메소드 이다.<br>
	 * ex) <code> 
	 * String source_str = "KKK+TTT+HHH+EEE";
	 * String output_Str = replace(source_str,'+'.'-');
	 * </code><br>
	 * source_str를 String이라 했을때 output_Str = 'KKK-TTT-HHH-EEE'로 바뀌어서 나온다.
	 * 
	 * @param str
	 *            치환 문자열.
	 * @param c
	 *            치환 대상 문자.
	 * @param c2
	 *            치환 문자.
	 * @return <code>String</code>
	 */
	public static final String replace(String str, char c, char c2) throws NullPointerException
	{
		// A null str returns "" instead of throwing.
		if(str == null)
		{
			return "";
		}
		char[] ch = new char[str.length() * 4];
		int j = 0;
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == c)
			{
				ch[j++] = c2;
			}
			else
			{
				ch[j++] = str.charAt(i);
			}
		}

		return new String(ch, 0, j);
	}

	/**
	 * <code>replace</code> 메소드는 주어진 문자열에서 지정된 문자 기호를 다른 문자열로 변환하는 메소드 이다.<br>
	 * ex) <code> 
	 * String source_str = "KKK+TTT+HHH+EEE";
	 * String change_Str = "!@#";
	 * String output_Str = replace(source_str,'+',change_Str);
	 * </code><br>
	 * source_str를 String이라 했을때 output_Str = 'KKK!@#TTT!@#HHH!@#EEE'로 바뀌어서 나온다.
	 * 
	 * @param str
	 *            치환 문자열.
	 * @param c
	 *            치환 대상 문자.
	 * @param c2
	 *            치환 문자열.
	 * @return <code>String</code>
	 */

	public static final String replace(String str, char c, String c2)
	{
		if(str == null)
		{
			return "";
		}
		// The buffer holds length * max(4, c2 length) chars, enough for every char to be replaced
		// by c2.
		char[] ch = new char[str.length() * Math.max(4, c2 == null ? 1 : c2.length())];
		int j = 0;
		for(int i = 0; i < str.length(); i++)
		{
			if(str.charAt(i) == c)
			{
				// c2 must not be null when c occurs in str.
				for(int k = 0; k < c2.length(); k++)
				{
					ch[j++] = c2.charAt(k);
				}
			}
			else
			{
				ch[j++] = str.charAt(i);
			}
		}

		return new String(ch, 0, j);
	}

	/**
	 * <code>replace</code> 메소드는 주어진 문자열에서 지정된 문자 기호를 다른 문자열로 변환하는 메소드 이다.<br>
	 * ex) <code> 
	 * String source_str = "KKK+TTT+HHH+EEE";
	 * String target_str = "+";
	 * String change_Str = "!@#";
	 * String output_Str = replace(source_str,target_str,change_Str);
	 * </code><br>
	 * source_str를 String이라 했을때 output_Str = 'KKK!@#TTT!@#HHH!@#EEE'로 바뀌어서 나온다.
	 * 
	 * @param str
	 *            치환 문자열.
	 * @param c
	 *            치환 대상 문자.
	 * @param c2
	 *            치환 문자열.
	 * @return <code>String</code>
	 */
	public static final String replace(String str, String c, char c2)
	{

		// Blank means trim() leaves nothing, so a whitespace-only str returns "" and an
		// empty target returns str unchanged.
		if(isNullOrEmptyString(str))
		{
			return "";
		}

		if(c == null || c.length() == 0)
		{
			return str;
		}

		// A NUL replacement char returns str unchanged instead of deleting matches.
		if(c2 == (char) 0x00)
		{
			return str;
		}

		String temp_str = "";

		String temp_str2 = str;
		int i = 0;
		int ii = 0;
		while((i = temp_str2.indexOf(c)) != -1)
		{
			temp_str = new StringBuilder().append(temp_str).append(temp_str2.substring(0, i)).append(c2).toString();
			ii = temp_str2.length();

			if(ii > 0)
			{
				try
				{
					temp_str2 = temp_str2.substring(i + c.length(), ii);
				}
				catch(Exception e)
				{
					temp_str2 = "";
				}
			}
			else
			{
				temp_str2 = "";
			}
		}

		if(temp_str.length() == 0)
		{
			temp_str = str;
		}
		else
		{
			temp_str = new StringBuilder().append(temp_str).append(temp_str2).toString();
		}

		return temp_str;
	}

	/**
	 * 
	 * String Object가 Null 이거나 공백( " " ) 이면 true를 반환한다..<br>
	 * 값이 있으면 false를 반환한다..<br>
	 * ex) <code>
	 * String strObj = "aaa"
	 * if(isNullOrEmptyString(strObj))
	 * 	return "";
	 * </code>*
	 * 
	 * @param strObj
	 *            Null 또는 공백 검사 문자열
	 * @return boolean
	 */
	public static final boolean isNullOrEmptyString(String strObj)
	{
		// trim() strips every char up to U+0020, so a string of only tabs, CRs or LFs also counts
		// as empty.
		if(strObj == null || strObj.trim().length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * <code>replace</code> 메소드는 주어진 문자열에서 지정된 문자 기호를 다른 문자열로 변환하는 메소드 이다.<br>
	 * ex) <code> 
	 * String source_str = "KKK+TTT+HHH+EEE";
	 * String target_str = "+";
	 * String change_Str = "!@#";
	 * String output_Str = replace(source_str,target_str,change_Str);
	 * </code><br>
	 * source_str를 String이라 했을때 output_Str = 'KKK!@#TTT!@#HHH!@#EEE'로 바뀌어서 나온다.
	 * 
	 * @param str
	 *            치환 문자열.
	 * @param c
	 *            치환 대상 문자.
	 * @param c2
	 *            치환 문자열.
	 * @return <code>String</code>
	 */
	public static final String replace(String str, String c, String c2)
	{
		if(isNullOrEmptyString(str)) {return "";}
		if(c == null || c.length() == 0){ return str;}
		// An empty replacement returns str untouched, so this overload cannot delete matches. A
		// space is a search or replacement like any other.
		if(c2 == null || c2.length() == 0){ return str;}

		String temp_str = "";

		String temp_str2 = str;
		int i = 0;
		int ii = 0;
		// Matches are non-overlapping and taken left to right: replace("aaa", "aa", "b") gives
		// "ba".
		while((i = temp_str2.indexOf(c)) != -1)
		{
			temp_str = new StringBuilder().append(temp_str).append(temp_str2.substring(0, i)).append(c2).toString();
			ii = temp_str2.length();

			if(ii > 0)
			{
				try
				{
					temp_str2 = temp_str2.substring(i + c.length(), ii);
				}
				catch(Exception e)
				{
					temp_str2 = "";
				}
			}
			else
			{
				temp_str2 = "";
			}
		}

		if(temp_str.length() == 0)
		{
			temp_str = str;
		}
		else
		{
			temp_str = new StringBuilder().append(temp_str).append(temp_str2).toString();
		}

		return temp_str;
	}

	/**
	 * 
	 * <code>replaceA</code> 메소드는 주어진 문자열에서 지정된 문자 기호를 다른 문자열로 변환하는 메소드 이다.<br>
	 * 
	 */
	public static final String replaceA(String pstrSource, String pstrFind, String pstrWith)
	{
		if(pstrSource == null || pstrSource.length() == 0)
			return "";

		if(pstrFind == null || pstrFind.length() == 0)
			return pstrSource;

		// A null or empty replacement deletes every match. Example: ("a-b-c", "-", null) gives
		// "abc".
		if(pstrWith == null)
			pstrWith = "";

		StringBuffer strRet = new StringBuffer();

		int iPos = -1;

		String tempSource = pstrSource;

		while(tempSource.length() > 0)
		{
			// 문자열 찾기
			iPos = tempSource.indexOf(pstrFind);
			if(iPos != -1)
			{
				strRet.append(new StringBuilder().append(tempSource.substring(0, iPos)).append(pstrWith).toString());
				try
				{
					tempSource = tempSource.substring(iPos + pstrFind.length());
				}
				catch(Exception e)
				{
					tempSource = "";
				}
			}
			else
			{
				strRet.append(tempSource);
				tempSource = "";
			}
		}
		return strRet.toString();
	}

	/**
	 * <code>toEmptyString</code> 메소드는 String Object가 Null이거나 공백(" ")이면 default값으로 return<br>
	 * 값이 있으면 해당 값에서 trim값을 반환한다..<br>
	 * ex) <code>
	 * String strObj = "aaa";
	 * String strDefault = "";
	 * return toEmptyString(strObj,strDefault);
	 * </code>
	 * 
	 * @param strObj
	 *            검사 문자열
	 * @param strDefault
	 *            반환 문자열.
	 * @return <code>String</code>
	 */
	public static final String toEmptyString(String strObj, String strDefault)
	{
		// strDefault is returned as given, null included.
		if(isNullOrEmptyString(strObj))
			return strDefault;
		else
			return strObj.trim();
	}

	/**
	 * <code>toEmptyString</code> 메소드는 String Object가 Null이거나 공백(" ")이면 ""으로 return<br>
	 * 값이 있으면 해당 값에서 trim값을 반환한다..<br>
	 * ex) <code>
	 * String strObj = "aaa";
	 * String strDefault = "";
	 * return toEmptyString(strObj);
	 * </code>*
	 * 
	 * @param strObj
	 *            검사 문자열
	 * @return <code>String</code>
	 */
	public static final String toEmptyString(String strObj)
	{
		return toEmptyString(strObj, "");
	}

	/**
	 * <code>rtrim</code> 메소드는 String Object의 뒤쪽의 공백문자들을 제거(Tab, space, LF, CR)<br>
	 * ex) <code>
	 * String strObj = "aaa";
	 * return rtrim(strObj);
	 * </code>
	 * 
	 * @param strObj
	 *            검사 문자열
	 * @return <code>String</code>
	 */
	public static final String rtrim(String strObj)
	{
		// Whitespace-only input returns "" here, so the loop below always stops on a non-space
		// char.
		if(isNullOrEmptyString(strObj))
			return "";

		boolean bIsEnd = false;
		int i = strObj.length() - 1;
		while(!bIsEnd && i >= 0)
		{
			switch(strObj.charAt(i))
			{
			case ' ':
			case '\t':
			case '\r':
			case '\n':
				break;
			default:
				bIsEnd = true;
				break;
			}
			--i;
		}
		// After the loop, i sits one before the last kept char, hence +2. Example: "ab  " stops at
		// 'b' (index 1) with i = 0, giving "ab".
		return strObj.substring(0, i + 2);
	}
}
