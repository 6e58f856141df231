package com.ralbefen.common.net;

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

import org.apache.log4j.Logger;

/**
 * This class is designed to contain all the methods necessary for the FTP
 * client to work. There are several methods available to this client
 * 
 */

public class FtpClient {

	public static Logger logger = Logger.getLogger(FtpClient.class);
	/**
	 * First character of a Unix-style listing line, marking a plain file, a directory or a
	 * symbolic link.
	 */
	private static final char DATASET = '-';
	private static final char DIRECTORY = 'd';
	private static final char LINK = 'l';

	// return code definition
	private static final int PRELIM = 1;
	private static final int COMPLETE = 2;
	private static final int CONTINUE = 3;
	private static final int TRANSIENT = 4;
	private static final int ERROR = 5;

	private static final int CONTROLPORT = 21;
	private static final int DATAPORT = 20;

	// Class global variables
	String userName = new String();
	String password = new String();
	String hostName = new String();
	DataInputStream is = null;
	PrintWriter pw = null;
	int returnCode = 0;  // Currently, it's not used.
	boolean readyToView = false;
	boolean MVS;
	Socket controlSocket;
	boolean controlPortConfigured = false;
	/**
	 * Status text of the last operation. Each method overwrites it, and getMessage prefixes it
	 * with the time.
	 */
	String msgReturned = "NeuroAgent FTP";

	// Constructor
	// The host name of the FTP Server is required when creating a new object
	// of type FtpClient.
	public FtpClient(String hostname, boolean MVS) {
		hostName = hostname;
		this.MVS = MVS;
	}

	// Connects the control socket to the server and logs on with the
	// given user name and password.
	public void logOn(String username, String password) throws FtpException, IOException, Exception {
		try {
			userName = username;
			this.password = password;
			configureControlPort();
			is = new DataInputStream(controlSocket.getInputStream());
			pw = new PrintWriter(controlSocket.getOutputStream(), true);
			getResponse(); // Return message sent from server after connection
							// is
							// established;
			issueFTPCommand("user " + userName);
			getResponse();
			// A 5xx reply to user or pass makes getResponse throw, so a failed login leaves logOn
			// with FtpException.
			issueFTPCommand("pass " + password);
			getResponse();
		} catch (FtpException ftpx) {
			throw ftpx;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * mkd command Requests the creation of the directory named pathname on the
	 * server. If successful, pathname is the absolute pathname of the directory
	 * created. PathName is the un-qualified name of the directory being made.
	 * 
	 * @param dirName
	 *            name to make a directory with
	 * @return 0 on success, -1 on failure
	 *  
	 */
	public int makeDir(String dirName) {
		try {
			// Any 5xx reply surfaces here as FtpException and is returned as -1.
			issueFTPCommand("mkd " + dirName);
			getResponse();
		} catch (FtpException ftpex) {
			return -1;
		} catch (java.io.IOException iox) {
			return -1;
		} catch (Exception ex) {
			return -1;
		}

		// return the success code
		return 0;
	}

	/**
	 * cwd command = Change working directory Allows the user to work with a
	 * different directory for file storage or retrieval without altering his
	 * login or accounting information.
	 *  
	 */
	public int changeDir(String dirName) {
		try {
			issueFTPCommand("cwd " + dirName);
			getResponse();
		} catch (FtpException ftpex) {
			return -1;
		} catch (java.io.IOException iox) {
			return -1;
		} catch (Exception ex) {
			return -1;
		}

		// return the success code
		return 0;
	}

	// Lists the given file on the server and reads its size from the listing
	public long getFileSize(String fileName) {
		boolean endOfFile = false;
		byte byteRead = (byte) 0;
		String lineRead = "";
		StringBuffer lineBuffer = new StringBuffer();
		Socket clientSocket;
		DataInputStream dis = null;

		clientSocket = null;
		ServerSocket serverSocket = null;
		try {
			// Active mode: the server connects back to this listening socket to send the listing.
			serverSocket = new ServerSocket(0); // port number is assigned by OS
		} catch (IOException e) {
			msgReturned = "Could not serverport get port for listening:  " + e;
			return -1;
		}
		// setPort will fail if serverSocket is null
		if (!setPort(serverSocket)) {
			msgReturned = "Can't set serverport!";
			closeData(serverSocket, clientSocket);
			return -1;
		}

		// issue a list command over the control socket
		try {
			getResponse(); // reply to the port command sent by setPort
			issueFTPCommand("list " + fileName);
			// Only a 1xx reply opens the data connection; a missing file gets e.g. 450 and none.
			if (getResponse() != PRELIM) {
				closeData(serverSocket, clientSocket);
				return -1;
			}
		} catch (java.io.IOException iox) {
			closeData(serverSocket, clientSocket);
			return -1;
		} catch (Exception ex) {
			closeData(serverSocket, clientSocket);
			return -1;
		}

		// let the client accept once....
		try {
			// Blocks without a timeout until the server opens the data connection.
			clientSocket = serverSocket.accept();
			try {
				dis = new DataInputStream(clientSocket.getInputStream());
			} catch (IOException ex) {
				logger.error("", ex);
				closeData(serverSocket, clientSocket);
				return -1;
			}
		} catch (IOException e) {
			closeData(serverSocket, clientSocket);
			return -1;
		}

		try {
			byteRead = dis.readByte();
		} catch (EOFException eofx) {
			endOfFile = true;
		} catch (IOException e) {
		}

		// Only the first listing line is read, up to and including its '\r'.
		while (!endOfFile) {
			try {
				if ((char) byteRead == '\r') {
					endOfFile = true;
				}
				lineBuffer.append((char) byteRead);
				byteRead = dis.readByte();
			} catch (EOFException eofx) {
				endOfFile = true;
			} catch (IOException ex) {
				lineBuffer.setLength(0); // an empty listing makes the size -1 below
				endOfFile = true;
			}
		}
		closeData(serverSocket, clientSocket);
		try {
			getResponse(); // completion reply to the list command
		} catch (Exception ex) {
			return -1;
		}
		// StringTokenizer treats a run of spaces as one separator, so "-rw-r--r--   1 usr grp
		// 1234 a.txt" yields 1234 as the fifth token. Fewer than five tokens return -1, and a
		// non-numeric fifth field throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(lineBuffer.toString(), " ");
		String ns = new String();
		if (st.countTokens() < 5) {
			return -1;
		}

		// the size is the fifth field of the listing line
		for (int i = 0; i < 4; i++) {
			ns = st.nextToken();
		}

		ns = st.nextToken();
		return Long.parseLong(ns);
	}

	/**
	 * Reads one reply from the control connection. A first line whose fourth character is '-', as
	 * in "220-...", starts a multi-line reply, and reading goes on until a line that starts with
	 * the same code followed by a space. That final line is returned.
	 */
	public synchronized String getResult() throws java.io.IOException {
		byte byteRead = (byte) 0;
		boolean endOfFile = false;
		StringBuffer lineRead = new StringBuffer();
		String lastLine = new String();
		String firstCode = null;

		try {
			// The '\n' left over from the previous reply's final "\r\n" arrives first and is
			// dropped by the branch below.
			byteRead = is.readByte();
		} catch (EOFException eofx) {
			endOfFile = true;
		}

		while (!endOfFile) {
			try {
				// Lines between the first and the last line of a multi-line reply may hold any text.
				if ((char) byteRead == '\r') {
					String line = lineRead.toString();
					if (firstCode == null && line.length() > 3 && line.charAt(3) == '-') {
						firstCode = line.substring(0, 3);
					}
					// Check if the current line is actually the last line
					if (firstCode != null
							&& !(line.startsWith(firstCode) && (line.length() == 3 || line.charAt(3) == ' '))) {
						lastLine = lineRead.toString();
						lineRead = new StringBuffer();
						byteRead = is.readByte();
					} else {
						endOfFile = true;
					}
				} else {
					// Don't save the newline character
					if ((char) byteRead != '\n') {
						lineRead.append((char) byteRead);
					}
					byteRead = is.readByte();
				}
			} catch (EOFException eofx) {
				// End of stream ends the reply with whatever was read. An empty result makes
				// getResponse throw EOFException.
				endOfFile = true;
			}
		} // end while

		// Holds the last continuation line, or an empty string for a one-line reply.
		msgReturned = lastLine;
		return lineRead.toString();
	}

	/**
	 * Returns the reply class, the first digit of the code, so "226 ..." gives 2. Only class 5
	 * throws, and a 4xx transient reply is returned like any other.
	 */
	public synchronized int getResponse() throws FtpException, java.io.IOException {
		int majorcode = 0;
		String msg = null;

		msg = getResult();
		logger.debug("[RCV]" + msg);
		if (msg.length() == 0)
			throw new EOFException("Connection closed before a reply was received");
		majorcode = Character.digit(msg.charAt(0), 10);

		if (majorcode == ERROR) {
			throw new FtpException(msg);
		}

		return majorcode;
	}
	
	/**
	 * Same classification for a reply line the caller has already read.
	 */
	public synchronized int getResponse(String message) throws FtpException, java.io.IOException {
		int majorcode = 0;
		majorcode = Character.digit(message.charAt(0), 10);

		if (majorcode == ERROR) {
			throw new FtpException(message);
		}

		return majorcode;
	}

	private void configureControlPort() throws FtpException, IOException, Exception {
		try {
			// Always connects to port 21. hostName is used only as the host.
			controlSocket = new Socket(hostName, CONTROLPORT);
			controlPortConfigured = true;
		} catch (UnknownHostException uhx) {
			throw new FtpException("Unknown Host " + uhx.toString());
		} catch (java.io.IOException iox) {
			throw new FtpException("IO Port error returned while configuring...");
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Sends a command over the control socket.
	 */
	private void issueFTPCommand(String command) throws FtpException, IOException, Exception {
		// Rejects use before logOn, while pw is still null.
		if (!controlPortConfigured)
			throw new FtpException("Control socket has not been configured");

		// a line break inside the command would start another FTP command
		if (command.indexOf('\r') >= 0 || command.indexOf('\n') >= 0)
			throw new FtpException("Invalid characters in FTP command");

		// The password is masked in the log. Only the exact lower-case prefix "pass " is matched.
		if (command.startsWith("pass ")) {
			logger.debug("[SND]pass ****");
		} else {
			logger.debug("[SND]" + command);
		}
		// The writer was created with auto-flush, so the line is sent at once. PrintWriter
		// swallows write errors, so nothing throws here.
		pw.println(command);
	}

	private boolean isMVS() {
		return MVS;
	}

	/**
	 * Prefixes the last status text with the current time in the default locale's time format.
	 */
	private String getMessage() {
		// Display the current time.
		Date currentDate = new Date();
		DateFormat fd = DateFormat.getTimeInstance();
		String cd = fd.format(currentDate);

		return (cd + " " + msgReturned);
	}

	/**
	 * Sends a port command with the local address and the port of the given
	 * server socket.
	 * 
	 * @return false if the local IP address can't be determined
	 */
	private boolean setPort(ServerSocket serverSocket) {
		// Sends the active-mode PORT argument h1,h2,h3,h4,p1,p2. Its reply is not read here, so
		// the caller must consume it before any later reply. The address is the local end of the
		// control connection, the one the server already reaches this machine by.
		int localPort = serverSocket.getLocalPort();
		serverSocket.getInetAddress();

		InetAddress localIP;
		try {
			localIP = controlPortConfigured ? controlSocket.getLocalAddress() : InetAddress.getLocalHost();
		} catch (UnknownHostException uhx) {
			msgReturned = "Can't get local IP address: " + uhx;
			return false;
		}

		byte[] addrbytes = localIP.getAddress();
		short[] addrshorts = new short[4];

		// Exactly four bytes are read, so the local address must be IPv4. Bytes are signed, so 256
		// is added to negatives: -64 becomes 192.
		for (int i = 0; i <= 3; i++) {
			addrshorts[i] = (short) addrbytes[i];

			if (addrshorts[i] < 0)
				addrshorts[i] += 256;
		}

		// Send port command to specify local port number
		// convert LocalPort to bytes and subsequent shorts
		logger.debug("[SND]port " + addrshorts[0] + "," + addrshorts[1] + "," + addrshorts[2] + "," + addrshorts[3]
				+ "," + ((localPort & 0xff00) >> 8) + "," + (localPort & 0x00ff));

		// The port is split into high and low bytes: 50000 is sent as 195,80, since 195*256+80 =
		// 50000.
		pw.println("port " + addrshorts[0] + "," + addrshorts[1] + "," + addrshorts[2] + "," + addrshorts[3] + ","
				+ ((localPort & 0xff00) >> 8) + "," + (localPort & 0x00ff));

		return true;
	}

	/**
	 * Listens on an OS-chosen port with a backlog of 1, since only one data connection is
	 * expected, and announces it with PORT. Returns null on either failure.
	 */
	private ServerSocket getServerSocketHandle() {

		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(0, 1);
		} catch (java.io.IOException iox) {
			msgReturned = "Failed to configure server socket!";
			return null;
		}

		// setPort will fail if serverSocket is null
		if (!setPort(serverSocket)) {
			msgReturned = "Can't set serverport!";
			closeData(serverSocket, null);
			return null;
		}
		return serverSocket;
	}

	/**
	 * Closes the data connection and its listening socket, ignoring errors. Either may be null.
	 */
	private void closeData(ServerSocket serverSocket, Socket clientSocket) {
		try {
			if (clientSocket != null)
				clientSocket.close();
		} catch (IOException e) {
		}
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Closes a local file, ignoring errors. The file may be null.
	 */
	private void closeFile(RandomAccessFile file) {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Uploads a local file to the given remote directory.
	 */
	public void upLoad(String remoteDir, String localDir, String localFile, String fileType) throws IOException,
			Exception, FtpException {

		// Paths are built by plain concatenation, so remoteDir and localDir must end with a
		// separator or be empty.
		ServerSocket serverSocket = null;
		Socket clientSocket;

		// open the server socket to receive a connection from the server
		try {
			serverSocket = new ServerSocket(0, 1);
		} catch (IOException e) {
			throw new FtpException("Can't get serverport for listening: " + e);
		}

		// setPort will fail if serverSocket is null
		if (!setPort(serverSocket)) {
			closeData(serverSocket, null);
			throw new FtpException("Can't set serverport!");
		}

		// issue the type and stor commands over the control socket
		int result = 0;
		clientSocket = null;
		try {
			// Reads the reply to the PORT command, which setPort sent without reading.
			getResponse();
			issueFTPCommand("type " + fileType);
			getResponse();
			issueFTPCommand("stor " + remoteDir + localFile);
			// This reads the preliminary reply to stor. The completion reply is read only after
			// the data has been sent.
			getResponse();
		} catch (FtpException ftpx) {
			closeData(serverSocket, null);
			throw ftpx;
		} catch (java.io.IOException iox) {
			closeData(serverSocket, null);
			throw new FtpException("Can't issue a FTP command: " + iox.toString());
		} catch (Exception ex) {
			closeData(serverSocket, null);
			throw new FtpException("Can't issue a FTP command: " + ex.toString());
		}

		// let the client accept once....
		try {
			// The server gets 30 seconds to connect back. A timeout arrives as
			// SocketTimeoutException, which is an InterruptedIOException.
			serverSocket.setSoTimeout(30000);
			clientSocket = serverSocket.accept();
		} catch (InterruptedIOException iox) {
			closeData(serverSocket, null);
			throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", "
					+ iox.toString());
		} catch (IOException e) {
			closeData(serverSocket, null);
			throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", "
					+ e.toString());
		}

		RandomAccessFile infile = null;
		try {
			OutputStream cos = clientSocket.getOutputStream();

			// dump the file contents out to the server....
			int byteRead;
			byte[] b = new byte[4096];

			// The file is opened only after the server has connected. A missing local file then
			// ends the transfer with FtpException.
			infile = new RandomAccessFile(localDir + localFile, "r");
			while ((byteRead = infile.read(b)) != -1) {
				cos.write(b, 0, byteRead);
			}

			infile.close();
			// In stream mode, closing the data connection marks end of file. It must happen before
			// the final reply is awaited, or both sides would wait.
			cos.close();
			clientSocket.close();

			getResponse(); // we should have a return code from the server...

		} catch (IOException iox) {
			closeFile(infile);
			closeData(serverSocket, clientSocket);
			throw new FtpException("IO Exception error during file transfer...");
		} catch (Exception ex) {
			closeFile(infile);
			closeData(serverSocket, clientSocket);
			throw new FtpException("Exception error during file transfer...");
		}

		// close the datasocket
		try {
			serverSocket.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Uploads the given bytes as a file to the given remote directory.
	 */
	public void upLoad(String remoteDir, String filename, byte[] buf, String fileType) throws IOException, Exception,
			FtpException {

		// Same sequence as the file upload, sending buf as the whole file. An empty buf stores an
		// empty remote file.
		ServerSocket serverSocket = null;
		Socket clientSocket;
		// open the server socket to receive a connection from the server
		try {
			serverSocket = new ServerSocket(0, 1);
		} catch (IOException e) {
			throw new FtpException("Can't get serverport for listening: " + e);
		}

		// setPort will fail if serverSocket is null
		if (!setPort(serverSocket)) {
			closeData(serverSocket, null);
			throw new FtpException("Can't set serverport!");
		}
		// issue the type and stor commands over the control socket
		int result = 0;
		clientSocket = null;
		try {
			// Reads the reply to the PORT command sent by setPort.
			getResponse();
			issueFTPCommand("type " + fileType);
			getResponse();
			issueFTPCommand("stor " + remoteDir + filename);
			getResponse();
		} catch (FtpException ftpx) {
			closeData(serverSocket, null);
			throw ftpx;
		} catch (java.io.IOException iox) {
			closeData(serverSocket, null);
			throw new FtpException("Can't issue a FTP command: " + iox.toString());
		} catch (Exception ex) {
			closeData(serverSocket, null);
			throw new FtpException("Can't issue a FTP command: " + ex.toString());
		}

		// let the client accept once....
		try {
			serverSocket.setSoTimeout(30000);
			clientSocket = serverSocket.accept();
		} catch (InterruptedIOException iox) {
			closeData(serverSocket, null);
			throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", "
					+ iox.toString());
		} catch (IOException e) {
			closeData(serverSocket, null);
			throw new FtpException("Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", "
					+ e.toString());
		}

		try {
			OutputStream cos = clientSocket.getOutputStream();

			// dump the buffer contents out to the server....
			cos.write(buf, 0, buf.length);
			// Closing marks the end of the data before the server's completion reply is read.
			cos.close();
			clientSocket.close();
			getResponse(); // we should have a return code from the server...

		} catch (IOException iox) {
			closeData(serverSocket, clientSocket);
			throw new FtpException("IO Exception error during file transfer...");
		} catch (Exception ex) {
			closeData(serverSocket, clientSocket);
			throw new FtpException("Exception error during file transfer...");
		}
		// close the datasocket
		try {
			serverSocket.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Downloads a remote file to a local file, or dumps it to the screen if
	 * listOnly is set.
	 * 
	 * @return 1 on success, -1 on failure
	 */
	public int downLoad(String remoteFile, String localFile, boolean listOnly, String fileType) {
		int BLOCKSIZE = 1024;
		// Runs a complete list exchange on its own data connection before the retr sequence
		// starts.
		getFileSize(remoteFile);

		Socket clientSocket;

		// open the server socket to receive a connection from the server
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(0); // port number is assigned by OS
		} catch (IOException e) {
			msgReturned = "Could not serverport get port for listening:  " + e;
			return -1;
		}
		// setPort will fail if serverSocket is null
		if (!setPort(serverSocket)) {
			msgReturned = "Can't set serverport!";
			closeData(serverSocket, null);
			return -1;
		}
		// issue the type and retr commands over the control socket
		int result = 0;
		try {
			// Each reply is read before the next command is sent: first the one to the port
			// command sent by setPort, then the one to type.
			getResponse();
			issueFTPCommand("type " + fileType);
			getResponse();
			issueFTPCommand("retr " + remoteFile);
			result = getResponse();
		} catch (java.io.IOException iox) {
			msgReturned = "Can't issue a FTP command: " + iox;
			closeData(serverSocket, null);
			return -1;
		} catch (Exception ex) {
			msgReturned = "Can't issue a FTP command: " + ex;
			closeData(serverSocket, null);
			return -1;
		}

		// Only a 1xx reply opens the data connection; a 5xx reply was thrown above.
		if (result == PRELIM) {
			// block until the server is ready...
			clientSocket = null;
			try {
				serverSocket.setSoTimeout(100000); // allow server 100 seconds to
													// connect
				clientSocket = serverSocket.accept();
			} catch (InterruptedIOException iox) {
				msgReturned = "Serverport connection was timed out:  " + serverSocket.getLocalPort() + ", " + iox;
				closeData(serverSocket, null);
				return -1;

			} catch (IOException e) {
				msgReturned = "Server socket failed to accept: " + serverSocket.getLocalPort() + ", " + e;
				closeData(serverSocket, null);
				return -1;
			}

			RandomAccessFile outfile = null;
			try {
				InputStream cis = clientSocket.getInputStream();
				byte[] b = new byte[BLOCKSIZE];
				int byteRead = 0;

				if (listOnly) { // if listOnly, don't create file, just dump the
								// data to screen
					logger.info("\n========== Listing of " + remoteFile + " ==========\n");
					while ((byteRead = cis.read(b)) != -1) {
						System.out.write(b, 0, byteRead);
					}
					logger.info("\n========== End of listing ==========\n");
				} else { // else, write to file
					// "rw" mode does not truncate, so the file is cut to zero length before writing.
					outfile = new RandomAccessFile(localFile, "rw");
					outfile.setLength(0);
					while ((byteRead = cis.read(b)) != -1) {
						outfile.write(b, 0, byteRead);
						System.out.print(".");
					}
					outfile.close();
				}

				// The server sends its completion reply only after the data connection ends.
				cis.close();
				clientSocket.close();

				try {
					result = getResponse();
					if (result != ERROR) {
						msgReturned = "Download of '" + remoteFile + "' was successful!";
					}
				} catch (IOException iox) {
					msgReturned = "IO Exception error during file transfer...";
					closeData(serverSocket, null);
					return -1;
				} catch (Exception ex) {
					msgReturned = "Exception error during file transfer...";
					closeData(serverSocket, null);
					return -1;
				}

			} catch (java.io.IOException e) {
				e.printStackTrace();
				msgReturned = "IO Exception error during file transfer...";
				closeFile(outfile);
				closeData(serverSocket, clientSocket);
				return -1;
			}

			// close the datasocket
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					msgReturned = "Error in closing server socket connection.";
				}
			}

			return 1; // got something so return success
		} else {
			msgReturned = "Error in downloading '" + remoteFile + "'";
			closeData(serverSocket, null);
			return -1;
		}
	}

	/**
	 * getFile pulls file from remote FTP to local memory.
	 * Data will be dumped to local disk by caller.
	 * 
	 * @param remoteFile - filename
	 * @param bufstream  - the received data will be stored in this object
	 * @param fileType   - transfer mode (ascii|binary)
	 * @return 			 - return value (-1 = fail, 1: success)
	 */
	public int getFile(String remoteFile, ByteArrayOutputStream bufstream, String fileType) {
		// Data is appended to the caller's bufstream without resetting it, so it follows anything
		// already there.
		int BLOCKSIZE = 1024;
		getFileSize(remoteFile);

		Socket clientSocket;

		// open the server socket to receive a connection from the server
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(0); // port number is assigned by OS
		}
		catch (IOException e) {
			msgReturned = "Could not serverport get port for listening:  " + e;
			logger.info("FtpClient: " + msgReturned);
			return -1;
		}
		// setPort will fail if serverSocket is null
		if (!setPort(serverSocket)) {
			logger.info("FtpClient: " + msgReturned);
			msgReturned = "Can't set serverport!";
			closeData(serverSocket, null);
			return -1;
		}
		// issue the type and retr commands over the control socket
		int result = 0;
		try {
			getResponse(); // reply to the port command sent by setPort
			issueFTPCommand("type " + fileType);
			getResponse();
			issueFTPCommand("retr " + remoteFile);
			result = getResponse();
		}
		catch (java.io.IOException iox) {
			msgReturned = "Can't issue a FTP command: " + iox;
			closeData(serverSocket, null);
			return -1;
		}
		catch (Exception ex) {
			msgReturned = "Can't issue a FTP command: " + ex;
			closeData(serverSocket, null);
			return -1;
		}

		// Only a 1xx reply opens the data connection; a 5xx reply was thrown above.
		if (result == PRELIM) {
			// block until the server is ready...
			clientSocket = null;
			try {
				serverSocket.setSoTimeout(100000); // allow server 100 seconds to connect
				clientSocket = serverSocket.accept();
			}
			catch (InterruptedIOException iox) {
				msgReturned = "Serverport connection was timed out:  " + serverSocket.getLocalPort()
						+ ", " + iox;
				logger.info("FtpClient: " + msgReturned);
				closeData(serverSocket, null);
				return -1;

			}
			catch (IOException e) {
				msgReturned = "Server socket failed to accept: " + serverSocket.getLocalPort() + ", "
						+ e;
				logger.info("FtpClient: " + msgReturned);
				closeData(serverSocket, null);
				return -1;
			}

			try {
				InputStream cis = clientSocket.getInputStream();
				byte[] b = new byte[BLOCKSIZE];
				int byteRead = 0;

				while ((byteRead = cis.read(b)) != -1) {
					bufstream.write(b, 0, byteRead);
					System.out.print(".");
				}

				cis.close();
				clientSocket.close();

				try {
					result = getResponse();
					if (result != ERROR) {
						msgReturned = "Download of '" + remoteFile + "' was successful!";
						logger.info("FtpClient: " + msgReturned);
					}
				}
				catch (IOException iox) {
					msgReturned = "IO Exception error during file transfer...";
					logger.info("FtpClient: " + msgReturned);
					closeData(serverSocket, null);
					return -1;
				}
				catch (Exception ex) {
					msgReturned = "Exception error during file transfer...";
					logger.info("FtpClient: " + msgReturned);
					closeData(serverSocket, null);
					return -1;
				}

			}
			catch (java.io.IOException e) {
				logger.error("", e);
				msgReturned = "IO Exception error during file transfer...";
				closeData(serverSocket, clientSocket);
				return -1;
			}

			// close the datasocket
			if (serverSocket != null) {
				try {
					serverSocket.close();
				}
				catch (IOException e) {
					msgReturned = "Error in closing server socket connection.";
					logger.error("FtpClient: " + msgReturned);
				}
			}

			return 1; // got something so return success
		} else {
			msgReturned = "Error in downloading '" + remoteFile + "'";
			logger.info("FtpClient: " + msgReturned);
			closeData(serverSocket, null);
			return -1;
		}
	}

	/**
	 * Closes the control connection.
	 */
	public void close() {
		// clean up sockets and streams
		pw.close();
		// Fields are nulled in finally, so they are dropped even when close throws. Closing pw
		// first also closes the socket's output stream and with it the socket.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			is = null;
		}
		try {
			controlSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			controlSocket = null;
		}
	}
}
