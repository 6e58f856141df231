package com.ralbefen.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 10초 단위 시점에 맞춘 뒤 보정된 wake up을 설정된 간격으로 호출하는 타이머 쓰레드 class 이다.
*
* @Class ItemName : RevisionTimer
*/
public class RevisionTimer extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(RevisionTimer.class);

	private RevisionTimed m_rtTarget;
	private int m_iInterval;

	/*****************************************************************************
	* Design : constructor
	* @param t(RevisionTimed)
	* @param i(int)
	*****************************************************************************/
	public RevisionTimer(RevisionTimed t, int i) {
		m_rtTarget = t;
		m_iInterval = i;

		// Daemon, so this endless loop never keeps the JVM alive.
		setDaemon(true);
		/*
		3) MIN_PRIORITY = 1 : 우선순위가 가장 낮음.
		4) NORM_PRIORITY = 5 : 디폴트 우선순위 레벨.
		5) MAX_PRIORITY = 10 : 우선순위가 가장 높음.
		*/
		setPriority(8);
	}

	int m_iInitSec = -1;
	int m_iCurSec = 0;
	int m_iRestSec = 0;
	private long m_lInitTime = 0;

	/**
	* 매 10초 혹은 설정된 간격으로 tick처리 하는 쓰레드
	*/
	@Override
	public void run() {
		while (true) {
			try {

				/* initializing */
				while (true) {
					// Polls once a second until the wall-clock second is 10, 20, 30, 40 or 50;
					// second 0 is never chosen.
					m_iCurSec = (int) (System.currentTimeMillis() / 1000) % 60;
					if ((10 <= m_iCurSec) && (m_iCurSec <= 50) && (0 == (m_iCurSec % 10)))
						break;
					sleep(1000L);
					if (-1 == m_iInitSec) {
						logger.info("* Timer Initialize");
						m_iInitSec = 0;
					} else {
						logger.info(".");
					}
				}
				logger.info("");
				logger.info("* Timer Ready");
				break;

			} catch (InterruptedException e) {
				// 초기화 재시도
			}
		}

		try {

			/* working */
			m_iInitSec = -1;
			// The first pass ticks at once without sleeping and records its second-of-minute as
			// the reference.
			while (true) {
				try {
					if (-1 != m_iInitSec)
						sleep((m_iInterval - m_iRestSec) * 1000);

					long lNowSec = System.currentTimeMillis() / 1000;
					if (-1 == m_iInitSec) {
						m_iInitSec = (int) (lNowSec % 60);
						m_iCurSec = m_iInitSec;
						m_lInitTime = lNowSec;
					} else {
						m_iCurSec = (int) (lNowSec % 60);
					}

					m_iRestSec = (int) (((lNowSec - m_lInitTime) % m_iInterval + m_iInterval) % m_iInterval);

					m_rtTarget.tick(this);
				} catch (InterruptedException e) {
					logger.error("RevisionTimer.run() : " + e.toString());
				} catch (Exception ee) {
					logger.error("RevisionTimer.run() : " + ee.toString());
				}
			}
		} catch (Exception e) {
			logger.error("RevisionTimer.run() finally : " + e.toString(), e);
		}
	}// end method
}// end class
