package com.ralbefen.sw.tms;

import com.ralbefen.common.io.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog에 socket으로 접속하여 process Name과 Command Line Script로 실행을 요청하고 그 결과를 알아낸다.
 */
public class WdConnector {

    private static final Logger logger = LoggerFactory.getLogger(WdConnector.class);

    /**
     * Watchdog과 연결된 Socket
     */
    private Socket m_sock; 
    
    /**
     * Watchdog의 응답을 line단위로 읽어들인다.
     */
    private BufferedReader m_br;
    
    /**
     * Watchdog에 명령을 전송하기 위한 변수
     */
    private PrintWriter m_pw;
    
    /**
     * watchdog으로 부터 받은 운영체제 정보 (unix 또는 win)
     */
    private String m_sOs;
    
    
    /**
     * 생성자 
     * @param sHostName Watchdog 호스트명
     * @param iPort Watchdog 포트
     * @throws IOException 접속 실패 또는 응답이 올바르지 않은 경우
     */
    public WdConnector(String sHostName, int iPort) throws IOException {    
        // Connects and reads a greeting whose second space-separated token must be win or unix. On
        // any IOException, all three resources are closed and the OS is cleared before the
        // exception is rethrown.
        String line = null;
        String[] saCmd = null;
        
        try {                
            logger.info("Watchdog connect: host hame -> "+sHostName+", port : "+iPort);
            m_sock = new Socket(sHostName, iPort);
            logger.info("Watchdog connect success.");
            
            // Each read waits at most 10 seconds and then throws SocketTimeoutException, which is
            // an IOException.
            m_sock.setSoTimeout(10000); // 10초
            m_br = new BufferedReader(new InputStreamReader(m_sock.getInputStream()));
            // Auto flush is off; println flushes after each line.
            m_pw = new PrintWriter(m_sock.getOutputStream(), false);
            
            //watchdog으로 부터 첫 응답을 받아 운영체제 정보(win or unix)를 setting 한다.
            line = readLine();
            logger.info(line);
            
            // A connection closed before the greeting yields null.
            if (line == null) {
                throw new IOException("null reply from watchdog");
            }
            
            saCmd = getCommand(line);
            
            if (saCmd.length < 2) {
                throw new IOException("watchdog protocol conflicts : "+line);
            }
            
            if (saCmd[1].equals("win") || saCmd[1].equals("unix")) {
                m_sOs = saCmd[1];
            } else { // win, unix 이외 명령이 넘어 오면
                throw new IOException("invalid os from watchdog : "+saCmd[1]);
            }
        } catch (IOException ioe) {
            IOUtil.closeQuietly(m_pw);
            IOUtil.closeQuietly(m_br);
            IOUtil.closeQuietly(m_sock);
            m_sOs = null;
            throw ioe;
        }
    }
    
    /**
     * Watchdog에 접근하여 처리해야할 운영체제를 반환한다.
     * @return 운영체제 (unix 또는 win)
     */
    public String getWdOs() {
        return m_sOs;
    }
    
    /**
     * Watchdog의 socket으로 부터 sProcess, sScript를 이용해 명령을 실행한 결과를 boolean값으로 반환하기 위한 메소드
     * @param sProcessName
     * @param sScript
     * @return 응답이 "+"로 시작하면 true
     * @throws IOException
     */
    public boolean execute(String sProcessName, String sScript) throws IOException {
        // A blank process name or script returns false without sending anything.
        String line = null;
        String[] sCommand = null;
        
        if (sProcessName == null || sProcessName.trim().equals("")) {
            return false;
        }

        if (sScript == null || sScript.trim().equals("")) {
            return false;
        }
        
        logger.info("wd : execute process "+sProcessName); 
        // A request is three lines: the process line, the script, and a lone "." that ends it.
        println("execute process "+sProcessName);
        logger.info("wd : execute process "+sScript);
        println(sScript);
        logger.info("wd : execute process.");
        println(".");
        logger.info("wd : .");
        line = readLine();
        logger.info("wd : "+line);

        // Null means the connection closed before a reply.
        if (line == null) {
            return false;            
        }

        sCommand = getCommand(line);

        // Only the first token of the reply decides the result.
        return sCommand.length > 0 && sCommand[0].startsWith("+");
    }

    /**
     * Watchdog의 Socket을 종료하는 메서드 
     * @throws IOException
     */
    public void close() throws IOException {
        // The streams and the socket are closed even when sending quit fails.
        try {
            println("quit");
        } catch (IOException e) {
            throw e;
        } finally {
            IOUtil.closeQuietly(m_br);
            IOUtil.closeQuietly(m_pw);
            IOUtil.closeQuietly(m_sock);
            m_sOs = null;
        }
    }
    
    /**
     * watchdog의 socket으로 부터 명령어를 line 단위로 받은 내용을 다시 token별로 리턴한다. 
     * @param _sLine
     * @return 공백으로 나눈 token 배열
     */
    private String[] getCommand(String _sLine) {
        // Runs of spaces count as one separator, and a blank line gives an empty array.
        StringTokenizer st = new StringTokenizer(_sLine, " "); 
        int len = st.countTokens();
        String[] saCmd = new String[len];
        
        for (int i=0; i<len; i++) {
           saCmd[i] = st.nextToken(); 
        }

        return saCmd;
    }

    /**
     * Watchdog의 socket에 line단위로 텍스트를 보낸다.
     * @param sMsg
     * @throws IOException
     */
    private void println(String sMsg) throws IOException {
        m_pw.print(sMsg);
        // Lines always end in CR LF, whatever the local platform.
        m_pw.print("\r\n");
        m_pw.flush();
    }
    
    /**
     * Watchdog의 socket으로 부터 한라인 단위로 받은 내용을 반환한다.
     * @return 읽은 한 라인
     * @throws IOException
     */
    private String readLine() throws IOException {
       return m_br.readLine();
    }
}
