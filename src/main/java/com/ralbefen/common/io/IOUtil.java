package com.ralbefen.common.io;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 자원 해제와 commit/rollback을 예외 없이 처리한다.
 */
public class IOUtil {
	private static final Logger logger = LoggerFactory.getLogger(IOUtil.class);

	/**
	 * streams, readers, writers, sockets, channels and java.sql objects; null is ignored.
	 */
	public static void closeQuietly(AutoCloseable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (Exception e) {
			logger.debug("close failed: " + e);
		}
	}

	public static void commitQuietly(Connection conn) {
		if (conn == null)
			return;
		try {
			conn.commit();
		} catch (Exception e) {
			logger.warn("commit failed: " + e);
		}
	}

	public static void rollback(Connection conn) {
		if (conn == null)
			return;
		try {
			conn.rollback();
		} catch (Exception e) {
			logger.warn("rollback failed: " + e);
		}
	}
}
