package com.ralbefen.ASE.pscript;

import java.util.Hashtable;
import java.util.Locale;

/**
 * STAND-IN for the script/batch engine's context (com.ralbefen.ASE.pscript.ScrProperties), a host
 * class not in this code. A Hashtable whose String keys are case-insensitive (kept in lower case):
 * the batch jobs test "request.ebranch.no" and then read "request.EBranch.no".
 */
public class ScrProperties extends Hashtable<Object, Object> {
	private static final long serialVersionUID = 1L;

	private static Object fold(Object key) {
		return key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : key;
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		return super.put(fold(key), value);
	}

	@Override
	public synchronized Object get(Object key) {
		return super.get(fold(key));
	}

	@Override
	public synchronized Object remove(Object key) {
		return super.remove(fold(key));
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(fold(key));
	}
}
