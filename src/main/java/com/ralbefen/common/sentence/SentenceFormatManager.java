/*
 * Loads sentence layout definitions from the nvmpssentenceformat table and serves them by name.
 * The constructor opens the connection, then init stores the requested sentence codes and the
 * debug flag, resets the list, index and count, and runs the single query. Each distinct
 * sentence_part plus sentence_cd pair becomes one SentenceFormat kept in a list, and a Hashtable
 * maps that name to its list position. Each row becomes a SentenceElement appended to its format.
 * The load closes and clears the connection, so init works once per instance, and
 * getSentenceFormat is used afterwards.
 */
package com.ralbefen.common.sentence;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.sql.iStatement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SentenceFormatManager {

    /**
     * Closed and set to null at the end of every load, whether it succeeds or fails, so a second
     * init on the same instance finds it null and throws.
     */
    private iConnection m_conn = null;

    /**
     * Formats in the order their name first appears in the ordered result set; the positions here
     * are the values stored in the index.
     */
    private List m_lSentenceFormatList;

    /**
     * Maps a format name (part followed by code) to an Integer position in m_lSentenceFormatList;
     * both are filled in the same branch, so they stay in step.
     */
    private Hashtable m_htSentenceFormatIndex;

    private String[] m_saSentenceCode;

    /**
     * Number of formats created during the load, always equal to the list's size because both grow
     * together.
     */
    private int m_iSentenceFormatLength;

    private boolean isDebug;

    public SentenceFormatManager(
            String jdbcDriver,
            String jdbcUrl,
            String jdbcUser,
            String jdbcPassword,
            String jdbcCodec)
    {

        // A failed connection is only printed. m_conn stays null, and the later load throws, so no
        // formats are loaded.
        try {
            m_conn = iDriverManager.getConnection(jdbcDriver,
                    jdbcUrl,
                    jdbcUser,
                    jdbcPassword,
                    jdbcCodec);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(String[] saSentenceCode) throws Exception {

        this.init(saSentenceCode, "");
    }

    public void init(String[] saSentenceCode, String debugMode)
            throws Exception
    {
        m_saSentenceCode = saSentenceCode;

        m_lSentenceFormatList = new ArrayList();

        m_htSentenceFormatIndex = new Hashtable();

        m_iSentenceFormatLength = 0;

        // Null, or any value other than "on" in any letter case, gives false: "ON" gives true and
        // "" gives false.
        isDebug = debugMode == null ? false : debugMode.equalsIgnoreCase("on") ? true
                : false;

        // Runs the query at once, so a database failure surfaces from init as a RuntimeException.
        setSentenceFormatList();
    }

    /**
     * Builds one SELECT filtered by an IN list of the requested codes and groups the rows into
     * formats. Rows come ordered by code, part and field_seq, so the elements of each format are
     * appended in field_seq order. Any failure, including a null connection, is printed and
     * rethrown. The finally block closes the result set, statement and connection and ignores
     * errors from closing.
     */
    private void setSentenceFormatList() {
        iStatement stmt = null;
        iResultSet rs = null;

        String sSentenceCode = null;
        String sSentencePart = null;
        String sFieldId = null;
        String sFieldName = null;
        String sFieldDesc = null;
        String sFieldType = null;
        String sFieldPattern = null;

        String sSentenceFormatName = null;

        SentenceFormat sf = null;
        SentenceElement se = null;

        StringBuffer sbTemp = new StringBuffer();

        sbTemp.append(" WHERE sentence_cd in (");

        // Single quotes are doubled so a code cannot break out of the SQL literal
        for (int i = 0, n = m_saSentenceCode.length; i < n; i++) {

            // The first code is written without a leading comma, so codes {"X","Y"} give
            // ('X','Y'); a null element is written as the text null through String.valueOf.
            if (i == 0)
                sbTemp.append("'").append(String.valueOf(m_saSentenceCode[i]).replace("'", "''")).append("'");
            else sbTemp.append(",'").append(String.valueOf(m_saSentenceCode[i]).replace("'", "''")).append("'");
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
        sbQuery.append(sbTemp.toString());
        sbQuery.append(" ORDER BY sentence_cd, sentence_part, field_seq                     ");

        try {
            stmt = m_conn.createStatement();
            rs = stmt.executeQuery(sbQuery.toString());

            while (rs.next()) {

                sSentenceCode = rs.getString("sentence_cd");
                sSentencePart = rs.getString("sentence_part");
                int iFieldSeq = rs.getInt("field_seq");

                sFieldId = rs.getString("field_id");
                sFieldName = rs.getString("field_name");

                int iFieldStart = rs.getInt("field_start");
                int iFieldLength = rs.getInt("field_length");
                int iFieldLogicalLength = rs.getInt("field_logical_length");

                sFieldType = rs.getString("field_type");
                sFieldPattern = rs.getString("field_pattern");

                // A null array_yn throws here. The outer catch then ends the whole load with an
                // exception.
                boolean bArrayYn = rs.getString("array_yn").equalsIgnoreCase("Y") ? true
                        : false;

                // The name is the part followed by the code: part "H" with code "01" gives "H01".
                // getSentenceFormat must be called with the same concatenation.
                sSentenceFormatName = sSentencePart + sSentenceCode;

                // Get SentenceFormat by Sentence Format Name
                try {
                    // For an unknown name, get returns null and intValue throws
                    // NullPointerException, which the catch turns into "no format yet".
                    int iSentenceFormatIdx = ((Integer) m_htSentenceFormatIndex.get(sSentenceFormatName)).intValue();
                    sf = (SentenceFormat) m_lSentenceFormatList.get(iSentenceFormatIdx);
                }
                catch (NullPointerException npe) {
                    sf = null;
                }

                if (sf == null) {
                    //Create New SentenceFormat

                    sf = new SentenceFormat();
                    sf.init();

                    sf.setM_sSentenceFormatName(sSentenceFormatName);

                    // Register the list index of the new SentenceFormat under its name
                    m_htSentenceFormatIndex.put(sf.getM_sSentenceFormatName(),
                            m_lSentenceFormatList.size());

                    // Added after the index entry, so the stored position is the size before the
                    // add: the third new name gets position 2.
                    m_lSentenceFormatList.add(sf);

                    m_iSentenceFormatLength++;
                }

                // Register SentenceElement Information into Format Info List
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

                se.setDebug(isDebug);

                sf.addElements(se);
            } // while
        }
        catch (Exception e) {
            e.printStackTrace();
            // Aborts the load; formats and elements added before the failing row stay in the list
            // and index.
            throw new RuntimeException(e);
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ign) {}
                finally {
                    rs = null;
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ign) {}
                finally {
                    stmt = null;
                }
            }

            // The connection is not reopened anywhere in this class, which is why only one load
            // per instance can reach the database.
            if (m_conn != null) {
                try {
                    m_conn.close();
                }
                catch (Exception ign) {}
                finally {
                    m_conn = null;
                }
            }
        }
    }

    /**
     * Returns null for an unknown or null name, and also before init, because any exception from
     * the lookup is caught.
     */
    public SentenceFormat getSentenceFormat(String sSentenceFormatName) {

        Integer iSentenceFormatIdx;

        try {
            iSentenceFormatIdx = (Integer) m_htSentenceFormatIndex.get(sSentenceFormatName);
            return (SentenceFormat) m_lSentenceFormatList.get(iSentenceFormatIdx.intValue());
        }
        catch (Exception e) {
            return null;
        }
    }

    public int getM_iSentenceFormatLength() {
        return m_iSentenceFormatLength;
    }
}
