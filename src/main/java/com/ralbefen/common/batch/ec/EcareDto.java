/*
 * Holds one e-care's number, result sequence, start date and channel type for batch processing.
 * Only the constructor used decides which fields are set; the others keep Java defaults: 0 for the
 * sequence, null for the strings.
 */
package com.ralbefen.common.batch.ec;

/**
 * Ecare 관련 정보를 저장하기 위한 Data Transfer Object
 * 
 */
public class EcareDto {
	private int no;
	private long reaultSeq;
	private String startDt;
	private String channelType;
	
	public EcareDto(int _no) {
		this.no = _no;
	}
	
	public EcareDto(int _no, long _reaultSeq) {
		this.no = _no;
		this.reaultSeq = _reaultSeq;
	}
	
	public EcareDto(int _no, String _startDt) {
		this.no = _no;
		this.startDt = _startDt;
	}
	
	/**
	 * Delegates number and sequence to the two-argument constructor, then sets the date and
	 * channel type here.
	 */
	public EcareDto(int _no, long  _reaultSeq, String _startDt, String _channleType) {
		this(_no, _reaultSeq);
		this.startDt = _startDt;
		this.channelType = _channleType;
	}
	
	public long getResultSeq() {
		return this.reaultSeq;
	}
	
	public void setResultSeq(long _reaultSeq) {
		this.reaultSeq = _reaultSeq;
	}
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getStartDt() {
		return startDt;
	}
	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	
}
