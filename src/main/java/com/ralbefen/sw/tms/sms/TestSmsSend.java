/*
 * An SmsSend that sends nothing: smsSend prints a console line, smsTarget is empty, and the direct
 * send returns null.
 */
package com.ralbefen.sw.tms.sms;

public class TestSmsSend implements SmsSend {

	@Override
	public void smsSend() {
		System.out.println("SMS발송!!");
	}

	@Override
	public void smsTarget(String client, int no) {
		
	}
	
	@Override
	public String smsSend(String phoneNumber, String title, String msg) {
		return null;
	}
}
