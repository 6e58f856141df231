package com.ralbefen.sw.tms.tm;

import java.io.Serializable;

/**
 * MPS server snapshot. It adds nothing to ServerInfo except its own serialVersionUID.
 */
public class MpsServerInfo extends ServerInfo implements Serializable {
    /**
     * Keep this value fixed so previously serialized snapshots can still be read.
     */
    private static final long serialVersionUID = -5894547696844569229L;
    /**
     * 생성자
     * @param sStartTime 시작시각
     * @param iJobCount Job 갯수
     * @param iProcessThreadCount 프로세스 쓰레드 갯수
     * @param iWorksThreadCount 웍스 쓰레드 갯수
     * @param iOpenFileDescriptorCount 오픈된 파일 디스크립터 갯수
     * @param lMaxMemory 최대 메모리
     * @param lUsedMemory 사용 중인 메모리
     * @param dCpuRate CPU 가용률
     * @param iMaxQueueSize 최대 큐 크기
     * @param iUsedQueueSize 사용 중인 큐 크기
     */
    public MpsServerInfo(String sStartTime, int iJobCount, int iProcessThreadCount, int iWorksThreadCount,
            long iOpenFileDescriptorCount, long lMaxMemory, long lUsedMemory, double dCpuRate, int iMaxQueueSize,
            int iUsedQueueSize) {
        
        // All ten values are passed on unchanged, in the same order as the parameters.
        super(sStartTime, iJobCount,
                        iProcessThreadCount, iWorksThreadCount,
                        iOpenFileDescriptorCount, lMaxMemory,
                        lUsedMemory, dCpuRate,
                        iMaxQueueSize, iUsedQueueSize);
    }

}
