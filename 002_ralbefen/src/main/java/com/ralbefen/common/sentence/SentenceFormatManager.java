/*
 * Loads field layouts for a set of sentence codes from the nvmpssentenceformat table and serves
 * them by format name. Callers construct the manager, which opens the connection, then call init,
 * which runs a single query. Each row becomes a SentenceElement appended to the SentenceFormat
 * named by its part followed by its code. The list of formats and the hashtable from name to list
 * position are shared state that init rebuilds and getSentenceFormat reads.
 */
package com.ralbefen.common.sentence;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.sql.iStatement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SentenceFormatManager {

	/**
	 * Formats in the order their first row arrives.
	 */
	private List m_lSentenceFormatList;
	/**
	 * Maps a format name to its position in the list, so a lookup is the hashtable plus one list
	 * get.
	 */
	private Hashtable m_htSentenceFormatIndex;
	/**
	 * init resets this to zero, and its getter returns it.
	 */
	private int m_iSentenceFormatLength;
	private boolean isDebug;

	private iConnection m_conn = null;	// 문장정보를 가져오기 위한 Connection

	/**
	 * Codes from the latest init, read when the IN filter is built.
	 */
	private String[] m_saSentenceCode;

	/**
	 * Constructor.
	 */
	public SentenceFormatManager(String jdbcDriver, String jdbcUrl, String jdbcUser, String jdbcPassword, String jdbcCodec) {
		// A connection failure is only printed. m_conn then stays null, and the later load fails
		// with an exception.
		try {
			m_conn = iDriverManager.getConnection(jdbcDriver, jdbcUrl, jdbcUser, jdbcPassword, jdbcCodec);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}


	/**
	 * Passes an empty debug mode, so elements load with debug off.
	 */
	public void init(String[] saSentenceCode) throws Exception {
	    init(saSentenceCode, "");
	}
	/**
	 * Every call drops formats loaded earlier before querying again. Debug is on only for "on" in
	 * any letter case, so "ON" turns it on and null leaves it off.
	 */
	public void init(String[] saSentenceCode, String debugMode) throws Exception {
		m_saSentenceCode = saSentenceCode;
		m_lSentenceFormatList = new ArrayList();
		m_htSentenceFormatIndex = new Hashtable();
		m_iSentenceFormatLength = 0;

		isDebug = (debugMode != null && debugMode.equalsIgnoreCase("on"));
		setSentenceFormatList();
	}

	/**
	 * Builds one query for all requested codes. It reads the rows in sorted order and appends each
	 * row as an element to its format, creating the format the first time its name appears.
	 */
	private void setSentenceFormatList() {
        iStatement stmt = null;
        iResultSet rs = null;

		String sSentenceCode = null;
		String sSentencePart = null;
		int iFieldSeq;
		String sFieldId = null;
		String sFieldName = null;
		int iFieldStart;
		int iFieldLength;
		int iFieldLogicalLength;
		String sFieldType = null;
		String sFieldPattern = null;
		boolean bArrayYn;
		String sSentenceFormatName = null;

		SentenceFormat sf = null;
		SentenceElement se = null;

		int iSentenceFormatIdx;

		StringBuffer sbTemp = new StringBuffer();
		// An empty code array gives an empty IN list that the query cannot run with. The error is
		// thrown and no formats are loaded.
		sbTemp.append(" WHERE sentence_cd in (");
		// For example, codes {"A1","B'2"} give WHERE sentence_cd in ('A1','B''2'). A null code is
		// appended as the text null inside quotes.
		int n = m_saSentenceCode.length;
		for(int i=0; i<n; i++) {
		    // 작은따옴표를 이스케이프하여 SQL 리터럴을 벗어나지 못하게 한다
		    String sCode = (m_saSentenceCode[i] == null) ? null : m_saSentenceCode[i].replace("'", "''");
		    if(i==0) {
		        sbTemp.append("'").append(sCode).append("'");
		    } else {
		        sbTemp.append(",'").append(sCode).append("'");
		    }
		}
		sbTemp.append(")");

		StringBuffer sbQuery = new StringBuffer();
		sbQuery.append(" SELECT   sentence_cd,                                              ");
		sbQuery.append("          sentence_part,                                            ");
		sbQuery.append("          field_seq,                                                ");
		sbQuery.append("          field_id,                                                 ");
		sbQuery.append("          field_name,                                               ");
		sbQuery.append("          field_start,                                              ");
		sbQuery.append("          field_length,                                             ");
		sbQuery.append("          field_logical_length,                                     ");
		sbQuery.append("          field_type,                                               ");
		sbQuery.append("          field_pattern,                                            ");
		sbQuery.append("          array_yn                                                  ");
		sbQuery.append("     FROM nvmpssentenceformat                                       ");
		///////////////////////////////////////////////////////////////////////////
		// 동적으로 전문필드명을 정의해서 가져오기 위해 필터생성
		sbQuery.append(sbTemp.toString());
		///////////////////////////////////////////////////////////////////////////
		sbQuery.append(" ORDER BY sentence_cd, sentence_part, field_seq                     ");

		// The ORDER BY on code, part and field_seq adds each format's elements in field_seq order.
		// SentenceFormat.setMessage depends on that order, because it slices the message into
		// consecutive fields in list order.
		try {
			stmt = m_conn.createStatement();
			rs = stmt.executeQuery(sbQuery.toString());
			while (rs.next()) {
				sSentenceCode 			= rs.getString("sentence_cd");
				sSentencePart 			= rs.getString("sentence_part");
				iFieldSeq 				= rs.getInt("field_seq");
				sFieldId 				= rs.getString("field_id");
				sFieldName 				= rs.getString("field_name");
				iFieldStart 			= rs.getInt("field_start");
				iFieldLength 			= rs.getInt("field_length");
				iFieldLogicalLength 	= rs.getInt("field_logical_length");
				sFieldType 				= rs.getString("field_type");
				sFieldPattern 			= rs.getString("field_pattern");
				// A null array_yn throws here. The outer catch then ends the load with an
				// exception.
				bArrayYn 				= rs.getString("array_yn").equalsIgnoreCase("Y") ? true : false;

				// For example, part "H" and code "0100" give the name "H0100", the key that
				// getSentenceFormat expects.
				sSentenceFormatName = sSentencePart + sSentenceCode;

				// For a name not yet seen, get returns null. Unboxing that null into an int throws
				// NullPointerException, which is caught here to mean that no format exists yet.
				try {
					iSentenceFormatIdx = (Integer) m_htSentenceFormatIndex.get(sSentenceFormatName);
					sf = (SentenceFormat) m_lSentenceFormatList.get(iSentenceFormatIdx);
				} catch (NullPointerException npe) {
					sf = null;
				}

				if (sf == null) {
					sf = new SentenceFormat();
					sf.init();
					sf.setM_sSentenceFormatName(sSentenceFormatName);

					// The size is read before the add, so the stored index is exactly the new
					// format's position.
					m_htSentenceFormatIndex.put(sf.getM_sSentenceFormatName(), m_lSentenceFormatList.size());
					m_lSentenceFormatList.add(sf);
				}

				se = new SentenceElement();
				se.setSSentenceCode(sSentenceCode);
				se.setSSentencePart(sSentencePart);
				se.setIFieldSeq(iFieldSeq);
				se.setSFieldId(sFieldId);
				se.setSFieldName(sFieldName);
				se.setIFieldStart(iFieldStart);
				se.setIFieldLength(iFieldLength);
				se.setIFieldLogicalLength(iFieldLogicalLength);
				se.setSFieldType(sFieldType);
				se.setSFieldPattern(sFieldPattern);
				se.setBArrayYn(bArrayYn);
				// Every element takes the manager's debug flag.
				se.setDebug(isDebug);

				sf.addElements(se);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	        // Formats and elements added before the failure stay in the list. The caller gets a
	        // RuntimeException that wraps the cause.
	        throw new RuntimeException(e);
		} finally {
            // The connection the constructor opened is released here along with the result set and
            // statement.
            IOUtil.closeQuietly(rs);
            IOUtil.closeQuietly(stmt);
            IOUtil.closeQuietly(m_conn);
		}
	}

	/**
	 * Returns null for an unknown name, because the null index fails the list get and the
	 * exception is swallowed. It also returns null before init, when the index is still null.
	 */
	public SentenceFormat getSentenceFormat(String sSentenceFormatName) {
		try {
			Integer iSentenceFormatIdx = (Integer) m_htSentenceFormatIndex.get(sSentenceFormatName);
			return (SentenceFormat) m_lSentenceFormatList.get(iSentenceFormatIdx);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Getter of the property <tt>m_iSentenceFormatLength</tt>
	 * @return  Returns the m_iSentenceFormatLength.
	 * @uml.property  name="m_iSentenceFormatLength"
	 */
	public int getM_iSentenceFormatLength() {
		return m_iSentenceFormatLength;
	}
}
