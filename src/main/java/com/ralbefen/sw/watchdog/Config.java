/*
 * Loads the watchdog's settings once into static fields and exposes them through getters. init
 * reads the conf file, replaces ${WU_HOME} with the wiseu.home system property, points logback at
 * the configured file and reloads it, then validates server.root, command, port and bind.address.
 * Any failure prints the stack trace and exits the JVM with -1, so the getters hold real values
 * only after a successful init.
 */
package com.ralbefen.sw.watchdog;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import com.ralbefen.common.util.FileUtil;
import com.ralbefen.common.util.Util;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config
{
	private static final Logger logger = LoggerFactory.getLogger(Config.class);
    private static String m_strCommand;
    private static String m_strPort;
    private static String m_strBindAddress;
    private static String m_strServerRoot;

    public static void init(String confFile)
    {
        Properties pConfig=null;

        try
        {
            //load properties
            //
            pConfig=new Properties();

            // wiseu.home 시스템 프로퍼티를 통해 폴더를 치환한다.
            //
            String sWiseuHome = System.getProperty("wiseu.home");

            if (sWiseuHome == null) throw new Exception("wiseu.home not specified");

            sWiseuHome = sWiseuHome.trim();
            if (sWiseuHome.equals("")) throw new Exception("wiseu.home invalid");

            // The replacement is plain text done before parsing. For example, with wiseu.home
            // "/opt/wu", "${WU_HOME}/log" becomes "/opt/wu/log".
            pConfig = Util.stringToProperties(FileUtil.readFileToString(confFile).replace("${WU_HOME}", sWiseuHome));

		    // System.setProperty throws NullPointerException when log.conf or log is missing, and
		    // the outer catch then exits.
		    System.setProperty("logback.configurationFile", pConfig.getProperty("log.conf"));
		    System.setProperty("log", pConfig.getProperty("log"));

		    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		    // reset drops the configuration logback built at startup, and autoConfig then reads
		    // the file named by logback.configurationFile, so output follows the conf from here
		    // on.
		    loggerContext.reset();
		    new ContextInitializer(loggerContext).autoConfig();

            // Without server.root, the SERVER_ROOT environment variable is used. If both are
            // missing, length() on null throws and the process exits.
            m_strServerRoot=pConfig.getProperty("server.root", System.getenv("SERVER_ROOT"));
            if(m_strServerRoot.length()==0) throw new Exception("server.root not specified");

            m_strCommand=pConfig.getProperty("command", "/");
            if(m_strCommand.length()==0) throw new Exception("command not specified");

            m_strPort=pConfig.getProperty("port", "8101");
            if(m_strPort.length()==0) throw new Exception("port not specified");

            // Unlike command and port, which fall back to "/" and "8101", bind.address defaults to
            // empty and so must be given.
            m_strBindAddress=pConfig.getProperty("bind.address", "");
            if(m_strBindAddress.length() == 0) throw new Exception("bind.address not specified");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    public static void printConfig()
    {
        StringBuffer config = new StringBuffer();
        config.append("\n---------------------------------------------------------------------------\n");
        config.append(" * server.root             : " + m_strServerRoot + "\n");
        config.append(" * port                    : " + m_strPort + "\n");
        config.append(" * bind.address            : " + m_strBindAddress + "\n");
        config.append("---------------------------------------------------------------------------");

		logger.info(config.toString());
    }

    public static String getCommand()
    {
        return m_strCommand;
    }

    public static String getPort()
    {
        return m_strPort;
    }

    public static String getBindAddress()
    {
        return m_strBindAddress;
    }

    public static String getServerRoot()
    {
        return m_strServerRoot;
    }
}
