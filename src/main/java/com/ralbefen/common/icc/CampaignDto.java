/*
 * Carries the settings of one campaign as private fields, with a getter and a setter for each.
 * Setters store values as given, with no checks, conversion or copying, so null, empty or
 * out-of-range values pass straight through.
 */
package com.ralbefen.common.icc;

/**
 * <p>
 * Title: CampaignDto
 * </p>
 * 
 */

public class CampaignDto {
	/**
	 * Every String field starts as null, so readers must expect null for any value that was never
	 * set.
	 */
	private String idDomain = null;
	private String campaignName = null;
	private String campaignDesc = null;
	/**
	 * Start and trace-end dates and times are held as separate strings; no format is enforced
	 * here, so callers must agree on it.
	 */
	private String sendStartDT = null;
	private String sendStartTM = null;
	private String traceEndDT = null;
	private String traceEndTM = null;
	/**
	 * Sender and receiver details are plain strings; no email or phone format is checked when they
	 * are set.
	 */
	private String senderName = null;
	private String senderEmail = null;
	private String receiverName = null;
	private String senderTel = null;
	private String retMailReceiver = null;
	/**
	 * attachName and attachPath are stored separately; nothing here combines them into a full path
	 * or checks that the file exists.
	 */
	private String attachName = null;
	private String attachPath = null;
	private String groupName = null;
	/**
	 * Unlike the other fields, fileSaveTerm has a non-zero default of 8, which stays in place
	 * until setFileSaveTerm is called.
	 */
	private int fileSaveTerm = 8;
	/**
	 * The SQL text is kept in three separate parts; this class never joins or inspects them.
	 */
	private String sqlHead = null;
	private String sqlBody = null;
	private String sqlTail = null;
	/**
	 * handlerType is a free-form string; no set of allowed values is defined or checked here.
	 */
	private String handlerType = null;
	/**
	 * crmCampaignNo defaults to 0, so a value of 0 cannot be told apart from one that was never
	 * set.
	 */
	private int crmCampaignNo = 0;
	private String boCode = null;
	private String rejectCheckType = null;

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public int getFileSaveTerm() {
		return fileSaveTerm;
	}

	/**
	 * Accepts any int, including zero or negative values; no range is checked.
	 */
	public void setFileSaveTerm(int fileSaveTerm) {
		this.fileSaveTerm = fileSaveTerm;
	}

	public int getCrmCampaignNo() {
		return crmCampaignNo;
	}

	public void setCrmCampaignNo(int crmCampaignNo) {
		this.crmCampaignNo = crmCampaignNo;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getAttachPath() {
		return attachPath;
	}

	public void setAttachPath(String attachPath) {
		this.attachPath = attachPath;
	}

	public String getIdDomain() {
		return this.idDomain;
	}

	public void setIdDomain(String _idDomain) {
		this.idDomain = _idDomain;
	}

	public String getCampaignName() {
		return this.campaignName;
	}

	public void setCampaignName(String _campaignName) {
		this.campaignName = _campaignName;
	}

	public String getCampaignDesc() {
		return this.campaignDesc;
	}

	public void setCampaignDesc(String _campaignDesc) {
		this.campaignDesc = _campaignDesc;
	}

	public String getSendStartDT() {
		return this.sendStartDT;
	}

	public void setSendStartDT(String _sendStartDT) {
		this.sendStartDT = _sendStartDT;
	}

	public String getSendStartTM() {
		return this.sendStartTM;
	}

	public void setTraceEndDT(String _traceEndDT) {
		this.traceEndDT = _traceEndDT;
	}

	public String getTraceEndDT() {
		return this.traceEndDT;
	}

	public void setTraceEndTM(String _traceEndTM) {
		this.traceEndTM = _traceEndTM;
	}

	public String getTraceEndTM() {
		return this.traceEndTM;
	}

	public void setSendStartTM(String _sendStartTM) {
		this.sendStartTM = _sendStartTM;
	}

	public String getSenderName() {
		return this.senderName;
	}

	public void setSenderName(String _senderName) {
		this.senderName = _senderName;
	}

	public String getSenderEmail() {
		return this.senderEmail;
	}

	public void setSenderEmail(String _senderEmail) {
		this.senderEmail = _senderEmail;
	}

	public String getReceiverName() {
		return this.receiverName;
	}

	public void setReceiverName(String _receiverName) {
		this.receiverName = _receiverName;
	}

	public String getSenderTel() {
		return this.senderTel;
	}

	public void setSenderTel(String _senderTel) {
		this.senderTel = _senderTel;
	}

	public String getRetMailReceiver() {
		return this.retMailReceiver;
	}

	public void setRetMailReceiver(String _retMailReceiver) {
		this.retMailReceiver = _retMailReceiver;
	}

	public String getSqlHead() {
		return this.sqlHead;
	}

	public void setSqlHead(String _sqlHead) {
		this.sqlHead = _sqlHead;
	}

	public String getSqlBody() {
		return this.sqlBody;
	}

	public void setSqlBody(String _sqlBody) {
		this.sqlBody = _sqlBody;
	}

	public String getSqlTail() {
		return this.sqlTail;
	}

	public void setSqlTail(String _sqlTail) {
		this.sqlTail = _sqlTail;
	}

	public String getHandlerType() {
		return this.handlerType;
	}

	public void setHandlerType(String _handlerType) {
		this.handlerType = _handlerType;
	}

	public void setRejectCheckType(String rejectCheckType) {
		this.rejectCheckType = rejectCheckType;
	}

	public String getRejectCheckType() {
		return this.rejectCheckType;
	}
}
