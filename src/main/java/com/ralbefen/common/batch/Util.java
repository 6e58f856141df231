/*
 * Records target-file rows for campaign, e-care, bill and EBRANCH_NO reports: each static method
 * prepares one fixed parameterized INSERT or UPDATE on the caller's connection, binds its
 * arguments, runs it once and closes the statement. On failure it logs the statement text, or the
 * raw SQL if preparation failed, and rethrows the original exception. The methods share only the
 * logger. None of them commits or closes the connection, so that stays with the caller.
 */
package com.ralbefen.common.batch;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;

import org.apache.log4j.Logger;

public class Util {

    /**
     * Shared by every method here, and used only to record the failing SQL at info level.
     */
    public static Logger logger = Logger.getLogger(Util.class);

    /**
     * 캠페인 대상자 정보 파일 기록
     * @param _con
     * @param _iCampaignNo
     * @param _channelType
     * @param fileType
     * @param filePath
     * @throws Exception
     */
    public static void insertNVCAMPAIGNTARGETFILE(iConnection _con
                                                , int _iCampaignNo
                                                , String _channelType
                                                , String fileType
                                                , String filePath) throws Exception {

        iPreparedStatement pstmt = null;
        final String insertQuery = "INSERT INTO NVCAMPAIGNTARGETFILE (CAMPAIGN_NO, CHANNEL_TYPE, FILE_TYPE, FILE_FULL_PATH) VALUES(?, ?, ?, ?)";
        try {
            // Placeholders bind in column order: campaign number, channel type, file type, full
            // path. Each call adds one row and does not check whether a row for that campaign and
            // channel already exists.
            pstmt = _con.prepareStatement(insertQuery);
            pstmt.setInt(1, _iCampaignNo);
            pstmt.setString(2, _channelType);
            pstmt.setString(3, fileType);
            pstmt.setString(4, filePath);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            // Prints the prepared statement's own text when it exists, or else the bare SQL, so
            // the failing query can be traced; the exception is then rethrown unchanged.
            logger.info(pstmt != null ? pstmt.toString() : insertQuery);
            throw ex;
        } finally {
            try {
                // If prepareStatement threw, pstmt is still null and close raises
                // NullPointerException; the empty catch absorbs it so the caller sees the original
                // exception rather than this one.
                pstmt.close();
            } catch(Exception e) {
            } finally {
                pstmt = null;
            }
        }

    }

    /**
     * Rewrites file type and path on rows matching both campaign number and channel type; the
     * returned row count is not checked, so matching no row is not reported here.
     */
    public static void updateNVCAMPAIGNTARGETFILE(iConnection _con
                                                , int _iCampaignNo
                                                , String _channelType
                                                , String fileType
                                                , String filePath) throws Exception{
        iPreparedStatement pstmt = null;
        final String updateQuery = "update NVCAMPAIGNTARGETFILE set FILE_TYPE = ?, FILE_FULL_PATH = ? where campaign_no = ? and channel_type = ?";
        try {
            // The SET values take indexes 1 and 2 and the WHERE keys take 3 and 4, the reverse of
            // the insert's order; swapping them would put key values into the data columns.
            pstmt = _con.prepareStatement(updateQuery);
            pstmt.setString(1, fileType);
            pstmt.setString(2, filePath);
            pstmt.setInt(3, _iCampaignNo);
            pstmt.setString(4, _channelType);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.info(pstmt != null ? pstmt.toString() : updateQuery);
            throw ex;
        } finally {
            try {
                pstmt.close();
            } catch(Exception e) {
            } finally {
                pstmt = null;
            }
        }
    }

    /**
     * Same pattern as the campaign insert, with a long result sequence as a second key column
     * beside the e-care number.
     */
    public static void insertNVECARETARGETFILE(iConnection _con
                                                , int _iEcareNo
                                                , long _lResultSeq
                                                , String _channelType
                                                , String fileType
                                                , String filePath) throws Exception {

        iPreparedStatement pstmt = null;
        final String insertQuery = "INSERT INTO NVECARETARGETFILE(ECARE_NO, RESULT_SEQ, CHANNEL_TYPE, FILE_TYPE, FILE_FULL_PATH) VALUES(?, ?, ?, ?, ?)";
        try {
            pstmt = _con.prepareStatement(insertQuery);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setLong(2, _lResultSeq);
            pstmt.setString(3, _channelType);
            pstmt.setString(4, fileType);
            pstmt.setString(5, filePath);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.info(pstmt != null ? pstmt.toString() : insertQuery);
            throw ex;
        } finally {
            try {
                pstmt.close();
            } catch(Exception e) {

            } finally {
                pstmt = null;
            }
        }
    }

    public static void updateNVECARETARGETFILE(iConnection _con
                                                , int _iEcareNo
                                                , long _lResultSeq
                                                , String _channelType
                                                , String fileType
                                                , String filePath) throws Exception {
        iPreparedStatement pstmt = null;
        // Matches on all three keys (e-care number, result sequence, channel type), which bind
        // last at indexes 3 to 5 after the two new values.
        final String updateQuery = "update NVECARETARGETFILE set FILE_TYPE = ?, FILE_FULL_PATH = ? where ecare_no = ? and result_seq = ? and channel_type = ?";
        try {
            pstmt = _con.prepareStatement(updateQuery);
            pstmt.setString(1, fileType);
            pstmt.setString(2, filePath);
            pstmt.setInt(3, _iEcareNo);
            pstmt.setLong(4, _lResultSeq);
            pstmt.setString(5, _channelType);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.info(pstmt != null ? pstmt.toString() : updateQuery);
            throw ex;
        } finally {
            try {
                pstmt.close();
            } catch(Exception e) {
            } finally {
                pstmt = null;
            }
        }
    }

    /**
     * Stores the first argument as BILL_NO together with the result sequence, file type and path.
     */
    public static void insertNVBILLTARGETFILE(iConnection _con
                                                , int _iEcareNo
                                                , long _lResultSeq
                                                , String _channelType
                                                , String fileType
                                                , String filePath) throws Exception {

        iPreparedStatement pstmt = null;
        final String insertQuery = "INSERT INTO NVBILLTARGETFILE(BILL_NO, RESULT_SEQ, FILE_TYPE, FILE_FULL_PATH) VALUES(?, ?, ?, ?)";
        try {
            pstmt = _con.prepareStatement(insertQuery);
            pstmt.setInt(1, _iEcareNo);
            pstmt.setLong(2, _lResultSeq);
            pstmt.setString(3, fileType);
            pstmt.setString(4, filePath);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.info(pstmt != null ? pstmt.toString() : insertQuery);
            throw ex;
        } finally {
            try {
                pstmt.close();
            } catch(Exception e) {

            } finally {
                pstmt = null;
            }
        }
    }

    /**
     * Adds one NVEBR_RPT_TARGETFILE row keyed by iEBranchNo and channel type, storing the path
     * exactly as passed.
     */
    public static void insertNVEBR_TARGETFILE(iConnection con, int iEBranchNo, String channelType, String fileType, String absolutePath) throws Exception {

        iPreparedStatement pstmt = null;
        final String insertQuery = "INSERT INTO NVEBR_RPT_TARGETFILE (EBRANCH_NO, CHANNEL_TYPE, FILE_TYPE, FILE_FULL_PATH) VALUES(?, ?, ?, ?)";
        try {
            pstmt = con.prepareStatement(insertQuery);
            pstmt.setInt(1, iEBranchNo);
            pstmt.setString(2, channelType);
            pstmt.setString(3, fileType);
            pstmt.setString(4, absolutePath);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.info(pstmt != null ? pstmt.toString() : insertQuery);
            throw ex;
        } finally {
            try {
                pstmt.close();
            } catch(Exception e) {
            } finally {
                pstmt = null;
            }
        }
    }
}
