/*
 * A process-wide registry of named QueueManagerImp workers, each with a STOP or RUN status.
 * Callers register a worker under a name, with "default" when none is given. They start it with
 * runManager and then enQueue QueuedObjects to it. enQueue rejects names that are unknown or not
 * yet started. Status only moves from STOP to RUN here.
 */
package com.ralbefen.common.xutil.queue;

import com.ralbefen.common.xutil.handler.Handler;
import com.ralbefen.common.xutil.schedule.ScheduleInfo;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class QueueManager {
    static Logger logger      = Logger.getLogger(QueueManager.class);

    private static QueueManager queueManager = null;
    /**
     * managerHash maps a name to its worker, and hManagerStatus maps the same name to "STOP" or
     * "RUN".
     */
    Hashtable managerHash;
    Hashtable hManagerStatus;

    private QueueManager() {
        managerHash = new Hashtable();
        hManagerStatus = new Hashtable();
    }

    public static QueueManager instance() {
        if (queueManager == null) {
            queueManager = new QueueManager();
        }

        return queueManager;
    }

    /**
     * If the name is taken, this returns false and keeps the existing worker. A new worker starts
     * in STOP and is not running yet.
     */
    public boolean register(String name, QueueManagerImp imp) {
        Object obj = null;
        boolean ret = true;

        if ((obj = managerHash.get(name)) != null) {
            ret = false;
        } else {
            managerHash.put(name, imp);
            hManagerStatus.put(name, "STOP");
        }

        return ret;
    }

    public boolean register() { // for default manager
        return register("default", new QueueManagerImp());
    }

    public boolean register(QueueManagerImp imp) {  // for default manager
        return register("default", imp);
    }

    public void runManager(String name) throws Exception {
        Object obj = null;

        if ((obj = managerHash.get(name)) == null) {
            throw new Exception(name + "is not exist at QueueManager.runManager");
        } else {
            // The status check makes a repeated call a no-op, which matters because starting the
            // same Thread twice throws IllegalThreadStateException.
            if (((String) hManagerStatus.get(name)).equals("STOP")) {
                hManagerStatus.put(name, "RUN");
                ((QueueManagerImp) obj).runManager();
            }

        }
    }

    public void runManager() throws Exception {
        runManager("default");
    }

    public void enQueue(QueuedObject obj) throws Exception {
        enQueue("default", obj);
    }

    /**
     * The STOP check means runManager must come before any enQueue on that name.
     */
    public void enQueue(String name, QueuedObject qObj) throws Exception {
        Object obj = null;

        if ((obj = managerHash.get(name)) == null) {
            throw new Exception(name + " ' manager is not exist at QueueManager.enQueue");
        }
        else if (((String) hManagerStatus.get(name)).equals("STOP")) {
            throw new Exception(name + " ' manager is not running at QueueManager.enQueue");
        }
        else {
            ((QueueManagerImp) obj).enQueue(qObj);
        }

    }

    public void setMaxHandler(int count) {
    }

    public static void main(String[] args) throws Exception {
        QueueManager manager = null;
        QueuedObject obj = null;
        QueuedObject[] objs = null;
        int j = 1;

        logger.error("start");

        manager = QueueManager.instance();
        manager.register();
        manager.runManager();

        // The default worker is a plain QueueManagerImp, so the priorities set below do not change
        // the run order there.
        objs = new QueuedObject[15];

        for (int i = 0; i < 15; i++) {
            objs[i] = new QueuedObject("test" + i, new SampleHandler(i));

            // j cycles through 1, 2, 3, then resets to MIN_PRIORITY, so the objects get priorities
            // 1, 2, 3, 1, 2, 3, and so on.
            if (j == 4) {
                j = QueuedObject.MIN_PRIORITY;
            }

            objs[i].setPriority(j++);
            logger.error("cnt =" + i);
            manager.enQueue(objs[i]);
        }

        logger.error("stop");

        // This schedule worker checks its jobs every 10 seconds.
        manager.register("schedule", new ScheduleQueueManagerImp(10));
        manager.runManager("schedule");

        ScheduleInfo info = new ScheduleInfo();
        info.setSchedule("200111231200", 3);
        // The handler logs total and free memory in thousands of bytes before and after requesting
        // garbage collection and finalization.
        obj = new QueuedObject(info, new Handler() {
            public void logMemStats() {
                Runtime rt = Runtime.getRuntime();
                logger.info("total mem: " + rt.totalMemory() / 1000 + "K free mem: " + rt.freeMemory() / 1000 + "K");
            }

            public void execute(Object obj) {
                logMemStats();

                // for test
                System.gc();
                System.runFinalization();

                logMemStats();
            }
        });
        manager.enQueue("schedule", obj);

        for (int i = 0; i < 2; i++) {
            info = new ScheduleInfo();
            // Appending one digit completes the 12-character time string that
            // ScheduleQueueManagerImp splits into a date and HHmm.
            info.setSchedule("20011106120" + (i + 2), 3);
            obj = new QueuedObject(info, new SampleHandler());
            manager.enQueue("schedule", obj);
        }

        for (int i = 0; i < 2; i++) {
            info = new ScheduleInfo();
            info.setSchedule("20011107122" + (i + 8), 7);
            obj = new QueuedObject(info, new SampleHandler());
            manager.enQueue("schedule", obj);
        }
    }
}
