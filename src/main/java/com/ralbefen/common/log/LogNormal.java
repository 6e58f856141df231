/*
 * Appends tab-separated timestamped lines to one fixed file whose name is used as given, without
 * rotation. Unlike the date and weekday loggers, the constructor passes FileNotFoundException to
 * the caller instead of logging it. The println and close methods are synchronized. Once closed,
 * the instance drops every later line.
 */
package com.ralbefen.common.log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * 파일이름을 변수로 받고 그대로 사용한다.
 */

public class LogNormal
{
    static Logger logger = Logger.getLogger(LogNormal.class);
    String m_strFilename = null;
    PrintStream m_psLog = null;
    SimpleDateFormat m_sdfDate = null;
    String m_strDateFormat = "yyyyMMdd HHmmss\t";

    public LogNormal(String _strFilename) throws FileNotFoundException
    {
        m_sdfDate = new SimpleDateFormat(m_strDateFormat);
        m_strFilename = _strFilename;
        open(m_strFilename);
    }

    private void open(String _strFilename) throws FileNotFoundException
    {
        if (m_psLog != null)
        {
            m_psLog.close();
            m_psLog = null;
        }

        // Append mode keeps earlier content across runs, and autoflush writes out each line
        // immediately.
        m_psLog = new PrintStream(
                          new FileOutputStream(_strFilename, true), true);
    }

    synchronized public void println(String _strLog)
    {
        // Because a failed open throws rather than leaving a null stream, null here occurs only
        // after close.
        if(m_psLog == null)
        {
            return;
        }

        m_psLog.println(m_sdfDate.format(new java.util.Date()) + _strLog);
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
     * Timing run that writes 500000 lines of 80 characters and logs the start and end times.
     */
    public static void main(String[] args) throws FileNotFoundException
    {
        LogNormal log = new LogNormal("c:\\temp\\log");
        logger.info("* START" + "\r\n" + new java.util.Date());
        for(int i = 0; i < 500000; i++)
        {
            log.println("12345678901234567890123456789012345678901234567890123456789012345678901234567890");
        }
        logger.info("* END" + "\r\n" + new java.util.Date());
        log.close();
    }
}
