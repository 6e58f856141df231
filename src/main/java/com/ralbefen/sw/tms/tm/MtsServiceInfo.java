/*
 * Holds a read-only snapshot of one service run. Its identifier, start time, status and error text
 * go in the inherited ServiceInfo fields. Its own fields hold counts for the total, made, sent and
 * succeeded, failures split by cause, and queue and thread usage. Every value is fixed in the
 * constructor and read through getters; the only setter is the status setter from ServiceInfo.
 * toString prints the ServiceInfo form first, then these counts on a new line.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

public class MtsServiceInfo extends ServiceInfo implements Serializable {
	private static final long serialVersionUID = -247217660727510825L;
	
	private int m_sTotalCount;				//전체량
	private int m_sMadeCount;				//생성된 량
	private int m_sMaxRetry;				//최대 재시도 횟수
	private int m_sSendCount;				//발송량
	private int m_sSuccessCount;			//성공량
	private int m_sUnknownUserCount;		//로컬파트 에러량
	private int m_sUnknownHostCount;		//도메인 에러량
	private int m_sSmtpExceptCount;			//SMTP 예외량
	private int m_sNoRouteCount;			//No Route량
	private int m_sRefusedCount;			//Refused량
	private int m_sEtcExceptCount;			//기타 예외량
	private int m_sInvalidAddressCount;		//Invalid Address 량
	private int m_iQueueCount;				//전송 큐 사용 량
	private int m_iThreadCount;				//발송 스레드 사용 량
	private int m_iHandlerThreadCount;		//발송 핸들러 스레드 사용 량
	
	/**
	 * Arguments map one to one onto fields in order, with _sId going into m_sTid. No value is
	 * checked, so negative counts or null strings are stored as given.
	 */
	public MtsServiceInfo(String _sId, String sStartTime, String sStatus,
			int iTotalCount, int iMadeCount, int iMaxRetry, int iSendCount, int iSuccessCount, 
			int iUnknownUserCount, int iUnknownHostCount, int iSmtpExceptCount, int iNoRouteCount, 
			int iRefusedCount, int iEtcExceptCount, int iInvalidAddressCount, 
			int iQueueCount, int iThreadCount, int iHandlerThreadCount, String sErrorMsg) {
		// ServiceInfo declares no constructor with arguments, so its protected fields are assigned
		// here directly after its implicit no-argument construction.
		super.m_sTid = _sId;
		super.m_sStartTime = sStartTime;
		super.m_sServiceStatus = sStatus;
		// Nothing ties the counts together: success may exceed the send count, for example, if the
		// caller passes it so.
		this.m_sTotalCount = iTotalCount;
		this.m_sMadeCount = iMadeCount;
		this.m_sMaxRetry = iMaxRetry;
		this.m_sSendCount = iSendCount;
		this.m_sSuccessCount = iSuccessCount;
		this.m_sUnknownUserCount = iUnknownUserCount;
		this.m_sUnknownHostCount = iUnknownHostCount;
		this.m_sSmtpExceptCount = iSmtpExceptCount;
		this.m_sNoRouteCount = iNoRouteCount;
		this.m_sRefusedCount = iRefusedCount;
		this.m_sEtcExceptCount = iEtcExceptCount;
		this.m_sInvalidAddressCount = iInvalidAddressCount;
		this.m_iQueueCount = iQueueCount;
		this.m_iThreadCount = iThreadCount;
		this.m_iHandlerThreadCount = iHandlerThreadCount;
		// The error message may be null; toString then prints the word null through
		// StringBuffer.append.
		super.m_sErrorMsg = sErrorMsg;
	}
	
	public int getTotalCount(){
		return m_sTotalCount;
	}
	
	public int getMadeCount(){
		return m_sMadeCount;
	}
	
	public int getMaxRetry(){
		return m_sMaxRetry;
	}
	
	public int getSendCount(){
		return m_sSendCount;
	}
	
	public int getSuccessCount(){
		return m_sSuccessCount;
	}
	
	public int getUnknownUserCount() {
		return m_sUnknownUserCount;
	}

	public int getUnknownHostCount() {
		return m_sUnknownHostCount;
	}

	public int getSmtpExceptCount() {
		return m_sSmtpExceptCount;
	}

	public int getNoRouteCount() {
		return m_sNoRouteCount;
	}

	public int getRefusedCount() {
		return m_sRefusedCount;
	}

	public int getEtcExceptCount() {
		return m_sEtcExceptCount;
	}

	public int getInvalidAddressCount() {
		return m_sInvalidAddressCount;
	}

	public int getQueueCount() {
		return m_iQueueCount;
	}

	public int getThreadCount() {
		return m_iThreadCount;
	}

	public int getHandlerThreadCount() {
		return m_iHandlerThreadCount;
	}
	
	@Override
	public String toString() {
		// Builds two lines joined by CRLF. The first is the ServiceInfo form. The second is
		// MtsServiceInfo[...], which holds the id and then every count of this class, listed in
		// alphabetical order of field name rather than constructor order.
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append("\r\n");		
		buffer.append("MtsServiceInfo[");
		buffer.append("m_sTid = ").append(m_sTid);
		buffer.append(" m_iHandlerThreadCount = ").append(m_iHandlerThreadCount);
		buffer.append(" m_iQueueCount = ").append(m_iQueueCount);
		buffer.append(" m_iThreadCount = ").append(m_iThreadCount);
		buffer.append(" m_sEtcExceptCount = ").append(m_sEtcExceptCount);
		buffer.append(" m_sInvalidAddressCount = ").append(m_sInvalidAddressCount);
		buffer.append(" m_sMadeCount = ").append(m_sMadeCount);
		buffer.append(" m_sMaxRetry = ").append(m_sMaxRetry);
		buffer.append(" m_sNoRouteCount = ").append(m_sNoRouteCount);
		buffer.append(" m_sRefusedCount = ").append(m_sRefusedCount);
		buffer.append(" m_sSendCount = ").append(m_sSendCount);
		buffer.append(" m_sSmtpExceptCount = ").append(m_sSmtpExceptCount);
		buffer.append(" m_sSuccessCount = ").append(m_sSuccessCount);
		buffer.append(" m_sTotalCount = ").append(m_sTotalCount);
		buffer.append(" m_sUnknownHostCount = ").append(m_sUnknownHostCount);
		buffer.append(" m_sUnknownUserCount = ").append(m_sUnknownUserCount);
		buffer.append("]");
		return buffer.toString();
	}
	
}
