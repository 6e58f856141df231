/*
 * Keeps one pool per application and builder pair in a hashtable keyed appName/builderName, behind
 * a lazily created singleton. getObject takes a builder from that pool, or builds a new one
 * through ServletUtil from BuilderPackage plus appName when the pool has none or does not exist
 * yet; it creates a missing pool with BuilderPoolSize slots. setPooledObject then attaches the
 * pool to the builder, so getObject must come first or it returns false.
 */
package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.pool.PooledObject;
import com.ralbefen.common.xutil.pool.PooledWorker;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;

import java.util.Hashtable;

class PooledBuilderManager {
	private Hashtable hPool;
	private static PooledBuilderManager manager =null;
	private Property prop=null;
	private PooledBuilderManager(){
		hPool = new Hashtable();
		prop = PropertyManager.instance().getProperty();
	}
	
	public static synchronized PooledBuilderManager getInstance(){
		if(manager == null)
			manager = new PooledBuilderManager();				
		return manager;
	}

	public static synchronized PooledBuilderManager instance(){
		return getInstance();
	}	
	
	private PooledObject createPooledObject(String appName, String builderName){						
		// BuilderPoolSize is trimmed and parsed as an int on each pool creation.
		hPool.put(appName + "/" + builderName, new PooledObject(Integer.parseInt(prop.getString("BuilderPoolSize").trim())));
		return (PooledObject)hPool.get(appName + "/" + builderName);  
	}
	
	public synchronized ServletBeanBuilder getObject(String appName, String builderName) throws Exception{
		PooledObject pObject = (PooledObject) hPool.get(appName + "/" + builderName);
		ServletBeanBuilder builder = (pObject == null) ? null : (ServletBeanBuilder)pObject.getObject();
		if(builder == null)
			builder = ServletUtil.getServletBeanBuilder(prop.getString("BuilderPackage") + "." +appName, builderName);	
		if(pObject == null)
			createPooledObject(appName, builderName);
		return builder;
	}	
	
	public synchronized boolean setPooledObject(PooledWorker called, String appName, String builderName){
		PooledObject pObject = (PooledObject) hPool.get(appName + "/" + builderName);
		if(pObject == null)
			return false;
		called.setPooledObject(pObject);		
		return true;
	}	
}
