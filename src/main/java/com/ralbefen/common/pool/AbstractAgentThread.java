/*
 * Base for pooled agents: each holds its slot id and owning pool, takes work through enqueue,
 * gives its slot back through setFree, and wakes one waiter on m_Lock through commit.
 */
package com.ralbefen.common.pool;

/**
 * 추상 에이젼트 스레드 클래스
 * 
 * 
 */
public abstract class AbstractAgentThread implements Runnable {

    protected ThreadPool  m_pool = null;
    protected final int   m_Id ;
    protected Object      m_Lock = new Object();

    public AbstractAgentThread(Integer _id,ThreadPool _pool) {
        m_Id = _id.intValue();
        m_pool = _pool;
    }

    abstract public void enqueue(Object _obj);
    abstract public void run();
    
    protected void setFree() {
        m_pool.setFree(m_Id);
    }

    protected void commit() {
        synchronized(m_Lock) {
            m_Lock.notify();
        }
    }
}
