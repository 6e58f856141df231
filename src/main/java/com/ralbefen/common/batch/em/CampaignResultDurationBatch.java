/*
 * Recomputes reading-duration statistics per campaign. It reads a minimum reading duration from
 * NVDURATIONINFO and then picks the campaigns to process. Without a requested campaign number
 * these are ended campaigns sent after the configured report start date whose trace END_DT is
 * yesterday or later; with one, that single campaign is used. For each campaign it writes the
 * distinct-customer count of receipts meeting the minimum into NVSENDRESULT, then replaces its
 * NVRPTDURATION rows with per-date, per-hour aggregates. SQL dialect follows "_db.server", and
 * reads and writes use two separate connections.
 */
package com.ralbefen.common.batch.em;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CampaignResultDurationBatch implements Batch 
{
    public static Logger logger = Logger.getLogger(CampaignResultDurationBatch.class);
    
    /**
     * Set from "_db.server" on each run and compared upper-cased, so "oracle" and "Oracle" choose
     * the same SQL; a value outside the four handled names leaves the dialect-specific queries
     * null.
     */
    public String sDBServer = null;
 
    /**
     * Failures inside the main try are logged and rolled back rather than rethrown. A non-numeric
     * "request.campaign.no" throws NumberFormatException out of this method, because parseInt runs
     * before the try. So does a missing "_db.server" in list mode, where toUpperCase is also
     * called before the try.
     */
    public void run(ScrProperties context) throws Exception
    {
        logger.info(" * CampaignResultDurationBatch run");
    	
    	iConnection connSelect = null;
        iConnection connUpdate = null;
        String sReportStartDate = (String)context.get("_report.start.date");     //캠페인 리포트 통계 시작 일자
        sDBServer = (String)context.get("_db.server");

        String m_sDurationChk = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
        // Fallback used when NVDURATIONINFO has no row with VALID_CHK 'Y', or when the stored
        // MINTIME is -1.
        int iMinDuration = 5;
        String m_sCheckQuery = null;
        // -1 means list mode, where campaigns are chosen by the date and status filters below; any
        // number from the context switches to single-campaign mode.
        int iRequestCampaignNo = -1;
        if(context.get("request.campaign.no") != null)
        {
        	iRequestCampaignNo = Integer.parseInt((String)context.get("request.campaign.no"));
        }
        if(iRequestCampaignNo == -1)
        {
        if(sDBServer.toUpperCase().equals("ORACLE"))
	    {
        	// SENDSTART_DT is compared as text against the start date, so both must share a
        	// sortable format. END_DT is compared with yesterday rendered as YYYYMMDD. A campaign
        	// joined to several qualifying NVTRACEINFO rows comes back once per row.
        	m_sCheckQuery = new StringBuffer()
                .append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
                .append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
                .append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
                .append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
                .append("\n   AND A.CAMPAIGN_STS = 'E' ")
                .append("\n   AND B.END_DT  >= TO_CHAR(SYSDATE-1, 'YYYYMMDD') ")
                .append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
        }
        else if(sDBServer.toUpperCase().equals("MSSQL"))
	    {
		    // Same filter as the Oracle branch; CONVERT style 120 gives "YYYY-MM-DD" and REPLACE
		    // strips the dashes to get YYYYMMDD.
		    m_sCheckQuery = new StringBuffer()
		        .append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                     \n")
		        .append("   FROM NVCAMPAIGN A, NVTRACEINFO B                                                 \n")
		        .append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                               \n")
		        .append("    AND A.SENDSTART_DT > '"+sReportStartDate+"'                                 \n")
		        .append("    AND A.CAMPAIGN_STS = 'E'                                                        \n")
		        .append("    AND B.END_DT  >= REPLACE(CONVERT(CHAR(10), GETDATE()-1, 120), '-', '')   \n")
		        .append("  ORDER BY A.CAMPAIGN_NO ASC                                                        \n")
		        .toString();
	    }
		else if(sDBServer.toUpperCase().equals("DB2"))
		{
			// Same filter; CHAR of the DB2 date minus one day with dashes removed yields the
			// YYYYMMDD string.
			m_sCheckQuery = new StringBuffer()
			.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
			.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
			.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
			.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
			.append("\n   AND A.CAMPAIGN_STS = 'E' ")
			.append("\n   AND B.END_DT  >= REPLACE(CHAR(current date -1 DAY),'-','') ")
			.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
		}

		else if(sDBServer.toUpperCase().equals("MYSQL"))
		{
			// Same filter, using DATE_FORMAT with '%Y%m%d' for yesterday.
			m_sCheckQuery = new StringBuffer()
			.append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
			.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
			.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
			.append("\n   AND A.SENDSTART_DT > '").append(sReportStartDate).append("' ")
			.append("\n   AND A.CAMPAIGN_STS = 'E' ")
			.append("\n   AND B.END_DT  >= DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 1 DAY),'%Y%m%d') ")
			.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
		}
        }
        else
        {
        	// Single-campaign mode skips the status and date filters but still needs at least one
        	// NVTRACEINFO row, otherwise nothing is processed. The number has already been parsed
        	// as an int before it is appended.
        	m_sCheckQuery = new StringBuffer()
            .append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ")
            .append("   FROM NVCAMPAIGN A, NVTRACEINFO B                             ")
        	.append("  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO AND A.CAMPAIGN_NO =       ")
        	.append(iRequestCampaignNo).toString();        	
        }

        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;
        
        // Campaign numbers are collected first, so the list result set is closed before
        // pstmtSelect and rsSelect are reused inside the loop.
        ArrayList<Integer> m_alCampaignNos = new ArrayList();
        
        try
        {
            // Reads go through connSelect and writes through connUpdate. The write helpers commit
            // connUpdate per campaign, so the rollback at the end reaches only work not yet
            // committed.
            connSelect = Conn.get();
            connUpdate = Conn.get();
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);

	// These hold only the last campaign's counts; they are reassigned on each iteration and used
	// for the log line.
	int deleteCount=0,updateCount=0,insertCount=0;
	
            pstmtSelect = connSelect.prepareStatement(m_sDurationChk);
            rsSelect = pstmtSelect.executeQuery();

            // 읽기사요건 설정값 확인
            if(rsSelect.next()) {
                iMinDuration = rsSelect.getInt("MINTIME");
            }
            // Nulling after close lets the later close calls in finally fail with a swallowed
            // exception instead of closing twice.
            try{ rsSelect.close(); rsSelect=null; }catch(Exception e){ rsSelect=null; }
            try{ pstmtSelect.close(); pstmtSelect = null; }catch(Exception e){ pstmtSelect = null; }
            
            // Example: MINTIME -1 becomes 5; MINTIME 0 is kept, so every receipt with
            // READING_DURATION >= 0 counts.
            if( iMinDuration == -1) { 
                iMinDuration = 5;
            }
			
            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            rsSelect = pstmtSelect.executeQuery();
            
            int iCampaignNo = -1;
            
            // Duplicates from the join are kept, so such a campaign is recomputed once per
            // duplicate with the same result.
            while(rsSelect.next())
            {
                iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
                m_alCampaignNos.add(new Integer(iCampaignNo));
            }
            try{ rsSelect.close(); rsSelect=null; }catch(Exception e){ rsSelect=null; }
            try{ pstmtSelect.close(); pstmtSelect = null; }catch(Exception e){ pstmtSelect = null; }
            
            String selectDurationCnt = null;
            // COUNT without GROUP BY always returns one row; NVL or COALESCE keeps the column
            // typed as a number. For an unhandled server name this string stays null.
            if(sDBServer.toUpperCase().equals("ORACLE")){
            	selectDurationCnt = "SELECT NVL(COUNT(DISTINCT CUSTOMER_ID), 0) DURATION_CNT " +
                "FROM NVRECEIPT " +
                "WHERE CAMPAIGN_NO = ? " +
                "AND READING_DURATION >= ?";			
            }else if(sDBServer.toUpperCase().equals("MSSQL")
			  || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")){
            	selectDurationCnt = "SELECT COALESCE(COUNT(DISTINCT CUSTOMER_ID), 0) DURATION_CNT " +
                "FROM NVRECEIPT " +
                "WHERE CAMPAIGN_NO = ? " +
                "AND READING_DURATION >= ?";
            }
            
            // Sets the count on every NVSENDRESULT row of the campaign. If no row exists, the
            // result is 0 and no row is created.
            String updateDurationCnt = "UPDATE NVSENDRESULT SET DURATION_CNT = ? WHERE CAMPAIGN_NO = ?";
            
            String insertDuration = null;
	   	 	// Groups qualifying receipts by READING_DT and the first two characters of READING_TM.
	   	 	// Example: receipts at 0910 and 0945 from one customer plus 1005 from another on one
	   	 	// date give two rows. Hour "09" gets VALIDOPEN_CNT 2 and VALIDOPEN_OCNT 1; hour "10"
	   	 	// gets 1 and 1.
	   	 	if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2"))
			{    
	   	 	    insertDuration = new StringBuffer("INSERT INTO NVRPTDURATION (CAMPAIGN_NO, REPORT_DT, REPORT_TM, DURATIONINFO_CD, VALIDOPEN_CNT, VALIDOPEN_OCNT) ")
	                .append("SELECT  CAMPAIGN_NO, READING_DT,  SUBSTR(READING_TM,1,2) , '01', COUNT(CAMPAIGN_NO) , COUNT(DISTINCT CUSTOMER_ID) FROM NVRECEIPT ")
	                .append("WHERE CAMPAIGN_NO = ? AND READING_DURATION >= ? GROUP BY CAMPAIGN_NO, READING_DT, SUBSTR(READING_TM,1,2)").toString();
		    }
	   	 	else if(sDBServer.toUpperCase().equals("MSSQL") || sDBServer.toUpperCase().equals("MYSQL"))
		    {
		        insertDuration = new StringBuffer()
		            .append("INSERT INTO NVRPTDURATION (CAMPAIGN_NO, REPORT_DT, REPORT_TM, DURATIONINFO_CD, VALIDOPEN_CNT, VALIDOPEN_OCNT)         \n")
		            .append("  SELECT CAMPAIGN_NO, READING_DT, SUBSTRING(READING_TM,1,2) , '01', COUNT(CAMPAIGN_NO) , COUNT(DISTINCT CUSTOMER_ID)  \n")
		            .append("    FROM NVRECEIPT                                                                                                    \n")
		            .append("   WHERE CAMPAIGN_NO = ?                                                                                              \n")
		            .append("     AND READING_DURATION >= ?                                                                                        \n")
		            .append("   GROUP BY CAMPAIGN_NO, READING_DT, SUBSTRING(READING_TM,1,2)                                                        \n")
		            .toString();
		    }
	   	 
            for(int i = 0; i < m_alCampaignNos.size(); i++)
            {
                // The per-campaign try means one failing campaign is logged and the loop moves on
                // to the next.
                try {
                    iCampaignNo = m_alCampaignNos.get(i).intValue();

                    pstmtSelect = connSelect.prepareStatement(selectDurationCnt);
                    pstmtSelect.setInt(1, iCampaignNo);
                    pstmtSelect.setInt(2, iMinDuration);
                    rsSelect = pstmtSelect.executeQuery();
                    if(rsSelect.next())
                    {
                    	// This update is committed inside the helper before the rebuild. If the
                    	// rebuild then fails, the new DURATION_CNT stays while NVRPTDURATION is
                    	// rolled back.
                    	updateCount = updateDurationCntNVSENDRESULT(updateDurationCnt, connUpdate, iCampaignNo, rsSelect.getInt("DURATION_CNT"));
                    }
                    try{ rsSelect.close(); rsSelect=null; }catch(Exception e){ rsSelect=null; }
                    try{ pstmtSelect.close(); pstmtSelect = null; }catch(Exception e){ pstmtSelect = null; }
                    
                    // 읽기요건 통계 생성.
                    int[] counts = rebuildNVRPTDURATION(insertDuration, connUpdate, iCampaignNo, iMinDuration);
                    // Index 0 is the number of rows deleted and index 1 the number of aggregate
                    // rows inserted by the rebuild.
                    deleteCount = counts[0];
                    insertCount = counts[1];
                    logger.info(new StringBuilder()
	                    .append("[CampaignResultDurationBatch]")
	                    .append(" CampaignNo: ").append(iCampaignNo).append(", ")
	                    .append("deleteCount: ").append(deleteCount).append(", ")
	                    .append("insertCount: ").append(insertCount).append(", ")
	                    .append("updateCount: ").append(updateCount)
	                    .toString());
				}
                catch(Exception ex) {
                    // Either may already be null here, depending on where the failure occurred;
                    // the resulting exception is swallowed.
                    try{ rsSelect.close(); rsSelect=null; }catch(Exception e){ rsSelect=null; }
                    try{ pstmtSelect.close(); pstmtSelect = null; }catch(Exception e){ pstmtSelect = null; }
                    logger.error(ex.getMessage(), ex);
                }
            }

            // The commit on connSelect only ends its read transaction. The commit on connUpdate
            // covers whatever the helpers left uncommitted.
            connSelect.commit();
            connUpdate.commit();
            
            logger.info(" * CampaignResultDurationBatch end.");
        }
        catch(Exception e)
        {
            // Each rollback is attempted on its own, so a failure on one connection does not skip
            // the other.
            try{ if(connSelect != null) connSelect.rollback(); } catch(SQLException se){ logger.error(se.getMessage()); }
            try{ if(connUpdate != null) connUpdate.rollback(); } catch(SQLException se){ logger.error(se.getMessage()); }
            logger.error(e.getMessage(), e);
        }
        finally
        {
            m_alCampaignNos = null;
            m_sCheckQuery = null;
            
            try{ rsSelect.close(); rsSelect=null; }catch(Exception e){ rsSelect=null; }
            try{ pstmtSelect.close(); pstmtSelect = null; }catch(Exception e){ pstmtSelect = null; }
            // Connections are returned through Conn.free even after a failure, and errors while
            // releasing them are swallowed.
            try{ Conn.free(connSelect); connSelect = null; }catch(Exception e){ connSelect=null; }
            try{ Conn.free(connUpdate); connUpdate = null; }catch(Exception e){ connUpdate=null; }
            
        }
    }
    
    /**
     * NVRPTDURATION 테이블 삭제(DELETE)
     * @param _con iConnection
     * @param _iCampaignNo int
     * @throws SQLException
     * @return int
     */
    public int deleteNVRPTDURATION(iConnection _con, int _iCampaignNo) throws SQLException{
    	// Returns the number of rows deleted. The finally block commits _con whether or not the
    	// delete succeeded, so any earlier uncommitted work on that connection is committed too.
    	iPreparedStatement pstmt = null;
    	try {
    		pstmt = _con.prepareStatement("DELETE FROM NVRPTDURATION WHERE CAMPAIGN_NO = ?");
    		pstmt.setInt(1, _iCampaignNo);
    		int cnt = pstmt.executeUpdate();
    		return cnt;
    	}
    	finally {
    		// Commit failures are ignored, so the caller sees only exceptions from prepare or
    		// execute.
    		try { _con.commit(); } catch(Exception e) {}
    		try { if(pstmt != null) pstmt.close(); } catch(Exception e) {}
    		pstmt = null;
    		_con = null;
    	}
    }

    /**
     * NVSENDRESULT 테이블 업데이트(UPDATE)
     * @param _sql String
     * @param _con iConnection
     * @param _iCampaignNo int
     * @param _durationCnt int
     * @throws SQLException
     * @return int
     */
    public int updateDurationCntNVSENDRESULT(String _sql, iConnection _con, int _iCampaignNo, int _durationCnt) throws SQLException{
    	// Parameters follow the placeholder order of updateDurationCnt: count first, then campaign
    	// number. It commits in finally even when executeUpdate threw.
    	iPreparedStatement pstmt = null;
    	try {
    		pstmt = _con.prepareStatement(_sql);
    		pstmt.setInt(1, _durationCnt);
    		pstmt.setInt(2, _iCampaignNo);
    		int cnt = pstmt.executeUpdate();
    		return cnt;
    	}
    	finally {
    		try { _con.commit(); } catch(Exception e) {}
    		try { if(pstmt != null) pstmt.close(); } catch(Exception e) {}
    		pstmt = null;
    		_con = null;
    	}
    }

    /**
     * NVRPTDURATION 테이블 삽입(INSERT)
     * @param _sql String
     * @param _con iConnection
     * @param _iCampaignNo int
     * @param _iMinDuration int
     * @throws SQLException
     * @return int
     */
    public int insertDurationCntNVRPTDURATION(String _sql, iConnection _con, int _iCampaignNo, int _iMinDuration) throws SQLException{
    	// Binds the campaign number, then the minimum duration, matching the placeholder order of
    	// insertDuration. Like the other helpers, it commits _con in finally regardless of
    	// success.
    	iPreparedStatement pstmt = null;
    	try {
    		pstmt = _con.prepareStatement(_sql);
    		pstmt.setInt(1, _iCampaignNo);
    		pstmt.setInt(2, _iMinDuration);
    		int cnt = pstmt.executeUpdate();
    		return cnt;
    	}
    	finally {
    		try { _con.commit(); } catch(Exception e) {}
    		try { if(pstmt != null) pstmt.close(); } catch(Exception e) {}
    		pstmt = null;
    		_con = null;
    	}
    }
    
    /**
     * NVSENDRESULT 테이블 업데이트(DURATION_STS UPDATE)
     * @param _con iConnection
     * @param _iCampaignNo int
     * @param status String
     * @throws SQLException
     * @return int
     */
    public int updateStsNVSENDRESULT(iConnection _con, int _iCampaignNo, String status) throws SQLException {
    	// Writes the given status string to DURATION_STS on every NVSENDRESULT row of the campaign
    	// and commits in finally, as the other helpers do.
    	iPreparedStatement pstmt = null;
    	try {
    		pstmt = _con.prepareStatement("UPDATE NVSENDRESULT SET DURATION_STS=? WHERE CAMPAIGN_NO=?");
    		pstmt.setString(1, status);
    		pstmt.setInt(2, _iCampaignNo);
    		int cnt = pstmt.executeUpdate();
    		return cnt;
    	}
    	finally {
    		try { _con.commit(); } catch(Exception e) {}
    		try { if(pstmt != null) pstmt.close(); } catch(Exception e) {}
    		pstmt = null;
    		_con = null;
    	}
    }

    /**
     * Unlike the single-statement helpers, this commits only after both the delete and the insert
     * succeed, so the campaign's old rows are never left deleted without replacements.
     */
    private int[] rebuildNVRPTDURATION(String _sql, iConnection _con, int _iCampaignNo, int _iMinDuration) throws SQLException {
    	// Deletes and reinserts the campaign's NVRPTDURATION rows in one transaction.
    	iPreparedStatement pstmt = null;
    	// Lets finally tell the success path from an exception; only the exception path rolls
    	// back.
    	boolean done = false;
    	try {
    		int[] cnt = new int[2];
    		pstmt = _con.prepareStatement("DELETE FROM NVRPTDURATION WHERE CAMPAIGN_NO = ?");
    		pstmt.setInt(1, _iCampaignNo);
    		cnt[0] = pstmt.executeUpdate();
    		// The delete statement is closed before the variable is reused; if this close throws,
    		// done is still false and the delete is rolled back.
    		pstmt.close();
    		pstmt = _con.prepareStatement(_sql);
    		pstmt.setInt(1, _iCampaignNo);
    		pstmt.setInt(2, _iMinDuration);
    		cnt[1] = pstmt.executeUpdate();
    		_con.commit();
    		done = true;
    		return cnt;
    	}
    	finally {
    		// Rollback errors are swallowed, so the caller receives the original SQLException from
    		// the delete or the insert.
    		if(!done) { try { _con.rollback(); } catch(Exception e) {} }
    		try { if(pstmt != null) pstmt.close(); } catch(Exception e) {}
    	}
    }
}
