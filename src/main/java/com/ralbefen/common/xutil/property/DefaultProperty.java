/*
 * Answers key lookups from up to three Properties sets, chosen by the type constants of Property,
 * and re-decodes each value it finds from ISO-8859-1 bytes with the platform default charset.
 */
package com.ralbefen.common.xutil.property;

import java.util.Properties;

/**
 * Default Property
 */
public class DefaultProperty implements Property {
	private Properties prop = null;

	private Properties propMsg = null;

	private Properties propSql = null;

	/**
	 * @param _prop
	 */
	public DefaultProperty(Properties _prop) {
		this.prop = _prop;
	}

	/**
	 * @param _prop
	 * @param _propMsg
	 * @param _propSql
	 */
	public DefaultProperty(Properties _prop, Properties _propMsg,
			Properties _propSql) {
		this.prop = _prop;
		this.propMsg = _propMsg;
		this.propSql = _propSql;
	}

	public String getString(String key) {
		return this.getString(key, CONFIG_MSG);
	}

	/**
	 * Null stays null; message values keep their surrounding whitespace, while config and SQL
	 * values are trimmed first.
	 */
	public String transMsg(String msg, int type) throws Exception {
		if (msg != null) {
			if (MESSAGE_MSG == type) {
				return new String(msg.getBytes("8859_1"));
			}
			return new String(msg.trim().getBytes("8859_1"));
		}
		return null;
	}

	public String getString(String key, int type) {
		try {
			if (CONFIG_MSG == type && prop != null) {
				return transMsg(prop.getProperty(key), type);
			} else if (MESSAGE_MSG == type && propMsg != null) {
				return transMsg(propMsg.getProperty(key), type);
			} else if (SQL_MSG == type && propSql != null) {
				return transMsg(propSql.getProperty(key), type);
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}
	}
}
