/*
 * Buffers log lines in a local file and moves them into a database in batches. Callers write
 * through println, which stamps each line with the date and time and appends it to the file named
 * in init. tick is the callback for the Timer that init starts. Through println, it renames the
 * file to a "_buf" copy, reopens a fresh live file and wakes the run thread. run reads the buffer,
 * turns each tab-separated line into SQL through makeQuery and the query set by setUploadPolicy,
 * and appends failing lines to a dated "_bad_" file. Callers must call init, set the policy and
 * then start the thread.
 */
package com.ralbefen.common.util;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Log File의 내용을 DB에 Update하는 기능을 담당하는 쓰레드이다.
 *
 */

public class LogUploader extends Thread implements Timed {
    static Logger logger = Logger.getLogger(LogUploader.class);
    
    // 로그 파일을 읽을 때 지정할 characterset
	public String charset = null;    /*UTF_8, KSC5601*/
	
    /**
     * Opened anew at the start of every upload cycle in run and released by cleanConnection at its
     * end, so no connection is held between ticks.
     */
    private iConnection connConn = null;
    private iStatement stmt            = null;
    
    
    private String m_sJDBC_DRIVER = null;
    private String m_sJDBC_URL        = null;
    private String m_sJDBC_ID        = null;
    private String m_sJDBC_PW        = null;
    private String m_sJDBC_ENDEC = null;
    /**
     * Path of the live log; the buffer file name adds "_buf" and the rejected-line file name adds
     * "_bad_" plus yyyyMMdd.
     */
    private String m_sFileName      = null;
    
    /**
     * Opened with autoflush, so every println reaches the file at once; it stays null until init
     * runs, so println must not be called before init.
     */
    private PrintWriter   m_pwLogFile = null;
    
    // 로그 파일을 읽기 위한 버퍼
    private BufferedReader   m_raUpdateFile = null;
    
    
    /**
     * True from a rotation until run finishes that buffer; while it is set, tick does no rotation,
     * so "_buf" and m_raUpdateFile are never replaced during an upload.
     */
    private volatile boolean m_bTick     = false;
    // Timer 신호로만 사용하는 고유 객체 (로그 내용과 구분하기 위함)
    private static final String TICK_SIGNAL = new String("Tick");
    private String  m_sQuery        = null; //쿼리구문
    private String[] m_sArgName = null; //쿼리에 들어갈 인자이름[Table 필드명]
    private String  m_sChoice   = null;
    
    private int m_iUploadTerm = 0; //로그 파일을 DB에 업데이트하는 주기(분)
    private int m_iLogCount       = 0;
    
    // DB를 사용하는지 여부
    private boolean m_bUseDBUpload = true;
    
    /**
     * When false, run still rotates and deletes the buffer file, but none of its lines reach the
     * database.
     */
    public void setFlagUseDBUpload(boolean bUseDBUpload) {
    	this.m_bUseDBUpload = bUseDBUpload; 
    }
    
    /**
     * The driver class is loaded first so iDriverManager can find it; if loading fails, the error
     * is logged and init(sFileName, iUploadTerm) is never reached, so no log file or timer is set
     * up.
     */
    public void init( String sFileName, String sJDBC_DRIVER, String sJDBC_URL, String sJDBC_ENDEC,
    String sJDBC_ID, String sJDBC_PW, int iUploadTerm) {
        this.m_sJDBC_DRIVER = sJDBC_DRIVER;
        this.m_sJDBC_URL        = sJDBC_URL;
        this.m_sJDBC_ID       = sJDBC_ID;
        this.m_sJDBC_PW       = sJDBC_PW;
        this.m_sJDBC_ENDEC        = sJDBC_ENDEC;
        
        try {
            Class.forName( m_sJDBC_DRIVER );
            this.init(sFileName, iUploadTerm);
        } catch (Exception e) {
            logger.error("LogUploader.init(Use DB) : " + e.toString());
        }
    }
    
    public void init( String sFileName, int iUploadTerm) {
        
        this.m_iUploadTerm = iUploadTerm;
        this.m_sFileName = sFileName;
        
        try {
            // Opens the live file in append mode, so lines from earlier runs are kept; the timer
            // period is minutes times 60000 ms, for example a term of 5 gives 300000 ms.
            m_pwLogFile   = new PrintWriter( new FileWriter(sFileName, true), true );  /* 로그를 쓰는 object */
            new Timer(this, 60000 * m_iUploadTerm).start();
        } catch (Exception e) {
            logger.error("LogUploader.init(Not Use DB) : " + e.toString());
        }
    }
    
    /**
     * @param sQuery : 쿼리문
     * @param sArgName : 쿼리에 들어갈 인자이름[Table 필드명] 배열
     *
     * 쿼리문 작성시 인자는 $이후 인자순서( 0, 1, 3 .... ) 를 문자으로 표시한다
     */
    public void setUploadPolicy( String sQuery, String[] sArgName ) {
        this.m_sQuery      = sQuery;
        this.m_sArgName = sArgName;
    }
    
    public void setUploadPolicy( String sQuery ) {
        this.m_sQuery      = sQuery;        
    }
    
    /** Timer Call */
    public synchronized void tick(Timer t) {
        // A tick that arrives while the previous buffer is still uploading is dropped; lines keep
        // going to the live file and the next tick rotates them.
        if (!m_bTick) {
            this.println(TICK_SIGNAL);
        }
    }

    /**
     * 한차례 로그를 쓴다. 
     * @param sLog : 하나의 로그내용
     */    
    public synchronized void println(String sLog) {
        // Reference comparison: TICK_SIGNAL is a distinct String object, so a caller logging the
        // text "Tick" takes the else branch and is written as a normal line. Rotation runs under
        // this method's lock, so no caller line can be written between closing and reopening the
        // file.
        if( sLog == TICK_SIGNAL ) {
            m_bTick = true;
            this.changeFile();
            notify();
        } else {
            // 로그의 내용에 현재 시간을 붙인다
            m_pwLogFile.println(DateUtil.dateToString("yyyyMMdd\tHHmmss", new Date()  ) + "\t" +sLog);
        }
    }
    
    /**
     * Close errors are swallowed, including those from fields that are still null, so this can be
     * called whether or not a connection was opened.
     */
    public void cleanConnection() {
        try {
            stmt.close();
        } catch (Exception e) { 
        }
        
        try {
            connConn.close();
        } catch (Exception e) {
        }
        
        stmt = null;
        connConn = null;
    }
    
    /**
     * Each loop pass handles one rotated buffer: wait for the flag, upload or discard the lines,
     * delete "_buf" and clear the flag so the next tick may rotate again.
     */
    public void run() {
        String sLog = null;
        
        try {
            do {
                this.syncWait();
                try {
                
                // 로그 파일의 내용을 DB에 쓸것인지 여부 
                if(m_bUseDBUpload) {
                    
                    try {
                        connConn = iDriverManager.getConnection(m_sJDBC_URL, m_sJDBC_ID, m_sJDBC_PW, m_sJDBC_ENDEC );
                        stmt = connConn.createStatement();
                        sLog = null;
                    } catch (Exception e) {
                        // On a connection failure, every buffered line goes to the bad file with
                        // the error text; the reader is then at end of file, so the loop below
                        // reads nothing.
                        this.cleanConnection();
                        while ((sLog = m_raUpdateFile.readLine()) != null) {
                            this.writeBad( null, sLog, e.toString() );
                        }
                    }                
                    
                    while ((sLog = m_raUpdateFile.readLine()) != null) {
                        String q = null;
                    	try {
                            // Lines are executed independently: a failure is logged to the bad
                            // file and the next line is still tried; q stays null if makeQuery
                            // itself threw.
                            q = this.makeQuery( sLog );
                            stmt.execute(q);
                        } catch (Exception e) {
                            this.writeBad( q, sLog, e.toString() );
                        }
                    }
                    
                    this.cleanConnection();
                }
                // The flag is cleared only after the reader is closed and the buffer deleted, so a
                // rotation cannot start while the old buffer is still open.
                m_raUpdateFile.close();

                File tmpFile1 = new File(m_sFileName + "_buf");
                tmpFile1.delete();
                m_bTick = false;   
                
                } catch (Exception e) {
                    // On this path the "_buf" file is not deleted, but the flag is cleared so that
                    // rotation can resume.
                    logger.error("LogUploader.Run : " + e.toString());
                    this.cleanConnection();
                    try {
                        m_raUpdateFile.close();
                    } catch (Exception ex) {}
                    m_bTick = false;
                }
            } while( true );
            
        } catch (Exception e) {
            logger.error("LogUploader.Run : " + e.toString());
        }
    }
    
    /**
     * Blocks on this object's monitor until println sets the flag and calls notify; the loop
     * re-checks the flag after each wake-up.
     */
    private synchronized void syncWait() {
        try {
            while (!m_bTick) {
                wait();
            }
        } catch (Exception e) {
            logger.error("LogUploader.syncWait : " + e.toString());
        }
    }
    
    /**
     * Called only from println while its lock is held. Renaming the live file and reopening its
     * name in append mode yields a new empty log, while the reader reads the renamed copy with
     * charset if set, else the platform default.
     */
    private void changeFile() {
        try {
            m_pwLogFile.close();   /* 지금까지 쓴 로그 파일을 닫는다. */
            m_pwLogFile = null;
            File tmpFile1 = null;
            File tmpFile2 = null;

            tmpFile1 = new File( m_sFileName );
            tmpFile2 = new File( m_sFileName + "_buf" );
            try {
            	tmpFile1.renameTo(tmpFile2);
            } catch ( Exception ex ) {}
            m_pwLogFile = new PrintWriter( new FileWriter( m_sFileName, true ), true);           
            if ( charset != null && charset.length() > 0 ) 
            	m_raUpdateFile = new BufferedReader( new InputStreamReader(new FileInputStream(m_sFileName + "_buf"), charset) );
            else 
            	m_raUpdateFile = new BufferedReader( new InputStreamReader(new FileInputStream(m_sFileName + "_buf")) );
            
            
        } catch (Exception e) {
            logger.error("LogUploader.changeFile : " + e.toString());
        }
    }
    
    /**
     * Log Data를 입력받아 이를 Uploader에  입력되어 있는 쿼리 Policy에 따라 하나의 쿼리구문으 생성한다
     */
    private String makeQuery( String sLog ) {
        
        // Because println prefixes every line with date and time fields, $0 and $1 are the date
        // and time, and the caller's own fields start at $2.
        String[] saLog = this.StringToArray(sLog, "\t");
        StringBuffer Query = new StringBuffer();
        
        try {
            int iTempIndex = m_sQuery.indexOf("$");
            int iStartPos = 0, iEndPos = 0; 
            int iIndex = 0;
            
            while(iTempIndex > -1){
                // Only one digit after "$" is read, so placeholders run from $0 to $9; "$12"
                // becomes field 1 followed by a literal "2", since iStartPos skips just two
                // characters.
                iIndex = m_sQuery.charAt(iTempIndex+1) - '0';
                Query.append(m_sQuery.substring(iStartPos, iTempIndex));
                
                if(iIndex < saLog.length) {
                    // 특수문자 처리
                    if(saLog[iIndex].indexOf('\'') != -1) saLog[iIndex] = "Invalid Data";
                    Query.append( saLog[iIndex] );
                } else {
                    // A placeholder beyond the last field becomes empty text; for example template
                    // "values('$2','$3')" with line "D\tT\tA" gives "values('A','')".
                    Query.append( "" );
                }
                iStartPos = iTempIndex + 2;
                iEndPos = iTempIndex;
                iTempIndex = m_sQuery.indexOf("$", iTempIndex+1);
                
            }
            Query.append( m_sQuery.substring( iStartPos ) );
            
            return Query.toString();
        } catch (Exception e) {
            logger.error("LogUploader.makeQuery : " + e.toString());
        } 
        return null;
    }
    
    /**
     * String Tokennizer 대체용
     * 하나의 Log Data를 DB에 쓰기 위해 개별적으로 Tokennizer해낸다.
     */
    public static String[] StringToArray( String sLog, String sDelimiter ) {    
        
        // Field count is the number of delimiters plus one; for example "a\t b\t" gives three
        // fields, "a", "b" and "", each trimmed.
        int iNumField = 1;
        int iTempPos = sLog.indexOf(sDelimiter);
        String[] saLogArray = null;
        
        try {
            
            while(iTempPos > -1){
                iTempPos = sLog.indexOf(sDelimiter, iTempPos + 1);                
                iNumField++;
            }    
            
            saLogArray = new String[iNumField];
            
            int iTempPos1 = 0, iTempPos2, iTempCount = 0;
            
            iTempPos2 = sLog.indexOf(sDelimiter, iTempPos1);
            
            for(iTempCount = 0; iTempCount < iNumField ; iTempCount++){
                
                if(iTempPos2 != -1 ) {
                    saLogArray[iTempCount] = sLog.substring(iTempPos1, iTempPos2).trim();
                } else {
                    saLogArray[iTempCount] = sLog.substring(iTempPos1).trim();
                }
                // The next field starts one character after the match, so splitting is correct for
                // a one-character delimiter such as the tab used here.
                iTempPos1 = iTempPos2 + 1;
                iTempPos2 = sLog.indexOf(sDelimiter, iTempPos2 + 1);
                
            }
            return saLogArray;
        } catch (Exception e) {
            logger.error("LogUploader.StringToArray : " + e.toString());
        } 
        return saLogArray;
    }
    
    private void writeBad( String Query, String sLog, String Desc ) {
        PrintWriter out = null;
        try {
            
            String D = DateUtil.dateToString(
            "yyyyMMdd",
            new Date() );
            
            
            // Rejected lines go to one file per day, opened in append mode and closed after each
            // line.
            out  = new PrintWriter( new FileWriter( m_sFileName + "_bad_" + D, true), true );
            // Each entry is query, original line and error text separated by tabs; the last
            // character of the error text is dropped.
            out.println( Query + "\t" + sLog + "\t" + Desc.substring(0, Desc.length()-1) );
        } catch (Exception e) {
            logger.error("LogUploader.writeBad() : " + e.toString());
        } finally {
            try {
                out.close();
            } catch( Exception e ) {}
            out = null;
        }
    }
    
    /************************************************************************
     * 이하 테스트코드이다
     *
     ************************************************************************/
    public static void main(String[] args) {
        
        LogUploader Start = new LogUploader();
        
        Start.init("c:/temp/test.log", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@203.0.113.10:1521:DEV", "", "DB_USER", "DB_PASSWORD", 1);
        
        // DB에 Update를 쓴다 
        Start.setFlagUseDBUpload(true); 
        
        // 쿼리문
        String query = "insert into nvlogsmtp(SENDTIME, TID, EMAIL, KEY, CODE, MESG) values('$0','$1','$2','$3','$4','$5')"; 
        Start.setUploadPolicy(query);
        Start.start();
        
        String[] LogArray = {"SENDTME", "TID", "EMAIL", "KEY", "000", "RCPT TO 550 Unknown User"};
        int i = 0;
        logger.info( "Test Start" );
        String sLog = i + "_" + LogArray[0] + "\t" +
        LogArray[1] + "\t" + 
        LogArray[2] + "\t" + 
        LogArray[3] + "\t" + 
        LogArray[4];
        
        Start.println(sLog);
        
        sLog = i + "_" + LogArray[0] + "\t" +
        LogArray[1] + "\t" + 
        LogArray[2] + "\t" + 
        LogArray[3] + "\t" + 
        LogArray[4] + "\t" +
        LogArray[5];
        
        Start.println(sLog);
        i++;
        
        logger.info( "Test End" );
    }
}
