package com.ralbefen.common.repository;

import java.io.IOException;
import java.util.Properties;

/**
 * Repository abstract class 디스크에 있는 화일을 등록, 삭제, 변경시키는 기능을 갖는다.
 */
public abstract class Repository {
	/**
	 * Maps each item key to the location of its stored file. Subclasses fill it, update it and
	 * persist it.
	 */
	Properties	table;

	/**
	 * @param key
	 *            key name
	 */
	public abstract void removeItem(String key) throws IOException;

	/**
	 * @param key
	 *            key name
	 * @param value
	 *            Item
	 */
	public abstract void appendItem(String key, Object value) throws IOException;

	/**
	 * @param key
	 *            key name
	 * @param value
	 *            Item
	 */
	public abstract void changeItem(String key, Object value) throws IOException;

	/**
	 * @param key
	 *            key name
	 * @return Object Item
	 */
	public abstract Object getItem(String key) throws IOException, Exception;
}
