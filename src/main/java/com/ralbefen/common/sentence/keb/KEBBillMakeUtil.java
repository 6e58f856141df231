/*
 * Builds display values for a bill from the fields of a SentenceFormat record: a summed usage
 * amount, an annual-fee text that can read as an exemption, and an HTML VIP notice. Each method
 * reads fields by name through getElementValue and does not depend on the others. The engBillYN
 * argument picks English text when it equals "E" and Korean text otherwise.
 */
package com.ralbefen.common.sentence.keb;

import com.ralbefen.common.sentence.Converter;
import com.ralbefen.common.sentence.SentenceFormat;

public class KEBBillMakeUtil
{
	public String getUSEAMT(SentenceFormat sfOSCF)
	{
		String tmp      = sfOSCF.getElementValue("MBR-ID");
		String amt00 = "";
		String amt01 = "";
		String retValue = null;
		
		// MBR-ID must be non-empty, because charAt(0) throws on an empty value. A first character
		// of C or E sums the LSP/OVS pair of fields; any other character sums the RVV pair.
		char ch = tmp.charAt(0);
		
		if(ch=='C' || ch=='E')
		{
			amt00  = sfOSCF.getElementValue("LSP-BIL-AMT");
			amt01  = sfOSCF.getElementValue("OVS-BIL-AMT");
			
			// A blank amount counts as zero, but a non-blank one is parsed untrimmed, so padded
			// digits throw NumberFormatException. For example, "1200" and "300" give "1500" before
			// Converter.convert.
			if(amt00.trim().length()==0) amt00 = "0";
			if(amt01.trim().length()==0) amt01 = "0";
			
			retValue = Converter.convert(String.valueOf(Integer.parseInt(amt00) + Integer.parseInt(amt01)));
		}
		else
		{
			 amt00  = sfOSCF.getElementValue("RVV-EXC-AMT");
			 amt01  = sfOSCF.getElementValue("RVV-OVE-LAMT");
			 
			if(amt00.trim().length()==0) amt00 = "0";
			if(amt01.trim().length()==0) amt01 = "0";
			
			retValue = Converter.convert(String.valueOf(Integer.parseInt(amt00) + Integer.parseInt(amt01)));
		}
		
		return retValue;
	}
	
	public String getPRINTAFEE(SentenceFormat sfOSCF, String engBillYN)
	{
		String tmp1 = sfOSCF.getElementValue("AFEE");
		String tmp2 = sfOSCF.getElementValue("YFB-RDT-YN");
		String retValue = null;
		
		// The exemption text appears only when AFEE is blank or exactly "0" and YFB-RDT-YN is "Y".
		// Otherwise AFEE is returned as read, with a blank value becoming "0".
		if( tmp1.trim().length()==0 ) tmp1 = "0";
		
		if(tmp1.equals("0") && tmp2.equals("Y"))
		{
			if(engBillYN.equals("E")) retValue = "exemption";
			else retValue = "면제";
		}
		else
		{
			retValue = tmp1;
		}
		return retValue;
	}
	
	public String getVIPMEMBER(SentenceFormat sfOSCF, String engBillYN)
	{
		String retValue = null;
		String vip_in_cd = "";
		String temp = "";
		String md = "";
		
		temp = sfOSCF.getElementValue("VIP-IN-CD");
		if("1".equals(temp)) vip_in_cd = "V1";
		else if("2".equals(temp)) vip_in_cd = "V2";
		else if("3".equals(temp)) vip_in_cd = "D1";
		else if("4".equals(temp)) vip_in_cd = "D2";
		else if("5".equals(temp)) vip_in_cd = "G0";
		else if("6".equals(temp)) vip_in_cd = "S0";	
		else if("7".equals(temp)) vip_in_cd = "B1";
		else if("8".equals(temp)) vip_in_cd = "B2";
		else if("9".equals(temp)) vip_in_cd = "B3";
		else vip_in_cd = "";
			
		if( "".equals(vip_in_cd) ){
			retValue = "";
		}else{
			temp = sfOSCF.getElementValue("VIP-EXP-YM");
			// An expiry of 999912 is replaced by December of the statement year, so STM-DT
			// "20090603" gives "200912". The Korean branch then slices yyyyMM and needs at least
			// six characters.
			if ("999912".equals(temp)) {
				temp = sfOSCF.getElementValue("STM-DT").substring(0, 4) + "12";
			}
		
			if ("".equals(temp)) {
				retValue = "";
			}else{
				if(!engBillYN.equals("E")) {
					md = temp.substring(0, 4) + "년 " + temp.substring(4, 6) + "월";
					
					retValue = "<div style=\"MARGIN-LEFT : 15px;\">고객님은 VIP(" + vip_in_cd +") 등급으로서 각종 우대서비스를 제공해 드립니다. <BR>"
										 + "현 VIP 등급서비스는 <strong><font color=#043D9C>" + md + "</font></strong>까지 입니다.<BR>";
					retValue += "* 자세한 내용은 카드 홈페이지(<a href=\"http://www.card-home.example\" target=\"_blank\">www.card-home.example</A>)를 참조해 주시기 바랍니다.</div>";
					
				}else{ 
					md = Converter.convEngMonthFormat2(temp);
					
					retValue = "<div style=\"MARGIN-LEFT : 15px;\">As a <strong><font color=#043D9C>VIP(" + vip_in_cd +")</font></strong> Member, Hanbit Card offers various privileged services to you.<BR>"
										+" Current VIP services are valid until <strong><font color=#043D9C>" + md + "</font></strong><BR>";
					retValue += "* For more information, please call Customer Service Center(1500-0000).</div>";
					
				}
			}
		}
		return retValue;
	}

}
