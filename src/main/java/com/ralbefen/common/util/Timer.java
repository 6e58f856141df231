package com.ralbefen.common.util;

import org.apache.log4j.Logger;

/**
 * 일정 간격(밀리초)마다 Timed 의 tick 을 부르는 데몬 쓰레드이다.
 * (10초 단위로 맞추는 것은 RevisionTimer)
 */
public class Timer extends Thread
{
	static Logger logger = Logger.getLogger( Timer.class );
	private Timed m_tTarget;
	private int   m_iInterval;

	public Timer(Timed t, int i)
	{
		m_tTarget = t;
		m_iInterval = i;
		this.setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				sleep(m_iInterval);
				m_tTarget.tick(this);
			} catch (InterruptedException e) {
				// interrupt() 로 타이머를 끝낸다
				return;
			} catch (Exception e) {
				logger.error("Timer.run() : " + e.toString());
			}
		}
	}
}
