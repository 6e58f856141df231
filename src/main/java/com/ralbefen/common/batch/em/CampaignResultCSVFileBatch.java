/*
 * Builds per-campaign CSV result files for e-mail campaigns and records both their paths and a
 * report status in the database. run first picks campaigns, either from a date-based scan or from
 * one requested campaign number. For each one it runs four result sub-batches and marks REPORT_STS
 * 'W'. It then reads a reading-duration threshold and, using the dialect stored in sDBServer,
 * writes the open, duration, link and (for sites other than KEB) duplicate-open files under
 * batch.file.dir/CREATE_DT/em/campaign. Every make*File method builds dialect SQL, truncates its
 * file, streams rows as comma-joined text, then deletes an empty file or registers a non-empty one
 * through Util.
 */
package com.ralbefen.common.batch.em;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.Util;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
<p>
Description : 캠페인 별 메일 결과 csv 파일 batch
</p>
 */
public class CampaignResultCSVFileBatch implements Batch {
    /**
     * Shared by every instance. run logs its start, each campaign's start and completion, and its
     * end at info level; the file methods log the campaign number and any registration failure.
     */
    public static Logger logger = Logger.getLogger(CampaignResultCSVFileBatch.class);

    /**
     * Set by run from _db.server and read, upper-cased, by each make*File method to choose its
     * SQL. Those methods therefore need it set before they are called, or toUpperCase fails. The
     * branches recognise ORACLE, MSSQL, DB2 and MYSQL in any letter case.
     */
    public String sDBServer = null;// DB 종류

    /**
     * Do-Action.
     * 
     */
    public void run(ScrProperties context) throws Exception {
        logger.info(" * CampaignResultCSVFileBatch run");
        iConnection connSelect = null; 
        iConnection connUpdate = null; 
        
        // batch.file.dir is the root of every file path built below. _report.start.date is pasted
        // into the scan as a quoted literal and compared as text with SENDSTART_DT, so it must use
        // that column's format to select the intended campaigns.
        String sMakeFilePath = (String) context.get("batch.file.dir"); // 파일 저장 directory
        String sReportStartDate = (String) context.get("_report.start.date"); // 발송기준 날짜
        sDBServer = (String) context.get("_db.server");
        String sSiteName = (String) context.get("site.name"); //사이트명
        // -1 means no single campaign was requested, and the branch below then uses the date-based
        // scan. A request.campaign.no that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException before any connection is taken.
        int iRequestCampaignNo = -1;
        String m_sCheckQuery = null;
        
        if (context.get("request.campaign.no") != null) {
            iRequestCampaignNo = Integer.parseInt((String) context.get("request.campaign.no"));
        }
        
        // The date-based scan picks campaigns with CAMPAIGN_STS 'E', SENDSTART_DT at or after
        // _report.start.date (compared as text), REPORT_STS other than 'E' or null, and a trace
        // end earlier than the current database time. Each dialect joins END_DT and END_TM and
        // compares them with the current date as YYYYMMDD followed by the time as HHMISS.
        if (iRequestCampaignNo == -1) {
            // Dialect names are matched case-insensitively through toUpperCase. Every branch
            // selects the same column list, so the loop below reads CAMPAIGN_NO, CREATE_DT and
            // CHANNEL_TYPE the same way whichever database is used.
            if (sDBServer.toUpperCase().equals("ORACLE")) {
                m_sCheckQuery = new StringBuffer()
		        .append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
		        .append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
		        .append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
		        .append("\n   AND A.SENDSTART_DT >= '").append(sReportStartDate).append("' ")
		        .append("\n   AND A.CAMPAIGN_STS = 'E' "
		                        +" AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)  ") 
		        .append("\n   AND (B.END_DT || B.END_TM ") 
		        .append("\n   <= TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS')) ")
		        .append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
            } else if (sDBServer.toUpperCase().equals("MSSQL")) {
                // In SQL Server + joins strings. CONVERT style 120 gives yyyy-mm-dd and style 108
                // gives hh:mi:ss; removing '-' and ':' turns them into the digit-only form that
                // END_DT + END_TM is compared with.
                m_sCheckQuery = new StringBuffer()
		        .append("\n SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                    ") 
		        .append("\n   FROM NVCAMPAIGN A, NVTRACEINFO B                                                ")
		        .append("\n  WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO                                              ")
		        .append("\n    AND A.SENDSTART_DT >= '").append(sReportStartDate).append("'                   ")
		        .append("\n    AND A.CAMPAIGN_STS = 'E' "
		                        +" AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)    ") 
		        .append("\n    AND B.END_DT + B.END_TM < REPLACE(CONVERT(CHAR(10), GETDATE(), 120), '-', '')  ")
		        .append("\n                              + REPLACE(CONVERT(CHAR(8), GETDATE(), 108), ':', '') ") 
		        .append("\n  ORDER BY A.CAMPAIGN_NO ASC                                                       ").toString();
            } else if (sDBServer.toUpperCase().equals("DB2")) {
                // For DB2 the date part is CHAR(current date) with '-' removed. For the time part,
                // the timestamp text yyyy-mm-dd-hh.mm.ss.ffffff loses its '-' and '.' characters
                // and becomes yyyymmddhhmmssffffff; characters 9 to 14 of that are hhmmss.
                m_sCheckQuery = new StringBuffer()
		        .append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
		        .append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
		        .append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
		        .append("\n   AND A.SENDSTART_DT >= '").append(sReportStartDate).append("' ")
		        .append("\n   AND A.CAMPAIGN_STS = 'E' "
		                        +" AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)  ") 
		        .append("\n   AND (B.END_DT || B.END_TM <= REPLACE(CHAR(current date), '-','') ") 
		        .append("\n   || substr(replace(replace(char(current timestamp),'-',''),'.',''),9,6)) ")
		        .append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
            } else if (sDBServer.toUpperCase().equals("MYSQL")) {
                // MySQL needs CONCAT here. In the pattern %i is the minute specifier, so
                // '%Y%m%d%H%i%s' gives fourteen digits: year, month, day, hour, minute, second.
                m_sCheckQuery = new StringBuffer()
		        .append("  SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
		        .append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ")
		        .append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
		        .append("\n   AND A.SENDSTART_DT >= '").append(sReportStartDate).append("' ")
		        .append("\n   AND A.CAMPAIGN_STS = 'E' "
		                        +" AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)  ") 
		        .append("\n   AND (CONCAT(B.END_DT, B.END_TM) ") 
		        .append("\n   <= DATE_FORMAT(NOW(),'%Y%m%d%H%i%s')) ")
		        .append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();		
            }
        } else {
            // A requested campaign is read from NVCAMPAIGN alone, with no status, date or trace
            // condition. It is therefore processed whatever its CAMPAIGN_STS or REPORT_STS is,
            // including a campaign already marked 'E'.
            if (sDBServer.toUpperCase().equals("ORACLE")  || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {                
                m_sCheckQuery = new StringBuffer()
    			.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
    			.append("   FROM NVCAMPAIGN A ")
    			.append("  WHERE A.CAMPAIGN_NO = ").append(iRequestCampaignNo).toString();
            } else if (sDBServer.toUpperCase().equals("MSSQL")) {
                m_sCheckQuery = new StringBuffer()
    			.append(" SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
    			.append("   FROM NVCAMPAIGN A ")
    			.append("  WHERE A.CAMPAIGN_NO = ").append(iRequestCampaignNo).toString();
            }
        }
        
        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;

        // Campaigns gathered in the first pass. The file pass walks this list only after the
        // campaign cursor is closed, so the file queries never share connSelect with that open
        // cursor.
        ArrayList<CampaignDto> m_alCampaignDtos = new ArrayList<CampaignDto>();
        try {
            
            // Two connections keep the commit scopes apart. Status updates on connUpdate are
            // committed one by one. The CSV queries and the Util target-file calls run on
            // connSelect, which is committed before each campaign is marked 'E' and again at the end.
            connSelect = Conn.get();
            connUpdate = Conn.get();
            
            // With autocommit off, nothing on either connection is kept until an explicit commit.
            // updateStsNVSENDRESULT commits connUpdate itself, while the file registrations on
            // connSelect wait for the commits in the file pass.
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);
            
            // Loop variables shared by both passes. CHANNEL_TYPE starts as M, but every campaign
            // row read overwrites it before use.
            int iCampaignNo               = -1;
            String sChannelType           = "M";
            String sCreateDt              = null;

            // This cursor stays open on connSelect while the four sub-batches run for each row it
            // returns.
            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            rsSelect = pstmtSelect.executeQuery();
            
            // The four sub-batches are created once and reused for every campaign. The only
            // per-campaign input they are given is the context, in which request.campaign.no is
            // set to the current campaign just before they run.
            Batch dBatch = new CampaignResultDurationBatch();
            Batch oBatch = new CampaignResultOpenBatch();
            Batch lBatch = new CampaignResultLinkBatch();
            Batch rBatch = new CampaignResultReturnBatch();
            
            /** Campaign List 조회 및 검색**/
            while (rsSelect.next()) {
                try {
                    iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
                    sChannelType = rsSelect.getString("CHANNEL_TYPE");
                    sCreateDt = rsSelect.getString("CREATE_DT");
                    // This overwrites any caller-supplied value; in single-campaign mode it writes
                    // the same number again.
                    context.put("request.campaign.no", String.valueOf(iCampaignNo));
                    
                    // Each sub-batch has its own empty catch. A failure in one is dropped without
                    // logging, and the remaining sub-batches and the 'W' update still run. The
                    // order is duration, open, link, return.
                    try {
                        dBatch.run(context);
                    } catch (Exception ex) {
                    }
                    try {
                        oBatch.run(context);
                    } catch (Exception ex) {
                    }
                    try {
                        lBatch.run(context);
                    } catch (Exception ex) {
                    }
                    try {
                        rBatch.run(context);
                    } catch (Exception ex) {
                    }

                    // 'W' is written after the four sub-batches whatever they did.
                    // updateStsNVSENDRESULT commits it at once on connUpdate, so the mark survives
                    // a rollback later in run.
                    updateStsNVSENDRESULT(connUpdate, iCampaignNo, "W");
                } catch(Exception ex){
                    // Only exceptions from reading the row's columns, from setting the context
                    // key, or from the 'W' update arrive here. They are logged, and processing
                    // goes on with the next row.
                    logger.error(ex);
                }
                
                // The campaign is added after the inner try, so it still gets its file pass when
                // the 'W' update failed.
                m_alCampaignDtos.add(new CampaignDto(iCampaignNo, sChannelType, sCreateDt));
            }

            // The key was rewritten for every row. Removing it leaves the context without a
            // campaign number after run, and in single-campaign mode the caller's value is removed
            // as well.
            context.remove("request.campaign.no");
            dBatch = null;
            oBatch = null;
            lBatch = null;
            rBatch = null;
            
            try {
                // The campaign cursor and statement are closed here so the same two variables can
                // carry the threshold query below.
                rsSelect.close(); 
                rsSelect = null;
            } catch (Exception _ex) {
            }
             
            try{
                pstmtSelect.close(); 
                pstmtSelect = null;
            }catch (Exception _ex){                
            }

            // Reads the minimum reading duration. When several rows have VALID_CHK 'Y', only the
            // first row returned is used.
            String selectDurationTime = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
            pstmtSelect = connSelect.prepareStatement(selectDurationTime);
            rsSelect = pstmtSelect.executeQuery();
            int minTime = -1;
            if (rsSelect.next()) {
                minTime = rsSelect.getInt("MINTIME");    
            }
            
            try {
                rsSelect.close(); 
                rsSelect = null;
            } catch (Exception _ex) {
            }
            
            try{
                pstmtSelect.close(); 
                pstmtSelect = null;
            }catch (Exception _ex){                
            }

            // With no valid row minTime is still -1 and becomes 10, so makeDurationFile then keeps
            // receipts with READING_DURATION of at least 10. A stored MINTIME of -1 also becomes
            // 10.
            if (minTime==-1) minTime = 10;
            
            /** DurationCount, Report 파일 생성**/
            for(int i=0; i < m_alCampaignDtos.size(); i++){
                CampaignDto dto = m_alCampaignDtos.get(i);
                iCampaignNo = dto.getNo();
                logger.info("[CampaignResultCSVFileBatch] CampaignNo " + iCampaignNo + " started");
                sCreateDt = dto.getCreateDt();
                sChannelType = dto.getChannelType();

                // Each file has its own try, so a failing file is logged while the other files
                // still follow; the 'E' status is then withheld.
                boolean bFilesMade = true;
                try {
                    makeOpenFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt);
                } catch (Exception ex) {
                    logger.error(ex);
                    bFilesMade = false;
                }
                try {
                    makeDurationFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt, minTime);
                } catch(Exception ex){
                    logger.error(ex);
                    bFilesMade = false;
                }
                try {
                    makeLinkFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt);
                } catch (Exception ex) {
                    logger.error(ex);
                    bFilesMade = false;
                }
                // site.name must be present in the context, because it is upper-cased here. For
                // KEB, in any letter case, no duplicate-open file is made, and its absence does
                // not clear bFilesMade.
                if(!sSiteName.toUpperCase().equals("KEB")) {
                    try {
                        makeDupliOpenFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt);
                    } catch (Exception ex) {
                        logger.error(ex);
                        bFilesMade = false;
                    }
                }
                try {
                    // 'E' is set only when every file was made, after the file registrations on
                    // connSelect are committed. From then on the date-based scan no longer selects
                    // this campaign; a campaign left at 'W' is selected again.
                    if (bFilesMade) {
                        connSelect.commit();
                        updateStsNVSENDRESULT(connUpdate, iCampaignNo, "E");
                    }
                } catch (Exception ex) {
                    logger.error(ex);
                }
                logger.info("[CampaignResultCSVFileBatch] CampaignNo "+iCampaignNo+" completed");
            }
            // connSelect is committed again here, after all campaigns. connUpdate has already been
            // committed by each status update.
            connSelect.commit();
            connUpdate.commit();
            logger.info(" * CampaignResultCSVFileBatch end.");
        } catch (Exception ex) {
            try {
                // Reached when taking a connection, preparing or reading the campaign or threshold
                // queries, or a final commit throws. A rollback undoes only uncommitted work, so
                // 'W' and 'E' marks and file registrations committed earlier remain.
                if (connSelect != null) connSelect.rollback();
            } catch (SQLException e1) {
                logger.error(e1.getMessage());                
            }
            try {
                if (connUpdate != null) connUpdate.rollback();
            } catch (SQLException e1) {
                logger.error(e1.getMessage());                
            }
            logger.error(ex.getMessage(), ex);
        } finally {
            m_alCampaignDtos = null;
            m_sCheckQuery = null;
            
            try {
                // rsSelect and pstmtSelect may already be closed or null here. Any exception from
                // closing them is ignored, so both connections are still freed below.
                rsSelect.close(); 
                rsSelect = null;
            } catch (Exception _ex) {
            }
             
            try{
                pstmtSelect.close(); 
                pstmtSelect = null;
            }catch (Exception _ex){                
            }
            
            try{
                // Both connections go back through Conn.free whether run succeeded or not, each in
                // its own try so one failure does not keep the other.
                Conn.free(connSelect); 
                connSelect = null;
            }catch (Exception _ex){                
            }
             
            try{
                Conn.free(connUpdate); 
                connUpdate = null;
            }catch (Exception _ex){                
            }
        }
    }

    /**
     * 파일 생성시 상태값(NVCAMPAIGN의 REPORT_STS)을 update한다.
     * 
     * @param int _iCampaignNo
     * @param String status
     * 
     */
    public int updateStsNVSENDRESULT(iConnection _con, int _iCampaignNo, String status) throws SQLException {
        iPreparedStatement pstmt = null;
        try {
           
            // The status goes into the SQL as a quoted literal, and the campaign number is bound
            // as the only parameter. run passes only 'W' or 'E'.
            pstmt = _con.prepareStatement("UPDATE NVCAMPAIGN SET REPORT_STS ='"+status+"' WHERE CAMPAIGN_NO=?");
            pstmt.setInt(1, _iCampaignNo);
            // Returns the number of NVCAMPAIGN rows changed: 0 when no campaign has that number,
            // and 1 for a single matching row. run ignores the count.
            int cnt = pstmt.executeUpdate();
            return cnt;
        } finally {
            try {
                // The commit sits in finally, so it also runs when executeUpdate throws, and it
                // commits whatever else is pending on this connection. A failed commit is
                // swallowed, and the update's own exception, if any, still propagates.
                _con.commit();
            } catch (Exception e) { 
            }
            
            try{
                if(pstmt != null){
                    pstmt.close();
                }       
            }catch(Exception e){ 
            }
            pstmt = null;
            // This clears only the local parameter; the caller's connection stays open and is
            // freed by run.
            _con = null;
        }        
    }
    
    /**
     * Maps a null column value to an empty CSV field. Any other value is returned as it is, with
     * no quoting or escaping added.
     */
    private static String nvlCsv(String _sValue) {
        return _sValue == null ? "" : _sValue;
    }

    /**
     * openFile 생성
     * 
     * @param _con
     * @param _iCampaignNo
     * @throws Exception
     */
    public void makeOpenFile(iConnection _con, String _sFileDirPath, int _iCampaignNo, String _channelType, String _sCreateDt) throws Exception {
        logger.info("CampaignResultCSVFileBatch makeOpenFile CampaignNo: "+ _iCampaignNo);
        // bSaveSuccess becomes true only after every row was written, and the finally block
        // registers the file only in that case.
        boolean bSaveSuccess = false;
        String sql = null;
        
        // ORACLE and DB2 share the || form. The subquery groups this campaign's NVRECEIPT rows by
        // the four columns that identify a send-log record, keeping the smallest OPEN_DT ' '
        // OPEN_TM text and the number of receipt rows. The join on those columns adds the customer
        // fields. Three receipts for one record give one line with OPEN_CNT 3.
        if (sDBServer.toUpperCase().equals("ORACLE")  || sDBServer.toUpperCase().equals("DB2")) {
            sql = new StringBuffer()
            .append(" SELECT OPEN_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL,")
            .append("       OPEN_CNT                                                       ")
            .append("  FROM NVSENDLOG SL,                                                  ")
            .append("       (SELECT   CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,       ")
            .append("                 MIN (OPEN_DT || ' ' || OPEN_TM) AS OPEN_DATE,        ")
            .append("                 COUNT (CAMPAIGN_NO) AS OPEN_CNT                      ")
            .append("            FROM NVRECEIPT                                            ")
            .append("           WHERE CAMPAIGN_NO =                                        ").append(_iCampaignNo)
            .append("        GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ) RE    ")
            .append(" WHERE  ")
            .append("   SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                    ")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                  ")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                      ")
            .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                  ")
            .toString();

        } else if (sDBServer.toUpperCase().equals("MSSQL")) {
            // The SQL Server form uses + to join the date and time and also filters NVSENDLOG on
            // the campaign number directly. Its result columns match the other dialects.
            sql = new StringBuffer().append("\n SELECT OPEN_DATE,                                               ")
            .append("\n        SL.CUSTOMER_KEY,                                         ")
            .append("\n        SL.CUSTOMER_NM,                                          ")
            .append("\n        SL.CUSTOMER_EMAIL,                                       ")
            .append("\n        OPEN_CNT                                                 ")
            .append("\n   FROM NVSENDLOG SL,                                            ")
            .append("\n        (SELECT CAMPAIGN_NO,                                     ")
            .append("\n                RESULT_SEQ,                                      ")
            .append("\n                LIST_SEQ,                                        ")
            .append("\n                RECORD_SEQ,                                      ")
            .append("\n                MIN(OPEN_DT + ' ' + OPEN_TM) AS OPEN_DATE,       ")
            .append("\n                COUNT(CAMPAIGN_NO) AS OPEN_CNT                   ")
            .append("\n           FROM NVRECEIPT                                        ")
            .append(new StringBuilder("\n          WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("               ").toString())
            .append("\n          GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ")
            .append("\n        ) RE                                                     ")
            .append(new StringBuilder("\n  WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo).append("                    ").toString())
            .append("\n    AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                          ")
            .append("\n    AND SL.RESULT_SEQ = RE.RESULT_SEQ                            ")
            .append("\n    AND SL.LIST_SEQ = RE.LIST_SEQ                                ")
            .append("\n    AND SL.RECORD_SEQ = RE.RECORD_SEQ                            ")
            .toString();
            
        } else if (sDBServer.toUpperCase().equals("MYSQL")) {
            // The MySQL form uses CONCAT because || is not string concatenation in MySQL by
            // default. Otherwise it is the same query as the Oracle and DB2 form.
            sql = new StringBuffer()
            .append(" SELECT OPEN_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL,")
            .append("       OPEN_CNT                                                       ")
            .append("  FROM NVSENDLOG SL,                                                  ")
            .append("       (SELECT   CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,       ")
            .append("                  MIN(CONCAT(OPEN_DT ,' ',OPEN_TM)) AS OPEN_DATE,     ")
            .append("                 COUNT(CAMPAIGN_NO) AS OPEN_CNT                       ")
            .append("            FROM NVRECEIPT                                            ")
            .append("           WHERE CAMPAIGN_NO =                                        ").append(_iCampaignNo)
            .append("        GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ) RE    ")
            .append(" WHERE  ")
            .append("   SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                    ")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                  ")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                      ")
            .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                  ")
            .toString();
        }
        
        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        
        File fFilePath = null;
        
        // The directory is batch.file.dir/CREATE_DT/em/campaign number. mkdirs creates any missing
        // levels and its result is not checked, so a directory that cannot be made surfaces as an
        // exception from the FileWriter below.
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo);
        
        if (!fFilePath.exists()) {
            fFilePath.mkdirs();
        }               
        
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo + File.separator
                        + _iCampaignNo + "_open.csv");
        
        // FileWriter with append false truncates a file left by an earlier run, so rerunning a
        // campaign replaces its CSV. The writer opens before the try, so if opening fails nothing
        // is deleted or registered and the exception goes to run.
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
        
        try {
            pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
            // Each row becomes one line with five fields: first open date-time, customer key,
            // name, e-mail and open count.
            while(rs.next()) {
                // A null key, name or e-mail is written as an empty field. If a write throws, the
                // rows written so far stay on disk but are not registered, because bSaveSuccess is
                // still false.
                pwOut.write(rs.getString("OPEN_DATE"));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("OPEN_CNT"));
                pwOut.println();
                // println already flushes because autoFlush is on. The explicit flush pushes each
                // finished line to the file as well.
                pwOut.flush();
            }
            bSaveSuccess = true;
            sql = null;
        } finally {
            try {
                if(pwOut != null){
                    // The writer is closed first, so the length checked below covers everything
                    // that was written.
                    pwOut.close();
                }
                pwOut = null;
            } catch(Exception e){ 
            }
            
            try {
                if(rs != null){
                    rs.close();
                }
                rs = null;
            } catch(Exception e){ 
            }

            try {
                if(pstmt != null){
                    pstmt.close();
                }
                pstmt = null;
            } catch(Exception e){ 
            }
            
            // An empty file, from a query with no rows or one that failed before its first row, is
            // deleted and not registered, so a campaign without opens has no open CSV. File.delete
            // signals failure by returning false, which is not checked.
            if(fFilePath.length() == 0) {
                try {
                    fFilePath.delete();
                } catch(Exception ex) {}
            } else {
                // Registers the absolute path with type code O on _con, which is run's connSelect,
                // so the row is kept only when run commits. If the insert throws, the error is
                // logged and an update with the same values is tried. An exception from that
                // update leaves this method and replaces any exception from the try.
                if(bSaveSuccess && fFilePath.length() != 0) {
                    try {
                        Util.insertNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "O", fFilePath.getAbsolutePath());
                    } catch(Exception ex) {
                        logger.error("CampaignNo:"+_iCampaignNo+" "+ex.getMessage());
                        Util.updateNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "O", fFilePath.getAbsolutePath());
                    }
                }
            }
            fFilePath = null;
            
            rs = null;
            pstmt = null;
            // Clears only this method's local reference; the connection stays open for run.
            _con = null;             
        }        
    }

    /**
     * durationCount 생성
     * 
     * @param _con
     * @param _iCampaignNo
     * @throws Exception
     */
    public void makeDurationFile(iConnection _con, String _sFileDirPath, int _iCampaignNo, String _channelType, String _sCreateDt, int _durationTime) throws Exception {
        logger.debug("CampaignResultCSVFileBatch makeDurationFile CampaignNo: "+ _iCampaignNo);
        boolean bSaveSuccess = false;
        String sql = null;
        
        // The threshold is applied before grouping. Only receipts with READING_DURATION of at
        // least _durationTime are summed and counted, and a record whose receipts are all shorter
        // gives no line. With threshold 10 and durations 4, 12 and 30, READING_TIME is 42,
        // READING_DURATION_COUNT is 2, and READING_DATE is the smaller date-time text of the two
        // kept receipts.
        if (sDBServer.toUpperCase().equals("ORACLE")  || sDBServer.toUpperCase().equals("DB2")) {
            sql = new StringBuffer()
            .append(" SELECT READING_DATE, READING_TIME, SL.CUSTOMER_KEY, SL.CUSTOMER_NM,    ")
            .append("        SL.CUSTOMER_EMAIL, READING_DURATION_COUNT                       ")
            .append("   FROM NVSENDLOG SL,                                                   ")
            .append("        (SELECT   CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,        ")
            .append("                  MIN (READING_DT || ' ' || READING_TM) AS READING_DATE,")
            .append("                  SUM (READING_DURATION) AS READING_TIME,               ")
            .append("                  COUNT (CAMPAIGN_NO) AS READING_DURATION_COUNT         ")
            .append("             FROM NVRECEIPT                                             ")
            .append("            WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append(" AND READING_DURATION >= ").append(_durationTime)
            .append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ) RE     ")
            .append("  WHERE                                             ")
            .append("    SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                 ")
            .append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                   ")
            .append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                       ")
            .append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                   ")
            .toString();

        } else if (sDBServer.toUpperCase().equals("MSSQL")) {
            // The SQL Server form uses + to join the date and time and adds a campaign filter on
            // NVSENDLOG. The trailing tabs and newlines are just whitespace inside the SQL text.
            sql = new StringBuffer()
            .append("SELECT READING_DATE, READING_TIME, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DURATION_COUNT  \n")
            .append("  FROM NVSENDLOG SL,                                                                                           \n")
            .append("       (SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,                                                  \n")
            .append("               MIN(READING_DT + ' ' + READING_TM) AS READING_DATE, SUM(READING_DURATION) AS READING_TIME,      \n")
            .append("               COUNT(CAMPAIGN_NO) AS READING_DURATION_COUNT                                                    \n")
            .append("          FROM NVRECEIPT                                                                                       \n")
            .append(new StringBuilder("         WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
            .append("           AND READING_DURATION >= ").append(_durationTime).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                           \n")
            .append(new StringBuilder(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
            .append("   AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                                                         \n")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                           \n")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                                                               \n")
            .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                           \n")
            .toString();
            
        } else if (sDBServer.toUpperCase().equals("MYSQL")) {
            // The MySQL form is the same query with CONCAT for the date-time text.
            sql = new StringBuffer()
            .append(" SELECT READING_DATE, READING_TIME, SL.CUSTOMER_KEY, SL.CUSTOMER_NM,       ")
            .append("        SL.CUSTOMER_EMAIL, READING_DURATION_COUNT                          ")
            .append("   FROM NVSENDLOG SL,                                                      ")
            .append("        (SELECT   CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,           ")
            .append("                  MIN(CONCAT(READING_DT, ' ', READING_TM)) AS READING_DATE,")
            .append("                  SUM(READING_DURATION) AS READING_TIME,                   ")
            .append("                  COUNT(CAMPAIGN_NO) AS READING_DURATION_COUNT             ")
            .append("             FROM NVRECEIPT                                                ")
            .append("            WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append(" AND READING_DURATION >= ").append(_durationTime)
            .append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ) RE        ")
            .append("  WHERE                                             ")
            .append("    SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                        ")
            .append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                      ")
            .append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                          ")
            .append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                      ")
            .toString();
        }

        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        
        File fFilePath = null;
        
        // Same directory as this campaign's other files. Each make*File call checks for it and
        // creates it, so the methods do not depend on the order run calls them in.
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo);
        
        if (!fFilePath.exists()) {
            fFilePath.mkdirs();
        }               
        
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo + File.separator
                        + _iCampaignNo + "_duration.csv");
        
        // Truncates any earlier duration file for this campaign.
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
        
        try {
            pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
            // Each line holds the first reading date-time, the summed duration, customer key,
            // name, e-mail and the number of receipts counted.
            while(rs.next()) {
                pwOut.write(rs.getString("READING_DATE"));
                pwOut.write(",");
                pwOut.write(rs.getString("READING_TIME"));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("READING_DURATION_COUNT"));
                pwOut.println();
                pwOut.flush();
            }
            bSaveSuccess = true;
            sql = null;
        } finally {
            try {
                if(pwOut != null){
                    pwOut.close();
                }
                pwOut = null;
            } catch(Exception e){ 
            }
            
            try {
                if(rs != null){
                    rs.close();
                }
                rs = null;
            } catch(Exception e){ 
            }

            try {
                if(pstmt != null){
                    pstmt.close();
                }
                pstmt = null;
            } catch(Exception e){ 
            }

            // An empty file, for example when no receipt reaches the threshold, is deleted and not
            // registered.
            if(fFilePath.length() == 0) {
                try {
                    fFilePath.delete();
                } catch(Exception ex) {}
            } else {
                // Registered with type code D. The insert-then-update fallback behaves as in
                // makeOpenFile.
                if(bSaveSuccess && fFilePath.length() != 0) {
                    try {
                        Util.insertNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "D", fFilePath.getAbsolutePath());
                    } catch(Exception ex) {
                        logger.error("CampaignNo:"+_iCampaignNo+" "+ex.getMessage());
                        Util.updateNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "D", fFilePath.getAbsolutePath());
                    }
            }
            }
            fFilePath = null;
            
            rs = null;
            pstmt = null;
            _con = null;             
        }        
    }
    
    /**
     * LinkFile 생성
     * 
     * @param _con
     * @param _iCampaignNo
     * @throws Exception
     */
    public void makeLinkFile(iConnection _con, String _sFileDirPath, int _iCampaignNo, String _channelType, String _sCreateDt) throws Exception {
        logger.debug("CampaignResultCSVFileBatch makeLinkFile CampaignNo: "+ _iCampaignNo);
        boolean bSaveSuccess = false;
        String sql = null;
        
        // Reads NVLINKRESULT instead of receipts. Per send-log record it keeps the smallest
        // LINK_DT ' ' LINK_TM text and counts the link rows, so two link rows for a record give
        // one line with LINK_COUNT 2. Recipients with no link rows are absent.
        if (sDBServer.toUpperCase().equals("ORACLE")  || sDBServer.toUpperCase().equals("DB2")) {
            sql = new StringBuffer()
            .append(" SELECT LINK_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL,     ")
            .append("        LINK_COUNT                                                         ")
            .append("   FROM NVSENDLOG SL,                                                      ")
            .append("        (SELECT   CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,           ")
            .append("                  MIN (LINK_DT || ' ' || LINK_TM) AS LINK_DATE,            ")
            .append("                  COUNT (CAMPAIGN_NO) AS LINK_COUNT                        ")
            .append("             FROM NVLINKRESULT                                             ")
            .append("            WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
            .append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ) RE        ")
            .append("  WHERE                                                 ")
            .append("    SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                        ")
            .append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                      ")
            .append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                          ")
            .append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                      ")
            .toString();

        } else if (sDBServer.toUpperCase().equals("MSSQL")) {
            // The SQL Server form uses + for the date-time text and filters NVSENDLOG on the
            // campaign number directly. The columns match the other dialects.
            sql = new StringBuffer()
            .append("SELECT LINK_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_COUNT                                                           \n")
            .append("  FROM NVSENDLOG SL,                                                                                                                       \n")
            .append("       (SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(LINK_DT + ' ' + LINK_TM) AS LINK_DATE, COUNT(CAMPAIGN_NO) AS LINK_COUNT  \n")
            .append("          FROM NVLINKRESULT                                                                                                                \n")
            .append(new StringBuilder("         WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
            .append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                                                       \n")
            .append(new StringBuilder(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
            .append("   AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                                                                                     \n")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                                                       \n")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                                                                                           \n")
            .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                                                       \n")
            .toString();
            
        } else if (sDBServer.toUpperCase().equals("MYSQL")) {
            // The MySQL form is the same query with CONCAT for the date-time text.
            sql = new StringBuffer()
            .append(" SELECT LINK_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL,        ")
            .append("        LINK_COUNT                                                            ")
            .append("   FROM NVSENDLOG SL,                                                         ")
            .append("        (SELECT   CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,              ")
            .append("                  MIN(CONCAT(LINK_DT, ' ', LINK_TM)) AS LINK_DATE,            ")
            .append("                  COUNT(CAMPAIGN_NO) AS LINK_COUNT                            ")
            .append("             FROM NVLINKRESULT                                                ")
            .append("            WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
            .append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ) RE           ")
            .append("  WHERE                                                 ")
            .append("    SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                           ")
            .append("    AND SL.RESULT_SEQ = RE.RESULT_SEQ                                         ")
            .append("    AND SL.LIST_SEQ = RE.LIST_SEQ                                             ")
            .append("    AND SL.RECORD_SEQ = RE.RECORD_SEQ                                         ")
            .toString();
        }        

        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        
        File fFilePath = null;
        
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo);
        
        if (!fFilePath.exists()) {
            fFilePath.mkdirs();
        }               
        
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo + File.separator
                        + _iCampaignNo + "_link.csv");
        
        // Truncates any earlier link file for this campaign, so a rerun replaces it.
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
        
        try {
            pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
            // Each line holds the first link date-time, customer key, name, e-mail and link count.
            while(rs.next()) {
                pwOut.write(rs.getString("LINK_DATE"));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("LINK_COUNT"));
                pwOut.println();
                pwOut.flush();
            }
            bSaveSuccess = true;
            sql = null;
        } finally {
            try {
                if(pwOut != null){
                    pwOut.close();
                }
                pwOut = null;
            } catch(Exception e){ 
            }
            
            try {
                if(rs != null){
                    rs.close();
                }
                rs = null;
            } catch(Exception e){ 
            }

            try {
                if(pstmt != null){
                    pstmt.close();
                }
                pstmt = null;
            } catch(Exception e){ 
            }

            // A campaign with no link rows ends with no link file and no L registration.
            if(fFilePath.length() == 0) {
                try {
                    fFilePath.delete();
                } catch(Exception ex) {}
            } else {
                // Registered with type code L, with the same insert-then-update fallback as the
                // other files.
                if(bSaveSuccess && fFilePath.length() != 0) {
                    try {
                        Util.insertNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "L", fFilePath.getAbsolutePath());
                    } catch(Exception ex) {
                        logger.error("CampaignNo:"+_iCampaignNo+" "+ex.getMessage());
                        Util.updateNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "L", fFilePath.getAbsolutePath());
                    }
                }
            }
            fFilePath = null;
            
            rs = null;
            pstmt = null;
            _con = null;             
        }        
    }
    
    /**
     * 중복 Open 파일 생성
     * 
     * @param _con
     * @param _iCampaignNo
     * @throws Exception
     */
    public void makeDupliOpenFile(iConnection _con, String _sFileDirPath, int _iCampaignNo, String _channelType, String _sCreateDt) throws Exception {
        logger.debug("CampaignResultCSVFileBatch makeDupOpenFile CampaignNo: "+ _iCampaignNo);
        boolean bSaveSuccess = false;
        String sql = null;
        
        // Receipts are grouped by CUSTOMER_ID rather than by send-log record, and HAVING keeps
        // only customers with more than one receipt in this campaign. The join matches
        // NVSENDLOG.CUSTOMER_KEY to that id within the same campaign. A customer with three
        // receipts gives CNT 3, one with a single receipt gives no line, and a key found in
        // several send-log rows gives one line per row.
        if (sDBServer.toUpperCase().equals("ORACLE")  || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
            sql = new StringBuffer()
            .append(" SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT            ")
            .append("   FROM NVSENDLOG S,                                              ")
            .append("        (SELECT   CUSTOMER_ID, COUNT(*) AS CNT                   ")
            .append("             FROM NVRECEIPT                                       ")
            .append("            WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
            .append("         GROUP BY CAMPAIGN_NO, CUSTOMER_ID                        ")
            .append("           HAVING COUNT(*) > 1) R                                ")
            .append("  WHERE S.CAMPAIGN_NO = ").append(_iCampaignNo)
            .append(" AND S.CUSTOMER_KEY = R.CUSTOMER_ID    ")
            .toString();
        } else if (sDBServer.toUpperCase().equals("MSSQL")) {
            // The SQL Server form is the same query; it differs only in layout, since no
            // concatenation is involved.
            sql = new StringBuffer()
            .append(" SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT \n")
            .append("   FROM NVSENDLOG S,                                   \n")
            .append("        (SELECT CUSTOMER_ID, COUNT (*) AS CNT          \n")
            .append("           FROM NVRECEIPT                              \n")
            .append(new StringBuilder("          WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("     \n").toString())
            .append("          GROUP BY CAMPAIGN_NO, CUSTOMER_ID            \n")
            .append("         HAVING COUNT (*) > 1                          \n")
            .append("        ) R                                            \n")
            .append(new StringBuilder("  WHERE S.CAMPAIGN_NO = ").append(_iCampaignNo).append("           \n").toString())
            .append("    AND S.CUSTOMER_KEY = R.CUSTOMER_ID                 \n")
            .toString();
        } 

        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        
        File fFilePath = null;
        
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo);
        
        if (!fFilePath.exists()) {
            fFilePath.mkdirs();
        }               
        
        fFilePath = new File(_sFileDirPath + File.separator
                        + _sCreateDt + File.separator
                        + "em" + File.separator
                        + _iCampaignNo + File.separator
                        + _iCampaignNo + "_dup_open.csv");
        
        // Truncates any earlier duplicate-open file for this campaign.
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
        
        try {
            pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
            // Each line holds customer key, name, e-mail and the receipt count for that customer.
            while(rs.next()) {
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvlCsv(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("CNT"));
                pwOut.println();
                pwOut.flush();
            }
            bSaveSuccess = true;
            sql = null;
        } finally {
            try {
                if(pwOut != null){
                    pwOut.close();
                }
                pwOut = null;
            } catch(Exception e){ 
            }
            
            try {
                if(rs != null){
                    rs.close();
                }
                rs = null;
            } catch(Exception e){ 
            }

            try {
                if(pstmt != null){
                    pstmt.close();
                }
                pstmt = null;
            } catch(Exception e){ 
            }
            
            // The file is empty when no customer has more than one receipt; it is then deleted and
            // not registered.
            if(fFilePath.length() == 0) {
                try {
                    fFilePath.delete();
                } catch(Exception ex) {}
            } else {
                // Registered with type code DO, with the same insert-then-update fallback as the
                // other files.
                if(bSaveSuccess && fFilePath.length() != 0) {
                    try {
                        Util.insertNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "DO", fFilePath.getAbsolutePath());
                    } catch(Exception ex) {
                        logger.error("CampaignNo:"+_iCampaignNo+" "+ex.getMessage());
                        Util.updateNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "DO", fFilePath.getAbsolutePath());
                    }
                }
            }
            fFilePath = null;
            
            rs = null;
            pstmt = null;
            _con = null;             
        }        
    }
}
