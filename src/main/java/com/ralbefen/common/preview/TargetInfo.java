/*
 * Builds one ScrProperties map describing a single preview send for one customer. TargetInfo fills
 * fixed defaults and the main DB settings from Config, then reads the ecare message, handler and
 * template row for the SID. It passes the segment number to getTargetDbInfo, which reads field
 * roles, target DB settings, segment rules and schedule SQL from the main DB. getTargetDbInfo
 * joins these into a target query and runs it on the target DB with the customer key, storing the
 * column header and the first row. The map is an instance field shared by both methods, and
 * getTargetDbInfo reads m_CLIENT and m_TRDT, which TargetInfo sets before calling it.
 */
package com.ralbefen.common.preview;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.sql.iStatement;
import com.ralbefen.common.util.Sprintf;
import com.ralbefen.common.xutil.cryption.xCryption;
import com.ralbefen.mts.Config;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class TargetInfo {

	static Logger logger = Logger.getLogger(TargetInfo.class);
	
	/**
	 * Built up by TargetInfo and getTargetDbInfo and returned to the caller; it is never cleared,
	 * so on a reused instance keys from an earlier call stay unless a later call overwrites them.
	 */
	private ScrProperties contexts = new ScrProperties();
	
	/** EM 여부 */
	private boolean m_bEM;
	
	/** 클라이언트 구분 */
	private String m_CLIENT = null;
	
	/** TRDT */
	private String m_TRDT = null;
	
	/**
	 * 이케어 정보와 대상 고객 정보로 발송 컨텍스트를 구성하여 반환한다.
	 * @param iSID SID
	 * @param iResultSeq 결과 일련번호
	 * @param strClient 클라이언트 구분
	 * @param _customer_key 고객 특정값
	 * @param TRDT 요청 시간
	 * @return 구성된 컨텍스트
	 * @throws Exception
	 */
	public ScrProperties TargetInfo(int iSID, String iResultSeq, String strClient, String _customer_key, String TRDT) throws Exception 
	{
		String sDbServer = null;
		iConnection			conn = null;
		iPreparedStatement 	pstmt = null;
		iStatement			stmt = null;
		iResultSet			rs = null;
		String sQuery = null;;
		String sJobClass = null;
		String sChannelType = null;
		String sHandler = null;
		String sTemplate = null;
		String sTmp = null;
		String sRetmailReceiver = null;
		String sSenderNm = null;
		String sSenderEmail = null;
		String sSenderTel = null;
		String sReceiverNm = null;
		String sRetryCnt = null;
		String sReceiveConfirm = null;
		String sSegmentNo = null; 
		String sResultSeq = null;
		String sTid = null;
		String sSendDateTime = null;
		String sService_Type = null;
		String	sUserId=null;		
		String	saSE[] = null;
		try {
			sDbServer = Config.getDbServer();
			m_CLIENT = strClient;
			m_TRDT = TRDT;
			// strClient must be non-null; m_bEM is true only for the exact, case-sensitive value
			// "EM".
			if(strClient.equals("EM")){
				m_bEM = true;
			}else {
				m_bEM = false;
			}
			/*[ 기본 정보 ]*/
			contexts.put("_HANDLER_ID", "1");
			// Fixed defaults for a one-recipient send: handler id 1, buffering size 1000 and one
			// user per domain.
			contexts.put("_SERVER_ROOT", Config.getServerRoot());
			contexts.put("_BUFFERING_SIZE", "1000");
			contexts.put("_MAX_USERS_PER_DOMAIN", "1");

			/*[ DB 접속 정보 ]*/
			contexts.put("_jdbc.driver", Config.getJdbcDriver());
			// The password is stored exactly as Config returns it; only getConnection() decrypts
			// it, and only when Config.isCipher() is true.
			contexts.put("_jdbc.url", Config.getJdbcUrl());
			contexts.put("_jdbc.user", Config.getJdbcUser());
			contexts.put("_jdbc.password", Config.getJdbcPassword());
			contexts.put("_jdbc.encoding", Config.getJdbcCodec());

			// This main DB connection serves every lookup here and in getTargetDbInfo, and the
			// finally block closes it.
			conn = getConnection();;			
			// The three tables are joined on ECARE_NO; the 16 selected columns are read below by
			// position, so changing the column order changes what each index returns.
			sQuery = "select A.APPSOURCE, B.TEMPLATE, C.SEGMENT_NO, C.ECARE_NM, C.USER_ID, C.ECARE_CLASS, " +
					 "C.CHANNEL_TYPE, C.RETMAIL_RECEIVER, C.SENDER_NM, C.SENDER_EMAIL, C.SENDER_TEL, C.RECEIVER_NM, C.RETRY_CNT, C.CAMPAIGN_TYPE," +  "C.SENDING_MODE" + "," +"C.SERVICE_TYPE " +
					 " from NVECMSGHANDLER A, NVECARETEMPLATE B, NVECAREMSG C" +
					 " where A.ECARE_NO=B.ECARE_NO and A.ECARE_NO=C.ECARE_NO and C.ECARE_NO=?";
			logger.info(">> 발송결과 템플릿 가저오기 성공"); 
			pstmt = conn.prepareStatement(sQuery);
			pstmt.setInt(1, iSID);
			rs = pstmt.executeQuery();
			// If no message row exists, the map is returned holding only the defaults and JDBC
			// settings, with no error.
			if (rs.next())
			{
				contexts.put("_CAMPAIGN_NO", Sprintf.format(String.valueOf(iSID), 15, '0'));
				sHandler = rs.getString2(1).trim();				
				sTemplate = rs.getString2(2).trim();
				contexts.put("_HANDLER", sHandler);
				contexts.put("_TEMPLATE", sTemplate);
				sTmp =  rs.getString2(3).trim();
				// An empty SEGMENT_NO falls back to segment "0", which getTargetDbInfo then uses
				// in its NVSEMANTIC and NVSEGMENT lookups.
				if (sTmp.length()>0)
					sSegmentNo = sTmp;
				else sSegmentNo = "0";
				
				sTmp = rs.getString2(4).trim();				
				contexts.put("_CAMPAIGN_NAME", sTmp);		
				
				contexts.put("_SEND_MODE", "R");	
				sUserId = rs.getString2(5).trim(); // USER_ID
				
				
				// Every client other than EC gets SCHEDULE. For EC, column 16 is used as read, and
				// only "R" is mapped to REALTIME.
				sService_Type="SCHEDULE";
				if(strClient.equals("EC"))
				{
					sService_Type = rs.getString2(16); 				    
				    
				    if(sService_Type.equals("R"))
				    	sService_Type = "REALTIME";
				}
				contexts.put("_TYPE", sService_Type);  
				contexts.put("_CLIENT", strClient);
				sJobClass = rs.getString2(6);
				// A later put of _JOB_CLASS overwrites this entry with "I", so the A/I choice made
				// here is not what ends up in the map.
				contexts.put("_JOB_CLASS", (sJobClass.equalsIgnoreCase("A")?"A":"I"));
				contexts.put("_MESSAGE_THREAD_NUM", "1");
				contexts.put("_JOB_CLASS", "I");
				contexts.put("_STATUS", "W");
				contexts.put("_TOTAL_COUNT", "1");
				contexts.put("_MERGE_MAKE_DONE", "N");
				sChannelType = rs.getString2(7).trim();				
				// Any channel type other than S, in either case, is stored as M.
				contexts.put("_CHANNEL_TYPE", (sChannelType.equalsIgnoreCase("S")?"S":"M"));		
				sRetmailReceiver = rs.getString2(8).trim();			
				contexts.put("_RETMAIL_RECEIVER", sRetmailReceiver);	
				sSenderNm = rs.getString2(9).trim();				
				contexts.put("_SENDER_NM", sSenderNm);												//이메일 보내는 사람				
				sSenderEmail = rs.getString2(10).trim();		
				contexts.put("_SENDER_EMAIL", sSenderEmail);									
				sSenderTel = rs.getString2(11).trim();
				contexts.put("_SENDER_TEL", sSenderTel);											//문자 보내는 사람
				sReceiverNm = rs.getString2(12).trim();
				contexts.put("_RECEIVER_NM", sReceiverNm);										//받는 사람 이름
				sRetryCnt = rs.getString2(13).trim();
				contexts.put("_RETRY_CNT", sRetryCnt);
				sReceiveConfirm = rs.getString2(14).trim();
				// _RECE_CON is always "N"; the RECEIVE_CONFIRM value read just above is not
				// written to the map.
				contexts.put("_RECE_CON", "N");
				contexts.put("_RESULT_SEQ", iResultSeq);							
				// The TID is 31 characters: the SID formatted to width 15 followed by the result
				// sequence formatted to width 16, both with '0' as the fill character.
				sTid = new StringBuffer(31)
				.append(Sprintf.format(iSID, 15, '0'))
				.append(Sprintf.format(iResultSeq, 16, '0'))
				.toString();
				contexts.put("_TID", sTid);		
				contexts.put("_REQUEST_TIME", TRDT);
					
				//대상 DB 정보를 가지고 온다.
				getTargetDbInfo(conn, iSID, sSegmentNo, _customer_key);
					
				//발행결과 정보
				contexts.put("_START_DATE", "20071101");												//발송시작시간
				contexts.put("_END_DATE", "00000000");												//발송종료시간
				

			}
		}
		finally {
			// Resources are closed in reverse order of opening, each in its own try, so a failing
			// close does not stop the later ones from running.
			try {
				if (rs != null)			rs.close();
			} catch (Exception e) { }

			try {
				if (stmt != null)		stmt.close();
			} catch (Exception e) { }

			try {
				if (pstmt != null)		pstmt.close();
			} catch (Exception e) { }

			try {
				if (conn != null)		conn.close();
			} catch (Exception e) { }

			sDbServer = null;
			pstmt = null;
			stmt = null;
			rs = null;
			sQuery = null;
			sHandler = null; sTemplate = null; sTmp = null;
			sRetmailReceiver = null; sSenderNm = null;
			sSenderEmail = null; conn = null;
			
		}
		// Returns the instance's own map, not a copy, so a later call on the same object changes
		// what this caller holds.
		return contexts;
	}	
	
		
	/**
	 * Reads the tracking start and end for a campaign, each as date plus time formatted to width
	 * 14 with '0'. Returns null when NVTRACEINFO has no row for the campaign.
	 */
	private String[] getStartEndDate(iConnection _con, int _iCampaignNo) throws SQLException {
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		String[] saSE = null;
		
		try {
	
			pstmt = _con.prepareStatement("select START_DT, START_TM, END_DT, END_TM from NVTRACEINFO where CAMPAIGN_NO=?");
			logger.info(">> 발송결과 트레킹 정보 가져오기");
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			if (rs.next() == false) return null;
			saSE = new String[2];
			// Only the date part is trimmed before the time is appended.
			saSE[0] = Sprintf.format(rs.getString2("START_DT").trim() + rs.getString2("START_TM"), 14, '0');
			saSE[1] = Sprintf.format(rs.getString2("END_DT").trim() + rs.getString2("END_TM"), 14, '0');
			return saSE;
		}
		finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception x) {}
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception x) {}

			// Setting saSE to null here does not affect the caller, because the return value is
			// already evaluated before the finally block runs.
			rs = null; pstmt = null; saSE = null;
		}
	}
	
	
	/**
	 * Returns {APPSOURCE, TEMPLATE} for a campaign, or null when there is no row; the read method
	 * depends on Config.getDbServer(). The caller owns _con, so only this method's result set and
	 * statements are closed.
	 */
	private String[] getHandlerTemplate(iConnection _con, int _iCampaignNo) throws SQLException {
		String sDbServer = null;
		iPreparedStatement pstmt = null;
		iStatement stmt = null;
		iResultSet rs = null;
		String[] saHT = null;
		try {
			sDbServer = com.ralbefen.mts.Config.getDbServer();
			if (sDbServer.equalsIgnoreCase("SYBASE")) {
				stmt = _con.createStatement();
				// On Sybase this raises the connection's text size limit so that long APPSOURCE
				// and TEMPLATE text is not cut at the default limit.
				stmt.execute("set textsize 2000000");
				// On the Sybase path the campaign number is concatenated into the SQL instead of
				// being bound as a parameter.
				rs = stmt.executeQuery("select A.APPSOURCE, B.TEMPLATE from NVAPPLICATION A, NVTEMPLATE B where A.CAMPAIGN_NO=B.CAMPAIGN_NO and A.CAMPAIGN_NO=" + _iCampaignNo);
				logger.info(">> 발송결과 템플릿 정보 가저오기 ");
				if (rs.next() == false) return null;
				saHT = new String[2];
				saHT[0] = rs.getString2(1).trim();
				saHT[1] = rs.getString2(2).trim();
				return saHT;
			}

			pstmt = _con.prepareStatement("select A.APPSOURCE, B.TEMPLATE from NVAPPLICATION A, NVTEMPLATE B where A.CAMPAIGN_NO=B.CAMPAIGN_NO and A.CAMPAIGN_NO=?");
			logger.info(">> 발송결과 템플릿 정보 가저오기");
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			if (rs.next() == false) return null;
			saHT = new String[2];
			if (sDbServer.equalsIgnoreCase("INFORMIX") || sDbServer.equalsIgnoreCase("DB2")) {
				// On Informix and DB2 the values are read as ASCII streams and are not trimmed; a
				// null value becomes an empty string.
				saHT[0] = rs.getLongString(1, "AsciiStream");
				if (saHT[0] == null) saHT[0] = new String("");
				saHT[1] = rs.getLongString(2, "AsciiStream");
				if (saHT[1] == null) saHT[1] = new String("");
			}
			else {
				saHT[0] = rs.getString2(1).trim();
				saHT[1] = rs.getString2(2).trim();
			}
			return saHT;
		}
		finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception x) {}
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception x) {}
			try {
				if (stmt != null) stmt.close();
			} catch (Exception x) {}

			rs = null; pstmt = null; stmt = null;
			sDbServer = null; saHT = null; _con = null;
		}
	}

	/**
	 * 세그먼트 정보로 대상 쿼리를 만들어 대상 고객 한 건을 컨텍스트에 담는다.
	 * @param _con EMS DB 연결
	 * @param _iCampaignNo 캠페인 번호
	 * @param _sSegMentNo 세그먼트 번호
	 * @param _customer_id 고객 키 값
	 * @return 대상 쿼리를 실행했으면 true
	 * @throws SQLException
	 * @throws Exception
	 */
	private boolean getTargetDbInfo(iConnection _con, int _iCampaignNo, String _sSegMentNo, String _customer_id) throws SQLException, Exception {
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		String sSqlHead = null;
		String sSqlBody = null;
		String sSqlTail = null;
		StringBuffer sbSegmentRule = null; 
		String sSegmentRule = null;
		String sFromSql = null;
		String sWhereSql = null;
		String sFieldKey = null;
		String sFieldSeq = null;
		boolean isReSend	=	false;	// 재발송 여부(RelationType 가 R 이면 재발송 캠페인이다.)
		String sKeyFieldName = null;

		// 대상 저장 변수
		iConnection conTarget = null;
		iStatement stmt = null;
		ResultSetMetaData rsmd = null;
		String sTargetDbSeq = null;
		String sTargetDbKind = null;
		String sTargetQuery = null;
		int m_iTargetCount = -1;
		StringBuffer sbTmp = null;
		String sTmp = null;
		String sFields = null;
		
		String sTargetDRIVER_NM = null;				/*driver_nm		JDBC 드라이버 클래스명*/
		String sTargetDRIVER_DSN = null;			/*driver_dsn	db 접속 url*/
		String sTargetDBUSER_ID = null;				/*dbuser_id 	db접속자*/
		String sTargetDBPASSWORD = null;			/*dbpassword	db접속인증*/
		String sTargetDECODING = null;				/*decoding   	db Character Set*/
		
		try {
			// Each FIELD_KEY marks a column role: K is the key, E the email, N the name and S the
			// SMS field. If a segment has duplicate roles, the last row read overwrites the
			// earlier ones.
			pstmt = _con.prepareStatement("select FIELD_KEY, FIELD_SEQ,FIELD_NM from NVSEMANTIC where SEGMENT_NO=?");
			logger.info(">> 발송결과 필드 정보가저오기");
			pstmt.setString(1, _sSegMentNo);
			rs = pstmt.executeQuery();
			boolean bKey = false, bEmail = false, bName = false;
			while (rs.next()) {
				sFieldKey = rs.getString2(1).trim();
				sFieldSeq = rs.getString2(2).trim();

				if (sFieldKey.equals("K")) {
					contexts.put("_KEY_FIELD_SEQ", sFieldSeq);
					sKeyFieldName = rs.getString2(3).trim();
					bKey = true;
				}
				else if (sFieldKey.equals("E")) {
					contexts.put("_EMAIL_FILED_SEQ", sFieldSeq);
					bEmail = true;
				}
				else if (sFieldKey.equals("N")) {
					contexts.put("_NAME_FILED_SEQ", sFieldSeq);
					bName = true;
				}
				else if (sFieldKey.equals("S")) {
					contexts.put("_SMS_FIELD_SEQ", sFieldSeq);

				}
			}
			
			// K, E and N are all required, and a missing one aborts with an exception; S is
			// optional.
			if (bKey == false) throw new Exception("key field not specified in table NVSEMANTIC (segment_no=" + _sSegMentNo + ")");
			if (bEmail == false) throw new Exception("email field not specified in table NVSEMANTIC (segment_no=" + _sSegMentNo + ")");
			if (bName == false) throw new Exception("name field not specified in table NVSEMANTIC (segment_no=" + _sSegMentNo + ")");
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			

			// Loads the segment's SQL pieces and the target DB login. If no row is found, the
			// method returns false, leaving only the field-sequence entries in the map.
			pstmt = _con.prepareStatement("select A.DBINFO_SEQ, A.SQLHEAD, A.SQLBODY, A.SQLTAIL, B.DBKIND, B.DRIVER_NM, B.DRIVER_DSN, B.DBUSER_ID, B.DBPASSWORD, B.DECODING from NVSEGMENT A,  NVDBINFO B where A.DBINFO_SEQ=B.DBINFO_SEQ and A.SEGMENT_NO=?");
			logger.info(">> 발송결과 대상 DB 가져오기");
			pstmt.setString(1, _sSegMentNo);
			rs = pstmt.executeQuery();
			if (rs.next() == false) return false;
			sTargetDbSeq = rs.getString2(1).trim();
			sSqlHead = rs.getString2(2).trim();
			// replaceAll treats "EMS_" as a regex and rewrites every match, so for example
			// EMS_CUST becomes EMS_SAMPCUST.
			sSqlHead = sSqlHead.replaceAll("EMS_", "EMS_SAMP");
			sSqlBody = rs.getString2(3).trim();
			sSqlTail = rs.getString2(4).trim();
			sTargetDbKind = rs.getString2(5).trim();
			sSqlBody = parenthesizeAfterWhere(sSqlBody);

			sTargetDRIVER_NM = rs.getString2(6).trim();			/*driver_nm		JDBC 드라이버 클래스명*/
			sTargetDRIVER_DSN = rs.getString2(7).trim();		/*driver_dsn	db 접속 url*/
			sTargetDBUSER_ID = rs.getString2(8).trim();			/*dbuser_id 	db접속자*/
			sTargetDBPASSWORD = rs.getString2(9).trim();		/*dbpassword	db접속인증*/
			sTargetDECODING = rs.getString2(10).trim();			/*decoding   	db Character Set*/	

			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			//재발송 여부 확인
			pstmt = _con.prepareStatement("select A.RELATION_TYPE from NVCAMPAIGN A where A.CAMPAIGN_NO=? and A.RELATION_TYPE='R' and A.RETMAIL_SEND_YN='Y'");
			logger.info(">> 발송결과 캠페인 정보 가저오기");
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				isReSend	=	true;
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			//재발송 캠페인의 경우 중복을 제거한다.
			if (isReSend) {
				// Assumes the head starts with a six-letter keyword plus one separator. For
				// example, "select A.ID, A.NM" becomes "select DISTINCT A.ID, A.NM"; a head
				// shorter than 7 characters throws.
				String tmpSelect	= sSqlHead.substring(0,6);
				String tmpAfterSelect	= sSqlHead.substring(7);
				sSqlHead	=	tmpSelect + " DISTINCT " + tmpAfterSelect;
			}
			
			// Rules are read in RULE_SEQ order into one group. Rows (AND, AGE, >, 20) and (OR,
			// SEX, =, 'M') give "AND ( (AGE > 20) OR (SEX = 'M') )". The first row's operator
			// joins the group to the preceding WHERE, and no rows give an empty string.
			pstmt = _con.prepareStatement("select LOGICAL_OPR, LEFT_FIELD, RULE_NM, RIGHT_FIELD, RULE_SEQ from NVSEGMENTRULE where SEGMENT_NO=? order by RULE_SEQ");
			logger.info(">> 발송결과 사용자 정의 필드 정보 가져오기");
			pstmt.setString(1, _sSegMentNo);
			rs = pstmt.executeQuery();
			sbSegmentRule = new StringBuffer();
			boolean bParenthesized = false;
			while ( rs.next()) {
				sbSegmentRule.append(rs.getString2("LOGICAL_OPR").trim());
				if (!bParenthesized) { sbSegmentRule.append(" ( "); bParenthesized = true; }
				sbSegmentRule.append(" (").append(rs.getString2("LEFT_FIELD").trim())
					.append(' ').append(rs.getString2("RULE_NM").trim())
					.append(' ').append(rs.getString2("RIGHT_FIELD").trim())
					.append(") ");
			}
			if (bParenthesized) sbSegmentRule.append(" ) ");
			sSegmentRule = sbSegmentRule.toString().trim();
			sbSegmentRule = null;

			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			sFromSql = "";
			sWhereSql = "";			
			
			boolean isWhere		=	false;
			boolean isLink		=	false;
			boolean isKeyInWhere	=	false;
			String parentNo 	=	 null;
			String temp;
			String temp2;
			//상위 캠페인 번호 조회
			temp	=	"select SUPRACAMPAIGN_NO from NVSCHEDULE where CAMPAIGN_NO=?";
			logger.info(">> 발송결과 스캐쥴정보 가저오기");
			pstmt = _con.prepareStatement(temp);
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			// A schedule row for the campaign gives its parent campaign number; that number must
			// parse as an int in the link check below.
			if(rs.next()){
				parentNo = rs.getString2("SUPRACAMPAIGN_NO").trim();
				isWhere = true;
			}

			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			if (isWhere == true){
				// Looks for link conditions with TRACKING_YN 'Y' on schedules whose parent is the
				// parent campaign found above; a match makes the query DISTINCT for campaigns that
				// are not resends.
				temp2 = "select A.TRACKING_YN from NVLINKCONDITION A, NVSCHEDULE B, NVCAMPAIGN C  where A.SCENARIO_NO=B.SCENARIO_NO AND A.SCHEDULE_SEQ=B.SCHEDULE_SEQ AND B.SUPRACAMPAIGN_NO=C.CAMPAIGN_NO AND A.TRACKING_YN='Y' AND C.CAMPAIGN_NO=?"; 
				logger.info(">> 발송결과 링크 정보 가져오기");
				pstmt = _con.prepareStatement(temp2);
				pstmt.setInt(1, Integer.parseInt(parentNo));
				rs = pstmt.executeQuery();
				if(rs.next()){
					isLink = true;
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
			}	
			
			
			//CAMPAIGN_NO 쿼리 추출
			pstmt = _con.prepareStatement("select FROMSQL, WHERESQL from NVSCHEDULE where CAMPAIGN_NO=?");
			logger.info(">> 발송결과 스캐쥴 정보 가져오기");
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				sFromSql = rs.getString2("FROMSQL").trim();
				sWhereSql = rs.getString2("WHERESQL").trim();
				// Unless the client is EC with a non-empty TRDT, the schedule condition is wrapped
				// in " and (...)" and a second key placeholder is added. Otherwise WHERESQL is
				// appended exactly as read. m_CLIENT and m_TRDT must be non-null.
				if(!m_CLIENT.equals("EC") || m_TRDT.equals("")) {
					if(sWhereSql.length()>0) {
						if(isReSend == false){
							if (isLink == true){
								String tmpSelect		= sSqlHead.substring(0,6);
								String tmpAfterSelect	= sSqlHead.substring(7);
								sSqlHead				= tmpSelect + " DISTINCT " + tmpAfterSelect;
							}
						}
						// The body below always starts the WHERE clause, so the schedule condition
						// is joined with "and".
						sWhereSql	=	" and (" + sWhereSql + ")";
					}				
					
					//최종 대상 쿼리를 만든다.
					sWhereSql = sWhereSql + " and "+sKeyFieldName+"=?";
					// Marks that the query now has a second '?', which is bound to the same
					// customer key.
					isKeyInWhere = true;
				}
			}
			
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			// This replaces the segment body read earlier, so the query's WHERE always begins with
			// the key-field equality, bound as parameter 1.
			sSqlBody = " where "+sKeyFieldName+"=?";
			// The query is built in this order: head, from, key WHERE, segment rule group,
			// schedule condition, tail. An example is "select A.ID from CUST A where A.ID=? AND (
			// (...) ) and (...) and A.ID=? order by A.ID".
			sTargetQuery = new StringBuffer()
				.append(sSqlHead).append(" ")
				.append(sFromSql).append(" ")
				.append(sSqlBody).append(" ")
				.append(sSegmentRule)
				.append(sWhereSql).append(" ")
				.append(sSqlTail)
				.toString();
			// Line breaks stored in the SQL columns become spaces, so the whole query is sent as a
			// single line.
			sTargetQuery = sTargetQuery.replace('\r', ' ').replace('\n', ' ').trim();

			if (sTargetQuery.equals("")) return false;
			// On a Sybase target DB, "at isolation 0" is appended after the tail, so the read runs
			// at isolation level 0.
			if (sTargetDbKind.equalsIgnoreCase("SYBASE")) sTargetQuery = sTargetQuery + " at isolation 0";

			logger.info(">> 발송결과 대상 쿼리 만들기 완료");
	
			// The target DB password is used as stored with no decryption; this connection is
			// closed in the finally block.
			conTarget = getConnection(sTargetDRIVER_NM, sTargetDRIVER_DSN, sTargetDBUSER_ID, sTargetDBPASSWORD, sTargetDECODING);
			pstmt = conTarget.prepareStatement(sTargetQuery);
			pstmt.setString(1, _customer_id);
			if (isKeyInWhere) pstmt.setString(2, _customer_id);
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();

			// Column labels are upper-cased and joined with tabs. _HEADER is set even when the
			// query returns no rows.
			int iColCnt = rsmd.getColumnCount();
			sbTmp = new StringBuffer();
			for (int i=1; i <= iColCnt; i++) {
				sTmp = rsmd.getColumnLabel(i).toUpperCase();
				sbTmp.append(sTmp);

				if (i<iColCnt) sbTmp.append("\t");
			}
			sFields = sbTmp.toString();
			contexts.put("_HEADER", sFields);
			sbTmp.setLength(0);
			int iTargetCnt = 0;
			// Only the first row is used. Each value is trimmed and passed through revisionValue,
			// so blanks become " " and no value can break the tab separation. Without a row,
			// _TARGET is not set, but the method still returns true.
			if (rs.next()) {
				for (int i=1; i<=iColCnt; i++) {
					sTmp = rs.getString2(i).trim();
					sTmp = HtmlUtil.toAttachFile(revisionValue(sTmp));
					if(i==iColCnt) {
						sbTmp.append(sTmp);
					}else {
						sbTmp.append(sTmp);
						sbTmp.append("\t");
					}
				}
				iTargetCnt++;
				contexts.put("_TARGET", sbTmp.toString());
			}
			return true;
		}
		finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception x) {}
			try {
				if (pstmt != null) pstmt.close();
			} catch (Exception x) {}
			try {
				if (conTarget != null) conTarget.close();
			} catch (Exception x) {}

			rs = null; pstmt = null;
			sSqlHead = null; sSqlBody = null; sSqlTail = null;
			sbSegmentRule = null; sSegmentRule = null;
			sFromSql = null; sWhereSql = null;
			sFieldKey = null; sFieldSeq = null; _con = null;
		}
	}
	/**
	 * WHERE로 시작되는 구문이 있다면 ()괄호로 감싼다. 
	 * @param _str String
	 * @return String
	 */
	private String parenthesizeAfterWhere(String _str) {
		// The search is case-insensitive and uses the first occurrence of WHERE, even inside a
		// longer word. For example, "from T where a=1 or b=2" gives "from T  WHERE ( a=1 or b=2)".
		int idx = _str.toUpperCase().indexOf("WHERE");
		// Text with no WHERE is returned unchanged.
		if (idx<0) return _str;
		return new StringBuffer(_str.substring(0, idx))
			.append(" WHERE (")
			.append(_str.substring(idx+5))
			.append(")").toString();
	}
	
	/**
	 * EMS schema owner DB 연결 Connection
	 * @return Connection
	 */
	public iConnection getConnection() throws Exception {
		
		// This is the only place a password is decrypted. The six-argument overload receives false
		// for Cipher but never reads that flag.
		String _sPwd	=	null;
		_sPwd = Config.getJdbcPassword();
		if (Config.isCipher())	_sPwd = xCryption.decrypt(_sPwd);
		return getConnection(Config.getJdbcDriver(),
							 Config.getJdbcUrl(),
							 Config.getJdbcUser(),
							 _sPwd,
							 Config.getJdbcCodec(),
							 false);

	}
	
	/**
	 * 정보로 새로운 JDBC 컨넥션을 맺는다.
	 * 단 대상 고객 DB연결 Connection으로 Password는 Cipher화 되어 있지 않다.
	 * @param Driver String
	 * @param URL String
	 * @param user 유저
	 * @param password 패스워드
	 * @return Connection
	 */
	public iConnection getConnection(String Driver, String URL, String user, String password) throws Exception {
		// Uses an empty codec; otherwise this behaves the same as the five-argument overload.
		return getConnection(Driver, URL, user, password, "", false);
	}
/**
 * 정보로 새로운 JDBC 컨넥션을 맺는다.
 * 단 대상 고객 DB연결 Connection으로 Password는 Cipher화 되어 있지 않다.
 * @param Driver String
 * @param URL String
 * @param user 유저
 * @param password 패스워드
 * @return iConnection
 */
	public iConnection getConnection(String Driver, String URL, String user, String password, String jdbcCodec) throws Exception {
		return getConnection(Driver, URL, user, password, jdbcCodec, false);
	}	
	/**
	 * 정보로 새로운 JDBC 컨넥션을 맺는다.
	 * @param Driver String
	 * @param URL String
	 * @param user 유저
	 * @param password 패스워드
	 * @param jdbcCodec 인코딩
	 * @param Cipher 시퍼기능 선택 여부
	 * @return Connection
	 */
	private static iConnection getConnection(String Driver, String URL, String user, String password, String jdbcCodec, boolean Cipher) throws Exception {
		iConnection conn = null;
		String _sPwd = null;

		try {
			// Loads the driver class by name before the connection is requested. Any failure is
			// rethrown as a new Exception that keeps only the original message, without attaching
			// it as the cause.
			Class.forName(Driver);
			conn = iDriverManager.getConnection(URL, user, password, jdbcCodec);
			return conn;
		}
		catch (Exception e) {
			throw new Exception("DBAgent.getConnection2(): " + e.getMessage());
		}
	}
	
		
	public static String revisionValue (String _str) {
		// Null or empty input becomes a single space, so the target row always has one value per
		// column. For example, "a\tb\nc" becomes "a b c".
		if (_str == null || _str.equals("")) {
			return new String(" ");
		}else {
			return _str.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
		}
	
	}
}
