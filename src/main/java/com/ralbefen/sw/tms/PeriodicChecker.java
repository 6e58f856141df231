/*
 * A background thread asks ServiceManager to remove ended services once an hour. If a pass throws,
 * the exception is logged and the loop keeps going.
 */
package com.ralbefen.sw.tms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 주기적으로 종료된 service들을 제거하는 쓰레드
 * 
 * </pre>
 */
public class PeriodicChecker extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(PeriodicChecker.class);
	private long m_lPeriod = 3600000L;	// 1 hour = 1000 msec * 3600 sec
	private ServiceManager serviceManager = null;
	
	public PeriodicChecker(ServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}
	
	@Override
	public void run() {
			while (true) {
				try {
					// Sleeps before the first pass, so the first removal happens an hour after
					// start. An interrupt here is logged as an error.
					Thread.sleep(m_lPeriod);
					System.out.println("PeriodicChecker========================================================================>");
					ServiceManager.removeEndedService();
				} catch (Exception e) {
					logger.error("Exception occurred while removing Service", e);
				}
			}
	}

}
