/*
 * Listens on TCP port 8080 and starts a new LsnrTest thread for each accepted connection,
 * accepting without end.
 */
package com.ralbefen.common.test;

import java.net.ServerSocket;
import java.net.Socket;

public class SocketTest {

    public static void main(String args[]) {
        SocketTest socketTest = new SocketTest();
        socketTest.invokedStandalone = true;
        socketTest.listen();

    }

    /** 
     * 
     * 서버소켓을 열고 소켓 연결을 기다리는 함수 
     */ 
    public void listen(){

        try{
            ServerSocket svrsock = new ServerSocket(8080);
            Socket       csock   = null;

            //Variable for start Message
            System.out.println("Listening textline request...");


            //waiting connection
            while (true){

                // Blocks until a client connects; each handler owns its socket from here on.
                csock = svrsock.accept();
                LsnrTest handler = new LsnrTest(csock);
                handler.start();
            }

        }
        catch(Exception e){
            // Any failure, such as the port already being bound, is printed and ends listening.
            System.err.println("[Listener Manager] Error : " + e);
        }
    }

    private boolean invokedStandalone = false;

}
