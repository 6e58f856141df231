/*
 * Holds one schedule entry: its type constant, time strings, optional weekday list and a payload
 * object, plus counters that Scheduler updates while checking it. The array overloads of
 * setSchedule all pass into the four-argument form, whose fields are what Scheduler reads. The
 * single-string form instead stores scheduleTime and stamps createTime.
 */
package com.ralbefen.common.xutil.schedule;

import com.ralbefen.common.xutil.XTime;

public class ScheduleInfo {

	public static final int YEAR        = 1;     //년
	public static final int MONTH       = 2;     //월
	public static final int DAY         = 3;     //일
	public static final int HOUR        = 4;     //시
	public static final int MINUTE      = 5;     //분
	public static final int WEEK        = 6;     //주
	public static final int ONE         = 7;     //특정일시
	public static final int END         = 8;
	public static final int SUN         = 9;     //일요일
	public static final int MON         = 10;    //월요일
	public static final int TUE         = 11;    //화요일
	public static final int WED         = 12;    //수요일
	public static final int THU         = 13;    //목요일
	public static final int FRI         = 14;    //금요일
	public static final int SAT         = 15;    //토요일
	public static final int PERIOD      = 16;    //기간단위
	
    public String scheduleName;
    public String scheduleTime;
    public int    scheduleType;
    public String createTime;                  // 스케줄 생성시간 : yyyyMMddHHmm
    public boolean[] scheduleTypes;
    protected Object executeData = null;
    protected String executedTime = null;        // 기간단위로 실행시 실행시간 : HHmmss
    /**
     * Time strings per type, as Scheduler reads them: HHmm for DAY and WEEK, ddHHmm for MONTH and
     * yyyyMMddHHmm for ONE. For PERIOD only element 0 is read, as the interval.
     */
    String   scheduleTimes[];
    /**
     * Scheduler increments this each time a ONE entry matches, and drops the schedule once it
     * equals scheduleTimes.length.
     */
    int      removedCount = 0;
    /**
     * Holds weekday constants SUN..SAT and must be non-null for WEEK schedules, whose check loops
     * over its length.
     */
    int[]    scheduleDayOfWeeks;

    public ScheduleInfo(String aScheduleName){
        scheduleName = aScheduleName;
    }

    public ScheduleInfo(){
        scheduleTypes = new boolean[7];
    }

    public void setSchedule(String _time, int _scheduleType){
        // Drops the seconds by keeping only the first four characters of HHmmss.
        createTime = XTime.getCurTime(XTime.yyyyMMdd)+XTime.getCurTime(XTime.HHmmss).substring(0,4);
        scheduleTime = _time;
        setClearScheduleInfo();

        scheduleType = _scheduleType;
    }

	private void setClearScheduleInfo(){
	}

    public void setSchedule(String[] aTimes, int aScheduleType) {
    	setSchedule(aTimes, aScheduleType, null, null);
    }

    public void setSchedule(String[] aTimes, int aScheduleType, Object aObj) {
    	setSchedule(aTimes, aScheduleType, null, aObj);
    }

    public void setSchedule(String[] aTimes, int aScheduleType, int[] aWeek) {
    	setSchedule(aTimes, aScheduleType, aWeek, null);
    }

    public void setSchedule(String[] aTimes, int aScheduleType, int[] aWeek, Object aObj) {
    	scheduleTimes = aTimes;
    	scheduleType = aScheduleType;
    	executeData  = aObj;
    	scheduleDayOfWeeks = aWeek;
    }
}
