/*
 * Creates one campaign as rows in five tables: nvsegment, nvsemantic, nvscenario, nvcampaign and
 * NVSCHEDULE. The rows are linked by segment, scenario and campaign numbers, each taken as the
 * table's current maximum plus one. createCampaign is the entry point. It runs the insert methods
 * in a fixed order inside a single transaction on m_con, and they all read the shared key fields
 * and the date and time fixed at construction. insertSegment also runs the DTO's head SQL on the
 * second connection and records each result column as an nvsemantic row. getM_iCampaignNo exposes
 * the campaign number that was used.
 */
package com.ralbefen.common.service;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.util.WiseException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class CampaignBuilder {

    static Logger   logger          = Logger.getLogger(CampaignBuilder.class);

    /**
     * Every insert, key read and the commit go through m_con; m_targetCon only runs the head SQL
     * to read its column metadata, so it takes no part in m_con's transaction.
     */
    private iConnection   m_con             = null;
    private iConnection   m_targetCon       = null;
    private CampaignDto  m_sd              = null;
    /**
     * The date (yyyyMMdd) and time (HHmmss) are captured once, so every row one builder writes
     * carries the same stamp, even when createCampaign runs later.
     */
    private String          m_sCurrentDate  = null;
    private String          m_sCurrentTime  = null;
    /**
     * Written both as nvsegment.segment_size and as nvcampaign.target_cnt.
     */
    private int             m_iSegmentSize;
    /**
     * These keys are shared by all insert methods: the segment number links nvsegment, nvsemantic
     * and nvcampaign, and the scenario and campaign numbers link nvscenario, nvcampaign and
     * NVSCHEDULE.
     */
    private int             m_iSegmentNo, m_iScenarioNo, m_iCampaignNo;

    public CampaignBuilder(iConnection con, iConnection targetCon, CampaignDto sd, int iSegmentSize) {
        m_con = con;
        m_targetCon = targetCon;
        m_sd = sd;
        m_iSegmentSize = iSegmentSize;
        m_sCurrentDate = DateUtil.dateToString("yyyyMMdd",new Date());
        m_sCurrentTime = DateUtil.dateToString("HHmmss",new Date());

        //save key no.
        m_iSegmentNo = getNoKey("nvsegment", "segment_no");
        m_iScenarioNo = getNoKey("nvscenario", "scenario_no");
        m_iCampaignNo = getNoKey("nvcampaign", "campaign_no");
    }

    /**
     * Returns "Y" after commit, "C" when a WiseException or SQLException carries code 5001, and
     * "E" for any other code; runtime exceptions are rolled back and rethrown instead of mapped.
     * An SQLException thrown by rollback or setAutoCommit itself escapes to the caller.
     */
    public String createCampaign() throws WiseException, SQLException {
        String sResultCode = null;

        synchronized (BillBuilder.KEY_LOCK) {
		try {
			// With auto-commit off, all five tables' rows commit or roll back together, so a
			// failed step leaves no partial campaign.
			m_con.setAutoCommit(false);

			// The keys are read again under the lock BillBuilder holds from its key reads to its
			// commit (both number nvsegment), so two builders at once never take the same numbers.
			m_iSegmentNo = getNoKey("nvsegment", "segment_no");
			m_iScenarioNo = getNoKey("nvscenario", "scenario_no");
			m_iCampaignNo = getNoKey("nvcampaign", "campaign_no");
			// getNoKey gives 0 when its query failed; no row is written under key 0.
			if (m_iSegmentNo == 0 || m_iScenarioNo == 0 || m_iCampaignNo == 0) {
				throw new SQLException("Could not read the next key number.");
			}

			// The segment goes first because insertSegment also writes the nvsemantic rows, and
			// nvcampaign later stores the segment and scenario numbers written just before it.
			insertSegment(); // Segment logic
			
			insertScenario(); // Scenario logic

			insertCampaign(); // Campaign logic
			
			insertSchedule(); // Scenario schedule logic

			// Committing while still holding the lock means the next builder's max() reads already
			// see these rows.
			m_con.commit();
			sResultCode = "Y";
			
        } catch (WiseException e) {
            logger.error("", e);
            m_con.rollback();
            int iErrCode = e.getErrCode();
            // Codes -1 and anything other than 5001 fall into the same branch, so only 5001 gives
            // a distinct result.
            switch (iErrCode) {
            case 5001:
                sResultCode = "C";
                break;
            case -1:
            default:
                sResultCode = "E";
            }
        } catch (SQLException e) {
            logger.error("",e);
            m_con.rollback();
            int iErrCode = e.getErrorCode();
            switch (iErrCode) {
            case 5001:
                sResultCode = "C";
                break;
            case -1:
            default:
                sResultCode = "E";
            }
        } catch (RuntimeException e) {
            logger.error("", e);
            m_con.rollback();
            throw e;
        } finally {
            // Runs on every path, including the rethrow, so the connection goes back to
            // auto-commit.
            m_con.setAutoCommit(true);
        }
        }

        return sResultCode;
    }

    /**
     * Writes the scenario row with creation and last-update fields both set to the builder's stamp
     * and fixed code values for type, finish flag, tag and handler.
     */
    private void insertScenario() throws WiseException, SQLException {
        iPreparedStatement pstmt = null;
        StringBuffer sbQuery = null;

        sbQuery = new StringBuffer();
        sbQuery.append(" INSERT INTO nvscenario                                                   ");
        sbQuery.append("             (scenario_no, user_id, grp_cd, scenario_nm, scenario_desc,   ");
        sbQuery.append("              scenario_type, create_dt, lastupdate_dt, finish_yn, tag_no, ");
        sbQuery.append("              create_tm, lastupdate_tm, handler_type                      ");
        sbQuery.append("             )                                                            ");
        sbQuery.append("      VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)                      ");

        // The statement is closed in finally even if a setter or the update throws; the exception
        // then reaches createCampaign, which rolls back.
        pstmt = m_con.prepareStatement(sbQuery.toString());
        try {
        pstmt.setInt   (1, m_iScenarioNo);
        pstmt.setString(2, m_sd.getUserId());
        pstmt.setString(3, m_sd.getGrpCd());
        pstmt.setString(4, m_sd.getCampaignName());
        pstmt.setString(5, m_sd.getCampaignDesc());
        pstmt.setString(6, "M"); //Scenario Type
        pstmt.setString(7, m_sCurrentDate);
        pstmt.setString(8, m_sCurrentDate);
        pstmt.setString(9, "N");
        pstmt.setString(10, "1");
        pstmt.setString(11, m_sCurrentTime);
        pstmt.setString(12, m_sCurrentTime);
        pstmt.setString(13, "G");
        logger.info(pstmt.toString());
        pstmt.executeUpdate();
        } finally {
        pstmt.close(); pstmt = null;
        }
        sbQuery = null;
    }

    /**
     * Writes the campaign row that joins the scenario, campaign and segment numbers, copying
     * sender, receiver and subject fields from the DTO and fixed codes for status, mode and class.
     */
    private void insertCampaign() throws WiseException, SQLException {
        iPreparedStatement pstmt = null;
        StringBuffer sbQuery = new StringBuffer();

        sbQuery.setLength(0);
        sbQuery.append("\n INSERT INTO nvcampaign                                                       ");
        sbQuery.append("\n             (scenario_no, campaign_no, grp_cd, user_id, segment_no,          ");
        sbQuery.append("\n              campaign_nm, campaign_desc, campaign_preface, campaign_sts,     ");
        sbQuery.append("\n              create_dt, create_tm, campaign_type, template_type, target_cnt, ");
        sbQuery.append("\n              sending_mode, retry_cnt, sender_nm, sender_email, receiver_nm,  ");
        sbQuery.append("\n              retmail_receiver, campaign_class, channel_type, campaign_level  ");
        sbQuery.append("\n             )                                                                ");
        sbQuery.append("\n      VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,                       ");
        sbQuery.append("\n              ?, ?, ?, ?, ?, ?, ?, ?, ?)                                      ");

        pstmt = m_con.prepareStatement(sbQuery.toString());
        try {
        pstmt.setInt(1, m_iScenarioNo);
        pstmt.setInt(2, m_iCampaignNo);
        pstmt.setString(3, m_sd.getGrpCd());
        pstmt.setString(4, m_sd.getUserId());
        pstmt.setInt(5, m_iSegmentNo);
        pstmt.setString(6, m_sd.getCampaignName());
        pstmt.setString(7, m_sd.getCampaignDesc());
        pstmt.setString(8, m_sd.getSubject());
        pstmt.setString(9, "P"); //campaign_sts
        pstmt.setString(10, m_sCurrentDate);
        pstmt.setString(11, m_sCurrentTime);
        pstmt.setString(12, "Y"); //campaign_type
        pstmt.setString(13, "1"); //template type
        pstmt.setInt(14, m_iSegmentSize); //TARGET_CNT
        pstmt.setString(15, "P"); //SENDING_MODE
        pstmt.setInt(16, 1);      //retry_cnt
        pstmt.setString(17, m_sd.getSenderName());
        pstmt.setString(18, m_sd.getSenderEmail());
        pstmt.setString(19, m_sd.getReceiverName());
        pstmt.setString(20, m_sd.getReturnMailAddr());
        pstmt.setString(21, "A"); //CAMPAIGN_CLASS
        pstmt.setString(22, "M"); //CHANNEL_TYPE
        pstmt.setString(23, "2"); //CAMPAIGN_LEVEL
        logger.info(pstmt.toString());
        pstmt.executeUpdate();
        } finally {
        pstmt.close(); pstmt = null;
        }
        sbQuery = null;
    }

    /**
     * Adds one schedule entry with SCHEDULE_SEQ fixed at 1 and the campaign date set to today;
     * SUPRACAMPAIGN_NO is 0 and the other columns are NULL literals in the SQL.
     */
    private void insertSchedule() throws WiseException, SQLException {
        iPreparedStatement pstmt = null;
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("\n Insert into NVSCHEDULE                                                                                                           ");
        sbQuery.append("\n    (SCENARIO_NO, SCHEDULE_SEQ, CAMPAIGN_NO, CAMPAIGN_DT, SIZEWIDTH,        ");
        sbQuery.append("\n     POSITION_X, SIZEHEIGHT, POSITION_Y, SUPRACAMPAIGN_NO, DURATION_TM,     ");
        sbQuery.append("\n     RECEIPT_YN, FROMSQL, WHERESQL)                                         ");
        sbQuery.append("\n  Values                                                                    ");
        sbQuery.append("\n    (?, 1, ?, ?, NULL,                                         ");
        sbQuery.append("\n     NULL, NULL, NULL, 0, NULL,                                             ");
        sbQuery.append("\n     NULL, NULL, NULL)                                                      ");

        pstmt = m_con.prepareStatement(sbQuery.toString());
        try {
        pstmt.setInt   (1, m_iScenarioNo);
        pstmt.setInt   (2, m_iCampaignNo);
        pstmt.setString(3, m_sCurrentDate);
        logger.info(pstmt.toString());
        pstmt.executeUpdate();
        } finally {
        pstmt.close(); pstmt = null;
        }
        sbQuery = null;
    }

    /**
     * Writes the segment row, then derives one nvsemantic row per column of the head SQL's result.
     */
    private void insertSegment() throws WiseException, SQLException {
        iResultSet rs = null;
        iPreparedStatement pstmt = null;
        ResultSetMetaData rsmd = null;
        String [] saFieldName = null;
        String [] saFieldType = null;

        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("\n INSERT INTO nvsegment                                                    ");
        sbQuery.append("\n             (segment_no, segment_nm, user_id, grp_cd,dbinfo_seq, sqlhead, sqlbody, sqltail, ");
        sbQuery.append("\n              lastupdate_dt, segment_size,segment_type, tag_no)                                ");
        // segment_type and tag_no are literals in the SQL, which is why there are only ten
        // placeholders.
        sbQuery.append("\n      VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', 1)                                    ");

        pstmt = m_con.prepareStatement(sbQuery.toString());
        try {
        pstmt.setInt(1, m_iSegmentNo);
        pstmt.setString(2, m_sd.getCampaignName());
        pstmt.setString(3, m_sd.getUserId());
        pstmt.setString(4, m_sd.getGrpCd());
        // A null or non-numeric db info sequence (for example "3a") makes parseInt throw
        // NumberFormatException before the insert runs.
        pstmt.setInt(5, Integer.parseInt(m_sd.getDbInfoSeq()));
        pstmt.setString(6, m_sd.getSqlHead());
        pstmt.setString(7, m_sd.getSqlBody());
		pstmt.setString(8, m_sd.getSqlTail());
        pstmt.setString(9, m_sCurrentDate);
        pstmt.setInt(10, m_iSegmentSize);

		logger.info(pstmt.toString());
        pstmt.executeUpdate();
        } finally {
        pstmt.close();
        pstmt = null;
        }

        // refresh nvsemantic from the target query's columns
        pstmt = m_targetCon.prepareStatement(m_sd.getSqlHead());
        try {
        logger.info(pstmt.toString());
        rs = pstmt.executeQuery();
        rsmd = rs.getMetaData();
        int iColumnCount = rsmd.getColumnCount();
		// The arrays are sized count + 1 so their indexes match JDBC's 1-based column numbers;
		// slot 0 stays null. For example, 4 columns gives length 5 and uses indexes 1 to 4.
		saFieldName = new String[iColumnCount + 1];
		saFieldType = new String[iColumnCount + 1];

		logger.info("iColumnCount: " + iColumnCount);

		for (int i = 1; i <= iColumnCount; i++) {
            logger.info(rsmd.getColumnName(i));
            saFieldName[i] = rsmd.getColumnName(i);
            saFieldType[i] = rsmd.getColumnTypeName(i);
            // Each semantic row is written on m_con inside the open transaction, so a failure on
            // any column aborts the whole campaign.
            insertSemantic(i, saFieldName[i], saFieldType[i]);
        } // Insert Semantic Table
        rsmd = null;
        } finally {
        // Errors from closing the result set are ignored so that the statement close still runs.
        if (rs != null) {try { rs.close(); rs = null;} catch (Exception e) {}}
        pstmt.close();pstmt = null;
        }
        sbQuery = null;

    }

    /**
     * Columns 1, 2 and 3 get fixed descriptions with keys K, N and E. Every later column uses its
     * own name as the description with key S; for example, a fifth column AGE gives description
     * AGE and key S. The sequence number is stored as a string.
     */
    private void insertSemantic(int iFieldSeq, String iFieldName, String iFieldType) throws WiseException, SQLException {
        iPreparedStatement pstmt = null;
        String sFieldDesc = null;
        String sFieldKey = null;
        String sFieldSeq = String.valueOf(iFieldSeq);

        if(sFieldSeq.trim().equals("1")) {
            sFieldDesc = "\uace0\uac1d\uc544\uc774\ub514";
            sFieldKey = "K";
        } else if (sFieldSeq.trim().equals("2")) {
            sFieldDesc = "\uace0\uac1d\uba85";
            sFieldKey = "N";
        } else if (sFieldSeq.trim().equals("3")) {
            sFieldDesc = "\uace0\uac1d\uc774\uba54\uc77c";
            sFieldKey = "E";
        } else {
            sFieldDesc = iFieldName;
            sFieldKey = "S";
		}
		
		StringBuffer sqlQuery = new StringBuffer();
        sqlQuery.append(" INSERT INTO nvsemantic                                                            \n");
        sqlQuery.append("             (segment_no, field_seq, field_nm, field_desc, field_type, field_key)  \n");
        sqlQuery.append("      VALUES (?, ?, ?, ?, ?, ?)                                                    \n");

        pstmt = m_con.prepareStatement(sqlQuery.toString());
        try {
        pstmt.setInt   (1, m_iSegmentNo );
        pstmt.setString(2, sFieldSeq);
        pstmt.setString(3, iFieldName);
        pstmt.setString(4, sFieldDesc);
        pstmt.setString(5, iFieldType);
        pstmt.setString(6, sFieldKey);
        logger.info(pstmt.toString());
        pstmt.executeUpdate();
        } finally {
        // An error from close is ignored, so an insert that already succeeded is not reported as
        // failed.
        try {
            pstmt.close();
            pstmt = null;
        } catch (Exception e) {
            pstmt = null;
        }
        }
    }

    /**
     * Returns max(key) + 1. On an empty table, MAX yields SQL NULL and getInt reads it as 0, so
     * the result is 1. The table and column names are concatenated into the SQL text, and every
     * call here passes fixed literals.
     */
    private int getNoKey(String sTableName,String sKeyColumn) {
        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        int iNoKey = 0;
        StringBuffer sqlQuery = new StringBuffer();
        sqlQuery.append("\n     SELECT max("+ sKeyColumn +")         ");
        sqlQuery.append("\n     FROM "+ sTableName +"                ");

        try {
            pstmt = m_con.prepareStatement(sqlQuery.toString());
            rs = pstmt.executeQuery();

            if(rs.next()) {
                iNoKey = rs.getInt(1) + 1;
            }
        } catch (SQLException e) {
            logger.error("", e);
        } finally {
            if (rs != null) {try { rs.close(); rs = null;} catch (Exception e) {}}
            if (pstmt != null) {try { pstmt.close(); pstmt = null; } catch (Exception e) {}}
        }
        return  iNoKey;
    }

	/**
	 * This is the number actually written only after createCampaign has run; before that, it is
	 * the value read in the constructor.
	 */
	public int getM_iCampaignNo() {
		return m_iCampaignNo;
	}

}
