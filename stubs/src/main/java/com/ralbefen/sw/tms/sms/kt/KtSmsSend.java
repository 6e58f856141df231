package com.ralbefen.sw.tms.sms.kt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralbefen.sw.tms.sms.TestSmsSend;

/**
 * STAND-IN for the client of an SMS gateway (named by use.notice.smsclass; NoticeManager sends one
 * message per recipient). No gateway is reached: each message is logged with its number, and the
 * call answers SSR005, the code NoticeManager reads as sent. The other members are TestSmsSend's.
 */
public class KtSmsSend extends TestSmsSend {
	private static final Logger logger = LoggerFactory.getLogger(KtSmsSend.class);

	@Override
	public String smsSend(String phoneNumber, String title, String msg) {
		logger.info("SMS " + phoneNumber + " : " + msg);
		return "SSR005";
	}
}
