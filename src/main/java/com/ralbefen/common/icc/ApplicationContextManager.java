/*
 * Keeps the Spring ApplicationContext in a static field so code without injection can reach it.
 * getApplicationContext returns null until Spring calls setApplicationContext on a bean of this
 * class.
 */
package com.ralbefen.common.icc;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * ApplicationContext 관리자
 * 
 */
public class ApplicationContextManager implements ApplicationContextAware {

	private static ApplicationContext applicationContext = null;

	/**
	 * 레퍼런스를 설정한다.
	 * 
	 * @param applicationContext
	 * @throws BeansException
	 **/
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Because the field is static, each later call replaces the context for every caller.
		ApplicationContextManager.applicationContext = applicationContext;
	}

	/**
	 * 레퍼런스를 리턴한다.
	 * 
	 * @return ApplicationContext
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

}
