/*
 * Deletes aged files under the log directory. run reads LOG_PRESERVE_PERIOD from NVSERVERINFO,
 * then passes the directory named by the context's "log.dir" entry to a recursive walk that
 * removes each expired file. The walk goes into every subdirectory, keeps .log files and logs each
 * deletion or failed deletion. Errors in run are logged and swallowed rather than thrown. The
 * result set, statement and connection are released in finally, each inside its own guard so that
 * one failure doesn't skip the rest.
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
 * 로그 Clean을 수행한다.
 * <br>1. NVSERVERINFO 테이블에서 LOG보존기간(LOG_PRESERVE_PERIOD)을 가져온다.
 * <br>2. iLimitPreservePeriod = LOG보존기간
 * <br>3. 로그파일 루트 경로를 구한다 (*propety의 log경로를 읽음)
 * <br>4. 로그루트하위 폴더를 재귀함수를 이용하여 탐색하며 파일을 삭제한다.
 * <br>5. 파일의 날짜가 log보존기간을 초과한 파일은 삭제한다. (.log 파일은 제외)
 */
public class LogCleanBatch implements Batch {

    public static Logger logger = Logger.getLogger(LogCleanBatch.class);
    /**
     * Default of 30 days, replaced only by a non-empty database value; if the same instance runs
     * again, the last value read carries over.
     */
    private int iLimitPreservePeriod = 30;
    /**
     * Set once at construction, so file ages are measured from when the instance was created, not
     * from when run starts.
     */
    private long lToday = System.currentTimeMillis();

    public void run(ScrProperties context) throws Exception {

        logger.info(" * LogCleanBatch run.");

        iConnection connSelect = null;
        iPreparedStatement pstmtSelect = null;
        iResultSet rsSelect = null;
        // 우선 NVSERVERINFO에서 Log 보관날짜를 읽어본다.
        final String selQuery = "SELECT LOG_PRESERVE_PERIOD FROM NVSERVERINFO";
        try{
            connSelect = Conn.get();
            pstmtSelect = connSelect.prepareStatement(selQuery);
            logger.info(pstmtSelect.toString());
            rsSelect = pstmtSelect.executeQuery();
            // Only the first row counts. With no row or an empty value the default stays, and a
            // non-numeric value throws NumberFormatException, which the catch logs before any file
            // is touched.
            if(rsSelect.next()) {
                String tmp = rsSelect.getString("LOG_PRESERVE_PERIOD");
                if(tmp != null && tmp.length() != 0 ) iLimitPreservePeriod = Integer.parseInt(tmp);
            }

            String sLogDirPath = (String) context.get("log.dir");
            // If the context value is null, new File throws NullPointerException, which the catch
            // logs; a path that is not a directory deletes nothing.
            checkFileWhenTimeIsDelete(new File(sLogDirPath));
            logger.info(" * LogCleanBatch end.");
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
                    // The 24L keeps the product in long: 30 days is 2,592,000,000 ms, above
                    // Integer.MAX_VALUE (2,147,483,647), so int arithmetic would overflow.
                    long lPreservePeriod = (iLimitPreservePeriod)*24L*60*60*1000;
                    String sTmpFileNm = fDir[i].getName();
                    System.out.println("> File : " + sTmpFileNm);
                    // A file is removed only if its age is strictly greater than the period, so a
                    // file exactly 30 days old survives; directories themselves are never deleted.
                    if(!sTmpFileNm.endsWith(".log"))
                        if((lToday - lLastModifyDt) > lPreservePeriod) {
                            if (fDir[i].delete())
                                logger.info("[LogCleanBatch] " + fDir[i].getAbsolutePath() + " deleted");
                            else
                                logger.warn("[LogCleanBatch] " + fDir[i].getAbsolutePath() + " could not be deleted");
                        }
                }
            }
        }
    }
}
