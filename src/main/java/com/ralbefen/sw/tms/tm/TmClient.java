/*
 * Base class for a server process that talks to a TM. The constructor creates two TmBroker
 * instances (sender and receiver), starts them and this thread, and asks the sender for the server
 * type. For LTS, MTS and MPS types it then replays that server's service file from the spool
 * directory. Service reports go through informServiceInfo, which appends each one to the same file
 * under m_lockService and then forwards it through the sender broker. Subclasses supply
 * configuration, status and service-control operations, and any failure during construction
 * surfaces as an IllegalStateException.
 */
package com.ralbefen.sw.tms.tm;

import com.ralbefen.common.file.SerializationFile;
import com.ralbefen.common.util.Util;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TmClient extends Thread
{
    private static final Logger logger = LoggerFactory.getLogger(TmClient.class);
	private String m_sServerId;
	private String m_sServerType;
	private TmBroker m_cbSender;
	private TmBroker m_cbReceiver;
	/**
	 * Sleep interval of the run loop in milliseconds: 5 * 1000 = 5000, so one tick every 5 s.
	 */
	private long m_lTickTime = 5 * 1000;
	/**
	 * Assigned only in recover, so for BSE and ITS servers it stays null; replay reads and later
	 * appends share this one file.
	 */
	private SerializationFile m_sServiceFs;
	/**
	 * Guards every read and write of m_sServiceFs, so replay, informServiceInfo and
	 * recallServiceInfos never interleave on the file.
	 */
	private Object m_lockService;
	private String m_sEmsMsg;

	/**
	 * The brokers are started before the server type is read, because getServerType is asked of
	 * the running sender. Because this runs inside super(), recover may call informServiceInfo
	 * before the subclass constructor body has run.
	 */
	public TmClient(String sServerId)
	{

		try
		{
			m_sServerId = sServerId;
			m_lockService = new Object();

			try
			{
				m_cbSender = new TmBroker(this, m_sServerId, 1);
				m_cbReceiver = new TmBroker(this, m_sServerId, 2);
			}
			catch (Exception _ie)
			{
				// Rethrown to the outer catch, which wraps it so the whole construction fails.
				throw _ie;
			}

			// TM의 TmBroker와 커넥션 연결
			m_cbSender.start();
			m_cbReceiver.start();

			// TM와 Client사이에 커넥션 연결 Timer 시작
			this.start();


			//service type을 등록한다.
			m_sServerType = m_cbSender.getServerType();

			String sSpool = Util.getValueOfName(m_cbSender.getConfig(), "spool");
			// A blank configured spool falls back to the environment root, e.g.
			// SERVER_ROOT=/opt/srv gives "/opt/srv/spool/".
			if (sSpool.trim().length() == 0) sSpool = System.getenv("SERVER_ROOT") + "/spool/";

			if(m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.LTS)))
			{
				checkDir(sSpool + "/lts");
				recover(sSpool + "/lts/" + sServerId + "_service");
			}
			else if(m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.MTS)))
			{
				// MTS servers get a directory named after their lower-cased id, e.g. id "MTS01"
				// replays spool/mts01/MTS01_service.fs.
				checkDir(sSpool + "/" + sServerId.toLowerCase());
				recover(sSpool + "/" + sServerId.toLowerCase() + "/" + sServerId + "_service");
			}
			else if(m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.MPS)))
			{
				checkDir(sSpool + "/mps");
				recover(sSpool + "/mps/" + sServerId + "_service");
			}
			else if(m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.BSE)))
			{
				// BSE only gets its directory; nothing is replayed.
				checkDir(sSpool + "/bse");
			}
			else if(m_sServerType.equals(Const.ServerType.getServerName(Const.ServerType.ITS)))
			{
				//reserved
			}
			else
			{
				throw new Exception("unknown server type '" + m_sServerType + "'");
			}
		}
		catch(Exception e)
		{
		    // the subclass's construction fails with it, rather than going on half set up
		    throw new IllegalStateException("TmClient " + sServerId + " not started", e);
		}
	}

	private static void checkDir(String _sDir)
	{
		File dir = new File(_sDir);
		if(!dir.exists()) dir.mkdirs();
	}

	/**
	 * Reads serialized objects until null, end of file or any read error. It keeps the last report
	 * per tid, then re-reports as status "O" every service whose last status was R or W. Example:
	 * A:R, B:O, A:W leaves A:W and B:O, so only A is sent again as O. LinkedHashMap keeps each tid
	 * at the position where it first appeared.
	 */
	private void recover(String _sFileName)
	{
		Object obj = null;
		Map<String, ServiceInfo> hLast = new LinkedHashMap<String, ServiceInfo>();
		try
		{
			m_sServiceFs = new SerializationFile();
			m_sServiceFs.init(_sFileName + ".fs");

			if (m_sServiceFs.exists())
			{
			    while (true)
				{
					synchronized (m_lockService)
					{
						try
						{
							obj = m_sServiceFs.readObject();
							if (obj == null) break;
						}
						catch (EOFException _ignore)
						{
							break;
						}
						catch (Exception _e)
						{
							// Any other read error ends the replay with whatever was read so far.
							break;
						}

						// the file holds every report in turn: a service's last one counts
						if(obj instanceof LtsServiceInfo || obj instanceof MtsServiceInfo)
						{
							hLast.put(((ServiceInfo) obj).getTid(), (ServiceInfo) obj);
						}
						else {
						    logger.error("Unknown service: " + ((ServiceInfo)obj).getTid());
						}
					}

				}
				// reported after the reading: the first write starts the file anew
				for (ServiceInfo serviceInfo : hLast.values())
				{
					if (serviceInfo.getServiceStatus().equalsIgnoreCase("R") || serviceInfo.getServiceStatus().equalsIgnoreCase("W"))
					{
						serviceInfo.setServiceStatus("O");
						informServiceInfo(serviceInfo);
					}
				}
			}
		}
		catch (FileNotFoundException _fe)
		{
			// Only logged; construction continues with the file object set up.
			logger.error(_sFileName + ".fs file not found.");
		}
		catch (IOException _ioe)
		{
			logger.error(_sFileName + ".fs file IOException: " + _ioe.toString());
		}
	}

	public abstract String getConfig();


	public abstract String getExecInfo();


	public final String getServerId()
	{
		return m_sServerId;
	}

	/**
	 * A null argument is logged and ignored. A failed file write is logged, but the report is
	 * still forwarded to the sender broker.
	 */
	public final void informServiceInfo(ServiceInfo serviceInfo)
	{
		if (serviceInfo == null)
		{
			logger.info("[warning] in method EmClient.informServiceInfo(), null input argument");
			return;
		}

		try
		{

			synchronized (m_lockService)
			{
				try
				{
					m_sServiceFs.writeObject(serviceInfo);
				}
				catch (Exception e)
				{
				    logger.error("Failed to write service(" + serviceInfo.getTid() + ") to recover file", e);
				}
			}// synchronized

			if (m_cbSender != null) m_cbSender.informServiceInfo(serviceInfo);

		}// try block
		catch (Exception e)
		{
		    logger.error(serviceInfo.toString(), e);
		}

	}

	/**
	 * Appends to the service file only, without forwarding; failures go to stderr instead of the
	 * logger.
	 */
	final void recallServiceInfos(ServiceInfo serviceInfo)
	{
		synchronized (m_lockService)
		{
			try
			{
				m_sServiceFs.writeObject(serviceInfo);
			}
			catch (Exception e)
			{
				System.err.println("Failed to write service(" + serviceInfo.getTid() + ") to recover file");
			}
		}// synchronized
	}

	final void setEmsMsg(String _sMsg)
	{
		m_sEmsMsg = _sMsg;
	}

	public String getEmsMsg()
	{
		return m_sEmsMsg;
	}

	/**
	 * Sleeps forever in m_lTickTime steps, swallowing interruptions, so this thread never ends on
	 * its own.
	 */
	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(m_lTickTime);
			}
			catch (Exception _ie)
			{
			}

		}// while
	}// run

	public abstract void writeErrorLog(Throwable critical,String message);

	public abstract ServerInfo getServerInfo();

	public abstract void processBeforeServerStop();

	public abstract TmAck removeService(String _sTaskId);

	public abstract TmAck suspendService(String _sTaskId);

	public abstract TmAck stopService(String _sTaskId);

	public abstract TmAck resumeService(String _sTaskId);

	public abstract TmAck resumeService(String _sTaskId, String _receiverId, String _toAddress);

	public abstract TmAck recoverService(String _sTaskId);

	/**
	 * Returns null unless a subclass overrides it; the same holds for getQueueStatus.
	 */
	public String getThreadStatus(String _sTaskId)
	{
		return null;
	}

	public String getQueueStatus(String _sTaskId)
	{
		return null;
	}

	protected void printStackTrace(String _sServerId)
	{
	}
	
	public abstract TmAck refreshConfig(String _sConfigUrl);
	
}
