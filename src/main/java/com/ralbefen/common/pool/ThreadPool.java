/*
 * Keeps a fixed array of agent slots marked EMPTY, FREE or USED, and runs each agent on its own
 * thread. Construction fills the first _iInit slots by reflection; get hands out the lowest slot
 * that is not USED, building its agent first if the slot is EMPTY, and agents give slots back
 * through setFree. The used count is derived as max minus free minus empty, and run only logs
 * these counts at an interval.
 */
package com.ralbefen.common.pool;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * 공통 스레드 풀 클래스
 * 
 * 
 */
public class ThreadPool extends Thread {

    private static final Logger logger = Logger.getLogger(ThreadPool.class);

    public final int EMPTY = -1;
    public final int FREE  = 0;
    public final int USED  = 1;

    // 공통
    protected int                   m_iInitCnt   = 0;
    protected int                   m_iMaxCnt    = 0;
    protected int                   m_iFreeCnt   = 0;
    protected int                   m_iEmptyCnt  = 0;
    protected int[]                 status       = null;
    // agents : 생성된 쓰레드 객체를 담는다.
    protected AbstractAgentThread[] agents       = null;
    // 디버그 사용
    @SuppressWarnings("unused")
    private boolean                 m_bDebug     = false;
    // 생성할 쓰레드의 클래스
    protected Class                 m_cClass     = null;
    // Constructor 에 필요한 인자 (Integer id, ThreadPool 자기 자신)
    protected Class                 cArg[]       = {Integer.class,
                                                           this.getClass()};
    /**
     * Shared argument array: slot 0 is overwritten with the slot index before every reflective
     * construction, which is why get is synchronized. cArg uses the runtime pool class, so the
     * agent class needs a public constructor taking exactly (Integer, that class).
     */
    protected Object                oArg[]       = {null, this};
    private Object                  m_Lock       = new Object();
    // 일정시간마다 로그를 기록한다. - 여기서는 일정시간마다에 대한 정보만 담고
    // 실제 타이머는 외부 사용자가 직접 돌린다.
    private long                    m_lPrintDelayTerm = 300000;
    private String                  m_strClassAbb     = null;   // 본 클래스의 약자.

    /**
     * 5분단위로 기록되는 로그
     * 
     * @param _iInit
     * @param _iMax
     * @param _class
     * @param strClassAbb
     */
    public ThreadPool(int _iInit, int _iMax, Class _class, String strClassAbb) {
        m_strClassAbb = strClassAbb;
        init(_iInit, _iMax, _class);
    }

    /**
     * 사용자정의 로그 시간(ms)
     * 
     * @param _iInit
     * @param _iMax
     * @param _class
     * @param iPrintDelayTerm
     */
    public ThreadPool(int _iInit, int _iMax, Class _class, int iPrintDelayTerm) {
        // init runs before the delay is stored, and m_strClassAbb stays null here, so agents from
        // this constructor keep default thread names.
        init(_iInit, _iMax, _class);
        m_lPrintDelayTerm = iPrintDelayTerm;
    }

    protected void init(int _iInit, int _iMax, Class _class) {
        m_iInitCnt = _iInit;
        m_iMaxCnt = _iMax;
        // Slots beyond the initial count start as EMPTY, and each failed construction below adds
        // one more; for example, init 3 and max 10 with one failure gives 8 empty and 2 free.
        m_iEmptyCnt = m_iMaxCnt - m_iInitCnt;
        m_cClass = _class;

        status = new int[m_iMaxCnt];
        agents = new AbstractAgentThread[m_iMaxCnt];

        Thread thAgent = null;
        Constructor cons = null;

        for (int i = 0; i < m_iMaxCnt; i++) {
            status[i] = EMPTY;
        }

        for (int i = 0; i < m_iInitCnt; i++) {
            try {
                oArg[0] = new Integer(i);
                cons = _class.getConstructor(cArg);
                agents[i] = (AbstractAgentThread) cons.newInstance(oArg);
                thAgent = new Thread(agents[i]);
                if (m_strClassAbb != null) {
                    thAgent.setName(m_strClassAbb + "-" + i);
                }
                thAgent.start();
                status[i] = FREE;
            }
            catch (Exception e) {
                logger.error("init(int, int, Class)", e);
                m_iEmptyCnt++;
            }
        }
        m_iFreeCnt = m_iMaxCnt - m_iEmptyCnt;
    }

    public void run() {
        while (true) {
            try {
                synchronized (m_Lock) {
                    // Holds m_Lock for the whole sleep. An interrupt or other exception is logged
                    // and the loop goes on, so this thread never ends.
                    sleep(m_lPrintDelayTerm);
                }
                logger.info(this.toString());
            }
            catch (Exception e) {
                logger.error("run()", e);
            }
        }
    }

    /**
     * Returns the live arrays rather than copies, so callers see pool state change and can change
     * it.
     */
    public AbstractAgentThread[] getAgents() {
        return agents;
    }

    public int[] getStatus() {
        return status;
    }

    public int getMaxCount() {
        return m_iMaxCnt;
    }

    public int getFreeCount() {
        return m_iFreeCnt;
    }

    public int getEmptyCount() {
        return m_iEmptyCnt;
    }

    public int getUsedCount() {
        return (m_iMaxCnt - m_iFreeCnt - m_iEmptyCnt);
    }

    /**
     * Only a USED slot changes, so repeated calls for the same id do not raise the free count
     * twice.
     */
    public synchronized void setFree(int id) {
        if (status[id] == USED) {
            status[id] = FREE;
            m_iFreeCnt++;
        }
    }

    /**
     * Returns null when every slot is USED or a new agent cannot be started, so callers must
     * check the result.
     */
    public synchronized AbstractAgentThread get() {
        int i = 0;

        Thread thAgent = null;
        Constructor cons = null;

        // Takes the lowest index that is FREE or EMPTY, so an EMPTY slot at a lower index is built
        // and used ahead of a FREE slot further on.
        for (i = 0; i < m_iMaxCnt; i++) {
            if (status[i] != USED) break;
        }

        if (i >= m_iMaxCnt) {
            logger.info("Thread Pool Full: " + "USED count -> " + getUsedCount() + ", EMPTY count -> " + getEmptyCount());
            return null;
        }

        if (status[i] == EMPTY) {
            try {
                oArg[0] = new Integer(i);
                cons = m_cClass.getConstructor(cArg);
                agents[i] = (AbstractAgentThread) cons.newInstance(oArg);
                thAgent = new Thread(agents[i]);
                if (m_strClassAbb != null) {
                    thAgent.setName(m_strClassAbb + "-" + i);
                }
                thAgent.start();
            }
            catch (Exception e) {
                logger.error("get()", e);
                // On failure the slot stays EMPTY and no counter changes.
                return null;
            }
            // For an EMPTY slot the net effect is one less empty and one more used, with free
            // unchanged after the decrement below.
            m_iEmptyCnt--;
            // The new agent counts as free until it is handed out below.
            m_iFreeCnt++;
        }

        status[i] = USED;
        m_iFreeCnt--;

        return agents[i];
    }

    /**
     * There is no bounds check, so an index outside 0..max-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized AbstractAgentThread get(int iIndex) {
        return agents[iIndex];
    }

    public synchronized int getStatus(int iIndex) {
        return status[iIndex];
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // EMPTY is computed as max minus free minus used, which equals m_iEmptyCnt.
        sb.append("[EMPTY:").append(getMaxCount() - getFreeCount() - getUsedCount()).append("]");
        sb.append("[FREE:").append(getFreeCount()).append("]");
        sb.append("[USED:").append(getUsedCount()).append("]");

        return sb.toString();
    }
}
