/*
 * Describes one field of a fixed-layout sentence, holding its layout metadata, its raw bytes and a
 * separate plain String value. setValue checks incoming bytes against the field width. getString
 * turns the bytes into text, through Converter.showPacked for type "P" or a charset decode
 * otherwise, applies an optional pattern and pads with spaces to the logical length.
 * getValue(charset) is a trimmed decode with no pattern or padding. The String set by
 * setValue(String) is independent of the bytes and is read back by getValue(), which echoes it
 * only when debugging is on.
 */
package com.ralbefen.common.sentence;

import com.ralbefen.common.util.DataFormat;

import java.io.UnsupportedEncodingException;

/**********************************************
 * Sentence 구성 각 필드별 element
 * 
 ***********************************************/
public class SentenceElement {
    private boolean     bArrayYn          ;
    private int         iFieldSeq         ;
    private int         iFieldStart       ;
    /**
     * Byte width checked by the one-argument setValue, and by the two-argument one for type "P".
     */
    private int         iFieldLength      ;
    /**
     * Width that getString pads to, counted in platform-charset bytes, and the limit the
     * two-argument setValue uses for types other than "P".
     */
    private int         iFieldLogicalLength ;
    private byte[]      bFieldValue      ;

    private String      sSentenceCode     = null;
    private String      sSentencePart     = null;
    private String      sFieldId          = null;
    private String      sFieldName        = null;
    private String      sFieldDesc        = null;
    private String      sFieldType        = null;
    private String      sSentenceCharset  = null;
    private String      sArraySentenceCode= null;
    private String      sFieldPattern     = null;
    /**
     * Not derived from bFieldValue; the byte setters and getString never read or change it.
     */
    private String      value             = null;
    private boolean    isDebug;
    
    public void setValue(byte[] bValue) throws Exception {
        int iValueLength = 0;
        // This allocation is replaced by the caller's array just below when the length fits, so
        // the stored array is bValue itself, not a copy, and shorter input is not padded. A null
        // bValue passes the check and leaves bFieldValue null.
        bFieldValue = new byte[this.iFieldLength];
        if (bValue != null) iValueLength = bValue.length;
        if(iValueLength > this.iFieldLength) {
            throw new Exception(" SentenceElement setValue Exception");
        } else {
            bFieldValue = bValue;
        }
    }
    
    public void setValue(byte[] bValue, String dataType) throws Exception {
        int iValueLength = 0;
        int iFieldLength = 0;
        // Type "P" is checked against the physical length and every other type against the logical
        // length; dataType must be non-null.
        if ( dataType.equalsIgnoreCase("P") ) iFieldLength = this.iFieldLength;
        else iFieldLength = this.iFieldLogicalLength;
        
        bFieldValue = new byte[iFieldLength];
        if (bValue != null) iValueLength = bValue.length;
        if(iValueLength > iFieldLength) {
            throw new Exception(" SentenceElement setValue Exception");
        } else {
            bFieldValue = bValue;
        }
    }
   
  
    
    /*******************************************
     * 필드의 속성값을 String형태로 내어 보낸다.
     * 인자로 받은 sSentenceCharset에 따라 
     * 리턴해 줄 String이 결정된다.
     *
     * @param sSentenceCharset : String
     * @param bIsPatternUse : boolean
     ********************************************/
    public String getString(String sSentenceCharset, boolean bIsPatternUse) {
    	String sReturnValue = null;

        try {
            // sFieldType must be set before this call. A failed conversion or an unknown charset
            // is printed and leaves an empty string.
            if (sFieldType.equalsIgnoreCase("P")) sReturnValue = String.valueOf( Converter.showPacked(bFieldValue) );
            else sReturnValue = new String(bFieldValue, sSentenceCharset);
        } catch (Exception e) { e.printStackTrace(); }
        sReturnValue = (sReturnValue == null) ? "" : sReturnValue;

        if( bIsPatternUse && sFieldPattern != null && !sFieldPattern.equals("") ) {
            if (sFieldType.equalsIgnoreCase("P")) {
                // For packed fields the pattern may carry a second, semicolon-separated integer:
                // "X;2" passes pattern "X" and argument 2 to convertFormEx, while a plain "X"
                // passes 1.
                String[] saTemp = sFieldPattern.split(";");
                
                if (saTemp.length == 1) 
                    sReturnValue = Converter.convertFormEx( sReturnValue, saTemp[0], 1 );
                else 
                    sReturnValue = Converter.convertFormEx( sReturnValue, saTemp[0], Integer.parseInt(saTemp[1]) );
            } else {
                sReturnValue = DataFormat.formatData( sFieldPattern, sReturnValue );                
            }
        }
        
        // The length is counted in bytes of the platform default charset, which can differ from
        // the sSentenceCharset used to decode.
        int iLogicalLength = sReturnValue.getBytes().length;
        
        // Only shorter text is padded; text longer than the logical length is returned unchanged,
        // not truncated. With logical length 5 and text "12", type "P" gives "   12" and any other
        // type gives "12   ".
        if (iLogicalLength != iFieldLogicalLength) {
            StringBuffer sbTemp = new StringBuffer();
            
            for (int i = iLogicalLength; i < iFieldLogicalLength; ++i) sbTemp.append(" ");
            
            if (sFieldType.equalsIgnoreCase("P")) sReturnValue = sbTemp.toString() + sReturnValue;
            else sReturnValue = sReturnValue + sbTemp.toString();
            
            sbTemp = null;
            
            return sReturnValue;
        } else return sReturnValue;
    }
    
    
    
    // 오버로드된 getValue  
    public String getValue(String charset) { 
    	String returnValue = null;
		try {
			returnValue = new String(bFieldValue, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// The result is trimmed and has no pattern or padding; an unsupported charset gives null.
    	return (returnValue == null) ? null : returnValue.trim(); 
    }
    
    
    // 오버로드된 getString 
    public String getString(String sSentenceCharset) {  return getString(sSentenceCharset, false); }
    
    // 오버로드된 getString 
    public String getString() {  
    	// Overwrites the charset field, so a charset set earlier through setSSentenceCharset is
    	// lost after this call.
    	sSentenceCharset = "euc-kr";
    	return getString(sSentenceCharset, false); 
    }
    

    /******************************
     * get / set Method
     ******************************/
    public boolean isBArrayYn() {
        return bArrayYn;
    }
    public void setBArrayYn(boolean arrayYn) {
        bArrayYn = arrayYn;
    }
    public int getIFieldSeq() {
        return iFieldSeq;
    }
    public void setIFieldSeq(int fieldSeq) {
        iFieldSeq = fieldSeq;
    }
    public int getIFieldStart() {
        return iFieldStart;
    }
    public void setIFieldStart(int fieldStart) {
        iFieldStart = fieldStart;
    }
    public int getIFieldLength() {
        return iFieldLength;
    }
    public void setIFieldLength(int fieldLength) {
        iFieldLength = fieldLength;
    }
    public byte[] getBFieldValue() {
        // Returns the stored array itself, so changes the caller makes to it show up in later
        // getString calls.
        return bFieldValue;
    }
    public void setBFieldValue(byte[] fieldValue) {
        bFieldValue = fieldValue;
    }
    public String getSSentenceCode() {
        return sSentenceCode;
    }
    public void setSSentenceCode(String sentenceCode) {
        sSentenceCode = sentenceCode;
    }
    public String getSSentencePart() {
        return sSentencePart;
    }
    public void setSSentencePart(String sentencePart) {
        sSentencePart = sentencePart;
    }
    public String getSFieldId() {
        return sFieldId;
    }
    public void setSFieldId(String fieldId) {
        sFieldId = fieldId;
    }
    public String getSFieldName() {
        return sFieldName;
    }
    public void setSFieldName(String fieldName) {
        sFieldName = fieldName;
    }
    public String getSFieldDesc() {
        return sFieldDesc;
    }
    public void setSFieldDesc(String fieldDesc) {
        sFieldDesc = fieldDesc;
    }
    public String getSFieldType() {
        return sFieldType;
    }
    public void setSFieldType(String fieldType) {
        sFieldType = fieldType;
    }
    public String getSSentenceCharset() {
        return sSentenceCharset;
    }
    public void setSSentenceCharset(String sentenceCharset) {
        sSentenceCharset = sentenceCharset;
    }
    public String getSArraySentenceCode() {
        return sArraySentenceCode;
    }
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


	public String getValue() { 
		if (isDebug()) {
			// Spaces are printed as '#' so that padding is visible in the debug output.
			System.out.println("==>" + this.sFieldId + ":" + (value == null ? null : value.replaceAll(" ", "#")));
		}
		return value; 
	}


	public void setValue(String value) { this.value = value; }
	public boolean isDebug() { return isDebug; }
	public void setDebug(boolean isDebug) { this.isDebug = isDebug; }
	
	
}
