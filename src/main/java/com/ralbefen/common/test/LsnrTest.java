/*
 * Serves one accepted socket on its own thread: sends "Hello!!", then prints each received line to
 * the console, pausing five seconds after each one. The loop ends only through an exception, and
 * the socket is closed on every exit path.
 */
package com.ralbefen.common.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

public class LsnrTest extends Thread {

    Socket sock      = null;

    public LsnrTest (Socket sock) {
        this.sock = sock;
    }

    /**
     * Sleeps 5000 ms; an interrupt is swallowed and only cuts the pause short.
     */
    public void lazy(){
        try{
        sleep(5000);
        }catch(Exception e){}
    }

    public void run() {
        String     line     = null;
        BufferedReader in       = null;
        PrintStream out      = null;

        try {

            // set socket read timeout
            sock.setSoTimeout(60000);

            // reading socket
            in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
            // Auto-flush makes the greeting leave as soon as println runs.
            out = new PrintStream(sock.getOutputStream(), true);
            out.println("Hello!!");


            while (true) {
                line = in.readLine();
                System.out.println(line);

                System.out.println("wait");
                lazy();
                System.out.println("Wake up");

                // At end of stream readLine gives null, which is still printed and followed by the
                // pause before this exception ends the loop. A read that waits 60 s also ends it,
                // as a timeout IOException.
                if (line == null) {
                    throw new IOException("uhaha");
                }
            }

        } catch (IOException e) {
            System.err.println("[LsnrTest] IOError : " + e);
        } catch (Exception e) {
            System.err.println("[LsnrTest] Error : " + e);
        } finally
        {
            try{ sock.close();} catch(IOException e){}
        }

    }

}
