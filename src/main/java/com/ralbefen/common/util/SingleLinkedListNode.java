package com.ralbefen.common.util;

/**
 * single linked list를 구성하기위한 node class 이다.
 * 
 * @Class ItemName : SingleLinkedListNode
 */
public class SingleLinkedListNode {
	/**
	* object value
	*/
	Object value;
	/**
	* link
	*/
	public SingleLinkedListNode next;

	/**
	* 생성자.
	* @param newvalue
	*/
	public SingleLinkedListNode(Object newvalue) {
		// value is package-private and read through SingleLinkedList.getValue; next is public so
		// lists can relink nodes.
		value = newvalue;
		next = null;
	}
}
