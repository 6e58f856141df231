package com.ralbefen.sw.tms;

import com.ralbefen.common.util.CollectionUtil;
import com.ralbefen.common.util.LimitSpoolFile;
import com.ralbefen.common.util.StringUtil;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.lib.data.SingleModel;
import com.ralbefen.sw.lib.service.ServiceDb;
import com.ralbefen.sw.lib.service.ServiceDbInfo;
import com.ralbefen.sw.tms.notice.NoticeManager;
import com.ralbefen.sw.tms.service.Service;
import com.ralbefen.sw.tms.service.ServiceUtils;
import com.ralbefen.sw.tms.sms.SmsSend;
import com.ralbefen.sw.tms.sms.skt.SmsSendImpl;
import com.ralbefen.sw.tms.tm.Const;
import com.ralbefen.sw.tms.tm.InvalidFormatException;
import com.ralbefen.sw.tms.tm.LtsServiceInfo;
import com.ralbefen.sw.tms.tm.MtsServiceInfo;
import com.ralbefen.sw.tms.tm.ServiceInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps every known send job in a static table keyed by tid, mirrors it to a spool file so it
 * survives a restart, and as a thread polls the DB for status reports. init must run before the
 * thread starts or any static method is used, since it creates the table, the lock and the spool
 * file.
 */
public class ServiceManager extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(ServiceManager.class);
	
	private static final int ADMIN = 1;
	
	private static DbUpdater m_duUpdater = null;
	
	private static Hashtable<String, Service> m_hService;
	
	/** 서비스 정보 변경시 동기화용 lock */
	private static Object m_oServiceInfoLock;
	
	/** 종료된 서비스를 메모리에서 제거하는 시간 */
	private static long m_lClearTime;

	private static String m_LtsServerId;
	
	private static LimitSpoolFile m_lsf;

	/** tids whose last status write to the DB did not complete */
	private static final Hashtable<String, Boolean> m_hStatusUnsaved = new Hashtable<String, Boolean>();

	private boolean activeMode;
	
	/**
	 * 생성자
	 * @param ltsServerId LTS 서버 id
	 * @param activeMode 서비스 정보 갱신 수행 여부
	 */
	public ServiceManager(String ltsServerId, boolean activeMode) {

		m_LtsServerId = ltsServerId;
		this.activeMode = activeMode;
		setName("ServiceManager");
	}

	/**
	 * 입력된 service 파일명을 이용하여 service를 초기화.<br>
	 * @param sServiceFs service 객체의 복구파일명.
	 * @throws Exception 복구 중 발생한 예외
	 */
	public static synchronized void init(String sGlobalConf, DbUpdater dbUpdater, String sServiceFs)
			throws Exception {
		try {
			m_duUpdater = dbUpdater;
			m_oServiceInfoLock = new Object();
			// The configured clear time is in minutes and is held in milliseconds; for example, 10
			// becomes 600000.
			m_lClearTime = Config.getClearTime() * 60 * 1000L;
			m_hService = new Hashtable<String, Service>();
			recover(sServiceFs);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 복구화일로 부터 서비스 Object를 읽어오도록 한다.
	 * @param sServiceFs service 객체들을 기록해놓은 파일명.
	 * @throws Exception LimitSpoolFile을 생성하거나 플러쉬 파일로 부터 서비스 객체를
	 * 내려 받을 때 발생할 수 있다.
	 */
	private static void recover(String sServiceFs) throws Exception {
		
		String[] saList = null;
		Properties pServers = null;
		Enumeration enu = null;
		Service service = null;
		boolean bModified = false;

		m_lsf = new LimitSpoolFile();
		// Entries left from the previous run are restored first; an empty spool is reset below
		// rather than read.
		m_lsf.recoverSpool(sServiceFs, 0);
		saList = m_lsf.getFileList();
		
		logger.info("Initializing " + sServiceFs + ".fs");
		
		pServers = ServerManager.getServerTypes();
		if (saList.length == 0) {
			try {
				m_lsf.clear();
			} catch (Exception e) {
				logger.error("failed to clear  " + sServiceFs + ".fs", e);
			}
		} else {
			for (int i = 0; i < saList.length; i++) {
				try {
					// An entry that cannot be deserialized is dropped from the spool so it is not
					// read again on the next start. A failed delete is ignored.
					service = (Service) m_lsf.readObject(saList[i]);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					try {
						m_lsf.delete(saList[i]);
					} catch (Exception e1) {
					}

					continue;
				}
				// Each known server id gets the chance to mark its part of the restored job as
				// "O". The checkpoint runs at most once per job, after all ids, if any call
				// returned true.
				enu = pServers.keys();
				bModified = false;
				while (enu.hasMoreElements()) {
					boolean isError = service.setServiceStatusO4RW(((String) enu.nextElement()), "O");
					// The job is stored under its spool entry name, not its tid.
					m_hService.put(saList[i], service);
					//bModified <-false ,isError(true) 인 경우만 update
					if (isError == true) {
						if (bModified == false) {
							bModified = true;
						}
					}
				}
				if (bModified == true) {
					checkPointDbupdate(service);
				}
			}
		}
	}
	
	/**
	 * Marks the part of every job handled by the given server as "O" and checkpoints each job that
	 * changed. The first exception ends the scan for the remaining jobs.
	 */
	public static void checkSeviceStatus(String sServerId) {
		Service service = null;
		boolean bModified = false;
		Enumeration enu = null;
		
		try {
			bModified = false;
			boolean isError = false;
			enu = m_hService.elements();
			while (enu.hasMoreElements()) {
				service = (Service) enu.nextElement();
				bModified = service.setServiceStatusO4RW(sServerId, "O");
				if (bModified == true) {
					checkPointDbupdate(service);
				}
			}
		} catch (Exception e) {
			logger.error("* " + sServerId + " " + e.getMessage(), e);				
		}
	}

	/**
	 * 서비스 정보를 2초마다 갱신한다.
	 */
	public void run() {
		// Polls every 2 seconds. In passive mode the loop keeps running but never reads the DB.
		// Any exception is logged and the next round still runs.
		List<ServiceDbInfo> serviceDbInfoList = null;
		
		while (true) {
			try {
				sleep(2000);
				if (activeMode == false) {
					continue;
				}

				serviceDbInfoList  = ServiceDb.getServiceInfo(m_LtsServerId);
				
				if (serviceDbInfoList == null || serviceDbInfoList.size() == 0) {
					continue;
				}

				for (int i = 0; i < serviceDbInfoList.size(); i++) {
					setInfoServices(serviceDbInfoList.get(i));
				}
			} catch (Exception e) {
				logger.info("[ServiceManager-run]=" + e, e);
			} finally {
				// The list is cleared in every round, including rounds that ended early or failed.
				CollectionUtil.clear(serviceDbInfoList);
			}
		}
	}

	/**
	 * Applies one server's report to the job with the same tid and creates the job on first sight.
	 * Every exception inside is logged and swallowed, so the caller cannot tell a failed report
	 * from a good one.
	 */
	public static void setInfoServices(ServiceDbInfo serviceDbInfo) throws InvalidFormatException, IOException {
		Service service = null;

		String _sServerId = serviceDbInfo.getsServerId();
		ServiceInfo _serviceInfo = serviceDbInfo.getServiceInfo();
		String tid = _serviceInfo.getTid();
		SingleModel sModel = new SingleModel();
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("sid:"+_sServerId+", tid:"+tid+", status:" + _serviceInfo.getServiceStatus());
			}
			if (_sServerId == null || _serviceInfo == null) {
				throw new InvalidFormatException("sServerId or sServiceInfos is null.");
			}
			
			// Critical section start
			synchronized (m_oServiceInfoLock) {
				// The lock makes lookup, creation and the status write one step, so two reports
				// for a new tid cannot create two jobs.
				service = m_hService.get(tid);
				
				String sStatusOld = "";
				// A job first reported by an MTS server is preloaded from the DB, so it already
				// holds the LTS record and the other MTS records before this report is applied.
				if (service == null) {
					service = new Service();
					
					if(_sServerId.startsWith("MTS")) {
						initServiceInfo(service, tid, _sServerId);
					}
					m_hService.put(tid, service);						
				} else {
					sStatusOld = service.getStatus();
				}
				service.setServiceInfo(_sServerId, _serviceInfo);
				
				try {
					BaseDao.startTransaction();
					// A new job has an empty old status, so its first status is always written.
					// After that, only a change, or a status whose last write failed, is written.
					if (m_hStatusUnsaved.remove(tid) != null || sStatusOld == null || sStatusOld.equals("") || !sStatusOld.equals(service.getStatus())) {
						ServiceDb.setServiceStatus(m_LtsServerId, service.getTid(), service.getStatus());
					}
					sModel.put("T_ID", tid);
					sModel.put("SERVER_ID", _sServerId);
					sModel.put("CREATE_TM", serviceDbInfo.getCreateTm());
					BaseDao.update("update.svc.trans", sModel);
					BaseDao.commitTransaction();
				} catch (SQLException se) {
					m_hStatusUnsaved.put(tid, Boolean.TRUE);
					logger.error("while transacting service status, Exception occurred. Message: " + se.getMessage());
				} finally {
					try {
						BaseDao.endTransaction();
					} catch (SQLException se) {
						logger.error("while committing transaction, Exception occurred. Message: " + se.getMessage());
					}
				}
			}
			// Critical section end
			logger.debug("status:" + service.getStatus());
			// 서비스 status 가 W 인 경우 발송시작 SMS 및 공지
			if (service.getStatus().equalsIgnoreCase("W") && ServerManager.getServerType(_sServerId) == Const.ServerType.LTS
					&& ((LtsServiceInfo) _serviceInfo).getMtsNo() > -1) {
				// Reached only for status W from a server of type 2. The cast holds because the
				// type is checked first. The SMS and the start notice go out on every such report.
				smsSend(service);
				if (Config.useNoticeServiceError() == false) {
					NoticeManager.sendServiceInfo(service.getClient(), String.valueOf(service.getNo()), service.getClient()+" "+service.getNo()+" 발송시작", service.getClient()+" "+service.getNo()+" 발송시작 되었습니다.");
				}
			}
			
			// 서비스 status 가 R, W 가 아닌 경우에만 체크포인트 처리
			if (!service.getStatus().equals("R") && !service.getStatus().equals("W")) {
				// R and W are in-progress states. Any other status queues the DB update, the
				// notices and a spool write.
				logger.debug("checkPointDbupdate()");
				checkPointDbupdate(service);
			}
			
			// 서비스 status 가 O 또는 E 인 경우 복구 파일 기록
			try {
				if (service.getStatus().equals("O") || service.getStatus().equals("E")) {
					m_lsf.overwriteObject(service.getServiceId(), service);
				}
			} catch (Exception e) {
				logger.error("failed to write service(" + service.getTid() + ") to recover file", e);
			}
		} catch (Exception e) {
			logger.error("[setInfoServices error.]\r\n" + e, e);
		}
	}
	
	/**
	 * 새로 생성된 service 객체에 DB의 발송 정보와 다른 MTS들의 발송 정보를 채운다.
	 *  
	 * @param service 정보를 채울 service 객체
	 * @param tid 발송건의 tid
	 * @param serverId 정보를 보고한 서버 id
	 */
	private static void initServiceInfo(Service service, String tid, String serverId) throws SQLException {
		// The LTS record is read under the server id from the "sid" system property. MTS records
		// are read only when the job has more than one MTS. The reporting server's own record is
		// skipped because the caller applies it next.
		String sid = System.getProperty("sid");
		
		SingleModel params = new SingleModel();
		params.put("T_ID", tid);
		params.put("SERVER_ID", sid);
		ServiceInfo ltsInfo = getServiceInfo(params);
		if (ltsInfo != null) {
			service.setServiceInfo(sid, ltsInfo);
			if (service.getMtsNo() > 1) {
				List list =BaseDao.queryForList("retrieve.svc.mts_id", params);
				int s = list.size();
				for (int i = 0; i < s; i++) { 
					SingleModel model = (SingleModel) list.get(i);
					String mtsId = (String) model.get("SERVER_ID");
					if (!serverId.equals(mtsId)) {
						params.put("SERVER_ID", mtsId);
						SingleModel result = (SingleModel) BaseDao.queryForObject("retrieve.svc.mts", params);
						// Every count column must hold an integer. A null or non-numeric value
						// throws NumberFormatException, and the report is dropped before the job
						// is stored.
						ServiceInfo info = new MtsServiceInfo(result.getString("T_ID"), result.getString("START_TM")
								, result.getString("SERVICE_STS"), Integer.parseInt(result.getString("TOT_CNT"))
								, Integer.parseInt(result.getString("MADE_CNT")), Integer.parseInt(result.getString("MAX_RETRY"))
								, Integer.parseInt(result.getString("SEND_CNT")), Integer.parseInt(result.getString("SUCCESS_CNT"))
								, Integer.parseInt(result.getString("UNKNOWN_USER_CNT")), Integer.parseInt(result.getString("UNKNOWN_HOST_CNT"))
								, Integer.parseInt(result.getString("SMTP_EXCEPT_CNT")), Integer.parseInt(result.getString("NO_ROUTE_CNT"))
								, Integer.parseInt(result.getString("REFUSED_CNT")), Integer.parseInt(result.getString("ETC_EXCEPT_CNT"))
								, Integer.parseInt(result.getString("INVALID_ADDR_CNT")), Integer.parseInt(result.getString("QUEUE_CNT"))
								, Integer.parseInt(result.getString("THREAD_CNT")), Integer.parseInt(result.getString("HANDLER_THREAD_CNT")), result.getString("ERR_MSG")
								
						);
						service.setServiceInfo(mtsId, info);
					}
				}
			}
		}	
	}
	
	/**
	 * Returns null when the DB has no row for the tid and server. MTS_CNT and TARGET_CNT must
	 * parse as integers.
	 */
	private static ServiceInfo getServiceInfo(SingleModel params) throws SQLException {
		SingleModel result = (SingleModel) BaseDao.queryForObject("retrieve.svc.main", params);
		if (result == null) {
			return null;
		}
		ServiceInfo serviceInfo = new LtsServiceInfo(result.getString("T_ID"), result.getString("SERVICE_NM")
				, result.getString("SEND_MODE"), result.getString("SERVICE_TYPE")
				, result.getString("CLIENT"), result.getString("USER_ID")
				, result.getString("START_TM"), result.getString("END_TM")
				, Integer.parseInt(result.getString("MTS_CNT")), result.getString("SERVICE_STS")
				, Integer.parseInt(result.getString("TARGET_CNT")), result.getString("CHANNEL")
				, result.getString("ERR_MSG"), result.getString("ETC_INFO")
		);
		return serviceInfo;
	}
	
	/**
	 * 입력된 serviceId를 가진 service객체를 Hashtable과 복구파일에서 삭제한다.
	 * @param sServiceId 삭제하려는 service객체의 serviceId.
	 */
	public static void removeService(String sServiceId) {
		// The table entry is removed even if the spool delete fails, which is only logged; a later
		// start may then restore the job.
		try {
			m_hService.remove(sServiceId);
			try {
				m_lsf.delete(sServiceId);
			} catch (Exception e) {
				logger.error("failed to delete service(" + sServiceId + ") from recover file", e);
			}
		} catch (Exception e) {
			logger.error(sServiceId, e);
		}
	}
	
	/**
	 * 종료된 Service 중 마지막 보고 후 대기 시간이 만료된
	 * Service 객체를 Hashtable에서 제거한다.
	 */
	public static void removeEndedService() {

		// Only jobs in status E whose last report is at least the clear time old are dropped; jobs
		// never reported are kept. For example, with 600000 ms, a job last reported 11 minutes ago
		// is removed. Hashtable enumerations are not fail-fast, so removing during the scan does
		// not throw.
		Service service = null;
		Enumeration<Service> enu = null;
		long lGap = 0;

		enu = m_hService.elements();
		
		while (enu.hasMoreElements()) {
			service = enu.nextElement();
			if (service == null || service.getLastReportedTime() == null) {
				continue;
			}
			lGap = (new Date()).getTime() - service.getLastReportedTime().getTime();
			if (lGap >= m_lClearTime) {
				if (service.getStatus().equals("E")) {
					removeService(service.getServiceId());
				}
			}
		}
	}
	
	/**
	 * service의 DB 갱신 작업을 등록하고, 상태에 따라 SMS 및 공지를 보낸 뒤 복구 파일에 기록한다.
	 * @param sService 처리할 Service 객체.
	 */
	private static void checkPointDbupdate(Service sService) {
		// The spool is always rewritten at the end, even when the DB step is skipped.
		logger.info("client:"+sService.getClient()+", tid:"+ sService.getTid()+", status:"+sService.getStatus());
		if (sService.isDbUpdate()) {
			// DB 업데이트 작업 추가
			m_duUpdater.addJob(sService.getDbUpdateInfo());
			// The SMS and the sub campaign update are tied to a queued DB update, so they run only
			// when the job reports that one is due.
			if (sService.getStatus().equals("E") || sService.getStatus().equals("O")) {
				smsSend(sService);
			}
			findSubCampaignAndUpdateSegment(sService);
		}
		// Test sends (mode T) get no notice unless test notices are enabled. The send count
		// reporter is stopped on every path.
		if (Config.useNoticeTestSendmode() || !"T".equals(sService.getSendMode())) {
			if (sService.getStatus().equals("O")) {
				NoticeManager.sendServiceInfo(sService.getClient(), String.valueOf(sService.getNo()), sService.getClient() + " " + sService.getNo() + " 발송중 " + "MTS" + sService.getMtsNo()+"에러발생", sService.getClient() + " " + sService.getNo() + " 발송중 "+ "MTS" + sService.getMtsNo() + " 에서 에러가 발생했습니다.");
			} else if (sService.getStatus().equals("E")) {
				if (Config.useNoticeServiceError() == false) {
					NoticeManager.sendServiceInfo(sService.getClient(), String.valueOf(sService.getNo()), sService.getClient() + " " + sService.getNo() + " 발송종료", sService.getClient() + " " + sService.getNo() + " 발송종료 되었습니다.");
				}
			}
		}
		sService.stopSendCountRepoter();
		
		try {
			m_lsf.overwriteObject(sService.getServiceId(), sService);
		} catch (Exception e) {
			logger.error("failed to write service(" + sService.getServiceId() + ") to recover file", e);
		}
	}
	
	/**
	 * 발송건의 서브캠페인을 찾아 세그먼트 SQL의 RESULT_SEQ를 발송건의 값으로 바꾸고 세그먼트 크기를 갱신한다.
	 * @param service
	 * @see com.ralbefen.sw.tms.ServiceManager.checkPointDbupdate(Service)
	 */
	private static void findSubCampaignAndUpdateSegment(Service service) {
		// Stops at the first SQL error, leaving later sub campaigns unchanged. A failed lookup of
		// the list returns before any update.
		List<SingleModel> subCampaignList = null;
		
		try {
			subCampaignList = ServiceUtils.findSubCampaign(service);
		} catch (SQLException e) {
			String message = MessageFormat.format("while finding sub campaign, exception occurred. {0} TID: {1}", e.getMessage(), service.getTid());
			logger.error(message);
			return;
		}
		
		if (subCampaignList.size() > 0) {
			for (SingleModel campaign : subCampaignList) {
				try {
					SingleModel segmentModel = ServiceUtils.findSqlHead(campaign);
					String sqlHead = segmentModel.getString("SQLHEAD");
					// The placeholder must match exactly, including the surrounding spaces and the
					// sixteen zeros.
					if (sqlHead.indexOf(" A.RESULT_SEQ = 0000000000000000 ") > -1) {
						SingleModel model = new SingleModel();
						model.set("SEGMENT_NO", segmentModel.getString("SEGMENT_NO"));
						// Everything from the 16th character of the tid replaces the placeholder;
						// for a 31-character tid that is its last 16 characters. A tid shorter
						// than 15 characters throws.
						String resultSeq = service.getTid().substring(15);
						model.set("SQLHEAD", sqlHead.replace(" A.RESULT_SEQ = 0000000000000000 ", " A.RESULT_SEQ = " + resultSeq + " "));
						
						ServiceUtils.updateSqlHead(model);
						// The size is read after the rewritten head is stored, using the model
						// that holds it, so it reflects the new RESULT_SEQ.
						model.set("SEGMENT_SIZE", ServiceUtils.findSegmentSize(model));
						ServiceUtils.updateSegmentSize(model);
					}
				} catch (SQLException e) {
					String message = MessageFormat.format("while finding Sub Campaign, exception occurred. {0} TID: {1}", e.getMessage(), service.getTid());
					logger.error(message);
					return;
				}
			}
		}
	}
	
	/**
	 * 해당 서버의 서비스들을 모두 에러처리한다.
	 * @param serverId 에러를 발생시킨 서버의 고유 id.
	 * @throws IOException 
	 */
	public static void setAllServiceStatusO4RW(String serverId, String serviceError) throws IOException {
		// Marks the given server's part of every job as "O" and checkpoints the jobs that changed.
		Enumeration enu = null;
		Service service = null;
		
		enu = m_hService.elements();
		
		while (enu.hasMoreElements()) {
			service = (Service) enu.nextElement();
			boolean bModified = service.setServiceStatusO4RW(serverId, "O");
			if (bModified == true) {
				checkPointDbupdate(service);
			}
		}
	}
	
	/**
	 * 모든 service를 삭제한다.
	 */
	public static void removeAllService() {
		// Deletes each job from the table and the spool. Removal while enumerating is allowed
		// because Hashtable enumerations are not fail-fast.
		Enumeration enu = null;
		
		enu = m_hService.keys();
		
		while (enu.hasMoreElements()) {
			removeService(((String) enu.nextElement()));
		}
	}
	
	/**
	 * 입력된 serverId가 발송을 맡은 정보를 service객체들에서 삭제한다.
	 * @param serverId 삭제하려는 service객체들을 발송하고 있었던 서버의 고유 id.
	 */
	public static void removeAllServiceOfServer(String serverId) throws IOException {

		// Jobs that report a change after the server's part is removed are checkpointed.
		Service service = null;
		Enumeration enu = null;

		enu = m_hService.elements();

		while (enu.hasMoreElements()) {
			service = (Service) enu.nextElement();
			if (service.removeServiceOfServer(serverId)) {
				checkPointDbupdate(service);
			}
		}
	}

	/**
	 * 입력된 tid에 해당하는 service를 반환한다.
	 * 만일 없을 경우 null을 반환한다.
	 * @param _sTid 찾으려는 service의 tid.
	 * @return tid에 해당하는 service.
	 */
	public static Service getTidService(String _sTid) {
		Service service = null;
		
		try {
			service = m_hService.get(_sTid);
		} catch (Exception e) {
			logger.error(null, e);
		}
		
		return service;
	}

	/**
	 * 주어진 사용자가 sServiceId에 해당하는 service에 대해
	 * 권한이 있는지 여부를 체크하여 권한이 있을 경우 해당하는 service정보 객체를
	 * 반환한다.
	 * @param uUser 현재 접속한 사용자.
	 * @param sServiceId service의 고유 id.
	 * @return 파라미터로 넘어온 serviceId에 해당하는 service객체.
	 */
	public static Service getInfoService(User uUser, String sServiceId) {
		// Type 1 (ADMIN) sees every job; other users see only jobs whose trimmed owner id is among
		// their sub user ids. Null is returned both for an unknown id and for a missing
		// permission.
		Service service = null;
		String[] sSubUsersId = null;
		int iUserType = 0;
		
		if (uUser == null) {
			return null;
		}
		iUserType = uUser.getType();
		sSubUsersId = uUser.getSubUsersId();
		service = m_hService.get(sServiceId);
		
		if (service == null) {
			return null;
		} else if (iUserType == ADMIN) {
			return service;
		} else if (StringUtil.equalsAny(service.getUserId().trim(), sSubUsersId) == true) {
			return service;
		}
		
		return null;
	}
	
	public static Service getInfoService(String sServiceId) {
		Service service = null;

		service = m_hService.get(sServiceId);
		
		if (service == null) {
			return null;
		} 
		
		return service;
	}
	
	/**
	 * 입력된 serviceId에 해당하는 service의 사용자 Client 코드명을 반환한다.
	 * @param _sServiceId service의 고유 id.
	 * @return 파라미터로 넘어온 serviceId에 해당하는 service의 Client 코드명.
	 */
	public static String getClientOfService(String _sServiceId) {
		Service service = null;

		service = m_hService.get(_sServiceId);
		if (service == null) {
			return null;
		} 
		
		return service.getClient();
	}
	
	/**
	 * 입력된 serviceId로 부터 service의 상태를 반환한다.
	 * @param sServiceId service의 고유 id.
	 * @return 해당 service의 현재 상태.
	 */
	public static String getStatusOfService(String sServiceId) {
		Service service = null;
		
		service = m_hService.get(sServiceId);
		if (service == null) {
			return null;
		} 
		
		return service.getStatus();
	}

	/**
	 * 입력된 serviceId에 해당하는 service의 사용자id를 반환한다.
	 * @param sServiceId service의 고유 id.
	 * @return 파라미터로 넘어온 serviceId에 해당하는 service의 사용자id.
	 */
	public static String getUserIdOfService(String sServiceId) {
		Service service = null;

		service = m_hService.get(sServiceId);
		if (service == null) {
			return null;
		} 
		
		return service.getUserId().trim();
	}

	/**
	 * Hashtable에 입력된 serviceId가 저장되어 있는지를 반환한다.
	 * @param _sServiceId service의 고유 id.
	 * @return Hashtable에 해당 serviceId가 service객체로 저장되어 있는가 여부.
	 */
	public static boolean hasService(String _sServiceId) {
		return (m_hService.get(_sServiceId) != null);
	}

	/**
	 * Sends only when SMS is enabled, the send mode is present and not T, and SMS is enabled for
	 * the client EM or EC. For EC, a job of type R is skipped unless realtime SMS is on. When the
	 * EC number list is not empty, the job number must be in it.
	 */
	public static void smsSend(Service service) {
		if(Config.isSmsSend() == false) {
			return;
		}
		
		if (service.getSendMode() == null || service.getSendMode().equals("T")) {
			return;
		}
		
		if (Config.isSmsEm() == false && service.getClient().equals("EM")) {
			return;
		}
		
		if (Config.isSmsEc() == false && service.getClient().equals("EC")) {
			return;
		}
		
		if (service.getClient().equals("EC")) {
			if (service.getServiceType().equals("R")) {
				if (Config.isSmsRealtime() == false) {
					return;
				}
			}
			if (Config.getSmsEcareNo().size() > 0 ) {
				if (Config.getSmsEcareNo().contains(String.valueOf(service.getNo())) == false) {
					return;
				}
			}
		}
		
		SmsSend sms = null;
		try {
			sms = new SmsSendImpl(service);
			sms.smsTarget(service.getClient(), service.getNo());
			sms.smsSend();
		} catch (ParseException e) {
			// Only ParseException is caught here; any other exception reaches the caller.
			logger.error(null,e);
		}
	}

}
