package com.ralbefen.common.sentence;

import com.ralbefen.common.sentence.keb.KEBFundUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.MessageFormat;

/**********************************************
 * 청구서 전문 필드 값 변환기
 * 
 * 팩(packed decimal) 필드 풀기, 금액/날짜 표시 형식, 카드/계좌번호 마스킹.
 * 숫자나 날짜가 아닌 값은 바꾸지 않고 그대로 돌려준다.
 ***********************************************/
public class Converter {

	private static final String HEX = "0123456789ABCDEF";

	private static final String[] ENG_MONTH = { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	private Converter() {
	}

	/**
	 * 팩 필드(COMP-3)를 숫자 문자열로 푼다. 한 바이트에 두 자리, 마지막 반 바이트는 부호
	 * (B, D 는 음수, A, C, E, F 는 양수). 예) 0x01 0x23 0x4D -> "-1234".
	 * 팩 형식이 아니면 (예: EBCDIC 공백 0x40) 바이트를 16진 문자열로 보여준다 -> "404040".
	 *
	 * @param bValue 팩 필드 바이트
	 * @return 숫자 문자열 또는 16진 문자열
	 */
	public static String showPacked(byte[] bValue) {
		if (bValue == null || bValue.length == 0) return "";

		StringBuffer sbDigit = new StringBuffer();
		int iLast = bValue.length * 2 - 1;

		for (int i = 0; i < iLast; i++) {
			int iNibble = nibble(bValue, i);
			if (iNibble > 9) return toHex(bValue);
			sbDigit.append((char) ('0' + iNibble));
		}

		int iSign = nibble(bValue, iLast);
		if (iSign < 0x0A) return toHex(bValue);

		int i = 0;
		while (i < sbDigit.length() - 1 && sbDigit.charAt(i) == '0') i++;
		String sDigit = sbDigit.substring(i);

		if ((iSign == 0x0B || iSign == 0x0D) && !sDigit.equals("0")) return "-" + sDigit;
		return sDigit;
	}

	private static int nibble(byte[] bValue, int i) {
		int b = bValue[i / 2] & 0xFF;
		return (i % 2 == 0) ? (b >> 4) : (b & 0x0F);
	}

	private static String toHex(byte[] bValue) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bValue.length; i++) {
			sb.append(HEX.charAt((bValue[i] >> 4) & 0x0F)).append(HEX.charAt(bValue[i] & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * 숫자를 iDivide 로 나눈 뒤 형식에 맞춘다. 형식은 MessageFormat("{0, number, ###,##0.0}")
	 * 이거나 DecimalFormat 패턴("#,##0.0")이다. 예) ("1000", "{0, number, ###,###,##0.0}", 10) -> "100.0"
	 *
	 * @param sValue 숫자 문자열
	 * @param sFormat 형식
	 * @param iDivide 나눌 수 (소수 자리 맞춤, 10, 100 ...)
	 * @return 형식이 적용된 문자열, 숫자가 아니면 sValue 그대로
	 */
	public static String convertFormEx(String sValue, String sFormat, int iDivide) {
		if (sValue == null) return "";

		BigDecimal bdValue = null;
		try {
			bdValue = new BigDecimal(sValue.trim()).divide(BigDecimal.valueOf(iDivide), MathContext.DECIMAL64);
		} catch (RuntimeException e) {
			return sValue;
		}

		if (sFormat.indexOf('{') > -1) return MessageFormat.format(sFormat, new Object[] { bdValue });
		return new DecimalFormat(sFormat).format(bdValue);
	}

	/**
	 * 금액에 천 단위 쉼표를 붙인다. 예) "1234567" -> "1,234,567"
	 *
	 * @param sAmount 금액
	 * @return 쉼표 금액, 숫자가 아니면 그대로
	 */
	public static String convert(String sAmount) {
		if (sAmount == null) return "";
		try {
			return new DecimalFormat("#,##0").format(new BigDecimal(sAmount.trim()));
		} catch (RuntimeException e) {
			return sAmount;
		}
	}

	/**
	 * 이용내역 일자(YYYYMMDD)를 월/일로 줄인다. 예) "20090603" -> "06/03"
	 */
	public static String convertShortDate(String sDate) {
		if (!isDate(sDate)) return sDate;
		sDate = sDate.trim();
		return sDate.substring(4, 6) + "/" + sDate.substring(6, 8);
	}

	/**
	 * 만기일처럼 연도가 필요한 일자(YYYYMMDD)를 YY/MM/DD 로 줄인다. 예) "20100715" -> "10/07/15"
	 */
	public static String convertShortDate2(String sDate) {
		if (!isDate(sDate)) return sDate;
		sDate = sDate.trim();
		return sDate.substring(2, 4) + "/" + sDate.substring(4, 6) + "/" + sDate.substring(6, 8);
	}

	private static boolean isDate(String sDate) {
		return sDate != null && sDate.trim().matches("[0-9]{8}");
	}

	/**
	 * 카드번호의 7번째부터 끝 4자리 앞까지를 '*' 로 가린다. 16자리는 4자리씩 '-' 로 나눈다.
	 * 예) "1234567890123456" -> "1234-56**-****-3456"
	 */
	public static String convertSecureCardNo(String sCardNo) {
		if (sCardNo == null) return "";
		String sNo = sCardNo.trim();
		if (sNo.length() <= 10) return sNo;

		StringBuffer sb = new StringBuffer(sNo.substring(0, 6));
		for (int i = 6; i < sNo.length() - 4; i++) sb.append('*');
		sb.append(sNo.substring(sNo.length() - 4));

		if (sb.length() == 16) {
			sb.insert(12, '-').insert(8, '-').insert(4, '-');
		}
		return sb.toString();
	}

	/**
	 * 계좌번호를 KEBFundUtil.formatAccNo 규칙(10~12번째 자리 "***")으로 가린다.
	 * 예) "12345678901234" -> "123456789***34"
	 */
	public static String convertSecureActNo(String sActNo) {
		if (sActNo == null) return "";
		String sNo = sActNo.trim();
		if (sNo.length() < 9) return sNo;
		return KEBFundUtil.formatAccNo(sNo);
	}

	/**
	 * 영문 청구서용 년월 표시. 예) "200912" -> "December 2009"
	 *
	 * @param sYYYYMM 년월 (앞 6자리 사용)
	 */
	public static String convEngMonthFormat2(String sYYYYMM) {
		if (sYYYYMM == null) return "";
		String sYm = sYYYYMM.trim();
		if (!sYm.matches("[0-9]{6}.*")) return sYm;

		int iMonth = Integer.parseInt(sYm.substring(4, 6));
		if (iMonth < 1 || iMonth > 12) return sYm;
		return ENG_MONTH[iMonth - 1] + " " + sYm.substring(0, 4);
	}
}
