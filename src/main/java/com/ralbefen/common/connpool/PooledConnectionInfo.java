/*
 * Holds a PooledConnection together with two strings for long data handling. All three are set
 * once in the constructor and returned unchanged by the getters; nothing here reads the strings.
 */
package com.ralbefen.common.connpool;

/**
 * <p>Pooled Connection - (Connection + 기타)의 Wrapper이다.</p>
 * 
 */
public class PooledConnectionInfo {

	private PooledConnection pCon;
	private String longMethod = null;
	private String longCharset = null;

	public PooledConnectionInfo(PooledConnection _pCon, String _longMethod, String _longCharset) {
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
