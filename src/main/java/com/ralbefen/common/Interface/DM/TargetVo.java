/*
 * Holds one target definition as a mutable JavaBean, with fifty-four private fields, each reached
 * only through its own getter and setter pair. No method validates, converts or combines a value,
 * so a later read returns exactly what was last set, null included. A mapper that binds by
 * property name reaches each value through the get and set names below, so renaming an accessor
 * changes the property name every caller and map must use.
 */
package com.ralbefen.common.Interface.DM;

/**
 * 대상 정보 (대상DB, 대상, 세그먼트, 시맨틱). TargetAgent 가 채우고 Target SQL map 이 읽는다.
 */
public class TargetVo {
	/**
	 * The seven int fields start at 0 if never set, so an unset segment or field sequence reads
	 * the same as an explicit 0.
	 */
	private int dbInfoSeq;
	private int targetNo;
	private int segmentNo;
	private int segmentSize;
	private int tagNo;
	private int psegmentNo;
	private int fieldSeq;
	/**
	 * The remaining forty-seven fields are Strings that start as null and are stored as passed,
	 * without trimming or checks.
	 */
	private String serverNm;
	private String driverNm;
	private String driverDSN;
	private String dbId;
	/**
	 * dbPass is held as the plain text the caller passes in; no toString is defined here, so
	 * printing an instance shows only its class name and identity hash, not this value.
	 */
	private String dbPass;
	/**
	 * encoding and decoding are two independent Strings; setting one does not set or check the
	 * other.
	 */
	private String encoding;
	private String decoding;
	private String testQuery;
	private String customerId;
	private String customerNm;
	private String customerEmail;
	private String customerTel;
	private String customerFax;
	/**
	 * customerSlot1 and customerSlot2 are separate from slot1 through slot6, and each slot stays
	 * null unless its own setter is called.
	 */
	private String customerSlot1;
	private String customerSlot2;
	private String callback;
	private String senderNm;
	private String senderEmail;
	private String retmailReceiver;
	private String sentence;
	private String seg;
	private String slot1;
	private String slot2;
	private String slot3;
	private String slot4;
	private String slot5;
	private String slot6;
	private String userId;
	private String grpCd;
	private String segmentNm;
	private String segmentDesc;
	/**
	 * sqlHead, sqlBody and sqlTail are stored separately and never concatenated here, so the
	 * order, spacing and null handling of any joined statement belong to the code that reads them.
	 */
	private String sqlHead;
	private String sqlBody;
	private String sqlTail;
	private String lastUpdateDt;
	/**
	 * segmentType, segType and seg are three separate fields, and setting one changes neither of
	 * the others.
	 */
	private String segmentType;
	private String fileToDbYn;
	private String editorId;
	private String shareYn;
	/**
	 * Yn flags such as activeYn, shareYn, fileToDbYn and nullYn are plain Strings, so any text is
	 * accepted.
	 */
	private String activeYn;
	private String segmentSts;
	private String plinkSeq;
	private String segType;
	private String fieldNm;
	/**
	 * fieldSeq, fieldNm, fieldDesc, nullYn and fieldKey describe one field each; a list of fields
	 * needs one instance per entry, since nothing here holds more than one.
	 */
	private String fieldDesc;
	private String nullYn;
	private String fieldKey;

	/**
	 * Accessors follow the field order, int properties first; each setter overwrites only its own
	 * field.
	 */
	public int getDbInfoSeq() { return dbInfoSeq; }
	public void setDbInfoSeq(int dbInfoSeq) { this.dbInfoSeq = dbInfoSeq; }
	public int getTargetNo() { return targetNo; }
	public void setTargetNo(int targetNo) { this.targetNo = targetNo; }
	public int getSegmentNo() { return segmentNo; }
	public void setSegmentNo(int segmentNo) { this.segmentNo = segmentNo; }
	public int getSegmentSize() { return segmentSize; }
	public void setSegmentSize(int segmentSize) { this.segmentSize = segmentSize; }
	public int getTagNo() { return tagNo; }
	public void setTagNo(int tagNo) { this.tagNo = tagNo; }
	public int getPsegmentNo() { return psegmentNo; }
	public void setPsegmentNo(int psegmentNo) { this.psegmentNo = psegmentNo; }
	public int getFieldSeq() { return fieldSeq; }
	public void setFieldSeq(int fieldSeq) { this.fieldSeq = fieldSeq; }
	public String getServerNm() { return serverNm; }
	public void setServerNm(String serverNm) { this.serverNm = serverNm; }
	public String getDriverNm() { return driverNm; }
	public void setDriverNm(String driverNm) { this.driverNm = driverNm; }
	public String getDriverDSN() { return driverDSN; }
	public void setDriverDSN(String driverDSN) { this.driverDSN = driverDSN; }
	public String getDbId() { return dbId; }
	public void setDbId(String dbId) { this.dbId = dbId; }
	public String getDbPass() { return dbPass; }
	public void setDbPass(String dbPass) { this.dbPass = dbPass; }
	public String getEncoding() { return encoding; }
	public void setEncoding(String encoding) { this.encoding = encoding; }
	public String getDecoding() { return decoding; }
	public void setDecoding(String decoding) { this.decoding = decoding; }
	public String getTestQuery() { return testQuery; }
	public void setTestQuery(String testQuery) { this.testQuery = testQuery; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getCustomerNm() { return customerNm; }
	public void setCustomerNm(String customerNm) { this.customerNm = customerNm; }
	public String getCustomerEmail() { return customerEmail; }
	public void setCustomerEmail(String customerEmail) { this.customerEmail = customerEmail; }
	public String getCustomerTel() { return customerTel; }
	public void setCustomerTel(String customerTel) { this.customerTel = customerTel; }
	public String getCustomerFax() { return customerFax; }
	public void setCustomerFax(String customerFax) { this.customerFax = customerFax; }
	public String getCustomerSlot1() { return customerSlot1; }
	public void setCustomerSlot1(String customerSlot1) { this.customerSlot1 = customerSlot1; }
	public String getCustomerSlot2() { return customerSlot2; }
	public void setCustomerSlot2(String customerSlot2) { this.customerSlot2 = customerSlot2; }
	public String getCallback() { return callback; }
	public void setCallback(String callback) { this.callback = callback; }
	public String getSenderNm() { return senderNm; }
	public void setSenderNm(String senderNm) { this.senderNm = senderNm; }
	public String getSenderEmail() { return senderEmail; }
	public void setSenderEmail(String senderEmail) { this.senderEmail = senderEmail; }
	public String getRetmailReceiver() { return retmailReceiver; }
	public void setRetmailReceiver(String retmailReceiver) { this.retmailReceiver = retmailReceiver; }
	public String getSentence() { return sentence; }
	public void setSentence(String sentence) { this.sentence = sentence; }
	public String getSeg() { return seg; }
	public void setSeg(String seg) { this.seg = seg; }
	public String getSlot1() { return slot1; }
	public void setSlot1(String slot1) { this.slot1 = slot1; }
	public String getSlot2() { return slot2; }
	public void setSlot2(String slot2) { this.slot2 = slot2; }
	public String getSlot3() { return slot3; }
	public void setSlot3(String slot3) { this.slot3 = slot3; }
	public String getSlot4() { return slot4; }
	public void setSlot4(String slot4) { this.slot4 = slot4; }
	public String getSlot5() { return slot5; }
	public void setSlot5(String slot5) { this.slot5 = slot5; }
	public String getSlot6() { return slot6; }
	public void setSlot6(String slot6) { this.slot6 = slot6; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getGrpCd() { return grpCd; }
	public void setGrpCd(String grpCd) { this.grpCd = grpCd; }
	public String getSegmentNm() { return segmentNm; }
	public void setSegmentNm(String segmentNm) { this.segmentNm = segmentNm; }
	public String getSegmentDesc() { return segmentDesc; }
	public void setSegmentDesc(String segmentDesc) { this.segmentDesc = segmentDesc; }
	public String getSqlHead() { return sqlHead; }
	public void setSqlHead(String sqlHead) { this.sqlHead = sqlHead; }
	public String getSqlBody() { return sqlBody; }
	public void setSqlBody(String sqlBody) { this.sqlBody = sqlBody; }
	public String getSqlTail() { return sqlTail; }
	public void setSqlTail(String sqlTail) { this.sqlTail = sqlTail; }
	public String getLastUpdateDt() { return lastUpdateDt; }
	public void setLastUpdateDt(String lastUpdateDt) { this.lastUpdateDt = lastUpdateDt; }
	public String getSegmentType() { return segmentType; }
	public void setSegmentType(String segmentType) { this.segmentType = segmentType; }
	public String getFileToDbYn() { return fileToDbYn; }
	public void setFileToDbYn(String fileToDbYn) { this.fileToDbYn = fileToDbYn; }
	public String getEditorId() { return editorId; }
	public void setEditorId(String editorId) { this.editorId = editorId; }
	public String getShareYn() { return shareYn; }
	public void setShareYn(String shareYn) { this.shareYn = shareYn; }
	public String getActiveYn() { return activeYn; }
	public void setActiveYn(String activeYn) { this.activeYn = activeYn; }
	public String getSegmentSts() { return segmentSts; }
	public void setSegmentSts(String segmentSts) { this.segmentSts = segmentSts; }
	public String getPlinkSeq() { return plinkSeq; }
	public void setPlinkSeq(String plinkSeq) { this.plinkSeq = plinkSeq; }
	public String getSegType() { return segType; }
	public void setSegType(String segType) { this.segType = segType; }
	public String getFieldNm() { return fieldNm; }
	public void setFieldNm(String fieldNm) { this.fieldNm = fieldNm; }
	public String getFieldDesc() { return fieldDesc; }
	public void setFieldDesc(String fieldDesc) { this.fieldDesc = fieldDesc; }
	public String getNullYn() { return nullYn; }
	public void setNullYn(String nullYn) { this.nullYn = nullYn; }
	/**
	 * fieldKey is the last pair; a new property needs both a private field and a matching get and
	 * set pair before a name-based mapper can reach it.
	 */
	public String getFieldKey() { return fieldKey; }
	public void setFieldKey(String fieldKey) { this.fieldKey = fieldKey; }
}
