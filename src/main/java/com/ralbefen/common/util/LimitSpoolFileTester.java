/*
 * Drives LimitSpoolFile by hand: Test1 fills a keyed spool from ten threads, Test2 and Test5
 * recover an existing spool and list or read it, Test3 empties one, and Test4 checks the
 * duplicate, overwrite and read paths. Each test catches and logs its own exceptions, and main
 * runs only Test5.
 */
package com.ralbefen.common.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class LimitSpoolFileTester {
	static Logger logger = Logger.getLogger(LimitSpoolFileTester.class);

	/**
	 * Writes 1000 records named name + 0 through name + 999 with the same payload, logging each
	 * failure, such as a duplicate name or a full spool, and carrying on; isEnd turns true once
	 * all attempts are done.
	 */
	public class WriteThread extends Thread {
		private LimitSpoolFile file = null;
		private byte[] data = null;
		private String name = null;
		public boolean isEnd = false;

		public WriteThread(LimitSpoolFile file, String name, byte[] data) {
			this.file = file;
			this.name = name;
			this.data = data;
		}

		@Override
		public void run() {
			for(int i = 0 ; i < 1000 ; i++) {
				try {
					this.file.write(this.name + i, this.data);
				}
				catch(Exception e) {
					logger.error("WriteThread.run(): " + e.toString());
				}
			}
			this.isEnd = true;
		}
	}

	public void Test1() {
		LimitSpoolFile file = new LimitSpoolFile();
		try {
			byte[] data = loadFile("source.txt");
			file.initSpool("Test", LimitSpoolFile.FILE_SYSTEM);

			// The ten threads share one spool, and because write is synchronized, their writes run
			// one at a time.
			for(int i = 0; i < 10 ; i++) {
				WriteThread t = new WriteThread(file, "Thread" + i, data);
				t.start();
			}
		}
		catch(Exception e) {
			logger.error(e.toString());
		}
	}

	public void Test2() {
		LimitSpoolFile file = new LimitSpoolFile();
		int i = 0;
		PrintWriter out = null;

		try {
			out = new PrintWriter(new FileWriter("filelist.txt", false), false);
			file.recoverSpool("Test", LimitSpoolFile.FILE_SYSTEM);
			String[] list = file.getFileList();

			// After the loop, i equals the number of names, which is the count that gets logged.
			for(i = 0 ; i < list.length; i++) {
				out.println(list[i]);
			}
			out.flush();

			logger.info("Total File Count: " + i);
		}
		catch(Exception e) {
			logger.error(e.toString());
		}
		finally {
			if(out != null) {
				out.close();
			}
		}
	}

	public void Test3() {
		LimitSpoolFile file = new LimitSpoolFile();
		int i = 0;

		try {
			file.recoverSpool("Test", LimitSpoolFile.FILE_SYSTEM);
			// clear deletes Test.fs and reopens an empty one under the same name.
			file.clear();
		}
		catch(Exception e) {
			logger.error(e.toString());
		}
	}

	public void Test4() {
		LimitSpoolFile file = new LimitSpoolFile();

		try {
			byte[] data = loadFile("d:/sample/source.txt");
			file.initSpool("Test", LimitSpoolFile.FILE_SYSTEM);

			file.write("test", data);
			// The second write under the same name is expected to throw "File Already Exists"; the
			// overwrite that follows must not throw.
			try {
				file.write("test", data);
			}
			catch(Exception e) {
				logger.error("나는게 당연..." + e.toString());
			}

			byte[] data2 = loadFile("d:/sample/source2.txt");
			try {
				file.overwrite("test", data2);
			}
			catch(Exception e) {
				logger.error("나면 안된다..." + e.toString());
			}

			byte[] rtn = file.read("test");
			FileOutputStream fos = new FileOutputStream("d:/sample/aaa.txt", false);
			try {
				fos.write(rtn);
			}
			finally {
				fos.close();
			}
		}
		catch(Exception e) {
			logger.error(e.toString());
		}
	}

	public void Test5(String filePath){
		
		LimitSpoolFile file = new LimitSpoolFile();
		try{
			// The loaded bytes are discarded, so this call only fails early if the path cannot be
			// read; recoverSpool then opens filePath with ".fs" appended.
			loadFile(filePath);
			
			file.recoverSpool(filePath , LimitSpoolFile.FILE_SYSTEM);
			
			byte[] rtn = file.read("1180685451038286258");
			
			logger.info( rtn.toString() );
			
		}catch(Exception e){
			logger.error("" , e);
		}
	}
	
	/**
	 * Sizes the buffer from available(), then readFully fills it and throws EOFException if fewer
	 * bytes arrive.
	 */
	public byte[] loadFile(String name) throws Exception {
		byte[] rtn = null;
		DataInputStream dis = null;

		try {
			dis = new DataInputStream(new FileInputStream(name));
			rtn = new byte[dis.available()];
			dis.readFully(rtn);
		}
		finally {
			if(dis != null) {
				dis.close();
			}
		}

		return rtn;
	}

	public static void main(String[] args) {
		LimitSpoolFileTester start = new LimitSpoolFileTester();
		
		String path = "C:/고객사/예시회사/0000000000003321180685080260128.fs";
		
		start.Test5( path );
	}
}
