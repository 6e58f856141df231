/*
 * Exercises AppendFile by loading local files into byte arrays, writing them into a spool named
 * "Test", copying one entry back to disk, listing entry names, and rebuilding a spool from files
 * left on disk. Errors are caught and logged, not rethrown.
 */
package com.ralbefen.common.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class AppendFileTest
{
    static Logger logger = Logger.getLogger(AppendFileTest.class);

    public static void main(String args[])
    {   
        AppendFileTest start = new AppendFileTest();
        // Only Test2 runs from main; Test1 and Test3 need a call here.
        start.Test2();
    }
    
    /**
     * Reads from a newly initialized spool, so read finds no entry.
     */
    public void Test1(){
        AppendFile afile = new AppendFile();
       
        try{
            // The loaded bytes are discarded; a missing file throws and skips the spool steps.
            loadFile("c:/source/Test.java");
            afile.initSpool("Test");
            logger.info(afile.read("test"));
         }catch(Exception e){
            logger.error("나는게 당연..."+e.toString());
        }
        
    }
    
    /**
     * The spool is not closed, so Test.af and Test.afi remain for Test3 to recover.
     */
    public void Test2(){
        AppendFile afile = new AppendFile();
        byte[] data1;
        byte[] data2;
        byte[] data3;

        try{
        	data1 = loadFile("c:/source/NOVITAS_ORACLE-init.sql");
            data2 = loadFile("c:/source/Test.java");
            data3 = loadFile("c:/source/NOVITAS_ORACLE-schema.sql");
            afile.initSpool("Test");
            // Entries are keyed by the full path string, which read must match exactly; these
            // paths fit in 87 bytes, so recovery yields the same keys.
            afile.write("c:/source/Test.java",data2);
            afile.write("c:/source/NOVITAS_ORACLE-schema.sql",data3);
            // Writes the bytes copied back out of the spool, not the original file, to new.dat.
            writeFile(afile.read("c:/source/Test.java"));
                                    
            logger.info("이번에 다시 쓴다 ");
            // read restored the data pointer, so this entry lands after the schema data instead of
            // over it.
            afile.write("c:/source/NOVITAS_ORACLE-init.sql",data1);
            logger.info("인제 파일을 지울꺼다 ");
            // Names come in Hashtable enumeration order, not write order.
            String a[] = afile.getFileList();
            for(int i =0; i<a.length; i++) logger.info(a[i]);
         }catch(Exception e){
            logger.info("나는게 당연..."+e.toString());
        }
        
    }
    
    /**
     * Expects the files left by Test2.
     */
    public void Test3(){
        AppendFile afile = new AppendFile();
       
        try{
            // Rebuilds the table from index records flagged live, and new writes would append
            // after the existing data.
            afile.recoverSpool("Test");
            String a[] = afile.getFileList();
            for(int i =0; i<a.length; i++) logger.info(a[i]);
         }catch(Exception e){
            logger.error("나는게 당연..."+e.toString());
        }
        
    }
    
    /**
     * available() gives a local file's remaining length, so the whole file is read.
     */
    public byte[] loadFile(String name)throws Exception{
        byte[] rtn = null;
        DataInputStream dis = new DataInputStream(new FileInputStream(name));
        try{
            rtn = new byte[dis.available()];
            dis.readFully(rtn);
        }finally{
            dis.close();
        }
        return rtn;
    }
    
    /**
     * Overwrites new.dat on every call; the directory must exist.
     */
    public void writeFile(byte[] data)throws IOException{
        FileOutputStream fos = new FileOutputStream("c:/source/beast/new.dat");
        try{
            fos.write(data);
        }finally{
            fos.close();
        }
    }
    
}
