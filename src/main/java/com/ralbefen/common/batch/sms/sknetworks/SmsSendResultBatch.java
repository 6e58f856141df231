/*
 * Rebuilds the SMS send report table NVSMSRPTSENDRESULT from the EM_LOG send log for log rows
 * dated on or after a cutoff date, inside one transaction. run first clears report rows from the
 * cutoff on. It then reads two aggregations, each chosen per database server by getSelectQuery:
 * scheduled sends (TRAN_ETC2 'S') grouped per service, result sequence and TRAN_ETC3, and
 * real-time sends ('R') grouped per service, TRAN_ETC3 and day. Each scheduled group is matched to
 * its send result row, which supplies target count, start date and start time; the group is then
 * written to the report and marked 'LE'. Real-time groups are written directly, and all helpers
 * share run's connection, leaving commit and rollback to run.
 */
package com.ralbefen.common.batch.sms.sknetworks;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Config;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class SmsSendResultBatch implements Batch {

	/**
	 * Shared log4j logger; every statement is logged at debug level before it executes.
	 */
	public static Logger  logger = Logger.getLogger(SmsSendResultBatch.class);


	public void run(ScrProperties context) throws Exception {
		logger.info(" * SmsSendResultBatch Run. * ");
		iPreparedStatement pstmt = null;

		iResultSet rs = null;
		iResultSet rsSchedule = null;
		iPreparedStatement pstmtSchedule = null;
		iConnection conn = null;
		String serviceType = null;
		String reportDate = null;
		String reportDt = null;
		String sendTm = null;
		String query = null;
		String gubun = null;
		String dbKind = null;
		String resultSeq = null;

		int serviceNo = 0;
		int targetCnt = 0;
		int sendCnt = 0;
		int successCnt = 0;
		int failCnt = 0;

		dbKind = Config.getDbServer();
		// The cutoff is the date DateUtil.addDay("-2") yields, as an eight-digit yyyyMMdd string.
		// The queries compare it as text against log dates formatted the same way, which orders
		// correctly because both sides are fixed-width digits.
		reportDate = DateUtil.dateToString("yyyyMMdd", DateUtil.addDay("-2"));

		try {
			conn = Conn.get();
			// The deletes, the inserts and the status updates commit together at the end.
			conn.setAutoCommit(false);

			// Clearing from the cutoff first keeps a rerun over the same days from leaving a
			// second copy of each row. It covers every real-time row rebuilt below, since those
			// carry the log date itself as REPORT_DT.
			deleteNvsendresult(conn, reportDate);

			query = getSelectQuery(dbKind, "SCHEDULE");
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, reportDate);

			logger.debug(pstmt.toString());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				serviceType = rs.getString("service_type");
				serviceNo = rs.getInt("service_no");
				resultSeq = rs.getString("result_seq");
				successCnt = rs.getInt("success_cnt");
				failCnt = rs.getInt("fail_cnt");
				// A group whose log rows have TRAN_RSLT '0', '0' and '7' gives success 2, fail 1
				// and sendCnt 3; any result other than '0' counts as a failure.
				sendCnt = successCnt + failCnt;
				gubun = rs.getString("tran_etc3");

				// Service type 'em' reads the campaign send result table and any other value the
				// ecare one. The group's service number and result sequence fill the two
				// placeholders in that order.
				query = getSelectQuery(conn, serviceType, serviceNo, resultSeq);
				pstmtSchedule = conn.prepareStatement(query);
				pstmtSchedule.setInt(1, serviceNo);
				pstmtSchedule.setString(2, resultSeq);

				logger.debug(pstmtSchedule.toString());
				rsSchedule = pstmtSchedule.executeQuery();

				while (rsSchedule.next()) {
					targetCnt = rsSchedule.getInt("target_cnt");
					reportDt = rsSchedule.getString("start_dt");
					sendTm = rsSchedule.getString("start_tm");

					// Each log group gets one report row for every matching send result row, replacing
					// the row an earlier run stored for it under a start date before reportDate. The
					// group is then marked 'LE' in the table that matches its service type.
					deleteNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, gubun);
					insertNvsmsrptsendresult(conn, serviceType, serviceNo, resultSeq, reportDt, targetCnt, sendCnt, successCnt, failCnt, gubun, sendTm);
					updateStsNVSENDRESULT(conn, serviceNo, serviceType, resultSeq);
				}
				// Closed per group because every group prepares a fresh lookup statement.
				rsSchedule.close();
				pstmtSchedule.close();
			}
			rs.close();
			pstmt.close();


			query = getSelectQuery(dbKind, "REALTIME");
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, reportDate);

			logger.debug(pstmt.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				serviceType = rs.getString("service_type");
				serviceNo = rs.getInt("service_no");
				successCnt = rs.getInt("success_cnt");
				reportDt = rs.getString("report_dt");
				failCnt = rs.getInt("fail_cnt");
				sendCnt = successCnt + failCnt;
				gubun = rs.getString("tran_etc3");
				// Real-time groups have no send result row, so the target count is taken as the
				// sent count. The result sequence is stored as 0 and the send time as 000000,
				// giving one row per service, TRAN_ETC3 and day.
				targetCnt = sendCnt;

				insertNvsmsrptsendresult(conn, serviceType, serviceNo, "0", reportDt, targetCnt, sendCnt, successCnt, failCnt, gubun, "000000");
			}
			conn.commit();

		} catch (Exception ex) {
			// A failure rolls back the run, so the table keeps the rows it had. It is logged and
			// not rethrown.
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e) {
			}
			logger.error(ex.getMessage(), ex);
		} finally {
			// Each close has its own try, so a resource that is null or fails to close does not
			// skip the rest. This happens, for example, when the run fails before the schedule
			// loop opens rsSchedule. The connection is always passed to Conn.free.
			try {
				rsSchedule.close();
			} catch (Exception e) {
			} finally {
				rsSchedule = null;
			}
			try {
				pstmtSchedule.close();
			} catch (Exception e) {
			} finally {
				pstmtSchedule = null;
			}
			try {
				rs.close();
			} catch (Exception e) {
			} finally {
				rs = null;
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			} finally {
				pstmt = null;
			}
			try {
				Conn.free(conn);
			} catch (Exception e) {
			} finally {
				conn = null;
			}
		}

		logger.info(" * SmsSendResultBatch End. *");

	}

	/**
	 * resultSeq must parse as a long; a null or non-numeric value throws NumberFormatException,
	 * which run treats as a failure and rolls back. gubun is stored as SEND_GBN and may be null.
	 */
	private void insertNvsmsrptsendresult(iConnection conn, String serviceType, int serviceNo, String resultSeq, String reportDt, int targetCnt, int sendCnt, int successCnt, int failCnt, String gubun, String sendTm) throws SQLException {

		iPreparedStatement pstmt = null;

		try {
			String qry = "INSERT INTO NVSMSRPTSENDRESULT(SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,REPORT_DT,TARGET_CNT,SEND_CNT,SUCCESS_CNT,FAIL_CNT,SEND_GBN,SEND_TM)" + " VALUES(?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(qry);
			pstmt.setString(1, serviceType);
			pstmt.setInt(2, serviceNo);
			pstmt.setLong(3, Long.parseLong(resultSeq));
			pstmt.setString(4, reportDt);
			pstmt.setInt(5, targetCnt);
			pstmt.setInt(6, sendCnt);
			pstmt.setInt(7, successCnt);
			pstmt.setInt(8, failCnt);
			pstmt.setString(9, gubun);
			pstmt.setString(10, sendTm);

			logger.debug(pstmt);
			pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			pstmt = null;
			conn = null;
		}
	}

	/**
	 * Marks the send result row 'LE' in NVSENDRESULT for service type 'em' and in
	 * NVECARESENDRESULT for every other type, the same table the lookup query read. Unlike the
	 * insert, it binds resultSeq as a string. It works on the caller's connection and does not
	 * commit.
	 */
	public void updateStsNVSENDRESULT(iConnection conn, int serviceNo, String serviceType, String resultSeq) throws SQLException {
		iPreparedStatement pstmt = null;

		try {
			String qry = null;
			if (serviceType.equals("em")) {
				qry = "UPDATE NVSENDRESULT SET LOG_STS= 'LE' WHERE CAMPAIGN_NO=? AND RESULT_SEQ = ?";
			} else {
				qry = "UPDATE NVECARESENDRESULT SET LOG_STS= 'LE' WHERE ECARE_NO=? AND RESULT_SEQ = ?";
			}

			pstmt = conn.prepareStatement(qry);
			pstmt.setInt(1, serviceNo);
			pstmt.setString(2, resultSeq);

			logger.debug(pstmt);
			pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			pstmt = null;
			conn = null;
		}
	}

	/**
	 * Type 'SCHEDULE' picks the scheduled aggregation and any other value the real-time one. A
	 * dbKind of MSSQL or MYSQL, in any letter case, picks that server's date formatting, and every
	 * other server gets the DECODE/TO_CHAR form. Each variant has exactly one placeholder, the
	 * yyyyMMdd cutoff.
	 */
	private String getSelectQuery(String dbKind, String type) {
		StringBuffer sbQuery = new StringBuffer();
		if (type.equals("SCHEDULE")) {
			if (dbKind.equalsIgnoreCase("MSSQL")) {
				sbQuery
						.append(" SELECT SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TRAN_ETC3,\t\t\t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 1\t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 0\t\t\t\t\t")
						.append("            END) AS SUCCESS_CNT, \t\t\t\t\t\t\t\t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 0\t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 1\t\t\t\t\t")
						.append("            END) AS FAIL_CNT \t\t\t\t \t\t\t\t\t")
						.append(" FROM EM_LOG\t\t\t\t\t\t\t\t\t\t\t\t    ")
						.append("    WHERE TRAN_ETC2='S' AND                                     ")
						.append("   CONVERT(VARCHAR(8),TRAN_DATE,112) >= ?                       ")
						.append("    GROUP BY SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TRAN_ETC3       ");

			} else if (dbKind.equalsIgnoreCase("MYSQL")) {
				sbQuery
						.append(" SELECT SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TRAN_ETC3,\t\t\t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 1\t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 0\t\t\t\t\t")
						.append("            END) AS SUCCESS_CNT, \t\t\t\t\t\t\t\t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 0\t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 1\t\t\t\t\t")
						.append("            END) AS FAIL_CNT \t\t\t\t \t\t\t\t\t")
						.append(" FROM EM_LOG\t\t\t\t\t\t\t\t\t\t\t\t    ")
						.append("    WHERE TRAN_ETC2='S' AND                                     ")
						.append("   DATE_FORMAT(TRAN_DATE,'%Y%m%d') >= ?                         ")
						.append("    GROUP BY SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TRAN_ETC3       ");
			} else {
				sbQuery
						.append(" SELECT SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TRAN_ETC3,\t\t\t")
						.append("       SUM(DECODE(TRAN_RSLT,'0',1,0)) AS SUCCESS_CNT,\t\t\t")
						.append("       SUM(DECODE(TRAN_RSLT,'0',0,1)) AS FAIL_CNT\t\t\t\t")
						.append(" FROM EM_LOG                                 \t\t         \t")
						.append("   WHERE TRAN_ETC2= 'S'  AND                                 \t")
						.append("   TO_CHAR(TRAN_DATE,'yyyyMMdd') >= ?                           ")
						.append("      GROUP BY SERVICE_TYPE,SERVICE_NO,RESULT_SEQ,TRAN_ETC3  \t");

			}

		} else {
			if (dbKind.equalsIgnoreCase("MSSQL")) {
				sbQuery
						.append(" SELECT SERVICE_TYPE,SERVICE_NO,TRAN_ETC3, \t\t\t\t\t\t")
						.append("        CONVERT(VARCHAR(8), TRAN_DATE,112) AS REPORT_DT,    \t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 1  \t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 0\t\t\t\t\t")
						.append("            END) AS SUCCESS_CNT,  \t\t\t\t\t\t\t\t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 0 \t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 1\t\t\t\t\t")
						.append("            END) AS FAIL_CNT \t\t\t\t\t\t\t\t\t")
						.append(" FROM EM_LOG\t\t\t\t\t\t\t\t\t\t\t\t    ")
						.append("    WHERE TRAN_ETC2='R' AND                                     ")
						.append("   CONVERT(VARCHAR(8),TRAN_DATE,112) >= ?                       ")
						.append("    GROUP BY SERVICE_TYPE,SERVICE_NO,TRAN_ETC3,\tCONVERT(VARCHAR(8), TRAN_DATE,112)");
			} else if (dbKind.equalsIgnoreCase("MYSQL")) {
				sbQuery
						.append(" SELECT SERVICE_TYPE,SERVICE_NO,TRAN_ETC3, \t\t\t\t\t\t")
						.append("        DATE_FORMAT(TRAN_DATE,'%Y%m%d') AS REPORT_DT,        \t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 1  \t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 0\t\t\t\t\t")
						.append("            END) AS SUCCESS_CNT,  \t\t\t\t\t\t\t\t")
						.append("        SUM(CASE WHEN TRAN_RSLT = '0' THEN 0 \t\t\t\t\t")
						.append("                 \t\t\t\t\t  ELSE 1\t\t\t\t\t")
						.append("            END) AS FAIL_CNT \t\t\t\t\t\t\t\t\t")
						.append(" FROM EM_LOG\t\t\t\t\t\t\t\t\t\t\t\t    ")
						.append("    WHERE TRAN_ETC2='R' AND                                     ")
						.append("    DATE_FORMAT(TRAN_DATE,'%Y%m%d') >= ?                       ")
						.append("    GROUP BY SERVICE_TYPE,SERVICE_NO,TRAN_ETC3,\tDATE_FORMAT(TRAN_DATE,'%Y%m%d')");
			} else {
				sbQuery
						.append(" SELECT SERVICE_TYPE,SERVICE_NO,TRAN_ETC3,                      ")
						.append(" \t    TO_CHAR(TRAN_DATE,'yyyyMMdd') AS REPORT_DT,     \t\t")
						.append("        SUM(DECODE(TRAN_RSLT,'0',1,0)) AS SUCCESS_CNT,          ")
						.append("        SUM(DECODE(TRAN_RSLT,'0',0,1)) AS FAIL_CNT              ")
						.append(" FROM EM_LOG                                             \t\t")
						.append("   WHERE TRAN_ETC2= 'R'  AND                                    ")
						.append("   TO_CHAR(TRAN_DATE,'yyyyMMdd') >= ?\t                        ")
						.append("      GROUP BY SERVICE_TYPE,SERVICE_NO,TRAN_ETC3,TO_CHAR(TRAN_DATE,'yyyyMMdd')");
			}
		}
		return sbQuery.toString();
	}

	/**
	 * Only the service type shapes the text; run binds both placeholders afterwards.
	 */
	private String getSelectQuery(iConnection conn, String serviceType, int serviceNo, String resultSeq) throws SQLException {
		StringBuffer sbQuery = new StringBuffer();

		if (serviceType.equals("em")) {
			sbQuery.append("select target_cnt,start_dt,start_tm from nvsendresult where campaign_no = ? and result_seq = ?");
		} else {
			sbQuery.append("select target_cnt,start_dt,start_tm from nvecaresendresult where ecare_no = ? and result_seq = ?");
		}
		return sbQuery.toString();
	}

	/**
	 * Removes every report row dated on or after the cutoff, whether scheduled or real-time, on
	 * run's connection without committing.
	 */
	private void deleteNvsendresult(iConnection conn, String reportDate) throws SQLException {
		iPreparedStatement pstmt = null;

		try {
			String qry = "DELETE FROM NVSMSRPTSENDRESULT WHERE REPORT_DT >= ?";
			pstmt = conn.prepareStatement(qry);
			pstmt.setString(1, reportDate);

			logger.debug(pstmt);
			pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			pstmt = null;
			conn = null;
		}
	}

	/**
	 * Deletes the row an earlier run stored for the same scheduled log group, which the
	 * reportDate delete misses when the send started before reportDate.
	 */
	private void deleteNvsmsrptsendresult(iConnection conn, String serviceType, int serviceNo, String resultSeq, String reportDt, String gubun) throws SQLException {
		iPreparedStatement pstmt = null;

		try {
			// SQL equality never matches NULL, so a null TRAN_ETC3 needs IS NULL and one
			// placeholder fewer; otherwise the fifth parameter carries it.
			String qry = "DELETE FROM NVSMSRPTSENDRESULT WHERE SERVICE_TYPE = ? AND SERVICE_NO = ? AND RESULT_SEQ = ? AND REPORT_DT = ? "
					+ (gubun == null ? "AND SEND_GBN IS NULL" : "AND SEND_GBN = ?");
			pstmt = conn.prepareStatement(qry);
			pstmt.setString(1, serviceType);
			pstmt.setInt(2, serviceNo);
			pstmt.setLong(3, Long.parseLong(resultSeq));
			pstmt.setString(4, reportDt);
			if (gubun != null) {
				pstmt.setString(5, gubun);
			}

			logger.debug(pstmt);
			pstmt.executeUpdate();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			pstmt = null;
			conn = null;
		}
	}
}
