/*
 * Holder pairing a PooledConnection with the longMethod and longCharset strings, all set by the
 * constructor and only read afterwards.
 */
package com.ralbefen.common.xutil.pool;

public class PooledConnectionInfo {

	
	private PooledConnection pCon;
	private String longMethod = null;
	private String longCharset = null;


	
	public PooledConnectionInfo(PooledConnection _pCon, String _longMethod,
			String _longCharset) {
		this.pCon = _pCon;		
		this.longMethod = _longMethod;
		this.longCharset = _longCharset;
	}
	
	public PooledConnection getConnection() {
		return this.pCon;
	}
	
	public String getLongMethod() {
		return this.longMethod;
	}
	
	public String longCharset() {
		return this.longCharset;
	}
	
	
}
