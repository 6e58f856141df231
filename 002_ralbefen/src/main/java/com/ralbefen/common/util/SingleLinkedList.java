package com.ralbefen.common.util;

/**
 * single linked list class 이다.
 * 
 * @Class ItemName : SingleLinkedList
 */
public class SingleLinkedList {
	/**
	* first node
	*/
	protected SingleLinkedListNode first;
	/**
	* last node
	*/
	protected SingleLinkedListNode last = null;

	/**
	* node 수
	*/
	protected int NumOfNodes;

	/**
	* 생성자.
	*/
	public SingleLinkedList() {
		// Empty list: first and last are null and the count is 0. Every method keeps these three
		// in step.
		first = null;		// set up an empty list
		NumOfNodes = 0;
	}

	/**
	* @return node수
	*/
	public synchronized int getSize() {
		return NumOfNodes;
	}

	/**
	* append.
	* @param newvalue
	*/
	public void appendNode(Object newvalue) {
		appendNode(new SingleLinkedListNode(newvalue));
	}

	/**
	* list에 newnode를 추가한다.
	* @param newnode
	*/
	public synchronized void appendNode(SingleLinkedListNode newnode) {
		// Cleared so a node taken from another list brings no tail with it.
		newnode.next = null;

		if (first == null)
			first = newnode;
		else
			last.next = newnode;
		last = newnode;
		NumOfNodes++;
	}

	/**
	* <pre>append list to list.</pre>
	* @param list
	*/
	public synchronized void appendList(SingleLinkedList list) {
		// Splices the other list's nodes in without copying, then empties that list. An empty
		// source changes nothing.
		if (list.first == null)
			return;
		if (first == null)
			first = list.first;
		else
			last.next = list.first;

		last = list.last;
		NumOfNodes = NumOfNodes + list.getSize();

		list.last = null;
		list.first = null;
		list.NumOfNodes = 0;
	}

	/**
	* pop all.
	* @param list
	*/
	public synchronized void moveTo(SingleLinkedList list) {
		// Reverse of appendList: this list's nodes go to the end of list, and this list is left
		// empty.
		if (first == null)
			return;
		if (list.first == null)
			list.first = first;
		else
			list.last.next = first;

		list.last = last;
		list.NumOfNodes = list.NumOfNodes + getSize();

		last = null;
		first = null;
		NumOfNodes = 0;
	}

	/**
	* <pre>remove node of given position</pre>
	* @param index 
	*/
	public synchronized void removeNode(int index) {
		SingleLinkedListNode current = first;
		if (index == 0) {			
			// Removing the only node must clear last too, or last would still point at it.
			if (first == last) {		// List has only one node
				last = null;
				first = null;
			} else
				first = first.next;

		} else {
			// Walks to the node before index. Precondition: 0 <= index < size.
			for (int i = 0; i < index - 1; i++)
				current = current.next;
			if (current.next == last)		// node pointed to by
				last = current;			// the tail pointer is being removed
			current.next = current.next.next;
		}
		NumOfNodes--;
	}

	/**
	* node 반환.
	* @param index(node번호)
	* @return node
	*/
	public synchronized SingleLinkedListNode getNode(int index) {
		SingleLinkedListNode current = first;

		// No bounds check: index == size returns null, and a larger index throws.
		for (int i = 0; i < index; i++) {
			current = current.next;
		}

		return current;
	}

	/**
	* value 반환
	* @param index
	* @return value
	*/
	public Object getValue(int index) {
		return getNode(index).value;
	}

	/**
	* first node value 반환.
	* @return value
	*/
	public synchronized Object getFirstValue() {
		// Both end readers throw on an empty list.
		return first.value;
	}

	/**
	* last node value 반환.
	* @return value
	*/
	public synchronized Object getLastValue() {
		return last.value;
	}

}
