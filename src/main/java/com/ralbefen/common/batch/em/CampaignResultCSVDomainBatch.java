/*
 * Exports per-domain CSV files of campaign send logs. run picks campaigns from NVCAMPAIGN joined
 * to NVSENDRESULT and marks each one's send results DD. Once the result set and statement are
 * closed, it calls makeFile for each campaign, which writes one file per top domain and registers
 * each file through closeFile; the campaign is then marked DF. The select connection carries the
 * file registrations, committed once per campaign, and the update connection carries the status
 * changes, which updateNVSENDRESULT commits on every call. Failures are logged and rolled back
 * rather than rethrown.
 */
package com.ralbefen.common.batch.em;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.Util;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CampaignResultCSVDomainBatch implements Batch {
	
	public static Logger logger = Logger.getLogger(CampaignResultBatch.class);

	public CampaignResultCSVDomainBatch() {
	}

	public void run(ScrProperties context) throws Exception {
		logger.info(" * CampaignResultCSVDomainBatch run.");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		// batch.file.dir is the root under which makeFile builds createDt/em/campaignNo
		// directories; _report.start.date is spliced into the default query as a string literal
		// compared with SENDSTART_DT.
		String sMakeFilePath = (String) context.get("batch.file.dir");
		String sReportStartDate = (String) context.get("_report.start.date");

		int iRequestCampaignNo = -1;
		String m_sCheckQuery = null;

		// A non-numeric request.campaign.no makes parseInt throw before any connection is taken,
		// so run ends with a NumberFormatException instead of logging it.
		if (context.get("request.campaign.no") != null) {
			iRequestCampaignNo = Integer.parseInt((String) context
					.get("request.campaign.no"));
		}

		if (iRequestCampaignNo == -1) {
			// Picks campaigns in state E started on or after the report date whose send results
			// are DE or FE with result XE or XO; the ascending order keeps each campaign's rows
			// together for the skip in the loop below.
			m_sCheckQuery = new StringBuffer()
					.append("SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE FROM NVCAMPAIGN A, NVSENDRESULT B ")
					.append(" WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
					.append("   AND A.SENDSTART_DT >= '")
					.append(sReportStartDate)
					.append("' ")
					.append("   AND A.CAMPAIGN_STS = 'E' ")
					.append("   AND (B.LOG_STS IN ('DE', 'FE') ")
					.append("   AND B.RESULT_STS in ('XE', 'XO')) ORDER BY A.CAMPAIGN_NO ASC ")
					.toString();
		} else {
			// A requested campaign is taken whatever its status or start date; every row then has
			// the same number, so the loop's skip collapses them without an ORDER BY.
			m_sCheckQuery = new StringBuffer()
					.append(
							"SELECT A.CAMPAIGN_NO, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ")
					.append("  FROM NVCAMPAIGN A, NVSENDRESULT B ")
					.append(" WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
					.append("   AND A.CAMPAIGN_NO = ")
					.append(iRequestCampaignNo).toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;

		int iCampaignNo;
		String sChannelType, sCreateDt;
		ArrayList<CampaignDto> m_alCampaignDtos = new ArrayList<CampaignDto>();

		try {

			connSelect = Conn.get();
			connUpdate = Conn.get();

			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);

			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);

			logger.info(pstmtSelect.toString());

			rsSelect = pstmtSelect.executeQuery();

			iCampaignNo = -1;
			sChannelType = "M";
			sCreateDt = null;

			// The join yields one row per matching NVSENDRESULT row; rows come ordered by
			// campaign, so repeated rows of a campaign are skipped. DD is committed at once by
			// updateNVSENDRESULT and survives a later rollback.
			while (rsSelect.next()) {

				// Example: rows 1001, 1001, 1002 give one DD update and one CampaignDto each for
				// 1001 and 1002.
				int iRowCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				if (iRowCampaignNo == iCampaignNo) {
					continue;
				}
				iCampaignNo = iRowCampaignNo;
				sChannelType = rsSelect.getString("CHANNEL_TYPE");
				sCreateDt = rsSelect.getString("CREATE_DT");

				updateNVSENDRESULT(connUpdate, iCampaignNo, "DD");

				m_alCampaignDtos
						.add(new CampaignDto(iCampaignNo, sChannelType,
								sCreateDt));
			}

			// The cursor and statement are closed before makeFile runs its own query on
			// connSelect; the closes in the outer finally then hit null and their exceptions are
			// swallowed.
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception ex) {
				rsSelect = null;
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			} catch (Exception ex) {
				pstmtSelect = null;
			} finally {
				pstmtSelect = null;
			}

			// Campaigns are exported in the order first seen; an exception in any of them jumps to
			// the outer catch, so the remaining campaigns keep DD and get no files in this run.
			for (int i = 0; i < m_alCampaignDtos.size(); i++) {
				CampaignDto dto = m_alCampaignDtos.get(i);

				iCampaignNo = dto.getNo();
				sChannelType = dto.getChannelType();
				sCreateDt = dto.getCreateDt();

				makeFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType,
						sCreateDt);

				// The file registrations are committed before DF, so a later failure cannot roll
				// them back.
				connSelect.commit();
				updateNVSENDRESULT(connUpdate, iCampaignNo, "DF");

				logger
						.info("[CampaignResultCSVDomainBatch] CampaignNo "
								+ iCampaignNo + " completed");
			}

			// The update connection has already been committed by each status update, so these
			// commits close out whatever work is left.
			connSelect.commit();
			connUpdate.commit();

			logger.info(" * CampaignResultCSVDomainBatch end.");
		} catch (Exception ex) {
			// Rollback reaches only uncommitted work: the DD and DF updates and the registrations
			// of finished campaigns stay, and only the failing campaign's pending registrations
			// are undone. The exception is logged, not rethrown, so run returns normally.
			try {
				if (connSelect != null)
					connSelect.rollback();
			} catch (SQLException se) {
				logger.error(se.getMessage());
			}
			try {
				if (connUpdate != null)
					connUpdate.rollback();
			} catch (SQLException se) {
				logger.error(se.getMessage());
			}

			logger.error(ex.getMessage(), ex);
		} finally {
			m_alCampaignDtos = null;
			m_sCheckQuery = null;
			try {
				rsSelect.close();
				rsSelect = null;
			} catch (Exception ex) {
				rsSelect = null;
			} finally {
				rsSelect = null;
			}
			try {
				pstmtSelect.close();
				pstmtSelect = null;
			} catch (Exception ex) {
				pstmtSelect = null;
			} finally {
				pstmtSelect = null;
			}

			try {
				Conn.free(connSelect);
				connSelect = null;
			} catch (Exception ex) {
				connSelect = null;
			} finally {
				connSelect = null;
			}
			try {
				Conn.free(connUpdate);
				connUpdate = null;
			} catch (Exception ex) {
				connUpdate = null;
			} finally {
				connUpdate = null;
			}
		}
	}

	/**
	 * Sets LOG_STS on every NVSENDRESULT row of the campaign and returns how many rows changed.
	 * The finally block commits whether or not the update succeeded and swallows any commit error,
	 * so the new status, with any other pending work on _con, is durable when this returns.
	 */
	public int updateNVSENDRESULT(iConnection _con, int _iCampaignNo,
			String status) throws SQLException {

		iPreparedStatement pstmt = null;

		int cnt = 0;
		try {
			pstmt = _con.prepareStatement("UPDATE NVSENDRESULT " + "SET "
					+ "LOG_STS='" + status + "'" + " WHERE "
					+ "CAMPAIGN_NO=?");

			pstmt.setInt(1, _iCampaignNo);

			cnt = pstmt.executeUpdate();

		} finally {
			try {
				_con.commit();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
			pstmt = null;
			_con = null;
		}
		return cnt;
	}

	/**
	 * Writes one CSV per top domain (NVTOPDOMAIN) of the campaign's send log under
	 * dir/createDt/em/campaignNo, e.g. 1001/1001_NAVER.COM_domain.csv, and records each file in
	 * NVCAMPAIGNTARGETFILE as type D, as EBillScheduleResultCSVDomainBatch does for bills.
	 */
	public void makeFile(iConnection _con, String _sFileDirPath, int _iCampaignNo,
			String _channelType, String _sCreateDt) throws Exception {

		// Grouping by every selected column collapses identical send-log rows into one line.
		// Ordering by SEND_DOMAIN keeps each domain's rows together, which the file switching
		// below relies on; SEND_DT and SEND_TM only order rows within a domain and are not
		// written.
		String sMakeMajorDomainLogQuery = new StringBuffer(
				" SELECT CAMPAIGN_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, CUSTOMER_KEY, ")
				.append("        CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM                  ")
				.append("   FROM NVSENDLOG                                                      ")
				.append("  WHERE CAMPAIGN_NO = ? AND SEND_DOMAIN IN (SELECT DOMAIN_NM FROM NVTOPDOMAIN) ")
				.append("  GROUP BY CAMPAIGN_NO, RESULT_SEQ, SEND_DOMAIN, ERROR_CD, CUSTOMER_KEY, ")
				.append("        CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM                  ")
				.append("  ORDER BY SEND_DOMAIN, SEND_DT, SEND_TM                               ")
				.toString();

		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		PrintWriter pwOut = null;
		File fFile = null;

		// If the directory cannot be made, the FileWriter below throws and makeFile passes the
		// exception to run.
		File fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator
				+ "em" + File.separator + _iCampaignNo);
		if (!fFilePath.exists()) {
			fFilePath.mkdirs();
		}

		try {
			pstmt = _con.prepareStatement(sMakeMajorDomainLogQuery);
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();

			String currentDomain = null;
			String prevDomain = null;

			// Example: domains A, A, B write two lines to 1001_A_domain.csv; on B that file is
			// closed and registered and 1001_B_domain.csv is opened. On the first row pwOut is
			// still null, so closeFile does nothing.
			while (rs.next()) {
				currentDomain = rs.getString("SEND_DOMAIN");

				// 도메인이 바뀌면 이전 파일을 닫고 새 도메인 파일을 연다
				if (!currentDomain.equals(prevDomain)) {
					closeFile(_con, pwOut, fFile, _iCampaignNo, _channelType);
					fFile = new File(fFilePath, _iCampaignNo + "_" + currentDomain + "_domain.csv");
					// Append is false, so a rerun for the same campaign overwrites each domain
					// file instead of adding to it.
					pwOut = new PrintWriter(new FileWriter(fFile, false), true);
				}

				// Each line has seven comma-separated fields with no header and no quoting; nvl
				// turns null columns into empty fields because PrintWriter.write throws on a null
				// string.
				pwOut.write(rs.getString("CAMPAIGN_NO"));
				pwOut.write(",");
				pwOut.write(rs.getString("RESULT_SEQ"));
				pwOut.write(",");
				pwOut.write(rs.getString("SEND_DOMAIN"));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("ERROR_CD")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
				pwOut.println();
				pwOut.flush();

				prevDomain = currentDomain;
			}
			// Registers the last domain's file; when no rows match, pwOut is still null, so no
			// file is created or recorded. pwOut is then cleared so the finally block does not
			// close it again.
			closeFile(_con, pwOut, fFile, _iCampaignNo, _channelType);
			pwOut = null;
		} finally {
			sMakeMajorDomainLogQuery = null;
			if (pwOut != null) try { pwOut.close(); } catch (Exception ignored) {} pwOut = null;
			if (rs != null) try { rs.close(); } catch (Exception ignored) {} rs = null;
			if (pstmt != null) try { pstmt.close(); } catch (Exception ignored) {} pstmt = null;
			_con = null;
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Closes a finished domain file and records it; a failed insert is logged and the next
	 * domain file is still written.
	 */
	private void closeFile(iConnection _con, PrintWriter pwOut, File fFile, int _iCampaignNo,
			String _channelType) {
		// A null writer means no domain file has been opened yet, as on the first row.
		if (pwOut == null)
			return;
		// Closing first flushes the file, so the path is recorded only after its contents are
		// fully written.
		pwOut.close();
		try {
			// The insert joins the open transaction on the connection passed in; run commits it
			// after makeFile returns.
			Util.insertNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, "D", fFile.getAbsolutePath());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
}
