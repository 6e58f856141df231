/*
 * Builds a preview context for one message and one customer. TargetInfo reads the message's
 * handler source, template and sender settings from the configured database into a ScrProperties
 * map. It then calls getTargetDbInfo, which builds the segment's target query, runs it on the
 * target database named by the segment, and stores the column header and the first matching row in
 * the same map. The map and the m_CLIENT and m_TRDT fields are instance state set by TargetInfo
 * before getTargetDbInfo reads them, so the private query methods rely on being reached from
 * TargetInfo. The connection helpers load a JDBC driver by class name and open an unpooled
 * connection.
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

public class MetLifeTargetInfo {
	static Logger logger = Logger.getLogger(MetLifeTargetInfo.class);

	/**
	 * Filled by TargetInfo and getTargetDbInfo and returned as is; it is never cleared, so a
	 * second TargetInfo call on the same instance keeps any keys the first call set and the second
	 * does not overwrite.
	 */
	private ScrProperties contexts = new ScrProperties();
	private boolean m_bEM;
	/**
	 * Client code and TRDT saved for getTargetDbInfo, where client "EC" with a non-empty TRDT
	 * switches the target query to a date-and-key filter.
	 */
	private String m_CLIENT = null;
	private String m_TRDT = null;

	/**
	 * Constructor for MetLifeTargetInfo.
	 */
	public MetLifeTargetInfo() {
		super();
	}

	/**
	 * Method TargetInfo. get Target info from DB.
	 * @param iSID
	 * @param strClient
	 * @param _customer_key
	 * @param TRDT
	 * @return ScrProperties
	 * @throws Exception
	 */
	public ScrProperties TargetInfo(int iSID, String strClient, String _customer_key, String TRDT) throws Exception {
		// sDbServer decides below whether the long APPSOURCE and TEMPLATE columns are read as
		// streams or as plain strings.
		String sDbServer = null;

		iConnection conn = null;
		iPreparedStatement pstmt = null;
		iStatement stmt = null;
		iResultSet rs = null;

		// declare string
		String sQuery = null;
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

		String sUserId = null;

		String[] saSE = null;

		try {
			sDbServer = Config.getDbServer();
			m_CLIENT = strClient;
			m_TRDT = TRDT;

			// Case-sensitive comparison; a null strClient throws NullPointerException here, before
			// any connection is opened.
			if (strClient.equals("EM")) {
				m_bEM = true;
			} else {
				m_bEM = false;
			}

			contexts.put("_HANDLER_ID", "1"); //default
			contexts.put("_SERVER_ROOT", Config.getServerRoot());
			contexts.put("_SITE_NAME", Config.getSiteName());
			contexts.put("_BUFFERING_SIZE", "1000"); //default
			contexts.put("_MAX_USERS_PER_DOMAIN", "1"); //default
			
			// The JDBC settings are copied into the context exactly as Config returns them, so the
			// password stored here is the configured value, while getConnection() decrypts it
			// first when Config.isCipher() is set.
			contexts.put("_jdbc.driver", Config.getJdbcDriver());
			contexts.put("_jdbc.url", Config.getJdbcUrl());
			contexts.put("_jdbc.user", Config.getJdbcUser());
			contexts.put("_jdbc.password", Config.getJdbcPassword());
			contexts.put("_jdbc.encoding", Config.getJdbcCodec());

			// This main-database connection is shared with getTargetDbInfo and getStartEndDate and
			// is closed only in this method's finally block.
			conn = getConnection();

			// Joins handler, template and message rows on ECARE_NO; when no row matches, the if
			// below is skipped and the returned map holds only the defaults set above.
			sQuery =
				"select A.APPSOURCE, B.TEMPLATE, C.SEGMENT_NO,"
					+ " C.ECARE_NM, C.USER_ID, C.ECARE_CLASS, C.CHANNEL_TYPE,"
					+ " C.RETMAIL_RECEIVER, C.SENDER_NM, C.SENDER_EMAIL,"
					+ " C.SENDER_TEL, C.RECEIVER_NM, C.RETRY_CNT,"
					+ " C.CAMPAIGN_TYPE,C.SENDING_MODE "
					+ " from NVECMSGHANDLER A, NVECARETEMPLATE B, NVECAREMSG C"
					+ " where A.ECARE_NO=B.ECARE_NO and A.ECARE_NO=C.ECARE_NO"
					+ " and C.ECARE_NO=?";

			pstmt = conn.prepareStatement(sQuery);
			pstmt.setInt(1, iSID);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// The campaign number is formatted to width 15 with '0' as the fill character, the
				// same width used for the first part of _TID.
				contexts.put("_CAMPAIGN_NO", Sprintf.format(String.valueOf(iSID), 15, '0'));

				// HANDLER, TEMPLATE
				if (sDbServer.equalsIgnoreCase("INFORMIX")) {
					sHandler = rs.getLongString(1, "AsciiStream");
					sTemplate = rs.getLongString(2, "AsciiStream");
				} else {
					sHandler = rs.getString2(1).trim();
					sTemplate = rs.getString2(2).trim();
				}

				// Renames the imassecurity_YN token in the handler source to security_YN before it
				// is stored; the pattern has no regex metacharacters, so replaceAll matches it
				// literally.
				sHandler = sHandler.replaceAll("imassecurity_YN", "security_YN");

				contexts.put("_HANDLER", sHandler);
				contexts.put("_TEMPLATE", sTemplate);

				// An empty segment number becomes "0", so getTargetDbInfo then looks up segment 0
				// and throws if NVSEMANTIC has no key, email and name rows for it.
				sTmp = rs.getString2(3).trim();
				if (sTmp.length() > 0)
					sSegmentNo = sTmp;
				else
					sSegmentNo = "0";

				// CAMPAIGN_NAME
				sTmp = rs.getString2(4).trim();
				contexts.put("_CAMPAIGN_NAME", sTmp);

				// SEND_MODE
				contexts.put("_SEND_MODE", "R"); //default

				// USER_ID
				sUserId = rs.getString2(5).trim();

				// TYPE
				sService_Type = "SCHEDULE";
				contexts.put("_TYPE", sService_Type);
				
				// CLIENT
				contexts.put("_CLIENT", strClient);

				// JOB_CLASS
				sJobClass = rs.getString2(6).trim();
				// Any class other than A (compared case-insensitively) is stored as I.
				contexts.put("_JOB_CLASS", ((sJobClass.equalsIgnoreCase("A"))? "A" : "I"));

				// MESSAGE_THREAD_NUM
				contexts.put("_MESSAGE_THREAD_NUM", "1"); //default

				contexts.put("_JOB_CLASS", "I");

				contexts.put("_STATUS", "W"); //default

				contexts.put("_TOTAL_COUNT", "1"); //default

				contexts.put("_MERGE_MAKE_DONE", "N"); //default

				// CHANNEL_TYPE
				sChannelType = rs.getString2(7).trim();
				// Channel type S is kept; every other value, including empty, becomes M.
				contexts.put("_CHANNEL_TYPE", ((sChannelType.equalsIgnoreCase("S"))? "S" : "M"));

				// RETMAIL_RECEIVER
				sRetmailReceiver = rs.getString2(8).trim();
				contexts.put("_RETMAIL_RECEIVER", sRetmailReceiver);

				// SENDER_NM
				sSenderNm = rs.getString2(9).trim();
				contexts.put("_SENDER_NM", sSenderNm);

				// SENDER_EMAIL
				sSenderEmail = rs.getString2(10).trim();
				contexts.put("_SENDER_EMAIL", sSenderEmail);

				// SENDER_TEL
				sSenderTel = rs.getString2(11).trim();
				contexts.put("_SENDER_TEL", sSenderTel);

				// RECEIVER_NM
				sReceiverNm = rs.getString2(12).trim();
				contexts.put("_RECEIVER_NM", sReceiverNm);

				// RETRY_CNT
				sRetryCnt = rs.getString2(13).trim();
				contexts.put("_RETRY_CNT", sRetryCnt);

				// RECE_CON
				sReceiveConfirm = rs.getString2(14).trim();
				contexts.put("_RECE_CON", "N"); //default

				// RESULT_SEQ
				sResultSeq = "1175831680755001";
				contexts.put("_RESULT_SEQ", sResultSeq);

				// TID
				sTid =
					new StringBuffer(31)
						.append(Sprintf.format(iSID, 15, '0'))
						.append(Sprintf.format(sResultSeq, 16, '0'))
						.toString();

				// _TID is the campaign number formatted to 15 characters followed by the result
				// sequence formatted to 16, 31 characters in all, matching the buffer capacity.
				// The next lines take the first four characters of _customer_key, so a key shorter
				// than four characters throws StringIndexOutOfBoundsException.
				contexts.put("_TID", sTid);

				// customer nic
				contexts.put("_CUSTOMER_NIC", _customer_key.substring(0, 4).trim());

				// create filename
				contexts.put("_CREATE_FILENAME", sTid + "_" + _customer_key.substring(0, 4).trim());

				// SEND_DATETIME
				sSendDateTime = "20080302165900";

				// After this, getTargetDbInfo adds the field sequences, _HEADER and _TARGET to the
				// same map; its boolean result is not checked, and any exception it throws leaves
				// TargetInfo after the finally block closes conn.
				contexts.put("_REQUEST_TIME", sSendDateTime);

				// SEGMENT_NO
				getTargetDbInfo(conn, iSID, sSegmentNo, _customer_key);

				// START, END DATE
				saSE = getStartEndDate(conn, iSID);

				contexts.put("_START_DATE", "20071101");

				contexts.put("_END_DATE", "00000000");
			}

		} finally {
			// Each close has its own try so that one failing close does not stop the others; close
			// errors are swallowed.
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}

			sDbServer = null;

			pstmt = null;
			stmt = null;
			rs = null;
			sQuery = null;
			sHandler = null;
			sTemplate = null;
			sTmp = null;
			sRetmailReceiver = null;

			sSenderNm = null;
			sSenderEmail = null;
			conn = null;
		}
		// Returns the field itself, so later calls on this instance change the map the caller
		// already holds.
		return contexts;
	}
	/**
	 * Method getStartEndDate.
	 * @param _con
	 * @param _iCampaignNo
	 * @return String[]
	 */
	private String[] getStartEndDate(iConnection _con, int _iCampaignNo) throws SQLException{
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		String[] saSE = null; //0=>START_DATE, 1=>END_DATE
		
		try {
			// Reads the trace start and end columns for the campaign from the main database over
			// the caller's connection, which this method does not close.
			pstmt = _con.prepareStatement("select START_DT, START_TM, END_DT, END_TM from NVTRACEINFO where CAMPAIGN_NO=?");
			pstmt.setInt(1, _iCampaignNo);
			rs = pstmt.executeQuery();

			if(rs.next()) {

				saSE = new String[2];
				// The trimmed date column is joined to the untrimmed time column and the result is
				// formatted to width 14 with '0' as the fill character.
				saSE[0] = Sprintf.format(rs.getString2("START_DT").trim()+rs.getString2("START_TM"), 14, '0');
				saSE[1] = Sprintf.format(rs.getString2("END_DT").trim()+rs.getString2("END_TM"), 14, '0');
			}		

			// Returns null when NVTRACEINFO has no row; the return value is evaluated before the
			// finally block nulls the local, so the caller still receives the array.
			return saSE;
		} finally {

			try {
				if (rs!=null) rs.close();
			} catch (Exception e) { }
			try {
				if (pstmt!=null) pstmt.close();
			} catch (Exception e) { }

			pstmt = null;
			rs = null;
			saSE = null;
		}
	}
	
	/**
	 * Method getHandlerTemplate.
	 * @param _con
	 * @param _iCampaignNo
	 * @return String[]
	 */
	private String[] getHandlerTemplate(iConnection _con, int _iCampaignNo) throws SQLException{
		iStatement stmt = null;
		String sDbServer = null;
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		String[] saHT = null;

		try {
			sDbServer = Config.getDbServer();
			// On Sybase the text size limit is raised before reading the long columns, and the int
			// campaign number is concatenated directly into the SQL text instead of being bound.
			if (sDbServer.equalsIgnoreCase("SYBASE")) {
				stmt = _con.createStatement();
				stmt.execute("set textsize 2000000");

				rs =
					stmt.executeQuery(
						"select A.APPSOURCE, B.TEMPLATE from NVAPPLICATION A, NVTEMPLATE B"
							+ " where A.CAMPAIGN_NO=B.CAMPAIGN_NO and A.CAMPAIGN_NO="
							+ _iCampaignNo);

				if (rs.next()) {
					saHT = new String[2];
					saHT[0] = rs.getString2(1).trim();
					saHT[1] = rs.getString2(2).trim();
				}
			} else {
				pstmt =
					_con.prepareStatement(
						"select A.APPSOURCE, B.TEMPLATE from NVAPPLICATION A, NVTEMPLATE B"
							+ " where A.CAMPAIGN_NO=B.CAMPAIGN_NO and A.CAMPAIGN_NO=?");
				pstmt.setInt(1, _iCampaignNo);
				rs = pstmt.executeQuery();

				if (rs.next()) {
					saHT = new String[2];
					// Informix and DB2 read both columns as ASCII streams and turn a null into an
					// empty string; other servers trim the getString2 value.
					if (sDbServer.equalsIgnoreCase("INFORMIX")
						|| sDbServer.equalsIgnoreCase("DB2")) {
						saHT[0] = rs.getLongString(1, "AsciiStream");
						if (saHT[0] == null)
							saHT[0] = new String("");
						saHT[1] = rs.getLongString(2, "AsciiStream");
						if (saHT[1] == null)
							saHT[1] = new String("");
					} else {
						saHT[0] = rs.getString2(1).trim();
						saHT[1] = rs.getString2(2).trim();
					}
				}
			}
			// Null when no application and template pair exists for the campaign.
			return saHT;
		} finally {

			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			rs = null;
			pstmt = null;
			stmt = null;
			sDbServer = null;
			saHT = null;
			_con = null;
		}
	}
	/**
	 * Method getTargetDbInfo.
	 * @param _con
	 * @param _iCampaignNo
	 * @param _sSegMentNo
	 * @param _customer_id
	 * @return boolean
	 * @throws SQLException
	 * @throws Exception
	 */
	private boolean getTargetDbInfo(
		iConnection _con,
		int _iCampaignNo,
		String _sSegMentNo,
		String _customer_id)
		throws SQLException, Exception {
		// Builds the target SQL from several main-database tables in a fixed order: semantic
		// fields, segment SQL parts and target DB settings, the resend flag, segment rules, the
		// parent link condition, then the schedule FROM and WHERE fragments.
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

		boolean isReSend = false;

		String sKeyFieldName = null;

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

		String sTargetDRIVER_NM = null;
		String sTargetDRIVER_DSN = null;
		String sTargetDBUSER_ID = null;
		String sTargetDBPASSWORD = null;
		String sTargetDECODING = null;
		
		try {
			// Maps field roles: K is the key (its field name is kept for the customer filter), E
			// is email, N is name and S is SMS. Other codes are ignored, and a repeated code
			// overwrites the earlier sequence.
			pstmt =
				_con.prepareStatement(
					"select FIELD_KEY, FIELD_SEQ,FIELD_NM from NVSEMANTIC where SEGMENT_NO=?");
			pstmt.setString(1, _sSegMentNo);
			rs = pstmt.executeQuery();

			boolean bKey = false;
			boolean bEmail = false;
			boolean bName = false;

			while (rs.next()) {
				sFieldKey = rs.getString2(1).trim();
				sFieldSeq = rs.getString2(2).trim();

				if (sFieldKey.equals("K")) {
					contexts.put("_KEY_FIELD_SEQ", sFieldSeq);
					sKeyFieldName = rs.getString2(3).trim();
					bKey = true;
				} else if (sFieldKey.equals("E")) {
					contexts.put("_EMAIL_FILED_SEQ", sFieldSeq);
					bEmail = true;
				} else if (sFieldKey.equals("N")) {
					contexts.put("_NAME_FILED_SEQ", sFieldSeq);
					bName = true;
				} else if (sFieldKey.equals("S")) {
					contexts.put("_SMS_FIELD_SEQ", sFieldSeq);
				}
			}

			// A segment lacking a key, email or name row is rejected before any target query is
			// built; the SMS field is optional.
			if (!bKey)
				throw new Exception(
					"key field not specified in table NVSEMANTIC (segment_no=" + _sSegMentNo + ")");
			if (!bEmail)
				throw new Exception(
					"email field not specified in table NVSEMANTIC (segment_no=" + _sSegMentNo + ")");
			if (!bName)
				throw new Exception(
					"name field not specified in table NVSEMANTIC (segment_no=" + _sSegMentNo + ")");
			
			// Each finished pair is closed before the variables are reused, so the finally block
			// only has to close the last open pair.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// Reads the head, preview body and tail of the segment SQL together with the driver,
			// DSN, user, password and decoding of the target database.
			pstmt =
				_con.prepareStatement(
					"select A.DBINFO_SEQ, A.SQLHEAD, A.SQLPREVIEW, A.SQLTAIL, "
						+ "B.DBKIND, "
						+ "B.DRIVER_NM, B.DRIVER_DSN, B.DBUSER_ID, B.DBPASSWORD, B.DECODING "
						+ "from NVSEGMENT A,  NVDBINFO B "
						+ "where A.DBINFO_SEQ=B.DBINFO_SEQ and A.SEGMENT_NO=?");
			pstmt.setString(1, _sSegMentNo);	
			logger.info(">> 발송결과 대상 DB 쿼리 \nselect A.DBINFO_SEQ, A.SQLHEAD, A.SQLBODY, A.SQLTAIL, "
							+ "B.DBKIND, "
							+ "B.DRIVER_NM, B.DRIVER_DSN, B.DBUSER_ID, B.DBPASSWORD, B.DECODING "
							+ "from NVSEGMENT A,  NVDBINFO B "
							+ "where A.DBINFO_SEQ=B.DBINFO_SEQ and A.SEGMENT_NO=" + _sSegMentNo);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				sTargetDbSeq = rs.getString2(1).trim();
				sSqlHead = rs.getString2(2).trim();
				sSqlBody = rs.getString2(3).trim();
				sSqlTail = rs.getString2(4).trim();

				sTargetDbKind = rs.getString2(5).trim();

				//Where 절 괄호 적용 
				sSqlBody = parenthesizeAfterWhere(sSqlBody);
				
				// The target password is passed on as stored; the five-argument getConnection used
				// later does not decrypt it.
				sTargetDRIVER_NM = rs.getString2(6).trim();
				sTargetDRIVER_DSN = rs.getString2(7).trim();
				sTargetDBUSER_ID = rs.getString2(8).trim();
				sTargetDBPASSWORD = rs.getString2(9).trim();
				sTargetDECODING = rs.getString2(10).trim();
				
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				// A row exists only for a campaign with relation type R and RETMAIL_SEND_YN set to
				// Y, which marks a resend.
				pstmt =
					_con.prepareStatement(
						"select A.RELATION_TYPE from NVCAMPAIGN A"
							+ " where A.CAMPAIGN_NO=?"
							+ " and A.RELATION_TYPE='R'"
							+ " and A.RETMAIL_SEND_YN='Y'");
				pstmt.setInt(1, _iCampaignNo);
				rs = pstmt.executeQuery();

				if (rs.next())
					isReSend = true;

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				// 재발송이면 select 를 select DISTINCT 로 바꾼다.
				if (isReSend) {
					// Assumes the head starts with the six-letter select keyword plus one
					// separator, e.g. "select A.X, A.Y" becomes "select DISTINCT A.X, A.Y"; a head
					// shorter than seven characters throws.
					String tmpSelect = sSqlHead.substring(0, 6);
					String tmpAfterSelect = sSqlHead.substring(7);
					sSqlHead = tmpSelect + " DISTINCT " + tmpAfterSelect;
				}
				
				pstmt =
					_con.prepareStatement(
						"select "
							+ "LOGICAL_OPR, LEFT_FIELD, RULE_NM, RIGHT_FIELD, RULE_SEQ"
							+ " from NVSEGMENTRULE where SEGMENT_NO=? order by RULE_SEQ");
				pstmt.setString(1, _sSegMentNo);
				rs = pstmt.executeQuery();

				sbSegmentRule = new StringBuffer();

				// The opening group parenthesis goes after the first row's operator, so rows (and,
				// age, >, 20) and (or, x, =, 1) give "and (  (age > 20) or (x = 1)  )"; the
				// leading operator must therefore follow a WHERE already in the body. No rules
				// yield an empty string.
				boolean bParenthesized = false;
				while (rs.next()) {
					sbSegmentRule.append(rs.getString2("LOGICAL_OPR").trim());

					if (!bParenthesized) {
						sbSegmentRule.append(" ( ");
						bParenthesized = true;
					}

					sbSegmentRule
						.append(" (")
						.append(rs.getString2("LEFT_FIELD").trim())
						.append(' ')
						.append(rs.getString2("RULE_NM").trim())
						.append(' ')
						.append(rs.getString2("RIGHT_FIELD").trim())
						.append(") ");
				}

				if (bParenthesized) {
					sbSegmentRule.append(" ) ");
				}

				sSegmentRule = sbSegmentRule.toString().trim();
				sbSegmentRule = null;

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				sFromSql = "";
				sWhereSql = "";

				boolean isWhere = false;
				boolean isLink = false;

				String parentNo = null;

				// A SUPRACAMPAIGN_NO row marks a campaign scheduled under a parent, and only then
				// is the parent's tracking link condition checked.
				String temp = "select SUPRACAMPAIGN_NO from NVSCHEDULE where CAMPAIGN_NO=?";
				pstmt = _con.prepareStatement(temp);
				pstmt.setInt(1, _iCampaignNo);
				rs = pstmt.executeQuery();

				if (rs.next()) {
					parentNo = rs.getString2("SUPRACAMPAIGN_NO").trim();
					isWhere = true;
				}

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				if (isWhere) {
					String temp2 =
						"select A.TRACKING_YN from NVLINKCONDITION A, NVSCHEDULE B, NVCAMPAIGN C  where A.SCENARIO_NO=B.SCENARIO_NO AND A.SCHEDULE_SEQ=B.SCHEDULE_SEQ AND B.SUPRACAMPAIGN_NO=C.CAMPAIGN_NO AND A.TRACKING_YN='Y' AND C.CAMPAIGN_NO=?";
					pstmt = _con.prepareStatement(temp2);
					// A parent number that is empty or not numeric throws NumberFormatException.
					pstmt.setInt(1, Integer.parseInt(parentNo));
					rs = pstmt.executeQuery();
					if (rs.next())
						isLink = true;

					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
				}

				// Reads the schedule's FROM and WHERE fragments; without a schedule row both stay
				// empty.
				pstmt = _con.prepareStatement("select FROMSQL, WHERESQL from NVSCHEDULE where CAMPAIGN_NO=?");
				pstmt.setInt(1, _iCampaignNo);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					sFromSql = rs.getString2("FROMSQL").trim();
					sWhereSql = rs.getString2("WHERESQL").trim();
					
					// m_CLIENT and m_TRDT must have been set by TargetInfo; a null here throws
					// NullPointerException. In the EC-with-TRDT case, the schedule WHERE fragment
					// is appended without the and/where prefix.
					if (m_CLIENT.equals("EC") && !m_TRDT.equals("")) {
						// 아무것도 처리하지 않는다.
					} else {
						if (sWhereSql.length() > 0) {
							if (!isReSend) {
								if (isLink) {
									//링크캠페인일 경우 중복값을 제거하고 추출해야함.
									String tmpSelect = sSqlHead.substring(0, 6);
									String tmpAfterSelect = sSqlHead.substring(7);
									sSqlHead = tmpSelect + " DISTINCT " + tmpAfterSelect;
								}
							}
					
							// The schedule condition is joined with "and" when the body or the
							// segment rules already supply a condition; otherwise it opens the
							// WHERE clause itself.
							if (sSqlBody.length() > 0 || sSegmentRule.length() > 0)
								sWhereSql = " and (" + sWhereSql + ")";
							else
								sWhereSql = " where (" + sWhereSql + ")"; 	//WHERE 절이 없을 경우 설정
						}
					}
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				// key=customerid 조건 추가 (body, where절, 세그먼트 규칙이 모두 없으면 where로 시작)
				if(sSqlBody.length() < 1 && sWhereSql.length() < 1 && sSegmentRule.length() < 1
						&& !(m_CLIENT.equals("EC") && !m_TRDT.equals(""))) {
					sWhereSql = " where "+sKeyFieldName.substring(sKeyFieldName.indexOf(".")+1)+ "=?";
				} else {
					// The key name loses any table prefix, e.g. "T.CUST_ID" gives "CUST_ID"; with
					// no dot, indexOf returns -1 and the whole name is kept.
					sWhereSql += " and "+sKeyFieldName.substring(sKeyFieldName.indexOf(".")+1)+ "=?"; 
				}
				
				// In this case the body is replaced by a TRDT filter and a full key-name filter,
				// and the key filter above is still appended, so three parameters are bound: TRDT,
				// customer id, customer id.
				boolean bTrdtQuery = m_CLIENT.equals("EC") && !m_TRDT.equals("");
				if (bTrdtQuery) {
					sSqlBody = " where TRDT = to_date(?,'yyyymmdd') "; 
					sSqlBody += " and " +sKeyFieldName + "=?";
				}
				
				// Assembly order is head, FROM, body, segment rules, WHERE additions, then tail;
				// the rules and the WHERE additions are joined without a separating space.
				sTargetQuery = 
						new StringBuffer().append(sSqlHead)
						.append(" ")
						.append(sFromSql)
						.append(" ")
						.append(sSqlBody)
						.append(" ")
						.append(sSegmentRule)
						.append(sWhereSql)
						.append(" ")
						.append(sSqlTail)
						.toString();
				// Line breaks become spaces, then the whole text, including any literals, is
				// uppercased, and " CMLSEQ" is prefixed with "A.".
				sTargetQuery = sTargetQuery.replace('\r', ' ').replace('\n', ' ').trim();
				sTargetQuery = sTargetQuery.toUpperCase().replaceAll(" CMLSEQ", " A.CMLSEQ");

				logger.info("PreView 대상자 쿼리 \n" + sTargetQuery);
					
				if (sTargetQuery.equals(""))
					return false;

				// Sybase's isolation level 0 lets the preview read uncommitted rows without
				// waiting on locks.
				if (sTargetDbKind.equalsIgnoreCase("SYBASE"))
					sTargetQuery = sTargetQuery + " at isolation 0";

				// The target connection is separate from _con and is closed in this method's
				// finally block.
				conTarget = getConnection(sTargetDRIVER_NM,  sTargetDRIVER_DSN, sTargetDBUSER_ID, sTargetDBPASSWORD, sTargetDECODING);
				
				pstmt = conTarget.prepareStatement(sTargetQuery);
				int iParam = 1;
				if (bTrdtQuery) {
					// TRDT and the customer id are uppercased before binding, matching the
					// uppercased query text.
					pstmt.setString(iParam++, m_TRDT.toUpperCase());
					pstmt.setString(iParam++, _customer_id.toUpperCase());
				}
				pstmt.setString(iParam++, _customer_id.toUpperCase());
				rs = pstmt.executeQuery();

				rsmd = rs.getMetaData();

				int iColCnt = rsmd.getColumnCount();

				sbTmp = new StringBuffer();
				// 컬럼명을 탭으로 구분해서 HEADER에 넣음.

				for (int i = 1; i <= iColCnt; i++) {
					// Column labels are uppercased and joined with tabs into _HEADER, in the same
					// order as the values in _TARGET.
					sTmp = rsmd.getColumnLabel(i).toUpperCase();
					sbTmp.append(sTmp);
					if (i < iColCnt)
						sbTmp.append("\t");
				}

				sFields = sbTmp.toString();
				contexts.put("_HEADER", sFields);
				sbTmp.setLength(0);

				int iTargetCnt = 0;

				// Only the first matching row is used.
				if (rs.next()) {
					for (int i = 1; i <= iColCnt; i++) {
						sTmp = rs.getString2(i).trim();

						// Each value is trimmed and passed through revisionValue, so empty values
						// become one space and embedded tabs or line breaks cannot shift the
						// tab-separated columns.
						sTmp = HtmlUtil.toAttachFile(revisionValue(sTmp));
						if (i == iColCnt)
							sbTmp.append(sTmp);
						else {
							sbTmp.append(sTmp);
							sbTmp.append("\t");
						}
					}
					iTargetCnt++;
					contexts.put("_TARGET", sbTmp.toString());
				}

				// True even when no row matched; in that case _TARGET is not set by this call.
				return true;

			} //if (rs.next())

			// False when the segment has no NVSEGMENT and NVDBINFO pair.
			return false;
		} finally {
			// The caller's _con is left open; only the statement, result set and target connection
			// opened here are closed.
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			
			try {
				if (conTarget != null) conTarget.close();
			} catch (Exception e) {
			}
			
			rs = null;
			pstmt = null;
			sSqlHead = null;
			sSqlBody = null;
			sSqlTail = null;
			sbSegmentRule = null;
			sSegmentRule = null;
			sFromSql = null;
			sWhereSql = null;
			sFieldKey = null;
			sFieldSeq = null;
			_con = null;
		}
	}
	
	/**
	 * Method parenthesizeAfterWhere.
	 * WHERE 이후의 조건을 괄호로 감싸서 반환한다.
	 * @param _str
	 * @return String
	 */
	private String parenthesizeAfterWhere(String _str) {
		// Finds the first occurrence of the letters WHERE in any case anywhere in the text; text
		// without it is returned unchanged.
		int idx = _str.toUpperCase().indexOf("WHERE");

		if (idx < 0)
			return _str;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(_str.substring(0, idx));
		sb.append(" WHERE (");
		// Skips the five keyword letters, e.g. "where a=1 or b=2" becomes " WHERE ( a=1 or b=2)",
		// so conditions appended later with "and" apply to the whole original condition.
		sb.append(_str.substring(idx + 5));
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Method getConnection. DB connection from the Config settings, decrypting the password if ciphered.
	 * @return iConnection
	 * @throws Exception
	 */
	public iConnection getConnection() throws Exception{
		String _sPwd = null;

		// The configured password is decrypted only when Config.isCipher() is set; the other
		// overloads use the password they are given.
		_sPwd = Config.getJdbcPassword();
		if (Config.isCipher())
			_sPwd = xCryption.decrypt(_sPwd);
			
		return getConnection(Config.getJdbcDriver(), Config.getJdbcUrl(), Config.getJdbcUser(),
				 							 _sPwd, Config.getJdbcCodec(), false);
	}
	
	/**
	 * Method getConnection. DB connection factory. NO pooling.
	 * @param Driver
	 * @param URL
	 * @param user
	 * @param password
	 * @return iConnection
	 * @throws Exception
	 */
	public iConnection getConnection(String Driver, String URL,
			String user, String password) throws Exception{

		// An empty codec is passed through to iDriverManager.
		return getConnection(Driver, URL, user, password, "", false);	
	}
	
	/**
	 * Method getConnection. connection.
	 * @param Driver
	 * @param URL
	 * @param user
	 * @param password
	 * @param jdbcCodec
	 * @return iConnection
	 * @throws Exception
	 */
	public iConnection getConnection(String Driver, String URL,
			String user, String password, String jdbcCodec) throws Exception{
		
		return getConnection(Driver, URL, user, password, jdbcCodec, false);	
	}
	
	/**
	 * Method getConnection. Loads the driver and opens a connection.
	 * @param Driver
	 * @param URL
	 * @param user
	 * @param password
	 * @param jdbcCodec
	 * @param Cipher
	 * @return iConnection
	 * @throws Exception
	 */
	private static iConnection getConnection(String Driver, String URL,
			String user, String password, String jdbcCodec, boolean Cipher) throws Exception {
		iConnection conn = null;
		String _sPwd = null;

		try {
			// Loading the driver class by name makes it available to the driver manager; any
			// failure is rethrown as a plain Exception that keeps only the message, so the
			// original exception type and stack trace are lost.
			Class.forName(Driver);

			conn = iDriverManager.getConnection(URL, user, password, jdbcCodec);
		} catch (Exception e) {	    	
			throw new Exception("DBAgent.getConnection2(): " + e.getMessage());
		}

		return conn;
	}

	/**
	 * Returns a single space for null or empty input so a tab-joined row never has an empty field;
	 * otherwise replaces tab, carriage return and line feed with spaces, e.g. "a", tab, "b", line
	 * feed, "c" becomes "a b c".
	 */
	public static String revisionValue(String _str) {
		if (_str == null || _str.equals(""))
			return new String(" ");

		return _str.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
