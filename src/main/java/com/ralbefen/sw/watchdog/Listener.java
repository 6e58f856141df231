/*
 * Accepts watchdog connections on a port with a backlog of 50, optionally bound to one address.
 * Each accepted socket is passed, with an OS tag taken once from os.name, to a new Broker thread.
 * If the socket cannot be created, the process exits with -1.
 */
package com.ralbefen.sw.watchdog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Listener extends Thread
{
	private static final Logger logger = LoggerFactory.getLogger(Listener.class);
    private ServerSocket    m_ss;
    private String sOs;


    public Listener(String sIp, int iPort)
    {
        // create server socket
        //
        try
        {
            // An empty address binds all local addresses; WatchDogStart passes "" when none is
            // configured.
            if (sIp.trim().length() == 0)
                m_ss = new ServerSocket(iPort, 50);
            else
                m_ss = new ServerSocket(iPort, 50, InetAddress.getByName(sIp));
        }
        catch (IOException ioe)
        {
        	logger.error("===========================================================================");
        	logger.error(" * Cannot create ServerSocket: IP=" + sIp + ", PORT=" + iPort + ": " + ioe.toString());
        	logger.error("===========================================================================");
            System.exit(-1);
        }


        Properties sysProp=System.getProperties();
        // The check ignores case, so "Windows Server" maps to "win"; a name without "win" maps to
        // "unix".
        if(sysProp.getProperty("os.name", "").toLowerCase().indexOf("win") >= 0)
            sOs="win";
        else
            sOs="unix";
    }

    public void run()
    {
        Socket sock;
        // Accept errors are logged and the loop keeps listening.
        while(true)
        {
            try
            {
                // wait for a connection
                //
            	
                sock = m_ss.accept();

            	logger.info("1.accept"+sock);
            	
                // if connected, create a worker thread and start it
                //
                if(sock != null)
                {
                   new Broker(sock,sOs).start();
                }
            }
            catch(Exception e)
            {
            	logger.error(null, e);

            }
        }
    }


}
