package com.ralbefen.sw.tms.sms.kt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralbefen.sw.tms.sms.TestSmsSend;

/**
 * STAND-IN for the client of a commercial SMS gateway (named by use.notice.smsclass; NoticeManager
 * sends one message to all recipients, "name^phone|name^phone"). No gateway is reached: the message
 * is logged with its numbers, and the call answers how many recipients it had, which NoticeManager logs.
 * The other members are TestSmsSend's.
 */
public class KTCommerceSmsSend extends TestSmsSend {
	private static final Logger logger = LoggerFactory.getLogger(KTCommerceSmsSend.class);

	@Override
	public String smsSend(String phoneNumber, String title, String msg) {
		logger.info("SMS " + phoneNumber + " [" + title + "] : " + msg);
		return String.valueOf(phoneNumber.split("\\|").length);
	}
}
