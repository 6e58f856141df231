/*
 * Holds the common state of a service: start time, status, error message and the identifier in
 * m_sTid. These sit in protected fields that subclasses such as MtsServiceInfo set directly, since
 * no constructor takes them.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

public class ServiceInfo implements Serializable {
	private static final long serialVersionUID = -3661200042496815533L;
	
	protected String m_sStartTime;		//가동시간
	protected String m_sServiceStatus;	//Service 상태
	protected String m_sErrorMsg;		//에러 메세지
	protected String m_sTid;			//스레드 아이디
	
	public String getStartTime(){
		return m_sStartTime;
	}
	
	public String getErrorMsg(){
		return m_sErrorMsg;
	}
	
	/**
	 * Status is the only field with a setter, so it alone can change after a subclass constructor
	 * runs.
	 */
	public void setServiceStatus(String sServiceStatus){
		this.m_sServiceStatus = sServiceStatus;
	}
	
	public String getServiceStatus(){
		return m_sServiceStatus;
	}
	
	public String getTid(){
		return m_sTid;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ServiceInfo[");
		buffer.append("m_sTid = ").append(m_sTid);
		buffer.append(" m_sErrorMsg = ").append(m_sErrorMsg);
		buffer.append(" m_sServiceStatus = ").append(m_sServiceStatus);
		buffer.append(" m_sStartTime = ").append(m_sStartTime);
		buffer.append("]");
		return buffer.toString();
	}
	
	
}
