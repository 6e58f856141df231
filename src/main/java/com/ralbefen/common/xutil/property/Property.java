package com.ralbefen.common.xutil.property;

/**
 * Interface file for property. Multiple SET of properties could be acceptable
 */
public interface Property {
	int CONFIG_MSG = 1;
	int MESSAGE_MSG = 2;
	int SQL_MSG = 3;

	String getString(String key);

	String getString(String key, int type);
}
