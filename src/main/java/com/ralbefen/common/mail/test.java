/*
 * Builds a MIME message with a plain-text and HTML alternative body plus two files from disk as
 * attachments, prints it, then sends it over SMTP. Each file is copied into a byte buffer first,
 * and the SMTP session runs as one fixed sequence of socket calls.
 */
package com.ralbefen.common.mail;

import com.ralbefen.common.net.SmtpSocket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class test {
	public test() {
	}
	
	public static void main(String args[]) {
		try {
			
			BufferedInputStream in = new BufferedInputStream(new FileInputStream("d:\\시청운영매뉴얼.ppt"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Count starts at 0 so the first write adds nothing; each pass writes the chunk from
			// the previous read, and the loop stops before writing once read returns -1.
			int count =0; 
			try {
				while (count != -1) {
					out.write(buf,0,count);
					count = in.read(buf);
				}
			} finally {
				in.close();
			}
			
			
			BufferedInputStream in2 = new BufferedInputStream(new FileInputStream("d:\\sample.archive.zip"));
			ByteArrayOutputStream out2 = new ByteArrayOutputStream();
			// Count is -1 after the first copy loop, so it must be reset or the second file would
			// never be read.
			count = 0;
			try {
				while (count != -1) {
					out2.write(buf,0,count);
					count = in2.read(buf);
				}
			} finally {
				in2.close();
			}
			
			MimeMessage msg = new MimeMessage();
			MimeBodypart part = new MimeBodypart();
			MimeBodypart part2 = new MimeBodypart();
			MimeMultipart mpart = new MimeMultipart("multipart/alternative");
			MimeMultipart mpart2 = new MimeMultipart("multipart/mixed");

			msg.addHeader("From", "sender@mail.example");
			msg.addHeader("To", "sender@mail.example");
			msg.addHeader("Subject", "안녕하세요");
			msg.addHeader("Date", "Fri, 19 Mar 1999 17:33:26 +0900");
			msg.addHeader("MIME-Version", "1.0");
			msg.addHeader("X-Priority", "3");
			msg.addHeader("X-Mailer", "Sample Mailer System");

			String content = "uhaha 안녕하슈";

			String content2 = "<html><head></head><body><h1>안녕하슈</h1></body></html>";
			part.setContent("text/plain", "euc-kr", "base64", content);
			part2.setContent("text/html", "euc-kr", "base64", content2);
			mpart.addPart(part);
			mpart.addPart(part2);
			// The alternative multipart becomes the first part of the mixed one, and the
			// attachments follow it.
			mpart2.addPart(mpart);
			mpart2.addAttachment("시청운영매뉴얼.ppt",out.toByteArray());
			mpart2.addAttachment("sample.archive.zip",out2.toByteArray());
			msg.setContent(mpart2);

			System.out.println(msg.toString());
			
			SmtpSocket sock = new SmtpSocket("203.0.113.10");
			try {
			
			// SMTP needs this order: greeting, sender, recipient, then the message text between
			// the data start and end.
			sock.init();
			sock.sayHello("host.mail.example");
			sock.mailFrom("sender@mail.example");
			sock.rcptTo("sender@mail.example");
			sock.dataStart();
			sock.dataLine(msg.toString());
			sock.dataEnd();
			} finally {
				// A failed connect leaves no socket to close; that must not hide the first error.
				try { sock.close(); } catch (Exception e) {}
			}

		}
		catch (Exception e) {
			// Any failure while reading files or sending is only printed here.
			e.printStackTrace();
		}
	}
}
