/*
 * Callback interface whose one method takes a single untyped argument.
 */
package com.ralbefen.common.xutil.handler;

public interface Handler {

	abstract void execute(Object o);
}
