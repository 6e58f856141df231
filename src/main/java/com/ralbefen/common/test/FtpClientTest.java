/*
 * Opens an FTP control connection to port 21 on one host, logs on with USER and PASS, reads
 * single- or multi-line replies, and can announce a local listening socket with a PORT command.
 * logOn must run first: it calls configureControlPort, and only after that succeeds are the reader
 * `is` and writer `pw` created, which issueFTPCommand, getResponse and setPort rely on.
 * msgReturned holds the latest status text, and getMessage prefixes it with the current time.
 * getResponse turns the final reply line into its first digit, matching the PRELIM to ERROR
 * constants.
 */
package com.ralbefen.common.test;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class FtpClientTest  {

    /**
     * Type characters found at the start of a directory listing line; getFileType returns them as
     * ints.
     */
    public static final char DATASET='-';
    public static final char DIRECTORY='d';
    public static final char LINK='l';

    /**
     * Values of the first digit of an FTP reply code, as returned by getResponse.
     */
    public static final int PRELIM=1;
    public static final int COMPLETE=2;
    public static final int CONTINUE=3;
    public static final int TRANSIENT=4;
    public static final int ERROR=5;

    static final int CONTROLPORT=21;
    static final int DATAPORT=20;

    String userName=new String();
    String password=new String();
    String hostName=new String();
    DataInputStream is=null;
    PrintWriter pw=null;
    int returnCode=0;
    boolean readyToView=false;
    boolean MVS;

    Socket controlSocket;

    boolean controlPortConfigured=false;

    String msgReturned ="CastMail FTP";
  
   
     /**
      * Only stores the settings; no connection is made until logOn.
      */
     FtpClientTest(String hostname,boolean MVS) throws IOException,Exception
      {
        hostName  = hostname;
        this.MVS=MVS;
      }

   public int logOn(String username,String password) throws IOException,Exception
   {
      userName=username;
      this.password=password;   
      configureControlPort();
      // Returns -1 without touching the streams when the socket could not be created; the reason
      // is in msgReturned.
      if (!controlPortConfigured) return(-1);
      is = new DataInputStream(controlSocket.getInputStream());
      pw = new PrintWriter(controlSocket.getOutputStream(), true);
      // Reads the server greeting before sending USER.
      int result=getResponse();      
      issueFTPCommand(new StringBuilder("user ").append(userName).toString());
      result=getResponse();
      // PASS is sent unless the USER reply starts with 5, so the result is the reply to PASS, for
      // example 2 when logged in.
      if (result!=ERROR)
      {
         issueFTPCommand(new StringBuilder("pass ").append(password).toString());
         result=getResponse();
      }
      return(result);
   }

   
   public int issueFTPCommand(String command)  throws IOException,Exception
   {
       if (!controlPortConfigured)
       {
         msgReturned = "Control port has not been configured!";
         return -1;
       }
       // The writer auto-flushes, so println sends the command at once; the returned PRELIM only
       // means it was written.
       pw.println(command);
       return(PRELIM);
   }
  
   public boolean isMVS()
   {
      return(MVS);
   }
   
   public String getMessage()
   {
      Date currentDate = new Date(); 
      DateFormat fd=DateFormat.getTimeInstance();
			String cd=fd.format(currentDate);
			return new StringBuilder(cd).append(" ").append(msgReturned).toString();
   }
   
   /**
    * Returns the final line of a reply; a first line whose fourth character is '-' starts a
    * multi-line reply, which ends at a line of the same code followed by a space. Lines between
    * may hold any text, and LF bytes are dropped.
    */
   public synchronized String getResult() throws IOException
   {
     byte byteRead = 0;
     boolean endOfFile=false;
     StringBuffer lineRead=new StringBuffer();
     String lastLine=new String();
     String firstCode=null;

     try 
     {
       byteRead=is.readByte();
     } catch (EOFException eofx) {   
       endOfFile=true;
     }

     while (!endOfFile)
     {
   
       try
       {
         if ((char)byteRead=='\r')
         {
           String line=lineRead.toString();
           // Only the first line can open a multi-line reply. For "220-Welcome" then "220 Ready",
           // firstCode becomes "220" and reading goes on until the line "220 Ready".
           if (firstCode==null && line.length()>3 && line.charAt(3)=='-')
             firstCode=line.substring(0,3);
           if (firstCode!=null && !(line.startsWith(firstCode) && (line.length()==3 || line.charAt(3)==' ')))
           {
	     lastLine=lineRead.toString();
	     lineRead= new StringBuffer();
             // The line before the final one is kept in lastLine, so for a single-line reply
             // msgReturned ends up as an empty string.
             byteRead=is.readByte();   
           } else {
             endOfFile=true;
           }
         } else {
           // The LF that follows each CR is read at the start of the next line and dropped here.
           if ((char)byteRead!='\n')
             lineRead.append((char)byteRead);  
           byteRead=is.readByte();
         }
       } catch (EOFException eofx) { 
         endOfFile=true;
       }
     }
     msgReturned = lastLine;
     return(lineRead.toString());
   }


   public synchronized int  getResponse() throws IOException
   {
     String lineRead=null;

     lineRead=getResult();
     // An empty final line means the stream ended before any reply text arrived.
     if (lineRead.length()==0) throw new EOFException("Connection closed before a reply was received");

     // For "530 Login incorrect" this gives 5 (ERROR); a non-digit first character gives -1.
     return(Character.digit(lineRead.charAt(0),10));

   }
  
  private void  configureControlPort()
  { 
    try
    {
      controlSocket = new Socket(hostName,CONTROLPORT);
      controlPortConfigured = true;
    } 
    catch (UnknownHostException uhx)
    {
      msgReturned = "Unknow host!"; 
    } 
    catch (IOException iox)
    {
      msgReturned = "IO Port error returned while configuring..."; 
    }
  }

  
   public boolean setPort(ServerSocket serverSocket)
   {
     int localPort    = serverSocket.getLocalPort();
     serverSocket.getInetAddress();
     InetAddress localIP;               
     byte[] addrbytes;           
     short[] addrshorts= new short[4];
 
     try
     { 
       // Uses the control connection's local address when connected, so the server is told the
       // interface it already talks to.
       localIP = controlPortConfigured ? controlSocket.getLocalAddress() : InetAddress.getLocalHost();
     } 
     catch (UnknownHostException uhx)
     {
       msgReturned ="Can't get local IP address: "+uhx;
 return(false);
     } 

     addrbytes = localIP.getAddress();
     for (int i=0;i<=3;i++)
     {
       addrshorts[i]=(short)addrbytes[i];
       // Turns signed bytes into 0 to 255, for example -64 becomes 192.
       if (addrshorts[i]<0) addrshorts[i]+=256;
     } 
 
     pw.println(new StringBuilder("port ").append(addrshorts[0]).append(",").append(addrshorts[1]).append(",").append(addrshorts[2]).append(",").append(addrshorts[3]).append(",").append((localPort & 0xff00)>>8).append(",").append(localPort & 0xff).toString());
     msgReturned = "Serverport configured successfully!";
     return(true);
   }

   private ServerSocket getServerSocketHandle()
   {
     ServerSocket serverSocket=null;

     try
     {
       // Port 0 lets the system choose a free port; a backlog of 1 allows one pending data
       // connection.
       serverSocket= new ServerSocket(0,1); 
     }
     catch (IOException iox)
     {
       msgReturned="Failed to configure server socket!";
       return(null);
     }

     if (!setPort(serverSocket)) 
     {
       msgReturned="Can't set serverport!";
       // The socket is closed when PORT could not be sent, so a null return leaves nothing open.
       try { serverSocket.close(); } catch (IOException closex) { }
       return(null);
     }

     return(serverSocket);

   }
   
   private String getFileNameList(String inLine)
   {
     // Returns the last space-separated token, for example "docs" from "drwxr-xr-x 2 u g 512
     // docs", or an empty string when there is none.
     StringTokenizer st = new StringTokenizer(inLine," ");
     String ns=new String();

     while (st.hasMoreTokens())
     {
       ns=st.nextToken();
     }
     return(ns);
   }

   private int getFileType(String inLine)
   {
     int fileType=0;

     // An empty line and any first character other than '-', 'd' or 'l' give 0; 'd' gives 100.
     if (inLine.length()<=0) return(fileType);

     char c=inLine.charAt(0);

     switch (c)
     {
       case DATASET: fileType=(int)DATASET;
     		   break;
       case DIRECTORY: fileType=(int)DIRECTORY;
		       break;
       case LINK: fileType=(int)LINK;
     }

     return (fileType);
   }

}
