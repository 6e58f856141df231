/*
 * Contract for taking over an accepted socket, which may throw IOException.
 */
package com.ralbefen.common.server;

import java.io.IOException;
import java.net.Socket;

public interface Worker {

	public void bind(Socket s) throws IOException;

}
