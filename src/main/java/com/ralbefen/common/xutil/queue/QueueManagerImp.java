/*
 * Runs one worker thread that takes QueuedObjects off the queue in arrival order and executes each
 * one. enQueue adds an object and wakes the worker. Subclasses override executeHandler to decide
 * what runs. runManager must be called once to start the thread.
 */
package com.ralbefen.common.xutil.queue;

import com.ralbefen.common.util.Queue;

import org.apache.log4j.Logger;

/*
 * implement runable. make a thread and scheduler.
 */
public class QueueManagerImp implements Runnable {
    static Logger logger = Logger.getLogger(QueueManagerImp.class);

    protected Thread     thread     = null;
    protected int        maxHandler = 1;
    protected Queue      queue      = null;

    public QueueManagerImp() { // create default manager.
        queue = new Queue();
        thread = new Thread(this);
    }

    public void runManager() {
        thread.start();
    }

    /**
     * A RuntimeException from a handler is logged and the loop continues. Any other exception,
     * such as an interrupt during wait, ends the worker thread.
     */
    public void run() {
        try {
            while (true) {
                if (queue.getSize() > 0) {
                    try {
                        executeHandler();
                    } catch (RuntimeException ex) {
                        logger.error("", ex);
                    }
                } else {
                    synchronized (this) {
                        // The size is checked again under the lock. enQueue notifies while holding
                        // the same lock, so an object added after the outer check is either seen
                        // here or its notify arrives after wait begins.
                        if (queue.getSize() == 0) {
                            wait();
                        }
                    }

                }
            }
        } catch (Exception ex) {
            logger.error("", ex);
            return;
        }
    }

    public void enQueue(QueuedObject obj) throws Exception {
        queue.enQueue(obj);

        synchronized (this) {
            notify(); // for scheduler.
        }
    }

    protected void executeHandler() {
        QueuedObject obj = (QueuedObject) queue.deQueue();

        if (obj == null) {
            logger.error("null");
            return;
        }

        obj.execute();
    }

    public void setMaxHandler(int count) {
        maxHandler = count;
    }
}
