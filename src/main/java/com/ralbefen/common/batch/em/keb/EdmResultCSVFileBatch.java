/*
 * Builds per-campaign CSV result reports from mail tracking tables and records each non-empty file
 * in NVCAMPAIGNTARGETFILE. run picks the campaigns, either every finished campaign not yet
 * reported or one campaign number from the context. It marks each one 'W', then calls the four
 * make* methods in a fixed order, and marks the campaign 'E' after committing. The make* methods
 * read the shared sDBServer field to choose Oracle or MSSQL SQL, so run or a caller must set it
 * first. Each method writes one CSV under <batch dir>/<create date>/em/<campaign no>/.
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
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implements the batch entry point through run; an instance holds per-run state in sDBServer and
 * is not meant to serve concurrent runs.
 */
public class EdmResultCSVFileBatch  implements Batch {

	/**
	 * Shared class-level log4j logger; the make* methods log progress at debug level and failures
	 * at error level.
	 */
	public static Logger logger = Logger.getLogger(EdmResultCSVFileBatch.class);
	/**
	 * Holds the _db.server context value; run sets it and every make* method dereferences it with
	 * toUpperCase, so calling those methods before run throws a NullPointerException.
	 */
	public String sDBServer = null;
	
	/**
	 * Reads its settings from the context, queries the campaigns, and produces the report files.
	 * Failures inside the try block are logged and rolled back, not rethrown, so the caller sees a
	 * normal return.
	 */
	public void run(ScrProperties _context) throws Exception
	{
		logger.info(" * EdmResultCSVFileBatch run");
			
	
		iConnection connSelect = null;
		iConnection connUpdate = null;
		// batch.file.dir is the root for the CSV tree and edm.file.dir is the target for the
		// copied open file; _report.start.date is used only in the Oracle automatic query.
		String sMakeFilePath = (String)_context.get("batch.file.dir");
		String sEdmFilePath = (String)_context.get("edm.file.dir");
		String sReportStartDate = (String)_context.get("_report.start.date");
		sDBServer = (String)_context.get("_db.server");
				
		// -1 means no campaign was requested; parseInt runs before the try block, so a non-numeric
		// request.campaign.no throws straight out of run.
		int iRequestCampaignNo = -1;
		String m_sCheckQuery = null;
		if(_context.get("request.campaign.no") != null ) {
			iRequestCampaignNo = Integer.parseInt((String)_context.get("request.campaign.no"));
		}
		/************************************************************/		
		/* CampaignNo가 지정되지 않았다면 상태가 완료인              */
		/* 모든 캠페인을 대상으로 처리하고                           */
		/* CampaignNo가 지정됐다면 완료조건에 상관없이 처리한다.     */
		/************************************************************/
		if( iRequestCampaignNo == -1){
			// _db.server must be present, since it is dereferenced here outside the try block; a
			// value other than ORACLE or MSSQL leaves m_sCheckQuery null.
			if ( sDBServer.toUpperCase().equals("ORACLE") ) {
				// Selects finished campaigns (CAMPAIGN_STS 'E') whose report is not yet 'E' and
				// whose tracking end has passed. END_DT || END_TM is compared with a 14-digit
				// yyyyMMddHHmmss string, a text comparison that orders correctly only when both
				// sides are fixed-width digit strings. A campaign with several matching
				// NVTRACEINFO rows is returned once per row.
				m_sCheckQuery = new StringBuffer()  
				.append("  SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
				.append("\n  FROM NVCAMPAIGN A, NVTRACEINFO B ") 
				.append("\n WHERE A.CAMPAIGN_NO = B.CAMPAIGN_NO ") 
				.append("\n   AND A.SENDSTART_DT >= '").append( sReportStartDate).append("' ") 
				.append("\n   AND A.CAMPAIGN_STS = 'E'  AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)  ") 
				.append("\n   AND (B.END_DT || B.END_TM < TO_CHAR(SYSDATE, 'YYYYMMDDhh24miss')) ") 
				.append("\n ORDER BY A.CAMPAIGN_NO ASC ").toString();
			} else if ( sDBServer.toUpperCase().equals("MSSQL") ) {
				// Same selection as the Oracle branch, building the current time string from
				// CONVERT styles 112 (yyyymmdd) and 108 (hh:mm:ss with colons removed); it has no
				// SENDSTART_DT filter.
				m_sCheckQuery = new StringBuffer()
				.append("SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE                                                         \n")
				.append("  FROM NVCAMPAIGN A, NVTRACEINFO B                                                                                     \n")
				.append(" WHERE A.CAMPAIGN_STS = 'E'                                                                                            \n")
				.append("   AND (A.REPORT_STS <> 'E' OR A.REPORT_STS IS NULL)                                                                   \n")
				.append("   AND A.CAMPAIGN_NO = B.CAMPAIGN_NO                                                                                   \n")
				.append("   AND ( B.END_DT + B.END_TM < CONVERT(CHAR(8), GETDATE(), 112) + REPLACE(CONVERT(CHAR(8), GETDATE(), 108), ':', '') ) \n")
				.append(" ORDER BY A.CAMPAIGN_NO ASC                                                                                            \n").toString();						
			}
		} else {
			// With an explicit campaign number, status and end-time checks are skipped, so an
			// already reported campaign is rebuilt and its files are overwritten.
			if ( sDBServer.toUpperCase().equals("ORACLE") ) {
				m_sCheckQuery = new StringBuffer() 
					.append(" SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
					.append("   FROM NVCAMPAIGN A ") 
					.append("  WHERE A.CAMPAIGN_NO = ").append(iRequestCampaignNo).toString();
			} else if ( sDBServer.toUpperCase().equals("MSSQL") ) {
				m_sCheckQuery = new StringBuffer() 
				.append(" SELECT A.CAMPAIGN_NO, A.CAMPAIGN_NM, A.CAMPAIGN_DESC, A.CREATE_DT, A.SURVEY_NO, A.CHANNEL_TYPE ") 
				.append("   FROM NVCAMPAIGN A ") 
				.append("  WHERE A.CAMPAIGN_NO = ").append(iRequestCampaignNo).toString();
			}
		}
		
		iPreparedStatement pstmtSelect = null;
		iResultSet rsSelect = null;
		int iCampaignNo = -1;
		int minTime = -1;
		int durationMinTime = 0;
		String sChannelType = "M";
		String sCreateDt = null;
		String sCampaignNm = null;
		String sCampaignDesc = null;
		ArrayList<CampaignDto> m_alCampaignDtos = new ArrayList<>();
		
		// Two pooled connections are used: connSelect runs the reads and the target-file inserts,
		// and connUpdate carries only the REPORT_STS updates.
		try {						
			connSelect = Conn.get();
			connUpdate = Conn.get();
			// Auto-commit is off so that the NVCAMPAIGNTARGETFILE inserts made on connSelect stay
			// pending until run commits them.
			connSelect.setAutoCommit(false);
			connUpdate.setAutoCommit(false);
			
			pstmtSelect = connSelect.prepareStatement(m_sCheckQuery);
			rsSelect = pstmtSelect.executeQuery();
			
			// Each selected campaign is marked 'W' while the result set is being read.
			// updateStsNVSENDRESULT commits connUpdate itself, so the mark is durable at once, and
			// a campaign that later fails keeps 'W'.
			while ( rsSelect.next() ) {
				
				iCampaignNo = rsSelect.getInt("CAMPAIGN_NO");
				sChannelType = rsSelect.getString("CHANNEL_TYPE");
				sCreateDt = rsSelect.getString("CREATE_DT");
				sCampaignNm = rsSelect.getString("CAMPAIGN_NM");
				sCampaignDesc = rsSelect.getString("CAMPAIGN_DESC");
				
				// 리포팅 상태 update ('W')
				updateStsNVSENDRESULT( connUpdate, iCampaignNo, "W");
				
				// Rows are buffered into DTOs so the selection result set can be closed before the
				// per-campaign work, which reuses connSelect for other statements.
				m_alCampaignDtos.add(new CampaignDto(iCampaignNo, sChannelType, sCreateDt, sCampaignNm, sCampaignDesc));

			}
			
			// The statement and result set are closed and nulled before pstmtSelect is reused, so
			// the finally block never closes an object twice.
			try { if ( rsSelect != null ) rsSelect.close(); rsSelect = null; } catch (Exception ignored) {rsSelect = null;}
			try { if ( pstmtSelect != null ) pstmtSelect.close(); pstmtSelect = null; } catch (Exception ignored) {pstmtSelect = null;}
			
			// Reads the reading-time threshold passed to makeDurationFile; only the first
			// VALID_CHK = 'Y' row is used.
			String selectDurationTime = "SELECT MINTIME FROM NVDURATIONINFO WHERE VALID_CHK = 'Y'";
			pstmtSelect = connSelect.prepareStatement(selectDurationTime);
			rsSelect = pstmtSelect.executeQuery();
			
			// Without a row, minTime stays -1, and the next step turns that into 10. For example,
			// no valid row gives 10 and MINTIME 30 gives 30, while a stored -1 also becomes 10.
			if ( rsSelect.next() )
				minTime = rsSelect.getInt("MINTIME");
			
			try { if ( rsSelect != null ) rsSelect.close(); rsSelect = null; } catch (Exception ignored) {rsSelect = null;}
			try { if ( pstmtSelect != null ) pstmtSelect.close(); pstmtSelect = null; } catch (Exception ignored) {pstmtSelect = null;}
			
			// 유효한 설정이 없으면 기본 10
			durationMinTime = minTime == -1 ? 10 : minTime;
			
			// The campaigns are processed in CAMPAIGN_NO order. An exception in any step jumps to
			// the catch block, and later campaigns in the list are not processed in that run.
			for ( int i = 0; i < m_alCampaignDtos.size(); i++ ) {
				CampaignDto dto = m_alCampaignDtos.get(i);
				
				iCampaignNo = dto.getNo();
				sCreateDt = dto.getCreateDt();
				sChannelType = dto.getChannelType();
				sCampaignDesc = dto.getCampaignDesc();
				
				// The campaign description is passed as the last argument, which makeOpenFile may
				// use in place of the customer name.
				makeOpenFile(connSelect, sMakeFilePath, sEdmFilePath, iCampaignNo, sChannelType, sCreateDt, sCampaignDesc);
				makeDurationFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt, durationMinTime);
				makeLinkFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt);
				makeDupliOpenFile(connSelect, sMakeFilePath, iCampaignNo, sChannelType, sCreateDt);

				// 리포팅 상태 업데이트 (E:완료)
				connSelect.commit();
				// The commit on connSelect just before this call makes the campaign's target-file
				// rows durable before it is marked 'E', so an 'E' campaign always has its rows
				// committed.
				updateStsNVSENDRESULT( connUpdate, iCampaignNo, "E");

				logger.info(new StringBuilder("[EdmResultCSVFileBatch] CampaignNo ").append(iCampaignNo).append(" completed").toString());
			}
			// This commit makes durable any target-file rows that the make* methods inserted
			// through connSelect and that are not yet committed. The rollback below discards only
			// the failing campaign's rows, but files already written stay on disk.
			connSelect.commit();
			// connUpdate has normally nothing pending here, since every status update already
			// committed inside updateStsNVSENDRESULT.
			connUpdate.commit();
			m_alCampaignDtos = null;
			m_sCheckQuery = null;
		} catch ( Exception e ) {
			// Rollback failures are logged and swallowed so that the original exception still gets
			// logged below.
			try {
				if ( connSelect != null ) connSelect.rollback();
			} catch (SQLException ignored) {
				logger.error(ignored.getMessage());
			}
			try {
				if ( connUpdate != null ) connUpdate.rollback();
			} catch (SQLException ignored) {
				logger.error(ignored.getMessage());
			}
			logger.error(e.getMessage(), e);
		} finally {
			// Both connections go back to the pool through Conn.free whether the run succeeded or
			// failed.
			m_alCampaignDtos = null;
			m_sCheckQuery = null;
			try { if ( rsSelect != null ) rsSelect.close(); rsSelect = null; } catch (Exception ignored) {rsSelect = null;}
			try { if ( pstmtSelect != null ) pstmtSelect.close(); pstmtSelect = null; } catch (Exception ignored) {pstmtSelect = null;}
			try { Conn.free(connSelect); connSelect = null; } catch (Exception ignored) {connSelect = null;}
			try { Conn.free(connUpdate); connUpdate = null; } catch (Exception ignored) {connUpdate = null;}
		}
	}
		
	
	/**
	 * Sets NVCAMPAIGNTARGETFILE's parent campaign REPORT_STS to the given status and returns the
	 * number of updated rows, which is 0 when the campaign number does not exist.
	 */
	public int updateStsNVSENDRESULT( iConnection _con, int _iCampaignNo, String status ) throws SQLException
	{
		iPreparedStatement pstmt = null;
		int cnt = 0;
		
		try {
			// The status text is concatenated into the SQL while the campaign number is bound.
			// Callers pass only the literals 'W' and 'E'.
			pstmt = _con.prepareStatement( new StringBuilder("UPDATE NVCAMPAIGN SET REPORT_STS ='").append(status).append("' WHERE CAMPAIGN_NO=?").toString());
			pstmt.setInt(1, _iCampaignNo );
			cnt = pstmt.executeUpdate();
		} finally {
			// The commit runs in finally, so it is attempted even when executeUpdate throws; that
			// exception still propagates to run, and a commit failure is ignored.
			try {_con.commit();}catch(Exception ignored){}
			try { if(pstmt!=null) pstmt.close();} catch (Exception ignored){}
			pstmt = null;
			_con = null;
		}
		
		return cnt;
	}

	/**
	 * Maps null to an empty string so that missing customer fields become empty CSV cells rather
	 * than the text null.
	 */
	private static String nvl( String s ) {
		return s == null ? "" : s;
	}

	
	/**
	 * Writes <no>_open.csv with one line per recipient who opened the mail: key, name or schedule
	 * value, email, first open time, and open count. For campaigns tagged with the fixed tag name
	 * in the query, it also copies the file into the EDM directory.
	 */
	public void makeOpenFile( iConnection _con, String _sFileDirPath, String _sEdmFileDirPath, int _iCampaignNo,
			String _channelType, String _sCreateDt, String _sEdmScheduleNo  ) throws Exception {
		logger.debug(new StringBuilder("EdmResultCSVFileBatch makeOpenFile CampaignNo: ").append(_iCampaignNo).toString());
		
		boolean bSaveSuccess = false;
		boolean bCard = false;
		
		String sql = null;
		
		// Groups NVRECEIPT by the recipient identity (CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ,
		// RECORD_SEQ). MIN of the date-space-time string gives the first open, and COUNT gives the
		// number of opens; for example, three receipts for one recipient produce one line with
		// count 3.
		if ( sDBServer.toUpperCase().equals("ORACLE") ) {
			sql = new StringBuffer("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_DATE, OPEN_CNT FROM NVSENDLOG SL, ( ")
			.append(" SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(OPEN_DT || ' ' || OPEN_TM) AS OPEN_DATE, ")
			.append("COUNT(CAMPAIGN_NO) AS OPEN_CNT  FROM NVRECEIPT WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
			.append(" GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
			.append(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo)
			.append(" AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ AND ")
			.append(" SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();
		} else if ( sDBServer.toUpperCase().equals("MSSQL") ) { 
			sql = new StringBuffer()
			.append("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, OPEN_DATE, OPEN_CNT                            \t\n")
			.append("  FROM NVSENDLOG SL,                                                                                      \t\n")
			.append("       (SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(OPEN_DT + ' ' + OPEN_TM) AS OPEN_DATE,  \t\n")
			.append("               COUNT(CAMPAIGN_NO) AS OPEN_CNT                                                             \t\n")
			.append("          FROM NVRECEIPT                                                                                  \t\n")
			.append(new StringBuilder("         WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                      \t\n")
			.append(new StringBuilder(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append("   AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                                                    \t\n")
			.append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                      \t\n")
			.append("   AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ                                        \t\n").toString();
			
		}
		
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;

		// mkdirs creates the whole <dir>/<createDt>/em/<no> chain; its result is not checked, so a
		// failure surfaces when the FileWriter below cannot open the file.
		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).toString() );
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).append(File.separator).append(_iCampaignNo).append("_open.csv").toString() );
		// The writer is opened with append false, so a rerun overwrites the previous CSV. It is
		// created before the try block, so if opening fails, the method throws without the cleanup
		// in finally.
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		
		try {		 				
			// The card check is true when the campaign's scenario carries the tag whose name
			// equals the fixed literal; more than one matching row still counts as a single true.
			StringBuffer sbEdmCheckQuery = new StringBuffer("SELECT TAG_NO FROM nvscenario s")
					.append("\n WHERE scenario_no = (SELECT scenario_no FROM nvcampaign where campaign_no = ?) ") 
					.append("\n   AND tag_no = (select tag_no from nvcamptag where tag_nm = '카드') ");
			pstmt = _con.prepareStatement(sbEdmCheckQuery.toString());
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			bCard = rs.next();
			
			pstmt.close(); pstmt = null;
			rs.close(); rs = null;
			
			// Only purely numeric values pass the check. For campaign 42, the description 12345 is
			// kept, while a null or non-numeric description becomes sid42.
			if(bCard) {
				//카드 템플릿이면 숫자로 된 캠페인 설명을 그대로 쓰고, 아니면 sid+캠페인번호를 사용
				Pattern p = Pattern.compile("^\\d+$");
				Matcher m = p.matcher(_sEdmScheduleNo == null? "" : _sEdmScheduleNo);
				if(!m.matches()) {
					_sEdmScheduleNo = new StringBuilder("sid").append(_iCampaignNo).toString();
				}
				System.out.println("# _sEdmScheduleNo : " + _sEdmScheduleNo);
			}
			
			pstmt = _con.prepareStatement(sql);			
			rs = pstmt.executeQuery();
			while ( rs.next() ) {
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY"))); pwOut.write(",");
				// For card campaigns, every line carries the same schedule value in the second
				// column instead of the customer name.
				pwOut.write(nvl(bCard ? _sEdmScheduleNo : rs.getString("CUSTOMER_NM"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("OPEN_DATE"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("OPEN_CNT")));

				// Each line is flushed as it is written, so the CSV on disk is complete before the
				// copy below reads it, even though the writer is closed only in finally.
				pwOut.println();
				pwOut.flush();
			}
			
			//카드 템플릿이면 생성된 파일을 EDM 디렉터리로 복사
			if(bCard) {
				// The target name is edmopen_ followed by the schedule value, then the create
				// date, then .txt. For example, campaign 42 with a non-numeric description yields
				// edmopen_sid42 plus the date and .txt.
				String sTmpFile = new StringBuffer(_sEdmFileDirPath).append( File.separator).append("edmopen").append("_").append(_sEdmScheduleNo).append(_sCreateDt).append(".txt").toString();
				
				// mkdir creates only the last path element, so the parent of the EDM directory
				// must already exist, or opening the output stream fails.
				if(!new File(_sEdmFileDirPath).exists()){
					new File(_sEdmFileDirPath).mkdir();
				}
				
				// try-with-resources closes both streams; a copy failure throws out of the method,
				// leaving bSaveSuccess false, so no target-file row is inserted.
				try (InputStream in = new FileInputStream(fFilePath);
			    OutputStream out = new FileOutputStream(sTmpFile)) {
			     
		        long size = 0;
		        int len;
		        byte[] buf = new byte[1024];
		         
		        //개체를 읽어서 새개체로 복사
		        while ((len=(in.read(buf)))>0)
		        {
		            // Copies the bytes unchanged in 1 KB chunks; read returns -1 at end of file,
		            // which ends the loop. With no rows, an empty copy is still created and kept.
		            out.write(buf, 0, len);
		        }
		         
		        }
		        System.out.println("EdmResultCVS Open File Copy OK!");
			} else {
				System.out.println("Out of Service");
			}
			// Reached only when the query, the writing and any copy all succeeded; finally uses
			// this flag to decide whether to register the file.
			bSaveSuccess = true;
		} finally {
			sql = null;
			// The writer is closed first so that the length checks below see the final file size.
			try { if(pwOut!=null) pwOut.close();pwOut = null;} catch(Exception e){ pwOut = null;}
			try { if(rs!=null) rs.close();rs = null;} catch(Exception e){ rs = null;}
			try { if(pstmt!=null) pstmt.close();pstmt = null;} catch(Exception e){ pstmt = null;}

			// An empty file is deleted, both when the query returned no rows and when an exception
			// occurred before anything was written. A non-empty file left by a mid-write failure
			// stays on disk without a registration row.
			if ( fFilePath.length() == 0 ) {
				try { fFilePath.delete(); }  catch (Exception ignored){}
			} else if ( bSaveSuccess && fFilePath.length() != 0 ) {
				try {
					// Registers the file with type O on the caller's connection; the row stays
					// uncommitted until run commits connSelect, and an insert failure is only
					// logged.
					Util.insertNVCAMPAIGNTARGETFILE( _con, _iCampaignNo, _channelType, "O", fFilePath.getAbsolutePath() );
				} catch ( Exception e ) {
					logger.error(e.getMessage(), e);
				}
			}
	
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}

	
	
	/**
	 * Writes <no>_duration.csv with one line per recipient whose receipts meet the reading-time
	 * threshold: key, name, email, first reading time, total reading time, and qualifying receipt
	 * count.
	 */
	public void makeDurationFile( iConnection _con, String _sFileDirPath, int _iCampaignNo,
			String _channelType, String _sCreateDt, int _durationTime  ) throws Exception {
		logger.debug(new StringBuilder("EdmResultCSVFileBatch makeDurationFile CampaignNo: ").append(_iCampaignNo).toString());
		
		boolean bSaveSuccess = false;
		
		String sql = null;
		if ( sDBServer.toUpperCase().equals("ORACLE") ) {
			// Only receipts with READING_DURATION at or above the threshold are aggregated. With
			// threshold 10, receipts of 8, 12 and 15 give READING_TIME 27 and count 2, while a
			// recipient with only the 8 is left out.
			sql = new StringBuffer("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DATE, READING_TIME, READING_DURATION_COUNT ")
			.append(" FROM NVSENDLOG SL, ( ")
			.append(" SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
			.append(" MIN(READING_DT || ' ' || READING_TM) AS READING_DATE, SUM(READING_DURATION) AS READING_TIME, ")
			.append(" COUNT(CAMPAIGN_NO) AS READING_DURATION_COUNT ")
			.append(" FROM NVRECEIPT WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
			.append(" AND READING_DURATION >= ").append(_durationTime)
			.append(" GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
			.append(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo)
			.append(" AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
			.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();
		} else if ( sDBServer.toUpperCase().equals("MSSQL") ) { 
			sql = new StringBuffer()
			.append("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, READING_DATE, READING_TIME, READING_DURATION_COUNT  \n")
			.append("  FROM NVSENDLOG SL,                                                                                           \n")
			.append("       (SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ,                                                  \n")
			.append("               MIN(READING_DT + ' ' + READING_TM) AS READING_DATE, SUM(READING_DURATION) AS READING_TIME,      \n")
			.append("               COUNT(CAMPAIGN_NO) AS READING_DURATION_COUNT                                                    \n")
			.append("          FROM NVRECEIPT                                                                                       \n")
			.append(new StringBuilder("         WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append(new StringBuilder("           AND READING_DURATION >= ").append(_durationTime).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                           \n")
			.append(new StringBuilder(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append("   AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                                                         \n")
			.append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                           \n")
			.append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                                                               \n")
		    .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                           \n").toString();
			
		}
		
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;

		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).toString() );
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).append(File.separator).append(_iCampaignNo).append("_duration.csv").toString() );
		// The write, cleanup and registration pattern matches makeOpenFile, but without the card
		// check and copy.
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		
		try {						
			pstmt = _con.prepareStatement(sql);
			
			rs = pstmt.executeQuery();
			
			while ( rs.next() ) {
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL"))); pwOut.write(",");
				// The aggregated columns are written without nvl, unlike the customer fields
				// above.
				pwOut.write(rs.getString("READING_DATE")); pwOut.write(",");
				pwOut.write(rs.getString("READING_TIME")); pwOut.write(",");
				pwOut.write(rs.getString("READING_DURATION_COUNT"));
				
				pwOut.println();
				pwOut.flush();
			}
			bSaveSuccess = true;
		} finally {
			sql = null;
			try { if(pwOut!=null) pwOut.close();pwOut = null;} catch(Exception e){ pwOut = null;}
			try { if(rs!=null) rs.close();rs = null;} catch(Exception e){ rs = null;}
			try { if(pstmt!=null) pstmt.close();pstmt = null;} catch(Exception e){ pstmt = null;}

			// An empty result deletes the file. Otherwise, a successful run registers it with type
			// P in the finally block below.
			if ( fFilePath.length() == 0 ) {
				try { fFilePath.delete(); }  catch (Exception ignored){}
			} else if ( bSaveSuccess && fFilePath.length() != 0 ) {
				try {
					// Type P marks the duration report; the row is committed only by run's
					// per-campaign commit.
					Util.insertNVCAMPAIGNTARGETFILE( _con, _iCampaignNo, _channelType, "P", fFilePath.getAbsolutePath() );
				} catch ( Exception e ) {
					logger.error(e.getMessage(), e);
				}
			}
	
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}
	
	
	/**
	 * Writes <no>_link.csv from NVLINKRESULT with one line per recipient who clicked: key, name,
	 * email, first click time and click count.
	 */
	public void makeLinkFile( iConnection _con, String _sFileDirPath, int _iCampaignNo,
			String _channelType, String _sCreateDt  ) throws Exception {
		logger.debug(new StringBuilder("EdmResultCSVFileBatch makeLinkFile CampaignNo: ").append(_iCampaignNo).toString());
		
		boolean bSaveSuccess = false;
		
		String sql = null;
		if ( sDBServer.toUpperCase().equals("ORACLE") ) {
			// Like the open query, but the source is click records. For example, two clicks by one
			// recipient give LINK_COUNT 2 and the earlier click's date-space-time string.
			sql = new StringBuffer("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_DATE, LINK_COUNT ")
			.append(" FROM NVSENDLOG SL, ( SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, ")
			.append(" MIN(LINK_DT || ' ' || LINK_TM) AS LINK_DATE, COUNT(CAMPAIGN_NO) AS LINK_COUNT ")
			.append(" FROM NVLINKRESULT WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
			.append(" GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE ")
			.append(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo)
			.append(" AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO AND SL.RESULT_SEQ = RE.RESULT_SEQ  ")
			.append(" AND SL.LIST_SEQ = RE.LIST_SEQ AND SL.RECORD_SEQ = RE.RECORD_SEQ").toString();
			
		} else if ( sDBServer.toUpperCase().equals("MSSQL") ) {
			sql = new StringBuffer()
			.append("SELECT SL.CUSTOMER_KEY, SL.CUSTOMER_NM, SL.CUSTOMER_EMAIL, LINK_DATE, LINK_COUNT                                                           \n")
			.append("  FROM NVSENDLOG SL,                                                                                                                       \n")
			.append("       (SELECT CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, MIN(LINK_DT + ' ' + LINK_TM) AS LINK_DATE, COUNT(CAMPAIGN_NO) AS LINK_COUNT  \n")
			.append("          FROM NVLINKRESULT                                                                                                                \n")
			.append(new StringBuilder("         WHERE CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append("         GROUP BY CAMPAIGN_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ ) RE                                                                       \n")
			.append(new StringBuilder(" WHERE SL.CAMPAIGN_NO = ").append(_iCampaignNo).append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n").toString())
			.append("   AND SL.CAMPAIGN_NO = RE.CAMPAIGN_NO                                                                                                     \n")
			.append("   AND SL.RESULT_SEQ = RE.RESULT_SEQ                                                                                                       \n")
			.append("   AND SL.LIST_SEQ = RE.LIST_SEQ                                                                                                           \n")
		    .append("   AND SL.RECORD_SEQ = RE.RECORD_SEQ                                                                                                       \n").toString();
			
		}
		
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;

		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).toString() );
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		// The file is overwritten on each run; the directory creation above is repeated in every
		// make* method, so each method can also be called on its own.
		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).append(File.separator).append(_iCampaignNo).append("_link.csv").toString() );
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		
		try {						
			pstmt = _con.prepareStatement(sql);			
			rs = pstmt.executeQuery();
			
			while ( rs.next() ) {
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL"))); pwOut.write(",");
				// The link date and count come from the aggregate and are written without nvl.
				pwOut.write(rs.getString("LINK_DATE")); pwOut.write(",");
				pwOut.write(rs.getString("LINK_COUNT"));

				pwOut.println();
				pwOut.flush();
			}
			bSaveSuccess = true;
		} finally {
			sql = null;
			try { if(pwOut!=null) pwOut.close();pwOut = null;} catch(Exception e){ pwOut = null;}
			try { if(rs!=null) rs.close();rs = null;} catch(Exception e){ rs = null;}
			try { if(pstmt!=null) pstmt.close();pstmt = null;} catch(Exception e){ pstmt = null;}

			// A file left empty is removed; a successful non-empty file is registered with type L.
			if ( fFilePath.length() == 0 ) {
				try { fFilePath.delete(); }  catch (Exception ignored){}
			} else if ( bSaveSuccess && fFilePath.length() != 0 ) {
				try {
					Util.insertNVCAMPAIGNTARGETFILE( _con, _iCampaignNo, _channelType, "L", fFilePath.getAbsolutePath() );
				} catch ( Exception e ) {
					logger.error(e.getMessage(), e);
				}
			}
	
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}
	
	/**
	 * Writes <no>_dup_open.csv with one line per customer who has more than one receipt for the
	 * campaign, giving key, name, email and receipt count.
	 */
	public void makeDupliOpenFile( iConnection _con, String _sFileDirPath, int _iCampaignNo,
			String _channelType, String _sCreateDt  ) throws Exception {
		logger.debug(new StringBuilder("EdmResultCSVFileBatch makeDupOpenFile CampaignNo: ").append(_iCampaignNo).toString());
		
		boolean bSaveSuccess = false;
		
		String sql = null;
		if ( sDBServer.toUpperCase().equals("ORACLE") ) {
			// HAVING COUNT(*) > 1 keeps only repeat openers. A customer with 3 receipts gets CNT
			// 3, and a customer with 1 is left out. The join is on CUSTOMER_KEY = CUSTOMER_ID, so
			// a customer with several send-log rows in the campaign appears once per row.
			sql = new StringBuffer()
			.append( " SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT            ")
			.append( "   FROM NVSENDLOG S,                                              ")
			.append( "        (SELECT   CUSTOMER_ID, COUNT (*) AS CNT                   ")
			.append( "             FROM NVRECEIPT                                       ")
			.append( "            WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
			.append( "         GROUP BY CAMPAIGN_NO, CUSTOMER_ID                        ")
			.append( "           HAVING COUNT (*) > 1) R                                ")
			.append( "  WHERE S.CAMPAIGN_NO = ").append(_iCampaignNo)
			.append( " AND S.CUSTOMER_KEY = R.CUSTOMER_ID    ").toString();
		} else if ( sDBServer.toUpperCase().equals("MSSQL") ) {
			// The MSSQL text is identical to the Oracle branch; the two are kept as separate
			// branches like in the other methods.
			sql = new StringBuffer()
			.append( " SELECT CUSTOMER_KEY, CUSTOMER_NM, CUSTOMER_EMAIL, CNT            ")
			.append( "   FROM NVSENDLOG S,                                              ")
			.append( "        (SELECT   CUSTOMER_ID, COUNT (*) AS CNT                   ")
			.append( "             FROM NVRECEIPT                                       ")
			.append( "            WHERE CAMPAIGN_NO = ").append(_iCampaignNo)
			.append( "         GROUP BY CAMPAIGN_NO, CUSTOMER_ID                        ")
			.append( "           HAVING COUNT (*) > 1) R                                ")
			.append( "  WHERE S.CAMPAIGN_NO = ").append(_iCampaignNo)
			.append( " AND S.CUSTOMER_KEY = R.CUSTOMER_ID    ").toString();
		}
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		File fFilePath = null;

		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).toString() );
		if(!fFilePath.exists()){
			fFilePath.mkdirs();
		}
		
		// The file name suffix is _dup_open.csv; it is registered below with type D when it is
		// non-empty.
		fFilePath = new File( new StringBuilder(String.valueOf(_sFileDirPath)).append(File.separator).append(_sCreateDt).append(File.separator).append("em").append(File.separator).append(_iCampaignNo).append(File.separator).append(_iCampaignNo).append("_dup_open.csv").toString() );
		PrintWriter pwOut = new PrintWriter(new FileWriter(fFilePath, false), true);
		
		try {						
			pstmt = _con.prepareStatement(sql);		
			rs = pstmt.executeQuery();
			
			while ( rs.next() ) {
				pwOut.write(nvl(rs.getString("CUSTOMER_KEY"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_NM"))); pwOut.write(",");
				pwOut.write(nvl(rs.getString("CUSTOMER_EMAIL"))); pwOut.write(",");
				pwOut.write(rs.getString("CNT"));
				
				pwOut.println();
				pwOut.flush();
			}
			bSaveSuccess = true;
		} finally {
			sql = null;
			try { if(pwOut!=null) pwOut.close();pwOut = null;} catch(Exception e){ pwOut = null;}
			try { if(rs!=null) rs.close();rs = null;} catch(Exception e){ rs = null;}
			try { if(pstmt!=null) pstmt.close();pstmt = null;} catch(Exception e){ pstmt = null;}

			// The empty-file delete and conditional registration follow the same rules as the
			// other three make* methods.
			if ( fFilePath.length() == 0 ) {
				try { fFilePath.delete(); }  catch (Exception ignored){}
			} else if ( bSaveSuccess && fFilePath.length() != 0 ) {
				try {
					Util.insertNVCAMPAIGNTARGETFILE( _con, _iCampaignNo, _channelType, "D", fFilePath.getAbsolutePath() );
				} catch ( Exception e ) {
					// Unlike the other make* methods, only the message is logged here, without the
					// stack trace.
					logger.error(e.getMessage());
				}
			}
	
			fFilePath = null;
			rs = null;
			pstmt = null;
			_con = null;
		}
	}
}
