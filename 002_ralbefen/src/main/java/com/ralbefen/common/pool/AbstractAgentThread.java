package com.ralbefen.common.pool;

/**
 * Worker that ThreadPool builds by reflection, so a subclass needs a public constructor taking
 * exactly (Integer, ThreadPool). m_Id is the worker's slot index in the pool.
 */
public abstract class AbstractAgentThread implements Runnable{
    protected ThreadPool m_pool = null;                   // ThreadPool 객체
    protected final  int m_Id;                            // 스레드 ID
    protected Object    m_Lock = new Object();            // 공유자원 동기화 Lock

     public AbstractAgentThread(Integer _id, ThreadPool _pool)                    // 생성자 메소드
    {
        m_Id = _id;
        m_pool = _pool;
    }

  /**
    * 스레드풀에게 현재의 스레드가 사용이 끝났음을 알림
    */
    protected void setFree()
    {
        // Hands the slot back to the pool. The pool ignores this unless the slot is currently
        // USED.
        m_pool.setFree(m_Id);
    }
    
    /** 
     * 현재 객체의 Lock에 물려 있는 대기중인 스레드를 실행 가능하게 함.
     * 스레드의 wait 상태가 해지됨
     */
   protected void commit()
   {
       synchronized(m_Lock)
   	   {
          // notify must run while holding m_Lock, otherwise IllegalMonitorStateException. It wakes
          // at most one waiting thread.
          m_Lock.notify();    
      }
   }	

   /**
    * 사용자에 의해 실제로 호출되는 메소드로서, 
    * 추상 메소드이므로 반드시 자식 클래스에 의해 오버라이딩이 되어야 함
    * @param an_Object
    */
  public abstract void enqueue(Object an_Object);
  
  public abstract  void run();
  
}
