/*
 * Removes aged files from the spool directory. run takes SPOOL_PRESERVE_PERIOD from NVSERVERINFO,
 * then walks the directory named by the context's "spool.dir" entry recursively and deletes
 * expired files, logging each success or failed deletion. Any error in run is logged and
 * swallowed, so a caller never sees an exception from it. The finally block frees the result set,
 * statement and connection, each in its own guard so that a null or failing close does not stop
 * the others.
 */
package com.ralbefen.common.batch.clean;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 스풀 Cleaning을 수행한다.
 * <br>1. NVSERVERINFO 테이블에서 SPOOL보존기간(SPOOL_PRESERVE_PERIOD)을 가져온다.
 * <br>2. iLimitPreservePeriod = SPOOL보존기간
 * <br>3. 스풀파일 루트 경로를 구한다 (*propety의 spool경로를 읽음)
 * <br>4. 스풀루트하위 폴더를 재귀함수를 이용하여 탐색하며 파일을 삭제한다.
 * <br>5. 파일의 날짜가 spool보존기간을 초과한 파일은 삭제한다. (.fs, .csv 파일은 제외)
 **/
public class SpoolCleanBatch implements Batch {

    public static Logger logger = Logger.getLogger(SpoolCleanBatch.class);
    /**
     * Retention in days, 30 unless a non-empty database value replaces it; the value stays on the
     * instance between runs.
     */
    private int iLimitPreservePeriod = 30;
    /**
     * Fixed when the object is built, and used as "now" for every age check in the walk.
     */
    private long lToday = System.currentTimeMillis();

    public void run(ScrProperties context) throws Exception {

        logger.info(" * SpoolCleanBatch run.");

        iConnection connSelect = null;
        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;
        // 우선 NVSERVERINFO에서 Spool 보관날짜를 읽어본다.
        final String selQuery = "SELECT SPOOL_PRESERVE_PERIOD FROM NVSERVERINFO";
        try{
            connSelect = Conn.get();
            pstmtSelect = connSelect.prepareStatement(selQuery);
            logger.info(pstmtSelect.toString());
            rsSelect = pstmtSelect.executeQuery();
            // Reads only the first row. With no row or an empty value the default is kept, and
            // text that is not a number throws NumberFormatException, so the walk is skipped and
            // the error is logged.
            if(rsSelect.next()) {
                String tmp = rsSelect.getString("SPOOL_PRESERVE_PERIOD");
                if(tmp != null && tmp.length() != 0 ) iLimitPreservePeriod = Integer.parseInt(tmp);
            }
            String sSpoolDirPath = (String) context.get("spool.dir");
            // A null "spool.dir" value makes new File throw NullPointerException, which is caught
            // and logged; a path that is not a directory leaves everything in place.
            checkFileWhenTimeIsDelete(new File(sSpoolDirPath));
            logger.info(" * SpoolCleanBatch end.");
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
        }finally {
            try {
                rsSelect.close();
            } catch (Exception e) {
            } finally {
                rsSelect = null;
            }
            try {
                pstmtSelect.close();
            } catch (Exception e) {
            } finally {
                pstmtSelect = null;
            }
            try {
                Conn.free(connSelect);
            } catch (Exception e) {
            } finally {
                connSelect = null;
            }
        }
    }

    private void checkFileWhenTimeIsDelete(File fRootDir){
        if (fRootDir.isDirectory()){
            File fDir[] = fRootDir.listFiles();
            for (int i=0;i<fDir.length;i++) {
                if(fDir[i].isDirectory()) checkFileWhenTimeIsDelete(fDir[i]);
                else {
                    long lLastModifyDt = fDir[i].lastModified();
                    // Example: 7 days gives 7*24*60*60*1000 = 604,800,000 ms. The 24L forces long
                    // math, which matters once the period passes about 24 days.
                    long lPreservePeriod = (iLimitPreservePeriod)*24L*60*60*1000;
                    String sTmpFileNm = fDir[i].getName();
                    System.out.println("> File : " + sTmpFileNm);
                    // Files ending in .fs or .csv are kept whatever their age; other files go only
                    // when their age is strictly greater than the period.
                    if(!sTmpFileNm.endsWith(".fs") && !sTmpFileNm.endsWith(".csv"))
                        if((lToday - lLastModifyDt) > lPreservePeriod) {
                            if(fDir[i].delete())
                                logger.info("[SpoolCleanBatch] " + fDir[i].getAbsolutePath() + " deleted");
                            else
                                logger.warn("[SpoolCleanBatch] " + fDir[i].getAbsolutePath() + " could not be deleted");
                        }
                }
            }
        }
    }
}
