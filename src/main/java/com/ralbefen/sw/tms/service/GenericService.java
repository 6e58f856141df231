package com.ralbefen.sw.tms.service;

import java.io.Serializable;

/**
 * 서비스에 대한 정보.
 */
public class GenericService implements Serializable {
    private static final long serialVersionUID = 596500914350019335L;
	/**
	 * MtsService declares its own start time and error message fields and getters; it overrides
	 * these setters to write both copies.
	 */
	protected String m_sStartTime; //발송서비스 시작시간
    /**
     * Service.getStatus reads this as a one-letter code, and a null here makes the combined status
     * O.
     */
    protected String m_sServiceStatus; //발송서버 발송상태
    protected String m_sErrorMsg; //오류메세지
    protected String m_sTid; //트랜젝션Id, 레포팅에서는 관련서비스(Transition 서비스 Id)

    /**
     * @param _startTime The start time to set.
     */
    public void setStartTime(String _startTime) {
        m_sStartTime = _startTime;
    }
    public void setTid(String _tid){
        m_sTid = _tid;
    }
    /**
     * 에러메세지를 설정한다.
     * @param _msg
     */
    public void setErrMsg(String _msg){
        m_sErrorMsg = _msg;
    }
    /**
     * @return Returns the startTime.
     */
    public String getStartTime() {
        return m_sStartTime;
    }
    /**
     * @return the _errorMessage
     */
    public String getErrorMsg() {
        return m_sErrorMsg;
    }
    /**
     * @return Returns the serviceStatus.
     */
    public String getServiceStatus() {
        return m_sServiceStatus;
    }
    /**
     * @param sServiceStatus The serviceStatus to set.
     */
    public void setServiceStatus(String sServiceStatus) {
        m_sServiceStatus = sServiceStatus;
    }
    /**
     * 서비스ID를 리턴한다. 관련서비스(Transition 서비스)
     * @return
     */
    public String getTid(){
        return m_sTid;
    }
}
