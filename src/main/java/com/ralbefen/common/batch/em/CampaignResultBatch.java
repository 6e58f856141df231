/*
 * A batch job that writes per-campaign CSV files of send-log rows and registers each written file.
 * run first selects the target campaigns and marks their NVSENDRESULT rows FW. For each campaign
 * it then calls makeFile for an optional success file and an always-attempted failure file, and
 * finally marks the rows FE. It uses two connections, both with auto-commit off. connSelect reads
 * and is passed to makeFile. connUpdate takes the status changes, and updateNVSENDRESULT commits
 * it on every call, so each FW or FE change is durable as soon as it is made.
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
 * @description : 캠페인 결과 CSV 파일 생성
 */
public class CampaignResultBatch implements Batch {

    public static Logger logger = Logger.getLogger(CampaignResultBatch.class);

    public CampaignResultBatch(){
    }

    public void run(ScrProperties context) throws Exception {
        
        logger.info(" * CampaignResultBatch run.");

        iConnection connSelect = null;
        iConnection connUpdate = null;
        
        // This is the root of the CSV tree that makeFile builds beneath it.
        String sMakeFilePath = (String)context.get("batch.file.dir");
        String sReportStartDate = (String)context.get("_report.start.date"); // 캠페인 리포팅 통계 집계 기준일(시작)
       

        boolean bMakeSuccessFile = false;
        int iRequestCampaignNo = -1;
        String m_sCheckQuery = null;
        
        // The value is parsed before the try block, so a non-numeric value throws
        // NumberFormatException out of run before any connection is taken.
        if( context.get("request.campaign.no") != null){
            iRequestCampaignNo = Integer.parseInt((String)context.get("request.campaign.no"));
        }
        
        // A value of -1 means no campaign was requested, so every finished campaign is collected.
        // These are campaigns with status E that started sending on or after the report start date
        // and have a result row with log status DE and result XE or XO.
        if (iRequestCampaignNo == -1) {

            m_sCheckQuery = new StringBuffer()
            .append("  SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE FROM NVCAMPAIGN A, NVSENDRESULT B ")
            .append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
            .append("\n   AND A.CAMPAIGN_STS = 'E' ")
            .append("\n   AND A.SENDSTART_DT >= '").append(sReportStartDate).append("' ")
            .append("\n   AND (B.LOG_STS = 'DE' AND B.RESULT_STS in ('XE', 'XO')) ")
            .append("\n ORDER BY A.CAMPAIGN_NO ASC ")
            .toString();
        } else {
        
            // For a requested campaign there is no status or date filter. Because of the join, the
            // campaign is listed once per matching NVSENDRESULT row.
            m_sCheckQuery = new StringBuffer()
            .append("SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ")
            .append("  FROM NVCAMPAIGN A, NVSENDRESULT B ")
            .append(" WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
            .append("   AND A.CAMPAIGN_NO = ").append(iRequestCampaignNo)
            .toString();
        }
        

        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;

        ArrayList<CampaignDto> m_alCampaignDtos = new ArrayList<CampaignDto>();

        try {

            // Each connection has manual commit so that the final commit or rollback applies to
            // whatever updateNVSENDRESULT has not already committed.
            connSelect = Conn.get();
            connUpdate = Conn.get();
            connSelect.setAutoCommit(false);
            connUpdate.setAutoCommit(false);

            try {
                // Only the first row is read. Only the value "Y" enables success files. A missing
                // row, a null or empty value, or any query error leaves the flag false.
                pstmtSelect = connSelect.prepareStatement("SELECT SUCS_RESULT_FILE_DOWNLOAD_YN FROM NVSERVERINFO");

                rsSelect = pstmtSelect.executeQuery();

                if (rsSelect.next()) {
                    String downloadYn = rsSelect.getString("SUCS_RESULT_FILE_DOWNLOAD_YN");
                    if( downloadYn != null && downloadYn.length() != 0){
                        bMakeSuccessFile = downloadYn.equals("Y")?true:false;
                    }
                } else {
                    bMakeSuccessFile = false;
                }
            } catch (Exception ex) {
                bMakeSuccessFile = false;
            } finally {
                try{ rsSelect.close(); rsSelect = null;}catch(Exception e){rsSelect=null;}
                try{ pstmtSelect.close(); pstmtSelect = null;}catch(Exception e){pstmtSelect=null;}
            }

            // 환경설정 값이 Y가 아니면 context 설정값 사용
            if( !bMakeSuccessFile ){
                try{
                    // The cast fails silently and leaves the flag false in two cases: when the key
                    // is absent, where unboxing null throws NullPointerException, and when the
                    // value is not a Boolean, such as the string "true", which throws
                    // ClassCastException.
                    bMakeSuccessFile = (Boolean)context.get("_make.success.file");
                }catch( Exception e){
                }
            }

            pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
            logger.info(pstmtSelect.toString());
            rsSelect = pstmtSelect.executeQuery();

            int iCampaignNo = -1;
            // This default is overwritten by every fetched row, so it is never passed on.
            String sChannelType = "M";
            String sCreateDt = null;

            //#1 대상캠페인 선정
            while (rsSelect.next()) {

                // A campaign can appear in several joined rows and is then added more than once.
                // Its later passes find the files already present, and makeFile returns early for
                // them.
                iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
                sChannelType = rsSelect.getString("CHANNEL_TYPE");
                sCreateDt = rsSelect.getString("CREATE_DT");

                //#2 종합결과 및 성공, 실패파일 생성 대상 캠페인의 상태를 FW로 변경
                updateNVSENDRESULT(connUpdate, iCampaignNo, "FW");

                m_alCampaignDtos.add( new CampaignDto(iCampaignNo, sChannelType, sCreateDt));
                

            }
            // The cursor is closed here so that pstmtSelect and rsSelect can be reused safely; the
            // finally block closes them again without harm.
            try{ rsSelect.close(); rsSelect = null;}catch(Exception e){rsSelect=null;}
            try{ pstmtSelect.close(); pstmtSelect = null;}catch(Exception e){pstmtSelect=null;}
            

            //#3 . 성공, 실패 파일 생성
            for ( int i = 0 ; i < m_alCampaignDtos.size(); i++) {

                CampaignDto dto = m_alCampaignDtos.get(i);
                iCampaignNo = dto.getNo();
                sChannelType = dto.getChannelType();
                sCreateDt = dto.getCreateDt();

                //#3-1. 성공 CSV 파일 생성
                if( bMakeSuccessFile ){
                    // A failure for one campaign or file type is logged, and the remaining
                    // campaigns are still processed and still marked FE.
                    try{
                        makeFile(connSelect,  sMakeFilePath, iCampaignNo, sChannelType, sCreateDt, true);
                    } catch (Exception ex){
                        logger.error("[CampaignResultBatch] CampaignNo " + iCampaignNo + " success file not created", ex);
                    }
                    
                }
                
                //#3-2. 실패 CSV 파일 생성
                try{
                    // The failure file does not depend on bMakeSuccessFile and is attempted for
                    // every campaign.
                    makeFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt, false);
                    
                } catch (Exception ex){
                    logger.error("[CampaignResultBatch] CampaignNo " + iCampaignNo + " fail file not created", ex);
                }

                //#3-3. 파일 생성 후 캠페인 상태값을 FE로 변경
                try{
                    // FE is set even if either file could not be written, so a failed campaign is
                    // not picked up again by its status.
                    updateNVSENDRESULT(connUpdate, iCampaignNo, "FE");
                    
                } catch (Exception ex){
                    logger.error("[CampaignResultBatch] CampaignNo " + iCampaignNo + " not marked FE", ex);
                }

                logger.info("[CampaignResultBatch] CampaignNo " + iCampaignNo + " completed");
            }

            //#4. 커밋
            connSelect.commit();
            connUpdate.commit();
            logger.info(" * CampaignResultBatch end.");
        } catch (Exception e) {
            // These rollbacks cannot undo FW or FE, because updateNVSENDRESULT has already
            // committed them.
            try {
                if (connSelect != null) connSelect.rollback();
            } catch (SQLException e1) {
                logger.error(e1.getMessage());
            }
            try {
                if (connUpdate != null) connUpdate.rollback();
            } catch (SQLException e1) {
                logger.error(e1.getMessage());
            }
            logger.error(e.getMessage(), e);
        } finally {

            // The closes below ignore the exceptions thrown when a resource is already null.
            m_alCampaignDtos = null;
            m_sCheckQuery = null;
            try{ rsSelect.close(); rsSelect = null;}catch(Exception e){rsSelect=null;}
            try{ pstmtSelect.close(); pstmtSelect = null;}catch(Exception e){pstmtSelect=null;}
            try{ Conn.free(connSelect); connSelect=null;}catch(Exception e){connSelect=null;}
            try{ Conn.free(connUpdate); connUpdate=null;}catch(Exception e){connUpdate=null;}
        }
    }

    /**
     * Sets LOG_STS on every NVSENDRESULT row of the campaign and returns the number of rows
     * changed, which is 0 when the campaign has none. The status is placed in the SQL text, and
     * only the campaign number is bound. The finally block commits the connection even when the
     * update throws, which also commits any earlier pending work on it.
     */
    public int updateNVSENDRESULT(iConnection _con, int _iCampaignNo, String status) throws SQLException {
        iPreparedStatement pstmt = null;
        try {
            pstmt = _con.prepareStatement(new StringBuilder("UPDATE NVSENDRESULT SET LOG_STS='")
                    .append(status)
                    .append("' WHERE CAMPAIGN_NO=?").toString());
            pstmt.setInt(1, _iCampaignNo);

            int cnt = pstmt.executeUpdate();

            return cnt;

        } finally {
            try{ _con.commit();} catch ( Exception e) {};
            try{ if (pstmt != null)pstmt.close();} catch ( Exception e) {};
            pstmt = null;
            _con = null;
        }
    }

    /**
     * Writes one campaign's success or failure CSV under dir/createDt/em/campaignNo. For example,
     * root "out", creation date "D" and campaign 17 give out/D/em/17/17_fail.csv. An existing file
     * is left untouched. A file that ends up empty is deleted. A written, non-empty file is
     * registered through Util as kind S or F.
     */
    public void makeFile(iConnection _con, String _sFileDirPath, int _iCampaignNo, String _channelType, String _sCreateDt, boolean bSuccess )  throws Exception {
        if (bSuccess) {
            logger.info(" * CampaignResultBatch make success csv CampaignNo: " + _iCampaignNo );
        } else {
            logger.info(" * CampaignResultBatch make fail csv CampaignNo: " + _iCampaignNo);
        }

        boolean bSaveSuccess = false;

        // ERROR_CD '250' means success and any other value means failure. Rows with a null
        // ERROR_CD match neither query, because a comparison with NULL is never true in SQL.
        String sSuccessQuery ="SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL FROM NVSENDLOG WHERE CAMPAIGN_NO = ? AND ERROR_CD = '250'";
        String sFailQuery    ="SELECT SEND_DT, SEND_TM, CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, ERROR_CD, ERR_MSG FROM NVSENDLOG WHERE CAMPAIGN_NO = ? AND ERROR_CD <> '250'";

        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        File fFilePath = null;
        PrintWriter pwOut = null;

        // csv 파일이 생성될 기본경로 확인
        if( !new File(_sFileDirPath).exists() ){
            new File(_sFileDirPath).mkdir();
        }
        if( !new File( _sFileDirPath + File.separator + _sCreateDt).exists() ){
            new File( _sFileDirPath + File.separator + _sCreateDt).mkdir();
        }
        if(!new File( _sFileDirPath + File.separator + _sCreateDt + File.separator +"em").exists() ){
            new File( _sFileDirPath + File.separator + _sCreateDt + File.separator + "em").mkdir();
        }
        if(!new File( _sFileDirPath + File.separator + _sCreateDt + File.separator +"em"+ File.separator + _iCampaignNo).exists() ){
            new File( _sFileDirPath +File.separator + _sCreateDt + File.separator +"em" + File.separator + _iCampaignNo).mkdir();
        }
        
        if (bSuccess) {
            fFilePath = new File( _sFileDirPath + File.separator + _sCreateDt + File.separator +"em" + File.separator +_iCampaignNo);
            fFilePath = new File( _sFileDirPath + File.separator + _sCreateDt + File.separator +"em" + File.separator +_iCampaignNo+File.separator+_iCampaignNo+"_success.csv");
        } else {
            fFilePath = new File( _sFileDirPath + File.separator + _sCreateDt + File.separator +"em" + File.separator +_iCampaignNo);
            fFilePath = new File( _sFileDirPath + File.separator + _sCreateDt + File.separator +"em" + File.separator +_iCampaignNo+File.separator+_iCampaignNo+"_fail.csv");
        }

        // Because an existing file stops the method, reruns skip campaigns that already have a
        // file. Neither the query nor the registration is repeated for them.
        if( fFilePath.exists()) 
            return;
        
        // The writer truncates any file content and auto-flushes on println.
        pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

        try {

            if (bSuccess) {
                pstmt = _con.prepareStatement(sSuccessQuery);
            } else {
                pstmt = _con.prepareStatement(sFailQuery);
            }

            pstmt.setInt(1, _iCampaignNo);
            rs = pstmt.executeQuery();
            while (rs.next()) {

                // Fields are joined with commas as they are, with no quoting. csvValue only turns
                // null into an empty field.
                pwOut.write(csvValue(rs.getString("SEND_DT")));
                pwOut.write(",");
                pwOut.write(csvValue(rs.getString("SEND_TM")));
                pwOut.write(",");
                pwOut.write(csvValue(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(csvValue(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(csvValue(rs.getString("CUSTOMER_EMAIL")));
                // Failure rows have seven columns and success rows five.
                if (!bSuccess) {
                    pwOut.write(",");
                    pwOut.write(csvValue(rs.getString("ERROR_CD")));
                    pwOut.write(",");
                    pwOut.write(csvValue(rs.getString("ERR_MSG")));
                }
                pwOut.println();
                pwOut.flush();
            }
            // This flag is reached only when every row was written without an exception.
            bSaveSuccess = true;
        } finally {
            
            sSuccessQuery = null;
            sFailQuery    = null;

            // The writer is closed first so that the length check below sees all flushed bytes.
            try{ if (pwOut != null) pwOut.close(); pwOut = null;} catch ( Exception e) { pwOut = null;};
            try{ if (rs != null)rs.close(); rs = null;} catch ( Exception e) {  rs = null;};
            try{ if (pstmt != null)    pstmt.close(); pstmt = null;} catch ( Exception e) {  pstmt = null;};
            
            // A campaign with no matching rows leaves a zero-length file. Deleting it lets a later
            // run try again, since the exists check would otherwise stop that run.
            if( fFilePath.length() == 0){
               try{
                   fFilePath.delete();
               }catch( Exception e){
               }
            }else{
                if( bSaveSuccess && fFilePath.length() != 0){
                    try{
                        // A registration failure is only logged, so the CSV stays on disk
                        // unregistered and run still goes on to mark the campaign FE.
                        Util.insertNVCAMPAIGNTARGETFILE(  _con,  _iCampaignNo,  _channelType, bSuccess?"S":"F", fFilePath.getAbsolutePath() );
                        
                    }catch(Exception ex){
                        logger.info("Already file " +  fFilePath.getAbsolutePath() + " exist");
                        logger.error(ex.getMessage() );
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
     * Maps null to an empty string and returns every other value unchanged.
     */
    private static String csvValue(String s) {
        return s == null ? "" : s;
    }
}
