package com.ralbefen.common.batch.em;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Marks finished campaigns whose send results are logged DE or FE as DD, then runs makeFile for
 * each and marks it DF.
 */
public class CampaignResultCSVDomainBatch implements Batch {
	
	public static Logger logger = Logger.getLogger(CampaignResultBatch.class);

	public CampaignResultCSVDomainBatch() {
	}

	public void run(ScrProperties context) throws Exception {
		logger.info(" * CampaignResultCSVDomainBatch run.");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		String sMakeFilePath = (String) context.get("batch.file.dir");
		String sReportStartDate = (String) context.get("_report.start.date");

		// -1 means no campaign was requested. A request.campaign.no that is present but not an
		// integer throws before any connection is taken.
		int iRequestCampaignNo = -1;
		String m_sCheckQuery = null;

		if (context.get("request.campaign.no") != null) {
			iRequestCampaignNo = Integer.parseInt((String) context
					.get("request.campaign.no"));
		}

		if (iRequestCampaignNo == -1) {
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
			// A requested campaign skips the date, status and log-status filters, so it is
			// processed whatever state it is in.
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

			// The join yields one row per matching NVSENDRESULT row, so a campaign can be marked
			// and collected more than once. DD is committed at once by updateNVSENDRESULT and
			// survives a later rollback.
			while (rsSelect.next()) {

				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				sChannelType = rsSelect.getString("CHANNEL_TYPE");
				sCreateDt = rsSelect.getString("CREATE_DT");

				updateNVSENDRESULT(connUpdate, iCampaignNo, "DD");

				m_alCampaignDtos
						.add(new CampaignDto(iCampaignNo, sChannelType,
								sCreateDt));
			}

			// The select is fully read and closed before any file is made, so makeFile gets
			// connSelect with no open result set.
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

			for (int i = 0; i < m_alCampaignDtos.size(); i++) {
				CampaignDto dto = m_alCampaignDtos.get(i);

				iCampaignNo = dto.getNo();
				sCreateDt = dto.getCreateDt();

				// DF is written only after makeFile returns. An exception ends the loop and leaves
				// later campaigns at DD.
				makeFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType,
						sCreateDt);

				updateNVSENDRESULT(connUpdate, iCampaignNo, "DF");

				logger
						.info("[CampaignResultCSVDomainBatch] CampaignNo "
								+ iCampaignNo + " completed");
			}

			connSelect.commit();
			connUpdate.commit();

			logger.info(" * CampaignResultCSVDomainBatch end.");
		} catch (Exception ex) {
			// Rollback cannot undo the per-call commits in updateNVSENDRESULT. The error is
			// logged, not rethrown.
			try {
				connSelect.rollback();
			} catch (SQLException se) {
				logger.error(se.getMessage());
			}
			try {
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
	 * Sets LOG_STS on every NVSENDRESULT row of the campaign, commits the connection even when the
	 * update fails, and returns the row count.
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

	public void makeFile(iConnection _con, String _sFileDirPath, int _iCampaignNo,
			String _channelType, String _sCreateDt) throws Exception {
	}
}
