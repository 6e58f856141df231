/*
 * Carries one branch selected by the result query to the file-writing loop: its number, its
 * channel type, and the creation date string that names its output folder.
 */
package com.ralbefen.common.batch.er;

/**
 * Campaign Event Branch 발송결과제공 배치를 위한 Dto
 *
 */
public class EBranchDto{	
	
	private int no;
	private String createDt;
	private String channelType;
	
	public EBranchDto(int no, String channelType, String createDt) {
		this.no = no;
		this.channelType = channelType;
		this.createDt = createDt;
	}
	
	public EBranchDto(int no) {
		this.no= no;
	}
	
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}	
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getCreateDt() {
		return createDt;
	}
	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}
}
