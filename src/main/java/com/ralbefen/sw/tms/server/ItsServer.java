/*
 * Extends the generic server record with six counters: returned mail, receive confirm and link
 * trace for both EM and EC, and user defined. They are zeroed along with the base figures when the
 * status is set to STOPPED through setStatus.
 */
package com.ralbefen.sw.tms.server;

import com.ralbefen.sw.tms.tm.Const;

import java.io.Serializable;

public class ItsServer extends GenericServer implements Serializable {
    
	private static final long serialVersionUID = -9089670226055208387L;
	private int m_iReturnMailCount;
    private int m_iReceiveConfirmEM;
    private int m_iLinkTraceEM;
    private int m_iReceiveConfirmEC;
    private int m_iLinkTraceEC;
    private int m_iUserDefine;
    
    public ItsServer(String sServerId, int iServerStatus) {
        super(sServerId, iServerStatus);
        // Routes through setStatus, so a server built as STOPPED gets the thirteen-zero start time
        // from the base reset; the counters are already zero.
        setStatus(iServerStatus);
        setServerType(Const.ServerType.ITS);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(super.toString());
        // Counters are appended after the base text with no separators, so values 1, 2, 3, 0, 0, 5
        // read as "123005".
        sb.append(m_iReturnMailCount);
        sb.append(m_iReceiveConfirmEM); 
        sb.append(m_iLinkTraceEM);
        sb.append(m_iReceiveConfirmEC); 
        sb.append(m_iLinkTraceEC);
        sb.append(m_iUserDefine);
        
        return sb.toString();
    }
    
    /**
     * The inherited setServerStatus applies only the base reset. This method also zeroes the six
     * counters.
     */
    public void setStatus(int iServerStatus) {
        super.setServerStatus(iServerStatus);
        
        if(iServerStatus == Const.ServerStatus.STOPPED) {
            m_iReturnMailCount = 0;
            m_iReceiveConfirmEM = 0;
            m_iLinkTraceEM = 0;
            m_iReceiveConfirmEC = 0;
            m_iLinkTraceEC = 0;
            m_iUserDefine = 0;
        }
    }
    
    public int getReturnCount() {
        return m_iReturnMailCount;
    }

    public void setReturnCount(int returnCount) {
        m_iReturnMailCount = returnCount;
    }
    
    public int getReceiveConfirmEM() {
        return m_iReceiveConfirmEM;
    }

    /**
     * Writes the same field that getReceiveConfirmEM reads.
     */
    public void setReceiveConfirm30EM(int receiveConfirm) {
        m_iReceiveConfirmEM = receiveConfirm;
    }
    
    public int getLinkTraceEM() {
        return m_iLinkTraceEM;
    }

    public void setLinkTrace30EM(int linkTrace) {
        m_iLinkTraceEM = linkTrace;
    }
    
    public int getReceiveConfirmEC() {
        return m_iReceiveConfirmEC;
    }

    public void setReceiveConfirmEC(int receiveConfirm) {
        m_iReceiveConfirmEC = receiveConfirm;
    }
    
    public int getLinkTraceEC() {
        return m_iLinkTraceEC;
    }

    public void setLinkTraceEC(int linkTrace) {
        m_iLinkTraceEC = linkTrace;
    }
    
    public int getUserDefine() {
        return m_iUserDefine;
    }
    public void setUserDefine(int userDefine) {
        m_iUserDefine = userDefine;
    }
}
