package com.ralbefen.sw.lib.service;

import com.ralbefen.sw.tms.tm.ServiceInfo;

/**
 * Database 상의 정보를 처리할 때 필요한 필드들로 구성된 클래스<br>
 * Insert/retrieve 할 때 사용.
 */
public class ServiceDbInfo {
	/**
	 * Holds values as given, with no copying or validation.
	 */
	private String sServerId;
	private ServiceInfo serviceInfo;
	private String createTm;

	/**
	 * 
	 * @param strServerId TMS Server ID
	 * @param serviceInfo ServiceInfo Interface
	 * @param cTime Service 정보를 삽입한 시간
	 */
	public ServiceDbInfo(String strServerId, ServiceInfo serviceInfo, String cTime) {
		this.sServerId = strServerId;
		this.serviceInfo = serviceInfo;
		// When built by ServiceDb.getServiceInfo, this is the trans row's CREATE_TM, normally 17
		// digits with milliseconds.
		this.createTm = cTime;
	}

	/**
	 * Service 정보를 추가한 시간을 리턴
	 * 
	 * @return String
	 */
	public String getCreateTm() {
		return this.createTm;
	}

	/**
	 * ServiceInfo 인스턴스를 리턴<br>
	 * Instanceof 를 이용하여 LTSServiceInfo, MTSServiceInfo 를 판별하여 사용 <br>
	 * cast 시켜서 사용하자 !!
	 * 
	 * @return ServiceInfo interface
	 */
	public ServiceInfo getServiceInfo() {
		// ServiceDb.getServiceInfo builds this as an LtsServiceInfo or an MtsServiceInfo.
		return this.serviceInfo;
	}

	public String getsServerId() {
		return this.sServerId;
	}
}
