/*
 * Runs a Handler on its own thread; call setHandler before runHandler, which can start the thread
 * only once.
 */
package com.ralbefen.common.xutil.handler;

public class RunnableHandler implements Runnable {

	private Handler handler;
	private Object obj;

	private Thread thread = new Thread(this);
	
	public void runHandler() {
		thread.start();
	}
	
	public void run() {
		handler.execute(obj);
	}

	public void setHandler(Handler aHandler, Object aObj) {
		handler = aHandler;
		obj     = aObj;
	}
	
}
