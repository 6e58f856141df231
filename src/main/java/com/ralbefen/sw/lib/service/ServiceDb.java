/*
 * Persists and reloads per-server service status rows for LTS and MTS servers through BaseDao
 * statement ids. setServiceInfo picks a statement family from the upper-cased server id prefix and
 * fills a SingleModel with columns from the matching ServiceInfo subtype. It then writes both a
 * main row and a trans row inside one transaction. getServiceInfo reads the trans rows for a
 * server, fetches the matching detail row for each, and rebuilds ServiceDbInfo objects that carry
 * the trans row's CREATE_TM. setServiceStatus changes only the status of one row, and only
 * setServiceInfo is synchronized on the class.
 */
package com.ralbefen.sw.lib.service;

import com.ralbefen.common.util.CollectionUtil;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.util.StringUtil;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.lib.data.SingleModel;
import com.ralbefen.sw.tms.Config;
import com.ralbefen.sw.tms.tm.LtsServiceInfo;
import com.ralbefen.sw.tms.tm.MtsServiceInfo;
import com.ralbefen.sw.tms.tm.ServiceInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 서비스 상태 정보 클래스
 */
public class ServiceDb {
	private static final Logger logger = LoggerFactory.getLogger(ServiceDb.class);

	/**
	 * 서비스 상태 정보를 DB에 설정한다.
	 * 
	 * @param serverId Server Id를 명시한다.
	 * @param info 해당 서비스의 정보를 담고 있는 ServiceInfo interface를 명시한다.
	 * @param strDbServer DBMS NAME을 명시한다.
	 */
	public static synchronized void setServiceInfo(String serverId, ServiceInfo info, String strDbServer) {
		SingleModel sModel = null;
		String sSqlId = null;

		// Taken once, so CREATE_TM is fixed at this second, while UPDATE_TM is formatted again
		// below and may fall in a later second.
		String sCreateTm = DateUtil.dateToString("yyyyMMddHHmmss", new Date());

		// The prefix test is case-insensitive, so "lts01" takes this branch; the cast expects an
		// LtsServiceInfo for any LTS id, and a ClassCastException here is outside the try, so it
		// reaches the caller.
		if (serverId.toUpperCase().startsWith("LTS")) {
			LtsServiceInfo ltsServiceInfo = (LtsServiceInfo) info;

			// Rows are displayed by default; each Config hide flag turns display off for its own
			// service type, "R" or "N", so DISPLAY_YN becomes "N".
			boolean bDisplayYn = true;
			boolean bShowAll = false;

			if (Config.isRealtimeHide() && ltsServiceInfo.getServiceType().equals("R")) {
				bDisplayYn = false;
			}
			if (Config.isNRealtimeHide() && ltsServiceInfo.getServiceType().equals("N")) {
				bDisplayYn = false;
			}

			sModel = new SingleModel("service info");
			sModel.set("T_ID", ltsServiceInfo.getTid());
			sModel.set("SERVER_ID", serverId);
			sModel.set("START_TM", ltsServiceInfo.getStartTime());
			// END_TM is stored empty on every write made here.
			sModel.set("END_TM", "");
			sModel.set("SERVICE_STS", ltsServiceInfo.getServiceStatus());
			sModel.set("SERVICE_NM", ltsServiceInfo.getServiceName());
			sModel.set("SEND_MODE", ltsServiceInfo.getSendMode());
			sModel.set("SERVICE_TYPE", ltsServiceInfo.getServiceType());
			sModel.set("CLIENT", ltsServiceInfo.getClient());
			sModel.set("USER_ID", ltsServiceInfo.getUserId());
			sModel.set("MTS_CNT", ltsServiceInfo.getMtsNo());
			sModel.set("TARGET_CNT", ltsServiceInfo.getTargetCount());
			sModel.set("CHANNEL", ltsServiceInfo.getChannel());
			sModel.set("ETC_INFO", (ltsServiceInfo.getEtcInfo() == null) ? "" : ltsServiceInfo.getEtcInfo());
			// Error text is capped at 500 characters, counted from index 0.
			sModel.set("ERR_MSG", StringUtil.substring(ltsServiceInfo.getErrorMsg(), 0, 500));
			sModel.set("DISPLAY_YN", (bDisplayYn == true) ? "Y" : "N");
			sModel.set("CREATE_TM", sCreateTm);
			sModel.set("UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));

			// Base statement id; the database branch below derives the "oracle."-prefixed and
			// delete variants from it.
			sSqlId = "insert.svc.lts";

		} else if (serverId.toUpperCase().startsWith("MTS")) {

			sModel = new SingleModel("service info");

			sModel.set("T_ID", ((MtsServiceInfo) info).getTid());
			sModel.set("SERVER_ID", serverId);
			sModel.set("START_TM", ((MtsServiceInfo) info).getStartTime());
			sModel.set("END_TM", "");
			sModel.set("SERVICE_STS", ((MtsServiceInfo) info).getServiceStatus());
			sModel.set("TOT_CNT", ((MtsServiceInfo) info).getTotalCount());
			sModel.set("MADE_CNT", ((MtsServiceInfo) info).getMadeCount());
			sModel.set("MAX_RETRY", ((MtsServiceInfo) info).getMaxRetry());
			sModel.set("SEND_CNT", ((MtsServiceInfo) info).getSendCount());
			sModel.set("SUCCESS_CNT", ((MtsServiceInfo) info).getSuccessCount());
			sModel.set("UNKNOWN_USER_CNT", ((MtsServiceInfo) info).getUnknownUserCount());
			sModel.set("UNKNOWN_HOST_CNT", ((MtsServiceInfo) info).getUnknownHostCount());
			sModel.set("SMTP_EXCEPT_CNT", ((MtsServiceInfo) info).getSmtpExceptCount());
			sModel.set("NO_ROUTE_CNT", ((MtsServiceInfo) info).getNoRouteCount());
			sModel.set("REFUSED_CNT", ((MtsServiceInfo) info).getRefusedCount());
			sModel.set("ETC_EXCEPT_CNT", ((MtsServiceInfo) info).getEtcExceptCount());
			sModel.set("INVALID_ADDR_CNT", ((MtsServiceInfo) info).getInvalidAddressCount());
			sModel.set("QUEUE_CNT", ((MtsServiceInfo) info).getQueueCount());
			sModel.set("THREAD_CNT", ((MtsServiceInfo) info).getThreadCount());
			sModel.set("HANDLER_THREAD_CNT", ((MtsServiceInfo) info).getHandlerThreadCount());
			sModel.set("ERR_MSG", StringUtil.substring(((MtsServiceInfo) info).getErrorMsg(), 0, 500));
			// MTS rows are always marked displayable, because the hide flags are checked only in
			// the LTS branch.
			sModel.set("DISPLAY_YN", "Y");
			sModel.set("CREATE_TM", sCreateTm);
			sModel.set("UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new Date()));

			sSqlId = "insert.svc.mts";
		} else if (serverId.toUpperCase().startsWith("MPS")) {
			// MPS 서비스 정보는 저장하지 않는다.
		}

		// MPS ids never reach the database; for ids with no known prefix sSqlId stays null, so the
		// inner check skips writing.
		if (!serverId.toUpperCase().startsWith("MPS")) {
			if (sSqlId != null) {
				try {
					BaseDao.startTransaction();

					logger.info(sModel.toString().replaceAll("\n", "\r\n"));

					// Oracle and DB2 use only inserts under an "oracle." prefix, e.g.
					// "oracle.insert.svc.lts"; other databases delete the existing row first, so
					// each write replaces the row rather than adding one.
					if (strDbServer.equals("ORACLE") || strDbServer.equals("DB2")) {
						BaseDao.insert("oracle." + sSqlId, sModel);

						// CREATE_TM is overwritten only after the main insert, so the main row
						// keeps yyyyMMddHHmmss precision while the trans row gets
						// yyyyMMddHHmmssSSS.
						sModel.set("CREATE_TM", DateUtil.dateToString("yyyyMMddHHmmssSSS", new Date()));
						BaseDao.insert("oracle.insert.svc.trans", sModel);

					} else {
						// replaceFirst turns "insert.svc.mts" into "delete.svc.mts", so every
						// insert statement id needs a delete statement with the matching name.
						BaseDao.delete(sSqlId.replaceFirst("insert", "delete"), sModel);
						BaseDao.insert(sSqlId, sModel);

						// Runs before CREATE_TM changes, with the same model, so the delete sees
						// the same key values as the main row.
						BaseDao.delete("delete.svc.trans", sModel);
						
						sModel.set("CREATE_TM", DateUtil.dateToString("yyyyMMddHHmmssSSS", new Date()));
						BaseDao.insert("insert.svc.trans", sModel);
					}
					BaseDao.commitTransaction();
				} catch (Exception e) {
					// Failures are only logged; the commit is skipped and the caller gets no
					// signal that the write failed.
					logger.error(e.getMessage(), e);
				} finally {
					try {
						// Runs whether or not the commit happened; any error from closing is
						// swallowed, so it cannot replace the earlier outcome.
						BaseDao.endTransaction();
					} catch (Exception e1) {
						// Do Nothing
					}
				}
			}

			if (sModel != null) {
				// The model is cleared after the write attempt, whether it succeeded or failed.
				sModel.clear();
			}

		}

	}

	/**
	 * Returns null when the trans query fails or finds no rows, but an empty list when no row has
	 * an LTS or MTS id. If building a row throws, for example Integer.parseInt on a non-numeric
	 * MTS_CNT, the rows built so far are returned.
	 */
	public static List<ServiceDbInfo> getServiceInfo(String strLtsServerId) {
		SingleModel smData = null;
		SingleModel sModel = null;
		ServiceDbInfo serviceDbInfo = null;
		List<ServiceDbInfo> serviceDbInfoList = null;
		List list = null;
		try {
			try {
				// Each trans row supplies SERVER_ID and CREATE_TM and is also passed as the
				// parameter for the detail lookup below.
				list = BaseDao.queryForList("retrieve.svc.trans", strLtsServerId);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return null;
			}

			if (list == null || list.size() == 0) {
				logger.info("[ServiceDb - 처리할 데이터 없음] : ");
				return null;
			}
			serviceDbInfoList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				serviceDbInfo = null;
				smData = (SingleModel) list.get(i);

				// Unlike setServiceInfo, this prefix test is case-sensitive, so a row whose
				// SERVER_ID is "lts01" is skipped.
				if (smData.getString("SERVER_ID").startsWith("LTS")) {
					sModel =(SingleModel) BaseDao.queryForObject("retrieve.svc.main", smData);
					// The server id comes from the detail row, but CREATE_TM comes from the trans
					// row, so it holds the millisecond value written by setServiceInfo.
					serviceDbInfo = new ServiceDbInfo(
                            sModel.getString("SERVER_ID"),
                            new LtsServiceInfo(
                                    sModel.getString("T_ID"),
                                    sModel.getString("SERVICE_NM"),
                                    sModel.getString( "SEND_MODE"),
                                    sModel.getString("SERVICE_TYPE"),
                                    sModel.getString("CLIENT"),
                                    sModel.getString("USER_ID"),
                                    sModel.getString("START_TM"),
                                    sModel.getString("END_TM"),
                                    Integer.parseInt(sModel.getString("MTS_CNT")),
                                    sModel.getString("SERVICE_STS"),
                                    Integer.parseInt(sModel.getString("TARGET_CNT")),
                                    sModel.getString("CHANNEL"),
                                    sModel.getString("ERR_MSG"),
                                    sModel.getString("ETC_INFO")
                            ),
                            (String) smData.get("CREATE_TM")
                    );

				} else if (smData.getString("SERVER_ID").startsWith("MTS")) {
					sModel = (SingleModel) BaseDao.queryForObject("retrieve.svc.mts", smData);
					serviceDbInfo = new ServiceDbInfo(
                            sModel.getString("SERVER_ID"),
                            new MtsServiceInfo(
                                    sModel.getString("T_ID"),
                                    sModel.getString("START_TM"),
                                    sModel.getString("SERVICE_STS"),
                                    Integer.parseInt(sModel.getString("TOT_CNT")),
                                    Integer.parseInt(sModel.getString("MADE_CNT")),
                                    Integer.parseInt(sModel.getString("MAX_RETRY")),
                                    Integer.parseInt( sModel.getString("SEND_CNT")),
                                    Integer.parseInt(sModel.getString("SUCCESS_CNT")),
                                    Integer.parseInt(sModel.getString("UNKNOWN_USER_CNT")),
                                    Integer.parseInt(sModel.getString("UNKNOWN_HOST_CNT")),
                                    Integer.parseInt(sModel.getString("SMTP_EXCEPT_CNT")),
                                    Integer.parseInt(sModel.getString("NO_ROUTE_CNT")),
                                    Integer.parseInt(sModel.getString("REFUSED_CNT")),
                                    Integer.parseInt(sModel.getString("ETC_EXCEPT_CNT")),
                                    Integer.parseInt(sModel.getString("INVALID_ADDR_CNT")),
                                    Integer.parseInt(sModel.getString("QUEUE_CNT")),
                                    Integer.parseInt(sModel.getString("THREAD_CNT")),
                                    Integer.parseInt(sModel.getString("HANDLER_THREAD_CNT")),
                                    sModel.getString("ERR_MSG")
                            ),
                            (String) smData.get("CREATE_TM")
                    );

				}

				if (serviceDbInfo != null) {
					serviceDbInfoList.add(serviceDbInfo);
				}
				// Both models are cleared on each pass, after their values have been passed into
				// the new info object.
				CollectionUtil.clear(smData);
				CollectionUtil.clear(sModel);
			}
		} catch (Exception e) {
			// Logged at info level and swallowed; the method then returns whatever list it has
			// built.
			logger.info("[getServiceInfo() 실행오류]\r\n" + e);
		} finally {
			// Clears the raw query result; the returned list holds only the new ServiceDbInfo
			// objects.
			CollectionUtil.clear(list);
			CollectionUtil.clear(smData);
			CollectionUtil.clear(sModel);
		}
		return serviceDbInfoList;
	}

	/**
	 * Unlike setServiceInfo, this runs without an explicit transaction or class lock and passes
	 * SQLException to the caller. The log line is written only after the update returns.
	 */
	public static void setServiceStatus(String strLtsServerId, String strTid, String strStatus) throws SQLException {
		SingleModel sModel = new SingleModel("LTS+MTS general status info.");
		sModel.set("SERVER_ID", strLtsServerId);
		sModel.set("T_ID", strTid);
		sModel.set("STATUS", strStatus);
		sModel.set("UPDATE_TM", DateUtil.dateToString("yyyyMMddHHmmss", new java.util.Date()));

		BaseDao.update("update.svc.status", sModel);
		
		logger.info("Service Status updated. T_ID: " + strTid + ", STATUS: " + strStatus);
	}

}
