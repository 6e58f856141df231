/*
 * SMS alerts: gather a service's targets, then send; or send one message.
 */
package com.ralbefen.sw.tms.sms;

public interface SmsSend {
	void smsTarget(String client, int no);
	void smsSend();
	String smsSend(String phoneNumber, String title, String msg);
}
