/*
 * Runs the client side of an SMTP exchange over one plain TCP socket, one blocking request and
 * reply at a time. A caller sets the host (constructor or setHost) and optionally the port and
 * read timeout, then calls init, which connects and reads the greeting. After that, each command
 * method writes one CRLF-terminated line, flushes it and returns the numeric reply code that
 * getCode parses. getCode also keeps the reply text for getMessage and decides from the
 * connection's greeting whether rcptKey may send anything. Failures are rethrown unchanged as
 * Exception.
 */
package com.ralbefen.common.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class SmtpSocket {

      /**
       * Created by init. Until init has run, sock, inr and out are null, so close and every
       * command method depend on it.
       */
      Socket                     sock;
      String                     Mailserver;
      InetAddress                InetAddr;
      /**
       * The text of the last reply line after its code and separator, e.g. "250 OK" gives "OK". It
       * is empty when the line has four characters or fewer.
       */
      String                     lastMessage;
      BufferedReader             inr;
      BufferedOutputStream       out;
      PrintWriter                debug;
      boolean                    debug_flag = false;
      /**
       * Read timeout in milliseconds, so 1200000 is 20 minutes. It is applied only when init opens
       * the socket, so setSoTimeout has to come before init.
       */
      int                        timeout = 1200000;
      /**
       * Used only by init, so setPort after init has no effect on the open connection.
       */
      int                        port = 25;
      byte CRLF[] =              { 0x0d, 0x0a};

      String fromIndismtp = "IndiSMTP 1.0 ready";
      boolean	isIndismtp=false;
      String greeting = null;

      /**
       * Resolves the name at once, and a lookup failure leaves the constructor unchanged.
       */
      public SmtpSocket (String hostname) throws Exception {
          try {
              InetAddr = InetAddress.getByName(hostname);
          }catch (Exception e){
              throw e;
          }
      }

      public SmtpSocket (InetAddress inetaddr){
          InetAddr = inetaddr;
      }

      /**
       * Leaves InetAddr null, so a host must be set before init.
       */
      public SmtpSocket () {
      }

      /**
       * Specify the Host by mailname
       *
       *@param  hostname                     Mailserver Hostname
       *@exception  Exception                if the host name cannot be resolved
       */
      public void setHost(String hostname) throws Exception {
          try {
              InetAddr = InetAddress.getByName(hostname);
          }catch (Exception e){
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

      public int init() throws Exception {
          try {
              sock = new Socket(InetAddr,port);
              sock.setSoTimeout(timeout);
              inr = new BufferedReader(new InputStreamReader(sock.getInputStream()));
              out = new BufferedOutputStream(sock.getOutputStream());
              // Cleared so the first line read on this new connection becomes its greeting, which
              // also lets the same object connect again.
              greeting = null;
          } catch (Exception e) {
              throw e;
          }
          // init returns the greeting reply's code, typically 220.
          return getCode();
      }

      public void setSoTimeout(int time) {
          timeout = time;
      }


      public void setPort(int port) {
          this.port = port;
      }

	  /**
	   * Shared by every SmtpSocket instance and counts all reply lines read by any of them, so
	   * firstLine is set only while it is still 0.
	   */
	  public static int callCount = 0;

	  public static String firstLine = null;


      /**
       *  Reads a (possibly multi-line) reply and returns its reply code
       *
       *@return                                   The code value
       *@exception  Exception                     if the connection is closed or the read fails
       */
      private int getCode() throws Exception {
		  // Reset before reading, so a failed read leaves no text from the previous reply.
		  lastMessage="";
		  String str = null;
		  
          try {
              // A '-' as the fourth character marks a continuation line. For example, "250-First"
              // then "250 Last" loops twice, returns 250 and leaves lastMessage as "Last".
              do {
				  str=inr.readLine();
				  // firstLine is captured only for the first line ever read by any instance. The
				  // NeuroSMTP check below is decided by greeting, the first line read on this
				  // connection.
				  if(callCount==0) firstLine=str;
				  // readLine returns null at end of stream, which means the server closed the
				  // connection.
				  if(str==null) throw new Exception("disconnect socket");
				  if(greeting==null) greeting=str;
				  lastMessage = str.length()>4 ? str.substring(4) : "";
				  callCount++;
			  } while (str.length()>3 && str.charAt(3)=='-');
			  // RCPT KEY is only sent to NeuroSMTP servers
			  if(greeting.startsWith("220 NeuroSMTP 2000 ready")) isIndismtp=true;
			  else isIndismtp=false;
          }catch (Exception e){
              throw e;
          }
          // Converts three ASCII digits directly: '2','5','0' minus 48 each gives 2*100+5*10+0 =
          // 250. A final line shorter than three characters throws StringIndexOutOfBoundsException
          // here, outside the try.
          return (str.charAt(0)-48)*100+(str.charAt(1)-48)*10+(str.charAt(2)-48);
      }

      /**
       * Sends HELO with the given text as its argument and returns the server's code.
       */
      public int sayHello(String jobID) throws Exception {
          try {
              String str = "HELO "+jobID;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }

      /**
       * Same as sayHello, but the argument is joined with '+' instead of a space.
       */
      public int esayHello(String jobID) throws Exception {
          try {
              String str = "HELO+" + jobID;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }


      public String getMessage() { return lastMessage; }

      /**
       * Writes the sender exactly as given after "MAIL FROM: ", so any angle brackets must come
       * from the caller.
       */
      public int mailFrom(String sender) throws Exception {
          try {
              String str = "MAIL FROM: " + sender;
              out.write(str.getBytes());
              out.write(CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }

      public int rcptTo(String reciepiant) throws Exception {
          try {
        	  String str = "RCPT TO: " + reciepiant;
        	  out.write(str.getBytes());
        	  out.write( CRLF);
        	  out.flush(); 
        	  return getCode();
          } catch (Exception e) {
        	  throw e;
          }
      }
      
      public int rcptKey(String key) throws Exception {
    	// Returns 0 without writing anything when the greeting did not match, so callers get 0
    	// instead of a server reply code.
    	if(!isIndismtp) return 0;  
        try {
      	  String str = "RCPT KEY: " + key;
      	  out.write(str.getBytes());
      	  out.write( CRLF);
      	  out.flush(); 
      	  return getCode();
        } catch (Exception e) {
      	  throw e;
        }
    }

      /**
       * The returned code is the server's answer to DATA, which must accept before the lines go
       * out through dataLine.
       */
      public int dataStart() throws Exception {
          try {
              out.write("DATA".getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }

      /**
       * Writes and flushes one message line as given and reads no reply; the server answers only
       * after dataEnd.
       */
      public void dataLine(String content) throws Exception {
          try {
              out.write(content.getBytes());
              out.write( CRLF);
              out.flush();
          }catch(Exception e){
              throw e;
          }
      }

      public int dataEnd() throws Exception {
          try {
              // The lone '.' line ends the message body, and the code read afterwards is the
              // server's answer for the whole message.
              out.write('.');
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }

      public int quit() throws Exception {
          try {
              // Reads the closing reply but leaves the socket open, so close is still needed.
              out.write("QUIT".getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }

      public int reset() throws Exception {
          try {
              // RSET aborts the current transaction on the server while the connection stays open.
              out.write("RSET".getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }


      public void close() throws Exception {
          try {
              // Closing the socket also closes the inr and out streams taken from it.
              sock.close();
          }catch(Exception e){
              throw e;
          }
      }

      public int edata(String name) throws Exception {
          try {
              // Sends "EDATA: " followed by the name and returns the reply code.
              String str = "EDATA: " + name;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }

      public int personal(int iCount) throws Exception {
          try {
              // The count follows the colon with no space, e.g. 5 gives "PERSONAL:5".
              String str = "PERSONAL:" + iCount;
              out.write(str.getBytes());
              out.write( CRLF);
              out.flush();
              return getCode();
          }catch(Exception e){
              throw e;
          }
      }
}
