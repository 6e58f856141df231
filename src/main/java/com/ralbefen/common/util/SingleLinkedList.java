/*
 * Keeps a singly linked chain of SingleLinkedListNode objects with head and tail references and a
 * node count, so appends never walk the chain. Values are wrapped in nodes on append, and whole
 * chains can be spliced from one list onto another, after which the source list is left empty.
 * Lookups and removals by zero-based index walk from the head.
 */
package com.ralbefen.common.util;

public class SingleLinkedList
{

	protected SingleLinkedListNode first, last;
	protected int NumOfNodes;

	/** Creates an empty list */
    public SingleLinkedList()
    {
        first=null;
		last = null;
        NumOfNodes=0;
    }
    
    public synchronized int getSize() { return NumOfNodes; }
    
    public void appendNode( Object newvalue ) { 
    	appendNode( new SingleLinkedListNode(newvalue) );
	}
    public synchronized void appendNode(SingleLinkedListNode newnode)
    {	newnode.next = null;
        if (first==null)
        {   //first time
            first=newnode;
        }
        else
        {
            last.next=newnode;
        }
        last=newnode;
        NumOfNodes++;
    }

    /**
     * Splices the argument's nodes onto this tail without copying them, then empties the argument
     * so the nodes belong to one list only.
     */
    public synchronized void appendList(SingleLinkedList list){
    	if(list.first==null) return;	//no data
    	if(first==null){				//first time
            first=list.first;
        }else{
            last.next=list.first;
        }
    	last=list.last;
    	NumOfNodes+=list.getSize();

    	list.last=null;		//reset target list
    	list.first=null;
    	list.NumOfNodes=0;
    }    

    /**
     * The mirror of appendList: this list's nodes go onto the argument's tail, and this list is
     * emptied.
     */
    public synchronized void moveTo(SingleLinkedList list){
    	if(first==null) return;	//no data
    	if(list.first==null){				//first time
            list.first=first;
        }else{
            list.last.next=first;
        }
    	list.last=last;
    	list.NumOfNodes+=getSize();

    	last=null;		//reset source list
    	first=null;
    	NumOfNodes=0;
    }

    public synchronized void removeNode( int index0 )
    {
    	SingleLinkedListNode curptr=first;
    	if(index0!=0){
    		// Stops on the node before index0. Removing index 2 from A,B,C stops on B, and since C
    		// is last, B becomes the tail.
    		for(int i=0;i<index0-1;i++) curptr=curptr.next;
			if(curptr.next==last) last=curptr;
        	curptr.next=curptr.next.next;		//delete(loot out) next node
    	}else{
    		if(first==last){		//only one node?
    			last=null;
    			first=null;
    		}else{
    			first=first.next;
    		}
    	}
    	NumOfNodes--;
    }
    
    public synchronized SingleLinkedListNode getNode(int index0){
    	SingleLinkedListNode curptr=first;
    	for(int i=0;i<index0;i++) curptr=curptr.next;
    	return curptr;
    }
	
	public Object getValue(int index0){
        return getNode(index0).value;
	}

    public synchronized Object getFirstValue(){
		return first.value;
	}
    public synchronized Object getLastValue(){
		return last.value;
	}
    
}
