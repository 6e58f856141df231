/*
 * Serves one watchdog connection per instance. It sends a banner, reads a single command line and
 * then does one of three things. It runs a start script from the server's bin directory, exits the
 * JVM on the shutdown command that WatchDogStop sends, or replies with an error. Every reply is
 * one CRLF-terminated line beginning with +OK or -ERR. The socket and its streams are closed in
 * the finally block.
 */
package com.ralbefen.sw.watchdog;

import com.ralbefen.common.io.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Broker extends Thread
{
	private static final Logger logger = LoggerFactory.getLogger(Broker.class);
    // socket and I/O stream
    private Socket            m_sock;
    private BufferedReader    m_br;
    private PrintWriter       m_pw;
    /**
     * "win" or "unix" as passed by Listener; chooses a _start.bat or _start.sh script.
     */
    private String            m_sOs;
    private String            m_sRequesterIp;




    public Broker(Socket sock,String sOs)
    {
        m_sock=sock;
        m_sOs=sOs;
    }

    public void run()
    {
        String line;

        try
        {
            // abstract requester IP address
            //
            m_sRequesterIp = m_sock.getInetAddress().getHostAddress();

            // set socket options
            //
            m_sock.setSoTimeout(10000);

            // setup I/O stream
            //
            m_br = new BufferedReader(new InputStreamReader(m_sock.getInputStream()));
            // Autoflush is off; println flushes after each line.
            m_pw = new PrintWriter(m_sock.getOutputStream(), false);


            // send banner
            //
            println("+OK " + m_sOs + " WatchDog5.1 ready");


            // read a single command
            //
            line = readLine();
            // The client closed the connection before sending a line; the reply is the literal
            // text "-ERRnull".
            if(line == null)
            {
                println("-ERR" + line);
                return;
            }
            line = line.trim();


            // execute command
            //
            if(line.startsWith("execute process ") && line.length()>=17)
            {
                String sProcessName=line.substring(16);
                logger.info(sProcessName);
                try
                {
                    executeProcess(sProcessName);
                    // Sent after the script ends, whatever its exit code; only an exception gives
                    // -ERR.
                    println("+OK " + line);
                }
                catch(Exception _e)
                {
                	logger.error(null, _e);

                    println("-ERR" + line);
                }
            }
            else if(line.equals(WatchDogStop.getShutdownCommand()))
            {
                println("+OK " + line);
                logger.info("* WatchDog is down");
                // Exits once the reply is flushed.
                System.exit(0);
            }
            else
            {
                println("-ERR unknown command");
            }
        }
        catch(Exception e)
        {
            logger.error(m_sRequesterIp, e);
        }
        finally
        {
            IOUtil.closeQuietly(m_br);
            IOUtil.closeQuietly(m_pw);
            IOUtil.closeQuietly(m_sock);

            m_sOs = null;
        }
    }

    /**
     * Builds <server root>/bin/<name>_start.sh (or .bat) and compares canonical paths. A name such
     * as "../x" that resolves outside bin is refused with an IOException before anything runs.
     */
    private void executeProcess(String sProcessName) throws Exception
    {
    	BufferedReader br = null;
        try
        {
        	
            String sBinDir = Config.getServerRoot() + "/bin/";
            String sFileName = sBinDir + sProcessName + (m_sOs.equals("win") ? "_start.bat" : "_start.sh");

            File binDir = new File(sBinDir).getCanonicalFile();
            File script = new File(sFileName).getCanonicalFile();
            if (!script.getPath().startsWith(binDir.getPath() + File.separator))
            {
                throw new IOException("invalid process name: " + sProcessName);
            }

            logger.info("실행 -> " + Config.getCommand() + " " + sFileName);

            List<String> cmd = new ArrayList<String>();
            // The configured command is split on whitespace into separate arguments, because
            // ProcessBuilder does not use a shell. For example, "cmd /c" gives [cmd, /c, script].
            StringTokenizer st = new StringTokenizer(Config.getCommand());
            while (st.hasMoreTokens()) cmd.add(st.nextToken());
            cmd.add(sFileName);

            ProcessBuilder pb = new ProcessBuilder(cmd);
            // Merging stderr into stdout lets one thread drain all output, so the child cannot
            // block on a full pipe.
            pb.redirectErrorStream(true);
            Process proc = pb.start();

            final BufferedReader out = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            Thread drain = new Thread()
            {
                public void run()
                {
                    try
                    {
                        String s=null;
                        while((s=out.readLine())!=null)logger.info(s);
                    }
                    catch(IOException e)
                    {
                        logger.error(null, e);
                    }
                    finally
                    {
                        IOUtil.closeQuietly(out);
                    }
                }
            };
            // Daemon, so a drain still reading cannot keep the JVM alive.
            drain.setDaemon(true);
            drain.start();

            // Blocks this connection's thread, and so its reply, until the script exits.
            proc.waitFor();
            if (proc.exitValue()==0) {
            	logger.info("실행 완료 -> " + sFileName);
            }
            else {
            	logger.info("실행 실패 -> " + sFileName);
            }

        } catch(Exception e)
        {
        	logger.error(null, e);
        	throw e;
        }finally
        {
        	IOUtil.closeQuietly(br);
        }
    }

    private void println(String sMsg) throws IOException
    {
        m_pw.print(sMsg);
        m_pw.print("\r\n");
        m_pw.flush();
    }

    private String readLine() throws IOException
    {
        return m_br.readLine();
    }

    /**
     * Joins lines with "\n" until a lone "." or end of stream, with no trailing newline; "a", "b",
     * "." gives "a\nb".
     */
    private String readUntilDot() throws IOException
    {
        String line=null;
        boolean bFirst=true;
        StringBuffer sb=new StringBuffer();
        while((line=readLine())!=null && !line.equals("."))
        {
            if(bFirst)
            {
                bFirst=false;
            }
            else
            {
                sb.append("\n");
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
