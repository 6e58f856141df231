/*
 * Wraps one SentenceFormat record and answers display questions about it: yes/no checks on its
 * fields, number and date formatting, reward-code lookups and the CSS class names for a bill code.
 * The constructor fixes the record, the number formats and the CSS names. setRewInCd must run
 * before getRewInCd or getRewInCdEng, or those lookups return null. getFee and getMoneyType are
 * static and work without any instance.
 */
package com.ralbefen.common.sentence.util;

import com.ralbefen.common.sentence.Converter;
import com.ralbefen.common.sentence.SentenceFormat;
import com.ralbefen.common.util.DateUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class OscfUtil {
	private SentenceFormat oscf = null;
	DecimalFormat formatInt = null;
	DecimalFormat formatDouble1 = null; // 소숫점 1자리
	DecimalFormat formatDouble2 = null; // 소숫점 2자리
	/**
	 * Both maps are keyed by integer reward code and filled only by setRewInCd, RewCdMap from the
	 * first list and RewCdMapEng from the English list.
	 */
	HashMap<Integer, String> RewCdMap = new HashMap<Integer, String>();
	HashMap<Integer, String> RewCdMapEng = new HashMap<Integer, String>();
	
	String contentCss = null;
	String wrapCss = null;	
	String billCd=null;
	
	public OscfUtil(SentenceFormat _oscf, String billCd) {
		oscf = _oscf;

		formatInt = new DecimalFormat("###,###,###,###,###");
		formatDouble1 = new DecimalFormat("###,###,###,###,###.#");
		formatDouble2 = new DecimalFormat("###,###,###,###,###.##");
		// billCd must be non-null because equals is called on it. 02 and 03 get the _bran names,
		// 15 to 17 get _plat, 18 and 19 get _sig, 20 and 21 get _home, and 00, 01 and 04 to 14 get
		// the plain names. Any other code leaves contentCss and wrapCss null.
		this.billCd = billCd;
		
		/*
		 * billCd 별 발송양식 스타일(contentCss, wrapCss) 지정
		 */
		if(billCd.equals("00") || billCd.equals("01") || billCd.equals("05") 
				      || billCd.equals("06") ||billCd.equals("07") 
				      || billCd.equals("08")) 
		{
			contentCss = "primaryContent";
		  wrapCss = "wrap";
		}
		else if(billCd.equals("02"))
		{
			contentCss = "primaryContent_bran";
		  wrapCss = "wrap_bran";
		}
		else if(billCd.equals("03"))
		{
			contentCss = "primaryContent_bran";
		  wrapCss = "wrap_bran";
	  }
		else if(billCd.equals("04"))
		{
			contentCss = "primaryContent";
		  wrapCss = "wrap";
	  }
		else if(billCd.equals("09") || billCd.equals("10"))
		{
			contentCss = "primaryContent";
		  wrapCss = "wrap";
		}
		else if(billCd.equals("11") || billCd.equals("12"))
		{
			contentCss = "primaryContent";
		  wrapCss = "wrap";
		}
		else if(billCd.equals("13"))
		{
			contentCss = "primaryContent";
		  wrapCss = "wrap"; 
		}
		else if(billCd.equals("14"))
		{
			contentCss = "primaryContent";
		  wrapCss = "wrap";
	  }
		else if(billCd.equals("15"))
		{
			contentCss = "primaryContent_plat";
		  wrapCss = "wrap_plat";
		}
		else if(billCd.equals("16") || billCd.equals("17"))
		{
			contentCss = "primaryContent_plat";
		  wrapCss = "wrap_plat";
		}
		else if(billCd.equals("18") || billCd.equals("19"))
		{
			contentCss = "primaryContent_sig";
		  wrapCss = "wrap_sig";
		}
		else if(billCd.equals("20") || billCd.equals("21"))
		{
			contentCss = "primaryContent_home";
		  wrapCss = "wrap_home";
		}

	}

	/*
	 * Reward 내부코드 분석
	 */
	public void setRewInCd(String rewInCds, String rewInCdsEng, String delim1, String delim2) {
		StringTokenizer st;
		String data=null;
		String value;
		int key, pos=0;

		// Each delim1 token must read key, delim2, value. With delim1 "," and delim2 ":",
		// "1:A,2:B" stores 1→"A" and 2→"B". A token without delim2 makes indexOf return -1 and
		// substring throw. A padded key throws NumberFormatException. A repeated key keeps the
		// later value, and the maps are never cleared between calls.
		st = new StringTokenizer(rewInCds, delim1);
		while (st.hasMoreElements()) {
			data = st.nextToken();
			pos = data.indexOf(delim2);
			
			key = Integer.parseInt(data.substring(0, pos));
			value = data.substring(pos + 1);

			RewCdMap.put(new Integer(key), value.trim());
		}
		
		st = null;
		st = new StringTokenizer(rewInCdsEng, delim1);
		while (st.hasMoreElements()) {
			data = st.nextToken();
			pos = data.indexOf(delim2);
			
			key = Integer.parseInt(data.substring(0, pos));
			value = data.substring(pos + 1);

			RewCdMapEng.put(new Integer(key), value.trim());
		}
	}
	
	
	public String getBillCd() {
		return this.billCd;
	}
	
  
	public boolean isBillCd(String billCd) {
		// This is an exact, case-sensitive string match against the code given to the constructor.
		return this.billCd.equals(billCd);
	}
	
	/**
	 * 발송양식 스타일
	 */
	public String getContentCss() {
		return contentCss;
	}

	/**
	 * wrap
	 */
	public String getWrapCss() {
		return wrapCss;
	}

	/* 카드정보 */
	public boolean ifMoneyCard() {
		// Returns true when CUS-IN, upper-cased, is anything other than "M"; ifNotMoneyCard
		// returns the exact opposite.
		String cusIn = oscf.getValue("CUS-IN").toUpperCase();
		if (!cusIn.equals("M"))
			return true;
		else
			return false;
	}

	public boolean ifNotMoneyCard() {
		String cusIn = oscf.getValue("CUS-IN").toUpperCase();
		if (cusIn.equals("M"))
			return true;
		else
			return false;
	}

	/* 결제잔액 */
	public boolean loneRemark() throws NumberFormatException {
		String loan = oscf.getValue("CRD-LON-LAMT");
		// The field is trimmed but not checked for blank, so an empty value throws
		// NumberFormatException. zerOver checks for blank first.
		if (Integer.parseInt(loan.trim()) > 0)
			return true;
		else
			return false;
	}

	/* 리워드 금액 존재여부 */
	public boolean discountService() throws NumberFormatException {
		String rewardAmt = oscf.getValue("TOT-YRL-REW-AMT");
		if (Integer.parseInt(rewardAmt.trim()) > 0)
			return true;
		else
			return false;
	}

	/* 포인트적립 */
	public boolean oilbankmsg() throws NumberFormatException {
		String pot = oscf.getValue("BNK-POT");
		if (Integer.parseInt(pot.trim()) > 0)
			return true;
		else
			return false;
	}

	/* 소멸포인트 */
	public boolean disappearancepoint() throws NumberFormatException {
		// All seven point fields must parse untrimmed, and the result is true only when every one
		// of them is positive; a single zero gives false.
		int yp = Integer.parseInt(oscf.getValue("DTR-PLN-POT-YP"));
		int hdm = Integer.parseInt(oscf.getValue("DTR-PLN-POT-HDM"));
		int kiam = Integer.parseInt(oscf.getValue("DTR-PLN-POT-KIAM"));
		int dwm = Integer.parseInt(oscf.getValue("DTR-PLN-POT-DWM"));
		int gmdw = Integer.parseInt(oscf.getValue("DTR-PLN-POT-GMDW"));
		int bmwm = Integer.parseInt(oscf.getValue("DTR-PLN-POT-BMWM"));
		int hdinsu = Integer.parseInt(oscf.getValue("DTR-PLN-POT-HDINSU"));
    
		if( yp>0 && hdm>0 && kiam>0 && dwm>0 && gmdw>0 && bmwm>0 && hdinsu>0 ) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean monetaRemark() throws NumberFormatException {
		String ppay = oscf.getValue("MNT-ARDC-PPAY");
		// Parsed without trimming, so a space-padded value throws NumberFormatException.
		if (Integer.parseInt(ppay) > 0)
			return true;
		else
			return false;
	}

	public boolean ifNotSecure() {
		String emYn = oscf.getValue("CUR-EM-YN");
		if (!emYn.toUpperCase().equals("Y"))
			return true;
		else
			return false;
	}

	/* 적립예정 포인트 존재여부 */
	public boolean alreadyReservedYespoint() throws NumberFormatException {
		String rsvPot = oscf.getValue("RSV-YES-POT");
		if (Integer.parseInt(rsvPot) > 0)
			return true;
		else
			return false;
	}

	/* 고객별 가용포인트 */
	public boolean prepoint() {
		String tmp = oscf.getValue("PPOT-CLF-CD");
		// Null or whitespace-only gives false; any other text, including "0", gives true.
		if (tmp != null && !tmp.trim().equals(""))
			return true;
		else
			return false;
	}

	/* 법인카드 */
	public boolean corpMembershipCard() {
		if (oscf.getValue("CUS-IN").toUpperCase().equals("C"))
			return true;
		else
			return false;
	}
  
    /* vip 가입 종료월 존재여부 */  
	public boolean vipmemberBorder() {
		String temp_vipExpire = oscf.getValue("VIP-EXP-YM");
		// Any non-null value counts, so a blank expiry still returns true.
		if( temp_vipExpire != null ) return true;
		return false;
	}  
    
	/**
	 * 금액이 0 보다 큰지 확인
	 * 
	 * @param amount 
	 * @return true: amount > 0
	 * @throws NumberFormatException
	 */
	public boolean zerOver(String amount) throws NumberFormatException {
		if (amount == null || amount.trim().equals(""))
			return false;

		// Blank input was handled above, but a non-blank value is parsed untrimmed, so " 5"
		// throws.
		if (Integer.parseInt(amount) > 0)
			return true;
		else
			return false;
	}

	/**
	 * "###,###,###,###,###" 														
	 * 
	 * @param amount 
	 * @return "###,###,###,###,###"
	 * @throws NumberFormatException
	 */
	public String intValue(String amount) throws NumberFormatException {
		// For example, "1234567" gives "1,234,567". Values outside the int range throw
		// NumberFormatException.
		return formatInt.format(Integer.parseInt(amount));
	}

	/**
	 * "" -> nullData							
	 * "0" -> nullData		
	 * 										
	 * @param amount 
	 * @param nullData 
	 * @return nullData or "###,###,###,###,###"
	 * @throws NumberFormatException
	 */
	public String intValue(String amount, String nullData) throws NumberFormatException {
		// Only a trimmed "0" maps to nullData, so "00" is still formatted and shows as "0".
		if (amount == null || amount.trim().equals("") || amount.trim().equals("0"))
			return nullData;
		else
			return formatInt.format(Integer.parseInt(amount));
	}

	/**
	 * "" -> nullData					
	 * "0" -> nullData					
	 * ex) 1000 => 100.0		
	 * 										
	 * @param amount 
	 * @param nullData 
	 * @return nullData or "###,###,##0.0"
	 * @throws NumberFormatException
	 */
	public String doubleValue1(String amount, String nullData) throws NumberFormatException {
		if (amount == null || amount.trim().equals("") || amount.trim().equals("0"))
			return nullData;
    
		String returnMessage =  Converter.convertFormEx(amount, "{0, number, ###,###,##0.0}", 10);

		return returnMessage;
	}

	/**
	 * ex) 1000 => 100.0
	 * 										
	 * @param amount 
	 * @return "###,###,##0.0"
	 * @throws NumberFormatException
	 */
	public String doubleValue1(String amount) throws NumberFormatException {
		String returnMessage = Converter.convertFormEx(amount, "{0, number, ###,###,##0.0}", 10);
		return returnMessage;
	}
	
	/**
	 * "" -> nullData					
	 * "0" -> nullData					
	 * 										
	 * @param amount 
	 * @param nullData 
	 * @return nullData or "##,###,###,###.##"
	 * @throws NumberFormatException
	 */
	public String doubleValue2(String amount, String nullData) throws NumberFormatException {
		if (amount == null || amount.trim().equals("") || amount.trim().equals("0"))
			return nullData;
    
		// Uses the same guard as doubleValue1 but passes 100 instead of 10 and a two-decimal
		// pattern.
		String returnMessage =  Converter.convertFormEx(amount, "{0, number, ##,###,###,###.##}", 100);
		return returnMessage;
	}

	/**
	 * 										
	 * @param amount 
	 * @return "##,###,###,###.##"
	 * @throws NumberFormatException
	 */
	public String doubleValue2(String amount) throws NumberFormatException {
		String returnMessage = Converter.convertFormEx(amount, "{0, number, ##,###,###,###.##}", 100);
		return returnMessage;
	}
	/*
	 * Reward 코드
	 */
	public String getRewInCd(String rewInCd) throws NumberFormatException {
		// This is a linear scan comparing int values. It returns null when no key matches,
		// including when setRewInCd was never called, and rewInCd must parse as an int.
		Iterator<Integer> it = RewCdMap.keySet().iterator();
		Integer key;

		int returnKey = Integer.parseInt(rewInCd);

		while (it.hasNext()) {
			key = it.next();
			
			if (key.intValue() == returnKey)
				return RewCdMap.get(key);
		}
		return null;
	}

	public String getRewInCdEng(String rewInCd) throws NumberFormatException {
		Iterator<Integer> it = RewCdMapEng.keySet().iterator();
		Integer key;

		int returnKey = Integer.parseInt(rewInCd);
		
		while (it.hasNext()) {
			key = it.next();
			
			if (key.intValue() == returnKey)
				return RewCdMapEng.get(key);
		}
		return null;
	}
	    
	/*
	 * amount + 숫자 : " + 15,000 " amount - 숫자 : " - 15,000 " format :
	 * DecimalFormat 패턴
	 */
	public String format(String amount, String format) {
		DecimalFormat formater = new DecimalFormat(format);

		// The amount is trimmed and parsed as a BigDecimal, so non-numeric text throws
		// NumberFormatException. For example, "15000" with "###,###" gives "15,000".
		return formater.format(new BigDecimal(amount.trim()));

	}

	/* 지로화면 표시용 날짜 출력 ex) oOscf.dateFormat("####-##-##","20030101") */
	public String dateFormat(String pattern, String inputData) 
	{
		// The length check runs before trimming and returns "&nbsp;" for zero- or one-character
		// input; null input throws NullPointerException here, outside the try.
		if(inputData.length()<=1) return "&nbsp;";
		
		String strTemp = "";
		try {
			pattern = pattern.trim();
			inputData = inputData.trim();
			int strFormetLength = pattern.length();
			if (inputData.equalsIgnoreCase(""))
				return strTemp;
			int j = inputData.length();
			// The pattern is walked from its right end while input characters are taken from the
			// input's right end. "####-##-##" with "20030101" gives "2003-01-01". Surplus leading
			// input is dropped, so "####-##" with the same input gives "0301-01". Leading '#'
			// marks left after the input runs out print nothing.
			for (int i = strFormetLength - 1; i >= 0; i--) {
				char d, c = pattern.charAt(i);
				switch (c) {
				/*
				 * '#' 입력값 한자리로 치환, '*' 입력값 한자리를 건너뛰고 '*' 출력,
				 * 그 외 문자는 그대로 출력
				 */
				case '*':
					if (j >= 0) {
						strTemp = c + strTemp;
						j--;
					}
					break;
				case '#':
					if (j > 0) {
						d = inputData.charAt(j - 1);
						strTemp = d + strTemp;
						j--;
					}
					break;
				default:
					strTemp = c + strTemp;
					break;

				}
			}

			return strTemp;
		}

		catch (RuntimeException e) {
			// Any runtime failure inside, such as a null pattern, surfaces only as "DataFormat
			// Error".
			throw new RuntimeException("DataFormat Error");
		}
	}  
  
    /*
     * 지로화면 표시용 날짜 출력 price -> "" -> nullData
     *                           "0" -> nullData
     * ex) oOscf.dateFormat("####-##-##","20030101")
     */
	public String dateFormat(String pattern, String inputData, String nullData) {
		// Null, "" or an untrimmed "0" returns nullData. Unlike the two-argument form, short input
		// is not replaced by "&nbsp;".
		if (inputData == null || inputData.equals("") || inputData.equals("0"))
			return nullData;

		String strTemp = "";
		try {
			pattern = pattern.trim();
			inputData = inputData.trim();
			int strFormetLength = pattern.length();
			if (inputData.equalsIgnoreCase(""))
				return strTemp;

			// The walk matches the two-argument form. With "##-##" and input "7", only the last
			// '#' is filled, which gives "-7" where the two-argument form returns "&nbsp;".
			int j = inputData.length();
			for (int i = strFormetLength - 1; i >= 0; i--) {
				char d, c = pattern.charAt(i);
				switch (c) {
				/*
				 * '#' 입력값 한자리로 치환, '*' 입력값 한자리를 건너뛰고 '*' 출력,
				 * 그 외 문자는 그대로 출력
				 */
				case '*':
					if (j >= 0) {
						strTemp = c + strTemp;
						j--;
					}
					break;

				case '#':
					if (j > 0) {
						d = inputData.charAt(j - 1);
						strTemp = d + strTemp;
						j--;
					}
					break;
				default:
					strTemp = c + strTemp;
					break;

				}
			}

			return strTemp;
		}

		catch (RuntimeException e) {
			throw new RuntimeException("DataFormat Error");
		}
	}

	public String getVipGrade() {
		String temp = oscf.getValue("VIP-IN-CD");
		String vip_in_cd = "";
		
		// Several codes share a label here: 1 and 2 both give VVIP, and 7 to 9 all give Blue.
		// Unknown codes give "".
		if("1".equals(temp)) vip_in_cd = "VVIP";
		else if("2".equals(temp)) vip_in_cd = "VVIP";
		else if("3".equals(temp)) vip_in_cd = "D1";
		else if("4".equals(temp)) vip_in_cd = "D2";
		else if("5".equals(temp)) vip_in_cd = "Gold";	
		else if("6".equals(temp)) vip_in_cd = "Silver";
		else if("7".equals(temp)) vip_in_cd = "Blue";
		else if("8".equals(temp)) vip_in_cd = "Blue";
		else if("9".equals(temp)) vip_in_cd = "Blue";
		else vip_in_cd = "";

		return vip_in_cd;
	}

	public String getVipExpYM() {
		String returnMessage = null;
		String temp = oscf.getValue("VIP-EXP-YM");
    String engBill=oscf.getValue("ENG-BIL-YN");
    
		// VIP-EXP-YM and ENG-BIL-YN must be non-null. A non-empty expiry needs six characters for
		// the Korean slicing, and 999912 first becomes December of the STM-DT year.
		if ("999912".equals(temp)) {
			temp = oscf.getValue("STM-DT").substring(0, 4) + "12";
		}
		
		if ("".equals(temp)) {
			returnMessage = "";
		}else{
      if(!engBill.equals("E"))  {
			  returnMessage = temp.substring(0, 4) + "년 " + temp.substring(4, 6) + "월";
      }
      else{
        returnMessage = Converter.convEngMonthFormat2(temp);
      }
		}
		return returnMessage;
	}
	
	
	
	/**
	 * 스킵 판단 ex(0,0) : true ex(300000,0) : false ex(300000,30000) : false
	 * 
	 * @param String[] data ("0", "0" ...)
	 * @return boolean 
	 */
	public boolean isSkip(String[] data){
		int len = data.length;
		int cnt = 0;
		
		// Only null or an exact "0" counts, so "00" or " 0" stops a skip. An empty array returns
		// true because both counts are zero.
		for(int i = 0; i < data.length; i++){
			if(data[i] == null || data[i].equals("0"))
				cnt++;
		}
		
		return len == cnt;
	}
	
	/**
	 * 스킵 판단
	 * @param String
	 * @return boolean 
	 */
	public boolean isSkip(String data){
		return (data == null || data.equals("0")) ? true : false;
	}
		
	public String addMonth(String date, int mon) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		// The date must be yyyyMMdd. The shifted month is re-rendered as yyyyMM and then laid out
		// by dateFormat, so 201004 becomes "2010년 04월말".
		Date tmpDate = DateUtil.stringToDate("yyyyMMdd", date);
		tmpDate = DateUtil.addMonth(tmpDate, mon);
		
		String returnStr = sdf.format(tmpDate);
		
		return dateFormat("####년 ##월말", returnStr);
	}
	
public String addEngMonth(String date, int mon) {
		
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Date tmpDate = DateUtil.stringToDate("yyyyMMdd", date);
		tmpDate = DateUtil.addMonth(tmpDate, mon);
		
		String returnStr = sdf.format(tmpDate);		
		
		// Uses the same month shift as addMonth, but the yyyyMM result goes to
		// Converter.convEngMonthFormat2 instead of the Korean pattern.
		return Converter.convEngMonthFormat2(returnStr);
	}  
	
	public static void main(String[] args)
	{
		// addMonth never reads oscf, so a null record works here. The empty bill code leaves both
		// CSS names null.
		OscfUtil o = new OscfUtil(null, "");
		
		
		System.out.println(o.addMonth("20090603", 10));
	}
	
  /**
   * 숫자 --> 콤마표시 금액 변경
   * @param amount  : "0", "100000", ...
   * @return
   */
	public static String getFee(String amount)
	{
		int value=0;
		
		try {
			// Any unparsable input is returned unchanged, including blank, padded, out-of-range
			// and null values, since parseInt throws NumberFormatException for all of them.
			// "100000" gives "100,000".
			value = Integer.parseInt(amount);
		}
		catch(NumberFormatException nfe) {
			return amount;
		}
		
		DecimalFormat formatMoney = new DecimalFormat("###,###,###,###,###");
		return formatMoney.format(value);
	}
	
	/**
	 * "1000000" : 금액 변경
	 * "&1000000" --> "&1000000" : 그대로 표시
	 * "$1000000" --> "$1000000" : 그대로 표시
	 * "@1000000" --> "@1000000" : 그대로 표시
	 * 										
	 * @param amount 
	 * @return amount, "&nbsp;" or "###,###,###,###,###"
	 * @throws NumberFormatException
	 */
	public static String getMoneyType(String amount) throws NumberFormatException {
		char ch;
		
		if (amount == null || amount.trim().equals(""))
			return amount;

		ch = amount.charAt(0);
		// The '$' and '@' prefixes are tested on the untrimmed first character, while '&' is
		// tested after trimming. So " $100" is not passed through this way, and parseInt below
		// returns it unchanged.
		if(	   "$".indexOf(ch) == 0 
			|| "@".indexOf(ch) == 0	
		) return amount;
		
		if(amount.trim().startsWith("&")) return amount;
		
		// A trimmed "0" shows as "&nbsp;" so the cell stays blank.
		if (amount.trim().equals("0")) return "&nbsp;";		
		
		int value=0;
		
		try {
			// Parsing is untrimmed, so a padded number such as " 100" falls into the catch and
			// comes back as given.
			value = Integer.parseInt(amount);
		}
		catch(NumberFormatException nfe) {
			return amount;
		}
		
		DecimalFormat formatMoney = new DecimalFormat("###,###,###,###,###");
		amount=formatMoney.format(value);
		
		return amount;
		
	}
	
}
