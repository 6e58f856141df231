package com.ralbefen.common.xutil.queue;

/** wrapping handler
 *  for adding another information to object.
 * ex) priority, start time, end time, when used, ...
 */
public interface QueuedHandler {
    public void execute(Object obj);
}
