/*
 * Holds the identity, status and last reported runtime figures of one server, plus its config text
 * and parsed execution settings. Setting the status to STOPPED resets the start time and every
 * runtime figure, while config, exec info and server root stay. setConfig derives the server root,
 * and setExecInfo derives the Properties that the TMS, watchdog and JVM getters read, so these
 * setters must run before their getters.
 */
package com.ralbefen.sw.tms.server;

import com.ralbefen.common.util.Util;
import com.ralbefen.sw.tms.tm.Const;

import java.io.Serializable;
import java.util.Properties;

public class GenericServer implements Serializable {

    private static final long serialVersionUID = -7931528783679653612L;

    private String      m_sServerId;    // Server Id
    private int         m_iServerType;  // Server 종류
    private int         m_iServerStatus;// Server 상태
    /**
     * Set by setStartTime and reset to "0000000000000" on STOPPED; null before either happens.
     */
    private String      m_sStartTime;   // Start 시간
    private int         m_sJobCount; // Job Count
    private int         m_sProcessThreadCount; //프로세스 쓰레드 카운트
	private int			m_sWorksThreadCount;	//워크스 쓰레드 카운트
    private long        m_sOpenFileDescriptorCount;
    private long        m_sUsedMemory; // 사용중인 Memory
    private long        m_sMaxMemory;  // 사용가능한 Maximum Memory
    private double      m_sCpuRate;    // CPU Rate
    private int         m_sMaxQueueSize; //최대 큐사이즈
	private int			m_sUsedQueueSize;			//사용중인 큐 사이즈
    private String      m_sConfig = null;
    private String      m_sExecInfo = null;
    private Properties  m_pExecInfo = null;
    private String m_sServerRoot = null;

    public GenericServer(String sServerId, int iServerStatus) {
        m_sServerId = sServerId;
        // Sets the status directly without the STOPPED reset, so a server built as STOPPED keeps a
        // null start time rather than "0000000000000".
        m_iServerStatus = iServerStatus;
        // Default type 1; each subclass overwrites it right after this constructor returns.
        m_iServerType = 1;
    }

    public String getServerId() {
        return m_sServerId;
    }

    public int getServerType() {
        return m_iServerType;
    }

    protected void setServerType(int iServerType) {
        m_iServerType = iServerType;
    }

    public int getServerStatus() {
        return m_iServerStatus;
    }

    public void setServerStatus(int sServerstatus) {
        m_iServerStatus = sServerstatus;

        if(m_iServerStatus == Const.ServerStatus.STOPPED){
            // A stopped server reports thirteen zeros as its start time and zero for every count,
            // memory, CPU and queue figure until new values are set.
            m_sStartTime = "0000000000000";
			// Server가 STOP인 경우 다음의 값은 변경될 사항이 없으므로 초기화한다.
            m_sJobCount = 0;
			m_sProcessThreadCount = 0;
			m_sWorksThreadCount = 0;
			m_sOpenFileDescriptorCount = 0;
			m_sMaxMemory = 0;
			m_sUsedMemory = 0;
			m_sCpuRate = 0;
			m_sMaxQueueSize = 0;
			m_sUsedQueueSize = 0;
        }
    }

    public String getStartTime(){
        return m_sStartTime;
    }

    public void setStartTime(String sStartTime){
        m_sStartTime = sStartTime;
    }

    public int getJobCount() {
        return m_sJobCount;
    }

    public void setJobCount(int sJobCount) {
        m_sJobCount = sJobCount;
    }
    
    public int getProcessThreadCount() {
        return m_sProcessThreadCount;
    }

    public void setProcessThreadCount(int sProcessThreadCount) {
        m_sProcessThreadCount = sProcessThreadCount;
    }

	public int getWorksThreadCount() {
		return m_sWorksThreadCount;
	}
	public void setWorksThreadCount(int sWorksThreadCount) {
		m_sWorksThreadCount = sWorksThreadCount;
	}

    public void setOpenFileDescriptorCount(long sOpenFileDescriptorCount){
        m_sOpenFileDescriptorCount = sOpenFileDescriptorCount;
    }

    public long getOpenFileDescriptorCount(){
        return m_sOpenFileDescriptorCount;
    }

	public void setMaxQueueSize(int sMaxQueueSize) {
		m_sMaxQueueSize = sMaxQueueSize;
    }
    
	public int getMaxQueueSize() {
		return m_sMaxQueueSize;
	}

	public void setUsedQueueSize(int sUsedQueueSize) {
		m_sUsedQueueSize = sUsedQueueSize;
	}

	public int getUsedQueueSize(){
		return m_sUsedQueueSize;
	}

    public long getUsedMemory() {
        return m_sUsedMemory;
    }

    public void setUsedMemory(long iUsedMemory) {
        m_sUsedMemory = iUsedMemory;
    }

    public long getMaxMemory() {
        return m_sMaxMemory;
    }

    public void setMaxMemory(long iMaxMemory) {
        m_sMaxMemory = iMaxMemory;
    }

    public double getCpuRate() {
        return m_sCpuRate;
    }

    public void setCpuRate(double dCpuRate) {
        m_sCpuRate = dCpuRate;
    }
    public String getConfig() {
        return m_sConfig;
    }



    public void setConfig(String sConfig) {
        m_sConfig = sConfig;

        // serverRoot를 찾는다.
        m_sServerRoot = Util.getValueOfName(m_sConfig, "server.root").trim();

        // The fallback system property is read once here, not by getServerRoot, and may itself be
        // null.
        if(m_sServerRoot.equals("")){
            m_sServerRoot = System.getProperty("server.root");
            
        }
    }

    /**
     * 설정에 server.root가 없을경우 system property 값을 return
     */

    public String getServerRoot(){
         return m_sServerRoot;
    }

    public String getExecInfo() {
        return m_sExecInfo;
    }

    public void setExecInfo(String sExecInfo) {
        m_sExecInfo = sExecInfo;
        // Parsed once here. Every getter below reads m_pExecInfo, which is null until this runs,
        // so calling them first throws NullPointerException.
        m_pExecInfo = Util.stringToProperties(m_sExecInfo);
    }

    public String getTmsIp(){
        return m_pExecInfo.getProperty("TMS_IP", "");
    }

    public String getTmsIp2(){
        return m_pExecInfo.getProperty("TMS_IP2", "");
    }

    public String getWatchdogIp(){
        return m_pExecInfo.getProperty("WATCHDOG_IP", "");
    }

    public int getWatchdogPort(){
        // Unlike the other getters this has no default: a missing or non-numeric WATCHDOG_PORT
        // throws NumberFormatException.
        return Integer.parseInt(m_pExecInfo.getProperty("WATCHDOG_PORT"));
    }

    public String getJvm(){
        return m_pExecInfo.getProperty("JVM", "");
    }

    public String getXmx(){
        return m_pExecInfo.getProperty("XMX", "");
    }

    public String getXms(){
        return m_pExecInfo.getProperty("XMS", "");
    }
    
    /**
     * Lists id, status, type and all runtime figures, but not config, exec info or server root.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
		buffer.append("GenericServer[");
		buffer.append("m_sServerId = ").append(m_sServerId);
		buffer.append(" m_iServerStatus = ").append(m_iServerStatus);
		buffer.append(" m_iServerType = ").append(m_iServerType);
		buffer.append(" m_sStartTime = ").append(m_sStartTime); 
		buffer.append(" m_sJobCount = ").append(m_sJobCount); 
		buffer.append(" m_sProcessThreadCount = ").append(m_sProcessThreadCount); 
		buffer.append(" m_sWorksThreadCount = ").append(m_sWorksThreadCount);		
		buffer.append(" m_sMaxMemory = ").append(m_sMaxMemory);         
		buffer.append(" m_sUsedMemory = ").append(m_sUsedMemory);         
		buffer.append(" m_sCpuRate = ").append(m_sCpuRate);
		buffer.append(" m_sOpenFileDescriptorCount = ").append(m_sOpenFileDescriptorCount);
		buffer.append(" m_sMaxQueueSize = ").append(m_sMaxQueueSize);
		buffer.append(" m_sUsedQueueSize = ").append(m_sUsedQueueSize);
		buffer.append("]");
        return buffer.toString();
    }
}
