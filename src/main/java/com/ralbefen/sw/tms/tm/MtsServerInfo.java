/*
 * Carries one snapshot of server load figures, handing every constructor argument to the
 * ServerInfo constructor in the same order and adding no fields of its own.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

public class MtsServerInfo extends ServerInfo implements Serializable  {
	private static final long serialVersionUID = 6984671479482005801L;

	public MtsServerInfo(String sStartTime, int iJobCount, int iProcessThreadCount, 
			int iWorksThreadCount, long iOpenFileDescriptorCount, 
			long lMaxMemory,long lUsedMemory, double dCpuRate, 
			int iMaxQueueSize, int iUsedQueueSize){
		super(sStartTime, iJobCount, iProcessThreadCount, iWorksThreadCount
				, iOpenFileDescriptorCount, lMaxMemory, lUsedMemory, dCpuRate
				, iMaxQueueSize, iUsedQueueSize);
	}
}
