package com.ralbefen.lts;

import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.util.FileUtil;
import com.ralbefen.common.util.Util;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.tms.tm.LtsServerInfo;
import com.ralbefen.sw.tms.tm.LtsServiceInfo;
import com.ralbefen.sw.tms.tm.ServerInfo;
import com.ralbefen.sw.tms.tm.ServiceInfo;
import com.ralbefen.sw.tms.tm.TmAck;
import com.ralbefen.sw.tms.tm.TmClient;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the list server's (LTS) start class, a host program not in this code; the TMS names
 * it as the LTS's MAIN_CLASS (sw.tms.ServerManager). It does only the host's part of the agent
 * library sw.tms.tm: reads its conf (${WU_HOME} is the wiseu.home system property; server.root and
 * spool default to that root), opens the sqlmap (BaseDao) on server.root/conf/tms/global.conf and
 * runs as a TmClient under its server id (the sid system property, else the conf file's name), so
 * TmBroker writes its heartbeat row every 5 s and polls the requests. It reports the one send job
 * its arguments give through informServiceInfo and carries out the requests on it: SUSPEND (S),
 * RESUME (W) and STOP (T) report the job again with that status, REMOVE forgets it, an unknown job
 * is refused. SVR CONFIG keeps the new conf text; SVR STOP ends the process (TmBroker).
 * <p>
 * Usage: LtsStart &lt;conf&gt; [&lt;tid&gt; &lt;client EM|EC&gt; &lt;status&gt; &lt;MTS count&gt; &lt;target count&gt; [&lt;user id&gt;]]
 */
public class LtsStart extends TmClient {
	private static final Logger logger = LoggerFactory.getLogger(LtsStart.class);

	/** conf text, exec info and start time of this process's server (set before TmClient starts its brokers) */
	protected static String s_sConfig, s_sExecInfo, s_sStartTime;

	/** the send jobs reported, by tid */
	protected static final Map<String, ServiceInfo> JOBS = new Hashtable<String, ServiceInfo>();

	public LtsStart(String sServerId) {
		super(sServerId);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: LtsStart <conf> [<tid> <client EM|EC> <status> <MTS count> <target count> [<user id>]]");
			System.exit(1);
		}
		LtsStart server = new LtsStart(init(args[0]));
		if (args.length >= 6) {
			server.report(new LtsServiceInfo(args[1], "send job " + args[1], "R", "S", args[2], args.length > 6 ? args[6] : "admin",
					s_sStartTime.substring(0, 12), "", Integer.parseInt(args[4]), args[3], Integer.parseInt(args[5]), "M", ""));
		}
	}

	/** Reads the conf and opens the sqlmap; returns the server id. */
	protected static String init(String sConfFile) throws IOException {
		String sHome = System.getProperty("wiseu.home", "");
		s_sConfig = FileUtil.readFileToString(sConfFile).replace("${WU_HOME}", sHome);
		if (Util.getValueOfName(s_sConfig, "server.root").length() == 0)
			s_sConfig += "\r\nserver.root=" + sHome;
		if (Util.getValueOfName(s_sConfig, "spool").length() == 0)
			s_sConfig += "\r\nspool=" + Util.getValueOfName(s_sConfig, "server.root") + "/spool";
		File execInfo = new File(sConfFile.replaceFirst("\\.conf$", ".execinfo"));
		s_sExecInfo = execInfo.isFile() ? FileUtil.readFileToString(execInfo.getPath()) : "";
		s_sStartTime = DateUtil.dateToString("yyyyMMddHHmmss", new Date());
		BaseDao.init("ralbefenModel.xml", Util.getValueOfName(s_sConfig, "server.root") + "/conf/tms/global.conf");
		return System.getProperty("sid", new File(sConfFile).getName().replaceFirst("\\.conf$", ""));
	}

	protected void report(ServiceInfo info) {
		JOBS.put(info.getTid(), info);
		informServiceInfo(info);
	}

	private TmAck setStatus(String sTid, String sStatus, String sDone) {
		ServiceInfo info = JOBS.get(sTid);
		if (info == null)
			return new TmAck(false, "unknown service " + sTid);
		info.setServiceStatus(sStatus);
		informServiceInfo(info);
		return new TmAck(true, sTid + " " + sDone);
	}

	public String getConfig() {
		return s_sConfig;
	}

	public String getExecInfo() {
		return s_sExecInfo;
	}

	public ServerInfo getServerInfo() {
		Runtime rt = Runtime.getRuntime();
		return new LtsServerInfo(s_sStartTime, JOBS.size(), Thread.activeCount(), 0, 0, rt.maxMemory(),
				rt.totalMemory() - rt.freeMemory(), 0, 0, 0);
	}

	public TmAck suspendService(String sTid) {
		return setStatus(sTid, "S", "suspended");
	}

	public TmAck resumeService(String sTid) {
		return setStatus(sTid, "W", "resumed");
	}

	public TmAck resumeService(String sTid, String sReceiverId, String sToAddress) {
		return resumeService(sTid);
	}

	public TmAck recoverService(String sTid) {
		return resumeService(sTid);
	}

	public TmAck stopService(String sTid) {
		return setStatus(sTid, "T", "stopped");
	}

	public TmAck removeService(String sTid) {
		return JOBS.remove(sTid) == null ? new TmAck(false, "unknown service " + sTid) : new TmAck(true, sTid + " removed");
	}

	public TmAck refreshConfig(String sConfig) {
		s_sConfig = sConfig;
		logger.info(getServerId() + " config refreshed:\n" + sConfig);
		return new TmAck(true, "config refreshed");
	}

	public void processBeforeServerStop() {
		logger.info(getServerId() + " stops");
	}

	public void writeErrorLog(Throwable critical, String message) {
		logger.error(message, critical);
	}
}
