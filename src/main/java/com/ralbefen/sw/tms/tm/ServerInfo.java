/*
 * Holds a snapshot of server resource usage: start time, job, process and worker thread counts,
 * open file descriptor count, memory totals, CPU rate and queue sizes. The constructor fills every
 * field, and each field has a plain getter and setter. The class is abstract with no abstract
 * methods, so a subclass such as MtsServerInfo is needed to create one. Only getCpuRate changes a
 * value on the way out, by rounding it to two decimals.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;
import java.util.Locale;

public abstract class ServerInfo implements Serializable {
	private static final long serialVersionUID = 5415715170320511433L;

	/**
	 * Values are stored as given with no range or null checks, so a used figure larger than its
	 * maximum is kept unchanged.
	 */
	public ServerInfo(String sStartTime, int iJobCount, int iProcessThreadCount
			, int iWorksThreadCount, long iOpenFileDescriptorCount
			, long lMaxMemory, long lUsedMemory, double dCpuRate
			, int iMaxQueueSize, int iUsedQueueSize){
		this.m_sStartTime = sStartTime;
		this.m_iJobCount = iJobCount;
		this.m_iProcessThreadCount = iProcessThreadCount;
		this.m_iWorksThreadCount = iWorksThreadCount;
		this.m_sOpenFileDescriptorCount = iOpenFileDescriptorCount;
		this.m_sMaxMemory = lMaxMemory;
		this.m_sUsedMemory = lUsedMemory;
		this.m_sCpuRate = dCpuRate;
		this.m_sMaxQueueSize = iMaxQueueSize;
		this.m_sUsedQueueSize = iUsedQueueSize;
	}
	
	private String m_sStartTime;		//가동시간
	private int m_iJobCount;			//Job(Service Thread) 사용량
	private int m_iProcessThreadCount;	//Process Thread 사용량
	private int m_iWorksThreadCount;	//Worker(Handler Thread) 사용량
	private long m_sOpenFileDescriptorCount;//파일서술자 사용량
	private long m_sMaxMemory;			//전체 메모리 량
	private long m_sUsedMemory;			//사용한 메모리 량
	private double m_sCpuRate;			//CPU 사용률
	private int m_sMaxQueueSize;		//전체 큐 크기
	private int m_sUsedQueueSize;		//사용한 큐 크기

	public String getStartTime() {
		return m_sStartTime;
	}

	public void setStartTime(String startTime) {
		m_sStartTime = startTime;
	}

	public int getJobCount() {
		return m_iJobCount;
	}

	public void setJobCount(int sJobCount) {
		m_iJobCount = sJobCount;
	}

	public int getProcessThreadCount() {
		return m_iProcessThreadCount;
	}

	public void setProcessThreadCount(int sProcessThreadCount) {
		m_iProcessThreadCount = sProcessThreadCount;
	}

	public int getWorksThreadCount() {
		return m_iWorksThreadCount;
	}

	public void setWorksThreadCount(int sWorksThreadCount) {
		m_iWorksThreadCount = sWorksThreadCount;
	}
	
	public long getOpenFileDescriptorCount() {
		return m_sOpenFileDescriptorCount;
	}

	public void setOpenFileDescriptorCount(long openFileDescriptorCount) {
		m_sOpenFileDescriptorCount = openFileDescriptorCount;
	}

	public long getMaxMemory() {
		return m_sMaxMemory;
	}

	public void setMaxMemory(long maxMemory) {
		m_sMaxMemory = maxMemory;
	}

	public long getUsedMemory() {
		return m_sUsedMemory;
	}

	public void setUsedMemory(long usedMemory) {
		m_sUsedMemory = usedMemory;
	}

	public double getCpuRate() {
		// Rounds through a text form: 37.4567 becomes "37.46" and then 37.46. Locale.ROOT forces a
		// dot as separator, since a comma form such as "37,46" would make parseDouble throw
		// NumberFormatException. The field itself keeps full precision.
		return Double.parseDouble(String.format(Locale.ROOT, "%.2f", m_sCpuRate));
	}

	/**
	 * The raw value is kept; rounding happens only when it is read through getCpuRate.
	 */
	public void setCpuRate(double cpuRate) {
		m_sCpuRate = cpuRate;
	}
	
	public int getMaxQueueSize() {
		return m_sMaxQueueSize;
	}

	public void setMaxQueueSize(int maxQueueSize) {
		m_sMaxQueueSize = maxQueueSize;
	}

	public int getUsedQueueSize() {
		return m_sUsedQueueSize;
	}

	public void setUsedQueueSize(int usedQueueSize) {
		m_sUsedQueueSize = usedQueueSize;
	}

	@Override
	public String toString() {
		// Prints fields in alphabetical order of name, and shows the raw CPU rate rather than the
		// rounded getCpuRate value.
		StringBuffer buffer = new StringBuffer();
		buffer.append("ServerInfo[");
		buffer.append("m_iJobCount = ").append(m_iJobCount);
		buffer.append(" m_iProcessThreadCount = ").append(m_iProcessThreadCount);
		buffer.append(" m_iWorksThreadCount = ").append(m_iWorksThreadCount);
		buffer.append(" m_sCpuRate = ").append(m_sCpuRate);
		buffer.append(" m_sMaxMemory = ").append(m_sMaxMemory);
		buffer.append(" m_sMaxQueueSize = ").append(m_sMaxQueueSize);
		buffer.append(" m_sOpenFileDescriptorCount = ").append(m_sOpenFileDescriptorCount);
		buffer.append(" m_sStartTime = ").append(m_sStartTime);
		buffer.append(" m_sUsedMemory = ").append(m_sUsedMemory);
		buffer.append(" m_sUsedQueueSize = ").append(m_sUsedQueueSize);
		buffer.append("]");
		return buffer.toString();
	}
}
