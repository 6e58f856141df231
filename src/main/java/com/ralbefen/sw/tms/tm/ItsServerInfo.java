/*
 * Server status snapshot that adds six counters to the common ServerInfo values passed to the
 * superclass. The six counters are set once in the constructor and read only through getters,
 * since this class has no setters for them. toString appends them on a new line after the
 * superclass text.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

public class ItsServerInfo extends ServerInfo implements Serializable {
    private static final long serialVersionUID = -6144848498488866949L;
    /**
     * Counters for return mail, receive confirm and link trace (split by EM and EC), plus a
     * user-defined count.
     */
    private int m_iReturnMailCount;
    private int m_iReceiveConfirmEM;
    private int m_iLinkTraceEM;
    private int m_iReceiveConfirmEC;
    private int m_iLinkTraceEC;
    private int m_iUserDefine;

    /**
     * The last six arguments are all int and are stored in the order return mail, receive confirm
     * EM, link trace EM, receive confirm EC, link trace EC, user define. Swapping two of them
     * still compiles, so a caller's argument order is the only guard.
     */
    public ItsServerInfo(String sStartTime, int iJobCount, int iProcessThreadCount, int iWorksThreadCount,
            long iOpenFileDescriptorCount, long lMaxMemory, long lUsedMemory, double dCpuRate, int iMaxQueueSize,
            int iUsedQueueSize, int iReturnMailCount, int iReceiveConfirmEM,
                        int iLinktraceEM, int iReceiveConfirmEC, int iLinktraceEC, int iUserDefine) {

        super(sStartTime, iJobCount, iProcessThreadCount,
                        iWorksThreadCount, iOpenFileDescriptorCount,
                        lMaxMemory, lUsedMemory, dCpuRate,
                        iMaxQueueSize, iUsedQueueSize);

        m_iReturnMailCount = iReturnMailCount;
        m_iReceiveConfirmEM = iReceiveConfirmEM;
        m_iLinkTraceEM = iLinktraceEM;
        m_iReceiveConfirmEC = iReceiveConfirmEC;
        m_iLinkTraceEC = iLinktraceEC;
        m_iUserDefine = iUserDefine;
    }
    /**
     * The getter name differs from the field: this returns the return mail count.
     */
    public int getReturnCount() {
        return m_iReturnMailCount;
    }
    public int getReceiveConfirmEM() {
        return m_iReceiveConfirmEM;
    }
    public int getLinkTraceEM() {
        return m_iLinkTraceEM;
    }
    public int getReceiveConfirmEC() {
        return m_iReceiveConfirmEC;
    }

    public int getLinkTraceEC() {
        return m_iLinkTraceEC;
    }

    public int getUserDefine() {
        return m_iUserDefine;
    }

    /**
     * The superclass text and this part are separated by CR LF. The fields print in a different
     * order from the constructor, for example "ItsServerInfo[m_iLinkTraceEC = 0 m_iLinkTraceEM = 3
     * ...]".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(Const.LINE_FEED);
        buffer.append("ItsServerInfo[");
        buffer.append("m_iLinkTraceEC = ").append(m_iLinkTraceEC);
        buffer.append(" m_iLinkTraceEM = ").append(m_iLinkTraceEM);
        buffer.append(" m_iReceiveConfirmEC = ").append(m_iReceiveConfirmEC);
        buffer.append(" m_iReceiveConfirmEM = ").append(m_iReceiveConfirmEM);
        buffer.append(" m_iReturnMailCount = ").append(m_iReturnMailCount);
        buffer.append(" m_iUserDefine = ").append(m_iUserDefine);
        buffer.append("]");
        return buffer.toString();
    }
}
