/*
 * Writes timestamped lines to a file named with the lowercase English weekday abbreviation, so at
 * most seven files are used in rotation. The constructor opens the file for the current weekday.
 * Each println reopens the file when the weekday differs from the last write. Files are opened
 * without append, so reaching the same weekday again, or restarting, empties that day's file. The
 * println and close methods are synchronized, and a failed open makes println drop lines.
 */
package com.ralbefen.common.log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * 파일이름을 변수로 받고 기록시 파일이름 뒤에 요일이 추가된 이름의 Log 파일을 사용한다.
 */

public class LogWeek
{
    static Logger logger = Logger.getLogger(LogWeek.class);
    String m_strFilename = null;
    PrintStream m_psLog = null;
    SimpleDateFormat m_sdfDate = null;
    SimpleDateFormat m_sdfSuffix = null;
    String m_strPrevWeek = null;
    String m_strCurrWeek = null;
    String m_strDateFormat = "yyyyMMdd HHmmss";

    public LogWeek(String _strFilename)
    {
        m_sdfDate = new SimpleDateFormat(m_strDateFormat + "\t");
        // Locale.US keeps the suffix independent of the default locale, so Monday always gives
        // Mon, and then mon in the file name.
        m_sdfSuffix = new SimpleDateFormat("EEE", Locale.US);
        m_strPrevWeek = m_sdfSuffix.format(new java.util.Date());
        m_strCurrWeek = m_strPrevWeek;

        m_strFilename = _strFilename;
        open(m_strFilename, m_strCurrWeek);
    }

    private void open(String _strFilename, String _strSuffix)
    {
        if (m_psLog != null)
        {
            m_psLog.close();
            m_psLog = null;
        }

        try
        {
            // Without the append flag FileOutputStream truncates, so a rollover into a weekday
            // file discards last week's content.
            m_psLog = new PrintStream(
                              new FileOutputStream(_strFilename + "_" + _strSuffix.toLowerCase()), true);
        }
        catch (FileNotFoundException e)
        {
            // Only the exception text is logged, without the stack trace.
            logger.error("[ERROR] Log.open(): " + e.toString());
            m_psLog = null;
        }
    }

    synchronized public void println(String _strLog)
    {
        if(m_psLog == null)
        {
            return;
        }

        /** 요일이 지났는지 검사하여 다른 요일이면 새로운 파일을 오픈한다. */
        m_strCurrWeek = m_sdfSuffix.format(new java.util.Date());
        // Example: the last write was on Mon; the first write on Tuesday gets Tue, the strings
        // differ, and name_tue is opened.
        if (!m_strCurrWeek.equals(m_strPrevWeek))
        {
            open(m_strFilename, m_strCurrWeek);
            if(m_psLog == null)
            {
                return;
            }
        }

        m_psLog.println(m_sdfDate.format(new java.util.Date()) + _strLog);

        // The previous weekday advances only after a successful write.
        m_strPrevWeek = null;
        m_strPrevWeek = m_strCurrWeek;
        m_strCurrWeek = null;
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
     * Timing run that writes 500000 lines of 80 characters, with start and end times logged.
     */
    public static void main(String[] args)
    {
        LogWeek log = new LogWeek("c:\\temp\\logweek");
        logger.info("* START" + "\r\n" + new java.util.Date());
        for(int i = 0; i < 500000; i++)
        {
            log.println("12345678901234567890123456789012345678901234567890123456789012345678901234567890");
        }
        logger.info("* END" + "\r\n" + new java.util.Date());
        log.close();
    }
}
