/*
 * Holds the inputs for creating one campaign as a mutable bean with a private field and a get/set
 * pair for each of its thirteen String properties. No setter validates or converts its argument,
 * and the implicit constructor leaves every field null, so a reader must handle null itself.
 */
package com.ralbefen.common.service;

/**
 * CampaignBuilder 에 넘기는 캠페인 생성 정보 (icc.CampaignDto 와는 다른 클래스).
 * dbInfoSeq 는 숫자 문자열, sqlHead 는 그대로 실행되는 대상 SELECT 문이다.
 */
public class CampaignDto {
	private String userId;
	private String grpCd;
	private String campaignName;
	private String campaignDesc;
	private String subject;
	private String senderName;
	private String senderEmail;
	private String receiverName;
	private String returnMailAddr;
	/**
	 * Kept as text; a non-numeric value like "x1" is stored without error because this class never
	 * parses it.
	 */
	private String dbInfoSeq;
	/**
	 * sqlHead, sqlBody and sqlTail are stored separately and never combined or checked for
	 * presence here.
	 */
	private String sqlHead;
	private String sqlBody;
	private String sqlTail;

	/**
	 * Every property is a String, so each setter can take the String that
	 * DataSecurity.securityObject passes to setters matching a configured column.
	 */
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getGrpCd() { return grpCd; }
	public void setGrpCd(String grpCd) { this.grpCd = grpCd; }
	public String getCampaignName() { return campaignName; }
	public void setCampaignName(String campaignName) { this.campaignName = campaignName; }
	public String getCampaignDesc() { return campaignDesc; }
	public void setCampaignDesc(String campaignDesc) { this.campaignDesc = campaignDesc; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getSenderName() { return senderName; }
	public void setSenderName(String senderName) { this.senderName = senderName; }
	public String getSenderEmail() { return senderEmail; }
	public void setSenderEmail(String senderEmail) { this.senderEmail = senderEmail; }
	public String getReceiverName() { return receiverName; }
	public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
	public String getReturnMailAddr() { return returnMailAddr; }
	public void setReturnMailAddr(String returnMailAddr) { this.returnMailAddr = returnMailAddr; }
	public String getDbInfoSeq() { return dbInfoSeq; }
	public void setDbInfoSeq(String dbInfoSeq) { this.dbInfoSeq = dbInfoSeq; }
	public String getSqlHead() { return sqlHead; }
	public void setSqlHead(String sqlHead) { this.sqlHead = sqlHead; }
	public String getSqlBody() { return sqlBody; }
	public void setSqlBody(String sqlBody) { this.sqlBody = sqlBody; }
	public String getSqlTail() { return sqlTail; }
	public void setSqlTail(String sqlTail) { this.sqlTail = sqlTail; }
}
