package com.ralbefen.common.connpool;

import org.apache.log4j.Logger;

/**********************************************************************
    설 명 : simple Queue type Object Pool구현체
 **********************************************************************/
public final class PooledObject
{
	static Logger logger = Logger.getLogger(PooledObject.class);
    
	private Object[] freeRing;
	private int head = 0;
	private int tail = 0;
	private int mask = 0;
	
	private int curObjects = 0;
	
	private static boolean bFirst = true;
	public static boolean LOG = false;
	
    public PooledObject(int initialSize) {
    	// Capacity is rounded up to a power of two above initialSize, so "& mask" wraps the index. One
    	// slot always stays empty to tell full from empty: initialSize 5 gives size 8, mask 7, and
    	// 7 storable objects.
    	int size = 2;
		while (size <= initialSize) size *= 2;
    	freeRing = new Object[size];
		mask = size-1;
    }
    
	public Object getObject()
	{
		synchronized(this)
		{
			// head == tail means the ring is empty, so getObject returns null.
			if (head != tail)
			{
				Object value = freeRing[head];

				head = (head + 1) & mask;
				
				curObjects--;
				if (LOG) logger.error("PooledObject getObject : " + curObjects);
				return value;
			}
			
			return null;
		}
	}
	
	public boolean freeObject(Object obj)
	{
		if (obj == null) {
		    if (LOG) logger.error("null object at PooledObject.freeObject");
		    return false;
		}
		synchronized(this)
		{
			int newTail = (tail + 1) & mask;
			if (head != newTail)
			{
				freeRing[tail] = obj;
				tail = newTail;
				
				curObjects++;
				if (LOG) logger.error("PooledObject freeObject : " + curObjects);
				return true;
			}
			
			if (LOG) logger.error("PooledObject freeObject failed: " + curObjects);
			return false;
		}
	}
	
	public boolean allowFree(Object obj)
	{
		synchronized(this)
		{
			// Same as freeObject but accepts null and does not log; a stored null comes back from
			// getObject looking like an empty ring.
			int newTail = (tail + 1) & mask;
			if (head != newTail)
			{
				freeRing[tail] = obj;
				tail = newTail;
				
				curObjects++;
				return true;
			}
			
			return false;
		}
	}
	
	public synchronized int getCurObjects() {
		return curObjects;
	}
}
