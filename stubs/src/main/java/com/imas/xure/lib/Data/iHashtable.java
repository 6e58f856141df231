package com.imas.xure.lib.Data;

import java.util.Hashtable;
import java.util.Vector;

/**
 * STAND-IN for the vendor's ordered table com.imas.xure.lib.Data.iHashtable, which can't be had:
 * put keeps the order in which keys first came, get(int) reads the value at that position.
 */
public class iHashtable {

	private final Vector<Object> keys = new Vector<Object>();
	private final Hashtable<Object, Object> table = new Hashtable<Object, Object>();

	public void put(Object key, Object value) {
		if (!table.containsKey(key))
			keys.addElement(key);
		table.put(key, value);
	}

	public Object get(int index) {
		return table.get(keys.elementAt(index));
	}

	public int size() {
		return keys.size();
	}

	public void clear() {
		keys.clear();
		table.clear();
	}
}
