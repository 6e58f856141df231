/*
 * Exports, for each selected NVECARESENDRESULT row, that result's NVECARESENDLOG rows for top
 * domains into one CSV file per domain, tracking progress in LOG_STS. run picks either every
 * finished result since the report start date or the single result named in the properties, and
 * marks each one DD on a second connection. It then calls makeFile for each result and marks it
 * DF. makeFile streams the log ordered by domain and starts a new file when the domain changes.
 * closeFile records each finished file through Util.insertNVECARETARGETFILE on the first
 * connection, which run commits after each result.
 */
package com.ralbefen.common.batch.ec.schedule;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.Util;
import com.ralbefen.common.batch.ec.EcareDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * e그린+ 발송결과 중 도메인별 응답 SMTP 정보를 파일에 기록<br>
 *
 */
public class EcareScheduleResultCSVDomainBatch implements Batch {
    public static Logger logger = Logger.getLogger(EcareScheduleResultCSVDomainBatch.class);

    /**
     * When request.ecare.no is set, request.result.seq must also hold a numeric string; otherwise
     * the parse throws out of run before any connection is taken. Errors inside the try are logged
     * and both connections rolled back, but nothing is rethrown, so the caller sees a normal
     * return.
     */
    @Override
    public void run(ScrProperties _prop) throws Exception {
        logger.info(" * EcareScheduleResultCSVDomainBatch run.");
        iConnection con = null;
        iConnection con2 = null;
        String _fileDirPath = (String) _prop.get("batch.file.dir");
        String _reportStartDate = (String)_prop.get("_report.start.date");
        int requestEcareNo = -1;
        long requestEcareResultSeq = -1;

        String checkQuery = null;
        String addWhereSql = null;
        String siteName = (String)_prop.get("site.name");
        siteName = siteName == null ? "" : siteName;

        // This site.name value also admits SERVICE_TYPE 'B' by widening the parenthesized service
        // condition; any other value, or none, keeps only 'S'.
        if (siteName.equals("citibank")) {
            addWhereSql = " OR A.SERVICE_TYPE = 'B'";
        } else {
            addWhereSql = "";
        }

        if (_prop.get("request.ecare.no") != null) {
            requestEcareNo = Integer.parseInt((String)_prop.get("request.ecare.no"));
            requestEcareResultSeq = Long.parseLong((String)_prop.get("request.result.seq"));
        }

        // The date query keeps only results started on or after _report.start.date with LOG_STS LE
        // and RESULT_STS XE or XO. The single-result query applies none of these filters, so a
        // requested result is exported whatever its status.
        if(requestEcareNo == -1){
            checkQuery = new StringBuffer()
            .append(" SELECT A.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n")
            .append("   FROM NVECAREMSG A, NVECARESENDRESULT B        \n")
            .append("  WHERE A.ECARE_NO = B.ECARE_NO                  \n")
            .append("    AND B.START_DT >= '" + _reportStartDate + "' \n")
            .append("    AND (A.SERVICE_TYPE = 'S' " + addWhereSql + ")\n")
            .append("    AND A.SUB_TYPE IN( 'S', 'B' )                         \n")
            .append("    AND B.LOG_STS IN ('LE')                      \n")
            .append("    AND B.RESULT_STS IN ('XE', 'XO')             \n")
            .append("  ORDER BY A.ECARE_NO ASC" + "\t\t\t\t\t\t            \n")
            .toString();
        } else{
            checkQuery = new StringBuffer()
            .append(" SELECT B.ECARE_NO, B.RESULT_SEQ, B.START_DT, A.CHANNEL_TYPE \n")
            .append("   FROM NVECAREMSG A, NVECARESENDRESULT B                    \n")
            .append("  WHERE A.ECARE_NO = B.ECARE_NO                              \n")
            .append("    AND B.ECARE_NO = " +requestEcareNo + "                 \n")
            .append("    AND B.RESULT_SEQ = " +requestEcareResultSeq + "        \n")
            .toString();
        }

        iPreparedStatement pstmt=null;
        iResultSet rs=null;

        ArrayList<EcareDto> ecareList = new ArrayList<EcareDto>();
        try{
            con = Conn.get();
            // Status updates go through con2 and are committed at once inside updateNVSENDRESULT.
            // The DD and DF marks therefore persist apart from the file records on con, and the
            // rollback below cannot undo them.
            con2 = Conn.get();
            
            con.setAutoCommit(false);
            con2.setAutoCommit(false);
            
            pstmt = con.prepareStatement(checkQuery);
            logger.info(pstmt.toString());
            
            rs = pstmt.executeQuery();
            int m_ecareNo = -1;
            long m_resultSeq = 0;
            String m_startDt = null;
            String m_channelType = "M";
            // The cursor is drained and closed before any file is written, so makeFile never runs
            // on con while this statement is still open.
            while(rs.next()){
                m_ecareNo = rs.getInt("ECARE_NO");
                m_resultSeq = Long.parseLong(rs.getString("RESULT_SEQ"));
                m_startDt = rs.getString("START_DT");
                m_channelType = rs.getString("CHANNEL_TYPE");
                
                // 처리 대상으로 [DD] 상태 표시
                updateNVSENDRESULT(con2, m_ecareNo, m_resultSeq, "DD");
                ecareList.add(new EcareDto(m_ecareNo, m_resultSeq, m_startDt, m_channelType));
            }
            
            try{rs.close();rs=null;}	catch(Exception ignore){rs=null;}
            try{pstmt.close();pstmt=null;}	catch(Exception ignore){pstmt=null;}
            
            Iterator<EcareDto> it = ecareList.iterator();
            // If makeFile throws, the loop stops: this result and every later one stay at DD,
            // while earlier ones are already committed as DF with their file records.
            while(it.hasNext()){
                EcareDto ecare = it.next();
                m_ecareNo = ecare.getNo();
                m_resultSeq = ecare.getResultSeq();
                m_startDt = ecare.getStartDt();
                m_channelType = ecare.getChannelType();
                
                makeFile(con, _fileDirPath, m_ecareNo, m_resultSeq, m_channelType, m_startDt);
                // Commits the NVECARETARGETFILE rows that closeFile inserted for this result
                // before its status moves to DF.
                con.commit();
                
                //[DD]를 [DF]변경
                updateNVSENDRESULT(con2, m_ecareNo, m_resultSeq, "DF");
                
                logger.info("[EcareScheduleResultCSVDomainBatch] EcareNo " + m_ecareNo + " completed");
            }
            
            con.commit();
            con2.commit();
        } catch(Exception e){
            try { if (con != null) con.rollback(); } catch (SQLException e1) { logger.error(e1.getMessage()); }
            try { if (con2 != null) con2.rollback(); } catch (SQLException e1) { logger.error(e1.getMessage()); }
            
            logger.error(e.getMessage(), e);
        }finally{
            try{if (null!=rs){rs.close(); rs=null;}} catch (Exception ignored){rs=null;}
            try{if (null!=pstmt){pstmt.close(); pstmt=null;}} catch (Exception ignored){pstmt=null;}
            
            try{if (null!=con){Conn.free(con); con=null;}} catch (Exception ignored){con=null;}
            try{if (null!=con2){Conn.free(con2); con2=null;}} catch (Exception ignored){con2=null;}
            ecareList = null;
            checkQuery = null;
            logger.info(" * EcareScheduleResultCSVDomainBatch end.");
        }
    }


    /**
     * Writes one CSV per top domain (NVTOPDOMAIN) of the result's send log under
     * fileDirPath/startDt/ec/ecareNo, e.g. 15/15_3_NAVER.COM_domain.csv for ECARE_NO 15 and
     * RESULT_SEQ 3, and records each file in NVECARETARGETFILE as type D, as
     * EBillScheduleResultCSVDomainBatch does for bills.
     *
     * @param con
     * @param fileDirPath
     * @param ecareNo
     * @param resultSeq
     * @param channelType
     * @param startDt
     * @throws Exception
     */
    public void makeFile(iConnection con, String fileDirPath, int ecareNo, long resultSeq, String channelType, String startDt) throws Exception{
        // GROUP BY over every selected column collapses identical log rows. Ordering by
        // SEND_DOMAIN first keeps each domain's rows together, which the file switch below depends
        // on; a domain reappearing later would reopen and overwrite its file. SEND_DT and SEND_TM
        // only order the rows and are not written.
        String makeMajorDomainLogQuery = new StringBuffer(" SELECT ECARE_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, CUSTOMER_KEY, ")
            .append("        CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM                 ")
            .append("   FROM NVECARESENDLOG                                                ")
            .append("  WHERE ECARE_NO = ? AND RESULT_SEQ = ?                               ")
            .append("    AND SEND_DOMAIN IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN)            ")
            .append("  GROUP BY ECARE_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, CUSTOMER_KEY, ")
            .append("        CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM                 ")
            .append("  ORDER BY SEND_DOMAIN, SEND_DT, SEND_TM                              ")
            .toString();

        iPreparedStatement pstmt = null;
        iResultSet rs = null;
        PrintWriter pwOut = null;
        File file = null;

        // 디렉토리생성 파일경로/YYYYMMDD/ec/이케어번호/메일도메인파일
        File filePath = new File(fileDirPath + File.separator + startDt + File.separator + "ec" + File.separator + ecareNo);
        // The directory is created even when the query returns no rows. The result of mkdirs is
        // not checked, so a failed creation only shows when FileWriter throws.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        try {
            pstmt = con.prepareStatement(makeMajorDomainLogQuery);
            pstmt.setInt(1, ecareNo);
            pstmt.setLong(2, resultSeq);
            rs = pstmt.executeQuery();

            String currentDomain = null;
            String prevDomain = null;
            // Example: rows A.COM, A.COM, B.COM. prevDomain starts null, so the first row opens
            // 15_3_A.COM_domain.csv. The third row closes and records that file and opens the
            // B.COM file, and the call after the loop records B.COM. SEND_DOMAIN is never null
            // here because IN does not match NULL.
            while (rs.next()) {
                currentDomain = rs.getString("SEND_DOMAIN");

                // 도메인이 바뀌면 이전 파일을 닫고 새 도메인 파일을 연다
                if (!currentDomain.equals(prevDomain)) {
                    closeFile(con, pwOut, file, ecareNo, resultSeq, channelType);
                    file = new File(filePath, ecareNo + "_" + resultSeq + "_" + currentDomain + "_domain.csv");
                    pwOut = new PrintWriter(new FileWriter(file, false), true);
                }

                // Each line holds seven comma-separated fields with no quoting or escaping. Null
                // optional columns become empty fields through nvl.
                pwOut.write(rs.getString("ECARE_NO"));
                pwOut.write(",");
                pwOut.write(rs.getString("RESULT_SEQ"));
                pwOut.write(",");
                pwOut.write(rs.getString("SEND_DOMAIN"));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("ERROR_CD")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
                pwOut.write(",");
                pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
                pwOut.println();
                pwOut.flush();

                prevDomain = currentDomain;
            }
            // Records the last domain's file; with no rows, pwOut is still null and nothing is
            // recorded. If an exception stops the loop, the finally block closes the open file
            // without recording it.
            closeFile(con, pwOut, file, ecareNo, resultSeq, channelType);
            pwOut = null;
        } finally {
            makeMajorDomainLogQuery = null;
            if (pwOut != null) try { pwOut.close(); } catch (Exception ignored) {} pwOut = null;
            if (rs != null) try { rs.close(); } catch (Exception ignored) {} rs = null;
            if (pstmt != null) try { pstmt.close(); } catch (Exception ignored) {} pstmt = null;
            con = null;
        }
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    /**
     * Closes a finished domain file and records it; a failed insert is logged and the next domain
     * file is still written.
     */
    private void closeFile(iConnection con, PrintWriter pwOut, File file, int ecareNo, long resultSeq, String channelType) {
        // Returns early on the first domain switch, when no file has been opened yet.
        if (pwOut == null)
            return;
        pwOut.close();
        try {
            Util.insertNVECARETARGETFILE(con, ecareNo, resultSeq, channelType, "D", file.getAbsolutePath());
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Sets LOG_STS for one result and returns the number of rows changed, 0 when nothing matches.
     * The finally block commits even when the update throws and ignores commit failures. A
     * SQLException from prepare or execute still reaches the caller.
     */
    public int updateNVSENDRESULT(iConnection con, int ecareNo, long resultSeq, String status) throws SQLException{
        iPreparedStatement pstmt = null;
        String updateNVSENDRESULT = "UPDATE NVECARESENDRESULT SET LOG_STS='"+ status + "' WHERE ECARE_NO=? AND RESULT_SEQ=?";
        int cnt = 0;
        try{
            pstmt = con.prepareStatement(updateNVSENDRESULT);
            pstmt.setInt(1, ecareNo);
            pstmt.setLong(2, resultSeq);
            cnt = pstmt.executeUpdate();
        }
        finally
        {
            try { con.commit(); } catch (Exception ignored){}
            try { if (pstmt != null) pstmt.close(); } catch (Exception ignored){}
            pstmt = null;
            con = null;
        }
        return cnt;
    }
}
