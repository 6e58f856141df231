package com.ralbefen.common.sentence;

import com.ralbefen.common.util.DataFormat;

import java.io.UnsupportedEncodingException;

/**
 * One field of a fixed-width sentence layout. iFieldLength is the physical byte width and
 * iFieldLogicalLength is the width of the business data.
 */
public class SentenceElement {
	private boolean bArrayYn;

	private int iFieldSeq;
	private int iFieldStart;
	private int iFieldLength;
	private int iFieldLogicalLength;

	private byte[] bFieldValue;

	private String sSentenceCode = null;
	private String sSentencePart = null;
	private String sFieldId = null;
	private String sFieldName = null;
	private String sFieldDesc = null;
	private String sFieldType = null;
	private String sSentenceCharset = null;
	private String sArraySentenceCode = null;
	private String sFieldPattern = null;
	private String value = null;

	// 디버깅 모드 사용여부
	private boolean isDebug;

	/**
	 * Rejects a value longer than the physical width. A shorter value is stored as given, not
	 * padded. A null value passes the check and is stored as null.
	 */
	public void setValue(byte[] bValue) throws Exception {
		int iValueLength = 0;
		bFieldValue = new byte[iFieldLength];

		if (bValue != null)
			iValueLength = bValue.length;

		if (iValueLength > iFieldLength)
			throw new Exception(" SentenceElement setValue Exception");

		bFieldValue = bValue;
	}

	/**
	 * dataType "P" checks against the physical width. Any other type checks against the logical
	 * width.
	 */
	public void setValue(byte[] bValue, String dataType) throws Exception {
		int iValueLength = 0;
		// This local hides the field, so the physical width has to be read as this.iFieldLength.
		int iFieldLength = 0;

		if (dataType.equalsIgnoreCase("P")) // PAD : Physical Data 단위
			iFieldLength = this.iFieldLength;
		else
			// 업무 데이타 단위
			iFieldLength = iFieldLogicalLength;

		bFieldValue = new byte[iFieldLength];

		if (bValue != null)
			iValueLength = bValue.length;

		if (iValueLength > iFieldLength)
			throw new Exception(" SentenceElement setValue Exception");

		bFieldValue = bValue;
	}

	/**
	 * Type "P" is rendered through Converter.showPacked, and any other type is decoded in the
	 * given charset. If rendering fails, the result is an empty string rather than null.
	 */
	public String getString(String sSentenceCharset, boolean bIsPatternUse) {
		String sReturnValue = null;

		try {
			if(sFieldType.equalsIgnoreCase("P")) {
				sReturnValue = String.valueOf(Converter.showPacked(bFieldValue));
			} else {
				sReturnValue = new String(bFieldValue, sSentenceCharset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sReturnValue = (sReturnValue == null) ? "" : sReturnValue;

		if(bIsPatternUse) {
			if(sFieldPattern != null && !sFieldPattern.equals("")) {
				// For type "P" the pattern is "form;n", and n defaults to 1 when it is absent. For
				// example, "#,###;2" calls convertFormEx(value, "#,###", 2). A non-numeric n
				// throws NumberFormatException.
				if(sFieldType.equalsIgnoreCase("P")) {	// PAD Data의 패턴 Format은 다름.
					String[] saTemp = sFieldPattern.split(";");
					if(saTemp.length == 1) {
						sReturnValue = Converter.convertFormEx(sReturnValue, saTemp[0], 1);
					} else {
						sReturnValue = Converter.convertFormEx(sReturnValue, saTemp[0], Integer.parseInt(saTemp[1]));
					}
				} else {
					sReturnValue = DataFormat.formatData(sFieldPattern,sReturnValue);
				}
			}
		}

		// The length is counted in default-charset bytes, not in sSentenceCharset.
		int iLogicalLength = sReturnValue.getBytes().length;

		// A shorter result is padded with spaces up to the logical width: on the left for "P" and
		// on the right otherwise. With width 5, "12" becomes "   12" or "12   ". A longer result
		// is returned unchanged.
		if(iLogicalLength != iFieldLogicalLength) {
			StringBuffer sbTemp = new StringBuffer();

			for (int i = iLogicalLength; i < iFieldLogicalLength; i++)
				sbTemp.append(" ");

			if(sFieldType.equalsIgnoreCase("P"))
				sReturnValue = sbTemp.toString() + sReturnValue;
			else
				sReturnValue = sReturnValue + sbTemp.toString();

			sbTemp = null;
		}

		return sReturnValue;
	}

	/**
	 * Decodes the raw bytes and trims them, with no pattern and no padding.
	 */
	public String getValue(String charset) {
		String returnValue = null;
		try {
			returnValue = new String(bFieldValue, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnValue.trim();
	}

	public String getString(String sSentenceCharset) {
		return getString(sSentenceCharset, false);
	}
	public String getString() {
		// This also overwrites the sSentenceCharset field as a side effect.
		sSentenceCharset = "euc-kr"; // 문자셋을 고정한다.
		return getString(sSentenceCharset, false);
	}

    /**
     * Getter of the property <tt>bArrayYn</tt>
     * @return  Returns the bArrayYn.
     * @uml.property  name="bArrayYn"
     */
    public boolean isBArrayYn() {
        return bArrayYn;
    }
    /**
     * Setter of the property <tt>bArrayYn</tt>
     * @param  bArrayYn  The bArrayYn to set.
     * @uml.property  name="bArrayYn"
     */
    public void setBArrayYn(boolean arrayYn) {
        bArrayYn = arrayYn;
    }
    /**
     * Getter of the property <tt>iFieldSeq</tt>
     * @return  Returns the iFieldSeq.
     * @uml.property  name="iFieldSeq"
     */
    public int getIFieldSeq() {
        return iFieldSeq;
    }
    /**
     * Setter of the property <tt>iFieldSeq</tt>
     * @param  iFieldSeq  The iFieldSeq to set.
     * @uml.property  name="iFieldSeq"
     */
    public void setIFieldSeq(int fieldSeq) {
        iFieldSeq = fieldSeq;
    }
    /**
     * Getter of the property <tt>iFieldStart</tt>
     * @return  Returns the iFieldStart.
     * @uml.property  name="iFieldStart"
     */
    public int getIFieldStart() {
        return iFieldStart;
    }
    /**
     * Setter of the property <tt>iFieldStart</tt>
     * @param  iFieldStart  The iFieldStart to set.
     * @uml.property  name="iFieldStart"
     */
    public void setIFieldStart(int fieldStart) {
        iFieldStart = fieldStart;
    }
    /**
     * Getter of the property <tt>iFieldLength</tt>
     * @return  Returns the iFieldLength.
     * @uml.property  name="iFieldLength"
     */
    public int getIFieldLength() {
        return iFieldLength;
    }
    /**
     * Setter of the property <tt>iFieldLength</tt>
     * @param  iFieldLength  The iFieldLength to set.
     * @uml.property  name="iFieldLength"
     */
    public void setIFieldLength(int fieldLength) {
        iFieldLength = fieldLength;
    }
    /**
     * Getter of the property <tt>bFieldValue</tt>
     * @return  Returns the bFieldValue.
     * @uml.property  name="bFieldValue"
     */
    public byte[] getBFieldValue() {
        return bFieldValue;
    }
    /**
     * Setter of the property <tt>bFieldValue</tt>
     * @param  bFieldValue  The bFieldValue to set.
     * @uml.property  name="bFieldValue"
     */
    public void setBFieldValue(byte[] fieldValue) {
        // Unlike setValue, this skips the length check.
        bFieldValue = fieldValue;
    }
    /**
     * Getter of the property <tt>sSentenceCode</tt>
     * @return  Returns the sSentenceCode.
     * @uml.property  name="sSentenceCode"
     */
    public String getSSentenceCode() {
        return sSentenceCode;
    }
    /**
     * Setter of the property <tt>sSentenceCode</tt>
     * @param  sSentenceCode  The sSentenceCode to set.
     * @uml.property  name="sSentenceCode"
     */
    public void setSSentenceCode(String sentenceCode) {
        sSentenceCode = sentenceCode;
    }
    /**
     * Getter of the property <tt>sSentencePart</tt>
     * @return  Returns the sSentencePart.
     * @uml.property  name="sSentencePart"
     */
    public String getSSentencePart() {
        return sSentencePart;
    }
    /**
     * Setter of the property <tt>sSentencePart</tt>
     * @param  sSentencePart  The sSentencePart to set.
     * @uml.property  name="sSentencePart"
     */
    public void setSSentencePart(String sentencePart) {
        sSentencePart = sentencePart;
    }
    /**
     * Getter of the property <tt>sFieldId</tt>
     * @return  Returns the sFieldId.
     * @uml.property  name="sFieldId"
     */
    public String getSFieldId() {
        return sFieldId;
    }
    /**
     * Setter of the property <tt>sFieldId</tt>
     * @param  sFieldId  The sFieldId to set.
     * @uml.property  name="sFieldId"
     */
    public void setSFieldId(String fieldId) {
        sFieldId = fieldId;
    }
    /**
     * Getter of the property <tt>sFieldName</tt>
     * @return  Returns the sFieldName.
     * @uml.property  name="sFieldName"
     */
    public String getSFieldName() {
        return sFieldName;
    }
    /**
     * Setter of the property <tt>sFieldName</tt>
     * @param  sFieldName  The sFieldName to set.
     * @uml.property  name="sFieldName"
     */
    public void setSFieldName(String fieldName) {
        sFieldName = fieldName;
    }
    /**
     * Getter of the property <tt>sFieldDesc</tt>
     * @return  Returns the sFieldDesc.
     * @uml.property  name="sFieldDesc"
     */
    public String getSFieldDesc() {
        return sFieldDesc;
    }
    /**
     * Setter of the property <tt>sFieldDesc</tt>
     * @param  sFieldDesc  The sFieldDesc to set.
     * @uml.property  name="sFieldDesc"
     */
    public void setSFieldDesc(String fieldDesc) {
        sFieldDesc = fieldDesc;
    }
    /**
     * Getter of the property <tt>sFieldType</tt>
     * @return  Returns the sFieldType.
     * @uml.property  name="sFieldType"
     */
    public String getSFieldType() {
        return sFieldType;
    }
    /**
     * Setter of the property <tt>sFieldType</tt>
     * @param  sFieldType  The sFieldType to set.
     * @uml.property  name="sFieldType"
     */
    public void setSFieldType(String fieldType) {
        sFieldType = fieldType;
    }
    /**
     * Getter of the property <tt>sSentenceCharset</tt>
     * @return  Returns the sSentenceCharset.
     * @uml.property  name="sSentenceCharset"
     */
    public String getSSentenceCharset() {
        return sSentenceCharset;
    }
    /**
     * Setter of the property <tt>sSentenceCharset</tt>
     * @param  sSentenceCharset  The sSentenceCharset to set.
     * @uml.property  name="sSentenceCharset"
     */
    public void setSSentenceCharset(String sentenceCharset) {
        sSentenceCharset = sentenceCharset;
    }
    /**
     * Getter of the property <tt>sArraySentenceCode</tt>
     * @return  Returns the sArraySentenceCode.
     * @uml.property  name="sArraySentenceCode"
     */
    public String getSArraySentenceCode() {
        return sArraySentenceCode;
    }
    /**
     * Setter of the property <tt>sArraySentenceCode</tt>
     * @param  sArraySentenceCode  The sArraySentenceCode to set.
     * @uml.property  name="sArraySentenceCode"
     */
    public void setSArraySentenceCode(String arraySentenceCode) {
        sArraySentenceCode = arraySentenceCode;
    }
	public String getSFieldPattern() {
		return sFieldPattern;
	}
	public void setSFieldPattern(String fieldPattern) {
		sFieldPattern = fieldPattern;
	}
	public int getIFieldLogicalLength() {
		return iFieldLogicalLength;
	}
	public void setIFieldLogicalLength(int fieldLogicalLength) {
		iFieldLogicalLength = fieldLogicalLength;
	}
	/**
	 * The debug output shows spaces as '#' so padding is visible.
	 */
	public String getValue() {
		if(isDebug()) System.out.println("==>" + sFieldId + ":" + value.replaceAll(" ", "#"));
		return value;
	}
	/**
	 * This string is kept apart from bFieldValue and is filled by
	 * SentenceFormat.setMessage(String).
	 */
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isDebug() {
		return isDebug;
	}
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
}
