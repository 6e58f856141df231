/*
 * Runs a background thread for one server. In mode 1 it writes the server's runtime metrics to the
 * database every five seconds; in any other mode it polls the database every two seconds for
 * service and server requests addressed to this server and carries them out through the TmClient.
 * The constructor reads the client's config, loads the global TMS config under server.root to
 * learn the database type, and picks the status-request query from the server id's first three
 * letters. Both loops stop once the shared static keepRunning flag is cleared, and the sender also
 * stops on m_bQuit. The first successful sender pass also stores the dispatch number, exec info
 * and full config; later passes write only metrics.
 */
package com.ralbefen.sw.tms.tm;

import com.ralbefen.common.util.CollectionUtil;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.util.FileUtil;
import com.ralbefen.common.util.Util;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.lib.data.SingleModel;
import com.ralbefen.sw.lib.service.ServiceDb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TmBroker.
 */
public class TmBroker extends Thread {
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(TmBroker.class);

	/**
	 * Shared by every broker in the JVM and volatile, so a change made through setKeepRunning from
	 * another thread is seen by the polling loops at their next check.
	 */
	private static volatile boolean keepRunning = true;
	
	/** The sm status req param. */
	private SingleModel smStatusReqParam;
	
	/** The m s status req query. */
	private String m_sStatusReqQuery;
 
	/** The m lock wait. */
	private Object m_lockWait;
	
	/** The m s sock. */
	private Socket m_sSock;
	
	/** The m ois. */
	private ObjectInputStream m_ois;
	
	/** The m oos. */
	private ObjectOutputStream m_oos;
	
	/** The m tc tm client. */
	private TmClient m_tcTmClient;
	
	/** The m s server id. */
	private String m_sServerId;
	
	/** The m s server type. */
	private String m_sServerType;
	
	/** The m i mode. */
	private int m_iMode;
	
	/** The m s config. */
	private String m_sConfig;
	
	/** The m b first save config. */
	private boolean m_bFirstSaveConfig = true;
	
	/** The m b quit. */
	private boolean m_bQuit;
	
	/** The m objs. */
	private Object[] m_objs;
	
	/** The m s db server. */
	private String m_sDbServer;

	/**
	 * Instantiates a new tm broker.
	 * 
	 * @param _tmClient the _tm client
	 * @param _sServerId the _s server id
	 * @param _iMode the _i mode
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public TmBroker(TmClient _tmClient, String _sServerId, int _iMode) throws IOException {
		m_tcTmClient = _tmClient;
		m_sServerId = _sServerId;
		m_iMode = _iMode;
		m_lockWait = new Object();
		// The client config is parsed only to find server.root. pConfig is then replaced by the
		// global config, so db.server must be set there or the trim call throws a
		// NullPointerException.
		m_sConfig = m_tcTmClient.getConfig();
		Properties pConfig = Util.stringToProperties(m_sConfig);
		String globalConf = pConfig.getProperty("server.root") + "/conf/tms/global.conf";
		String sGlobalConfInfo = FileUtil.readFileToString(globalConf);
		pConfig = Util.stringToProperties(sGlobalConfInfo);
		// Trimmed and upper-cased so the later ORACLE and DB2 comparisons match a value written as
		// " oracle ".
		m_sDbServer = pConfig.getProperty("db.server").trim().toUpperCase();
		// The server type is the lower-cased three-character prefix of the id, so LTS1 gives lts.
		// An id shorter than three characters throws StringIndexOutOfBoundsException here.
		m_sServerType = m_sServerId.toLowerCase().substring(0, 3);

		// Reused on every poll of runProcessStatusReq; TASK_ID stays the server id and only
		// CREATE_TM is reset each time.
		smStatusReqParam = new SingleModel("");
		smStatusReqParam.set("TASK_ID", m_sServerId);
		// LTS and MTS servers read their requests with the svc_svr query and all others with the
		// svr query; the choice is fixed for the life of the broker.
		if (m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.LTS))
				|| m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.MTS))) {
			m_sStatusReqQuery = "retrieve.svc_svr.status.req";
		} else {
			m_sStatusReqQuery = "retrieve.svr.status.req";
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try {
			// runProcessStatusReq declares no checked exceptions, so the IOException and
			// ClassNotFoundException handlers below concern runSender.
			if (m_iMode == 1) {
				runSender();
			} else {
				runProcessStatusReq();
			}
		} catch (IOException e) {
			logger.error(null, e);
			// Only failures that occur while m_bQuit is still false reach the client's error log,
			// tagged SENDER or RECEIVER by mode; others go only to the logger.
			if (!m_bQuit) {
				m_tcTmClient.writeErrorLog(e, (m_iMode == 1) ? "SENDER" : "RECEIVER");
			}
		} catch (ClassNotFoundException e) {
			logger.error(null, e);
		}
	}

	/**
	 * Gets the config.
	 * 
	 * @return the config
	 */
	public String getConfig() {
		return m_sConfig;
	}

	/**
	 * Gets the server type.
	 * 
	 * @return the server type
	 */
	public String getServerType() {
		return m_sServerType;
	}

	/**
	 * Run sender.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception
	 */
	private void runSender() throws IOException, ClassNotFoundException {
		ServerInfo serverInfo = null;
		String sTmp = null;

		sTmp = "+OK TMS 5.1 ready";
		if (sTmp == null || !sTmp.startsWith("+")) {
			System.exit(-1);
		}

		sTmp = "+OK lts type LTS1";
		if (sTmp == null || !sTmp.startsWith("+")) {
			System.exit(-1);
		}

		// Each pass reads fresh server info from the client. A null result skips all database
		// work, but the pass still waits five seconds.
		while (keepRunning && !m_bQuit) {
			serverInfo = m_tcTmClient.getServerInfo();

			if (serverInfo != null) {
				SingleModel sModel = new SingleModel("server info");
				// Upper-case prefix used only to choose DISP_NO: lts1 gives LTS and 1, MTS gives
				// 2, ITS 3, BSE 4, and anything else 5.
				String sServerId = m_sServerId.toUpperCase().substring(0, 3);
				sModel.set("SERVER_ID", m_sServerId);
				sModel.set("LAST_UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
				sModel.set("START_TM", serverInfo.getStartTime());
				sModel.set("JOB_CNT", serverInfo.getJobCount());
				sModel.set("PROCESS_THREAD_CNT", serverInfo.getProcessThreadCount());
				sModel.set("WORK_THREAD_CNT", serverInfo.getWorksThreadCount());
				sModel.set("OPENFILE_DESC_CNT", serverInfo.getOpenFileDescriptorCount());
				sModel.set("MAX_MEMORY", serverInfo.getMaxMemory());
				sModel.set("USED_MEMORY", serverInfo.getUsedMemory());
				sModel.set("CPU_RATE", serverInfo.getCpuRate());
				sModel.set("MAX_QUEUE_SIZE", serverInfo.getMaxQueueSize());
				sModel.set("USED_QUEUE_SIZE", serverInfo.getUsedQueueSize());

				// -1 is written for the dispatch number and exec info on every pass except while
				// the first save is still pending, when the real values replace it.
				sModel.set("DISP_NO", "-1");
				sModel.set("EXEC_INFO", "-1");

				if (m_bFirstSaveConfig) {
					sModel.set(
							"DISP_NO",
							sServerId.equals("LTS") ? 1 : (sServerId.equals("MTS") ? 2 : (sServerId.equals("ITS") ? 3
									: (sServerId.equals("BSE") ? 4 : 5))));
					sModel.set("EXEC_INFO", m_tcTmClient.getExecInfo());
				}
				// Keeps the flag's value from before the transaction so the catch block can
				// restore it. The flag may already be cleared inside the try when a later
				// statement or the commit fails; restoring it makes the next pass send the config
				// again.
				boolean bFirstSave = m_bFirstSaveConfig;
				try {
					BaseDao.startTransaction();
					// On the first save, this task's status-request row is updated with the
					// current time before the metrics are written.
					if (m_bFirstSaveConfig) {
						sModel.set("UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
						sModel.set("TASK_ID", m_sServerId);
						BaseDao.update("update.svr.status.req_configIgnore", sModel);
					}
					// For Oracle and DB2, every pass inserts a new metrics row, and on the first
					// pass the config text is written by a separate update after the model is
					// cleared. Other databases check whether a row exists and then insert or
					// update it, carrying CONFIG_CONT in that same statement on the first pass.
					if (m_sDbServer.equals("ORACLE") || m_sDbServer.equals("DB2")) {
						BaseDao.insert("oracle.insert.svr.info", sModel);
						if (m_bFirstSaveConfig) {
							sModel.clear();
							sModel.set("SERVER_ID", m_sServerId);
							sModel.set("CONFIG_CONT", m_sConfig);
							BaseDao.update("update.svr.info.config_cont", sModel);
							m_bFirstSaveConfig = false;
						}
					} else {
						// The first element of the existence query is read as a count string; null
						// or "0" means this server has no row yet, so it is inserted.
						String sCnt = (String) BaseDao.queryForList("retrieve.svr.info.exist", sModel).get(0);
						if (m_bFirstSaveConfig)
							sModel.set("CONFIG_CONT", m_sConfig);
						if (sCnt == null || sCnt.equals("0"))
							BaseDao.insert("insert.svr.info", sModel);
						else
							BaseDao.update("update.svr.info", sModel);
						m_bFirstSaveConfig = false;
					}
					BaseDao.commitTransaction();
				} catch (Exception e) {
					// A failed save is printed and the first-save flag restored, and the loop keeps
					// running. endTransaction below is attempted either way.
					System.out.println(e);
					m_bFirstSaveConfig = bFirstSave;
				}
				// endTransaction runs after both success and failure, and any error it raises is
				// ignored so the loop goes on.
				try {
					BaseDao.endTransaction();
				} catch (Exception e) {
				}
				sModel.clear();

				// MTS ON/OFF 확인
				if (m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.LTS))) {
					try {
						List mtsList = BaseDao.queryForList("retrieve.svr.mts.start_tm");
						if (mtsList == null) {
							throw new IOException("MTS info not exist!!!");
						}
						SingleModel sData = null;
						String sImsi = "";

						for (int i = 0; i < mtsList.size(); i++) {
							sData = (SingleModel) mtsList.get(i);
							if (i > 0)
								sImsi = sImsi + "|";
							// An MTS counts as on only when its STATUS is 1 and IsMtsOnOff accepts
							// its times. Any exception, such as a null field, drops the whole
							// summary for this pass and is only logged.
							sImsi = sImsi
									+ sData.getString("SERVER_ID")
									+ "="
									+ ((sData.getString("STATUS").equals("1") && IsMtsOnOff(
											sData.getString("LAST_UPDATE_TM"), sData.getString("CUR_TM")) ? "1" : "0"));

						}
						m_tcTmClient.setEmsMsg(sImsi);
						mtsList.clear();
					} catch (Exception e) {
						logger.info(e.getMessage(), e);
					}
				}
			}

			try {
				// Five-second interval between passes. An interruption is ignored, so the thread
				// ends only when keepRunning or m_bQuit is found false at the loop check.
				Thread.sleep(5000);
			} catch (Exception e) {
			}
		}

		logger.warn("TmBroker Sender is terminated.");
	}

	/**
	 * IsMtsOnOff.
	 * 
	 * @param strLastUpdateTm the str last update tm
	 * @param strCurTm the str cur tm
	 * @return true, if successful
	 */
	public boolean IsMtsOnOff(String strLastUpdateTm, String strCurTm) {
		// Equal strings count as active without parsing; otherwise both are parsed as
		// yyyyMMddHHmmss. A gap of 29 seconds gives true and one of 30 seconds gives false.
		// Unparseable text returns false after printing the stack trace. A null current time
		// throws a NullPointerException, which is not caught here.
		boolean bActServer = false;
		try {
			if (strCurTm.equals(strLastUpdateTm))
				bActServer = true;
			else {
				DateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curTm = time.parse(strCurTm);
				Date lastUpdateTm = time.parse(strLastUpdateTm);
				// Difference in milliseconds. A last update later than the current time gives a
				// negative value and therefore also counts as active.
				double tm = curTm.getTime() - lastUpdateTm.getTime();
				if (tm < 30000) {
					bActServer = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bActServer;
	}

	/** 
	 * informServiceInfo
	 */
	public synchronized void informServiceInfo(ServiceInfo serviceInfo) {
		// Synchronized, so concurrent callers store service info one at a time. If storing fails,
		// the info is passed back to the client through recallServiceInfos before the error is
		// logged.
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("informServiceInfo:" + serviceInfo.toString());
			}
			ServiceDb.setServiceInfo(m_sServerId, serviceInfo, m_sDbServer);
		} catch (Exception e) {
			m_tcTmClient.recallServiceInfos(serviceInfo);
			logger.error(null, e);
		}
	}

	/**
	 * Run receiver.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception
	 */
	private void runReceiver() throws IOException, ClassNotFoundException {
		String sTmp = null;
		String[] cmd = null;
		TmAck ack = null;

		try {
			sTmp = "+OK TMS 5.1 ready";
			if (!sTmp.startsWith("+"))
				throw new IOException("TMS protocol failed : (connect)';");

			sTmp = "+OK lts type LTS1";
			if (!sTmp.startsWith("+"))
				throw new IOException("TMS protocol failed : set server " + m_sServerId);

			sTmp = "+OK set mode receiver";
			if (!sTmp.startsWith("+"))
				throw new IOException("TMS protocol failed : set mode receiver");

			// start command loop
			while (true) {
				sTmp = "noop";

				if (sTmp == null)
					throw new IOException("TMS's reply is null");

				// Commands are matched by word count and their first two words. Every Throwable
				// from a client call becomes a failed TmAck carrying the exception text, so one
				// bad request does not end the loop.
				cmd = getCommand(sTmp);

				if (cmd.length == 1 && cmd[0].equals("noop")) {
					continue;
				}

				if (cmd.length == 3 && cmd[0].equals("suspend") && cmd[1].equals("service")) {
					try {
						ack = m_tcTmClient.suspendService(cmd[2]);
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 3 && cmd[0].equals("stop") && cmd[1].equals("service")) {
					try {
						ack = m_tcTmClient.stopService(cmd[2]);
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 3 && cmd[0].equals("resume") && cmd[1].equals("service")) {
					try {
						ack = m_tcTmClient.resumeService(cmd[2]);
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 5 && cmd[0].equals("resume") && cmd[1].equals("service")) {
					try {
						ack = m_tcTmClient.resumeService(cmd[2], cmd[3], cmd[4]);
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 3 && cmd[0].equals("recover") && cmd[1].equals("service")) {
					try {
						ack = m_tcTmClient.recoverService(cmd[2]);
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 3 && cmd[0].equals("remove") && cmd[1].equals("service")) {
					try {
						ack = m_tcTmClient.removeService(cmd[2]);
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 3 && cmd[0].equals("set") && cmd[1].equals("config")) {
					try {
						writeObject("+OK " + m_sServerId);
						String sConfig = readUntilDot();
						writeObject("+OK " + m_sServerId);
						synchronized (m_tcTmClient) {
							m_tcTmClient.refreshConfig(sConfig);
						}
						ack = new TmAck(true, "config refreshed");
					} catch (Exception e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					} catch (Throwable e) {
						e.printStackTrace();
						ack = new TmAck(false, "request failed.. " + e.toString());
					}
					writeObject(ack.toString());
				} else if (cmd.length == 3 && cmd[0].equals("stop") && cmd[1].equals("server")) {
					// The stop proceeds only when the id matches the client's own; otherwise an
					// -ERR reply is sent and the loop continues.
					if (!cmd[2].equals(m_tcTmClient.getServerId())) {
						writeObject("-ERR server_id mismatch (" + m_tcTmClient.getServerId() + "," + cmd[2] + ")");
						continue;
					}

					try {
						writeObject("+OK " + sTmp);
					} finally {
						// Runs from finally, so the half-second pause, processBeforeServerStop and
						// System.exit(1) happen even if sending the reply throws.
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}

						try {
							m_tcTmClient.processBeforeServerStop();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						System.exit(1);
					}
				} else {
					writeObject("-ERR unknown command '" + sTmp + "'");
				}
			}
		} catch (IOException ioe) {
			// Prints the last line handled, then rethrows so run() can log the failure.
			System.err.println("Exception message from TMS: " + sTmp);
			throw ioe;
		}
	}

	/**
	 * Gets the command.
	 * 
	 * @param _sLine the _s line
	 * @return the command
	 */
	private String[] getCommand(String _sLine) {
		// StringTokenizer skips runs of spaces without producing empty tokens, so "stop  service
		// X" yields three elements, and an empty or all-space line yields a zero-length array.
		StringTokenizer st = null;
		String[] sCommand = null;
		int len = 0;

		st = new StringTokenizer(_sLine, " ");
		len = st.countTokens();
		sCommand = new String[len];

		for (int i = 0; i < len; i++) {
			sCommand[i] = st.nextToken();
		}

		return sCommand;
	}

	/**
	 * Write object.
	 * 
	 * @param obj the obj
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private synchronized void writeObject(Object obj) throws IOException {

	}

	/**
	 * Write objects.
	 * 
	 * @param objs the objs
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private synchronized void writeObjects(Object[] objs) throws IOException {
		// Passes each element in array order to writeObject while holding the broker's monitor, so
		// the sequence cannot interleave with other synchronized calls on this broker.
		for (int i = 0; i < objs.length; i++) {
			writeObject(objs[i]);
		}
	}

	/**
	 * Read object.
	 * 
	 * @return the object
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception
	 */
	private synchronized Object readObject() throws IOException, ClassNotFoundException {
		return null;
	}

	/**
	 * Read until dot.
	 * 
	 * @return the string
	 */
	private synchronized String readUntilDot() {
		return null;
	}

	/**
	 * Run process status req.
	 */
	private void runProcessStatusReq() {
		List list = null;
		SingleModel smData = null;
		TmAck ack = null;

		while (keepRunning) {

			try {
				// The two-second wait sits inside the outer try, so an interruption is logged and
				// polling continues.
				Thread.sleep(2000);
				try {

					try {
						// CREATE_TM is the current hour formatted as yyyyMMddHH followed by 0000,
						// so every poll within the same hour passes the same value.
						smStatusReqParam.set("CREATE_TM",
								DateUtil.dateToString("yyyyMMddHH", new Date()) + "0000");
						list = BaseDao.queryForList(m_sStatusReqQuery, smStatusReqParam);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						logger.error(m_sStatusReqQuery + " : " + smStatusReqParam);
					}
					if (list != null && list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							smData = (SingleModel) list.get(i);

							// Each SVC request goes to the client call named by REQ, with TASK_ID
							// as the service. A result row is inserted with RESULT 1 on success,
							// or 3 with the ack message on failure, and the request's CREATE_TM is
							// kept as REQ_CREATE_TM. An exception thrown by a client call reaches
							// the handler below and skips the remaining requests of this poll.
							if (smData.getString("REQ_KIND").equals("SVC")) {

								if (smData.getString("REQ").equals("SUSPEND")) {
									ack = m_tcTmClient.suspendService(smData.getString("TASK_ID"));
								} else if (smData.getString("REQ").equals("RESUME")) {
									ack = m_tcTmClient.resumeService(smData.getString("TASK_ID"));
								} else if (smData.getString("REQ").equals("STOP")) {
									ack = m_tcTmClient.stopService(smData.getString("TASK_ID"));
								} else if (smData.getString("REQ").equals("REMOVE")) {
									ack = m_tcTmClient.removeService(smData.getString("TASK_ID"));
								} else {
									ack = new TmAck(false, "unknown request " + smData.getString("REQ"));
								}

								try {
									smData.set("SERVER_ID", m_sServerId);
									smData.set("RESULT", ack.isSuccess() ? 1 : 3);
									smData.set("RESULT_MSG", ack.isSuccess() ? "" : ack.getMessage());
									smData.set("REQ_CREATE_TM", smData.getString("CREATE_TM"));
									smData.set("CREATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
									BaseDao.insert("insert.status.req.result", smData);
								} catch (Exception e) {
									logger.info("service req result error\r\n" + e);
								}
								smData.clear();

							} else if (smData.getString("REQ_KIND").equals("SVR")) {
								if (smData.getString("REQ").equals("STOP")) {
									stopServer(smData);
								} else if (smData.getString("REQ").equals("CONFIG")) {
									setConfig(smData);
								}
								smData.clear();
							}
						}
					}
				} catch (Exception e) {
					logger.info("[getServiceInfo() 실행오류]\r\n" + e);
				} finally {
					CollectionUtil.clear(list);
				}
			} catch (Exception e) {
				logger.info(e.getMessage(), e);
			}
		}
	}

	/**
	 * Stop server.
	 * 
	 * @param smData the sm data
	 */
	private void stopServer(SingleModel smData) {
		// The server status is set to 0 and the request result to 1 in one transaction, committed
		// before the client's pre-stop work. If a database step fails, the pre-stop call is
		// skipped, but the process still exits with status 1 after endTransaction.
		try {

			smData.set("STATUS", 0);
			smData.set("RESULT", 1);
			smData.set("UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
			smData.set("SERVER_ID", m_sServerId);
			BaseDao.startTransaction();
			BaseDao.update("update.svr.status", smData);
			BaseDao.update("update.svr.status.req", smData);
			BaseDao.commitTransaction();
			
			m_tcTmClient.processBeforeServerStop();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				BaseDao.endTransaction();
			} catch (Exception e) {
			}
		}

		System.exit(1);
	}

	/**
	 * Sets the config.
	 * 
	 * @param smData the new config
	 */
	private synchronized void setConfig(SingleModel smData) {
		// Loads the CONFIG_CONT saved for this server, passes it to the client, and then marks the
		// request with RESULT 1. If the lookup returns null or any step throws, the error is
		// printed and the request row is left unmarked; smData is cleared in both cases.
		SingleModel data = null;
		String sConfig = null;
		try {
			smData.set("SERVER_ID", m_sServerId);
			smData.set("RESULT", 1);
			data = (SingleModel) BaseDao.queryForObject("retrieve.svr.info.config_cont", smData);
			sConfig = data.getString("CONFIG_CONT");
			m_tcTmClient.refreshConfig(sConfig);
			smData.set("UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));
			BaseDao.update("update.svr.status.req", smData);

		} catch (Throwable e) {
			e.printStackTrace();

		} finally {
			smData.clear();
		}
	}

	
	public static boolean isKeepRunning() {
		return keepRunning;
	}

	/**
	 * Clearing the flag stops every broker's loop at its next check, which comes after its current
	 * pass and sleep; sleeping threads are not interrupted.
	 */
	public static void setKeepRunning(boolean keepRunning) {
		TmBroker.keepRunning = keepRunning;
	}

}
