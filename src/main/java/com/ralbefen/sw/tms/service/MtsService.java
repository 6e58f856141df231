/*
 * Holds one mail server's report for a send service: a start time, a status and delivery counts
 * split by failure kind, copied once from an MtsServiceInfo and read back by Service when it
 * combines per-server reports. Start time and error message are kept in fields of this class that
 * hide the inherited ones. The getters read these local copies, and the two setters write both
 * copies so the inherited fields hold the same value. The counts have no setters, so a newer
 * report means building a new object.
 */
package com.ralbefen.sw.tms.service;

import com.ralbefen.sw.tms.tm.MtsServiceInfo;

import java.io.Serializable;

public class MtsService extends GenericService implements Serializable {
	private static final long serialVersionUID = -6962293054137839304L;
    /**
     * Hides the inherited start time. setStartTime below writes both fields.
     */
    private String m_sStartTime; // 발송서비스 시작시간
    private int m_iTotalCount; // 타겟, 발송대상자
    private int m_iMadeCount; // 만들어진 메일 수
    private int m_iMaxRetry; // mts에서 지정한 한번에 보내는 작업이 끝나지 않았을 때 재귀를 위한 값
    private int m_iSendCount; // 발송한 수
    private int m_iSuccessCount; // 발송 성공한 건수.
    private int m_iUnknownUserCount;
    private int m_iUnknownHostCount;
    private int m_iSmtpExceptCount;
    private int m_iNoRouteCount;
    private int m_iRefusedCount;
    private int m_iEtcExceptCount;
    private int m_iInvalidAddressCount;
    private String m_sErrorMsg; //에러메세지

    /**
     * Copies every value from the info object into the full constructor. The transaction id is not
     * among them and stays unset.
     */
    public MtsService(MtsServiceInfo _serviceInfo) {
        this(_serviceInfo.getStartTime(),
             _serviceInfo.getServiceStatus(), _serviceInfo.getTotalCount(),
             _serviceInfo.getMadeCount(), _serviceInfo.getMaxRetry(),
             _serviceInfo.getSendCount(), _serviceInfo.getSuccessCount(),
             _serviceInfo.getUnknownUserCount(), _serviceInfo.getUnknownHostCount(), _serviceInfo.getSmtpExceptCount(),
             _serviceInfo.getNoRouteCount(), _serviceInfo.getRefusedCount(), _serviceInfo.getEtcExceptCount(),
             _serviceInfo.getInvalidAddressCount(), _serviceInfo.getErrorMsg()
             );
    }
    public MtsService(String sStartTime, String sServiceStatus, int iTotalCount,
                      int iMadeCount, int iMaxRetry, int iSendCount,
                      int iSuccessCount, int iUnknownUserCount, int iUnknownHostCount, 
                      int iSmtpExceptCount, int iNoRouteCount, int iRefusedCount, int iEtcExceptCount, 
                      int iInvalidAddressCount, String sErrorMsg) {
        // Assigns this class's start time and error message, leaving the inherited copies of those
        // two unset. The status goes straight to the inherited field, which Service reads through
        // getServiceStatus.
        m_sStartTime = sStartTime;
        m_sServiceStatus = sServiceStatus;
        m_iTotalCount = iTotalCount;
        m_iMadeCount = iMadeCount;
        m_iMaxRetry = iMaxRetry;
        m_iSendCount = iSendCount;
        m_iSuccessCount = iSuccessCount;
        m_iUnknownUserCount = iUnknownUserCount;
        m_iUnknownHostCount = iUnknownHostCount;
        m_iSmtpExceptCount = iSmtpExceptCount;
        m_iNoRouteCount = iNoRouteCount;
        m_iRefusedCount = iRefusedCount;
        m_iEtcExceptCount = iEtcExceptCount;
        m_iInvalidAddressCount = iInvalidAddressCount;
        m_sErrorMsg = sErrorMsg;
    }

    public String getStartTime() {
        return m_sStartTime;
    }

    /**
     * Writes the inherited copy first and then this class's copy, so both fields hold the same
     * value.
     */
    public void setStartTime(String sStartTime) {
        super.setStartTime(sStartTime);
        m_sStartTime = sStartTime;
    }
    
    public int getTotalCount() {
        return m_iTotalCount;
    }

    public int getMadeCount() {
        return m_iMadeCount;
    }

    public int getMaxRetry() {
        return m_iMaxRetry;
    }

    public int getSendCount() {
        return m_iSendCount;
    }

    public int getSuccessCount() {
        return m_iSuccessCount;
    }
    public int getUnknownUserCount() {
		return m_iUnknownUserCount;
	}
	public int getUnknownHostCount() {
		return m_iUnknownHostCount;
	}
	public int getSmtpExceptCount() {
		return m_iSmtpExceptCount;
	}
	public int getNoRouteCount() {
		return m_iNoRouteCount;
	}
	public int getRefusedCount() {
		return m_iRefusedCount;
	}
	public int getEtcExceptCount() {
		return m_iEtcExceptCount;
	}
    public int getInvalidAddressCount() {
        return m_iInvalidAddressCount;
    }
    public String getErrorMsg() {
        return m_sErrorMsg;
    }

    /**
     * Like setStartTime, keeps the inherited and the local error message equal.
     */
    public void setErrMsg(String sErrorMsg) {
        super.setErrMsg(sErrorMsg);
        m_sErrorMsg = sErrorMsg;
    }
}
