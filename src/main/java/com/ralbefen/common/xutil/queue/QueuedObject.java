/*
 * Pairs a data object with the Handler that processes it, and execute passes that data to the
 * handler. It also carries the priority and age that PriorityQueueManagerImp uses.
 */
package com.ralbefen.common.xutil.queue;

import com.ralbefen.common.xutil.handler.Handler;

/*
 * for parameter.
 */
public class QueuedObject {
    public static final int MAX_PRIORITY = 3;
    public static final int MID_PRIORITY = 2;
    public static final int MIN_PRIORITY = 1;

    private Handler         handler      = null;
    private Object          obj          = null;
    /**
     * Values are not range-checked. PriorityQueueManagerImp counts only 1 to 3 and indexes its
     * array of size 4 by this value.
     */
    private int             priority     = MAX_PRIORITY;
    private int             age          = 0;

    public QueuedObject(Object data, Handler _handler) {
        obj = data;
        handler = _handler;
    }

    public void addHandler(Handler _handler) {
        handler = _handler;
    }

    public void execute() {
        handler.execute(obj);
    }

    public void setData(Object data) {
        obj = data;
    }

    public Object getData() {
        return obj;
    }


    public void setPriority(int _priority) {
        priority = _priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The age counts how many times PriorityQueueManagerImp has put this object back at the tail.
     */
    public void addAge() {
        age++;
    }

    public int getAge() {
        return age;
    }
}
