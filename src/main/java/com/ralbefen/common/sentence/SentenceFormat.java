/*
 * Holds the ordered field definitions of one message layout and slices an incoming message into
 * consecutive fields by their declared lengths. init must run before addElements. The order of the
 * addElements calls fixes each field's offset, and an id index lets the getters find a field by
 * id.
 */
package com.ralbefen.common.sentence;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SentenceFormat {

	protected List m_lSentenceElements;
	/**
	 * Maps a field id to its list position. A repeated id overwrites the entry, so lookups reach
	 * the later element.
	 */
	protected Hashtable m_htSentenceElementsIndex;

		protected SentenceElement m_se;
	/**
	 * Sum of the physical lengths of every added element.
	 */
	private int m_iSentenceElementAllLength;
	private String m_sSentenceFormatName = null;

	public SentenceFormat() {

	}

	/**
	 * Must run before addElements. Calling it again discards all elements and the total length.
	 */
	public void init() {
		m_lSentenceElements = new ArrayList();
		m_htSentenceElementsIndex = new Hashtable();
		m_iSentenceElementAllLength = 0;
	}

	public void addElements(SentenceElement se) {
		m_htSentenceElementsIndex.put(se.getSFieldId(),m_lSentenceElements.size());
		m_lSentenceElements.add(se);

		// For example, fields of lengths 4, 10 and 2 give a total of 16.
		m_iSentenceElementAllLength += se.getIFieldLength();
	}

	public SentenceElement getSentenceElement(int iElementsIdx) {
		return (SentenceElement) m_lSentenceElements.get(iElementsIdx);
	}

	/**
	 * Offsets accumulate: lengths 4 then 10 take bytes 0-3 and 4-13. A message shorter than the
	 * total makes arraycopy throw IndexOutOfBoundsException, and bytes past the total are ignored.
	 */
	public void setMessage(byte[] bMessage) throws Exception {
		int iMessageIndex = 0;

		for(int i = 0; i < m_lSentenceElements.size(); i++) {
			SentenceElement se = (SentenceElement) m_lSentenceElements.get(i);

			byte[] bTemp = new byte[se.getIFieldLength()];
			System.arraycopy(bMessage, iMessageIndex, bTemp, 0, se.getIFieldLength());
			se.setValue(bTemp);

			iMessageIndex += se.getIFieldLength();
		}
	}

	/**
	 * A dataType of "P", in any case, slices by physical length. Any other value slices by logical
	 * length, and setValue checks against the same length.
	 */
	public void setMessage(byte[] bMessage, String dataType) throws Exception {
		int iMessageIndex = 0;
		int iFileldLength = 0;

		for(int i = 0; i < m_lSentenceElements.size(); i++) {
			SentenceElement se = (SentenceElement) m_lSentenceElements.get(i);

			if (dataType.equalsIgnoreCase("P"))
				iFileldLength = se.getIFieldLength();
			else
				iFileldLength = se.getIFieldLogicalLength();

			byte[] bTemp = new byte[iFileldLength];
			System.arraycopy(bMessage, iMessageIndex, bTemp, 0, iFileldLength);
			se.setValue(bTemp, dataType);

			iMessageIndex += iFileldLength;
		}
	}

	/**
	 * Slices the default-charset bytes of the string by logical length. Each slice is decoded back
	 * with the default charset and stored as the element's string value, which getValue(String)
	 * then reads.
	 */
	public void setMessage(String strMessage) throws Exception {
		int iMessageIndex = 0;
		int iFileldLength = 0;

		for(int i = 0; i < m_lSentenceElements.size(); i++) {
			SentenceElement se = (SentenceElement) m_lSentenceElements.get(i);

			iFileldLength = se.getIFieldLogicalLength();

			byte[] bTemp = new byte[iFileldLength];
			System.arraycopy(strMessage.getBytes(), iMessageIndex, bTemp, 0, iFileldLength);
			se.setValue(new String(bTemp));

			iMessageIndex += iFileldLength;
		}
	}

	/**
	 * Uses euc-kr as the charset.
	 */
	public String getElementValue(String sFieldId) {
		return getElementValue(sFieldId, "euc-kr");
	}

	public String getElementValue(String sFieldId, String sCharset) {

		// An unknown id yields a null Integer, and intValue then throws the NullPointerException
		// caught below. The result is trimmed, so padding is removed.
		Integer itElementIndex = (Integer) m_htSentenceElementsIndex.get(sFieldId);
		SentenceElement se = null;
		try {
			se = (SentenceElement)m_lSentenceElements.get(itElementIndex.intValue());
		} catch(NullPointerException npe) {
			return null;
		}
		return se.getString(sCharset, false).trim();
	}


	/**
	 * Reads the string stored by setMessage(String), trimmed. Unknown ids give null.
	 */
	public String getValue(String sFieldId) {
		Integer itElementIndex = (Integer) m_htSentenceElementsIndex.get(sFieldId);

		SentenceElement se = null;
		try {
			se = (SentenceElement)m_lSentenceElements.get(itElementIndex.intValue());
		} catch(NullPointerException npe) {
			return null;
		}
		return se.getValue().trim();
	}

	/**
	 * Decodes the stored bytes in the given charset. The element trims the result itself.
	 */
	public String getValue(String sFieldId, String sCharset) {
		Integer itElementIndex = (Integer) m_htSentenceElementsIndex.get(sFieldId);

		SentenceElement se = null;
		try {
			se = (SentenceElement)m_lSentenceElements.get(itElementIndex.intValue());
		} catch(NullPointerException npe) {
			return null;
		}
		return se.getValue(sCharset);
	}


	/**
	 * Unlike the other lookups, an unknown id here throws NullPointerException instead of
	 * returning null. The result is not trimmed, so it keeps its padding to the logical length.
	 */
	public String getElementValue(String sFieldId, String sCharset, boolean bIsPatternUse) {

		Integer itElementIndex = (Integer) m_htSentenceElementsIndex.get(sFieldId);
		SentenceElement se = (SentenceElement) m_lSentenceElements.get(itElementIndex.intValue());

		return se.getString(sCharset, bIsPatternUse);
	}

	/**
	 * Getter of the property <tt>m_sSentenceFormatName</tt>
	 *
	 * @return Returns the m_sSentenceFormatName.
	 * @uml.property name="m_sSentenceFormatName"
	 */
	public String getM_sSentenceFormatName() {
		return m_sSentenceFormatName;
	}

	/**
	 * Setter of the property <tt>m_sSentenceFormatName</tt>
	 *
	 * @param m_sSentenceFormatName The m_sSentenceFormatName to set.
	 * @uml.property name="m_sSentenceFormatName"
	 */
	public void setM_sSentenceFormatName(String sSentenceFormatName) {
		m_sSentenceFormatName = sSentenceFormatName;
	}

	/**
	 * Getter of the property <tt>m_iSentenceElementAllLength</tt>
	 *
	 * @return Returns the m_iSentenceElementAllLength.
	 * @uml.property name="m_iSentenceElementAllLength"
	 */
	public int getM_iSentenceElementAllLength() {
		return m_iSentenceElementAllLength;
	}

	public int getSentenceElementListSize() {
		return m_lSentenceElements.size();
	}

}
