/*
 * Writes result CSV files for finished email campaigns, one file for successful sends and one for
 * failed sends. Campaigns come either from those whose send results are marked DE with result XE
 * or XO, or from one campaign number given in the context. `run` first reads every matching
 * campaign and marks its NVSENDRESULT rows FW. It then calls `makeFile` for each campaign and
 * marks it FE once its files are written. Two connections are used: `connSelect` for reading and
 * file registration, and `connUpdate` for status marks; both commit only at the very end.
 */
package com.ralbefen.common.batch.em.keb;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.bse.Conn;
import com.ralbefen.common.batch.Batch;
import com.ralbefen.common.batch.Util;
import com.ralbefen.common.batch.em.CampaignDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 업무 : 발송결과 csv 파일을 생성<br>
 * 로직 : 발송이 완료된 캠페인에 대해서 각각의 성공, 실패로그를 조회하여 csv 파일로 저장한다.<br>
 */
public class EdmResultBatch implements Batch {

	/** Logger instance */
	public static Logger logger = Logger.getLogger(EdmResultBatch.class);

	public void run(ScrProperties context) throws Exception {
		logger.info(" * EdmResultBatch run.");

		iConnection connSelect = null;
		iConnection connUpdate = null;
		// create file pre(batch.file.dir)/create_dt/em/campaign_no
		String sMakeFilePath = (String) context.get("batch.file.dir");
		String sEdmFilePath = (String) context.get("edm.file.dir");

		String sReportStartDate = (String) context.get("_report.start.date");
		// When this setting is false, only the success file is written and the fail file is
		// skipped, as the check further down shows.
		boolean bMakeSuccessFile = true; // 실패 내역 생성 여부
		try {
			// Any exception here, such as a missing or non-Boolean setting, is swallowed and
			// leaves the default true.
			bMakeSuccessFile = ((Boolean) context.get("_make.success.file")).booleanValue();
		} catch (Exception e) {
			// 설정 없으면 생성
		}

		int iRequestCampaignNo = -1;
		String m_sCheckQuery = null;
		if (context.get("request.campaign.no") != null) {
			// A non-numeric value throws NumberFormatException before the try block, so `run`
			// fails without touching the database.
			iRequestCampaignNo = Integer.parseInt((String) context.get("request.campaign.no"));
		}

		// Loop mode filters on campaign status E, the report start date and the DE/XE/XO result
		// state; batch mode filters only on the campaign number, so a requested campaign is
		// reported again whatever its state.
		if (iRequestCampaignNo == -1) {
			// loop mode (real mode)
			m_sCheckQuery = new StringBuffer().append("  SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE")
				.append(" FROM NVCAMPAIGN A, NVSENDRESULT B ").append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ")
				.append("\n   AND A.CAMPAIGN_STS = 'E' ").append("\n   AND A.SENDSTART_DT >= '").append(sReportStartDate)
				.append("' ").append("\n   AND (B.LOG_STS IN ('DE') AND B.RESULT_STS in ('XE', 'XO')) ")
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
		} else {
			// batch mode
			m_sCheckQuery = new StringBuffer()
				.append("SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ").append("  FROM NVCAMPAIGN A, NVSENDRESULT B ")
				.append(" WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ").append("   AND A.CAMPAIGN_NO = ").append(iRequestCampaignNo).toString();
		}

		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		iResultSet rsSmtpCd = null;

		int iCampaignNo = -1;
		String sChannelType = "M";
		String sCreateDt = null;
		String sCampaignNm = null;
		String sCampaignDesc = null;

		ArrayList<CampaignDto> m_alCampaignDtos = new ArrayList<CampaignDto>();

		try {
			// Autocommit is off on both connections, so nothing below is visible to others until
			// the commits at the end of the try block.
			connSelect = Conn.get();
			connUpdate = Conn.get();
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			logger.info(pstmtSelect.toString());
			rsSelect = pstmtSelect.executeQuery();

			///////////////////////////////////////////////////////
			// 1. search campaign , 처리중으로 상태를 FW변경
			// 1.1 FW : wait for FE
			// 1.2 FE : final end !!!
			///////////////////////////////////////////////////////
			while (rsSelect.next()) {
				// The FW mark goes through `connUpdate` while the cursor on `connSelect` is still
				// open.
				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				sChannelType = rsSelect.getString("CHANNEL_TYPE");
				sCreateDt = rsSelect.getString("CREATE_DT");
				sCampaignNm = rsSelect.getString("CAMPAIGN_NM");
				sCampaignDesc = rsSelect.getString("CAMPAIGN_DESC");
				// edm : set status
				updateNVSENDRESULT(connUpdate, iCampaignNo, "FW");
				m_alCampaignDtos.add(new CampaignDto(iCampaignNo, sChannelType, sCreateDt, sCampaignNm, sCampaignDesc));
			}
			// The cursor is closed before any file is made, because `makeFile` runs its own
			// queries on `connSelect`.
			rsSelect.close();
			rsSelect = null;
			pstmtSelect.close();
			pstmtSelect = null;

			for (int i = 0; i < m_alCampaignDtos.size(); i++) {
				CampaignDto dto = m_alCampaignDtos.get(i);
				iCampaignNo = dto.getNo();
				sCreateDt = dto.getCreateDt();
				// For card campaigns, `makeFile` writes this description into the CSV's second
				// column as the schedule number and uses it in the copied file's name.
				sCampaignDesc = dto.getCampaignDesc(); // edm schedule no
				sChannelType = dto.getChannelType();

				try {
					// 성공 결과 생성
					makeFile(connSelect, sMakeFilePath, sEdmFilePath, iCampaignNo, sChannelType, sCreateDt, true, sCampaignDesc);
					// 실패 결과 생성
					if (bMakeSuccessFile) {
						// Runs after the success file on purpose: the card copy appends for the
						// fail file and truncates for the success file, so this order leaves
						// success rows before fail rows.
						makeFile(connSelect, sMakeFilePath, sEdmFilePath, iCampaignNo, sChannelType, sCreateDt, false, sCampaignDesc);
					}
				} catch (IOException e) {
					// The campaign stays FW, so incomplete files are not marked final; the next
					// campaigns still run.
					logger.error("[EdmResultBatch] CampaignNo " + iCampaignNo + " files not made", e);
					continue;
				}
				// 작업이 완료 되었음
				updateNVSENDRESULT(connUpdate, iCampaignNo, "FE");
				// FE is set only when both files were made without an IOException.
				logger.info("[EdmResultBatch] CampaignNo " + iCampaignNo + " completed");
			}
			// The file registrations and the FW and FE marks commit together; a failure rolls
			// them all back, so the campaigns stay DE and are selected again.
			connSelect.commit();
			connUpdate.commit();
		} catch (Exception ex) {
			// Any non-IO failure, such as an SQLException from `makeFile` or from a status update,
			// ends the whole loop and rolls back every campaign's marks and registrations.
			try {
				if (connSelect != null) {
					connSelect.rollback();
				}
			} catch (SQLException se) {
				logger.error(se.getMessage());
			}
			try {
				if (connUpdate != null) {
					connUpdate.rollback();
				}
			} catch (SQLException se) {
				logger.error(se.getMessage());
			}
			logger.error(ex.getMessage(), ex);
		} finally {
			if (rsSelect != null) {
				try {
					rsSelect.close();
				} catch (Exception ex) {
				} finally {
					rsSelect = null;
				}
			}
			if (pstmtSelect != null) {
				try {
					pstmtSelect.close();
				} catch (Exception ex) {
				} finally {
					pstmtSelect = null;
				}
			}
			try {
				Conn.free(connSelect);
			} catch (Exception esConn) {
			} finally {
				connSelect = null;
			}
			try {
				Conn.free(connUpdate);
			} catch (Exception euConn) {
			} finally {
				connUpdate = null;
			}
			m_alCampaignDtos = null;
			m_sCheckQuery = null;
			logger.info(" * EdmResultBatch end.");
		}
	}

	/**
	 * NVSENDRESULT 의 LOG_STS 상태를 변경한다.
	 */
	public int updateNVSENDRESULT(iConnection _con, int _iCampaignNo, String status) throws SQLException {
		// Sets LOG_STS on every NVSENDRESULT row of the campaign and returns how many rows
		// changed; `run` ignores the count and passes only the literals FW and FE, which go into
		// the SQL text.
		int cnt = 0;
		iPreparedStatement pstmt = null;

		try {
			pstmt = _con.prepareStatement("UPDATE NVSENDRESULT SET LOG_STS='" + status + "' WHERE CAMPAIGN_NO=?");
			pstmt.setInt(1, _iCampaignNo);
			cnt = pstmt.executeUpdate();

			return cnt;
		} finally {
			// The caller commits the FW and FE marks, or rolls them back on a failure.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception estmt) {
				;
			}

			pstmt = null;

			// Clears only the local parameter; the connection stays open and is owned by the
			// caller.
			_con = null;
		}
	}

	private static String nvl(String s) {
		// Keeps CSV fields from printing the word null for missing columns.
		return s == null ? "" : s;
	}

	/**
	 * Writes one CSV under `<dir>/<createDt>/em/<campaignNo>/`, for example campaign 7 with
	 * createDt D under /out gives /out/D/em/7/7_success.csv or 7_fail.csv. Each row is key, name
	 * or schedule number, email, send date, send time, error code and error description.
	 */
	public void makeFile(iConnection _con, String _sFileDirPath, String _sEdmFileDirPath, int _iCampaignNo, String _channelType, String _sCreateDt, boolean bSuccess, String _sEdmScheduleNo) throws Exception {

		if (bSuccess) {
			logger.info(" * EdmResultBatch make success csv CampaignNo: " + _iCampaignNo);
		} else {
			logger.info(" * EdmResultBatch make fail csv CampaignNo: " + _iCampaignNo);
		}

		boolean bSaveSuccess = false;

		String sSuccessQuery =
			"SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM, A.ERROR_CD, B.ERROR_DESC"
				+ " FROM NVSENDLOG A, NVSENDERR B"
				+ " WHERE A.ERROR_CD = B.ERROR_CD AND CAMPAIGN_NO = ? AND A.ERROR_CD = '250'";
		String sFailQuery =
			"SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, SEND_DT, SEND_TM, A.ERROR_CD, B.ERROR_DESC"
				+ " FROM NVSENDLOG A, NVSENDERR B" + " WHERE A.ERROR_CD = B.ERROR_CD AND CAMPAIGN_NO = ? AND A.ERROR_CD <> '250'";

		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		PrintWriter pwOut = null;

		File fFilePath = null;

		// edm - card
		boolean bCard = false;

		// Each directory level is created on its own with mkdir, because the parents may not exist
		// yet; mkdir's return value is ignored.
		if (!new File(_sFileDirPath).exists()) {
			new File(_sFileDirPath).mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sCreateDt).exists()) {
			new File(_sFileDirPath + File.separator + _sCreateDt).mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em").exists()) {
			new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em").mkdir();
		}
		if (!new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em" + File.separator + _iCampaignNo).exists()) {
			new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em" + File.separator + _iCampaignNo).mkdir();
		}

		if (bSuccess) {
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em" + File.separator + _iCampaignNo);
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em" + File.separator + _iCampaignNo + File.separator + _iCampaignNo + "_success.csv");
		} else {
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em" + File.separator + _iCampaignNo);
			fFilePath = new File(_sFileDirPath + File.separator + _sCreateDt + File.separator + "em" + File.separator + _iCampaignNo + File.separator + _iCampaignNo + "_fail.csv");
		}
		// `false` truncates any file left by an earlier run, and the writer is opened before the
		// try block, so a failure to open it propagates without the cleanup below.
		pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);

		try {
			// edm

			StringBuffer sbEdmCheckQuery =
				new StringBuffer("SELECT TAG_NO FROM nvscenario s").append("\n WHERE scenario_no = (SELECT scenario_no FROM nvcampaign where campaign_no = ?) ")
					.append("\n   AND tag_no = (select tag_no from nvcamptag where tag_nm = \'카드\') ");
			pstmt = _con.prepareStatement(sbEdmCheckQuery.toString());
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			// `bCard` is true when the campaign's scenario carries the tag named 카드.
			bCard = rs.next();
			pstmt.close();
			pstmt = null;
			rs.close();
			rs = null;

			// check scheduleno format
			if (bCard) {
				// format : only number
				// default format : "sid" + _iCampaignNo
				Pattern p = Pattern.compile("^\\d+$");
				// A null or non-numeric schedule number is replaced; for campaign 7, "123" is kept
				// while "12a" becomes "sid7".
				Matcher m = p.matcher(_sEdmScheduleNo == null ? "" : _sEdmScheduleNo);
				if (!m.matches()) {
					_sEdmScheduleNo = "sid" + _iCampaignNo;
				}
				System.out.println("# _sEdmScheduleNo : " + _sEdmScheduleNo);
			}

			// Code 250 selects the success rows and every other code the fail rows; the inner join
			// with NVSENDERR means a log row whose code is missing from NVSENDERR appears in
			// neither file.
			if (bSuccess) {
				pstmt = _con.prepareStatement(sSuccessQuery);
			} else {
				pstmt = _con.prepareStatement(sFailQuery);
			}

			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY")));
				pwOut.write(",");
				if (bCard) {
					pwOut.write(nvl(_sEdmScheduleNo));
				} else {
					pwOut.write(nvl(rs.getString("CUSTOMER_NM")));
				}
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("SEND_DT")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("SEND_TM")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("ERROR_CD")));
				pwOut.write(",");
				pwOut.write(nvl(rs.getString("ERROR_DESC")));
				pwOut.println();
				// Flushing after each row puts the CSV on disk, so the copy below reads all of it
				// while `pwOut` is still open.
				pwOut.flush();
			}

			pstmt.close();
			pstmt = null;
			rs.close();
			rs = null;

			// edm
			if (bCard) {
				// The name joins the schedule number and the creation date with no separator; for
				// example, "sid7" and "D" give edmres_sid7D.txt.
				String sTmpFile = new StringBuffer(_sEdmFileDirPath).append(File.separator)
					.append("edmres")
					.append("_")
					.append(_sEdmScheduleNo)
					.append(_sCreateDt)
					.append(".txt")
					.toString();

				if (!new File(_sEdmFileDirPath).exists()) {
					new File(_sEdmFileDirPath).mkdir();
				}

				InputStream in = new FileInputStream(fFilePath);
				OutputStream out = null;
				try {
					// The success pass truncates the copy and the fail pass appends to it, so one
					// file per schedule holds both parts.
					out = new FileOutputStream(sTmpFile, !bSuccess);

					long size = 0;

					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					try {
						in.close();
					} finally {
						if (out != null) {
							out.close();
						}
					}
				}
				System.out.println("EdmResultBatch File Copy OK!");
			} else {
				System.out.println("Out of Service");
			}

			// Set only after the query, the CSV write and any card copy have all finished, so the
			// finally block registers only complete files.
			bSaveSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// FileNotFoundException is an IOException, so `run` logs it and skips this campaign,
			// leaving it at FW.
			throw e;

		} catch (IOException e) {
			throw e;
		} finally {
			if (pwOut != null) {
				try {
					pwOut.close();
				} catch (Exception econn) {
				} finally {
					pwOut = null;
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception erset) {
				} finally {
					rs = null;
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception estmt) {
				} finally {
					pstmt = null;
				}
			}
			// An empty file (no rows) is deleted and never registered. A non-empty file is
			// registered only when the whole body finished, so an IOException leaves it
			// unregistered.
			if (fFilePath.length() == 0) {
				try {
					fFilePath.delete();
				} catch (Exception e) {
				}
			} else if (bSaveSuccess && fFilePath.length() != 0) {
				try {
					// Registration uses the caller's `connSelect`, so it commits or rolls back
					// with that connection in `run`; a failure here is only logged and does not
					// stop the FE mark.
					Util.insertNVCAMPAIGNTARGETFILE(_con, _iCampaignNo, _channelType, bSuccess ? "S" : "F", fFilePath.getAbsolutePath());
				} catch (Exception eInClobResult) {
					logger.error(eInClobResult.getMessage(), eInClobResult);
				}
			}

			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}
}
