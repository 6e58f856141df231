/*
 * Daemon thread that calls tick on its target every m_iInterval seconds, in step with the wall
 * clock. It first waits, checking once a second, until the current second is 10, 20, 30, 40 or 50,
 * then ticks at once. After each tick it sleeps only the time left to the next mark counted from
 * that first tick.
 */
package com.ralbefen.common.util;

import org.apache.log4j.Logger;

public class RevisionTimer extends Thread
{
	static Logger logger = Logger.getLogger( RevisionTimer.class );
	private RevisionTimed m_rtTarget;
	private int           m_iInterval;

	public RevisionTimer(RevisionTimed t, int i)
	{
		m_rtTarget = t;
		m_iInterval = i;
		this.setDaemon(true);
		this.setPriority(Thread.NORM_PRIORITY + 3);
	}
	
	int m_iInitSec = -1;
	int m_iCurSec = 0;
	int m_iRestSec = 0;
	private long m_lInitTime = 0;
	
	public void run() {
		
		while (true) {
			
			try {
				// 10초 단위(10~50초)가 될 때까지 기다린다
				while(true) {
					m_iCurSec = (int) (System.currentTimeMillis()/1000) % 60;
					if( 10 <= m_iCurSec && m_iCurSec <= 50 && m_iCurSec%10 == 0) break;
					this.sleep(1000);
					if( -1 == m_iInitSec ) {
						logger.info( "* Timer Initialize" );
						m_iInitSec = 0;
					} else { 
						logger.info(".");
					}
				}
			} catch( InterruptedException ie ) { continue; }
			
			logger.info( "" );
			logger.info( "* Timer Ready" );
			
			try {
				m_iInitSec = -1;
				while (true) {
					try {
						if( -1 != m_iInitSec ) {
							// For example with interval 30 and first tick at T, a tick that runs
							// late at T+31 gives a rest of 1, so this sleeps 29 seconds and wakes
							// at T+60.
							this.sleep((m_iInterval-m_iRestSec)*1000);
						}
						
						long lNowSec = System.currentTimeMillis()/1000;
						if( -1 == m_iInitSec ) {
							m_iInitSec = (int) (lNowSec%60);
							m_iCurSec = m_iInitSec;
							m_lInitTime = lNowSec;
						} else { m_iCurSec = (int) (lNowSec%60); }
						// Seconds late against the init-aligned marks, 0 to interval-1, also across a
						// minute boundary.
						m_iRestSec = (int) (((lNowSec-m_lInitTime) % m_iInterval + m_iInterval) % m_iInterval);
							
						m_rtTarget.tick(this);
					} catch (InterruptedException e) {
						logger.error("RevisionTimer.run() : "+e.toString());
					} catch (Exception ee) {
						logger.error("RevisionTimer.run() : "+ee.toString());
					}
				}
			} catch( Exception ex ) {
				logger.error("RevisionTimer.run() finally : " + ex.toString(), ex);
				return;
			}
		}
	}
}
