/*
 * Writes text messages, each followed by an exception's stack trace, to a log file whose parent
 * directories are created when it is opened. close deletes the file if nothing was written to it.
 */
package com.ralbefen.common.file;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import com.ralbefen.common.util.FileUtil;

/**
 *
 * <p>
 * Title: FileRecord
 * </p>
 *
 */
public class FileRecord{
	PrintWriter	pw;
	File file;

	public FileRecord(String s) throws IOException{
		this(s, false);
	}
	public FileRecord(String s, boolean append) throws IOException{
		file=new File(s);
		// The path in s needs a directory part, because getParentFile returns null for a bare file
		// name.
		file.getParentFile().mkdirs();
		pw=new PrintWriter(new java.io.FileWriter(file, append));
	}
	public void println(String s, Exception e){
		pw.println(s);
		e.printStackTrace(pw);
	}
	public void print(String s, Exception e){
		pw.print(s);
		e.printStackTrace(pw);
	}
	public void close(){
		// Closing first flushes buffered text, so the length check below sees everything written.
		pw.close();
		// 아무것도 기록되지 않은 파일은 지운다
		if(file.length()==0) file.delete();
	}
	public void flush(){
		pw.flush();
	}
	public static void main(String[] args){
		FileRecord fr=null;
		try{
			fr=new FileRecord("D:\\aaa\\jhghgfh\\jjjj\\test.log");
			throw new Exception("예외 발생");
		}catch(Exception e){
			if(fr!=null) fr.println("예외가 발생하였습니다.",e);
			else e.printStackTrace();
		}finally{
			if(fr!=null){
				try{
					fr.close();
					FileUtil.removeDirectory("D:\\aaa");
				}catch(Exception e){}
			}
		}
	}
}
