/*
 * Holds one server's send totals and a table of counts by error code. The totals have plain
 * getters and setters; the table can only be changed through put, which adds or replaces a code's
 * count, and remove.
 */
package com.ralbefen.sw.tms.service;

import java.io.Serializable;
import java.util.HashMap;

public class MtsService50 extends GenericService implements Serializable {
    private static final long serialVersionUID = -4236460970320683220L;	
	/**
	 * Keyed by error code; a repeated code replaces the earlier count rather than adding to it.
	 */
	private HashMap<String, Integer> m_hmErrorResult = new HashMap<String, Integer>();

    private int totalCount = 0; // 타겟, 발송대상자
    private int makingCount = 0; // 만들어진 메일 수
    private int maxRetry = 0; // mts에서 지정한 한번에 보내는 작업이 끝나지 않았을 때 재귀를 위한 값
    private int sendCount = 0; // 발송한 수

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getMakingCount() {
		return makingCount;
	}
	public void setMakingCount(int makingCount) {
		this.makingCount = makingCount;
	}
	public int getMaxRetry() {
		return maxRetry;
	}
	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}
	public int getSendCount() {
		return sendCount;
	}
	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}
	public void put(String _errCode, Integer _errCount){
		m_hmErrorResult.put(_errCode, _errCount);
	}
	public void remove(String _errCode){
		m_hmErrorResult.remove(_errCode);
	}
}
