/*
 * A PrintWriter whose println(String) output can be switched off by one flag; only that method
 * checks the flag. setRemote turns output on only when the socket's remote address matches a given
 * string.
 */
package com.ralbefen.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

public class LineWriter extends PrintWriter {
	static Logger logger = Logger.getLogger(LineWriter.class);
    boolean isOutOn = true;
    boolean isLocal = false;
    OutputStream out;
    Socket sock;
    String ip;

    public LineWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
        this.out = out;
    }

    public LineWriter(Socket sock, OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
        this.sock = sock;
        this.out = out;
    }

    /**
     * The socket argument is ignored, and the same holds for setOn.
     */
    public void setOff(Socket sock) {
        this.isOutOn = false;
    }

    public void setOn(Socket sock) {
        this.isOutOn = true;
    }

    @Override
    public void println(String line) {
        if (this.isOutOn == true) {
            super.println(line);
        }
    }
    
    public void setAll(){
        this.isOutOn = true;
    }
    
    public void setLocal(){
        this.isOutOn = false;
    }
    
    /**
     * Needs the socket constructor. InetAddress.toString yields "hostname/address" with an empty
     * host part when no name is known, so ip must include the slash and any host part.
     */
    public void setRemote(String ip){
        logger.info("sock.getLocalInetAddress().toString(): " + sock.getInetAddress().toString());
        logger.info("ip: " + ip );
        
        if ( (sock.getInetAddress().toString()).equals(ip) == true) {
            this.isLocal = false;
            this.isOutOn = true;
        } else {
            this.isOutOn = false;
        }
        
    }
    
    /**
     * An IOException from the socket close skips the stream close; it is logged, not thrown.
     */
    public void setCloseAll(){
        try {
            this.sock.close();
            this.out.close();
        } catch (IOException e) {
			logger.error("",e);
		}
    }
    
}
