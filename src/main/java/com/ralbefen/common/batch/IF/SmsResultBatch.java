/*
 * Reads SMS delivery results for a time window from TBL_SM_TRAN joined to TBL_ORG_SM_TRAN, and
 * writes each converted result code onto the matching row of one of four send-log tables. For real
 * sends it also adjusts the counters and LOG_STS in NVSENDRESULT or NVECARESENDRESULT. run chooses
 * the windows from two static fields and calls doWork once per window, passing the window as a
 * send-time prefix. doWork finds each message with getSendInfo, converts its status with
 * getConverErrorCd, and writes through sendlogUpdate, NvsendresultUpdate, getSendUpdateInfo and
 * NvsendresultUpdate2, committing row by row on the connection that run opens and frees.
 * Statements are prepared lazily during one doWork call and closed when it ends.
 */
package com.ralbefen.common.batch.IF;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;

import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * run is the entry point. connSelect is valid only between the Conn.get and Conn.free in run, so
 * doWork and the helper methods work only when called from inside run.
 */
public class SmsResultBatch implements com.ralbefen.common.batch.Batch {

	/**
	 * doWork compares SERVICE_STATUS against this value for its send success tally. The result
	 * query writes the same literal inline, so a change here must also be made in that query.
	 */
	public static final String SUCCESS_CODE = "1000"; // 전송성공코드
	public static Logger logger = Logger.getLogger(SmsResultBatch.class);

	/**
	 * Both placeholders get the same prefix followed by %, so the prefix length sets the window:
	 * eight characters scan a day, ten an hour, twelve a minute. Rows with a DR_SEND_TIME are
	 * matched on it and need RESULT other than 0. Rows without one are matched on SM_SEND_TIME and
	 * need a non-null SERVICE_STATUS other than '1000'.
	 */
	private final String m_sResultSelectQuery = " SELECT OT.MSG_ID as MSG_ID, T.SERVICE_STATUS as SERVICE_STATUS, T.DONE_DATE as DONE_DATE, T.SM_SEND_TIME, T.RESULT as RESULT"
			+ " FROM TBL_ORG_SM_TRAN OT, TBL_SM_TRAN T"
			+ " WHERE OT.ORG_TRAN_ID = T.ORG_TRAN_ID"
			+ " AND ((T.DR_SEND_TIME IS NOT NULL AND T.DR_SEND_TIME LIKE ? AND T.RESULT <> 0) OR (T.DR_SEND_TIME IS NULL AND T.SM_SEND_TIME LIKE ? AND T.SERVICE_STATUS IS NOT NULL AND T.SERVICE_STATUS <> '1000')) "; // 결과 조회
	
	/**
	 * getSendInfo tries the four lookups in this order. Each returns the same six columns, which
	 * keeps the record it builds in a fixed layout.
	 */
	private final String m_sNvsendlogSelectQuery = " SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD"
			+ " FROM NVSENDLOG"
			+ " WHERE MESSAGE_KEY = ? ";
	private final String m_sNvecaresendlogSelectQuery = " SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD"
			+ " FROM NVECARESENDLOG"
			+ " WHERE MESSAGE_KEY = ? ";
	private final String m_sNvtestsendlogSelectQuery = " SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD"
			+ " FROM NVTESTSENDLOG"
			+ " WHERE MESSAGE_KEY = ? ";
	private final String m_sNvtestecaresendlogSelectQuery = " SELECT ECARE_NO, RESULT_SEQ, LIST_SEQ, SID, CUSTOMER_KEY, ERROR_CD"
			+ " FROM NVTESTECARESENDLOG"
			+ " WHERE MESSAGE_KEY = ? ";
	/**
	 * The four log updates share one parameter order (code, END_DT, END_TM, message key), so
	 * sendlogUpdate fills each of them the same way.
	 */
	private final String m_sNvsendlogUpdateQuery = " UPDATE NVSENDLOG"
			+ " SET ERROR_CD = ? ,END_DT =? ,END_TM = ?"
			+ " WHERE MESSAGE_KEY = ? ";
	private final String m_sNvecaresendlogUpdateQuery = " UPDATE NVECARESENDLOG"
			+ " SET ERROR_CD = ? ,END_DT =? ,END_TM = ?"
			+ " WHERE MESSAGE_KEY = ? ";
	private final String m_sNvtestsendlogUpdateQuery = " UPDATE NVTESTSENDLOG"
			+ " SET ERROR_CD = ? ,END_DT =? ,END_TM = ?"
			+ " WHERE MESSAGE_KEY = ? ";
	private final String m_sNvtestecaresendlogUpdateQuery = " UPDATE NVTESTECARESENDLOG"
			+ " SET ERROR_CD = ? ,END_DT =? ,END_TM = ?"
			+ " WHERE MESSAGE_KEY = ? ";
	/**
	 * Each call adds 1 to exactly one of the two counters. NvsendresultUpdate picks which one from
	 * the converted code.
	 */
	private final String m_sNvsendresultUpdateQuery = " UPDATE NVSENDRESULT"
			+ " SET SUCCESS_CNT = SUCCESS_CNT+ ? , ETC_EXCEPT_CNT = ETC_EXCEPT_CNT+ ?"
			+ " WHERE CAMPAIGN_NO = ? AND RESULT_SEQ = ? ";
	private final String m_sNvecaresendresultUpdateQuery = " UPDATE NVECARESENDRESULT"
			+ " SET SUCCESS_CNT = SUCCESS_CNT+ ? , ETC_EXCEPT_CNT = ETC_EXCEPT_CNT+ ?"
			+ " WHERE ECARE_NO = ? AND RESULT_SEQ = ? ";
	/**
	 * getSendUpdateInfo turns a count of zero into true, meaning no log row of that campaign and
	 * RESULT_SEQ still holds ERROR_CD '010'.
	 */
	private final String m_sNvsendlogSelectQuery2 = " SELECT COUNT(*)"
			+ " FROM NVSENDLOG"
			+ " WHERE CAMPAIGN_NO = ? AND RESULT_SEQ = ? AND ERROR_CD ='010'";
	private final String m_sNvecaresendlogSelectQuery2 = " SELECT COUNT(*)"
			+ " FROM NVECARESENDLOG"
			+ " WHERE ECARE_NO = ? AND RESULT_SEQ = ? AND ERROR_CD ='010'";
	private final String m_sNvsendresultUpdateQuery2 = " UPDATE NVSENDRESULT"
			+ " SET LOG_STS = 'LE'"
			+ " WHERE CAMPAIGN_NO = ? AND RESULT_SEQ = ? ";
	private final String m_sNvecaresendresultUpdateQuery2 = " UPDATE NVECARESENDRESULT"
			+ " SET LOG_STS = 'LE'"
			+ " WHERE ECARE_NO = ? AND RESULT_SEQ = ? ";

	/**
	 * Opened by Conn.get in run and nulled after Conn.free. Every statement below is prepared on
	 * it, so no statement may outlive one run.
	 */
	iConnection connSelect = null;
	/**
	 * Each statement starts null, is prepared the first time a helper needs it, and is reused for
	 * later rows of the same doWork call. doWork's finally closes and nulls it, so the next call
	 * prepares it again on the current connection.
	 */
	iPreparedStatement pstmtResultSelect = null;
	iPreparedStatement pstmtNvsendlogSelectQuery = null;
	iPreparedStatement pstmtNvecaresendlogSelectQuery = null;
	iPreparedStatement pstmtNvtestsendlogSelectQuery = null;
	iPreparedStatement pstmtNvtestecaresendlogSelectQuery = null;
	iPreparedStatement pstmtNvsendlogUpdateQuery = null;
	iPreparedStatement pstmtNvecaresendlogUpdateQuery = null;
	iPreparedStatement pstmtNvtestsendlogUpdateQuery = null;
	iPreparedStatement pstmtNvtestecaresendlogUpdateQuery = null;
	iPreparedStatement pstmtNvsendresultUpdateQuery = null;
	iPreparedStatement pstmtNvecaresendresultUpdateQuery = null;
	iPreparedStatement pstmtNvsendresultUpdateQuery2 = null;
	iPreparedStatement pstmtNvecaresendresultUpdateQuery2 = null;
	iPreparedStatement pstmtNvsendlogSelectQuery2 = null;
	iPreparedStatement pstmtNvecaresendlogSelectQuery2 = null;
	/**
	 * The cursor of the main select. Because it and the statements are instance fields, one
	 * instance must not run doWork twice at the same time.
	 */
	iResultSet rs = null;
	/**
	 * Static, so the day scans run once per class load, shared by all instances. The flag is
	 * cleared only after both day scans return, so a failed first run repeats them.
	 */
	private static boolean isFirstRun = true;
	/**
	 * The last minute scanned, as a static yyyyMMddHHmm string. It stays null through the day-scan
	 * run, so the run after that takes the single-minute branch.
	 */
	private static String m_sLastRunTime = null;

	/**
	 * 기본생성자
	 */
	public SmsResultBatch() {
	} // end SmsResultBatch()

	/**
	 * 조회된 성공/실패 결과를 체크하여 error_cd 를 갱신시켜 준다.
	 */
	@Override
	public void run(ScrProperties context) throws Exception {

		try {

			logger.info(" * SmsResultBatch run");
			connSelect = Conn.get();
			// With autocommit off, doWork's per-row commit and rollback calls decide what
			// persists. Whatever is still pending is committed at the end of run, or rolled back
			// if run fails.
			connSelect.setAutoCommit(false);
			String worktime = "";
			Date nowDate = null;

			// The two day prefixes pick up results that arrived while the job was not running.
			if (isFirstRun) {
				Date _Today = new Date();
				Date _Yesterday = DateUtil.minusTime(_Today, "1", "0", "0", "0");

				// 이전날 + 오늘 : 재 시작시
				doWork(DateUtil.dateToString("yyyyMMdd", _Yesterday));
				doWork(DateUtil.dateToString("yyyyMMdd", _Today));

				isFirstRun = false;

			} else {
				nowDate = new Date();

				// The minute just finished is the unit of work. A run at 12:05 gives the prefix
				// for 12:04.
				worktime = DateUtil.dateToString("yyyyMMddHHmm", DateUtil.minusTime(nowDate, "0", "0", "1", "0"));

				// First minute-based run: scan one minute and remember it. Pending updates are
				// committed before the return.
				if (m_sLastRunTime == null) {
					// 현재실행시간 - 1분 실행
					// Until the scan succeeds the minute before worktime counts as the last one, so
					// a failed scan leaves a gap that the next run catches up.
					m_sLastRunTime = DateUtil.dateToString("yyyyMMddHHmm", DateUtil.minusTime(nowDate, "0", "0", "2", "0"));
					doWork(worktime);
					connSelect.commit();
					m_sLastRunTime = worktime;
					return;
				}
				// The stored string is parsed back and one minute is added, giving the next minute
				// that should be scanned.
				Date lastRunTime = DateUtil.stringToDate("yyyyMMddHHmm", m_sLastRunTime);
				Date lastRunTime2 = DateUtil.addTime(lastRunTime, "0", "0", "1", "0");

				// When runs are in step this matches. For example, last minute 12:03 and a run at
				// 12:05: worktime is 12:04, which equals 12:03 plus one minute, so only that
				// minute is scanned.
				if (worktime.startsWith(DateUtil.dateToString("yyyyMMddHHmm", lastRunTime2))) {
					// 변경된 마지막실행작업시간 == 현재실행시간 - 1분 일때 하나씩
					doWork(worktime); // 1분 전일때 1분간
					m_sLastRunTime = worktime;

				} else {
					// 변경된 마지막실행작업시간 != 현재실행시간 - 1분 일때 1시간
					// Earlier hours since the last processed minute are scanned first.
					Date scanHour = lastRunTime2;
					// The yyyyMMddHH strings are fixed-width with the most significant field
					// first, so string order is time order. Example: last minute 10:30 and a run
					// at 12:05 give lastRunTime2 10:31. The loop scans hours 10 and 11, then the
					// lines below scan hour 12 and minute 12:04. A second run within the same
					// minute also lands here: lastRunTime2 is in the current hour, so the loop is
					// skipped and the whole current hour is rescanned.
					while (DateUtil.dateToString("yyyyMMddHH", scanHour).compareTo(DateUtil.dateToString("yyyyMMddHH", nowDate)) < 0) {
						doWork(DateUtil.dateToString("yyyyMMddHH", scanHour));
						scanHour = DateUtil.addTime(scanHour, "0", "1", "0", "0");
					}
					// The hour prefix also covers minutes after worktime, up to the current time.
					// Rows read twice are skipped in doWork when their log already holds the
					// converted code.
					doWork(DateUtil.dateToString("yyyyMMddHH", nowDate));
					doWork(worktime);
					// This runs only after every scan has returned. If doWork throws, the field is
					// not advanced, and the next run starts again from the old minute.
					m_sLastRunTime = worktime;
				}
			}
			connSelect.commit();
		} catch (Exception e) {
			// The rollback reaches only changes not yet committed. Rows that doWork committed
			// earlier in the failed scan stay written.
			try {
				if (connSelect != null)
					connSelect.rollback();
			} catch (SQLException e1) {
				logger.error(e1.getMessage(), e1);
			}
			logger.error(new StringBuilder("[SmsResultBatch][inspect] ").append(e.toString()).toString(), e);
			logger.error(e.getMessage(), e);
		} finally {
			try {
				// Any error while freeing the connection is ignored, and the field is nulled
				// either way.
				Conn.free(connSelect);
			} catch (Exception e) {
			} finally {
				connSelect = null;
			}
			connSelect = null;
		}
	} // end run(ScrProperties context)

	/**
	 * SMS DataBase를 조회하여 해당건의 발송로그 결과를 갱신해 준다.
	 * 
	 */
	public void doWork(String searchReportingTime) {

		// searchReportingTime is a send-time prefix for a day, an hour or a minute. A failure
		// inside one row only adds to lFailCount. A failure of the select itself is rethrown, so
		// run rolls back and keeps its window state.
		long lSelectTotalCount = 0; // 조회된 데이터의 총개수
		long lSuccessCount = 0; // 처리된 건수
		long lFailCount = 0; // 처리 실패건수

		long lResultUpdateSuccessCount = 0;
		long lWorkNoneCount = 0;
		long lSendResultUpdateCount = 0;

		long lSendSuccessCount = 0;
		long lSendFailCount = 0;

		String sTmp = null;

		try {
			pstmtResultSelect = connSelect.prepareStatement(m_sResultSelectQuery);
			pstmtResultSelect.setString(1, searchReportingTime + "%");
			pstmtResultSelect.setString(2, searchReportingTime + "%");

			logger.debug(pstmtResultSelect.toString());

			rs = pstmtResultSelect.executeQuery();

			while (rs.next()) {
				try {
					lSelectTotalCount++;

					int itemp = 0;

					String msgid = rs.getString("MSG_ID");
					String error_cd = rs.getString("SERVICE_STATUS");
					String trans_date = rs.getString("DONE_DATE");

					// When DONE_DATE is empty, SM_SEND_TIME serves as the completion time.
					// sendlogUpdate later splits this value into date and time.
					if (trans_date == null || trans_date.length() == 0) {
						
						trans_date = rs.getString("SM_SEND_TIME");
					}
					
					// Rows with RESULT "1" count toward the total but not the send tallies. A null
					// RESULT throws here and is counted in lFailCount, as is a null SERVICE_STATUS
					// on the next check.
					if(rs.getString("RESULT").equals("1")) {
						continue;
					}

					// The tallies use the raw SERVICE_STATUS and are taken before the log lookup,
					// so they include messages that have no log row.
					if (error_cd.equals(SUCCESS_CODE)) {
						lSendSuccessCount++;
					} else if (error_cd.length() > 0) {
						if (!error_cd.equals(SUCCESS_CODE)) {
							lSendFailCount++;
						}
					}

                    sTmp = getSendInfo(msgid);

                    // A message found in none of the four tables, or a lookup that threw, is
                    // logged and skipped, not counted as a failure.
                    if (sTmp == null) {
                        logger.info("sendlog is not found msgkey :" + msgid);
                        continue;
                    }

                    // Fields: [0] C or E, [1] R or T, [2] campaign or ecare number, [3]
                    // RESULT_SEQ, [4] LIST_SEQ, [5] SID, [6] CUSTOMER_KEY, [7] ERROR_CD. split
                    // drops the empty string after the final tab. A null column arrives as the
                    // text "null". An empty ERROR_CD leaves only seven fields, so reading asTmp[7]
                    // throws and the row counts as failed.
                    String[] asTmp = sTmp.split("\t");

                    // The log stores converted codes, so the conversion must happen before the
                    // comparison.
                    error_cd = getConverErrorCd(error_cd);    
                    
					// Skipping rows whose log already holds this code is what keeps the
					// overlapping day, hour and minute scans from touching logs and counters
					// again. A different later code for the same message is written again and
					// counted again.
					if (error_cd.equals(asTmp[7])) {
						logger.info("sendlog already update :" + msgid);
						continue;
					}
					
					// NVSENDLOG 갱신
					itemp = sendlogUpdate(asTmp[0].equalsIgnoreCase("C"), asTmp[1].equalsIgnoreCase("R"), msgid,
							error_cd, trans_date);
					
					// itemp is 0 when no log row matched and -1 when the update threw. In both
					// cases nothing is committed or rolled back here.
					if (itemp > 0) {

						// Only real sends touch the result tables. Test rows go straight to the
						// commit once the log update succeeds. A non-numeric asTmp[2] or [3], such
						// as "null", throws, the row counts as failed, and its log update stays
						// pending on the connection.
						if (asTmp[1].equalsIgnoreCase("R")) {
							// NVSENDRESULT_xxx 갱신
							itemp = NvsendresultUpdate(asTmp[0].equalsIgnoreCase("C"), Long.parseLong(asTmp[2]),
									Long.parseLong(asTmp[3]), error_cd);
						}

						if (itemp > 0) {
							lSuccessCount++;
							connSelect.commit();
						} else {
							// The counter update failed or matched no row, so the log change is
							// undone and a later scan can handle the row again.
							connSelect.rollback();
						}
					}

					// This runs for every real row, whether or not the update above changed
					// anything. When no row of that campaign and RESULT_SEQ still has ERROR_CD
					// '010', the result row is marked LOG_STS 'LE'. That update is committed at once.
					if (asTmp[1].equalsIgnoreCase("R")) {
						if (getSendUpdateInfo(asTmp[0].equalsIgnoreCase("C"), Long.parseLong(asTmp[2]),
								Long.parseLong(asTmp[3]))) {
							// NVSENDRESULT_xxx LOG_STS 갱신
							NvsendresultUpdate2(asTmp[0].equalsIgnoreCase("C"), Long.parseLong(asTmp[2]),
									Long.parseLong(asTmp[3]));
							connSelect.commit();
						}
					}

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					lFailCount++;
				}

			}

			// The summary is logged only when the select returned at least one row.
			if (lSelectTotalCount == 0) {
				logger.info(DateUtil.dateToString("yyyyMMddHHmmss", new Date()) + " [ResultAgentScheduler][doWork] select none data ");
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("---------------------ResultAgentScheduler END----------------------").append("\n");
				sb.append(" Result Update Count          : ").append(lResultUpdateSuccessCount).append("\n");
				sb.append(" Send Success Count           : ").append(lSendSuccessCount).append("\n");
				sb.append(" Send Fail Count              : ").append(lSendFailCount).append("\n");
				sb.append("-----------------------------------------------------------").append("\n");
				sb.append(" Work none Count              : ").append(lWorkNoneCount).append("\n");
				sb.append(" SendResult Update Count      : ").append(lSendResultUpdateCount).append("\n");
				sb.append(" Success Count                : ").append(lSuccessCount).append("\n");
				sb.append(" Fail Count                   : ").append(lFailCount).append("\n");
				sb.append(" Select Total Count           : ").append(lSelectTotalCount).append("\n");
				sb.append("-----------------------------------------------------------").append("\n");

				logger.info(sb.toString());
				sb.setLength(0);
				sb = null;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Wrapping the error lets it reach run's catch, which rolls back and leaves
			// m_sLastRunTime unchanged.
			throw new RuntimeException(ex);
		} finally {

			// Everything is closed and nulled because the next doWork may run on a different
			// connection, after run has freed this one.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				} finally {
					rs = null;
				}
			}

			if (pstmtResultSelect != null) {
				try {
					pstmtResultSelect.close();
				} catch (Exception e) {
				} finally {
					pstmtResultSelect = null;
				}
			}

			if (pstmtNvsendlogUpdateQuery != null) {
				try {
					pstmtNvsendlogUpdateQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvsendlogUpdateQuery = null;
				}
			}

			if (pstmtNvecaresendlogUpdateQuery != null) {
				try {
					pstmtNvecaresendlogUpdateQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvecaresendlogUpdateQuery = null;
				}
			}

			if (pstmtNvtestsendlogUpdateQuery != null) {
				try {
					pstmtNvtestsendlogUpdateQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvtestsendlogUpdateQuery = null;
				}
			}

			if (pstmtNvtestecaresendlogUpdateQuery != null) {
				try {
					pstmtNvtestecaresendlogUpdateQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvtestecaresendlogUpdateQuery = null;
				}
			}

			if (pstmtNvsendresultUpdateQuery != null) {
				try {
					pstmtNvsendresultUpdateQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvsendresultUpdateQuery = null;
				}
			}

			if (pstmtNvecaresendresultUpdateQuery != null) {
				try {
					pstmtNvecaresendresultUpdateQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvecaresendresultUpdateQuery = null;
				}
			}

			if (pstmtNvsendlogSelectQuery != null) {
				try {
					pstmtNvsendlogSelectQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvsendlogSelectQuery = null;
				}
			}
			if (pstmtNvecaresendlogSelectQuery != null) {
				try {
					pstmtNvecaresendlogSelectQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvecaresendlogSelectQuery = null;
				}
			}
			if (pstmtNvtestsendlogSelectQuery != null) {
				try {
					pstmtNvtestsendlogSelectQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvtestsendlogSelectQuery = null;
				}
			}
			if (pstmtNvtestecaresendlogSelectQuery != null) {
				try {
					pstmtNvtestecaresendlogSelectQuery.close();
				} catch (Exception e) {
				} finally {
					pstmtNvtestecaresendlogSelectQuery = null;
				}
			}

			if (pstmtNvsendresultUpdateQuery2 != null) {
				try {
					pstmtNvsendresultUpdateQuery2.close();
				} catch (Exception e) {
				} finally {
					pstmtNvsendresultUpdateQuery2 = null;
				}
			}

			if (pstmtNvecaresendresultUpdateQuery2 != null) {
				try {
					pstmtNvecaresendresultUpdateQuery2.close();
				} catch (Exception e) {
				} finally {
					pstmtNvecaresendresultUpdateQuery2 = null;
				}
			}

			if (pstmtNvsendlogSelectQuery2 != null) {
				try {
					pstmtNvsendlogSelectQuery2.close();
				} catch (Exception e) {
				} finally {
					pstmtNvsendlogSelectQuery2 = null;
				}
			}
			if (pstmtNvecaresendlogSelectQuery2 != null) {
				try {
					pstmtNvecaresendlogSelectQuery2.close();
				} catch (Exception e) {
				} finally {
					pstmtNvecaresendlogSelectQuery2 = null;
				}
			}
		}

	} // end doWork(String searchReportingTime)
	
	/**
	 * Looks up the message key in four tables in a fixed order; the first hit wins. The result is
	 * a tab-joined record: two tag fields, then the six selected columns. Returns null when no
	 * table matches or a query throws.
	 */
	private String getSendInfo(String msgid) {
        StringBuffer sb = new StringBuffer();
        iResultSet irs = null;
        try {
            if (pstmtNvsendlogSelectQuery == null) {
                pstmtNvsendlogSelectQuery = connSelect.prepareStatement(m_sNvsendlogSelectQuery);
            }
            pstmtNvsendlogSelectQuery.setString(1, msgid);
            iResultSet sendlogRs = pstmtNvsendlogSelectQuery.executeQuery();

            if (sendlogRs.next()) {
                // C/E and R/T are the tags that doWork turns into the isEm and isReal flags.
                sb.append("C").append("\t")
                   .append("R").append("\t")
                   .append(sendlogRs.getString("CAMPAIGN_NO")).append("\t")
                   .append(sendlogRs.getString("RESULT_SEQ")).append("\t")
                   .append(sendlogRs.getString("LIST_SEQ")).append("\t")
                   .append(sendlogRs.getString("SID")).append("\t")
                   .append(sendlogRs.getString("CUSTOMER_KEY")).append("\t")
                   .append(sendlogRs.getString("ERROR_CD")).append("\t");
                return sb.toString();
            }

            if (pstmtNvecaresendlogSelectQuery == null) {
                pstmtNvecaresendlogSelectQuery = connSelect.prepareStatement(m_sNvecaresendlogSelectQuery);
            }
            pstmtNvecaresendlogSelectQuery.setString(1, msgid);
            iResultSet ecareSendlogRs = pstmtNvecaresendlogSelectQuery.executeQuery();

            if (ecareSendlogRs.next()) {
                sb.append("E").append("\t")
                   .append("R").append("\t")
                   .append(ecareSendlogRs.getString("ECARE_NO")).append("\t")
                   .append(ecareSendlogRs.getString("RESULT_SEQ")).append("\t")
                   .append(ecareSendlogRs.getString("LIST_SEQ")).append("\t")
                   .append(ecareSendlogRs.getString("SID")).append("\t")
                   .append(ecareSendlogRs.getString("CUSTOMER_KEY")).append("\t")
                   .append(ecareSendlogRs.getString("ERROR_CD")).append("\t");
                return sb.toString();
            }

            if (pstmtNvtestsendlogSelectQuery == null) {
                pstmtNvtestsendlogSelectQuery = connSelect.prepareStatement(m_sNvtestsendlogSelectQuery);
            }
            pstmtNvtestsendlogSelectQuery.setString(1, msgid);
            iResultSet testSendlogRs = pstmtNvtestsendlogSelectQuery.executeQuery();

            if (testSendlogRs.next()) {
                sb.append("C").append("\t")
                   .append("T").append("\t")
                   .append(testSendlogRs.getString("CAMPAIGN_NO")).append("\t")
                   .append(testSendlogRs.getString("RESULT_SEQ")).append("\t")
                   .append(testSendlogRs.getString("LIST_SEQ")).append("\t")
                   .append(testSendlogRs.getString("SID")).append("\t")
                   .append(testSendlogRs.getString("CUSTOMER_KEY")).append("\t")
                   .append(testSendlogRs.getString("ERROR_CD")).append("\t");
                return sb.toString();
            }

            if (pstmtNvtestecaresendlogSelectQuery == null) {
                pstmtNvtestecaresendlogSelectQuery = connSelect.prepareStatement(m_sNvtestecaresendlogSelectQuery);
            }
            pstmtNvtestecaresendlogSelectQuery.setString(1, msgid);
            iResultSet testEcareSendlogRs = pstmtNvtestecaresendlogSelectQuery.executeQuery();

            if (testEcareSendlogRs.next()) {
                sb.append("E").append("\t")
                   .append("T").append("\t")
                   .append(testEcareSendlogRs.getString("ECARE_NO")).append("\t")
                   .append(testEcareSendlogRs.getString("RESULT_SEQ")).append("\t")
                   .append(testEcareSendlogRs.getString("LIST_SEQ")).append("\t")
                   .append(testEcareSendlogRs.getString("SID")).append("\t")
                   .append(testEcareSendlogRs.getString("CUSTOMER_KEY")).append("\t")
                   .append(testEcareSendlogRs.getString("ERROR_CD")).append("\t");
                return sb.toString();
            }

            return null;
        } catch (Exception ex) {
            logger.error(new StringBuilder("[ResultAgentScheduler][NvsendlogInsert] ").append(ex.toString()).toString(), ex);
            logger.error(ex.getMessage(), ex);
        } finally {
            sb.setLength(0);
            sb = null;
        }
        return null;
    }

	/**
	 * Chooses one of four tables from the two tags and returns the number of rows updated, or -1
	 * on error. Together the four branches cover every flag combination. The first eight
	 * characters of trans_date go to END_DT and the rest to END_TM, so a 14-character value splits
	 * 8/6. A null value, or one shorter than eight characters, throws and returns -1.
	 */
	public int sendlogUpdate(boolean isEm, boolean isReal, String message_key, String error_cd, String trans_date) {

		int rtn = -1;
		
		try {
			if (isEm && isReal) {

				if (pstmtNvsendlogUpdateQuery == null) {

					pstmtNvsendlogUpdateQuery = connSelect.prepareStatement(m_sNvsendlogUpdateQuery);
				}

				// The statement is reused across rows, so old bindings are cleared before the new
				// ones are set.
				pstmtNvsendlogUpdateQuery.clearParameters();
				pstmtNvsendlogUpdateQuery.setString(1, error_cd);
				pstmtNvsendlogUpdateQuery.setString(2, trans_date.substring(0, 8));
				pstmtNvsendlogUpdateQuery.setString(3, trans_date.substring(8));

				pstmtNvsendlogUpdateQuery.setString(4, message_key);
				rtn = pstmtNvsendlogUpdateQuery.executeUpdate();

				logger.debug(pstmtNvsendlogUpdateQuery.toString());

			} else if (isEm && !isReal) {

				if (pstmtNvtestsendlogUpdateQuery == null) {

					pstmtNvtestsendlogUpdateQuery = connSelect.prepareStatement(m_sNvtestsendlogUpdateQuery);
				}

				pstmtNvtestsendlogUpdateQuery.clearParameters();
				pstmtNvtestsendlogUpdateQuery.setString(1, error_cd);
				pstmtNvtestsendlogUpdateQuery.setString(2, trans_date.substring(0, 8));
				pstmtNvtestsendlogUpdateQuery.setString(3, trans_date.substring(8));

				pstmtNvtestsendlogUpdateQuery.setString(4, message_key);
				rtn = pstmtNvtestsendlogUpdateQuery.executeUpdate();

				logger.debug(pstmtNvtestsendlogUpdateQuery.toString());

			} else if (!isEm && isReal) {

				if (pstmtNvecaresendlogUpdateQuery == null) {

					pstmtNvecaresendlogUpdateQuery = connSelect.prepareStatement(m_sNvecaresendlogUpdateQuery);
				}

				pstmtNvecaresendlogUpdateQuery.clearParameters();
				pstmtNvecaresendlogUpdateQuery.setString(1, error_cd);
				pstmtNvecaresendlogUpdateQuery.setString(2, trans_date.substring(0, 8));
				pstmtNvecaresendlogUpdateQuery.setString(3, trans_date.substring(8));

				pstmtNvecaresendlogUpdateQuery.setString(4, message_key);
				rtn = pstmtNvecaresendlogUpdateQuery.executeUpdate();

				logger.debug(pstmtNvecaresendlogUpdateQuery.toString());

			} else if (!isEm && !isReal) {

				if (pstmtNvtestecaresendlogUpdateQuery == null) {

					pstmtNvtestecaresendlogUpdateQuery = connSelect.prepareStatement(m_sNvtestecaresendlogUpdateQuery);
				}

				pstmtNvtestecaresendlogUpdateQuery.clearParameters();
				pstmtNvtestecaresendlogUpdateQuery.setString(1, error_cd);
				pstmtNvtestecaresendlogUpdateQuery.setString(2, trans_date.substring(0, 8));
				pstmtNvtestecaresendlogUpdateQuery.setString(3, trans_date.substring(8));

				pstmtNvtestecaresendlogUpdateQuery.setString(4, message_key);
				rtn = pstmtNvtestecaresendlogUpdateQuery.executeUpdate();

				logger.debug(pstmtNvtestecaresendlogUpdateQuery.toString());
			}

		} catch (Exception ex) {
			logger.error(new StringBuilder("[ResultAgentScheduler][sendlogUpdate] ").append(ex.toString()).toString(), ex);
			logger.error(ex.getMessage(), ex);
			return -1;
		}
		return rtn;
	}

	/**
	 * Returns the number of result rows updated: 0 when the campaign and RESULT_SEQ match nothing,
	 * -1 on error. doWork commits only when this is above 0.
	 */
	public int NvsendresultUpdate(boolean isEm, long campaign_no, long result_seq, String error_cd) {

		int rtn = 0;
		
		try {
			if (isEm) {

				if (pstmtNvsendresultUpdateQuery == null) {

					pstmtNvsendresultUpdateQuery = connSelect.prepareStatement(m_sNvsendresultUpdateQuery);
				}

				pstmtNvsendresultUpdateQuery.clearParameters();
				// "250" is what getConverErrorCd makes of SUCCESS_CODE. For "250" the bindings are
				// SUCCESS_CNT +1 and ETC_EXCEPT_CNT +0; any other code gives +0 and +1.
				pstmtNvsendresultUpdateQuery.setLong(1, error_cd.equalsIgnoreCase("250") ? 1 : 0);
				pstmtNvsendresultUpdateQuery.setLong(2, error_cd.equalsIgnoreCase("250") ? 0 : 1);

				pstmtNvsendresultUpdateQuery.setLong(3, campaign_no);
				pstmtNvsendresultUpdateQuery.setLong(4, result_seq);

				rtn = pstmtNvsendresultUpdateQuery.executeUpdate();
				logger.debug(pstmtNvsendresultUpdateQuery.toString());

			} else {

				if (pstmtNvecaresendresultUpdateQuery == null) {

					pstmtNvecaresendresultUpdateQuery = connSelect.prepareStatement(m_sNvecaresendresultUpdateQuery);
				}

				pstmtNvecaresendresultUpdateQuery.clearParameters();
				pstmtNvecaresendresultUpdateQuery.setLong(1, error_cd.equalsIgnoreCase("250") ? 1 : 0);
				pstmtNvecaresendresultUpdateQuery.setLong(2, error_cd.equalsIgnoreCase("250") ? 0 : 1);

				pstmtNvecaresendresultUpdateQuery.setLong(3, campaign_no);
				pstmtNvecaresendresultUpdateQuery.setLong(4, result_seq);

				rtn = pstmtNvecaresendresultUpdateQuery.executeUpdate();
				logger.debug(pstmtNvecaresendresultUpdateQuery.toString());
			}

		} catch (Exception ex) {
			logger.error(new StringBuilder("[ResultAgentScheduler][NvsendresultUpdate] ").append(ex.toString()).toString(), ex);
			logger.error(ex.getMessage(), ex);
			return -1;
		}

		return rtn;
	}

	/**
	 * True only when the count is zero. A positive count, no returned row, or a query error all
	 * give false, so an error never leads to the LE update.
	 */
	private boolean getSendUpdateInfo(boolean isEm, long campaign_no, long result_seq) {
		StringBuffer sb = new StringBuffer();

		iResultSet irs = null;

		try {
			if (isEm) {
				if (pstmtNvsendlogSelectQuery2 == null) {

					pstmtNvsendlogSelectQuery2 = connSelect.prepareStatement(m_sNvsendlogSelectQuery2);
				}
				// No clearParameters here; both parameters are bound on every call, which replaces
				// the old values.
				pstmtNvsendlogSelectQuery2.setLong(1, campaign_no);
				pstmtNvsendlogSelectQuery2.setLong(2, result_seq);

				irs = pstmtNvsendlogSelectQuery2.executeQuery();

				if (irs.next()) {
					return irs.getLong(1) == 0;
				}
				return false;

			} else {
				if (pstmtNvecaresendlogSelectQuery2 == null) {

					pstmtNvecaresendlogSelectQuery2 = connSelect.prepareStatement(m_sNvecaresendlogSelectQuery2);
				}
				pstmtNvecaresendlogSelectQuery2.setLong(1, campaign_no);
				pstmtNvecaresendlogSelectQuery2.setLong(2, result_seq);

				irs = pstmtNvecaresendlogSelectQuery2.executeQuery();

				if (irs.next()) {
					return irs.getLong(1) == 0;
				}
				return false;

			}

		} catch (Exception ex) {
			logger.error(new StringBuilder("[ResultAgentScheduler][getSendUpdateInfo] ").append(ex.toString()).toString(), ex);
			logger.error(ex.getMessage(), ex);
		} finally {
			sb.setLength(0);
			sb = null;
		}
		return false;
	}

	/**
	 * Returns the number of rows updated, or -1 on error. doWork ignores the value and commits.
	 */
	public int NvsendresultUpdate2(boolean isEm, long campaign_no, long result_seq) {

		int rtn = 0;
		
		try {
			if (isEm) {

				if (pstmtNvsendresultUpdateQuery2 == null) {

					pstmtNvsendresultUpdateQuery2 = connSelect.prepareStatement(m_sNvsendresultUpdateQuery2);
				}

				pstmtNvsendresultUpdateQuery2.clearParameters();
				
				pstmtNvsendresultUpdateQuery2.setLong(1, campaign_no);
				pstmtNvsendresultUpdateQuery2.setLong(2, result_seq);
				
				rtn = pstmtNvsendresultUpdateQuery2.executeUpdate();
				logger.debug(pstmtNvsendresultUpdateQuery2.toString());

			} else {

				if (pstmtNvecaresendresultUpdateQuery2 == null) {

					pstmtNvecaresendresultUpdateQuery2 = connSelect.prepareStatement(m_sNvecaresendresultUpdateQuery2);
				}

				pstmtNvecaresendresultUpdateQuery2.clearParameters();
				
				pstmtNvecaresendresultUpdateQuery2.setLong(1, campaign_no);
				pstmtNvecaresendresultUpdateQuery2.setLong(2, result_seq);

				rtn = pstmtNvecaresendresultUpdateQuery2.executeUpdate();
				logger.debug(pstmtNvecaresendresultUpdateQuery2.toString());
			}

		} catch (Exception ex) {
			logger.error(new StringBuilder("[ResultAgentScheduler][NvsendresultUpdate2] ").append(ex.toString()).toString(), ex);
			logger.error(ex.getMessage(), ex);
			return -1;
		}

		return rtn;
	}

	/**
	 * Maps SMS status codes to send-log codes; any code not listed becomes "888". A null input
	 * throws, which doWork's per-row catch counts as a failure.
	 */
	public String getConverErrorCd(String error_code) {
		String error_cd = "888";

		if (error_code.equals("1000")) {
			error_cd = "250";
		} else if (error_code.equals("2000")) {
			error_cd = "888";
		} else if (error_code.equals("2100") || error_code.equals("2200")) {
			error_cd = "800";
		} else if (error_code.equals("3000")) {
			error_cd = "888";
		} else if (error_code.equals("3100") || error_code.equals("3101")) {
			error_cd = "601";
		} else if (error_code.equals("5008")) {
			error_cd = "888";
		} else if (error_code.startsWith("500")) {
			error_cd = "550";
		}

		return error_cd;
	}
}
