package com.ralbefen.common.pool;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds m_iMaxCnt slots. A slot is EMPTY (no agent yet), FREE (agent started and idle) or USED
 * (handed out by get()). The slot index is also the agent's id. The pool thread itself only logs
 * status.
 */
public class ThreadPool extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);
    private final int EMPTY = -1;                        // THREAD STATUS for EMPTY
    private final int FREE = 0;                          // THREAD STATUS for FREE
    private final int USED = 1;                          // THREAD STATUS for USED
    
    private int    m_iInitCnt = 0;                       // 초기 만들어질 스레드 풀의 갯수
    private int    m_iMaxCnt = 0;                        // 동시 생성 가능한 최대 스레드 풀의 갯수
    private int    m_iFreeCnt = 0;                       // 현재 할당이 가능한 스레드의 개수
    /**
     * For example, init 10 and max 50 give 40 empty slots.
     */
    private int    m_iEmptyCnt = 0;                      // 여분의 공간수 (동시 생성 가능한 스레드 (m_iMaxCnt) - 초기 스레드 (m_iInitCnt))
    
    private int       status[] = null;                    // 현재 스레드 풀의 상태를 관리하는 배열
    private AbstractAgentThread    agents[] = null;       // 스레드 풀의 스레드들을 관리하는 객체 스레드 배열
    private boolean     m_bDebug = false;                 // 디버깅 여부
    
    private Class       m_cClass = null;                  // 객체 스레드 배열이 생성될 객체의 클래스
    /**
     * getClass() is the runtime class. If ThreadPool is subclassed, the agent constructor's second
     * parameter must match that subclass type exactly for getConstructor to find it.
     */
    private Class       cArg[] = { Integer.class , getClass() };               // 객체 스레드 배열이 생성될 객체 클래스의 아규먼트
    /**
     * Shared argument array. Slot 0 is overwritten with the index before each newInstance, which
     * is why creation in get() runs synchronized.
     */
    private Object      oArg[] = { null, this };                 // 객체 스레드 배열이 생성될 객체 클래스에게 넘겨줄 아규먼트
    private Object      m_Lock = new Object();            // 공유자원 동기화 Lock
    
    private long        m_lPrintDelayTerm = 300000;       // 스레드 풀의 상태를 로그에 출력하는 간격 (ms 단위)    
    private String      m_strClassAbb = null;             // 로그 출력시에 스레드 풀의 각 스레드의 성격을 구분하기 위한 사용자 정의 이름    
   
    /**
     * 스레드 풀이 생성되어야 할 객체 스레드 배열인 _class가 갖추어야 할 구성 조건을 이해할 수 있도록 문서화 시켜야 함
     * 
     * The Constructor of a class that is passed as a third argument by the constructor of this class 
     * has to accept two arguments of the classes, "Integer" and "ThreadPool".
     * 
     * 이 클래스의 생성자에 의해 _class 파라메터를 통해 전달되는 클래스의 생성자는 공히 Integer와 ThreadPool클래스에 해당하는 두개의 아규먼트를 가져야 함
     * 예를 들어...
     * <pre> 
     * ------------------ ThreadPool에 의해 생성되어지는 객체( _class ) 클래스 샘플부분 -----------------------
     * class T1AgentThread extends AbstractAgentThread implements Runnable
     * {
     * 	// 생성자의 아규먼트는 반드시 Integer와 ThreadPool 클래스의 아규먼트를 순서대로 가져야 함 
     *      public T1AgentThread(Integer _Id, ThreadPool _th) { ... }
     *      ...
     * }
     * ------------------ ThreadPool를 생성시키는 코드 부분 --------------------------------------------------
     * new ThreadPool(m_iIniPoo,m_iMaxPoo,Class.forName("T1AgentThread"),"T1").start();
     * </pre>
     * 
     * 
     * Constructor(클래스 생성자 메소드)
     *
     * @param _iInit 초기화되는 스레드 풀의 개수 T1AgentThread 클래스 샘플의 서브 스레드 10개
     * @param _iMax 스레드 풀의 최대 개수 T1AgentThread 클래스 샘플의 서브 스레드 50개
     * @param _class 스레드풀을 생성할 때 생성될 스레드 객체의 class<br>   
     *                                                                        Ex) _class  --&gt; T1AgentThread
     * @param strClassAbb  스레드풀 로그 출력시에 각 스레드를 구분하기 위한 이름으로 이 클래스를 사용하는 자식 클래스에서 정의해서 사용한다                                                                      
     */ 
    public ThreadPool(int _iInit, int _iMax, Class _class, String strClassAbb)
    {        
    	this.m_strClassAbb = strClassAbb;
        init(_iInit,_iMax,_class);        
    }
    
    /**
     * @param _iInit 초기화되는 스레드 풀의 개수 T1AgentThread 클래스 샘플의 서브 스레드 10개
     * @param _iMax 스레드 풀의 최대 개수 T1AgentThread 클래스 샘플의 서브 스레드 50개
     * @param _class 스레드풀을 생성할 때 생성될 스레드 객체의 class<br>   
     *                                                                        Ex) _class  --&gt; T1AgentThread
     * @param iPrintDelayTerm 스레드풀 로그 출력 시간 간격 (ms 단위)
     */    
    public ThreadPool(int _iInit, int _iMax, Class _class, int iPrintDelayTerm)
    {
        // m_strClassAbb stays null here, so agent threads keep their default names.
        init(_iInit,_iMax,_class);
        this.m_lPrintDelayTerm = iPrintDelayTerm;
    }
    
    /**
     * 스레드풀 객체를 초기화하는 메소드
     * @param _iInit
     * @param _iMax
     * @param _class
     */
    protected void init(int _iInit, int _iMax, Class _class)
    {               
        m_iInitCnt = _iInit;
        m_iMaxCnt = _iMax;
        m_iEmptyCnt = m_iMaxCnt - m_iInitCnt;
        m_cClass = _class;                
               
        // _iInit must not exceed _iMax, or the creation loop indexes past the arrays.
        status = new int[m_iMaxCnt];                        
        agents = new AbstractAgentThread[m_iMaxCnt];                
        Thread thAgent = null;
        for (int i = 0; i < m_iMaxCnt; i++) {
        	status[i] = EMPTY;
        }
        
        for(int i = 0 ; i < m_iInitCnt ;i++){
            try{
                oArg[0] = new Integer(i);
                Constructor cons = _class.getConstructor(cArg);
                agents[i] = (AbstractAgentThread)cons.newInstance(oArg);                
                thAgent = new Thread(agents[i]);                                
                if(null != this.m_strClassAbb ) {
                	thAgent.setName(this.m_strClassAbb + "-" + i );
                }
                thAgent.start();
                // Set only after the agent starts. A slot whose construction fails stays EMPTY,
                // and get() tries it again later.
                status[i] = FREE;
            	
            } catch(Exception e) {
            	logger.error("init(int, int, Class)", e);
            	m_iEmptyCnt++;
            }
            
        }
        m_iFreeCnt = m_iMaxCnt - m_iEmptyCnt;
    }    
                
    public void run()
    {
       	// Never returns. It logs counts every m_lPrintDelayTerm ms (default 300000, five minutes).
       	// An interruption is logged and the loop goes on.
       	while(true) {
       		try {
		   		synchronized(m_Lock) {         
		        	this.sleep(this.m_lPrintDelayTerm);        
		      	}
		       	logger.info(toString());
       		}
       		catch(Exception e) {
        		logger.error("run()", e);
        	}
        }
    }
    
    public AbstractAgentThread[] getAgents()
    {
        // Returns the live array, so callers see and can change pool state directly.
        return this.agents;
    }
    
    public int[] getStatus()
    {
        return this.status;
    }
    
    public int getMaxCount()
    {
        return (int)m_iMaxCnt;
    }
    
    public int getFreeCount()
    {
        return m_iFreeCnt;
    }
    
    public int getEmptyCount()
    {
        return m_iEmptyCnt;
    }
    
    public int getUsedCount()
    {
        // For example, max 50, free 8 and empty 40 give 2 used.
        return m_iMaxCnt - m_iFreeCnt - m_iEmptyCnt;
    }
    
    /**
     * Only a USED slot changes, so a repeated call for the same id counts once. An id outside
     * 0..max-1 throws.
     */
    public synchronized void setFree(int id)
    {

        if ( status[id] == USED ) {
            status[id] = FREE;
            m_iFreeCnt++;
        }
    }
    
   
    /**
     * 사용 가능한 스레드풀의 스레드 객체를 반환하는 메소드
     * 한번 생성된 스레드를 사용하다가 사용이 종료되면 다시 해당하는 스레드를 재 사용함.
     * @return
     */
    public synchronized AbstractAgentThread get()
    {
        Thread thAgent = null;
        // 개체를 생성하여 지정된 위치의 배열에 할당한다.
        for (int i = 0; i < m_iMaxCnt; i++) {
            if( status[i] == USED ) {
                continue;
                
            } else if ( status[i] == EMPTY ) {
                try {
                    // 생성자의 매개변수를 전송
                    oArg[0] = new Integer(i);   
                    Constructor cons = m_cClass.getConstructor(cArg);
                    agents[i] = (AbstractAgentThread)cons.newInstance(oArg);
                    thAgent = new Thread(agents[i]);
                    if(null != this.m_strClassAbb ) {
                    	thAgent.setName(this.m_strClassAbb + "-" + i );
                    }
                    thAgent.start();
                    
                } catch (Exception e) {
                	logger.error("get()", e);
                	continue;
                }
                
                m_iEmptyCnt--;
                
            }
            
            if ( status[i] == FREE ) {
                m_iFreeCnt--;
            }
            status[i] = USED;

            return agents[i];
        }
        
        logger.info("Thread Pool Full: USED count -> " + getUsedCount() + ", EMPTY count -> " + getEmptyCount());
        return null;
    }
    
    /**
     * 지정 인덱스의 스레드를 반환하는 메소드
     *
     * @param iIndex index
     * @return AbstractAgentThread thread
     */
    public synchronized AbstractAgentThread get(final int iIndex)
    {
        // No bounds check. An index outside 0..max-1 throws.
        return agents[iIndex];
    }
   
    /**
     * 지정 인덱스의 스레드 상태를 반환하는 메소드
     * @param iIndex index
     * @return
     */
     public synchronized int getStatus(final int iIndex)
    {
        return status[iIndex];
    }
    
    /**
     * 스레드풀 정보를 문자열로 반환하는 메소드
     * 현재 스레드 풀의 상태를 로그로 출력할 때 호출된다.
     * 
     * @return String 스레드 풀 상태 로그 문자열
     * 
     */ 
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        // Equals m_iEmptyCnt: max - free - (max - free - empty).
        sb.append("[EMPTY:").append(this.getMaxCount()-this.getFreeCount()-this.getUsedCount());
        sb.append("][FREE:").append(this.getFreeCount());
        sb.append("][USED:").append(this.getUsedCount()).append("]");
       
        return sb.toString();
    }       
}
