/*
 * Mutable holder for an object array, kept by reference without copying.
 */
package com.ralbefen.common.xutil.handler;

public class VObject {
	private Object[] objs;
	
	public VObject(Object[] _objs) {
		objs = _objs;
	}

	public Object[] getObjects() {
		return objs;
	}

	public void setObjects(Object[] _objs) {
		objs = _objs;
	}
}
