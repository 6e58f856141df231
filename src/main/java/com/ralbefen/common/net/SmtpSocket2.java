/*
 * Runs the client side of an SMTP exchange over one TCP socket, one blocking request and reply at
 * a time, turning every failure into SmtpException. The host is set with setHost, with optional
 * port and timeout, before init. init connects, reads the greeting and decides from it whether the
 * server is NeuroSMTP; that decision later decides whether rcptKey sends anything. Each command
 * method writes one CRLF-terminated line, flushes it and lets getCode read the possibly multi-line
 * reply and parse its three-digit code. Failures are wrapped in a new SmtpException whose message
 * starts with the class and method name followed by the caught exception's toString.
 */
package com.ralbefen.common.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class SmtpSocket2 {

      /**
       * A log4j logger shared by all instances, used by init to log the NeuroSMTP decision at info
       * level.
       */
      static Logger logger = Logger.getLogger(SmtpSocket2.class);
	  /**
	   * Set by init. Before init, sock, inr and out are null, so any command or close fails and
	   * the resulting NullPointerException is wrapped in SmtpException.
	   */
	  Socket                     sock;
      InetAddress                InetAddr;
      /**
       * Holds the whole last reply line including its code, e.g. "250 OK", so callers see the code
       * as well as the text.
       */
      String                     m_lastMessage;
      BufferedReader             inr;
      BufferedOutputStream       out;
      PrintWriter                debug;
      boolean                    debug_flag = false;
      /**
       * Read timeout in milliseconds (20 minutes). It is applied only when init opens the socket,
       * so setSoTimeout must be called first.
       */
      int                        m_iTimeOut = 1200000;
      int                        port = 25;
      byte CRLF[] =              { 0x0d, 0x0a};
	
      /**
       * Set again on every init from that connection's greeting and read by rcptKey.
       */
      boolean					m_bNeuroSMTP=false;


      /**
       * Specify the Host by mailname
       *
       *@param  hostname                     Mailserver Hostname
       *@exception  UnknownHostException     if the host name cannot be resolved
       */
      public void setHost(String hostname) throws UnknownHostException {
          try {
              // A failed lookup propagates unchanged as UnknownHostException, leaving InetAddr as
              // it was.
              InetAddr = InetAddress.getByName(hostname);
          }catch (UnknownHostException e){
              throw e;
          }
      }

      public InetAddress getHost(){
          return InetAddr;
      }

      public void setHost(InetAddress inetaddr){
          InetAddr = inetaddr;
      }

      public void setDebug(PrintWriter out) {
          debug_flag = false;
          debug = out;
      }

      public int init()throws ConnectException, SocketException, IOException, Exception {
		  int iRtn=0;
          try {
              sock = new Socket(InetAddr,port);
              sock.setSoTimeout(m_iTimeOut);
              inr = new BufferedReader(new InputStreamReader(sock.getInputStream()));
              out = new BufferedOutputStream(sock.getOutputStream());

			  // getCode wraps read failures in SmtpException, which is an IOException, so they
			  // leave init through the IOException branch.
			  iRtn = getCode();

			  // Tests the last greeting line, which m_lastMessage keeps in full with its code. For
			  // example, "220 NeuroSMTP ..." sets the flag, and any other greeting clears it.
			  if( getMessage().startsWith("220 NeuroSMTP") ) m_bNeuroSMTP = true;
			  else m_bNeuroSMTP = false;
			  logger.info(">>> NeuroSMTP 유무: "+m_bNeuroSMTP);
          }catch (ConnectException ce){
              throw ce;
          }catch (SocketException se){
              throw se;
          }catch (IOException ie){
              throw ie;
          }catch (Exception e) {
              throw e;
          }
          return iRtn;
      }

      public void setSoTimeout(int time) {
          m_iTimeOut = time;
      }

      public void setPort(int port) {
          this.port = port;
      }

	  public static int callCount = 0;

	  public static String firstLine = null;


      /**
       *  Reads a (possibly multi-line) reply and returns its reply code
       *
       *@return                                   The code value
       *@exception  SmtpException                 if the read fails, times out or the reply is malformed
       */
      private int getCode() throws SmtpException {
		  String sRtnMsg = null;

		  // Cleared first, so a failed read leaves no text from the previous reply.
		  m_lastMessage="";
          try {
              // A '-' as the fourth character marks a continuation line. For example, "250-First"
              // then "250 Last" loops twice, leaves m_lastMessage as "250 Last" and returns 250.
              do {
				  sRtnMsg=inr.readLine();
				  // Null means the server closed the connection. Because this is thrown inside the
				  // try, the last catch wraps it again, giving "SmtpSocket2.getCode()
				  // com.ralbefen.common.net.SmtpException: cannot read data from socket".
				  if(sRtnMsg==null) throw new SmtpException("cannot read data from socket");
				  m_lastMessage = sRtnMsg;
			  } while (sRtnMsg.length()>3 && sRtnMsg.charAt(3)=='-');
			  // Parses the first three characters, e.g. "354 Start" gives 354. A shorter line or
			  // non-digit characters throw, and the catch below wraps that exception.
			  return Integer.parseInt(sRtnMsg.substring(0,3));
          }catch (InterruptedIOException ie){
			  throw new SmtpException("TIME OUT "+ie.toString());
		  }catch (Exception e){
		      throw new SmtpException("SmtpSocket2.getCode() "+e.toString());
		  }
      }

      public int sayHello(String jobID) throws SmtpException {
          try {
              // Sends HELO with the given text as its argument and returns the server's code.
              String str = "HELO "+jobID;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.sayHello() "+e.toString());
          }
      }

      public int esayHello(String jobID) throws SmtpException {
          try {
              // Same as sayHello, but the argument is joined with '+' instead of a space.
              String str = "HELO+" + jobID;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.esayHello() "+e.toString());
          }
      }


      public String getMessage() { return m_lastMessage; }

      public int mailFrom(String sender) throws SmtpException {
          try {
              String str = "MAIL FROM: " + sender;
              out.write(str.getBytes());
              out.write(CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              // Failures from getCode end up wrapped twice, giving a message like
              // "SmtpSocket2.mailFrom() com.ralbefen.common.net.SmtpException: SmtpSocket2.getCode()
              // ...".
              throw new SmtpException("SmtpSocket2.mailFrom() "+e.toString());
          }
      }

      public int rcptTo(String reciepiant) throws SmtpException {
          try {
        	  // Writes the recipient exactly as given after "RCPT TO: ".
        	  String str = "RCPT TO: " + reciepiant;
        	  out.write(str.getBytes());
        	  out.write( CRLF);
        	  out.flush(); 
        	  return getCode();
          } catch (Exception e) {
        	  throw new SmtpException("SmtpSocket2.rcptTo() "+e.toString());
          }
      }
      
      public int rcptKey(String key) throws SmtpException {
    	// Returns 0 without writing anything when init did not see a NeuroSMTP greeting, so 0
    	// means nothing was sent.
    	if(!m_bNeuroSMTP) return 0;
        try {
      	  String str = "RCPT KEY: " + key;
      	  out.write(str.getBytes());
      	  out.write( CRLF);
      	  out.flush(); 
      	  return getCode();
        } catch (Exception e) {
      	  throw new SmtpException("SmtpSocket2.rcptKey() "+e.toString());
        }
    }

      public int dataStart() throws SmtpException {
          try {
              // The returned code is the server's answer to DATA, which must accept before message
              // lines are sent with dataLine.
              out.write("DATA".getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.dataStart() "+e.toString());
          }
      }

      /**
       * Writes and flushes one message line as given and reads no reply; the server answers only
       * after dataEnd.
       */
      public void dataLine(String content) throws SmtpException {
          try {
              out.write(content.getBytes());
              out.write( CRLF);
              out.flush();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.dataLine() "+e.toString());
          }
      }

      public int dataEnd() throws SmtpException {
          try {
              // The lone '.' line ends the message body, and the code read afterwards is the
              // server's answer for the whole message.
              out.write('.');
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.dataEnd() "+e.toString());
          }
      }

      public int quit() throws SmtpException {
          try {
              // Reads the closing reply but leaves the socket open, so close is still needed
              // afterwards.
              out.write("QUIT".getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.quit() "+e.toString());
          }
	  }

      public int reset() throws SmtpException {
          try {
              // RSET aborts the current transaction on the server while the connection stays open.
              out.write("RSET".getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.reset() "+e.toString());
          }
      }


      public void close() throws SmtpException {
          try {
              // Closing the socket also closes the inr and out streams taken from it.
              sock.close();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.close() "+e.toString());
          }
      }

      public int edata(String name) throws SmtpException {
          try {
              // Sends "EDATA: " followed by the name and returns the reply code.
              String str = "EDATA: " + name;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.edata() "+e.toString());
          }
      }

      public int personal(int iCount) throws SmtpException {
          try {
              // The count follows the colon with no space, e.g. 5 gives "PERSONAL:5".
              String str = "PERSONAL:" + iCount;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw new SmtpException("SmtpSocket2.personal() "+e.toString());
          }
      }
}
