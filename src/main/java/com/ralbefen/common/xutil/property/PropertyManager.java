package com.ralbefen.common.xutil.property;

import java.util.Hashtable;

/**
 * Property Set Management
 * 
 */
public class PropertyManager {
	private static PropertyManager propertyManager = null;

	Hashtable hManager = new Hashtable();

	private PropertyManager() {

	}

	public synchronized static PropertyManager instance() {
		if (propertyManager == null) {
			propertyManager = new PropertyManager();
		}
		return propertyManager;
	}

	/**
	 * @param name
	 * @return Property
	 */
	public Property getProperty(String name) {
		return (Property) hManager.get(name);
	}

	/**
	 * @return Property
	 */
	public Property getProperty() {
		return getProperty("default");
	}

	public synchronized void clearAll() {
		hManager.clear();
	}

	/**
	 * @param name
	 * @param imp
	 * @return boolean
	 */
	public boolean register(String name, Property imp) {
		hManager.put(name, imp);
		return true;
	}

	/**
	 * @param imp
	 * @return boolean
	 */
	public boolean register(Property imp) {
		return register("default", imp);
	}

	/**
	 * @param managerName
	 * @param key
	 * @return String
	 */
	public String getString(String managerName, String key) {
		Property p = (Property) hManager.get(managerName);
		return p.getString(key);
	}

	/**
	 * @param key
	 * @return String
	 */
	public String getString(String key) {
		return getString("default", key);
	}

	public String getString(String managerName, String key, int type) {
		Property p = (Property) hManager.get(managerName);
		return p.getString(key, type);
	}

	public String getString(String key, int type) {
		return getString("default", key, type);
	}

	/**
	 * main
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception {

	}
}
