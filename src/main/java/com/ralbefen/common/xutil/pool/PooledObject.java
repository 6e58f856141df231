package com.ralbefen.common.xutil.pool;

import org.apache.log4j.Logger;

/**
 * PooledObject
 */
public final class PooledObject {
	static Logger logger = Logger.getLogger(PooledObject.class);

	private Object[] freeRing;
	private int head = 0;
	private int tail = 0;
	private int mask = 0;
	private int curObjects = 0;

	private static boolean bFirst = true;

	public static boolean LOG = false;

	/**
	 * Constructor of PooledObject.
	 * 
	 * @param initialSize
	 */
	public PooledObject(int initialSize) {
		int ringcapacity = 2;

		while (ringcapacity <= initialSize) {
			ringcapacity *= 2;
		}

		this.freeRing = new Object[ringcapacity];
		this.mask = ringcapacity - 1;


	}

	/**
	 * Get an object.
	 * @return Object
	 */
	public Object getObject() {
		synchronized (this) {
			if (head == tail) {
				return null;
			} else {
				Object jObj = freeRing[head];
				head = (head + 1) & mask;
				curObjects--;

				if (LOG) {
					logger.error("PooledObject getObject : " + curObjects);
				}

				return jObj;
			}
		}
	}

	/**
	 * Free an object.
	 * @param obj
	 * @return boolean
	 */
	public boolean freeObject(Object obj) {
		// null 에 관한 조사
		if (obj == null) {
			if (LOG) {
				logger.error("null object at PooledObject.freeObject");
			}

			return false;
		}

		synchronized (this) {
			int ntail = (tail + 1) & mask;

			if (head == ntail) {
				if (LOG) {
					logger.error("PooledObject freeObject failed: "
							+ curObjects);
				}

				return false;
			}

			freeRing[tail] = obj;
			tail = ntail;
			curObjects++;

			if (LOG) {
				logger.error("PooledObject freeObject : " + curObjects);
			}

			return true;
		}
	}

	/**
	 * Puts an object back into the ring without a null check or logging.
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean allowFree(Object obj) {
		synchronized (this) {
			int ntail = (tail + 1) & mask;

			if (head == ntail) {
				return false;
			}

			freeRing[tail] = obj;
			tail = ntail;
			curObjects++;

			return true;
		}
	}

	/**
	 * get the number of current objects
	 *
	 */
	public synchronized int getCurObjects() {
		return curObjects;
	}
}
