package com.ralbefen.common.util;

public class Queue  extends SingleLinkedList implements com.ralbefen.common.dataset.Queue {

/********************************************************************************
 *
 * 기능: Queue의 첫번째 data를 꺼낸다. 비어 있으면 null을 돌려준다.
 ********************************************************************************/
    public synchronized Object deQueue() {
        
        if(this.getSize() == 0) return null;
        
        Object value = getValue(0);
        this.removeNode( 0 );
        
        return value;
    }


/********************************************************************************
 *
 * 기능: Queue의 지정한 위치의 data를 꺼낸다. 비어 있으면 null을 돌려준다.
 * @param iIndex 꺼내고자 하는 data의 위치  
 ********************************************************************************/
    public synchronized Object deQueue(int iIndex) {
        
        if(this.getSize() == 0) return null;
        
        Object value = getValue( iIndex );
        this.removeNode( iIndex );
        
        return value;
    }

/********************************************************************************
 *
 * 기능: Queue에 enQueue할 수 있다.
 * @param value 저장하고자 하는 data  
 ********************************************************************************/
    public synchronized void enQueue(Object value) {
        this.appendNode(value);
    }
    
	/********************************************************************************
	 * Queue에 저장된 내용을 모두 지운다.
	 ********************************************************************************/
	 public synchronized void clear() {
		last  = null;
		first = null;
		NumOfNodes = 0;
	 }
	 
	
	 public void appendQueue(Queue queue) {
	 	this.appendList(queue);
	 }

	
	/**
	 * queue의 내용을 이 Queue 뒤에 붙인다.
	 * @param queue
	 */
	public void moveFrom(Queue queue) {
	 	this.appendList(queue);
	 }

    
}
