package com.ralbefen.bse;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.common.batch.Batch;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * STAND-IN for the batch engine's (BSE) start class, the host program not in this code that the
 * TMS starts for a BSE server (sw.tms.ServerManager). It does the host's part only: reads the BSE
 * conf, builds the connection pool (bse.Conn), puts the conf's keys into a ScrProperties context
 * (keys starting with "_make." as Boolean, jdbc.* and batch.classes left out) and runs each batch
 * class named by batch.classes once, in order.
 * <p>
 * Usage: BseStart &lt;conf&gt; [key=value ...] [batch class ...]. A key=value argument is put into
 * the context after the conf's keys (e.g. request.campaign.no=1001); class names given as
 * arguments are run instead of the conf's list.
 */
public class BseStart {

	private static Logger logger = Logger.getLogger(BseStart.class);

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("Usage: BseStart <conf> [key=value ...] [batch class ...]");
			System.exit(1);
		}
		int iFailed;
		try {
			iFailed = run(args);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			iFailed = 1;
		}
		// the pool's reaper thread is not a daemon
		System.exit(iFailed == 0 ? 0 : 1);
	}

	/** Runs the batches once; returns how many of them threw. */
	public static int run(String[] args) throws Exception {
		Config.init(args[0]);
		Properties pConf = Config.getProperties();
		Conn.init(pConf);

		ScrProperties context = new ScrProperties();
		for (String sKey : pConf.stringPropertyNames()) {
			put(context, sKey, pConf.getProperty(sKey));
		}
		List<String> batches = new ArrayList<String>();
		for (int i = 1; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			if (idx > 0)
				put(context, args[i].substring(0, idx), args[i].substring(idx + 1));
			else
				batches.add(args[i]);
		}
		if (batches.isEmpty()) {
			for (String sName : pConf.getProperty("batch.classes", "").split("[,\\s]+")) {
				if (sName.length() > 0)
					batches.add(sName);
			}
		}

		int iFailed = 0;
		for (String sName : batches) {
			logger.info("[BseStart] run " + sName);
			try {
				Batch batch = (Batch) Class.forName(sName).newInstance();
				batch.run(context);
			} catch (Exception e) {
				logger.error("[BseStart] " + sName + " failed", e);
				iFailed++;
			}
		}
		return iFailed;
	}

	private static void put(ScrProperties context, String sKey, String sValue) {
		if (sKey.startsWith("jdbc.") || sKey.equals("batch.classes"))
			return;
		if (sKey.startsWith("_make."))
			context.put(sKey, Boolean.valueOf(sValue));
		else
			context.put(sKey, sValue);
	}
}
