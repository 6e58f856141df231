package com.ralbefen.sw.tms.sms.skt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the SMS vendor's client library (PhoneClientinput). No SMS gateway is reached: each
 * message is recorded with its kind and number in {@link #SENT} ("kind|phone|message|extra"), and
 * the call answers 1 (sent).
 */
public class PhoneClientinput {
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

	public int PhoneClientSMS(String kind, String phone, String message, String extra) {
		SENT.add(kind + "|" + phone + "|" + message + "|" + extra);
		return 1;
	}
}
