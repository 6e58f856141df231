package com.ralbefen.common.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Implementations resolve the name through the given nameserver, not the system resolver.
 */
public interface NsLookup {
	
	/**
	 * NS lookup
	 * 
	 * @param name - name to be resolved
	 * @param dns - nameserver to use
	 * @exception UnknownHostException - failed to get InetAddress instance for name
	 */
	public InetAddress getInetAddress(String name, String dns) throws Exception, UnknownHostException;
}
