/*
 * Tracks one send service as reported by servers: a descriptive record filled from an LTS report,
 * and a table of per-server MtsService snapshots keyed by server id, filled from MTS reports
 * through setServiceInfo. getStatus folds the LTS status and every snapshot's status into one
 * status letter. isDbUpdate compares that letter with the last one it saw, and getDbUpdateInfo
 * turns it into a database status code with summed counts. When notices are enabled, the first MTS
 * report starts a Timer whose SendCountRepoter task periodically sends summed counts, and
 * stopSendCountRepoter cancels it once no snapshot is ready or working.
 */
package com.ralbefen.sw.tms.service;

import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.util.Util;
import com.ralbefen.sw.lib.data.SingleModel;
import com.ralbefen.sw.tms.Config;
import com.ralbefen.sw.tms.DbUpdateInfo;
import com.ralbefen.sw.tms.ServerManager;
import com.ralbefen.sw.tms.notice.NoticeManager;
import com.ralbefen.sw.tms.tm.Const;
import com.ralbefen.sw.tms.tm.LtsServiceInfo;
import com.ralbefen.sw.tms.tm.MtsServiceInfo;
import com.ralbefen.sw.tms.tm.ServiceInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 서비스에 대한 정보. (TMS/TM 용)
 */
public class Service implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(Service.class);
	private static final long serialVersionUID = -494421824322576842L;
	private String m_sTid;                   // 서비스 Transaction Id
    private String m_sServiceName;           // 발송서비스명
    private String m_sSendMode;              // 발송형태
    private String m_sServiceType;           // 발송 서비스 유형
    private String m_sClient;                // 고객사
    private String m_sUserId;                // 발송요청자
    /**
     * A value of -1 means one server handles everything, so getStatus returns the LTS status
     * directly. Otherwise it is the number of server snapshots that must be present before the
     * service can be reported as ended.
     */
    private int    m_iMtsNo = -1;      	  	 // 상태 변경 이후에 보내도 되는 MTS 수. 
                                             // 따라서, GenericServices 의 요소수가 m_iMtsNo 와 같다면 MTS Report 가 모두 도착한 것이다.
    private String m_sLtsServerId;           // 발송서비스가 실행된 서버
    private String m_sLtsServiceStartTime;   // 발송서비스 시작시간
    private String m_sLtsServiceStatus;      // 발송서비스 상태
    private int    m_iTargetCount;           // 타겟, 발송대상자
    private String m_sChannel;               // 발송채널(EM,SM)    
    /**
     * Keyed by server id. Entries must be MtsService instances for getDbUpdateInfo and
     * SendCountRepoter, which cast every value.
     */
    private Hashtable<String, GenericService> m_hGenericServices;  //GenericService
    private Date   m_dFirstReportedTime;     // 객체 생성 시각
    private Date   m_dLastReportedTime;      // 서버별 정보가 마지막으로 설정된 시각
    /**
     * The last status seen by isDbUpdate. It starts as "W", so a first check that also yields "W"
     * reports no change.
     */
    private String m_sOldStatus;             // 이전상태  
    private String m_sErrorMsg;                // 에러메세지
    private String m_sEtcInfo; 
    
    /**
     * Service객체를 생성한다.
     * @param sServiceId
     */
    public Service(String sServiceId) {
        // Delegates with -1 for both the MTS count and the target count, so getStatus treats the
        // service as single-server until setMtsNo or an LTS report changes it.
        this(sServiceId, null, null, null, null, null, -1, null, null, null, -1, null, null);
    }

    /**
     * Service객체를 생성한다.
     * @param sServiceId
     * @param sServiceName
     * @param sSendMode
     * @param sServiceType 서비스 유형
     * @param sClient
     * @param sUserId
     * @param iMtsNo
     * @param sLtsServerId
     * @param sLtsServiceStartTime
     * @param sLtsServiceStatus
     * @param iTargetCount
     * @param sChannel
     * @param sErrorMsg
     */
    public Service(String sServiceId, String sServiceName, String sSendMode, String sServiceType,
                   String sClient, String sUserId, int iMtsNo, String sLtsServerId,
                   String sLtsServiceStartTime, String sLtsServiceStatus,
                   int iTargetCount, String sChannel, String sErrorMsg) {
        // Runs the no-argument constructor first so the server table, timestamps and old status
        // exist before the fields are set.
        this();
        m_sTid = sServiceId;
        m_sServiceName = sServiceName;
        m_sSendMode = sSendMode;
        m_sServiceType = sServiceType;
        m_sClient = sClient;
        m_sUserId  = sUserId;
        m_iMtsNo = iMtsNo;
        m_sLtsServerId = sLtsServerId;
        m_sLtsServiceStartTime = sLtsServiceStartTime;
        m_sLtsServiceStatus = sLtsServiceStatus;
        m_iTargetCount = iTargetCount;
        m_sChannel = sChannel;
        m_sErrorMsg = sErrorMsg;
    }
    /**
     * Service객체를 생성한다.
     * @param sServiceId
     * @param sServiceName
     * @param sSendMode
     * @param sServiceType
     * @param sClient
     * @param sUserId
     * @param iMtsNo
     * @param sLtsServerId
     * @param sLtsServiceStartTime
     * @param sLtsServiceStatus
     * @param iTargetCount
     * @param sChannel
     * @param sErrorMsg
     * @param sEtcInfo 
     */
    public Service(String sServiceId, String sServiceName, String sSendMode, String sServiceType,
            String sClient, String sUserId, int iMtsNo, String sLtsServerId,
            String sLtsServiceStartTime, String sLtsServiceStatus,
            int iTargetCount, String sChannel, String sErrorMsg, String sEtcInfo) {
        // Same as the thirteen-argument form plus the extra info string. It also starts from the
        // no-argument constructor.
        this();
        m_sTid = sServiceId;
        m_sServiceName = sServiceName;
        m_sSendMode = sSendMode;
        m_sServiceType = sServiceType;
        m_sClient = sClient;
        m_sUserId  = sUserId;
        m_iMtsNo = iMtsNo;
        m_sLtsServerId = sLtsServerId;
        m_sLtsServiceStartTime = sLtsServiceStartTime;
        m_sLtsServiceStatus = sLtsServiceStatus;
        m_iTargetCount = iTargetCount;
        m_sChannel = sChannel;
        m_sErrorMsg = sErrorMsg;
        m_sEtcInfo = sEtcInfo;
    }
    /**
     * Service객체를 생성한다.
     */
    public Service() {
        m_hGenericServices = new Hashtable<String, GenericService>();
        // First and last report times start equal, so getElapsedTime measures zero until an MTS
        // report moves the last time.
        m_dFirstReportedTime = new Date();
        m_dLastReportedTime = m_dFirstReportedTime;
        m_sOldStatus = "W";
    }
    
    /**
     * 각 MTS 서비스 등록 유지 여부를 리턴한다.
     * @return
     */
    public boolean hasServerSpecificInfo() {
        // True once at least one server has stored a snapshot that hasn't been removed.
        if (m_hGenericServices.isEmpty())
            return false;
        return true;
    }

    
    
    /**
     * 서버 Status상태를 가지고 서비스 상태값을 리턴한다.
     * @return 서비스 상태값
     */
    public String getStatus() {
        
        String sRet = null;
        int iSize = 0;
        boolean bReady = false, bWork = false, bEnd = false, bSuspend = false;
        boolean bDivideSuspend = false, bStop = false, bError = false, bX = false, bY = false, bZ = false;

        // Single-server mode: no combining, and a missing LTS status reads as working.
        if (this.m_iMtsNo == -1) {   // 한 서버에서 모두 처리한 다는 이야기
            return m_sLtsServiceStatus == null ? "W" : m_sLtsServiceStatus;
        }
        
        // m_iMtsNo 가 -1 이 아닌 상태에서는 MtsStatus 의 합으로 결과 상태를 도출해 낸다.
        if (m_sLtsServiceStatus == null) {
            // The LTS status seeds the same flags the servers set. A null LTS status counts as
            // working, and a letter with no branch sets nothing.
            bWork = true;
        } else if (m_sLtsServiceStatus.equals("R")) {
            bReady = true;
        } else if (m_sLtsServiceStatus.equals("W")) {
            bWork = true;
        } else if (m_sLtsServiceStatus.equals("E")) {
            bEnd = true;
        } else if (m_sLtsServiceStatus.equals("S")) {
            bSuspend = true;
        } else if (m_sLtsServiceStatus.equals("V")) {
            bDivideSuspend = true;
        } else if (m_sLtsServiceStatus.equals("T")) {
            bStop = true;
        } else if (m_sLtsServiceStatus.equals("O")) {
            bError = true;
        }

        // Each stored snapshot adds its flag, and a null server status counts as an error. iSize
        // counts the snapshots for the end check.
        Enumeration<GenericService> enu = m_hGenericServices.elements();
        GenericService genericService; 

        while (enu.hasMoreElements()) {
            iSize++;
            genericService = enu.nextElement();
            String sStatus = genericService.getServiceStatus();
            if (sStatus == null) {
                bError = true;
            } else if (sStatus.equals("R")) {
                bReady = true;
            } else if (sStatus.equals("W")) {
                bWork = true;
            } else if (sStatus.equals("O")) {
                bError = true;
            } else if (sStatus.equals("T")) {
                bStop = true;
            } else if (sStatus.equals("S")) {
                bSuspend = true;
            } else if (sStatus.equals("V")) {
                bDivideSuspend = true;
            } else if (sStatus.equals("E")) {
                bEnd = true;
            } else if (sStatus.equals("X")) {
                bX = true;
            } else if (sStatus.equals("Y")) {       // 미열람재발송중
                bY = true;
            } else if (sStatus.equals("Z")) {       // 미수신자재발송중
                bZ = true;
            }
        }
    
        // Priority: any ready or working flag wins, then error, stop, suspend, divided suspend, X,
        // Y and Z. "E" needs an end flag and exactly m_iMtsNo snapshots. Example: with m_iMtsNo 2,
        // LTS "E" and one snapshot "E", iSize is 1, so the result is "W". Once the second server
        // reports "E", iSize is 2 and the result is "E".
        if (bWork || bReady) {
        	sRet = "W";
        } else if (bError) {
            sRet = "O";
        } else if (bStop) {
            sRet = "T";
        } else if (bSuspend) {
            if (bError || bReady || bWork || bStop || bDivideSuspend) {
            	sRet = "W";
            } else {
            	sRet = "S";
            }
        } else if (bDivideSuspend) {
            if (bError || bReady || bWork || bStop || bSuspend) {
            	sRet = "W";
            } else {
            	sRet = "V";
            }
        } else if (bX) {
            sRet = "X";
        } else if (bY) {
            sRet = "Y";     // 미열림대상자 발송 중
        } else if (bZ) {
            sRet = "Z";     // 미수신자재발송 중
        } else if (bEnd && iSize == m_iMtsNo) {
        	sRet = "E";
        } else {
        	sRet = "W";
        }

        return sRet;
    }
    
    /**
     * Mts 오류메세지를 리턴한다.
     * @return 오류메세지
     */
    public String getErrorMsg() {      
        return m_sErrorMsg;
    }

    /**
     * Mts오류메세지를 설정한다.
     * @param _sErrorMsg
     */
    public void setErrorMsg(String _sErrorMsg){
        m_sErrorMsg = _sErrorMsg;
    }
    
    /**
     * MTS서버가 알려준 발송서비스의 상태를 이용하여 LTS의 상태를 결정할때 쓰인다.
     * @param sServerId 서버 아이디
     * @param sModifyStatus LTS 발송서비스 상태
     * @return 상태 설정 여부
     */
    public boolean setServiceStatusO4RW(String sServerId, String sModifyStatus) {
        
        // After the LTS side has ended, the change goes to that server's snapshot instead. If the
        // server has no snapshot, or its snapshot already ended, the method returns false and
        // changes nothing.
        if (m_sLtsServiceStatus != null && m_sLtsServiceStatus.equals("E")) {
            GenericService genericService = m_hGenericServices.get(sServerId);
            if (genericService == null) {
                return false;
            }
            if (genericService.getServiceStatus() != null && genericService.getServiceStatus().equals("E")) {
                return false;
            }
            genericService.setServiceStatus(sModifyStatus);
        } else {
            // Before the LTS end, the new status overwrites the LTS status whatever the server id
            // is.
            m_sLtsServiceStatus= sModifyStatus;
        }
        return true;
    }
        
    /**
     * SERVER Specific Info를 제거하고 리턴한다.
     * @param _sServerId
     * @return
     */
    public boolean removeServiceOfServer(String _sServerId) {
        // Returns false when the server had no snapshot. Removing one lowers the count that
        // getStatus compares with m_iMtsNo.
        Object obj = m_hGenericServices.remove(_sServerId);
        if(obj == null) 
            return false;  // 값이 없음
        else
            return true;  // 지워짐
    }
        
    /**
     * MTS의 수행상태를 설정한다.
     * @param sServerId
     * @param service
     */
    public void setServerSpecificInfo(String sServerId, GenericService service) {
        // A later report from the same server replaces its earlier snapshot. The time stamp feeds
        // getElapsedTime and the end date and time in getDbUpdateInfo.
        m_hGenericServices.put(sServerId, service);
        m_dLastReportedTime = new Date();
    }

    /**
     * Lts서버아이디를 설정한다.
     * @param _sLbsServerId
     */
    public void setLtsServerId(String _sLbsServerId) {
        m_sLtsServerId = _sLbsServerId;
    }
     
    /**
     * 발송서비스상태
     * @return the m_sLtsServiceStatus
     * @uml.property  name="m_sLtsServiceStatus"
     */
    public String getLtsServiceStatus() {
        return m_sLtsServiceStatus;
    }
    /**
     * 발송서비스 시작시간
     * @return the m_sLtsServiceStartTime
     * @uml.property  name="m_sLtsServiceStartTime"
     */
    public String getLtsServiceStartTime() {
        return m_sLtsServiceStartTime;
    }
    /**
     * 발송서비스 시작시간을 설정한다.
     * @param _sLbsServiceStartTime
     */
    public void setLtsServiceStartTime(String _sLbsServiceStartTime){
        m_sLtsServiceStartTime = _sLbsServiceStartTime;
    }
    /**
     * 발송서비스 상태를 설정한다.
     * @param _sLbsServiceStatus
     */
    public void setLtsServiceStatus(String _sLbsServiceStatus){
    	m_sLtsServiceStatus = _sLbsServiceStatus;
    }
    /**
     * 서비스명을 설정한다.
     * @param _sServiceName
     */
    public void setServiceName(String _sServiceName) {
        m_sServiceName = _sServiceName;
    }

    public void setSendMode(String _sSendMode){
        m_sSendMode = _sSendMode;
    }

    /**
     * 서비스 유형을 설정한다.
     * @param sServiceType
     */
    public void setServiceType(String sServiceType) {
        this.m_sServiceType = sServiceType;
    }
    
    /**
     * 고객사를 설정한다.
     * @param sClient
     */
    public void setClient(String sClient) {
        this.m_sClient = sClient;
    }
    
    /**
     * 발송자 아이디를 설정한다.
     * @param _sUserId
     */
    public void setUserId(String _sUserId) {
        this.m_sUserId = _sUserId;
    }

    /**
     * MTS보내야할 건수를 설정한다.
     * @param iMtsNo
     */
    public void setMtsNo(int iMtsNo) {
        this.m_iMtsNo = iMtsNo;
    }
    /**
     * 타겟 대상자 건수를 설정한다.
     * @param iTargetCount
     */
    public void setTargetCount(int iTargetCount) {
        this.m_iTargetCount = iTargetCount;
    }
    /**
     * 발송채널을 설정한다.
     * @param _sChannel
     */
    public void setChannel(String _sChannel) {
        m_sChannel = _sChannel;
    }    
    public int getTargetCount() {
        return this.m_iTargetCount;
    }
    /**
     * @return the m_sTid
     */
    public String getServiceId() {
        return m_sTid;
    }

    /**
     * @return the m_sLtsServerId
     * @uml.property  name="m_sLtsServerId"
     */
    public String getLtsServerId() {
        return m_sLtsServerId;
    }
    /**
     * @return the m_sServiceName
     * @uml.property  name="m_sServiceName"
     */
    public String getServiceName() {
        return m_sServiceName;
    }
        
    /**
     * @return Returns the sendMode.
     */
    public String getSendMode() {
        return m_sSendMode;
    }

    public String getClient() {
        return m_sClient;
    }

    /**
     * @return the m_sUserId
     * @uml.property  name="m_sUserId"
     */
    public String getUserId() {
        return m_sUserId;
    }

    /**
     * @return m_iMtsNo
     * @uml.property  name="m_iMtsNo"
     */
    public int getMtsNo() {
        return m_iMtsNo;
    }
    /**
     * @return the m_dLastReportedTime
     * @uml.property  name="m_dLastReportedTime"
     */
    public Date getLastReportedTime() {
        return m_dLastReportedTime;
    }
    /**
     * @return the m_sChannel
     * @uml.property  name="m_sChannel"
     */
    public String getChannel() {
        return m_sChannel;
    }
	/**
	 * @return tid에서 순번을 리턴한다
	 */
	public int getNo() {
		// Takes the first 15 characters of the id as the number. The id must be at least that long
		// and those characters must parse as an int, or this throws.
		return Integer.parseInt(m_sTid.substring(0, 15));
    }   
    /**
     * @return the m_sTid
     * @uml.property name="m_sTid"
     */
    public String getTid() {
        return m_sTid;
    }
    
    /**
     * MTS별 서비스 정보를 리턴한다.
     * @return the m_hGenericServices
     * @uml.property  name="m_hGenericServices"
     */
    public Hashtable<String, GenericService> getGenericServices() {
        // Returns the live table, so changes made by callers affect getStatus and the summed
        // counts.
        return m_hGenericServices;
    }

    /**
     * 서비스 유형을 리턴한다.
     * @return
     */
    public String getServiceType() {
        return m_sServiceType;
    }
    /**
     * 기타정보를 리턴한다.
     * @return
     */
    public String getEtcInfo() {
        // A null extra info reads as an empty string.
        return m_sEtcInfo == null ? "" : m_sEtcInfo;
    }
    /**
     * 기타정보를 설정한다.
     * @param etcInfo
     */
    public void setEtcInfo(String etcInfo) {
    	this.m_sEtcInfo = etcInfo;
    }
    /**
     * 소요시간
     * @return
     */
    public String getElapsedTime() {
        // Passes the creation time and the last MTS report time to Util.getElapsedHHmm.
        return Util.getElapsedHHmm(m_dFirstReportedTime, m_dLastReportedTime);
    }
    
    /**
     * 서비스 상태변경시 Db Update가 필요한 상태인지 리턴한다. <br>
     * 이전 상태와 현재 상태가 같으면 false를 리턴하고, 다르면 true를 리턴한다. <br>
     * @return
     */
    public boolean isDbUpdate() {
        
        String sStatus = null;
        
        // A null or test send mode returns before the old status is touched, so such services
        // never report a change.
        if (m_sSendMode == null || m_sSendMode.equals("T")) { // 테스트 발송은 RTM 에서 DB update 하지 않음.
            return false;
        }
        
        try {
            
            // The finally block records this status even when returning, so each change is
            // reported once. Example: with old status "W" and current status "E" the call returns
            // true, and the next call with "E" returns false.
            sStatus = getStatus();
            
            if (sStatus.equals(m_sOldStatus)) {
                return false;
            }
            return true;
        } finally {
            m_sOldStatus = sStatus;
        }
    }
    /**
     * DB에 업데이트할 서비스 정보를 리턴한다.
     * @return DB에 업데이트할 서비스 정보
     */
    public DbUpdateInfo getDbUpdateInfo() {
        
        int iSendCnt = 0, iSuccessCnt = 0, iUnknownUserCnt = 0, iUnknownHostCnt = 0, 
        	iSmtpExceptCnt = 0, iNoRouteCnt = 0, iRefusedCnt = 0, iEtcExceptCnt = 0, iInvalidAddressCnt = 0;
        String sErrorMsg = null;

        String sResultSts = getStatus();
        // Status letters become database codes. "E" gets the configured end flag after "X", and a
        // letter with no branch passes through unchanged.
        if (sResultSts.equals("W")) {
            sResultSts = "XW"; // 발송중
        } else if (sResultSts.equals("O")) {
            sResultSts = "XO"; // 오류
        } else if (sResultSts.equals("E")) {
            sResultSts = "X" + Config.getServiceEndFlag(); //최종종료
        } else if (sResultSts.equals("S")) {
            sResultSts = "XS"; // 일시중지
        } else if (sResultSts.equals("V")) {
            sResultSts = "XV"; // 분리중지
        } else if (sResultSts.equals("T")) {
            sResultSts = "XT"; // 중지
        } else if (sResultSts.equals("R")) {
            sResultSts = "XR"; // 예약
        } else if (sResultSts.equals("X")) {
            sResultSts = "VF"; // 검증실패
        } else if (sResultSts.equals("Y")) {
            sResultSts = "TC"; // 미열림대상자 발송
        } else if (sResultSts.equals("Z")) {
            sResultSts = "FC"; // 미수신자 재발송
        }
        
        // End date and time come from the last MTS report, not from the current clock.
        String sEndDt = DateUtil.dateToString("yyyyMMdd", m_dLastReportedTime);
        String sEndTm = DateUtil.dateToString("HHmmss", m_dLastReportedTime);
        MtsService mtsService;
        // Counts are summed over every server snapshot, each cast to MtsService. Error messages
        // are joined with no separator and stay null when there are no snapshots.
        for (Enumeration enu = m_hGenericServices.elements(); enu.hasMoreElements();) {
            mtsService = (MtsService) enu.nextElement();
            iSendCnt += mtsService.getSendCount();
            iSuccessCnt += mtsService.getSuccessCount();
            iUnknownUserCnt += mtsService.getUnknownUserCount();
            iUnknownHostCnt += mtsService.getUnknownHostCount();
            iSmtpExceptCnt += mtsService.getSmtpExceptCount();
            iNoRouteCnt += mtsService.getNoRouteCount();
            iRefusedCnt += mtsService.getRefusedCount();
            iEtcExceptCnt += mtsService.getEtcExceptCount();
            iInvalidAddressCnt += mtsService.getInvalidAddressCount();
            sErrorMsg = (sErrorMsg == null ? "" : sErrorMsg) + mtsService.getErrorMsg();
        }
        
        // 서비스 종료일 경우에만 errMsg를 설정한다.
        if( "E".equals(m_sLtsServiceStatus) ) { 
            // Only when the LTS status is "E" does the joined message replace the stored one;
            // otherwise the stored message is sent as it is.
            m_sErrorMsg = sErrorMsg;
        }
               
        return new DbUpdateInfo(m_sClient, m_sTid, m_sServiceType, sResultSts, sEndDt, sEndTm, 
                                iSendCnt, iSuccessCnt, iUnknownUserCnt, iUnknownHostCnt, 
                                iSmtpExceptCnt, iNoRouteCnt, iRefusedCnt, iEtcExceptCnt,
                                iInvalidAddressCnt, m_sErrorMsg);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Service[");
        buffer.append(m_sTid);
        buffer.append(" ServiceName = ").append(m_sServiceName);
        buffer.append(" TargetCount = ").append(m_iTargetCount);
        buffer.append(" Channel = ").append(m_sChannel);
        buffer.append(" LtsServiceStatus = ").append(m_sLtsServiceStatus);
        buffer.append(" Client = ").append(m_sClient);
        buffer.append(" ServiceType = ").append(m_sServiceType);
        for (Enumeration enu = m_hGenericServices.elements(); enu.hasMoreElements();) {
            buffer.append(" GenericServices = ").append(
                ((GenericService) enu.nextElement()).getServiceStatus());
        }
        buffer.append("]");
        return buffer.toString();
    }
    
    /**
     * Transient, so a serialized copy carries no timer. It is created on the first MTS report and
     * cleared by stopSendCountRepoter.
     */
    transient Timer m_tSendCountRepoter = null;
    public void setServiceInfo(String serverId, ServiceInfo info) {
        int iServerType = -1;
        try {
            // If the server type lookup throws, the error is logged and the type stays -1.
            iServerType = ServerManager.getServerType(serverId);
        }
        catch (Exception e) {
            logger.error(null, e);
        }
        SingleModel sModel = null;
        String sSqlId = null;
        if (iServerType == Const.ServerType.LTS) {
            // An LTS report overwrites every descriptive field and records this server as the LTS
            // server. In this case info must be an LtsServiceInfo.
            LtsServiceInfo ltsServiceInfo = (LtsServiceInfo)info;
            m_sTid = ltsServiceInfo.getTid();
            m_sServiceName = ltsServiceInfo.getServiceName();
            m_sSendMode = ltsServiceInfo.getSendMode();
            m_sServiceType = ltsServiceInfo.getServiceType();
            m_sClient = ltsServiceInfo.getClient();
            m_sUserId = ltsServiceInfo.getUserId();
            m_iMtsNo = ltsServiceInfo.getMtsNo();
            m_sLtsServerId = serverId;
            m_sLtsServiceStartTime = ltsServiceInfo.getStartTime();
            m_sLtsServiceStatus = ltsServiceInfo.getServiceStatus();
            m_iTargetCount = ltsServiceInfo.getTargetCount();
            m_sChannel = ltsServiceInfo.getChannel();
            m_sErrorMsg = ltsServiceInfo.getErrorMsg();
            m_sEtcInfo = ltsServiceInfo.getEtcInfo();
        } else if (iServerType == Const.ServerType.MTS) {
            // An MTS report stores a new snapshot keyed by the server id and moves the last report
            // time.
            setServerSpecificInfo(serverId, new MtsService((MtsServiceInfo)info));
            if (Config.useNotice()) {
                // Only one timer runs per service: it starts on the first MTS report while none is
                // running. It waits the notice term before the first run, then repeats at that
                // term, or every 1000 ms when the term is zero or less.
                if (Config.useNoticeTerm() && m_tSendCountRepoter == null) {
                    m_tSendCountRepoter = new Timer();
                    m_tSendCountRepoter.schedule(new SendCountRepoter(),
                                                 Config.getNoticeTerm(),
                                                 Config.getNoticeTerm()<=0?1000:Config.getNoticeTerm());
                }
            }
           
        }
    }
    
    public void stopSendCountRepoter() {
        // 다른 서버가 돌고 있다면
        Enumeration enu = m_hGenericServices.elements();
        // Any snapshot still ready or working keeps the timer running. Only when none is left is
        // the timer cancelled and cleared, which lets a later MTS report start a new one.
        while (enu.hasMoreElements()) {
            GenericService service = (GenericService)enu.nextElement();
            String sStatus = service.getServiceStatus();
            if ("R".equals(sStatus) || "W".equals(sStatus)) {
                return;
            }
        }
        // 모든 서버가 멈추었다면
        if (m_tSendCountRepoter != null) {
            m_tSendCountRepoter.cancel();
            m_tSendCountRepoter = null;
        }        
    } 
    
    /**
     * Runs on the Timer's thread and reads the outer service's client, number and server table.
     */
    protected class SendCountRepoter extends TimerTask {
        public void run() {
            // The title is the client, the service number and a sending marker. The message body
            // reuses the same buffer and appends the totals.
            StringBuffer buffer = new StringBuffer();
            String title = "";
            buffer.append(Service.this.m_sClient);
            buffer.append(" ").append(Service.this.getNo());
            buffer.append(" 발송중");
            title = buffer.toString();
            // 보내기
            long sendCount  = 0L; 
            long successCount = 0L; 
            // Totals are summed as long over every snapshot, each cast to MtsService.
            Enumeration enu = m_hGenericServices.elements();
            while (enu.hasMoreElements()){
                MtsService service = (MtsService)enu.nextElement();;
                sendCount += (long)service.getSendCount();
                successCount += (long)service.getSuccessCount();
            }
            buffer.append(" Send:").append(sendCount);
            buffer.append(" Success:").append(successCount);
            // The service number goes to NoticeManager both as the id and inside the title.
            NoticeManager.sendServiceInfo(m_sClient, String.valueOf(Service.this.getNo()), title, buffer.toString());
        }

    }
}
