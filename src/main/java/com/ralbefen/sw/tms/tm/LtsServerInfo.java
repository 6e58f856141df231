/*
 * Server status snapshot for the LTS server that adds nothing to ServerInfo. The constructor
 * forwards all ten values to the superclass in the same order, and toString is inherited
 * unchanged.
 */
package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

public class LtsServerInfo extends ServerInfo implements Serializable {
    private static final long serialVersionUID = -6846520629161626389L;

    public LtsServerInfo(String sStartTime, int iJobCount, int iProcessThreadCount, int iWorksThreadCount,
            long iOpenFileDescriptorCount, long lMaxMemory, long lUsedMemory, double dCpuRate, int iMaxQueueSize,
            int iUsedQueueSize) {
        
        super(sStartTime, iJobCount, iProcessThreadCount,
                        iWorksThreadCount, iOpenFileDescriptorCount,
                        lMaxMemory, lUsedMemory, dCpuRate,
                        iMaxQueueSize, iUsedQueueSize);
    }

}
