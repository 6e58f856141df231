package com.ralbefen.common.dataset;

/**
 * 일반적인 Queue 용 인터페이스로 사용되는 Queue의 종류에 따라<br>
 * 선언된 추상 메서드를 각각 구현 하여야 한다.<br>
 * 
 */
public interface Queue {

	/**
	 * Queue에서 데이터를 꺼내 반환한다.<br>
	 * 
	 * @return 꺼낸 데이터
	 */
	public Object deQueue();

	/**
	 * 데이터를 받아서 Queue 의 유형에 따라<br>
	 * 저장 및 관리 되도록 한다.<br>
	 */
	public void enQueue(Object _obj);

	/**
	 * Queue를 초기화한다.<br>
	 */
	public void clear();

	/**
	 * Queue에 저장되어 있는 건수를 반환한다
	 * */
	public int getSize();
}
