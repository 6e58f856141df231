/*
 * Creates a mail campaign in the database from a CampaignDto. It finds the next campaign and
 * segment numbers from column maxima and counts the target rows. It then inserts rows into
 * XVSEGMENT, XVSEMANTIC and XVCAMPAIGN in that order, and a separate call adds the XVTEMPLATE row.
 * Each entry point first stores the connection, DTO and timestamps in instance fields, and every
 * step method reads those fields. Concurrent calls on one instance would therefore overwrite each
 * other's state. createCampaign returns the new campaign number, which callers pass to
 * createTemplate or templateCreate.
 */
package com.ralbefen.common.icc;

import com.ralbefen.common.util.DateUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class IccCampaignBuilder {
	/**
	 * Shared by every instance; Print also writes through it.
	 */
	static Logger logger = Logger.getLogger(IccCampaignBuilder.class);

	/**
	 * Set by each entry point and read by every step method; the entry point that set it also
	 * releases or closes it.
	 */
	private Connection con = null;
	/**
	 * Read throughout init and set to null again when createCampaign finishes.
	 */
	private CampaignDto campaignDto = null; // DM Send Info

	/**
	 * Captured once per createCampaign as yyyyMMdd and HHmmss, so the create and lastupdate
	 * columns of one campaign get the same values.
	 */
	private String currentDate = null;
	private String currentTime = null;

	/**
	 * Filled by init. campaignNo is what createCampaign returns, and segmentNo links the
	 * XVSEGMENT, XVSEMANTIC and XVCAMPAIGN rows.
	 */
	private int segmentNo;
	private int campaignNo;
	private int segmentSize;

	public static PrintWriter m_pwAllPrintLog = null;
	/**
	 * Assigned by semanticCreate to the metadata of the DTO's head query.
	 */
	ResultSetMetaData rsmd = null;
	/**
	 * Static, so init calls from all instances of this class run one at a time in this class
	 * loader.
	 */
	private static final Object KEY_LOCK = new Object();

	/**
	 * Returns a new builder with its own fields rather than this one; being non-static it needs an
	 * existing instance to call it.
	 */
	public IccCampaignBuilder getInstance() {
		return new IccCampaignBuilder();
	}	

	// Creates the campaign using a connection from the "dataSource" bean.
	public int createCampaign(CampaignDto _campaignDto) throws Exception {
		DataSource dataSource = null;
		try {			
			dataSource = (DataSource)ApplicationContextManager.getApplicationContext().getBean("dataSource");
			// Through DataSourceUtils, a connection already bound to a Spring-managed transaction
			// is reused, and the releaseConnection in the finally block then leaves it open.
			con = DataSourceUtils.getConnection(dataSource);

			currentDate = DateUtil.dateToString("yyyyMMdd", new Date());
			currentTime = DateUtil.dateToString("HHmmss", new Date());

			Print(" ICC Campaign Create..");
			// Must be set before init, whose steps all read the DTO.
			campaignDto = _campaignDto;
			init();
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			// Runs on both success and failure, so the connection goes back whatever happened in
			// init.
			if (con != null)
				try {
					DataSourceUtils.releaseConnection(con,dataSource);
				} catch (Exception ignored) {
				}
			// Drops the DTO reference so the builder holds no request data between calls.
			if (campaignDto != null)
				campaignDto = null;
		}
		// Reached only when init finished, so it is the number inserted into XVCAMPAIGN.
		return campaignNo;
	}

	// Creates the campaign on the given connection and closes it afterwards.
	public int createCampaign(Connection _con, CampaignDto _campaignDto) throws Exception {

		// Ownership of the caller's connection passes to this method, which closes it before
		// returning or throwing.
		con = _con;
		campaignDto = _campaignDto;

		currentDate = DateUtil.dateToString("yyyyMMdd", new Date());
		currentTime = DateUtil.dateToString("HHmmss", new Date());

		Print(" ICC Campaign Create..");
		try {
			init();
			// Nulling after the close keeps the finally block from closing a second time.
			con.close();
			con = null;
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			// Reached only on failure; close errors are swallowed so the original exception
			// propagates.
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (Exception ignored) {
				}
			}
			if (campaignDto != null)
				campaignDto = null;
		}
		return campaignNo;
	}

	// Creates the template on the given connection and closes it afterwards.
	public void createTemplate(Connection _con, int campaignNo, String content) throws Exception {

		// templateCreateCRM does not commit, so whether the row persists depends on the commit
		// mode of the caller's connection.
		try {
			con = _con;
			templateCreateCRM(campaignNo, content);
			con.close();
			con = null;
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Keys are read first because every later insert binds them. The segment must exist before the
	 * semantic rows and the campaign that refer to segmentNo. Each key is max+1, so holding the
	 * lock from read to insert stops two builders in this class loader from getting the same
	 * number.
	 */
	public void init() throws SQLException {
		synchronized (KEY_LOCK) {
		// Get MAX key
		campaignNo = getNoKey("XVCAMPAIGN", "CAMPAIGN_NO");
		Print("CAMPAIGN_NO : " + campaignNo);
		segmentNo = getNoKey("XVSEGMENT", "SEGMENT_NO");
		Print("SEGMENT_NO : " + segmentNo);
		// Counts the rows of head, body and tail run together; the count becomes
		// XVSEGMENT.segment_size and XVCAMPAIGN.target_cnt.
		segmentSize = getSegmentSize();
		Print("SEGMENT_SIZE : " + segmentSize);

		// CampaignSegment
		segmentCreate();

		// Semantic Create
		semanticCreate();

		// Campaign Create
		campaignCreate();

		Print(" * CAMPAIGN CREATE SUCCESS!!");
		}
	}

	/**
	 * Stores the DTO's three SQL fragments so the full target query can be rebuilt later.
	 * dbinfo_seq is fixed at 1, and lastupdate_dt gets only the date.
	 */
	public void segmentCreate() throws SQLException {
		PreparedStatement pstmt = null;
		StringBuffer sqlQuery = new StringBuffer();

		sqlQuery.append(" insert into XVSEGMENT                           \n");
		sqlQuery.append(" (segment_no, id_domain, dbinfo_seq, sqlhead,    \n");
		sqlQuery.append("  sqlbody, sqltail, lastupdate_dt, segment_size) \n");
		sqlQuery.append("  values(?, ?, 1, ?, ?, ?, ?, ?)                 \n");

		try {
			// INSERT XVSEGMENT TABLE
			Print("1. XVSEGMENT CREATE.");

			pstmt = con.prepareStatement(sqlQuery.toString());
			pstmt.setInt(1, segmentNo);
			pstmt.setString(2, campaignDto.getIdDomain());
			pstmt.setString(3, campaignDto.getSqlHead());
			pstmt.setString(4, campaignDto.getSqlBody());
			pstmt.setString(5, campaignDto.getSqlTail());
			pstmt.setString(6, currentDate);
			pstmt.setInt(7, segmentSize);
			// The commit right after makes this row permanent even if a later step in init fails.
			pstmt.executeUpdate();
			// X 1. Commit 수행한다.
			con.commit();
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Runs the DTO's head fragment on its own, so that fragment must be an executable query. Only
	 * its column metadata is used: each column becomes one XVSEMANTIC row.
	 */
	public void semanticCreate() throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			Print("2. XVSEMANTIC CREATE.");
			pstmt = con.prepareStatement(campaignDto.getSqlHead());
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();
			// Arrays are sized column count plus one so that JDBC's 1-based column index can be
			// used directly; slot 0 stays null. A head returning three columns gives arrays of
			// length 4 and semanticInsert calls for 1, 2 and 3.
			String[] fieldName = new String[rsmd.getColumnCount() + 1];
			String[] fieldType = new String[rsmd.getColumnCount() + 1];
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				fieldName[i] = rsmd.getColumnName(i);
				fieldType[i] = rsmd.getColumnTypeName(i);
				// semanticInsert does not commit; the rows are committed by campaignCreate's
				// commit on the same connection.
				semanticInsert(i, fieldName[i], fieldType[i]);
			}
		} catch (SQLException e) {
			logger.info(e);
			throw e;
		} finally {
			if (rs != null)
				try {
					rs.close();
					rs = null;
				} catch (Exception ignored) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
		}
	}

	/**
	 * The column list and the 36 placeholders are matched by position, so adding a column means
	 * adding a placeholder and a setter with the matching index.
	 */
	public void campaignCreate() throws SQLException {
		PreparedStatement pstmt = null;
		StringBuffer sqlQuery = new StringBuffer();

		sqlQuery.append("\n INSERT INTO xvcampaign              ");
		sqlQuery.append("\n             (campaign_no            ");
		sqlQuery.append("\n             ,segment_no             ");
		sqlQuery.append("\n             ,id_domain              ");
		sqlQuery.append("\n             ,campaign_nm            ");
		sqlQuery.append("\n             ,campaign_desc          ");
		sqlQuery.append("\n             ,campaign_preface       ");
		sqlQuery.append("\n             ,campaign_sts           ");
		sqlQuery.append("\n             ,create_dt              ");
		sqlQuery.append("\n             ,create_tm              ");
		sqlQuery.append("\n             ,lastupdate_dt          ");
		sqlQuery.append("\n             ,lastupdate_tm          ");
		sqlQuery.append("\n             ,campaign_type          ");
		sqlQuery.append("\n             ,template_type          ");
		sqlQuery.append("\n             ,sending_sts            ");
		sqlQuery.append("\n             ,sendstart_dt           ");
		sqlQuery.append("\n             ,sendstart_tm           ");
		sqlQuery.append("\n             ,target_cnt             ");
		sqlQuery.append("\n             ,retry_cnt              ");
		sqlQuery.append("\n             ,sender_nm              ");
		sqlQuery.append("\n             ,sender_email           ");
		sqlQuery.append("\n             ,receiver_nm            ");
		sqlQuery.append("\n             ,sender_tel             ");
		sqlQuery.append("\n             ,retmail_receiver       ");
		sqlQuery.append("\n             ,campaign_class         ");
		sqlQuery.append("\n             ,channel_type           ");
		sqlQuery.append("\n             ,handler_type           ");
		sqlQuery.append("\n             ,file_name              ");
		sqlQuery.append("\n             ,file_path              ");
		sqlQuery.append("\n             ,crm_campaign_no        ");
		sqlQuery.append("\n             ,bo_code                ");
		sqlQuery.append("\n             ,traceend_dt            ");
		sqlQuery.append("\n             ,traceend_tm            ");
		sqlQuery.append("\n             ,grp_name               ");
		sqlQuery.append("\n             ,file_save_term         ");
		sqlQuery.append("\n             ,file_save_yn           ");
		sqlQuery.append("\n             ,rejectcheck_type       ");
		sqlQuery.append("\n             )                       ");
		sqlQuery.append("\n      VALUES (?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             ,?                      ");
		sqlQuery.append("\n             )                       ");

		try {
			Print("3. XVCAMPAIGN CREATE.");

			// Parameter indexes below follow the column list order exactly.
			pstmt = con.prepareStatement(sqlQuery.toString());
			pstmt.setInt(1, campaignNo); // campaign_no
			pstmt.setInt(2, segmentNo); // segment_no
			pstmt.setString(3, campaignDto.getIdDomain()); // id_domain
			pstmt.setString(4, campaignDto.getCampaignName());// campaign_nm
			pstmt.setString(5, campaignDto.getCampaignDesc());// campaign_desc
			// campaign_preface is filled from the same description value as campaign_desc.
			pstmt.setString(6, campaignDto.getCampaignDesc());// campaign_preface
			pstmt.setString(7, "R"); // campaign_sts(R:Ready/sending)
			pstmt.setString(8, currentDate); // create_dt
			pstmt.setString(9, currentTime); // create_tm
			pstmt.setString(10, currentDate);// lastupdate_dt
			pstmt.setString(11, currentTime);// lastupdate_tm
			pstmt.setString(12, "Y"); // campaign_type(Y/N)
			pstmt.setInt(13, 11); // template_type
			pstmt.setString(14, "S"); // sending_sts
			pstmt.setString(15, campaignDto.getSendStartDT());
			pstmt.setString(16, campaignDto.getSendStartTM());
			// target_cnt uses the row count from getSegmentSize.
			pstmt.setInt(17, segmentSize);
			pstmt.setInt(18, 1); // RETRY_CNT
			pstmt.setString(19, campaignDto.getSenderName());
			pstmt.setString(20, campaignDto.getSenderEmail());
			pstmt.setString(21, campaignDto.getReceiverName());
			pstmt.setString(22, campaignDto.getSenderTel());
			pstmt.setString(23, campaignDto.getRetMailReceiver());
			pstmt.setString(24, "A");// ICC
			pstmt.setString(25, "M");// Mail
			// The handler type must not be null: toUpperCase would then throw a
			// NullPointerException, which this SQLException handler does not catch, though the
			// finally block still closes the statement.
			pstmt.setString(26, campaignDto.getHandlerType().toUpperCase()); // handler_type
			pstmt.setString(27, campaignDto.getAttachName());
			pstmt.setString(28, campaignDto.getAttachPath());
			pstmt.setInt(29, campaignDto.getCrmCampaignNo());
			pstmt.setString(30, campaignDto.getBoCode());// bo_code
			pstmt.setString(31, campaignDto.getTraceEndDT());// traceend_dt
			pstmt.setString(32, campaignDto.getTraceEndTM());// traceend_tm
			pstmt.setString(33, campaignDto.getGroupName());// grp_name
			pstmt.setInt(34, campaignDto.getFileSaveTerm());// file save term
			pstmt.setString(35, "y");// file save y/n
			pstmt.setString(36, campaignDto.getRejectCheckType());// reject
																	// check
			pstmt.executeUpdate();
			// X 1. Commit 수행한다.
			con.commit();
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		}
	}

	/**
	 * Gets its own connection from the dataSource bean and overwrites the con field. A failed bean
	 * lookup happens before the try, so it is not logged here. No commit is issued, and the
	 * connection is closed in the finally block.
	 */
	public void templateCreate(int campaignNo, String content) throws SQLException {
		PreparedStatement pstmt = null;
		DataSource dataSource = null;

		dataSource = (DataSource)ApplicationContextManager.getApplicationContext().getBean("dataSource");
		con = DataSourceUtils.getConnection(dataSource);

		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append(" insert into XVTEMPLATE                               \n");
		sqlQuery.append(" (campaign_no, template)                              \n");
		sqlQuery.append("  values(?, ?)                                        \n");

		try {
			// INSERT XVTEMPLATE TABLE
			Print("4. XVTEMPLATE CREATE.");

			pstmt = con.prepareStatement(sqlQuery.toString());
			pstmt.setInt(1, campaignNo);
			pstmt.setString(2, content);
			pstmt.executeUpdate();

			Print(" * XVTEMPLATE CREATE SUCCESS!!");
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
			}
			// Closes the connection this method opened, on success and on failure alike.
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Uses whatever connection is in the con field and neither commits nor closes it; the caller
	 * (createTemplate) handles the connection.
	 */
	public void templateCreateCRM(int campaignNo, String content) throws SQLException {
		PreparedStatement pstmt = null;

		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append(" insert into XVTEMPLATE                               \n");
		sqlQuery.append(" (campaign_no, template)                              \n");
		sqlQuery.append("  values(?, ?)                                        \n");

		try {
			// INSERT XVTEMPLATE TABLE
			Print("4. XVTEMPLATE CREATE.");

			pstmt = con.prepareStatement(sqlQuery.toString());
			pstmt.setInt(1, campaignNo);
			pstmt.setString(2, content);
			pstmt.executeUpdate();

			Print(" * XVTEMPLATE CREATE SUCCESS!!");
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Positions 1 to 5 each get a fixed description and a one-letter key (K, N, E, S, P). Any
	 * later column gets empty strings, so the head query's first five columns must come in that
	 * order.
	 */
	private void semanticInsert(int _fieldSeq, String _fieldName, String _fieldType) throws SQLException {

		PreparedStatement pstmt = null;

		String fieldDesc = null;
		String fieldkey = null;

		// The position is turned into a string because field_seq is bound as a string; for
		// example, column 3 gives "3" and key "E".
		String fieldSeq = _fieldSeq + "";

		if (fieldSeq.trim().equals("1")) {
			fieldDesc = "고객아이디";
			fieldkey = "K";
		} else if (fieldSeq.trim().equals("2")) {
			fieldDesc = "고객명";
			fieldkey = "N";
		} else if (fieldSeq.trim().equals("3")) {
			fieldDesc = "고객이메일";
			fieldkey = "E";
		} else if (fieldSeq.trim().equals("4")) {
			fieldDesc = "발송자명";
			fieldkey = "S";
		} else if (fieldSeq.trim().equals("5")) {
			fieldDesc = "지점명";
			fieldkey = "P";
		} else {
			fieldDesc = "";
			fieldkey = "";
		}

		StringBuffer sqlQuery = new StringBuffer();

		sqlQuery.append(" insert into XVSEMANTIC                          \n");
		sqlQuery.append(" (segment_no, field_seq, field_nm, field_desc,   \n");
		sqlQuery.append("  field_type, field_key)                         \n");
		sqlQuery.append("  values(?, ?, ?, ?, ?, ?)                       \n");

		try {
			pstmt = con.prepareStatement(sqlQuery.toString());
			pstmt.setInt(1, segmentNo); // segment_no
			pstmt.setString(2, fieldSeq); // fieldSeq
			pstmt.setString(3, _fieldName); // field_nm
			pstmt.setString(4, fieldDesc); // field_desc
			pstmt.setString(5, _fieldType); // field_type
			pstmt.setString(6, fieldkey); // field_key
			pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	// Table Number Key Value Get
	private int getNoKey(String _tableName, String _keyColumn) throws SQLException {
		// Builds "select max(column) from TABLE" by joining strings; only the table name is
		// upper-cased.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int noKey = 0;

		StringBuffer sqlQuery = new StringBuffer();

		sqlQuery.append("\n     select max(").append(_keyColumn).append(")     ");
		sqlQuery.append("\n       from ").append(_tableName.toUpperCase());
		try {
			pstmt = con.prepareStatement(sqlQuery.toString());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Returns max plus one. On an empty table max is SQL NULL, which getInt reads as
				// 0, so the first key is 1; a current maximum of 41 gives 42.
				noKey = rs.getInt(1) + 1;
			}
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (rs != null)
				try {
					rs.close();
					rs = null;
				} catch (Exception ignored) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
		}
		return noKey;
	}

	/**
	 * Wraps head, body and tail, joined by newlines, as a subquery of select count(*), so the
	 * three fragments together must form one query. It returns 0 if no row comes back.
	 */
	private int getSegmentSize() throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int segmentSize = 0;
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append("\n     select count(*)     ");
		sqlQuery.append("\n       from (");
		sqlQuery.append("\n").append(campaignDto.getSqlHead());
		sqlQuery.append("\n").append(campaignDto.getSqlBody());
		sqlQuery.append("\n").append(campaignDto.getSqlTail());
		sqlQuery.append("\n)");
		try {
			pstmt = con.prepareStatement(sqlQuery.toString());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				segmentSize = rs.getInt(1);
			}
		} catch (SQLException e) {
			logger.error("", e);
			throw e;
		} finally {
			if (rs != null)
				try {
					rs.close();
					rs = null;
				} catch (Exception ignored) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception ignored) {
				}
		}
		return segmentSize;
	}

	/**
	 * Prefixes each message with the current date and time as "yyyyMMdd HHmmss " and logs it at
	 * info level.
	 */
	public static void Print(String _temp) {
		logger.info(DateUtil.dateToString("yyyyMMdd HHmmss ", new Date()) + _temp);
	}
}
