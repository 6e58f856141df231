/*
 * A synchronized first-in first-out queue on the linked list: enQueue appends at the tail, and
 * deQueue removes from the head or returns null when empty.
 */
package com.ralbefen.common.util;

/**
 * SingleLinkedList를 사용한 queue 객체이다.
 * 
 * @Class ItemName : Queue
 */
public class Queue extends SingleLinkedList implements com.ralbefen.common.dataset.Queue {

	@Override
	public synchronized Object deQueue() {
		if (getSize() == 0)
			return null;
		Object value = getValue(0);
		removeNode(0);
		return value;
	}

	
	/**
	* @param iIndex
	* @return
	*/
	public synchronized Object deQueue(int iIndex){
		if (getSize() == 0)
			return null;
		Object value = getValue(iIndex);
		removeNode(iIndex);
		return value;

	}
	
	@Override
	public synchronized void enQueue(Object value) {
		appendNode(value);
	}

	@Override
	public synchronized void clear() {
		last = null;
		first = null;
		NumOfNodes = 0;
	}

	public static void clear(Queue argQueue) {
		if (argQueue != null) {
			argQueue.clear();
		}
	}

	/**
	 * appendQueue and moveFrom both take every node of the argument and leave that queue empty.
	 */
	public void appendQueue(Queue argQueue) {
		appendList(argQueue);
	}

	public void moveFrom(Queue argQueue) {
		appendList(argQueue);
	}

}
