package com.ralbefen.sw.lib.comm.sock;

import com.ralbefen.common.io.IOUtil;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class ServerSocket extends Thread {

	ServerSocketChannel ssc = null;
	java.util.List socketList = null;
	java.nio.ByteBuffer buffer = null;

	/**
	 * Server Socket open method.
     * @param String strAddress, local ip to bind
     * @param int numPort, local port number to bind
     * @param boolean bIsConfigBlock, configurable block 
     * @param int numReadBufferSize, read buffer size settings
	 */ 	
	public boolean open(String strAddress, int numPort, boolean bIsConfigBlock, int numReadBufferSize){
		try{
			ssc = ServerSocketChannel.open();
			InetSocketAddress address = new InetSocketAddress(strAddress, numPort);
			System.out.println("ip = " + address.getAddress());
			ssc.configureBlocking(bIsConfigBlock);
			ssc.socket().bind(address);
			buffer = java.nio.ByteBuffer.allocate(numReadBufferSize);
			return true;
		}catch(Exception e){
			System.out.println(e);
			return false;
		}
	}
	

	/**
	 * Server Socket accept method.
     * @param int numSleepTime, waiting time for Thread.sleep
     * @param boolean bIsConfigBlock, configurable block 
	 */ 	
	public SocketChannel accept(int numSleepTime, boolean bIsConfigBlock){
		SocketChannel socketChannel = null;
		try{
			Thread.sleep(numSleepTime);
			socketChannel = ssc.accept();
			if(socketChannel != null){
				socketChannel.configureBlocking(bIsConfigBlock);
			}
		}catch(Exception e){
			System.out.println(e);
		}
		return socketChannel;
	}
	

	/**
	 * close a Server Socket channel.
	 */ 	
	public void close(){
		IOUtil.closeQuietly(ssc);		
		if(buffer != null) {
			buffer.clear();
			buffer = null;
		}
	}
	
	public static void closeQuietly(ServerSocket serverSocket) {
        if (null != serverSocket) serverSocket.close();        
    }
}
