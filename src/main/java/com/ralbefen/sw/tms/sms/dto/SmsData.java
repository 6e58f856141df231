/*
 * A plain mutable holder with one getter and setter per field; nothing is validated, so either
 * value may be null.
 */
package com.ralbefen.sw.tms.sms.dto;

/**
 * SMS 알림 한 건(수신 전화번호와 메시지).
 */
public class SmsData {
	private String phone;
	private String message;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
