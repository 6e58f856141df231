package com.ralbefen.common.net;

/**
 * MX Search.
*/
public interface MXSearch {
	
	/**
	 * Get MX servers for given hostname
	 * 
	 * @param hostname
	 * @param dns
	 * @return the MX servers
	 */
	public String[] getMxServer(String hostname, String dns);
}
