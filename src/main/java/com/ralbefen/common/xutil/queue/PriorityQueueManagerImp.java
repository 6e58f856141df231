/*
 * A priority-aware version of QueueManagerImp's worker. enQueue counts the pending objects at each
 * priority. executeHandler runs the dequeued head only when no higher priority has pending work;
 * otherwise it ages the head and puts it back at the tail. An object that has been requeued
 * MAX_AGE times runs anyway, so lower priorities are not held back indefinitely. The counts are
 * guarded by the instance lock shared with enQueue.
 */
package com.ralbefen.common.xutil.queue;

import org.apache.log4j.Logger;

public class PriorityQueueManagerImp extends QueueManagerImp {
    static Logger logger = Logger.getLogger(PriorityQueueManagerImp.class);

    private int          curMaxPriority = 0;
    private int[]        prioritys;
    final int            MAX_AGE        = 3;

    public PriorityQueueManagerImp() {
        // The array is indexed directly by priority 1 to 3, hence size 4.
        prioritys = new int[4]; // index 0 is not used.

        for (int i = QueuedObject.MIN_PRIORITY; i <= QueuedObject.MAX_PRIORITY; i++) {
            prioritys[i] = 0;
        }
    }

    public synchronized void enQueue(QueuedObject obj) {
        queue.enQueue(obj);

        if (obj.getPriority() == QueuedObject.MIN_PRIORITY) {
            prioritys[QueuedObject.MIN_PRIORITY]++;
        } else if (obj.getPriority() == QueuedObject.MID_PRIORITY) {
            prioritys[QueuedObject.MID_PRIORITY]++;
        } else if (obj.getPriority() == QueuedObject.MAX_PRIORITY) {
            prioritys[QueuedObject.MAX_PRIORITY]++;
        }

        notify();
    }

    protected void executeHandler() {
        QueuedObject obj = (QueuedObject) queue.deQueue();

        if (obj == null) {
            logger.error("null");
            return;
        }

        // This path skips isMyOrder, so the object's count is decremented here instead.
        if (obj.getAge() == MAX_AGE) {
            synchronized (this) {
                prioritys[obj.getPriority()]--;
            }
            obj.execute();
        } else if (isMyOrder(obj)) {
            // don't change priority
            obj.execute();
        } else {
            obj.addAge();
            queue.enQueue(obj);

            // Retries at once with the new head. Each pass either runs an object or ages one, and
            // an object at MAX_AGE always runs, so the recursion ends.
            executeHandler();
        }
    }

    /**
     * Example: with counts max 0, mid 2 and min 1, a MID object returns true and the mid count
     * drops to 1, while a MIN object returns false. With no max or mid work pending, any object
     * returns true and the min count is decremented.
     */
    private synchronized boolean isMyOrder(QueuedObject obj) {
        if (prioritys[QueuedObject.MAX_PRIORITY] > 0) {
            if (obj.getPriority() == QueuedObject.MAX_PRIORITY) {
                prioritys[QueuedObject.MAX_PRIORITY]--;
                return true;
            } else {
                return false;
            }

        } else if (prioritys[QueuedObject.MID_PRIORITY] > 0) {
            if (obj.getPriority() == QueuedObject.MID_PRIORITY) {
                prioritys[QueuedObject.MID_PRIORITY]--;
                return true;
            } else {
                return false;
            }

        }

        prioritys[QueuedObject.MIN_PRIORITY]--;
        return true;
    }

}
