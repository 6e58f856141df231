/*
 * Stops a running watchdog by connecting with the same config file and sending the one line that
 * makes Broker call System.exit(0).
 */
package com.ralbefen.sw.watchdog;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchDogStop
{
	private static final Logger logger = LoggerFactory.getLogger(WatchDogStop.class);
    /**
     * Broker compares its trimmed request line with this exact text through getShutdownCommand.
     */
    private static final String sShutdownCommand ="shutdown 90210..." ;

    public static String getShutdownCommand(){
    	return sShutdownCommand;
    }

    public static void main(String[] args){
    	Socket sock  		= null;
    	PrintWriter pw 		= null;
    	String sWatchdogIp 	= null;
    	int    iPort 		= 0;

	    if ( args.length < 1) {
		    logger.info("conf file is not specified.");
		    System.exit(-1);
	    }

	   	logger.info("* Loading config file : " + args[0]);

	   	Config.init(args[0]);

	    sWatchdogIp = Config.getBindAddress();

	    // With no bind address the watchdog listens on every address, so the loopback address
	    // reaches it.
	    if( sWatchdogIp == null || sWatchdogIp.equals("")){
	    	sWatchdogIp = "127.0.0.1";
	    }

	    iPort = Integer.parseInt(Config.getPort());

	    logger.info("* Connecting WatchDog : ip=" + sWatchdogIp + " port=" + iPort );

	    try {
			sock = new Socket(sWatchdogIp , iPort);
		} catch(IOException ioe){
				logger.info("IOException occurred while connecting WatchDog. Message: " + ioe.getMessage());
				ioe.printStackTrace();
				System.exit(-1);
		}

	    try {
			pw = new PrintWriter( sock.getOutputStream(), false );
		} catch(IOException ioe){
			logger.info("IOException occurred while creating PrintWriter object. Message: " + ioe.getMessage());
			System.exit(-1);
		}

	    // CRLF ends the line for Broker's readLine; the server's banner is never read.
	    pw.print( getShutdownCommand() + "\r\n" );
		pw.flush();

		try{
			// A short pause after the flush, before main returns.
			Thread.sleep(500);
		} catch(Exception e){

		}
    }
}
