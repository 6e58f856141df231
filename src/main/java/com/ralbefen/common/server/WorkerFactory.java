/*
 * Turns each socket the Listener accepts into a Worker.
 */
package com.ralbefen.common.server;

import java.net.Socket;

public interface WorkerFactory {
	public Worker handleConnection(Socket s);
}
