/*
 * Stores a pool size (default 0) and a thread priority (default 5), each replaced by its own
 * setter.
 */
package com.ralbefen.common.lang;

import org.apache.log4j.Logger;

public class ThreadManager {
    static Logger logger = Logger.getLogger(ThreadManager.class);
    int poolsize = 0;
    int priority = 5;

    public ThreadManager(){}

    public void setNumofThreads(int psize){ poolsize = psize; }

    public void setPriority(int ppriority){ priority = ppriority; }

    public void invoke(Object anyObject)
    {
    }

}
