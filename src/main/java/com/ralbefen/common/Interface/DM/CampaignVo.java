/*
 * Holds one campaign registration as a mutable JavaBean, with fifty-six private fields, each
 * reached only through its own getter and setter pair. No method checks, converts or derives a
 * value, so whatever a caller sets is exactly what a later read returns, null included. A mapper
 * that binds by property name finds each value through the get and set names below, so renaming an
 * accessor changes the property name every caller and map must use.
 */
package com.ralbefen.common.Interface.DM;

/**
 * 캠페인 등록 정보 (시나리오, 캠페인, 스케줄, 템플릿, 핸들러, 트레이스). CampaignAgent 가 채우고 Campaign SQL map 이 읽는다.
 */
public class CampaignVo {
	/**
	 * The eight int fields start at 0 when no setter is called, so a reader cannot tell an unset
	 * number, for example a campaign number never assigned, from an explicit 0.
	 */
	private int campaignNo;
	private int scenarioNo;
	private int segmentNo;
	private int tagNo;
	private int templateType;
	private int targetCnt;
	private int keepDay;
	private int scheduleSeq;
	/**
	 * The remaining forty-eight fields are Strings that start as null; each setter stores the
	 * reference it is given, with no trimming, length limit or format check.
	 */
	private String userId;
	private String grpCd;
	private String scenarioNm;
	private String scenarioDesc;
	private String scenarioType;
	private String createDt;
	private String createTm;
	private String lastUpdateDt;
	private String lastUpdateTm;
	/**
	 * Yn flags such as finishYn, logYn and shareYn are plain Strings, so any text is stored;
	 * nothing in this class limits them to Y or N or supplies a default.
	 */
	private String finishYn;
	private String handlerType;
	private String campaignNm;
	private String campaignDesc;
	private String campaignPreface;
	private String campaignSts;
	private String campaignType;
	private String campaignClass;
	private String campaignLevel;
	private String sendingMode;
	private String logYn;
	private String shareYn;
	/**
	 * retryCnt is held as a String even though it reads as a count, so any parsing to a number,
	 * and any handling of null or non-numeric text, happens wherever it is read, not here.
	 */
	private String retryCnt;
	/**
	 * Sender and receiver contact values are separate fields; setting senderEmail fills neither
	 * senderTel nor retmailReceiver.
	 */
	private String senderNm;
	private String senderEmail;
	private String senderTel;
	private String receiverNm;
	private String retmailReceiver;
	private String htmlUpdateYn;
	private String etcInfo1;
	private String etcInfo2;
	private String channelType;
	private String retMailSendYn;
	private String promotionType;
	private String relationType;
	private String traceType;
	/**
	 * Start and end are split into separate date and time Strings with no format or order check,
	 * so an end earlier than the start is kept as given.
	 */
	private String startDt;
	private String startTm;
	private String endDt;
	private String endTm;
	/**
	 * template and handler are text values set independently of the int templateType and the
	 * String handlerType, and no setter keeps these pairs in step.
	 */
	private String template;
	private String handler;
	private String campaignDt;
	private String durationDt;
	private String receiptYn;
	/**
	 * fromSql and whereSql carry SQL text as raw Strings; this class only holds them and never
	 * joins, checks or escapes them.
	 */
	private String fromSql;
	private String whereSql;
	private String sendStartDt;
	private String sendStartTm;

	/**
	 * Accessors follow the field order, int properties first; each getter returns the stored value
	 * and each setter overwrites only its own field, with no side effect on any other.
	 */
	public int getCampaignNo() { return campaignNo; }
	public void setCampaignNo(int campaignNo) { this.campaignNo = campaignNo; }
	public int getScenarioNo() { return scenarioNo; }
	public void setScenarioNo(int scenarioNo) { this.scenarioNo = scenarioNo; }
	public int getSegmentNo() { return segmentNo; }
	public void setSegmentNo(int segmentNo) { this.segmentNo = segmentNo; }
	public int getTagNo() { return tagNo; }
	public void setTagNo(int tagNo) { this.tagNo = tagNo; }
	public int getTemplateType() { return templateType; }
	public void setTemplateType(int templateType) { this.templateType = templateType; }
	public int getTargetCnt() { return targetCnt; }
	public void setTargetCnt(int targetCnt) { this.targetCnt = targetCnt; }
	public int getKeepDay() { return keepDay; }
	public void setKeepDay(int keepDay) { this.keepDay = keepDay; }
	public int getScheduleSeq() { return scheduleSeq; }
	public void setScheduleSeq(int scheduleSeq) { this.scheduleSeq = scheduleSeq; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getGrpCd() { return grpCd; }
	public void setGrpCd(String grpCd) { this.grpCd = grpCd; }
	public String getScenarioNm() { return scenarioNm; }
	public void setScenarioNm(String scenarioNm) { this.scenarioNm = scenarioNm; }
	public String getScenarioDesc() { return scenarioDesc; }
	public void setScenarioDesc(String scenarioDesc) { this.scenarioDesc = scenarioDesc; }
	public String getScenarioType() { return scenarioType; }
	public void setScenarioType(String scenarioType) { this.scenarioType = scenarioType; }
	public String getCreateDt() { return createDt; }
	public void setCreateDt(String createDt) { this.createDt = createDt; }
	public String getCreateTm() { return createTm; }
	public void setCreateTm(String createTm) { this.createTm = createTm; }
	public String getLastUpdateDt() { return lastUpdateDt; }
	public void setLastUpdateDt(String lastUpdateDt) { this.lastUpdateDt = lastUpdateDt; }
	public String getLastUpdateTm() { return lastUpdateTm; }
	public void setLastUpdateTm(String lastUpdateTm) { this.lastUpdateTm = lastUpdateTm; }
	public String getFinishYn() { return finishYn; }
	public void setFinishYn(String finishYn) { this.finishYn = finishYn; }
	public String getHandlerType() { return handlerType; }
	public void setHandlerType(String handlerType) { this.handlerType = handlerType; }
	public String getCampaignNm() { return campaignNm; }
	public void setCampaignNm(String campaignNm) { this.campaignNm = campaignNm; }
	public String getCampaignDesc() { return campaignDesc; }
	public void setCampaignDesc(String campaignDesc) { this.campaignDesc = campaignDesc; }
	public String getCampaignPreface() { return campaignPreface; }
	public void setCampaignPreface(String campaignPreface) { this.campaignPreface = campaignPreface; }
	public String getCampaignSts() { return campaignSts; }
	public void setCampaignSts(String campaignSts) { this.campaignSts = campaignSts; }
	public String getCampaignType() { return campaignType; }
	public void setCampaignType(String campaignType) { this.campaignType = campaignType; }
	public String getCampaignClass() { return campaignClass; }
	public void setCampaignClass(String campaignClass) { this.campaignClass = campaignClass; }
	public String getCampaignLevel() { return campaignLevel; }
	public void setCampaignLevel(String campaignLevel) { this.campaignLevel = campaignLevel; }
	public String getSendingMode() { return sendingMode; }
	public void setSendingMode(String sendingMode) { this.sendingMode = sendingMode; }
	public String getLogYn() { return logYn; }
	public void setLogYn(String logYn) { this.logYn = logYn; }
	public String getShareYn() { return shareYn; }
	public void setShareYn(String shareYn) { this.shareYn = shareYn; }
	public String getRetryCnt() { return retryCnt; }
	public void setRetryCnt(String retryCnt) { this.retryCnt = retryCnt; }
	public String getSenderNm() { return senderNm; }
	public void setSenderNm(String senderNm) { this.senderNm = senderNm; }
	public String getSenderEmail() { return senderEmail; }
	public void setSenderEmail(String senderEmail) { this.senderEmail = senderEmail; }
	public String getSenderTel() { return senderTel; }
	public void setSenderTel(String senderTel) { this.senderTel = senderTel; }
	public String getReceiverNm() { return receiverNm; }
	public void setReceiverNm(String receiverNm) { this.receiverNm = receiverNm; }
	public String getRetmailReceiver() { return retmailReceiver; }
	public void setRetmailReceiver(String retmailReceiver) { this.retmailReceiver = retmailReceiver; }
	public String getHtmlUpdateYn() { return htmlUpdateYn; }
	public void setHtmlUpdateYn(String htmlUpdateYn) { this.htmlUpdateYn = htmlUpdateYn; }
	public String getEtcInfo1() { return etcInfo1; }
	public void setEtcInfo1(String etcInfo1) { this.etcInfo1 = etcInfo1; }
	public String getEtcInfo2() { return etcInfo2; }
	public void setEtcInfo2(String etcInfo2) { this.etcInfo2 = etcInfo2; }
	public String getChannelType() { return channelType; }
	public void setChannelType(String channelType) { this.channelType = channelType; }
	public String getRetMailSendYn() { return retMailSendYn; }
	public void setRetMailSendYn(String retMailSendYn) { this.retMailSendYn = retMailSendYn; }
	public String getPromotionType() { return promotionType; }
	public void setPromotionType(String promotionType) { this.promotionType = promotionType; }
	public String getRelationType() { return relationType; }
	public void setRelationType(String relationType) { this.relationType = relationType; }
	public String getTraceType() { return traceType; }
	public void setTraceType(String traceType) { this.traceType = traceType; }
	public String getStartDt() { return startDt; }
	public void setStartDt(String startDt) { this.startDt = startDt; }
	public String getStartTm() { return startTm; }
	public void setStartTm(String startTm) { this.startTm = startTm; }
	public String getEndDt() { return endDt; }
	public void setEndDt(String endDt) { this.endDt = endDt; }
	public String getEndTm() { return endTm; }
	public void setEndTm(String endTm) { this.endTm = endTm; }
	public String getTemplate() { return template; }
	public void setTemplate(String template) { this.template = template; }
	public String getHandler() { return handler; }
	public void setHandler(String handler) { this.handler = handler; }
	public String getCampaignDt() { return campaignDt; }
	public void setCampaignDt(String campaignDt) { this.campaignDt = campaignDt; }
	public String getDurationDt() { return durationDt; }
	public void setDurationDt(String durationDt) { this.durationDt = durationDt; }
	public String getReceiptYn() { return receiptYn; }
	public void setReceiptYn(String receiptYn) { this.receiptYn = receiptYn; }
	public String getFromSql() { return fromSql; }
	public void setFromSql(String fromSql) { this.fromSql = fromSql; }
	public String getWhereSql() { return whereSql; }
	public void setWhereSql(String whereSql) { this.whereSql = whereSql; }
	/**
	 * sendStartDt and sendStartTm are distinct from startDt and startTm, so setting one pair
	 * leaves the other unchanged. The class defines no toString, equals or hashCode, so two
	 * instances with equal values compare unequal and printing one shows only its class name and
	 * identity hash.
	 */
	public String getSendStartDt() { return sendStartDt; }
	public void setSendStartDt(String sendStartDt) { this.sendStartDt = sendStartDt; }
	public String getSendStartTm() { return sendStartTm; }
	public void setSendStartTm(String sendStartTm) { this.sendStartTm = sendStartTm; }
}
