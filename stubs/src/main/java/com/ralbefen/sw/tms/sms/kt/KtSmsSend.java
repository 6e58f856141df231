package com.ralbefen.sw.tms.sms.kt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralbefen.sw.tms.sms.SmsSend;

/**
 * STAND-IN for the client of an SMS gateway (named by use.notice.smsclass; NoticeManager sends one
 * message per recipient). No gateway is reached: each message is logged with its number, and the
 * call answers SSR005, the code NoticeManager reads as sent.
 */
public class KtSmsSend implements SmsSend {
	private static final Logger logger = LoggerFactory.getLogger(KtSmsSend.class);

	@Override
	public void smsSend() {
		System.out.println("SMS발송!!");
	}

	@Override
	public void smsTarget(String client, int no) {
		
	}

	@Override
	public String smsSend(String phoneNumber, String title, String msg) {
		logger.info("SMS " + phoneNumber + " : " + msg);
		return "SSR005";
	}
}
