package com.ralbefen.common.connpool;

import org.apache.log4j.Logger;

public interface PooledWorker 
{
    /**
     * Fields declared in an interface are static, so this one logger is shared by every
     * implementing class.
     */
    Logger logger = Logger.getLogger(PooledWorker.class);
    /**
     * PooledWorker's own Object 를 사용하고 난 후에 pool 로 복귀하기위해 
     * PooledObject 를 가지고 있어야 한다.
     */ 
    public void setPooledObject(PooledObject aObj);

    public void initObject(Object aObj);

    public boolean freePooledObject();
}
