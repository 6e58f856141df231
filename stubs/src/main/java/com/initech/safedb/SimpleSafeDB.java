package com.initech.safedb;

import com.ralbefen.common.xutil.cryption.aria.Aria;

/**
 * STAND-IN for the database-column cipher client (com.initech.safedb.SimpleSafeDB), whose policy
 * and key server can't be had. login always succeeds; the column key is the table name followed
 * by the column key, and values are encrypted for real (ARIA, hex text, through
 * com.ralbefen.common.xutil.cryption.aria.Aria).
 */
public class SimpleSafeDB {

	private static final SimpleSafeDB instance = new SimpleSafeDB();

	public static SimpleSafeDB getInstance() {
		return instance;
	}

	public boolean login() {
		return true;
	}

	public byte[] encrypt(String userId, String table, String columnKey, byte[] data) {
		return Aria.encrypt(new String(data), table + columnKey).getBytes();
	}

	public byte[] decrypt(String userId, String table, String columnKey, byte[] data) throws Exception {
		return Aria.decrypt(new String(data), table + columnKey).getBytes();
	}
}
