/*
 * Runs jobs whose data is a ScheduleInfo by date and HHmm time. The worker calls executeHandler
 * every tickTime milliseconds or when enQueue notifies it. queue holds registered jobs and
 * todayQueue holds jobs due today. On the first tick of each day, jobs from todayQueue are
 * appended to beforeQueue and run. Then jobs dated today or earlier are copied from queue into
 * todayQueue, and ScheduleInfo.ONE jobs are removed from queue. On later ticks, each due
 * todayQueue job runs and is dropped, and the rest rotate, after which setToday refreshes the
 * time.
 */
package com.ralbefen.common.xutil.queue;

import com.ralbefen.common.util.Queue;
import com.ralbefen.common.xutil.XTime;
import com.ralbefen.common.xutil.schedule.ScheduleInfo;

import org.apache.log4j.Logger;

public class ScheduleQueueManagerImp extends QueueManagerImp {
    static Logger logger = Logger.getLogger(ScheduleQueueManagerImp.class);

    Queue  todayQueue;
    Queue  beforeQueue;
    String today         = null;
    boolean bFirstToday  = true;
    final boolean DEBUG  = false ;
    int      tickTime;


    public ScheduleQueueManagerImp() {
        this(600);
    }

    public ScheduleQueueManagerImp(int _tickTime) {

        // Converts seconds to milliseconds, so the default of 600 gives a ten-minute tick.
        tickTime = _tickTime * 1000;
        queue = new Queue();
        todayQueue = new Queue();
        beforeQueue = new Queue();
        thread = new Thread(this);
        // init..
        today = XTime.getCurTime(XTime.yyyyMMdd) + (XTime.getCurTime(XTime.HHmmss)).substring(0, 4);
    }

    public void runManager() {
        thread.start();
    }

    /**
     * executeHandler holds the lock while running jobs. wait then releases the lock, so enQueue
     * can add work and cut the wait short.
     */
    public void run() {
        try {
            while (true) {

                executeHandler();

                synchronized (this) {
                    wait(tickTime);
                }
            }
        }
        catch (Exception ex) {
            logger.error(ex);
            return;
        }
    }

    /**
     * Until the first tick has sorted the jobs, everything goes only into queue. After that, a due
     * ONE job goes only into todayQueue, any other due type goes into both queues, and a future
     * job goes only into queue.
     */
    public synchronized void enQueue(QueuedObject obj) throws Exception {

        int type = 0;

        if (!bFirstToday) {
            type = checkTodayJob(obj);

            if (type == ScheduleInfo.ONE) {
                todayQueue.enQueue(obj);

                notify();
                return;
            }
            else if (type > 0) {
                queue.enQueue(obj);
                todayQueue.enQueue(obj);

                notify();
            }
            else {
                queue.enQueue(obj);
            }
        }
        else {
            queue.enQueue(obj);
        }
    }

    /**
     * Called only at the end of a normal tick. A change of date sets bFirstToday so that the next
     * tick rebuilds todayQueue.
     */
    private void setToday() {
        String tempToday = XTime.getCurTime(XTime.yyyyMMdd) + (XTime.getCurTime(XTime.HHmmss)).substring(0, 4);
        if (!today.substring(0, 8).equals(tempToday.substring(0, 8))) {
            bFirstToday = true;
        }

        today = tempToday;

    }

    private int checkTodayJob(Object obj) {

        int iRet = 0;

        QueuedObject qObj = (QueuedObject) obj;
        ScheduleInfo info = (ScheduleInfo) qObj.getData();
        String sTime = info.scheduleTime.substring(0, 8);
        String tTime = today.substring(0, 8);

        // A string comparison orders fixed-width 8-digit dates correctly. A future date returns 0,
        // which cannot be told apart from a scheduleType of 0.
        if (tTime.compareTo(sTime) >= 0) {
            iRet = info.scheduleType;
        }

        return iRet;
    }

    private boolean isThisJob(Object obj) {

        boolean ret = false;

        QueuedObject qObj = (QueuedObject) obj;
        ScheduleInfo info = (ScheduleInfo) qObj.getData();
        // This compares the HHmm parts as numbers. For example, a job at 1230 checked when today
        // ends in 1231 gives 1230 <= 1231, so the job is due.
        int sTime = Integer.parseInt(info.scheduleTime.substring(8));
        int tTime = Integer.parseInt(today.substring(8));

        if (sTime <= tTime) {
            ret = true;
        }

        return ret;
    }

    protected synchronized void executeHandler() {

        int qSize = 0;
        int type = 0;
        QueuedObject obj = null;

        if (bFirstToday) {

            bFirstToday = false;

            // first time jobs.
            beforeQueue.appendQueue(todayQueue);

            qSize = beforeQueue.getSize();

            for (int i = 0; i < qSize; i++) {

                obj = (QueuedObject) beforeQueue.deQueue();

                try {
                    obj.execute();
                } catch (RuntimeException ex) {
                    logger.error("", ex);
                }
            }

            qSize = queue.getSize();

            // After removeNode, decrementing i and qSize keeps the loop on the same index and
            // bound. The object now in that slot is examined next.
            for (int i = 0; i < qSize; i++) {
                if ((type = checkTodayJob(queue.getValue(i))) > 0) {
                    if (type == ScheduleInfo.ONE) {
                        todayQueue.enQueue(queue.getValue(i));
                        queue.removeNode(i);
                        qSize--;
                        i--;
                    }
                    else {
                        todayQueue.enQueue(queue.getValue(i));
                    }
                }
            }

            // The first tick runs nothing by time and skips setToday, so due jobs wait for the
            // next tick.
            return;
        }

        // normal, everyday...
        qSize = todayQueue.getSize();

        int count = 0;
        int i = 0;

        // i stays 0, so each pass looks at the head, which relies on getValue(0) being the object
        // deQueue removes. Exactly qSize passes look at each job once. Example: with [A due, B not
        // due], A runs and B is moved to the tail, leaving [B].
        while (count++ < qSize) {

            if (isThisJob(todayQueue.getValue(i))) {

                obj = (QueuedObject) todayQueue.deQueue();

                try {
                    obj.execute();
                } catch (RuntimeException ex) {
                    logger.error("", ex);
                }

            }
            else {

                todayQueue.enQueue((QueuedObject) todayQueue.deQueue());

            }
        }

        setToday();
    }

    public static void main(String[] args) throws Exception {
        logger.error("start");
        // Uses the default 600-second tick.
        ScheduleQueueManagerImp imp = new ScheduleQueueManagerImp();
        imp.runManager();
        QueuedObject obj = null;

        for (int i = 0; i < 2; i++) {
            ScheduleInfo info = new ScheduleInfo();
            info.setSchedule("20011106192" + (i + 2), 3);
            obj = new QueuedObject(info, new SampleHandler());
            imp.enQueue(obj);
        }

        for (int i = 0; i < 2; i++) {
            ScheduleInfo info = new ScheduleInfo();
            info.setSchedule("20011108111" + (i + 8), 3);
            obj = new QueuedObject(info, new SampleHandler());
            imp.enQueue(obj);
        }

        logger.error("stop");
    }
}
