/*
 * Polls registered schedules on a background thread and runs each schedule's handler when its time
 * falls inside the current window. enQueue appends a ScheduleInfo and its Handler to two parallel
 * lists at the same index. On every tick, run calls executeHandler, which dispatches each schedule
 * by type to a checker; on a match, the checker wraps the handler and executeData in a
 * RunnableHandler. One-time schedules leave both lists once every time has fired, and enQueue and
 * executeHandler share the scheduler's lock.
 */
package com.ralbefen.common.xutil.schedule;

import com.ralbefen.common.xutil.XTime;
import com.ralbefen.common.xutil.handler.Handler;
import com.ralbefen.common.xutil.handler.RunnableHandler;
import com.ralbefen.common.xutil.queue.QueuedObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.log4j.Logger;

public class Scheduler implements Runnable{
	static Logger logger = Logger.getLogger(Scheduler.class);
    /**
     * Parallel to handlerQueue: index i here pairs with handler i there, so entries are added and
     * removed in both together.
     */
    LinkedList scheduleQueue;
    LinkedList handlerQueue;
    int        tickTime;
    int        checkTime;   // CurrentTime ~ checkTime
    protected Thread thread = null;
    SimpleDateFormat formatDate = new SimpleDateFormat("EEE", Locale.ENGLISH);
    public XTime xTime = new XTime();

    public Scheduler(){
        this(60);
    }

    public Scheduler(int aTickTime){
        // tickTime is the wait in ms and checkTime is the matching window in seconds. For
        // example, 60 gives a 60000 ms wait and a window of 60.
        tickTime = aTickTime * 1000;
        checkTime = aTickTime;
        scheduleQueue = new LinkedList();
        handlerQueue = new LinkedList();
        // The thread is only created here; nothing polls until runManager starts it.
        thread = new Thread(this);
    }

    public void runManager(){
    	if(!thread.isAlive())
        thread.start();
    }

    public void run(){

        try{
            while (true){
                executeHandler();

                synchronized(this){
                    // wait releases this monitor for the tick, which lets enQueue add schedules
                    // between passes.
                    wait(tickTime);
                }
            }
        }catch(Exception e){
        	// Any exception, including an interrupt during wait, ends the loop, and the thread
        	// stops after logging.
        	logger.error(e);
        }
    }

    public synchronized void enQueue(ScheduleInfo aSchedule,Handler aHandler)  throws Exception{
        scheduleQueue.add(aSchedule);
        handlerQueue.add(aHandler);
    }

    private int convStrToIntPlus00(String time){
    	// Appends 00 seconds to an HHmm-style string before parsing, so "0105" becomes 10500.
    	return Integer.parseInt(time+"00");
    }

    private int toSeconds(int aValue){
    	// Reads the integer as ddHHmmss digits and returns total seconds; 1010500 (day 01,
    	// 01:05:00) gives 86400 + 3600 + 300 = 90300.
    	return (aValue / 1000000) * 86400 + (aValue / 10000 % 100) * 3600 + (aValue / 100 % 100) * 60 + aValue % 100;
    }

    private boolean isExecuteDate(ScheduleInfo aSchedule, int aIndex){
    	boolean bRet = true;
    	String curDate = xTime.getCurTime("yyyyMMdd");

        // Only ONE schedules are restricted by date; every other type passes here and is filtered
        // by time alone.
        if(aSchedule.scheduleType == ScheduleInfo.ONE){
        	if(!curDate.equalsIgnoreCase(aSchedule.scheduleTimes[aIndex].substring(0,8)))
        		bRet = false;
        }

        return bRet;
    }

    /**
     * Fires when the current time is 0..checkTime-1 seconds past the scheduled one. Both values
     * are converted to seconds first. With "0105" and checkTime 60, 10530 fires but
     * 10600 (diff 60) does not. ONE times carry an eight-character date prefix, which is stripped
     * here.
     */
    private boolean isExecuteTime(ScheduleInfo aSchedule, int aIndex,String aTimeType){
    	int curTime = toSeconds(Integer.parseInt(xTime.getCurTime(aTimeType)));
        if(aSchedule.scheduleType == ScheduleInfo.ONE){
        	if(curTime - toSeconds(convStrToIntPlus00(aSchedule.scheduleTimes[aIndex].substring(8))) >= 0 &&
        		 curTime - toSeconds(convStrToIntPlus00(aSchedule.scheduleTimes[aIndex].substring(8))) < checkTime){
        		// Counts each fired ONE entry so that executeHandlerAtAppointedTime can tell when
        		// all of them have run.
        		aSchedule.removedCount++;
        		return true;
        	} else
        		return false;
        } else {
        	if(curTime - toSeconds(convStrToIntPlus00(aSchedule.scheduleTimes[aIndex])) >= 0 &&
        		 curTime - toSeconds(convStrToIntPlus00(aSchedule.scheduleTimes[aIndex])) < checkTime){
        		return true;
        	} else
        		return false;
        }
    }

    private void executeHandlerByCheckTime(ScheduleInfo aSchedule,int aIndex,String aTimeType){
        // Checks every time string in the schedule, and each one that matches runs the handler
        // again, so two entries inside one window both fire.
        int count = aSchedule.scheduleTimes.length;
    	for (int i =0; i < count ;i++) {
            if(isExecuteDate(aSchedule, i)){
                if(isExecuteTime(aSchedule, i, aTimeType)){
                    RunnableHandler handler = new RunnableHandler();
                    // aIndex, not i, selects the handler: i walks the schedule's times, while
                    // aIndex is the schedule's position in the parallel lists.
                    handler.setHandler((Handler)handlerQueue.get(aIndex),aSchedule.executeData);
                    handler.runHandler();
                }
            }
    	}
    }

    private void executeHandlerPerDay(ScheduleInfo aSchedule, int aIndex) {
    	executeHandlerByCheckTime(aSchedule,aIndex,"HHmmss");
    }

    private void executeHandlerPerPeriod(ScheduleInfo aSchedule, int aIndex) {
    	String curTime = XTime.getCurTime(XTime.HHmmss);

    	// The first pass only records the start time, so the first run comes a full period later.
    	if(aSchedule.executedTime == null)
    		aSchedule.executedTime = curTime;

    	// If the current HHmmss sorts before the last run, midnight has passed, so the current
    	// time is moved to the following day to keep the difference positive. For example, a last
    	// run of 235900 and a current time of 000100 compare 19700101235900 with 19700102000100.
    	String curDay = curTime.compareTo(aSchedule.executedTime) < 0 ? "19700102" : "19700101";
    	if(Integer.parseInt(XTime.diffTime("19700101"+aSchedule.executedTime,curDay+curTime)) >= Integer.parseInt(aSchedule.scheduleTimes[0])){
    		aSchedule.executedTime = curTime;
            RunnableHandler handler = new RunnableHandler();
            handler.setHandler((Handler)handlerQueue.get(aIndex),aSchedule.executeData);
            handler.runHandler();
    	}
    }

    private boolean isSameDayOfWeek(int aType) {
        int type = 0;

        // The English EEE pattern yields names such as "Sun", which are matched case-insensitively
        // against the three-letter codes.
        String date = formatDate.format(new Date());

              if (date.equalsIgnoreCase("SUN")) type = ScheduleInfo.SUN;
        else  if (date.equalsIgnoreCase("MON")) type = ScheduleInfo.MON;
        else  if (date.equalsIgnoreCase("TUE")) type = ScheduleInfo.TUE;
        else  if (date.equalsIgnoreCase("WED")) type = ScheduleInfo.WED;
        else  if (date.equalsIgnoreCase("THU")) type = ScheduleInfo.THU;
        else  if (date.equalsIgnoreCase("FRI")) type = ScheduleInfo.FRI;
        else  if (date.equalsIgnoreCase("SAT")) type = ScheduleInfo.SAT;

        if (type == aType) return true;
        else return false;
    }

    private void executeHandlerPerWeek(ScheduleInfo aSchedule, int aIndex) {
    	for (int i = 0; i < aSchedule.scheduleDayOfWeeks.length; i++) {
    		// Each listed day equal to today runs the daily check, so a day listed twice is
    		// checked twice.
    		if (isSameDayOfWeek(aSchedule.scheduleDayOfWeeks[i])) {
                this.executeHandlerPerDay(aSchedule, aIndex);
    		}
    	}
    }

    private void executeHandlerPerMonth(ScheduleInfo aSchedule, int aIndex) {
        // Adding dd makes the day of the month part of the match, so an entry "010105" fires on
        // the 1st at 01:05.
        executeHandlerByCheckTime(aSchedule,aIndex,"ddHHmmss");
    }

    private void executeHandlerAtAppointedTime(ScheduleInfo aSchedule, int aIndex) {
        executeHandlerByCheckTime(aSchedule,aIndex,"HHmmss");
		// Once every time entry has fired, the schedule and its handler are removed at the same
		// index, which keeps the two lists aligned.
		if(aSchedule.removedCount == aSchedule.scheduleTimes.length){
    		handlerQueue.remove(aIndex);
    		scheduleQueue.remove(aIndex);
		}
    }

    protected synchronized void executeHandler(){

    	QueuedObject obj = null;
    	ScheduleInfo schedule = null;

        int size = this.scheduleQueue.size();


        // Walks from the end, so a ONE schedule removed at index i leaves the indexes still to
        // visit unchanged.
        for (int i = size - 1; i >= 0; i --){
            schedule = (ScheduleInfo)scheduleQueue.get(i);

        	// YEAR, HOUR and MINUTE schedules match no case and are never run.
        	switch (schedule.scheduleType){
	            case ScheduleInfo.DAY  :
	            	executeHandlerPerDay(schedule, i);
	            	break;
	            case ScheduleInfo.WEEK :
	            	executeHandlerPerWeek(schedule, i);
	                break;
	            case ScheduleInfo.MONTH:
	            	executeHandlerPerMonth(schedule, i);
	                break;
	            case ScheduleInfo.ONE  :
	            	executeHandlerAtAppointedTime(schedule, i);
	                break;
	            case ScheduleInfo.PERIOD  :
	            	executeHandlerPerPeriod(schedule, i);
	                break;
        	}
        }
    }

    public static void main( String[] args ) throws Exception {
    	logger.info("start");
        // Demo with a 10-second tick and window that registers one schedule of each handled type.
        Scheduler scheduler = new Scheduler(10);

        ScheduleInfo info = new ScheduleInfo(null);
        info.setSchedule(new String[]{"0105","0108"},ScheduleInfo.DAY );
        scheduler.enQueue(info,new TestHandler("day"));


        info = new ScheduleInfo(null);
        info.setSchedule(new String[]{"120"},ScheduleInfo.PERIOD );
        scheduler.enQueue(info,new TestHandler("period"));
        // Starts polling after two schedules; later runManager calls find the thread alive and do
        // nothing.
        scheduler.runManager();

        info = new ScheduleInfo(null);
        int[] i = {11,12};
        info.setSchedule(new String[]{"0105","0108"},ScheduleInfo.WEEK, i );
        scheduler.enQueue(info,new TestHandler("week"));
        scheduler.runManager();

        info = new ScheduleInfo(null);
        info.setSchedule(new String[]{"010105","010108" },ScheduleInfo.MONTH );
        scheduler.enQueue(info,new TestHandler("month"));
        scheduler.runManager();

        info = new ScheduleInfo(null);
        info.setSchedule(new String[]{"200301010105","200301010108" },ScheduleInfo.ONE );
        scheduler.enQueue(info,new TestHandler("one"));
        scheduler.runManager();
    }
}
