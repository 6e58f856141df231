/*
 * Entry point of the watchdog. It needs the config file path as its first argument, loads and
 * prints the configuration, and starts a Listener on the configured address and port. main then
 * returns, and the non-daemon Listener thread keeps the JVM running.
 */
package com.ralbefen.sw.watchdog;

import com.ralbefen.common.History;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchDogStart
{
	private static final Logger logger = LoggerFactory.getLogger(WatchDogStart.class);
    public static void main(String[] args)
    {
        if(args.length<1)
        {
            // The exception is thrown only so that its stack trace is printed before exiting with
            // -1.
            try
            {
                throw new Exception("conf file is not specified.");
            }
            catch(Exception e)
            {
                e.printStackTrace();
                System.exit(-1);
            }
        }


        Config.init(args[0]);

        logger.info("* Loading config file : " + args[0]);

        History.title("WatchDog");
        Config.printConfig();
        logger.info("* Launching Listener");
        String strBindAddress=Config.getBindAddress()==null?"":Config.getBindAddress();
        // A non-numeric port makes parseInt throw before anything is listening.
        new Listener(strBindAddress, Integer.parseInt(Config.getPort())).start();
        logger.info("* WatchDog is up");
    }
}
