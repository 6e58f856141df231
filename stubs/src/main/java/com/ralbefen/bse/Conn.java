package com.ralbefen.bse;

import com.ralbefen.common.connpool.PooledConnection;
import com.ralbefen.common.connpool.PooledDBManager;
import com.ralbefen.common.sql.iConnection;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * STAND-IN for the batch engine's (BSE) connection holder, a host class not in this code. Like
 * sw.tms.Conn it keeps one pool of the code's own connpool.PooledConnection, built from the
 * jdbc.* keys of the BSE conf; the batch jobs take connections with get() and give them back with
 * free().
 */
public class Conn {

	private static Logger logger = Logger.getLogger(Conn.class);

	private static final int INIT_CONN = 1;

	/** A job holds two connections; CampaignResultCSVFileBatch runs its sub-jobs while holding its own. */
	private static final int MAX_CONN = 10;

	private static PooledConnection m_pcDefault;

	/**
	 * Builds the pool from jdbc.driver, jdbc.url, jdbc.user, jdbc.password and jdbc.codec (a short
	 * name becomes com.ralbefen.common.sql.iCodec_&lt;name&gt;, blank means none). A pool built
	 * before is closed.
	 */
	public static synchronized void init(Properties pConf) throws Exception {
		String sDriver = pConf.getProperty("jdbc.driver");
		String sUrl = pConf.getProperty("jdbc.url");
		if (sDriver == null || sDriver.length() == 0)
			throw new Exception("jdbc.driver not specified in the BSE conf");
		if (sUrl == null || sUrl.length() == 0)
			throw new Exception("jdbc.url not specified in the BSE conf");

		String sCodec = pConf.getProperty("jdbc.codec", "").trim();
		if (sCodec.indexOf('.') <= 0)
			sCodec = sCodec.equals("") ? null : "com.ralbefen.common.sql.iCodec_" + sCodec;

		logger.info("jdbc.driver = " + sDriver);
		logger.info("jdbc.url = " + sUrl);

		if (m_pcDefault != null)
			m_pcDefault.exit();
		m_pcDefault = PooledDBManager.getInstance().createPooledObject("bse", sDriver, sUrl,
				pConf.getProperty("jdbc.user", ""), pConf.getProperty("jdbc.password", ""),
				INIT_CONN, MAX_CONN, sCodec);
	}

	/**
	 * A connection in auto-commit mode, as a new one is: the jobs that write turn auto-commit off on a
	 * connection that the pool hands out again.
	 */
	public static iConnection get() throws Exception {
		iConnection con = m_pcDefault.getIConnection();
		con.setAutoCommit(true);
		return con;
	}

	/** Ignores null and never throws; errors are only logged. */
	public static void free(iConnection _con) {
		if (_con == null)
			return;
		try {
			m_pcDefault.freeIConnection(_con);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
