package com.ralbefen.sw.lib.comm.sock;

import com.ralbefen.common.io.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a SocketChannel and offers string and object reads and writes over it.
 */
public class ClientSocket extends Thread {

	private static final Logger logger = LoggerFactory.getLogger("failover");	
	/** ClientSocket messages are transferred by SocketChannel */
    public SocketChannel socketChannel = null;

    private java.nio.ByteBuffer buffer = null;
	
    /** constructor */		
    public ClientSocket() {
	}
	
	/** constructor for a channel that is already connected */
    public ClientSocket(SocketChannel socketChannel, int readBufferSize) {
		this.socketChannel = socketChannel ;
		this.buffer = java.nio.ByteBuffer.allocate(readBufferSize);
	}


	/**
	 * The method for issuing a connection request to a server socket.
     * @param String strAddress, destination ip
     * @param int numPort, destination port number
     * @param boolean bIsConfigBlock, configurable block 
     * @param int numReadBufferSize, read buffer size settings
     * @return boolean, If the connection is successful, 'true' is returned. Otherwise 'false' is returned.
	 */ 	
	public boolean connect(String strAddress, int numPort, boolean bIsConfigBlock, int numReadBufferSize){
		InetSocketAddress address = null;
		try{
			address = new InetSocketAddress(InetAddress.getByName(strAddress), numPort);
			socketChannel = SocketChannel.open();
			socketChannel.configureBlocking(bIsConfigBlock);	
			if (socketChannel == null) return false;
			if (!socketChannel.connect(address)) return false;
			buffer = java.nio.ByteBuffer.allocate(numReadBufferSize);
			return true;
		}catch(Exception e){
            logger.error(e.getMessage(), e);
			address = null;
			IOUtil.closeQuietly(socketChannel);
			socketChannel = null;
			return false;
		}		
	}
	

	/** 
	 * return SocketChannel
	 */
	public SocketChannel getSocketChannel(){
		return this.socketChannel;
	}


	/**
     * write message by string.
     * @param String strData, message body to write 
     * @param int numSleepTime, waiting time for Thread.sleep
     * @return int, number of bytes written.
     */
	public int write(String strData, int numSleepTime){		
		int nWrite = -1;		
		try{
			nWrite = socketChannel.write(java.nio.ByteBuffer.wrap(strData.getBytes()));
			Thread.sleep(numSleepTime);
		}catch (Exception e) {
			System.out.println(e);
		}
		return nWrite;
	}
	

	/**
     * write message by an object.
     * @param Object objData, message object to write 
     * @param int numSleepTime, waiting time for Thread.sleep
     * @return int, number of bytes written.
     */
	public int write(Object objData, int numSleepTime){
		int nWrite = -1;
		ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
		try{
			byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(objData);
            objectOutputStream.flush();
            nWrite = socketChannel.write(java.nio.ByteBuffer.wrap(byteArrayOutputStream.toByteArray()));
            Thread.sleep(numSleepTime);
		}catch (Exception e) {
			System.out.println(e);
		}finally {
			IOUtil.closeQuietly(byteArrayOutputStream);
			IOUtil.closeQuietly(objectOutputStream);
		}		
		return nWrite;
	}
	

	/**
     * return message by string.
     * @param int numSleepTime, waiting time for Thread.sleep
     * @return String, A message string.
     */
	public String read(int numSleepTime){
		int byteRead = -1;
		byte[] bytes = null;
		String sRead = "";
		try{
			Thread.sleep(numSleepTime);
			byteRead = socketChannel.read(buffer);			
			if(byteRead == -1){
				return null;
			}else if(byteRead > 0){
				bytes = new byte[buffer.position()];
				buffer.flip();
				buffer.get(bytes);		
				sRead = new String(bytes);
			}
		}catch (Exception e) {
			System.out.println("1.############################");
			System.out.println(e);
			System.out.println("2.############################");
			return null;
		}finally{
			//conduct clear()
			buffer.clear();
		}
		return sRead;
	}


	/**
     * return message by an object
     * @param int numSleepTime, waiting time for Thread.sleep
     * @return Object, a transferred object
     */
	public Object readObject(int numSleepTime){
		int byteRead = 0;
		try{
			Thread.sleep(numSleepTime);
			byteRead = socketChannel.read(buffer);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			if (e instanceof IOException) IOUtil.closeQuietly(socketChannel);
		}
		
		Object obj = null;
		if(byteRead <= 0){
			return null;
		}else{
			buffer.flip();
			InputStream inputStream = null;
			ObjectInputStream objectInputStream = null;
			boolean bIncomplete = false;
			
			try{				
				inputStream = new ByteArrayInputStream(buffer.array(), 0, buffer.limit());
	            objectInputStream = new ObjectInputStream(inputStream);
	            obj = objectInputStream.readObject();
	            
			}catch (EOFException e){
				bIncomplete = true;
			}catch (Exception e){
				System.out.println(e);
			}finally{
				IOUtil.closeQuietly(inputStream);
				IOUtil.closeQuietly(objectInputStream);
				if (bIncomplete) {
					keepPartial();
				} else {
					buffer.clear();
				}
			}
			return obj;
		}		
	}
	

	/**
	 * close the Socket channel.
	 */ 	
	public void close(){
		IOUtil.closeQuietly(socketChannel);
		socketChannel = null;
		if(buffer != null) {
			buffer.clear();
			buffer = null;
		}
	}

	/** keep the received bytes so the next read appends to them, growing the buffer when full */
	private void keepPartial() {
		int numLength = buffer.limit();
		if (numLength == buffer.capacity()) {
			java.nio.ByteBuffer larger = java.nio.ByteBuffer.allocate(buffer.capacity() * 2);
			buffer.rewind();
			larger.put(buffer);
			buffer = larger;
		} else {
			buffer.position(numLength);
			buffer.limit(buffer.capacity());
		}
	}

	public static void closeQuietly(ClientSocket clientSocket) {
        if (null != clientSocket) clientSocket.close();        
    }
}
