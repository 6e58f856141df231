package com.ralbefen.common.xutil.pool;

/**
 * 쓰레드[PooledObject]로 작업을 수행하는 개체가 Connection과 쓰레드 자신의 TaskHolder를 관리하기 위한 인터페이스 
 */
public interface PooledWorker {
	public void setPooledObject(PooledObject p);

	public void initObject(Object inputArg);

	// 매뉴얼로 free 시키기
	public boolean freePooledObject();

}
