package com.ralbefen.common.io;

import com.ralbefen.common.util.Queue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps each write as a separate chunk in a queue until writeTo sends them out; count is the
 * number of bytes still queued.
 */
public class ByteBufferOutputStream extends OutputStream {

	 Queue buffer=null;
	 int count=0;

	 public ByteBufferOutputStream(){
	 	buffer = new Queue();
	 }
	/**
	 * print 로 입력받은 String 값을 출력스트림에 기록한다.
	 * 
	 * @param str 출력할 String 객체
	 */

	public void print(String str) {
		// Encodes with the platform default charset.
		byte[] buf = str.getBytes();

		write(buf, 0, buf.length);
	}

	/**
	 * 1바이트 출력스트림에 기록한다.
	 * 
	 * @param b 출력할 byte
	 */
	public synchronized void write(int b) {
		count++;
		byte[] buf = new byte[1];
		buf[0] =(byte) b;
		buffer.appendNode(buf);
	}

	/**
	 * byte 출력스트림에 기록한다.
	 * 
	 * @param b 출력할 byte[] 객체
	 */
	public synchronized void write(byte[] b) {
	  count += b.length;
		// A copy of the caller's array is queued here, like the offset write
		// below.
		buffer.appendNode(b.clone());
	}

	/**
	 * byte 출력스트림에 기록한다.
	 * 
	 * @param b 출력할 byte[] 객체
	 * @param off b 의 시작위치
	 * @param len 출력할 길이
	 */
	
	public synchronized void write(byte b[], int off, int len) {
		count += len;
		// Only the requested slice is copied, so later changes to the caller's array do not alter
		// queued data.
		byte[] newbuf = new byte[len];
		System.arraycopy(b,off,newbuf,0,len);
		buffer.appendNode(newbuf);
	}

	/**
	 * 출력할 데이터를 out 출력스트림에 기록한다.
	 * 
	 * @param out 기록할 출력스트림 객체
	 * @exception IOException
	 */
	
	public synchronized void writeTo(OutputStream out) throws IOException {
		// Sends only the chunks queued when the call starts and lowers count by each one's length.
		int row = buffer.getSize();
		byte[] rowdata;
			
		for(int i=0; i<row; i++){
			rowdata = (byte[])buffer.deQueue();
			count -= rowdata.length;	
			out.write(rowdata);
		}
		
	}

	/**
	 * 출력 스트림의 데이터를 모두지운다.
	 */
	
	public synchronized void reset() {
	  count = 0;
	  buffer.clear();
	}

	/**
	 * 출력 스트림의 사이즈를 반환한다.
	 * 
	 * @return size ByteBufferOutputStream 에 쌓인 크기
	 */

	public int size(){
		return count;
	}
}
