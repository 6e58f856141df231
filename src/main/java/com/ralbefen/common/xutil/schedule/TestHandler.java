/*
 * Sample Handler used by Scheduler.main: it logs its name, blocks for 15 seconds, then logs the
 * current time, and it silently ignores an interrupted sleep.
 */
package com.ralbefen.common.xutil.schedule;

import com.ralbefen.common.xutil.XTime;
import com.ralbefen.common.xutil.handler.Handler;

import org.apache.log4j.Logger;

class TestHandler implements Handler{
	static Logger logger = Logger.getLogger(TestHandler.class);
    String name;

    public TestHandler(){

    }

    public TestHandler(String name){
        this.name = name;
    }

    public void execute(Object obj){
        try{
        	logger.info(name +" start ...");

			Thread.sleep(15000);
		}catch(Exception e){

		}
		
		logger.info(XTime.getCurTime(XTime.HHmmss) +"at TestHandler execute");
	}
}
