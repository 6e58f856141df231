/*
 * Run record for one send service. It holds name, send mode, type, client, user, end time, MTS
 * number, target count, channel and extra run info, on top of the tid, start time, status and
 * error message fields inherited from ServiceInfo. Both constructors fill every field; only the
 * longer one sets the extra info, which otherwise stays null. setEtcInfo is the only setter, so
 * every other value is fixed at construction. toString prints the superclass text, a CR LF, then
 * this class's fields.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

public class LtsServiceInfo extends ServiceInfo implements Serializable
{
	private static final long serialVersionUID = 4793715861450664830L;
    
	private String m_sServiceName;  //서비스명
    private String m_sSendMode;     //실시간인지 대량인지
    private String m_sServiceType;  //서비스타입
    private String m_sClient;       //이메일인지 이런레어인지
    private String m_sUserId;       //유져 아이디
    private int m_iMtsNo;
    private int m_iTargetCount;
    private String m_sChannel;
    private String m_sEtcInfo;

    /**
     * Protected, unlike the fields above, so subclasses can read and set the end time directly.
     */
    protected String m_sEndTime;
    
    /**
     * Assigns the inherited tid, start time, status and error message along with this class's
     * fields, leaving the extra run info null.
     */
    public LtsServiceInfo(String sTid, String sServiceName, String sSendMode, String sServiceType, String sClient,
            String sUserId, String sStartTime, String sEndTime, int iMtsNo, String sServiceStatus, int iTargetCount,
            String sChannel, String sErrorMsg) {
        m_sTid = sTid;
        m_sServiceName = sServiceName;
        m_sSendMode = sSendMode;
        m_sServiceType = sServiceType;
        m_sClient = sClient;
        m_sUserId = sUserId;
        m_sStartTime = sStartTime;
        m_sEndTime = sEndTime;
        m_iMtsNo = iMtsNo;
        m_sServiceStatus = sServiceStatus;
        m_iTargetCount = iTargetCount;
        m_sChannel = sChannel;
        m_sErrorMsg = sErrorMsg;
    }

    /**
     * Same assignments as the shorter constructor, plus the extra run info.
     */
    public LtsServiceInfo(String sTid, String sServiceName, String sSendMode, String sServiceType, String sClient,
            String sUserId, String sStartTime, String sEndTime, int iMtsNo, String sServiceStatus, int iTargetCount,
            String sChannel, String sErrorMsg, String sEtcInfo) {
        m_sTid = sTid;
        m_sServiceName = sServiceName;
        m_sSendMode = sSendMode;
        m_sServiceType = sServiceType;
        m_sClient = sClient;
        m_sUserId = sUserId;
        m_sStartTime = sStartTime;
        m_sEndTime = sEndTime;
        m_iMtsNo = iMtsNo;
        m_sServiceStatus = sServiceStatus;
        m_iTargetCount = iTargetCount;
        m_sChannel = sChannel;
        m_sErrorMsg = sErrorMsg;
        m_sEtcInfo = sEtcInfo;
    }

    public String getServiceName()
    {
        return m_sServiceName;
    }

    public String getSendMode()
    {
        return m_sSendMode;
    }

    public String getServiceType()
    {
        return m_sServiceType;
    }

    public String getClient()
    {
        return m_sClient;
    }

    public String getUserId()
    {
        return m_sUserId;
    }

    public int getMtsNo()
    {
        return m_iMtsNo;
    }

    /**
     * The target count is fixed at construction; this class has no way to change it.
     */
    public int getTargetCount()
    {
        return m_iTargetCount;
    }

    public String getChannel()
    {
        return m_sChannel;
    }

    /**
     * The only writers here are the two constructors; subclasses can also write it through the
     * protected field.
     */
    public String getEndTime()
    {
        return m_sEndTime;
    }

    /**
     * 캠페인 실행정보를 얻어온다.
     */
    public String getEtcInfo() {
        return m_sEtcInfo;
    }

    /**
     * 캠페인 실행정보를 설정한다.
     */
    public void setEtcInfo(String etcInfo) {
        m_sEtcInfo = etcInfo;
    }

    /**
     * Prints tid, MTS number, target count, channel, client, send mode, name, type, user and end
     * time. The extra run info is not printed by this part, and start time, status and error
     * message appear only if the superclass text includes them.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(Const.LINE_FEED);
        buffer.append("LtsServiceInfo[");
        buffer.append("m_sTid = ").append(m_sTid);
        buffer.append(" m_iMtsNo = ").append(m_iMtsNo);
        buffer.append(" m_iTargetCount = ").append(m_iTargetCount);
        buffer.append(" m_sChannel = ").append(m_sChannel);
        buffer.append(" m_sClient = ").append(m_sClient);
        buffer.append(" m_sSendMode = ").append(m_sSendMode);
        buffer.append(" m_sServiceName = ").append(m_sServiceName);
        buffer.append(" m_sServiceType = ").append(m_sServiceType);
        buffer.append(" m_sUserId = ").append(m_sUserId);
        buffer.append(" m_sEndTime = ").append(m_sEndTime);
        buffer.append("]");
        return buffer.toString();
    }
}
