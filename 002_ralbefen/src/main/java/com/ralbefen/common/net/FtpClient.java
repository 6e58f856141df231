/*
 * Implements an active-mode FTP client over one control connection. logOn opens port 21 on the
 * host and must run first, since issueFTPCommand refuses commands until the control socket exists.
 * Each transfer opens a local ServerSocket, sends its address with PORT, reads that reply, sends
 * TYPE and STOR, RETR or LIST, then accepts the server's inbound data connection and reads the
 * final reply once the data socket is closed. Every reply passes through getResponse, which throws
 * FtpException on 5xx. Uploads throw on failure; the other operations return -1 and leave a
 * description in msgReturned.
 */
package com.ralbefen.common.net;

import com.ralbefen.common.io.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpClient {
	private static final Logger logger = LoggerFactory.getLogger(FtpClient.class);
    // Constants used for property checking
    private static final char DATASET = '-';
    private static final char DIRECTORY = 'd';
    private static final char LINK = 'l';

    // Codes for the various connection states
    private static final int PRELIM = 1; // Server command well received, awaiting next command
    private static final int COMPLETE = 2; // Server command well received, current command complete
    private static final int CONTINUE = 3; // Server command well received, additional info required
    private static final int TRANSIENT = 4; // Server reports error, possibly due to a temporary condition
    private static final int ERROR = 5; // Server reports enduring error

    // Server ports
    private static final int CONTROLPORT = 21;
    private static final int DATAPORT = 20;

    private String userName = new String();
    private String password = new String();
    private String hostName = new String();
    /**
     * Control-connection reader and writer, created in logOn and released in close.
     */
    private DataInputStream inputStream = null;
    private PrintWriter printWriter = null;
    private int returnCode = 0;
    private boolean readyToView = false;
    /**
     * Stored from the constructor and exposed only through isMVS.
     */
    private boolean MVS;
    private Socket controlSocket;
    /**
     * Set once the control socket is open; issueFTPCommand checks it before writing.
     */
    private boolean controlPortConfigured = false;
    /**
     * Holds the latest status text: failure descriptions, success notes, and the last continuation
     * line kept by getResult.
     */
    private String msgReturned = "NeuroAgent FTP";


    public FtpClient(String hostname, boolean MVS) {
        hostName = hostname;
        this.MVS = MVS;
    }

    /**
     * Opens the control socket, reads the server greeting, then sends USER and PASS, reading one
     * reply after each. The greeting must be read before USER, or each later reply would be paired
     * with the wrong command. A 5xx reply, for example a rejected password, arrives as
     * FtpException from getResponse.
     */
    public void logOn(String username, String password) throws FtpException, IOException, Exception {
        // Define the control port socket

    	try {
    		userName = username;
    		this.password = password;

    		configureControlPort();

    		// Fetch input and output streams to talk back and forth across the socket
    		inputStream   = new DataInputStream(controlSocket.getInputStream());
    		printWriter    = new PrintWriter(controlSocket.getOutputStream(), true);

    		// Shake hands
    		getResponse();

    		// Log in
    		issueFTPCommand("user " + userName);
    		getResponse();
    		issueFTPCommand("pass " + password);
    		getResponse();
    	}catch (FtpException ftpx) {
            throw ftpx;
    	}catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns 0 unless an exception occurs, in which case it returns -1. Because getResponse
     * throws only on 5xx, a 4xx reply still returns 0.
     */
    public int makeDir(String dirName) {
        try {
            issueFTPCommand("mkd " + dirName);
            getResponse();
        } catch (FtpException ftpex) {
            return -1;
        } catch (IOException iox) {
            return  -1;
        }catch (Exception ex) {
            return  -1;
        }
        return  0;
    }

    /**
     * Same pattern as makeDir: -1 on a 5xx reply or an I/O failure, otherwise 0.
     */
    public int changeDir(String dirName) {
        try {
            issueFTPCommand("cwd " + dirName);
            getResponse();
        } catch (FtpException ftpex) {
            return -1;
        } catch (IOException iox) {
            return  -1;
        }catch (Exception ex) {
            return  -1;
        }
        return  0;
    }

    /**
     * Runs a full LIST exchange on its own data connection and parses the size from the first
     * listing line. Port 0 lets the system pick a free local port. The first getResponse consumes
     * the reply to the PORT command sent by setPort. LIST must then answer with 1xx, or -1 is
     * returned.
     */
    public long getFileSize(String fileName) {
        boolean endOfFile = false;
        byte    byteRead  = 0;
        String  lineRead  = "";
        StringBuffer    lineBuffer  = new StringBuffer();
        DataInputStream dis         = null;

        // Create a client socket for the returning data and a listener
        // serve socket to make sure there is a positive return from the host
        Socket          clientSocket = null;
        ServerSocket    serverSocket = null;

        // Define the server socket and bind it to the port
        try {
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            msgReturned = "Could not serverport get port for listening:  " + e;
            return -1;
        }

        if(!setPort(serverSocket)) {
            msgReturned = "Can't set serverport!";
            return -1;
        }

        try {
            getResponse();
            issueFTPCommand("list " + fileName);
            if (getResponse() != PRELIM) {
                IOUtil.closeQuietly(serverSocket);
                return -1;
            }
        } catch (IOException iox) {
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }catch (Exception ex) {
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }

        // Open a socket
        try {
            // The server connects to the port announced by PORT; accept blocks without a timeout
            // here.
            clientSocket = serverSocket.accept();
            try {
                dis = new DataInputStream(clientSocket.getInputStream());
            } catch(IOException ex) {
            	logger.error("", ex);
            	IOUtil.closeQuietly(clientSocket);
            	IOUtil.closeQuietly(serverSocket);
            	return -1;
            }
        } catch (IOException e) {
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }

        try {
            byteRead = dis.readByte();
        }
        catch (EOFException eofx) {
            endOfFile  = true;
        }
        catch (IOException e) {
        }

        while(!endOfFile) {
            try {
                // The '\r' is appended before the loop stops, so only the first line is kept, with
                // its carriage return.
                if ((char)byteRead == '\r') {      // end of string found
                    endOfFile = true;
                }

                lineBuffer.append((char)byteRead);
                byteRead = dis.readByte();
            }
            catch (EOFException eofx) {
                endOfFile = true;
            }
						catch (IOException ex) {
								IOUtil.closeQuietly(clientSocket);
								IOUtil.closeQuietly(serverSocket);
								return -1;
						}
        }

        // Closing the data connection before reading lets the server finish the listing and send
        // its completion reply, which getResponse consumes here.
        IOUtil.closeQuietly(dis);
        IOUtil.closeQuietly(clientSocket);
        IOUtil.closeQuietly(serverSocket);
        try {
            getResponse();
        } catch (Exception ex) {
            return -1;
        }

        // StringTokenizer treats runs of spaces as one separator. For "-rw-r--r-- 1 owner group
        // 1234 Jan 1 a.txt\r", the loop skips four tokens and the fifth, "1234", is returned.
        StringTokenizer tokenizer = new StringTokenizer(lineBuffer.toString(), " ");
        String sizeText = new String();

        for (int i=0; i<4; i++) {                                           // get rid of the useless first 4 tokens
            sizeText = tokenizer.nextToken();
        }
        sizeText = tokenizer.nextToken();

        return Long.parseLong(sizeText);
    }

    /**
     * Reads one complete reply from the control stream and returns its final line. For
     * "230-Welcome\r\n230 Ready\r\n", the first line has '-' at index 3, so it is saved and the
     * loop continues; "230 Ready" ends the reply. The method returns "230 Ready" and msgReturned
     * gets "230-Welcome". Each line needs at least four characters before its '\r'.
     */
    public synchronized String getResult() throws IOException {
        byte byteRead = 0;
        boolean endOfFile = false;
        StringBuffer lineRead = new StringBuffer();
        String lastLine = new String();

        //get first return code of control port
        try {
            byteRead = inputStream.readByte();
        }
        catch (EOFException eofx) {
            endOfFile  = true;
        }

        while(!endOfFile) {
            try {
                // Handle messages that return over multiple lines.
                // Last line will not have a "-" after 3 character return code.
                // A "-" after the 3 character return code signals multiple line.
                if ((char)byteRead == '\r') {
                    if (lineRead.charAt(3) == '-') {
                        lastLine = lineRead.toString();
                        lineRead    = new StringBuffer();
                        // Moves past the '\r'. The '\n' read here is then skipped by the else
                        // branch on the next pass.
                        byteRead    = inputStream.readByte(); // Read past the line break
                    }
                    else {
                          // The final '\n' stays unread in the stream; the next call drops it,
                          // because '\n' is never appended.
                          endOfFile = true;
                    }
                }
                else {
                    if((char)byteRead != '\n') {
                      lineRead.append((char)byteRead);
                    }
                    byteRead = inputStream.readByte();
                }
            }
            catch (EOFException eofx) {
                endOfFile = true;
            }
        }
        msgReturned = lastLine;
        return lineRead.toString();
    }

    /**
     * Reads a reply and returns its first digit: "150 Opening" gives 1 (PRELIM), "226 Done" gives
     * 2. Only class 5 throws; 4xx replies are returned to the caller.
     */
    public synchronized int getResponse() throws FtpException, IOException {
    	int majorcode = 0;
    	String msg = null;

    	msg = getResult();
    	logger.debug("[RCV]"+msg);

    	// Character.digit returns -1 when the first character is not a decimal digit.
    	majorcode = Character.digit(msg.charAt(0), 10);
        if (majorcode == ERROR) {
        	throw new FtpException(msg);
        }

        return majorcode;
    }

    /**
     * Classifies a reply string the caller has already read, with the same rule as getResponse but
     * without reading the socket.
     */
    public synchronized int getResponse(String message) throws FtpException, IOException {
    	int majorcode = 0;

    	majorcode = Character.digit(message.charAt(0), 10);
        if (majorcode == ERROR) {
        	throw new FtpException(message);
        }

        return majorcode;
    }

    /**
     * Opens the control socket and maps host lookup and I/O failures to FtpException. It sets the
     * flag that issueFTPCommand requires.
     */
    private void configureControlPort() throws FtpException, IOException, Exception {
        try {
            controlSocket = new Socket(hostName, CONTROLPORT);
            controlPortConfigured = true;
        }
        catch (UnknownHostException uhx) {
            throw new FtpException("Unknown Host " + uhx.toString());
        } catch (IOException iox) {
            throw new FtpException("IO Port error returned while configuring...");
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * FTP commands end with CRLF. print does not trigger PrintWriter's autoflush, which fires only
     * on println, printf and format, so the explicit flush sends the command immediately.
     */
    private void issueFTPCommand(String command) throws FtpException, IOException, Exception {
        if (!controlPortConfigured) {
            throw new FtpException("Control socket has not been configured");
        }

        // Keep the password out of the log
      	logger.debug("[SND]" + (command.startsWith("pass ") ? "pass ****" : command));
        printWriter.print(command + "\r\n");
        printWriter.flush();
    }

    private boolean isMVS() {
        return MVS;
    }

  /**
   * Prefixes msgReturned with the current time, formatted by the default-locale time format.
   */
  private String getMessage(){
    Date currentDate        = new Date();
    DateFormat dateFormat   = DateFormat.getTimeInstance();
    String dateText         = dateFormat.format(currentDate);

    return dateText + " " + msgReturned;
  }

  /**
   * Sends a PORT command with the local host address and the listening port as six decimal fields,
   * and does not read the reply; each caller's next getResponse consumes it. Port 50000 is sent as
   * 195,80, because 50000 >> 8 = 195 and 50000 & 0xFF = 80, and 195*256+80 = 50000. Returns false
   * only when the local address cannot be resolved.
   */
  private boolean setPort(ServerSocket serverSocket) {
    int localPort = serverSocket.getLocalPort();
    InetAddress ia = serverSocket.getInetAddress();

    // Find the local name
    InetAddress localIP;
    try {
        localIP = InetAddress.getLocalHost();
    } catch (UnknownHostException uhx) {
        msgReturned = "Can't get local IP address: " + uhx;
        return false;
    }

    // Only the first four address bytes are used, as an IPv4 dotted quad.
    byte[] addrbytes = localIP.getAddress();
    short[] addrshorts = new short[4];
    // Convert bytes to shorts
    for (int i = 0; i <= 3; i++) {
        addrshorts[i] = (short)addrbytes[i];
        if (addrshorts[i] < 0)
            addrshorts[i] += 256;
    }

    // Tell the FTP server what port to use

    logger.debug("[SND]port " + addrshorts[0] + "," + addrshorts[1]
        + "," + addrshorts[2] + "," + addrshorts[3] + ","
        + ((localPort & 0xFF00)>>8) + "," + (localPort & 0xFF));

    printWriter.print("port " + addrshorts[0] + "," + addrshorts[1]
        + "," + addrshorts[2] + "," + addrshorts[3] + ","
        + ((localPort & 0xFF00)>>8) + "," + (localPort & 0xFF) + "\r\n");
    printWriter.flush();

    return true;
  }

  /**
   * Creates a listening socket on a free port with a backlog of 1 and announces it with PORT.
   * Returns null and sets msgReturned on failure.
   */
  private ServerSocket getServerSocketHandle() {
        ServerSocket serverSocket = null;
        // Define the server socket and bind it to the port
        try {
            serverSocket = new ServerSocket(0, 1);
        } catch (IOException iox) {
            msgReturned = "Failed to configure server socket!";
            return null;
        }

        if(!setPort(serverSocket)) {
            msgReturned = "Can't set serverport!";
            return null;
        }
        return serverSocket;
  }

  /**
   * Uploads localDir + localFile to remoteDir + localFile. The strings are joined directly, so
   * each directory needs its trailing separator: "/in/" + "a.txt" gives "/in/a.txt". Any failure
   * is thrown as FtpException.
   */
  public void upLoad(String remoteDir, String localDir, String localFile, String fileType) throws IOException, Exception, FtpException {
  			ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(0, 1);
        } catch (IOException e) {
		    throw new FtpException("Can't get serverport for listening: " + e);
    	}

    	if(!setPort(serverSocket)) {
            throw new FtpException("Can't set serverport!");
        }

        int result = 0;
        try {
            // Consumes the PORT reply, then sets the transfer type and sends STOR, which should
            // answer 1xx before the data connection opens.
            getResponse();
            issueFTPCommand("type " + fileType);
            getResponse();

            issueFTPCommand("stor " + remoteDir + localFile);
            getResponse();
        } catch (FtpException ftpx) {
            IOUtil.closeQuietly(serverSocket);
            throw ftpx;
        } catch (IOException iox) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Can't issue a FTP command: " + iox.toString());
        }catch (Exception ex) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Can't issue a FTP command: " + ex.toString());
        }
        // Wait at most 30 seconds for the data connection
        Socket clientSocket = null;
        try {
        		// accept throws after 30000 ms; the timeout is reported through the
        		// InterruptedIOException catch below.
        		serverSocket.setSoTimeout(30000);
            clientSocket = serverSocket.accept();
        } catch(InterruptedIOException iox) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + iox.toString());
        }catch(IOException e) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + e.toString());
        }

        RandomAccessFile inFile = null;
        try {
            OutputStream clientOutput = clientSocket.getOutputStream();
            byte buffer[] = new byte[4096];
            int byteRead = 0;

            inFile = new RandomAccessFile(localDir + localFile, "r");

            // transfer the data
            while((byteRead = inFile.read(buffer)) != -1) {
                clientOutput.write(buffer, 0, byteRead);
            }

            // The data socket must be closed before getResponse: the server treats the close as
            // the end of the file, and only then sends the completion reply.
            IOUtil.closeQuietly(inFile);
            IOUtil.closeQuietly(clientOutput);
          	IOUtil.closeQuietly(clientSocket);

            getResponse();

        } catch (IOException  iox) {
            throw new FtpException("IO Exception error during file transfer...");
        } catch (Exception ex) {
            throw new FtpException("Exception error during file transfer...");
        } finally {
            IOUtil.closeQuietly(inFile);
            IOUtil.closeQuietly(clientSocket);
            IOUtil.closeQuietly(serverSocket);
        }
        IOUtil.closeQuietly(serverSocket);
  }

  /**
   * Same exchange as the file upload, but the whole byte array is written in one call.
   */
  public void upLoad(String remoteDir, String filename, byte[] buf, String fileType) throws IOException, Exception, FtpException {
			ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(0, 1);
        } catch (IOException e) {
        	throw new FtpException("Can't get serverport for listening: " + e);
    	}

    	if(!setPort(serverSocket)) {
            throw new FtpException("Can't set serverport!");
        }

        int result = 0;
        try {
            getResponse();
            issueFTPCommand("type " + fileType);
            getResponse();

            issueFTPCommand("stor " + remoteDir + filename);
            getResponse();
        } catch (FtpException ftpx) {
            IOUtil.closeQuietly(serverSocket);
            throw ftpx;
        } catch (IOException iox) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Can't issue a FTP command: " + iox.toString());
        }catch (Exception ex) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Can't issue a FTP command: " + ex.toString());
        }
        // Wait at most 30 seconds for the data connection
        Socket clientSocket = null;
        try {
        		serverSocket.setSoTimeout(30000);
            clientSocket = serverSocket.accept();
        } catch(InterruptedIOException iox) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + iox.toString());
        }catch(IOException e) {
            IOUtil.closeQuietly(serverSocket);
            throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + e.toString());
        }

        try {
            OutputStream clientOutput = clientSocket.getOutputStream();

            clientOutput.write(buf, 0, buf.length);

            IOUtil.closeQuietly(clientOutput);
          	IOUtil.closeQuietly(clientSocket);

            getResponse();

        } catch (IOException  iox) {
            throw new FtpException("IO Exception error during file transfer...");
        } catch (Exception ex) {
            throw new FtpException("Exception error during file transfer...");
        } finally {
            IOUtil.closeQuietly(clientSocket);
            IOUtil.closeQuietly(serverSocket);
        }

        IOUtil.closeQuietly(serverSocket);
  }

    /**
     * Downloads remoteFile into localFile, or prints it to standard output when listOnly is set.
     * Returns 1 on success and -1 on failure, with the reason in msgReturned. getFileSize first
     * runs a separate LIST exchange, and its result does not stop the download.
     */
    public int downLoad(String remoteFile, String localFile, boolean listOnly, String fileType) {
        int BLOCKSIZE = 1024;
        long fileSize = getFileSize(remoteFile);

        ServerSocket serverSocket = null;
        // Define the server socket and bind it to the port
        try {
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            msgReturned = "Could not serverport get port for listening:  " + e;
            return -1;
        }

        if(!setPort(serverSocket)) {
            msgReturned = "Can't set serverport!";
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }

        int result = 0;
        // A 5xx reply to TYPE or RETR arrives as FtpException from getResponse and is handled by
        // the catch below, which returns -1.
        try {
            getResponse();
            issueFTPCommand("type " + fileType);
            getResponse();
            issueFTPCommand("retr " + remoteFile);
            result = getResponse();
        } catch (IOException iox) {
            msgReturned = "Can't issue a FTP command: " + iox;
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }catch (Exception ex) {
            msgReturned = "Can't issue a FTP command: " + ex;
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }

        if(result != ERROR){
          Socket clientSocket = null;
          try {
              // accept waits at most 100000 ms, or 100 seconds, for the server to connect.
              serverSocket.setSoTimeout(100000);
              clientSocket = serverSocket.accept();
          } catch(InterruptedIOException iox) {
              msgReturned = "Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + iox;
              IOUtil.closeQuietly(serverSocket);
              return -1;
          }catch(IOException e) {
              msgReturned = "Server socket failed to accept: " + serverSocket.getLocalPort() + ", " + e;
              IOUtil.closeQuietly(serverSocket);
              return -1;
          }

          try {
            InputStream clientInput = clientSocket.getInputStream();
            byte buffer[] = new byte[BLOCKSIZE];
            int byteRead = 0;

            if (listOnly) {
                logger.info("\n========== Listing of " + remoteFile + " ==========\n");
                while((byteRead = clientInput.read(buffer)) != -1) {
                  System.out.write(buffer, 0, byteRead);
                }
                logger.info("\n========== End of listing ==========\n");
            } else {
              // Mode "rw" does not truncate an existing file, so the length is reset to zero
              // first.
              RandomAccessFile outFile = new RandomAccessFile(localFile, "rw");
              try {
                outFile.setLength(0);
                while((byteRead = clientInput.read(buffer)) != -1) {
                  outFile.write(buffer, 0, byteRead);
                  // Prints one dot to standard output per block received, up to BLOCKSIZE bytes
                  // each.
                  System.out.print(".");
                }
              } finally {
                IOUtil.closeQuietly(outFile);
              }
            }

            // Closing the data side first lets the server send its transfer-complete reply, which
            // is read next.
            IOUtil.closeQuietly(clientInput);
            IOUtil.closeQuietly(clientSocket);

            try {
                result = getResponse();
                if (result != ERROR)
                    msgReturned = "Download of '" + remoteFile + "' was successful!";
            }catch (IOException  iox) {
                msgReturned = "IO Exception error during file transfer...";
                IOUtil.closeQuietly(serverSocket);
                return -1;
            }catch (Exception ex) {
                msgReturned = "Exception error during file transfer...";
                IOUtil.closeQuietly(serverSocket);
                return -1;
            }
          } catch (IOException e) {
              e.printStackTrace();
              msgReturned = "IO Exception error during file transfer...";
              IOUtil.closeQuietly(clientSocket);
              IOUtil.closeQuietly(serverSocket);
              return -1;
          }

          IOUtil.closeQuietly(serverSocket);
        }
        else {
            msgReturned = "Error in downloading '" + remoteFile + "'";
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }
        return 1;
    }
    /**
     * Same flow as downLoad, but the data is appended to the caller's ByteArrayOutputStream. The
     * stream is not reset first, so earlier contents stay in front.
     */
    public int getFile(String remoteFile, ByteArrayOutputStream bufstream, String fileType) {
      int BLOCKSIZE = 1024;
      long fileSize = getFileSize(remoteFile);

      ServerSocket serverSocket = null;
      // Define the server socket and bind it to the port
      try {
          serverSocket = new ServerSocket(0);
      } catch (IOException e) {
          msgReturned = "Could not serverport get port for listening:  " + e;
          logger.info("FtpClient: " + msgReturned);
          return -1;
      }

      if(!setPort(serverSocket)) {
          logger.info("FtpClient: " + msgReturned);
          msgReturned = "Can't set serverport!";
          IOUtil.closeQuietly(serverSocket);
          return -1;
      }

      int result = 0;
      try {
          getResponse();
          issueFTPCommand("type " + fileType);
          getResponse();
          issueFTPCommand("retr " + remoteFile);
          result = getResponse();
      } catch (IOException iox) {
          msgReturned = "Can't issue a FTP command: " + iox;
          IOUtil.closeQuietly(serverSocket);
          return -1;
      }catch (Exception ex) {
          msgReturned = "Can't issue a FTP command: " + ex;
          IOUtil.closeQuietly(serverSocket);
          return -1;
      }

      if(result != ERROR){
        Socket clientSocket = null;
        try {
            serverSocket.setSoTimeout(100000);
            clientSocket = serverSocket.accept();
        } catch(InterruptedIOException iox) {
            msgReturned = "Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + iox;
            logger.info("FtpClient: " + msgReturned);
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }catch(IOException e) {
            msgReturned = "Server socket failed to accept: " + serverSocket.getLocalPort() + ", " + e;
            logger.info("FtpClient: " + msgReturned);
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }

        try {
          InputStream clientInput = clientSocket.getInputStream();
          byte buffer[] = new byte[BLOCKSIZE];
          int byteRead = 0;

          // Reads blocks until the server closes the data connection, which in stream mode marks
          // the end of the file.
          while((byteRead = clientInput.read(buffer)) != -1) {
            bufstream.write(buffer, 0, byteRead);
            System.out.print(".");
          }
          IOUtil.closeQuietly(clientInput);
          IOUtil.closeQuietly(clientSocket);

          try {
              result = getResponse();
              if (result != ERROR) {
                  msgReturned = "Download of '" + remoteFile + "' was successful!";
                  logger.info("FtpClient: " + msgReturned);
              }
          }catch (IOException  iox) {
              msgReturned = "IO Exception error during file transfer...";
              logger.info("FtpClient: " + msgReturned);
              IOUtil.closeQuietly(serverSocket);
              return -1;
          }catch (Exception ex) {
              msgReturned = "Exception error during file transfer...";
              logger.info("FtpClient: " + msgReturned);
              IOUtil.closeQuietly(serverSocket);
              return -1;
          }
        } catch (IOException e) {
            logger.error("", e);
            msgReturned = "IO Exception error during file transfer...";
            IOUtil.closeQuietly(clientSocket);
            IOUtil.closeQuietly(serverSocket);
            return -1;
        }

        IOUtil.closeQuietly(serverSocket);
      }
      else {
          msgReturned = "Error in downloading '" + remoteFile + "'";
          logger.info("FtpClient: " + msgReturned);
          return -1;
      }
      return 1;
  }

  /**
   * Closes the control writer, reader and socket, then clears the socket reference.
   */
  public void close(){
		IOUtil.closeQuietly(printWriter);
		IOUtil.closeQuietly(inputStream);
		IOUtil.closeQuietly(controlSocket);
		controlSocket = null;
  }

}
