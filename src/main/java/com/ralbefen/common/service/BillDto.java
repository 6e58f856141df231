/*
 * Carries the settings for one new billing as a mutable bean: a caller fills it through the
 * setters and another component reads it back through the getters. Every field is private with
 * exactly one getter and one setter, and no method checks, trims or converts what it stores, so
 * any null, empty or malformed value reaches the reader unchanged. With no declared constructor,
 * the implicit one leaves each String null and resultNo 0. No equals, hashCode or toString is
 * declared, so two instances compare by identity.
 */
package com.ralbefen.common.service;

/**
 * BillBuilder 에 넘기는 빌링 생성 정보. masterBillNo 의 템플릿과 핸들러를 새 빌링으로 복사한다.
 * masterBillNo, dbInfoSeq 는 숫자 문자열, sqlHead 는 그대로 실행되는 대상 SELECT 문이다.
 */
public class BillDto {
	/**
	 * The only int field, so unset it reads 0, which cannot be told apart from an explicitly set
	 * 0.
	 */
	private int resultNo;
	private String billType;
	private String billName;
	private String billDesc;
	private String userId;
	private String grpCd;
	private String handlerType;
	/**
	 * The date and time fields, including sendDate and sendTime, are plain strings; no format is
	 * enforced, so "20090603" and "2009-06-03" are both stored as given.
	 */
	private String paymentDt;
	private String demandDt;
	private String subject;
	private String serviceCd;
	/**
	 * The eng fields are independent of senderName, senderEmail, receiverName, returnMailAddr and
	 * subject; setting one never fills its counterpart.
	 */
	private String engSubject;
	private String engSenderEmail;
	private String engSenderName;
	private String engReturnMailAddr;
	private String engReceiverName;
	private String senderName;
	private String senderEmail;
	private String receiverName;
	private String returnMailAddr;
	private String jobId;
	private String sendDate;
	private String sendTime;
	/**
	 * Stored as a String, so a value such as "12a" is accepted here; this class never parses it.
	 */
	private String masterBillNo;
	private String dbInfoSeq;
	/**
	 * The three SQL parts are kept separate; nothing here joins them or checks that sqlBody or
	 * sqlTail is set.
	 */
	private String sqlHead;
	private String sqlBody;
	private String sqlTail;

	/**
	 * Accessor names follow the JavaBeans get/set pattern, so DataSecurity.securityObject can
	 * reach these properties by reflection; setResultNo takes an int, while that method passes a
	 * String to each setter whose name matches a configured column.
	 */
	public int getResultNo() { return resultNo; }
	public void setResultNo(int resultNo) { this.resultNo = resultNo; }
	public String getBillType() { return billType; }
	public void setBillType(String billType) { this.billType = billType; }
	public String getBillName() { return billName; }
	public void setBillName(String billName) { this.billName = billName; }
	public String getBillDesc() { return billDesc; }
	public void setBillDesc(String billDesc) { this.billDesc = billDesc; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getGrpCd() { return grpCd; }
	public void setGrpCd(String grpCd) { this.grpCd = grpCd; }
	public String getHandlerType() { return handlerType; }
	public void setHandlerType(String handlerType) { this.handlerType = handlerType; }
	public String getPaymentDt() { return paymentDt; }
	public void setPaymentDt(String paymentDt) { this.paymentDt = paymentDt; }
	public String getDemandDt() { return demandDt; }
	public void setDemandDt(String demandDt) { this.demandDt = demandDt; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getServiceCd() { return serviceCd; }
	public void setServiceCd(String serviceCd) { this.serviceCd = serviceCd; }
	public String getEngSubject() { return engSubject; }
	public void setEngSubject(String engSubject) { this.engSubject = engSubject; }
	public String getEngSenderEmail() { return engSenderEmail; }
	public void setEngSenderEmail(String engSenderEmail) { this.engSenderEmail = engSenderEmail; }
	public String getEngSenderName() { return engSenderName; }
	public void setEngSenderName(String engSenderName) { this.engSenderName = engSenderName; }
	public String getEngReturnMailAddr() { return engReturnMailAddr; }
	public void setEngReturnMailAddr(String engReturnMailAddr) { this.engReturnMailAddr = engReturnMailAddr; }
	public String getEngReceiverName() { return engReceiverName; }
	public void setEngReceiverName(String engReceiverName) { this.engReceiverName = engReceiverName; }
	public String getSenderName() { return senderName; }
	public void setSenderName(String senderName) { this.senderName = senderName; }
	public String getSenderEmail() { return senderEmail; }
	public void setSenderEmail(String senderEmail) { this.senderEmail = senderEmail; }
	public String getReceiverName() { return receiverName; }
	public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
	public String getReturnMailAddr() { return returnMailAddr; }
	public void setReturnMailAddr(String returnMailAddr) { this.returnMailAddr = returnMailAddr; }
	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public String getSendDate() { return sendDate; }
	public void setSendDate(String sendDate) { this.sendDate = sendDate; }
	public String getSendTime() { return sendTime; }
	public void setSendTime(String sendTime) { this.sendTime = sendTime; }
	public String getMasterBillNo() { return masterBillNo; }
	public void setMasterBillNo(String masterBillNo) { this.masterBillNo = masterBillNo; }
	public String getDbInfoSeq() { return dbInfoSeq; }
	public void setDbInfoSeq(String dbInfoSeq) { this.dbInfoSeq = dbInfoSeq; }
	public String getSqlHead() { return sqlHead; }
	public void setSqlHead(String sqlHead) { this.sqlHead = sqlHead; }
	public String getSqlBody() { return sqlBody; }
	public void setSqlBody(String sqlBody) { this.sqlBody = sqlBody; }
	public String getSqlTail() { return sqlTail; }
	public void setSqlTail(String sqlTail) { this.sqlTail = sqlTail; }
}
