package com.ralbefen.common.mail;

import com.ralbefen.common.InetUtil.EnDec;
import com.ralbefen.common.InetUtil.RFC822;
import com.ralbefen.common.util.DateUtil;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * Simple mail sending agent
 * 
 */
public class SimpleMail {
   static Logger logger = Logger.getLogger(SimpleMail.class);
   /**
    * MimeMessage object
    */
   MimeMessage msg;
   /**
    * 
    * MimeMultipart message object
    * 
    */
   MimeMultipart alter_part;
   /**
    * 
    * MimeMultipart message object for attachment
    * 
    */
   MimeMultipart mixed_part;
   
   /**
    * sender address
    */
   public String mailfrom;
   
   /**
    * mail subject
    */
   public String subject;
   
   /**
    * recipient's email address
    */
   public String to;
   
   /**
    * alternative content flag
    */
   boolean isAlter = false;
   /**
    * attachment flag
    */
   boolean isMixed = false;

   /**
    * 생성자
    */
   public SimpleMail() {
      // Both multiparts are built up front. The alternative part is placed inside the mixed part
      // on the first addAlterContent call.
      msg = new MimeMessage();
      new MimeMessage();
      alter_part = new MimeMultipart("multipart/alternative");
      mixed_part = new MimeMultipart("multipart/mixed");
   }

   /**
    * 
    * add alternative content for multi content email
    * 
    * @param content_type content-type header field
    * @param content alternative email body content
    */
   public void addAlterContent(String content_type, String content) {
      MimeBodypart part;

      part = new MimeBodypart();
      // Every body is sent as euc-kr with base64 transfer encoding.
      part.setContent(content_type, "euc-kr", "base64", content);
      alter_part.addPart(part);
      // alter_part is added to mixed_part only once. Later alternatives go into the same object,
      // so they still show up in the mixed part.
      if (isAlter == false) {
         logger.info("uhah");
         mixed_part.addPart(alter_part);
         isAlter = true;
      }
   }
   
   /**
    * 
    * attachment file
    * 
    * @param filename attachment file name
    * @param stream byte stream data of the file
    */
   public void addAttachment(String filename, byte[] stream) {
      mixed_part.addAttachment(filename, stream);
      isMixed = true;
   }

   /**
    * 
    * set email content data
    * 
    * @param content_type content-type header field
    * @param content email body content
    */
   public void setContent(String content_type, String content) {
      MimeBodypart part;

      part = new MimeBodypart();
      part.setContent(content_type, "euc-kr", "base64", content);
      msg.setContent(part);
      mixed_part.addPart(part);
   }

   /**
    * Mime Message의 Header를 만드는 함수
    */
   public void makeHeader() {
      try {
     	 // If a Message-ID cannot be made, the message is built without one.
     	 msg.addHeader("Message-ID", RFC822.getMessageID());
      }
      catch (Exception e) {
      }
      msg.addHeader("From", mailfrom);
      msg.addHeader("To", to);
      // Holds the already-encoded value only when the subject was set through setSubject.
      msg.addHeader("Subject", subject);
      msg.addHeader("Date", DateUtil.getMimeDate(new Date()));
      msg.addHeader("MIME-Version", "1.0");
   }

   /**
    * Mime Message의 Body를 만드는 함수
    */
   public void makeBody() {
      // Mixed wins because it already contains alter_part when alternatives exist. With neither
      // flag set, the part given to setContent stays.
      if (isMixed) {
         msg.setContent(mixed_part);
      }
      else if (isAlter) {
         msg.setContent(alter_part);
      }
   }

   public void setFrom(String from) { mailfrom = from; }

   public void setTo(String to) { this.to = to; }

   public void setSubject(String subject) {
   	new EnDec();
      // Encoding happens here, so assigning the public field directly skips it.
      this.subject = EnDec.encodeHeader(subject);
   }
   
   @Override
   public String toString() {
      return msg.toString();
   }

}
