/*
 * Declares adding job objects and a separate commit call.
 */
package com.ralbefen.common.server;

public interface Server {
	public void addJob(Object o);

	public void commit();
}
