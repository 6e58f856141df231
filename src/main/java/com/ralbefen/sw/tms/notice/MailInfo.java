/*
 * Holds one mail recipient parsed from "server/name/email". The sender name and address are
 * static, set once by NoticeManager.init and shared by all recipients.
 */
package com.ralbefen.sw.tms.notice;

class MailInfo {
	static String senderName;
	static String senderEmail;
	String receiveServer;
	String receiveName;
	String receiveEmail;
	MailInfo(String info) {
		String tmp[] = info.split("/");
		receiveServer = tmp[0];
		receiveName = tmp[1];
		receiveEmail = tmp[2];
	}
	public String toString() {
		return "[" + "senderName:]["+senderName+"]" + "[senderEmail:]["+senderEmail+"]" + "[receiveServer:]["+receiveServer+"]" + "[receiveName:]["+receiveName+"]" + "[receiveEmail:]["+receiveEmail+"]";
	}
}
