/*
 * Copies a master bill into a new bill inside one database transaction. createBill stamps the
 * current date and time and takes the next segment and bill numbers as the column maximum plus
 * one. It then runs the private steps in a fixed order: the segment row with one semantic row per
 * column of the segment's head query; the scenario, message and schedule rows; and finally the
 * template and handler rows, read from the master bill and rewritten under the new number. The
 * steps share those keys and stamps through fields, so they work only after createBill has set
 * them.
 */
package com.ralbefen.common.service;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.util.LoggerAid;

import java.io.StringReader;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class BillBuilder {
	private static Logger log = Logger.getLogger(BillBuilder.class);
	/**
	 * Used for every statement; createBill switches its autocommit off for the bill and back on
	 * afterwards.
	 */
	private iConnection m_conn = null;
	/**
	 * Supplies every user-entered value; the master bill number and the dbinfo sequence are parsed
	 * as ints, so non-numeric text fails with NumberFormatException.
	 */
	private BillDto m_bd = null;
	/**
	 * Set by createBill as yyyyMMdd and HHmmss strings; one stamp fills both the create and
	 * last-update columns in every row of a bill.
	 */
	private String m_sCurrentDate = null;
	private String m_sCurrentTime = null;
	
	/**
	 * Key for the nvsegment row and all of its nvsemantic rows.
	 */
	private int m_iSegmentNo;
	/**
	 * Taken from nvbillmsg.bill_no but used as the scenario, bill and schedule number, and as
	 * bill_no for the copied template and handler rows.
	 */
	private int m_iScenarioNo;
	/**
	 * Written both as nvsegment.segment_size and as the message's target_cnt.
	 */
	private int m_iSegmentSize;
	/** Held from reading the keys to the commit; CampaignBuilder takes it too, as both number nvsegment. */
	static final Object KEY_LOCK = new Object();
	
	/**
	 * Only stores its arguments; nothing touches the database until createBill.
	 */
	public BillBuilder(iConnection conn, BillDto bd, int iSegmentSize) {
		m_conn = conn;
		m_bd = bd;
		m_iSegmentSize = iSegmentSize;
	}
	
	/**
	 * Synchronized because the keys and date stamps live in fields shared by every private insert
	 * step, and two concurrent calls would overwrite them. The keys are read and the rows committed
	 * under KEY_LOCK, so two bills, or a bill and a campaign, made at once never take the same numbers.
	 */
	public synchronized boolean createBill() throws SQLException {
		boolean result = false;
		
		synchronized (KEY_LOCK) {
		// All inserts share one transaction, so any SQLException rolls back every table and
		// returns false. Other runtime exceptions, such as NumberFormatException from parseInt,
		// are rolled back and propagate after autocommit is restored.
		try {
			//autocommit false
			m_conn.setAutoCommit(false);
			
			//현재 날짜와 시간을 스트링으로 얻는다.
			m_sCurrentDate = DateUtil.dateToString("yyyyMMdd", new Date());
			m_sCurrentTime = DateUtil.dateToString("HHmmss", new Date());
			
			//No Key를 채번 한다.
			m_iSegmentNo = getNoKey("nvsegment", "segment_no");
			m_iScenarioNo = getNoKey("nvbillmsg", "bill_no");
			// getNoKey returns 0 only when its query failed, so this turns a failed key read into
			// a rollback.
			if (m_iSegmentNo == 0 || m_iScenarioNo == 0) {
				throw new SQLException("Could not read the next key number.");
			}
			
			// nvsegment에 인서트한다.
			insertSegment();
			
			// nvbillscenario에 인서트한다.
			insertBillScenario();
			
			// nvbillmsg에 인서트한다.
			insertBillMsg();
			
			// billschedule에 인서트한다.
			insertBillSchedule();
			
			// nvbilltemplate에 인서트한다.
			insertBillTemplate();
			
			// nvbillhandler에 인서트한다.
			insertBillHandler();
			
			// Committing before KEY_LOCK is released means the next caller's max query already
			// sees these keys.
			m_conn.commit();
			
			result = true;
		} catch (SQLException e) {
			log.error(LoggerAid.onlyOneLine(e));
			// If rollback itself throws, that SQLException leaves createBill instead of false,
			// after the finally block has restored autocommit.
			m_conn.rollback();
			result = false;
		} catch (RuntimeException e) {
			m_conn.rollback();
			throw e;
		} finally {
			//autocommit true
			m_conn.setAutoCommit(true);
		}
		}
		return result;

	}
	
	/*
	 * private methods area
	 */
	
	/**
	 * nvbillscenario테이블에 빌링 시나리오 정보를 인서트한다.
	 */
	private void insertBillScenario() throws SQLException {
		// Binds 13 values; tag_no 1, finish_yn 'N' and service and sub type 'S' are fixed in the
		// SQL.
		iPreparedStatement pstmt = null;
		StringBuffer sbQuery = null;
		
		sbQuery = new StringBuffer();
		sbQuery.append("\n INSERT INTO nvbillscenario                                                                                                       ");
		sbQuery.append("\n             (scenario_no, scenario_type,scenario_nm, scenario_desc, user_id, grp_cd,");
		sbQuery.append("\n              create_dt, create_tm, lastupdate_dt, lastupdate_tm, tag_no,            ");
		sbQuery.append("\n              finish_yn, service_type, sub_type, handler_type, payment_dt, demand_dt ");
		sbQuery.append("\n             )                                                                       ");
		sbQuery.append("\n      VALUES (?, ? ,?, ?, ?, ?, ?, ?, ?, ?, 1, 'N', 'S', 'S', ?, ?, ?)                  ");

		pstmt = m_conn.prepareStatement(sbQuery.toString());
		try {
			pstmt.setInt(1, m_iScenarioNo);
			pstmt.setString(2, m_bd.getBillType());
			pstmt.setString(3, m_bd.getBillName());
			pstmt.setString(4, m_bd.getBillDesc());
			pstmt.setString(5, m_bd.getUserId());
			pstmt.setString(6, m_bd.getGrpCd());
			pstmt.setString(7, m_sCurrentDate);
			pstmt.setString(8, m_sCurrentTime);
			pstmt.setString(9, m_sCurrentDate);
			pstmt.setString(10, m_sCurrentTime);
			pstmt.setString(11, m_bd.getHandlerType());
			pstmt.setString(12, m_bd.getPaymentDt());
			pstmt.setString(13, m_bd.getDemandDt());
			
			log.debug(pstmt.toString());
			pstmt.executeUpdate();
		} finally {
			// Closed in finally so a failed executeUpdate still frees the statement before the
			// SQLException reaches createBill's rollback.
			pstmt.close();
			pstmt = null;
		}
		sbQuery = null;
	}
				
	
	/**
	 * nvbillmsg테이블에 빌링 메세지 정보를 인서트한다.
	 */
	private void insertBillMsg() throws SQLException {
		// Writes the bill row with bill_no, scenario_no and billschedule_no all set to the one new
		// number.
		iPreparedStatement pstmt = null;
		StringBuffer sbQuery = new StringBuffer();
		
		
		sbQuery.setLength(0);
		sbQuery.append("\n INSERT INTO nvbillmsg                                                                                                                        ");
		sbQuery.append("\n             (bill_no, scenario_no, billschedule_no, segment_no ,bill_nm, bill_desc,         ");
		sbQuery.append("\n              bill_preface,create_dt, create_tm, lastupdate_dt, channel_type, sending_mode,  ");
		sbQuery.append("\n              bill_sts, bill_class, bill_level, retry_cnt,                                   ");
		sbQuery.append("\n              service_type, sub_type, user_id, grp_cd,                                       ");
		sbQuery.append("\n              service_cd, eng_preface, eng_sender_email,                                     ");
		sbQuery.append("\n              eng_sender_nm, eng_retmail_receiver, eng_receiver_nm,                          ");
		sbQuery.append("\n              sender_nm, sender_email, receiver_nm, retmail_receiver,retry_term,             ");
		sbQuery.append("\n              result_no,target_cnt, job_id, payment_dt                                       ");
		sbQuery.append("\n             )                                                                               ");
		sbQuery.append("\n      VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'M', NULL, 'I', 'A', '1', 20,                    ");
		// Placeholders 11 to 23 start at sub_type, so the bill type lands in sub_type and the
		// subject (placeholder 7) in bill_preface; the literal 1 between placeholders 23 and 24
		// fills retry_term.
		sbQuery.append("\n              'S', ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?                  ");
		sbQuery.append("\n             )                                                                               ");
	
		pstmt = m_conn.prepareStatement(sbQuery.toString());
		try {
			pstmt.setInt(1, m_iScenarioNo);
			pstmt.setInt(2, m_iScenarioNo);
			pstmt.setInt(3, m_iScenarioNo);
			pstmt.setInt(4, m_iSegmentNo);
			pstmt.setString(5, m_bd.getBillName());
			pstmt.setString(6, m_bd.getBillDesc());
			pstmt.setString(7, m_bd.getSubject());
			pstmt.setString(8, m_sCurrentDate);
			pstmt.setString(9, m_sCurrentTime);
			pstmt.setString(10, m_sCurrentDate);
			pstmt.setString(11, m_bd.getBillType());
			pstmt.setString(12, m_bd.getUserId());
			pstmt.setString(13, m_bd.getGrpCd());
			pstmt.setString(14, m_bd.getServiceCd());
			pstmt.setString(15, m_bd.getEngSubject());
			pstmt.setString(16, m_bd.getEngSenderEmail());
			pstmt.setString(17, m_bd.getEngSenderName());
			pstmt.setString(18, m_bd.getEngReturnMailAddr());
			pstmt.setString(19, m_bd.getEngReceiverName());
			pstmt.setString(20, m_bd.getSenderName());
			pstmt.setString(21, m_bd.getSenderEmail());
			pstmt.setString(22, m_bd.getReceiverName());
			pstmt.setString(23, m_bd.getReturnMailAddr());
			pstmt.setInt(24, m_bd.getResultNo());
			pstmt.setInt(25, m_iSegmentSize);
			pstmt.setString(26, m_bd.getJobId());
			pstmt.setString(27, m_bd.getPaymentDt());
		
			log.debug(pstmt.toString());
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
			pstmt = null;
		}
		sbQuery = null;
	}
	
	/**
	 * nvbillschedule테이블에 빌링 스케쥴 정보를 인서트한다.
	 */
	private void insertBillSchedule() throws SQLException {
		// Schedules one send keyed by the new bill number: start and end date are both the send
		// date, cycle_cd is 4, and the send time becomes invoke_tm.
		iPreparedStatement pstmt = null;
		StringBuffer sbQuery = new StringBuffer();
		
		sbQuery.setLength(0);
		sbQuery.append("\n INSERT INTO nvbillschedule                                                   ");
		sbQuery.append("\n             (billschedule_no, billschedule_nm, cycle_cd, sendstart_dt,       ");
		sbQuery.append("\n              sendend_dt, invoke_tm, invoke_every_min, DAY, weekday           ");
		sbQuery.append("\n             )                                                                ");
		sbQuery.append("\n      VALUES (?, NULL, 4, ?, ?, ?, 'N', NULL, NULL )                      ");
		
		pstmt = m_conn.prepareStatement(sbQuery.toString());
		try {
			pstmt.setInt(1, m_iScenarioNo);
			pstmt.setString(2, m_bd.getSendDate());
			pstmt.setString(3, m_bd.getSendDate());
			pstmt.setString(4, m_bd.getSendTime());
			
			log.debug(pstmt.toString());
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
			pstmt = null;
		}
		sbQuery = null;
	}
	
	/**
	 * nvbilltemplate테이블에 빌링 메세지정보를 인서트한다.
	 */
	private void insertBillTemplate() throws SQLException {
		// Copies every template row of the master bill in three passes: count them, read them into
		// arrays of that size, then insert each under the new bill number with its seg value
		// unchanged.
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		StringBuffer sbQuery = new StringBuffer();
		
		sbQuery.setLength(0);
		sbQuery.append("INSERT INTO nvbilltemplate(bill_no, template, seg)  VALUES (?, ?, ?) ");
		String insertQuery = sbQuery.toString();
		
		sbQuery.setLength(0);
		sbQuery.append("SELECT count(*) FROM nvbilltemplate WHERE bill_no = ?");
		String selectCount = sbQuery.toString();
		
		sbQuery.setLength(0);
		sbQuery.append("SELECT template, seg FROM nvbilltemplate WHERE bill_no = ?");
		String selectTemplate = sbQuery.toString();
		
		//select count(*) from nvbilltemplate where bill_no = 마스터 빌링 번호
		pstmt = m_conn.prepareStatement(selectCount);
		int rsCnt = 0;
		try {
			pstmt.setInt(1, Integer.parseInt(m_bd.getMasterBillNo()));
			rs = pstmt.executeQuery();
			if (rs.next()) {
				rsCnt = rs.getInt(1);
			}
			rs.close();
			rs = null;
		} finally {
			pstmt.close();
			pstmt = null;
		}
		
		//select template, seg from nvbilltemplate where bill_no = 마스터 빌링번호
		String[] saTemplate = new String[rsCnt];
		String[] saSeg = new String[rsCnt];
		pstmt = m_conn.prepareStatement(selectTemplate);
		try {
			pstmt.setInt(1, Integer.parseInt(m_bd.getMasterBillNo()));
			rs = pstmt.executeQuery();
			// Reset so the insert loop runs only over the rows actually read; for example a count
			// of 3 and three rows read gives three inserts.
			rsCnt = 0;
			while (rs.next()) {
				// This wrapper's getCharacterStream returns the column as a String, which the
				// insert streams back through a StringReader with its length.
				saTemplate[rsCnt] = rs.getCharacterStream("template");
				saSeg[rsCnt] = rs.getString("seg");
				rsCnt++;
			}		
			rs.close();
			rs = null;
		} finally {
			pstmt.close();
			pstmt = null;
		}
		
		pstmt = m_conn.prepareStatement(insertQuery);
		try {
			for (int i = 0, n = rsCnt; i < n; i++) {
				pstmt.setInt(1,m_iScenarioNo);
				pstmt.setCharacterStream(2, new StringReader(saTemplate[i]), saTemplate[i].length());
				pstmt.setString(3, saSeg[i]);
				pstmt.executeUpdate();
				pstmt.clearParameters();
			}
		} finally {
			pstmt.close();
			pstmt = null;
		}
		
		sbQuery = null;
	}
	
	/**
	 * nvbillhandler테이블에 빌링 메세지정보를 인서트한다.
	 */
	private void insertBillHandler() throws SQLException {
		// Copies only the first handler row the query returns for the master bill; a master with
		// none aborts the whole bill.
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		StringBuffer sbQuery = new StringBuffer();
		
		sbQuery.setLength(0);
		sbQuery.append("INSERT INTO nvbillhandler(bill_no, appsource, type)  VALUES (?, ?, ?)");
		String insertQuery = sbQuery.toString();
		
		sbQuery.setLength(0);
		sbQuery.append("SELECT appsource, type FROM nvbillhandler WHERE bill_no = ?");
		String selectHandler = sbQuery.toString();
		
		pstmt = m_conn.prepareStatement(selectHandler);
		String strHandler = null;
		String strType = null;
		try {
			pstmt.setInt(1, Integer.parseInt(m_bd.getMasterBillNo()));
			rs = pstmt.executeQuery();
			if (rs.next()) {
				strHandler = rs.getCharacterStream("appsource");
				strType = rs.getString("type");
			}
			rs.close();
			rs = null;	
		} finally {
			pstmt.close();
			pstmt = null;
		}
		// Throwing here makes createBill roll back every row already inserted for this bill and
		// return false.
		if (strHandler == null) {
			throw new SQLException("Master bill " + m_bd.getMasterBillNo() + " has no handler.");
		}
		
		pstmt = m_conn.prepareStatement(insertQuery);
		try {
			pstmt.setInt(1, m_iScenarioNo);
			pstmt.setCharacterStream(2, new StringReader(strHandler), strHandler.length());
			pstmt.setString(3, strType);
			pstmt.executeUpdate();
			pstmt.clearParameters();
		} finally {
			pstmt.close();
			pstmt = null;
		}
		
		sbQuery = null;
	}
	
	
	/**
	 * nvsegment테이블에 빌링 세그먼트정보를 인서트한다.
	 */
	private void insertSegment() throws SQLException {
		// Inserts the segment row first, then derives its semantic rows from the column metadata
		// of the head SQL.
		iResultSet rs = null;
		iPreparedStatement pstmt = null;
		ResultSetMetaData rsmd = null;
		String[] saFieldName = null;
		String[] saFieldType = null;
		StringBuffer sbQuery = new StringBuffer();
		
		sbQuery.append("\n INSERT INTO nvsegment                                                                        ");
		sbQuery.append("\n             (segment_no, segment_nm, user_id, grp_cd ,dbinfo_seq, sqlhead, sqlbody, sqltail, ");
		sbQuery.append("\n              lastupdate_dt, segment_size,segment_type, tag_no)                               ");
		sbQuery.append("\n      VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', 1)                                          ");
		
		pstmt = m_conn.prepareStatement(sbQuery.toString());
		try {
			pstmt.setInt(1, m_iSegmentNo);
			pstmt.setString(2, m_bd.getBillName());
			pstmt.setString(3, m_bd.getUserId());
			pstmt.setString(4, m_bd.getGrpCd());
			// The dbinfo sequence is held as text in the DTO but stored as an int.
			pstmt.setInt(5, Integer.parseInt(m_bd.getDbInfoSeq()));
			pstmt.setString(6, m_bd.getSqlHead());
			pstmt.setString(7, m_bd.getSqlBody());
			pstmt.setString(8, m_bd.getSqlTail());
			pstmt.setString(9, m_sCurrentDate);
			pstmt.setInt(10, m_iSegmentSize);
			
			log.debug(pstmt.toString());
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
			pstmt = null;
		}
		
		//2. 시맨틱 인서트 한다.(rs.MetaData()이용)
		pstmt = m_conn.prepareStatement(m_bd.getSqlHead());
		try {
			log.debug(pstmt.toString());
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();
			
			int iColumnCount = rsmd.getColumnCount();
			// One extra slot so each index matches JDBC's 1-based column number; slot 0 stays
			// null.
			saFieldName = new String[iColumnCount + 1];
			saFieldType = new String[iColumnCount + 1];
			
			// For example, a head query returning id, name, email and grade gives semantic rows 1
			// to 4, the first three tagged K, N and E.
			for (int i = 1; i <= iColumnCount; i++) {
				saFieldName[i] = rsmd.getColumnName(i);
				saFieldType[i] = rsmd.getColumnTypeName(i);
				insertSemantic(i, saFieldName[i], saFieldType[i]);
			}
			
			rsmd = null;
			rs.close();
			rs = null;
		} finally {
			pstmt.close();
			pstmt = null;
		}
		sbQuery = null;
	}
	
	/**
	 * nvsemantic테이블에 인서트한다.(rs.MetaData()이용)
	 * @param iFieldSeq			필드시퀀스
	 * @param iFieldName		필드 명
	 * @param iFieldType		필드 타입
	 */
	private void insertSemantic(int iFieldSeq, String iFieldName, String iFieldType) throws SQLException {
		iPreparedStatement pstmt = null;
		String sFieldDesc = null;
		String sFieldKey = null;

		// Column position decides the role: columns 1, 2 and 3 are taken as customer id, name and
		// email with keys K, N and E, and any later column uses its own name as description with
		// an empty key.
		String sFieldSeq = String.valueOf(iFieldSeq);
		if (sFieldSeq.trim().equals("1")) {
			sFieldDesc = "고객아이디";
			sFieldKey = "K";
		} else if (sFieldSeq.trim().equals("2")) {
			sFieldDesc = "고객명";
			sFieldKey = "N";
		} else if (sFieldSeq.trim().equals("3")) {
			sFieldDesc = "고객이메일";
			sFieldKey = "E";
		} else {
			sFieldDesc = iFieldName;
			sFieldKey = "";
		}

		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append(" INSERT INTO nvsemantic                                                            \n");
		sqlQuery.append("             (segment_no, field_seq, field_nm, field_desc, field_type, field_key)  \n");
		sqlQuery.append("      VALUES (?, ?, ?, ?, ?, ?)                                                    \n");

		pstmt = m_conn.prepareStatement(sqlQuery.toString());
		try {
			pstmt.setInt(1, m_iSegmentNo);
			// field_seq is bound as text, not as an int.
			pstmt.setString(2, sFieldSeq);
			pstmt.setString(3, iFieldName);
			pstmt.setString(4, sFieldDesc);
			pstmt.setString(5, iFieldType);
			pstmt.setString(6, sFieldKey);

			log.debug(pstmt.toString());
			pstmt.executeUpdate();
		} finally {
			// A failure to close is swallowed, so it cannot replace an exception thrown by the
			// insert.
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				pstmt = null;
			}
		}
	}
				
	
	/**
	 * No값을 얻기위해 호출.
	 * @return No값(번호)
	 */
	private int getNoKey(String sTableName, String sKeyColumn) {
		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		int iNoKey = 0;
	
		StringBuffer sqlQuery = new StringBuffer();

		// Table and column names are concatenated into the SQL rather than bound; createBill
		// passes only fixed names.
		sqlQuery.append("\n     SELECT max(" + sKeyColumn + ")         ");
		sqlQuery.append("\n     FROM " + sTableName + "                ");

		try {
			pstmt = m_conn.prepareStatement(sqlQuery.toString());
			
			rs = pstmt.executeQuery();
			
			if (rs.next()) {
				// The max of an empty table is NULL, which getInt reads as 0, so numbering starts
				// at 1; a maximum of 41 gives 42.
				iNoKey = rs.getInt(1) + 1;
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Each close is guarded and its failure ignored, so the key is still returned when
			// cleanup fails.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
					rs = null;
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
					pstmt = null;
				}
			}
		}
		
		return iNoKey;
	}
}
