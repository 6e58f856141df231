package com.ralbefen.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 그외 business logic에 필요한 간단한 method 정의.
 */
public class Util {
	private static final Logger logger = LoggerFactory.getLogger(Util.class);

	private static int resultSeqIndex = 0;

	private static long messageIdIndex = 0;

	private static String hostName = null;

	/**
	* MTA 수신 결과를 식별하기 위한 SEQ값을 반환한다.
	* <p> example : 1234567890xxx(현재 millisecond * 1000 + 000~999 순환 index)</p>
	*
	* @return MTA 수신 결과를 식별하기 위한 SEQ
	*/
	public static long getResultSeq() {
		// Current millis times 1000 plus a 1..999,0 cycle: 1234567890123 ms and index 1 give
		// 1234567890123001. More than 1000 calls in one millisecond repeat a value.
		return System.currentTimeMillis()*1000 + getResultSeqIndex();
	}

	/**
	 * MTA 수신 결과를 식별하기 위한 SEQ 값을 반환( 3자리로 Sequence 관리)
	 * synchronized 적용
	 * @return MTA 수신 결과를 식별하기 위한 SEQ index(000~999순환) 
	 */
	private static synchronized int getResultSeqIndex() {
		// Synchronized so concurrent callers get distinct indexes within one 1000-cycle; the first
		// call returns 1.
		resultSeqIndex = (resultSeqIndex + 1)% 1000;
        return resultSeqIndex;
	}

	/**
	* RFC 822 규격의 Message-Id값을 반환한다.
	* <p> example : Message-ID : <1111111111111.2222@localhost></p>
	*
	* @return Message Id (Format : <현재millisecond.index@hostname> )
	*/
	public static synchronized String getMessageId() {
        if(hostName == null) {
        	try {
        		hostName = InetAddress.getLocalHost().getHostName();
        	} catch(Exception e) {
        		hostName = "127.0.0.1";
        	}
        }
        messageIdIndex++;
        // The counter wraps after 9999999 back to 0, so ids repeat only if the millisecond also
        // matches.
        messageIdIndex %= 10000000L;

		return new StringBuffer().append("<")
				.append(System.currentTimeMillis()).append(".").append(
						messageIdIndex).append("@").append(hostName).append(">")
				.toString();
	}

	/**
	* New-Line Character 를 치환해서 한 row는 한 줄로 만들어 준다.
	*
	* @param _str newline character가 포함된 문자열
	* @return 치환된 문자열( New line Character 를 공백으로 치환한다. )
	*/
	public static String revisionValue(String _str) {
		// Null or empty input gives a single space, never an empty string. Tabs, CR and LF each
		// become one space.
		return (_str != null && !_str.equals(""))
				? _str.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ')
				: new String(" ");
	}

	/**
	* "<name>=<value>"형태의 문자열을 이용하여 properties형태로 변환한다.
	* 빈 줄과 #으로 시작하는 줄은 무시한다.
	*
	* @param _sContent : "<name>=<value>" 형태의 줄로 구성된 문자열.
	* @return 전달받은 문자열을 Properties형태로 변환
	*/
	public static Properties stringToProperties(String _sContent)
	{
		// Empty lines are dropped by the tokenizer. Lines without '=' or starting with '=' are
		// ignored. Only the first '=' splits, so "a=b=c" maps a to "b=c".
		StringTokenizer st = new StringTokenizer(_sContent, "\r\n");
		Properties p = new Properties();
		while (st.hasMoreTokens()) {
			String sLine = st.nextToken().trim();
			if (sLine.length() == 0 || sLine.startsWith("#"))
				continue;
			int idx = sLine.indexOf('=');
			if (idx > 0)
				p.setProperty(sLine.substring(0, idx).trim(), sLine.substring(idx + 1).trim());
		}
		return p;
	}

	/**
	* .(dot)을 만나기 전까지 끊어서 읽어(readLine) 반환하는 method 이다.
	*
	* @param _br 읽을 stream buffer
	* @return java.lang.String "." 이 나올때까지 읽은 data
	* @throws IOException
	*/
	public static String readUntilDot(BufferedReader _br) throws IOException {
		StringBuffer sb = null;
		String sTmp = null;
		boolean bFirst = true;
		try {
			sb = new StringBuffer();
			while ((sTmp = _br.readLine()) != null) {
				// A line of only "." ends reading and is not included. Lines are joined by \r\n
				// with none trailing; end of stream without "." returns what was read.
				if (sTmp.equals("."))
					break;
				if (bFirst) {
					bFirst = false;
				} else {
					sb.append("\r\n");
				}
				sb.append(sTmp);
			}
			return sb.toString();
		} catch (IOException ins) {
			throw ins;
		}
	}

	/**
	* 원하는 길이만큼 문자열을 채워서 반환한다.
	* length의 부호에 따라 왼쪽 또는 오른쪽에 채움.
	* <p> example : [S12345](10,'-') => "----S12345"</p>
	* <p> example : [S12345](-10,'-') => "S12345----"</p>
	*
	* @param _sValue : return 하기 위한 문자열.
	* @param _iLength : return하고 싶은 문자열의 길이. - 부호는 문자열 앞에 붙임 뒤에는 길이이다.
	* @param _cFill : 채움 문자열.
	* @return user가 넣은 length로 생성된 문자열.
	*/
	public static String format(String _sValue, int _iLength, char _cFill)
	{
		// Counts characters, not bytes. A too-long value keeps its left part whatever the sign:
		// "S12345" with 4 gives "S123".
		StringBuffer sbValue = new StringBuffer(_sValue);
		boolean bDirection = true;
		if (_iLength < 0) {
			bDirection = false;
			_iLength = Math.abs(_iLength);
		}
		if (_iLength > sbValue.toString().length()) {
			int iSize = _iLength - sbValue.toString().length();
			if (bDirection) {
				for (int i = 0; i < iSize; i++)
					sbValue.insert(0, _cFill);
			} else {
				for (int i = 0; i < iSize; i++)
					sbValue.append(_cFill);
			}
		} else if (_iLength < sbValue.toString().length()) {
			sbValue.setLength(_iLength);
		}
		return sbValue.toString();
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
	* parameter로 받은 두 시간 사이의 차를 구하여 HHmmss형태로 반환한다.
	* <p> example : 두 시간 12:56:01과 13:24:02사로의 자는 002801</p>
	*
	* @param _dFrom : 기준The value of the Date object.
	* @param _dTo : 대상The value of the Date object.
	* @return 두 시간 사이의 차 : 6자리(HH mm ss형태)
	*/
	public static String getElapsedHHmmss(Date _dFrom, Date _dTo) {
		// 1681 s gives 0 h, 28 min, 1 s, so the result is "002801"; 100 hours or more gives
		// "995959".
		long lElapsedSec = (_dTo.getTime() - _dFrom.getTime()) / 1000;
		long lHH = lElapsedSec / 3600;
		int imm = (int) ((lElapsedSec / 60) % 60);
		int iss = (int) (lElapsedSec % 60);
		if (lHH > 99) {
			/*
			 * 조회되는 경수시간이 99시간 59분이 넘는 duration에 대해서는 99:59의 shadow로 표시한다.
			 */
			lHH = 99;
			imm = 59;
			iss = 59;
		}
		return Util.format(String.valueOf(lHH), 2, '0') + Util.format(String.valueOf(imm), 2, '0') + Util.format(String.valueOf(iss), 2, '0');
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
				if (sLine.substring(idx + 1).trim().length() == 0)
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
				ei = sLine.indexOf("%>", si + 1);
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
}
