/*
 * Runs a one-off download through FtpClient: logs on, fetches a remote file into memory with mode
 * "I", writes the bytes to a local file, and echoes them to standard output when getFile does not
 * return -1.
 */
package com.ralbefen.common.test;

import com.ralbefen.common.net.FtpClient;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class FtpTest{

    public FtpTest() {
        super();
    }

    public void getTest()
    {
        try
        {
            FtpClient ftpclient = new FtpClient("ftp.host.example", false);
            ftpclient.logOn("ftpuser", "PASSWORD");
            ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
            int rtn = ftpclient.getFile("/webdata1/ftpuser/new_service/data/notice/233",buf, "I");
            FileOutputStream fout = new FileOutputStream("d:\\xx.html");
            
            // The local file is written whatever getFile returned.
            fout.write(buf.toByteArray());
            fout.close();
            if(rtn != -1) System.out.write(buf.toByteArray());
            // Waits for one byte on standard input before returning.
            System.in.read();
        }
        catch(Exception ioe)
        {
            ioe.printStackTrace();
        }
    }

    public static void main(String[] args) 
    {
        FtpTest testapp = new FtpTest();
        testapp.getTest();
    }

}
