/*
 * Builds CSV reports of opens, qualifying read durations, link clicks and repeat opens for
 * finished campaigns, registers each non-empty file, and tracks report progress in
 * NVEBRANCH.REPORT_STS. run selects either every ended campaign not yet reported or one requested
 * campaign number, marks each 'W', reads the minimum reading time, then for each campaign calls
 * the four make methods in turn, commits, and marks it 'E'. Each make method builds a
 * database-specific query chosen by sDBServer and writes rows to
 * <dir>/<createDt>/er/<no>/<no>_<kind>.csv. It deletes the file when it is empty, or registers it
 * through Util with a type code. Status marks are committed at once on one connection, while file
 * registrations wait in a transaction on a second connection until their campaign finishes.
 * Failures inside the main processing are rolled back, logged and not rethrown.
 */
package com.ralbefen.common.batch.er;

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

/*
 * 
 * 캠페인 완료시점에 각자 컨텐츠에 대해 open, duration, link, duplication open 정보를 가져와 csv파일로 생성한다.
 * 
 */
public class EBranchResultCSVFileBatch implements Batch {

    public static Logger logger = Logger.getLogger(EBranchResultCSVFileBatch.class);
    /**
     * Database kind read from "_db.server" and compared case-insensitively with ORACLE, DB2, MSSQL
     * or MYSQL. It is set only by run, and every make method reads it to pick its SQL, so it must
     * hold a value before any make method is called.
     */
    public String sDBServer = null;    
    
    /**
     * Reads its settings from the context, then selects campaigns, marks them, writes and
     * registers their files and closes both connections. Any exception raised after the
     * connections are requested is caught here and logged, so the caller sees a normal return.
     */
    public void run(ScrProperties context) throws Exception {
        String sql = null;
        iPreparedStatement pstmt = null;
        iResultSet rs = null;

        logger.info(" * EBranchResultCSVFileBatch run");
        
        iConnection connSelect = null, connUpdate = null;        
        String sMakeFilePath = (String) context.get("batch.file.dir");
        String sReportStartDate = (String) context.get("_report.start.date");
        sDBServer = (String) context.get("_db.server");
        
		// -1 means no single campaign was requested. A value that is not numeric throws
		// NumberFormatException here, before any connection is opened, and that exception leaves
		// run.
		int iRequestEBranchNo = -1;
		if(context.get("request.ebranch.no") != null) {
        	iRequestEBranchNo = Integer.parseInt( (String) context.get("request.ebranch.no"));
		}
        
        // Batch mode picks campaigns whose CAMPAIGN_STS is 'E', whose report is not yet 'E'
        // (including those left at 'W' by an earlier failed run), and whose trace end date and
        // time, joined as a digit string, is before the current time.
        if(iRequestEBranchNo == -1) {
            // Only the Oracle/DB2 form also limits results to SENDSTART_DT on or after
            // "_report.start.date". That value is spliced in as a quoted literal and compared as a
            // string. The current time is formatted as yyyyMMddHHmmss to match END_DT || END_TM.
            if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2")) {
                sql = new StringBuffer()
                .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
                .append("   FROM NVEBRANCH A, NVEBR_TRACEINFO B ")
                .append("  WHERE A.SENDSTART_DT >= '").append(sReportStartDate).append("'")
                .append("   AND A.CAMPAIGN_STS = 'E'  AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)  ")
                .append("\t AND A.EBRANCH_NO = B.EBRANCH_NO ")
                .append("    AND (B.END_DT || B.END_TM < TO_CHAR(SYSDATE, 'YYYYMMDDhh24miss')) ")
                .append("    ORDER BY A.EBRANCH_NO ASC ")
                .toString();
            } else if(sDBServer.toUpperCase().equals("MSSQL")) {
                // Builds the same timestamp as the Oracle form. Style 112 gives yyyymmdd, and
                // style 108 gives hh:mi:ss with the colons stripped. This form has no start-date
                // filter.
                sql = new StringBuffer()
                .append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE                                                         \n")
                .append("  FROM NVEBRANCH A, NVEBR_TRACEINFO B                                                                                     \n")
                .append(" WHERE A.CAMPAIGN_STS = 'E'                                                                                            \n")
                .append("   AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)                                                                   \n")
                .append("   AND A.EBRANCH_NO = B.EBRANCH_NO                                                                                   \n")
                .append("   AND ( B.END_DT + B.END_TM < CONVERT(CHAR(8), GETDATE(), 112) + REPLACE(CONVERT(CHAR(8), GETDATE(), 108), ':', '') ) \n")
                .append(" ORDER BY A.EBRANCH_NO ASC                                                                                            \n")
                .toString();
            } else if(sDBServer.toUpperCase().equals("MYSQL")) {
                // NOW()+0 turns the current time into a yyyymmddhhmmss number for the comparison
                // with the joined END_DT and END_TM. This form has no start-date filter.
                sql = new StringBuffer()
                .append("SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE                                                                       \n")
                .append("  FROM NVEBRANCH A, NVEBR_TRACEINFO B                                                                                  \n")
                .append(" WHERE A.CAMPAIGN_STS = 'E'                                                                                            \n")
                .append("   AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)                                                                   \n")
                .append("   AND A.EBRANCH_NO = B.EBRANCH_NO AND CONCAT(B.END_DT,B.END_TM) < NOW()+0                                             \n")
                .append(" ORDER BY A.EBRANCH_NO ASC                                                                                             \n")
                .toString();
            }
        }
        else {
            // A requested campaign is selected by number alone, with no status, end-time or
            // start-date filter, so a campaign already reported 'E' is processed again. Both
            // branches produce the same text.
            if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
	            sql = new StringBuffer()
	                .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
	                .append("   FROM NVEBRANCH A ")
	                .append("  WHERE A.EBRANCH_NO = ").append(iRequestEBranchNo)
	                .toString();
            } else if(sDBServer.toUpperCase().equals("MSSQL")) {
            	sql = new StringBuffer()
	                .append(" SELECT A.EBRANCH_NO, A.CREATE_DT, A.CHANNEL_TYPE ")
	                .append("   FROM NVEBRANCH A ")
	                .append("  WHERE A.EBRANCH_NO = ").append(iRequestEBranchNo)
	                .toString();
            }
        }
        
        pstmt = null;
        rs = null;
        ArrayList<EBranchDto> m_alEBranchDtos = new ArrayList<EBranchDto>();
        try {
            // There are two connections. Status marks go through connUpdate and are committed one
            // by one. File queries and target-file registrations use connSelect, which run commits
            // for each campaign just before marking it 'E' and rolls back on any failure.
            connSelect = Conn.get();
            connUpdate = Conn.get();
            // Autocommit is off on both connections, so updateStsNVEBR_SENDRESULT's own commit is
            // what makes each status mark durable.
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);
            
            // The SQL text is complete here, with every value embedded, so no parameters are
            // bound.
            pstmt = connSelect.prepareStatement(sql);
            rs = pstmt.executeQuery();
                       
            int iEBranchNo = -1;
            // "M" is only a starting value. Each row replaces it with the stored CHANNEL_TYPE, and
            // that value may be null.
            String sChannelType = "M", sCreateDt = null;
            // Each selected campaign is marked 'W', and that mark is committed straight away. It
            // survives a later failure, and because 'W' is not 'E', such a campaign still matches
            // the batch query on the next run.
            while(rs.next()) {
                iEBranchNo =rs.getInt("EBRANCH_NO");
                sChannelType = rs.getString("CHANNEL_TYPE");
                sCreateDt = rs.getString("CREATE_DT");
                
                // Report Status Update => Working
                updateStsNVEBR_SENDRESULT( connUpdate, iEBranchNo, "W"); // report working
                   
                // Campaigns are collected first, and this cursor is closed before any file is
                // written. The make methods reuse connSelect and the rs/pstmt variables.
                m_alEBranchDtos.add(new EBranchDto(iEBranchNo, sChannelType, sCreateDt));
            }

            // Close errors are ignored, and the references are nulled so that the finally block
            // does not close them again.
            try { rs.close(); rs = null; } catch(Exception e) { rs = null; }        
            try { pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }

            // 최소 열람 시간 조회 (값이 없으면 10)
            String selectDurationTime = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
            // Only the first row with VALID_CHK = 'Y' is read. Any further rows are ignored.
            pstmt = connSelect.prepareStatement(selectDurationTime);
            rs = pstmt.executeQuery();        
            int minTime = -1;
           
            if(rs.next()) {
               minTime = rs.getInt("MINTIME");
            }
            
            try { rs.close(); rs = null; } catch(Exception e) { rs = null; }        
            try { pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }
            
            // A missing row leaves -1, which becomes 10. For example, a table with no valid row
            // gives a threshold of 10, while a row holding 5 gives 5, and makeDurationFile then
            // keeps receipts with READING_DURATION >= 5.
            if(minTime == -1) {
               minTime = 10;
            }
                       
            // Campaigns are handled in ascending number order, since the batch queries sort on
            // EBRANCH_NO. The first exception ends the loop, and later campaigns stay at 'W'.
            for(int i = 0; i < m_alEBranchDtos.size(); i++) {
                EBranchDto _ebranchDto = m_alEBranchDtos.get(i);
                iEBranchNo = _ebranchDto.getNo();
                sCreateDt = _ebranchDto.getCreateDt();
                sChannelType = _ebranchDto.getChannelType();
                
                // open file
                makeOpenFile(connSelect, sMakeFilePath, iEBranchNo, sChannelType, sCreateDt);
                // duration file
                makeDurationFile(connSelect, sMakeFilePath, iEBranchNo, sChannelType, sCreateDt, minTime);
                // click file
                makeLinkFile(connSelect, sMakeFilePath, iEBranchNo, sChannelType, sCreateDt);
                // duplication open file 
                makeDupliOpenFile(connSelect, sMakeFilePath, iEBranchNo, sChannelType, sCreateDt);
                
                // Report Status Update => Complete
                connSelect.commit();
                // Registrations are committed before the 'E' mark, so a campaign is marked
                // complete only after its files are on record. If this update throws, the
                // committed registrations remain while the status stays 'W'.
                updateStsNVEBR_SENDRESULT( connUpdate, iEBranchNo, "E"); // report complete
                
                logger.info("[EBranchResultCSVFileBatch] EBranchNo " + iEBranchNo + " completed");
            }
            // With an empty campaign list, these are the only commits made. Otherwise they close
            // out the transaction opened after the last per-campaign commit.
            connSelect.commit();
            connUpdate.commit();            
        } catch(Exception ex) {
            // The rollback on connSelect discards only the failing campaign's uncommitted
            // registrations. Earlier campaigns were committed in the loop, and every status mark
            // was already committed by the update method, so rolling back connUpdate undoes
            // nothing already marked. Files already written stay on disk.
            try {
                if(connSelect != null) connSelect.rollback();
            } catch(SQLException e) {
                logger.error(e.getMessage());
            }
            try {
                if(connUpdate != null) connUpdate.rollback();
            } catch(SQLException e) {
                logger.error(e.getMessage());
            }
            logger.error(ex.getMessage(), ex);
        } finally {
            m_alEBranchDtos = null;
            sql = null;
            
            // rs and pstmt are non-null here only when an exception interrupted one of run's own
            // queries.
            if(rs != null)
                try { rs.close(); rs = null; } catch(Exception e) { rs = null; }
            
            if(pstmt != null)
                try { pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }
            
            // Each connection is released separately, and errors are ignored, so a failure freeing
            // one does not stop the other from being freed.
            try { Conn.free(connSelect); connSelect = null; } catch(Exception e) { connSelect = null; }
            
            try { Conn.free(connUpdate); connUpdate = null; } catch(Exception e) { connUpdate = null; }
        }
    }

    /**
     * Turns a null customer column into an empty CSV field. The date and count columns are written
     * without this method.
     */
    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    /**
     * Sets REPORT_STS on one campaign and returns the updated row count, which is 0 when no
     * campaign has that number. The number is bound as a parameter, but the status text is spliced
     * into the SQL, and this class only ever passes "W" or "E".
     */
    public int updateStsNVEBR_SENDRESULT( iConnection _con, int _iEBranchNo, String status) throws SQLException {
        String sql = null;
        int cnt = 0;
        iPreparedStatement pstmt = null;
        try {
            sql = "UPDATE NVEBRANCH SET REPORT_STS ='" + status + "' WHERE EBRANCH_NO=?";
            pstmt = _con.prepareStatement(sql);
            pstmt.setInt(1, _iEBranchNo);
            cnt = pstmt.executeUpdate();

            return cnt;
        } finally {
        	
            // The commit runs in finally, so it also runs when executeUpdate throws. That commits
            // any other pending work on the connection. A failed commit is ignored, and only the
            // update's own exception propagates.
            try { _con.commit(); } catch(Exception e) {}
            try { if(pstmt != null) pstmt.close(); } catch(Exception e) { }
            pstmt = null;
            _con = null;
            sql = null;
        }
        
    }

    /**
     * Writes one line per recipient who opened this campaign and registers the file with type "O".
     * Its exceptions reach run, which then stops the batch.
     */
    public void makeOpenFile(iConnection _con, String _sFileDirPath, int _iEBranchNo, String _channelType, String _sCreateDt) throws Exception {
        logger.debug("EBranchResultCSVFileBatch makeOpenFile EBranchNo: " + _iEBranchNo);
        boolean bSaveSuccess = false;
        String sql = null;
               
        if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
            // Receipts are grouped per recipient (RESULT_SEQ, LIST_SEQ, RECORD_SEQ). OPEN_DATE is
            // the smallest "date time" string and OPEN_CNT is the number of receipt rows. For
            // example, two receipts for one recipient give a single line with the lower timestamp
            // and a count of 2. Recipients with no receipt do not appear.
            sql = new StringBuffer("SELECT OPEN_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_CNT ")
                    .append("FROM NVEBR_SENDLOG SL, ( ")
                    .append(" SELECT EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(OPEN_DT || ' ' || OPEN_TM) AS OPEN_DATE, ")
                    .append("COUNT(EBRANCH_NO) AS OPEN_CNT ")
                    .append(" FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ").append(_iEBranchNo)
                    .append(" GROUP BY EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
                    .append(" WHERE SL.EBRANCH_NO = ").append(_iEBranchNo)
                    .append(" AND SL.EBRANCH_NO = RE.EBRANCH_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ AND ")
                    .append(" SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ")
                    .toString();
        } else if(sDBServer.toUpperCase().equals("MSSQL")) {
        	sql = new StringBuffer()
            .append("SELECT OPEN_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_CNT                            \t\n")
            .append("  FROM NVEBR_SENDLOG SL,                                                                                      \t\n")
            .append("       (SELECT EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(OPEN_DT + ' ' + OPEN_TM) AS OPEN_DATE,  \t\n")
            .append("               COUNT(EBRANCH_NO) AS OPEN_CNT                                                             \t\n")
            .append("          FROM NVEBR_RECEIPT                                                                                  \t\n") 	
            .append("         WHERE EBRANCH_NO = "+ _iEBranchNo +"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("         GROUP BY EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                      \t\n")
            .append(" WHERE SL.EBRANCH_NO = "+ _iEBranchNo +"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")           
            .append("   AND SL.EBRANCH_NO = RE.EBRANCH_NO                                                                    \t\n")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                      \t\n")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ                                        \t\n")
            .toString();
        }

        iPreparedStatement pstmt = null;
        iResultSet rs = null; 
                
        File fFilePath = null;
        // The per-campaign directory <dir>/<createDt>/er/<no> is created when missing. The mkdirs
        // result is not checked, so if it fails, the FileWriter below throws and nothing is
        // registered.
        fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo);
        if(!fFilePath.exists()) {
            fFilePath.mkdirs();
        }
        fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo + File.separator + _iEBranchNo + "_open.csv");
        // Opened with append false, so any existing file from an earlier run is overwritten.
        // Autoflush only acts on println, which is why each row is also flushed explicitly.
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
         
       try {
            pstmt = _con.prepareStatement(sql);            
            rs = pstmt.executeQuery();
            
            // Column order is OPEN_DATE, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, OPEN_CNT.
            // Fields are joined with bare commas, with no header and no quoting.
            while(rs.next()) {
                pwOut.write(rs.getString("OPEN_DATE"));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("OPEN_CNT"));
                pwOut.println();
                pwOut.flush();
            }
            // Set only after the cursor is fully read, so a file cut short by an exception is
            // never registered.
            bSaveSuccess = true;
        } finally {
       	 sql = null;
         // The writer is closed before the file length is checked below, so the length reflects
         // every written row.
         try { if(pwOut != null) pwOut.close(); pwOut = null; } catch(Exception e) { pwOut = null; }
         try { if(rs != null) rs.close(); rs = null; } catch(Exception e) { rs = null; }
         try { if(pstmt != null) pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }
        
         // An empty file means the query returned no rows, and it is removed. A non-empty file is
         // registered with type "O" only if every row was written. If the query fails partway, the
         // partial file stays on disk without a registration and the exception continues to run. A
         // failed registration is logged and then passed on to run.
         if(fFilePath.length() == 0) {
             // 값이 없이 저장된 파일은 삭제한다.
             try { fFilePath.delete(); } catch(Exception ex) {}
         } else if(bSaveSuccess == true && fFilePath.length() != 0)
             try { Util.insertNVEBR_TARGETFILE(_con, _iEBranchNo, _channelType, "O", fFilePath.getAbsolutePath()); } catch(Exception ex) { logger.error(ex.getMessage(), ex); throw ex; }
         
         fFilePath = null;
         pstmt = null;
         rs = null;          
         _con = null;
       }
    }

    /**
     * Like makeOpenFile, but only receipts whose READING_DURATION reaches the threshold computed
     * in run count. The file is registered with type "D".
     */
    public void makeDurationFile(iConnection _con, String _sFileDirPath, int _iEBranchNo, String _channelType, String _sCreateDt, int _durationTime) throws Exception {
        logger.debug("EBranchResultCSVFileBatch makeDurationFile EBranchNo: " + _iEBranchNo);
        
        boolean bSaveSuccess = false;
        String sql = null;
        
      if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL"))
        {
        // For example, with a threshold of 10 and one recipient's durations of 5, 12 and 30, the 5
        // is filtered out, giving READING_TIME 42 (12+30), READING_DURATION_COUNT 2, and
        // READING_DATE taken from those two rows only. A recipient with no qualifying receipt
        // produces no line.
        sql = new StringBuffer("SELECT READING_DATE, READING_TIME, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DURATION_COUNT ")
                    .append(" FROM NVEBR_SENDLOG SL, ( ")
                    .append(" SELECT EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
                    .append(" MIN(READING_DT || ' ' || READING_TM) AS READING_DATE, SUM(READING_DURATION) AS READING_TIME, ")
                    .append(" COUNT(EBRANCH_NO) AS READING_DURATION_COUNT ")
                    .append(" FROM NVEBR_RECEIPT WHERE EBRANCH_NO = ").append(_iEBranchNo)
                    .append(" AND READING_DURATION >= ").append(_durationTime)
                    .append(" GROUP BY EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
                    .append(" WHERE SL.EBRANCH_NO = ").append(_iEBranchNo)
                    .append(" AND SL.EBRANCH_NO = RE.EBRANCH_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
                    .append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ")
                    .toString();
        } else if(sDBServer.toUpperCase().equals("MSSQL")) {
        	sql = new StringBuffer()
            .append("SELECT READING_DATE, READING_TIME, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DURATION_COUNT  \n")
            .append("  FROM NVEBR_SENDLOG SL,                                                                                           \n")
            .append("       (SELECT EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,                                                  \n")
            .append("               MIN(READING_DT + ' ' + READING_TM) AS READING_DATE, SUM(READING_DURATION) AS READING_TIME,      \n")
            .append("               COUNT(EBRANCH_NO) AS READING_DURATION_COUNT                                                    \n")
            .append("          FROM NVEBR_RECEIPT                                                                                       \n")
            .append("         WHERE EBRANCH_NO = "+ _iEBranchNo + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("           AND READING_DURATION >= "+ _durationTime +"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("         GROUP BY EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                           \n")
            .append(" WHERE SL.EBRANCH_NO = "+ _iEBranchNo + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("   AND SL.EBRANCH_NO = RE.EBRANCH_NO                                                                         \n")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                           \n")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                                                               \n")
            .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                           \n")
            .toString();
        }

        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        
        File fFilePath = null;
        // Same directory as the other three files, created here in case this method runs first.
        fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo);
        if(!fFilePath.exists()) {
            fFilePath.mkdirs();
        }
        fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo + File.separator + _iEBranchNo + "_duration.csv");
        // Overwrites <no>_duration.csv from any earlier run.
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
        
        try {
        	pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
			// Column order is READING_DATE, READING_TIME, CUSTOMER_KEY, CUSTOMER_NM,
			// CUSTOMER_EMAIL, READING_DURATION_COUNT.
			while(rs.next()) {
			    pwOut.write(rs.getString("READING_DATE"));
			    pwOut.write(",");
			    pwOut.write(rs.getString("READING_TIME"));
			    pwOut.write(",");
			    pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
			    pwOut.write(",");
			    pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
			    pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("READING_DURATION_COUNT"));
				pwOut.println();
				pwOut.flush();
			}
			
			bSaveSuccess = true;
        } finally {
        	sql = null;
            // The writer is closed first so that the length test below sees the flushed size.
            try { if(pwOut != null) pwOut.close(); pwOut = null; } catch(Exception e) { pwOut = null; }
            try { if(rs != null) rs.close(); rs = null; } catch(Exception e) { rs = null; }
            try { if(pstmt != null) pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }
            
            // An empty file, including one left by a query that failed before its first row, is
            // deleted. Only a complete, non-empty file is registered, and a failed registration is
            // logged with its stack trace and rethrown to run.
            if(fFilePath.length() == 0) {
                // 값이 없이 저장된 파일은 삭제한다.
                try { fFilePath.delete(); } catch(Exception ex) {}
            } else if(bSaveSuccess == true && fFilePath.length() != 0)
                try {Util.insertNVEBR_TARGETFILE(_con, _iEBranchNo, _channelType, "D", fFilePath.getAbsolutePath());} catch(Exception ex) { logger.error(ex.getMessage(), ex); throw ex; }
                
	        fFilePath = null;
	        pstmt = null;
	        rs = null;
	        _con = null;
        }
	}
	
	/**
	 * Builds the click report from NVEBR_LINKRESULT rather than receipts and registers it with
	 * type "L". Otherwise it follows the same directory, overwrite, delete-if-empty and
	 * register-if-complete steps as the open file.
	 */
	public void makeLinkFile(iConnection _con, String _sFileDirPath, int _iEBranchNo, String _channelType, String _sCreateDt) throws Exception {
	    logger.debug("EBranchResultCSVFileBatch makeLinkFile EBranchNo: " + _iEBranchNo);
		
		boolean bSaveSuccess = false;
		String sql = null;
		
		if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL"))
		{
			// Per recipient, LINK_DATE is the smallest click "date time" string and LINK_COUNT is
			// the number of click rows. For example, three clicks on any links give a count of 3.
			sql = new StringBuffer("SELECT LINK_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_COUNT ")	
					.append(" FROM NVEBR_SENDLOG SL, ( SELECT EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
					.append(" MIN(LINK_DT || ' ' || LINK_TM) AS LINK_DATE, COUNT(EBRANCH_NO) AS LINK_COUNT ")
					.append(" FROM NVEBR_LINKRESULT WHERE EBRANCH_NO = ").append(_iEBranchNo)
					.append(" GROUP BY EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
					.append(" WHERE SL.EBRANCH_NO = ").append(_iEBranchNo)
					.append(" AND SL.EBRANCH_NO = RE.EBRANCH_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
					.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ")
					.toString();		
		} else if(sDBServer.toUpperCase().equals("MSSQL")) {
			sql = new StringBuffer()
            .append("SELECT LINK_DATE, SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_COUNT                                                           \n")
            .append("  FROM NVEBR_SENDLOG SL,                                                                                                                       \n")
            .append("       (SELECT EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(LINK_DT + ' ' + LINK_TM) AS LINK_DATE, COUNT(EBRANCH_NO) AS LINK_COUNT  \n")
            .append("          FROM NVEBR_LINKRESULT                                                                                                                \n")
            .append("         WHERE EBRANCH_NO = ").append(_iEBranchNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("         GROUP BY EBRANCH_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                                                       \n")
            .append(" WHERE SL.EBRANCH_NO = ").append(_iEBranchNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n")
            .append("   AND SL.EBRANCH_NO = RE.EBRANCH_NO                                                                                                     \n")
            .append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                                                       \n")
            .append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                                                                                           \n")
            .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                                                       \n")
            .toString();	        
		}
		
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		
		File fFilePath = null;
		fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo);
		if(!fFilePath.exists()) {
		    fFilePath.mkdirs();
		}
		// Overwrites <no>_link.csv from any earlier run.
		fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo + File.separator + _iEBranchNo + "_link.csv");
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		
		try {
		    pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
            // Column order is LINK_DATE, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, LINK_COUNT.
            while(rs.next()) {
                pwOut.write(rs.getString("LINK_DATE"));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
                pwOut.write(",");
                pwOut.write(rs.getString("LINK_COUNT"));
                pwOut.println();
                pwOut.flush();
            }
            
            bSaveSuccess = true;
		} finally {
			sql = null;
		    try { if(pwOut != null) pwOut.close(); pwOut = null; } catch(Exception e) { pwOut = null; }
		    try { if(rs != null) rs.close(); rs = null; } catch(Exception e) { rs = null; }
		    try { if(pstmt != null) pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }
		    
		    // A failed registration of the "L" file is logged and rethrown. In run this rolls back
		    // this campaign's uncommitted registrations, including the open and duration files
		    // already registered in this pass.
		    if(fFilePath.length() == 0) {
		        // 값이 없이 저장된 파일은 삭제한다.
		        try { fFilePath.delete(); } catch(Exception ex) {}
		    } else if(bSaveSuccess == true && fFilePath.length() != 0)
		    	try { Util.insertNVEBR_TARGETFILE(_con, _iEBranchNo, _channelType, "L", fFilePath.getAbsolutePath()); } catch(Exception ex) {logger.error(ex.getMessage(), ex); throw ex;}
		        
		    fFilePath = null;
            pstmt = null;
            rs = null;
            _con = null;
		    
		}
	}

    /**
     * This lists customers whose CUSTOMER_ID has more than one receipt row for this campaign. For
     * example, three opens give CNT 3, while a single open produces no line. Send log rows are
     * matched on CUSTOMER_KEY. The file is registered with type "DO", and a registration failure
     * here logs only the message and is then passed on to run.
     */
    public void makeDupliOpenFile(iConnection _con, String _sFileDirPath, int _iEBranchNo, String _channelType, String _sCreateDt) throws Exception {
        logger.debug("EBranchResultCSVFileBatch makeDupOpenFile EBranchNo: " + _iEBranchNo);
        
        boolean bSaveSuccess = false;
        String sql = null;
        
        // The send log is filtered only by campaign and CUSTOMER_KEY, so a key with several send
        // log rows in the campaign yields one line per row, each carrying the same CNT.
        if(sDBServer.toUpperCase().equals("ORACLE") || sDBServer.toUpperCase().equals("DB2") || sDBServer.toUpperCase().equals("MYSQL")) {
            sql = new StringBuffer()
            .append(" SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT            ")
            .append("   FROM NVEBR_SENDLOG S,                                              ")
            .append("        (SELECT   CUSTOMER_ID, COUNT(*) AS CNT                   ")
            .append("             FROM NVEBR_RECEIPT                                       ")
            .append("            WHERE EBRANCH_NO = ").append(_iEBranchNo)
            .append("         GROUP BY EBRANCH_NO, CUSTOMER_ID                        ")
            .append("           HAVING COUNT(*) > 1) R                                ")
            .append("  WHERE S.EBRANCH_NO = ").append(_iEBranchNo)
            .append(" AND S.CUSTOMER_KEY = R.CUSTOMER_ID    ")
            .toString();
        } else if(sDBServer.toUpperCase().equals("MSSQL")) {
            sql = new StringBuffer()
            .append(" SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT            ")
            .append("   FROM NVEBR_SENDLOG S,                                              ")
            .append("        (SELECT   CUSTOMER_ID, COUNT (*) AS CNT                   ")
            .append("             FROM NVEBR_RECEIPT                                       ")
            .append("            WHERE EBRANCH_NO = ").append(_iEBranchNo)
            .append("         GROUP BY EBRANCH_NO, CUSTOMER_ID                        ")
            .append("           HAVING COUNT (*) > 1) R                                ")
            .append("  WHERE S.EBRANCH_NO = ").append(_iEBranchNo)
            .append(" AND S.CUSTOMER_KEY = R.CUSTOMER_ID    ")
            .toString();
        }
        
        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        
        File fFilePath = null;
        fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo);                   
        if(!fFilePath.exists()) {
            fFilePath.mkdirs();
        }
        // Overwrites <no>_dup_open.csv from any earlier run.
        fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "er" + File.separator + _iEBranchNo + File.separator + _iEBranchNo + "_dup_open.csv");
        PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
                
        try {
        	pstmt = _con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            
			// Column order is CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT. There is no date
			// column.
			while(rs.next()) {
			    pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
			    pwOut.write(",");
			    pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
			    pwOut.write(",");
			    pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
			    pwOut.write(",");
			    pwOut.write(rs.getString("CNT"));
				pwOut.println();
				pwOut.flush();
			}
			bSaveSuccess = true;
        } finally {
        	sql = null;
            try { if(pwOut != null) pwOut.close(); pwOut = null; } catch(Exception e) { pwOut = null; }
		    try { if(rs != null) rs.close(); rs = null; } catch(Exception e) { rs = null; }
		    try { if(pstmt != null) pstmt.close(); pstmt = null; } catch(Exception e) { pstmt = null; }
            
            // Same delete-if-empty and register-if-complete rule as the other three files. A
            // campaign with no customer opening more than once leaves no file here.
            if(fFilePath.length() == 0) {
                // 값이 없이 저장된 파일은 삭제한다.
                try { fFilePath.delete(); } catch(Exception ex) {}
            } else if(bSaveSuccess == true && fFilePath.length() != 0)
                try {Util.insertNVEBR_TARGETFILE(_con, _iEBranchNo, _channelType, "DO", fFilePath.getAbsolutePath());} catch(Exception ex) { logger.error(ex.getMessage()); throw ex;}

            fFilePath = null;
            pstmt = null;
            rs = null;
            _con = null;
        }
    }

}
