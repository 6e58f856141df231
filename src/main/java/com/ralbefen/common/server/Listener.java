/*
 * Accepts TCP connections in a background thread and hands each socket to a WorkerFactory. The
 * constructor binds and starts at once; shutdown clears runner and closes the socket, which ends
 * the loop.
 */
package com.ralbefen.common.server;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Listener extends Thread {
	ServerSocket sock;
	int port;
	WorkerFactory factory;
	Thread runner;
	PrintStream err;

	public Listener(int port, WorkerFactory factory, PrintStream err) {
		this.port = port;
		this.factory = factory;
		this.err = err;
		startup();
	}

	public void startup() {
		if (runner == null) {
			try {
				sock = new ServerSocket(port);
				// With port 0 the system picks a free port, and this records the one it chose.
				port = sock.getLocalPort();
			} catch (IOException e) {
				if (err != null) {
					e.printStackTrace(err);
				}
				return;
			}
			// A Thread can start only once, so a restart runs this object on a new thread.
			runner = (getState() == Thread.State.NEW) ? this : new Thread(this);
			runner.start();
		}
	}

	public void shutdown() {
		if (sock != null) {
			try {
				sock.close();
			} catch (Exception e) {
			}
			sock = null;
		}
		runner = null;
	}

	@Override
	public void run() {
		while (runner != null) {
			Socket s;
			try {
				yield();
				s = sock.accept();
			} catch (Exception e) {
				if (err != null) {
					e.printStackTrace(err);
					err.println("Daemon mainloop exit");
				}
				return;
			}
			factory.handleConnection(s);
			yield();
		}
	}

	public int getPort() {
		if (sock == null) {
			return 0;
		}
		return port;
	}
}
