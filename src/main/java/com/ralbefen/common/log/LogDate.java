/*
 * Appends timestamped lines to a file named with a yyyyMMdd suffix, moving to a new file when the
 * calendar date changes. The constructor opens the file for the current date. Each println
 * compares the current date with the one last written and reopens the file before writing if they
 * differ. The println and close methods are synchronized, so one instance can be shared by
 * threads. If an open fails, the stream stays null and lines are dropped.
 */
package com.ralbefen.common.log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * 파일이름을 변수로 받고 기록시 파일이름 뒤에 날짜가 추가된 이름의 Log 파일을 사용한다.
 */

public class LogDate
{
    static Logger logger = Logger.getLogger(LogDate.class);

    String m_strFilename = null;
    PrintStream m_psLog = null;
    SimpleDateFormat m_sdfDate = null;
    SimpleDateFormat m_sdfSuffix = null;
    String m_strPrevDate = null;
    String m_strCurrDate = null;
    String m_strDateFormat = "yyyyMMdd HHmmss";

    public LogDate(String _strFilename)
    {
        // The trailing tab makes each line read timestamp, tab, message.
        m_sdfDate = new SimpleDateFormat(m_strDateFormat + "\t");
        m_sdfSuffix = new SimpleDateFormat("yyyyMMdd");
        // Both previous and current dates start equal, so the first println does not reopen the
        // file that the constructor just opened.
        m_strPrevDate = m_sdfSuffix.format(new java.util.Date());
        m_strCurrDate = m_strPrevDate;

        m_strFilename = _strFilename;
        open(m_strFilename, m_strCurrDate);
    }

    private void open(String _strFilename, String _strSuffix)
    {
        // Closing the earlier stream first means a date change releases the previous day's file.
        if (m_psLog != null)
        {
            m_psLog.close();
            m_psLog = null;
        }

        try
        {
            // Append mode keeps earlier lines when the same day's file is reopened, for example
            // after a restart, and autoflush pushes out each println at once.
            m_psLog = new PrintStream(
                              new FileOutputStream(_strFilename + "_" + _strSuffix, true), true);
        }
        catch (FileNotFoundException e)
        {
            logger.error("[ERROR] LogDate.open(): " + e.toString(),e);
            // A null stream makes every later println return early, so no rollover is tried again.
            m_psLog = null;
        }
    }

    synchronized public void println(String _strLog)
    {
        if(m_psLog == null)
        {
            return;
        }

        /** 날짜가 지났는지 검사하여 다른 날짜면 새로운 파일을 오픈한다. */
        m_strCurrDate = m_sdfSuffix.format(new java.util.Date());
        // Example: the last write formatted date A; after midnight the format gives date B, so the
        // strings differ and the file becomes name_B.
        if (!m_strCurrDate.equals(m_strPrevDate))
        {
            open(m_strFilename, m_strCurrDate);
            if (m_psLog == null)
            {
                return;
            }
        }

        m_psLog.println(m_sdfDate.format(new java.util.Date()) + _strLog);

        // The previous date advances only after a successful write.
        m_strPrevDate = null;
        m_strPrevDate = m_strCurrDate;
        m_strCurrDate = null;
    }

    synchronized public void close()
    {
        if(m_psLog != null)
        {
            m_psLog.close();
        }
        m_psLog = null;
    }

    /**
     * Timing run that writes 100000 lines of 80 characters, with start and end times logged
     * through log4j.
     */
    public static void main(String[] args)
    {
        LogDate log = new LogDate("c:\\temp\\LogDate");
        logger.info("* START" + "\r\n" + new java.util.Date());
        for(int i = 0; i < 100000; i++)
        {
            log.println("12345678901234567890123456789012345678901234567890123456789012345678901234567890");
        }
        logger.info("* END" + "\r\n" + new java.util.Date());
        log.close();
    }
}
