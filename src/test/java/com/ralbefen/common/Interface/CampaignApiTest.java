/*
 * Integration tests of the caller-facing campaign, target, accept, ICC, campaign-builder and
 * bill-builder APIs against in-memory H2 databases made by TestDb. setUp writes a global.conf
 * under a temporary wiseu.home that points at one shared database, which the agents and the
 * Spring-context path read. Tests that need an empty schema create their own database and connect
 * directly. Each result is checked by reading tables back with rows(), whose joined string turns
 * each expected value into a compact literal. tearDown restores the previous wiseu.home.
 */
package com.ralbefen.common.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ralbefen.TestDb;
import com.ralbefen.common.Interface.DM.CampaignDAOImpl;
import com.ralbefen.common.Interface.DM.CampaignVo;
import com.ralbefen.common.Interface.DM.TargetDAOImpl;
import com.ralbefen.common.icc.IccCampaignBuilder;
import com.ralbefen.common.service.BillBuilder;
import com.ralbefen.common.service.BillDto;
import com.ralbefen.common.service.CampaignBuilder;
import com.ralbefen.common.service.CampaignDto;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.util.DateUtil;

/** Caller APIs. CampaignAgent, TargetAgent and IccCampaignBuilder read their connection from {wiseu.home}/conf/tms/global.conf. */
public class CampaignApiTest {
	/**
	 * One temporary folder serves the whole class as wiseu.home and is deleted after all tests.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	/**
	 * url is the shared database. oldHome keeps the earlier wiseu.home, null if it was unset.
	 */
	private static String url, oldHome;

	@BeforeClass
	public static void setUp() throws Exception {
		url = TestDb.create();
		File conf = new File(home.getRoot(), "conf/tms/global.conf");
		conf.getParentFile().mkdirs();
		FileWriter w = new FileWriter(conf);
		// The password is empty and no cipher key is written, so the stored password is used as
		// is.
		w.write("db.server=ORACLE\njdbc.driver=org.h2.Driver\njdbc.url=" + url + "\njdbc.user=sa\njdbc.password=\n");
		w.close();
		// setProperty returns the previous value, which tearDown uses to choose between clearing
		// and restoring.
		oldHome = System.setProperty("wiseu.home", home.getRoot().getPath());
	}

	@AfterClass
	public static void tearDown() {
		if (oldHome == null) System.clearProperty("wiseu.home");
		else System.setProperty("wiseu.home", oldHome);
	}

	/** The rows of a query, columns joined by '/', rows by ' '. */
	private static String rows(String dbUrl, String sql) throws Exception {
		Connection con = DriverManager.getConnection(dbUrl, TestDb.USER, TestDb.PASSWORD);
		ResultSet rs = con.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		// Example: rows (1,a) and (2,b) give "1/a 2/b". A '/' goes before every column but the
		// first, and a ' ' before a row's first column once the buffer is non-empty. A SQL NULL
		// appears as "null".
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i > 1 ? "/" : sb.length() > 0 ? " " : "").append(rs.getString(i));
		}
		con.close();
		return sb.toString();
	}

	private static void exec(String dbUrl, String... sqls) throws Exception {
		// Runs all statements on one fresh connection. JDBC connections autocommit by default, so
		// the changes are visible to the code under test.
		Connection con = DriverManager.getConnection(dbUrl, TestDb.USER, TestDb.PASSWORD);
		for (String sql : sqls)
			con.createStatement().execute(sql);
		con.close();
	}

	@Test
	public void campaignAgentRegistersSimpleCampaignsAndChangesTheirStatus() throws Exception {
		CampaignAgent agent = new CampaignAgent();
		CampaignDAOImpl dao = new CampaignDAOImpl();
		agent.setCampaignDao(dao);
		// Each call fills scenario, campaign, trace, template, application and schedule rows,
		// numbered from 1 in this database, as the checks below show.
		CampaignVo first = agent.registSimpleCampaign("admin", "G1", "spring sale", 7, "Shop", "shop@localhost",
				"ret@localhost", "<html>hi</html>", "handler source");
		CampaignVo second = agent.registSimpleCampaign("admin", "G1", "summer sale", 8, "Shop", "shop@localhost",
				"ret@localhost", "<html>2</html>", "h2");
		assertEquals(1, first.getCampaignNo());
		assertEquals(2, second.getCampaignNo());
		assertEquals("1/spring sale/M 2/summer sale/M", rows(url, "select SCENARIO_NO, SCENARIO_NM, SCENARIO_TYPE from NVSCENARIO order by 1"));
		assertEquals("1/1/7/R/spring sale 2/2/8/R/summer sale",
				rows(url, "select SCENARIO_NO, CAMPAIGN_NO, SEGMENT_NO, CAMPAIGN_STS, CAMPAIGN_NM from NVCAMPAIGN order by 2"));
		// The trace end is expected one week after now. Comparing only the year-month prefix keeps
		// the check independent of the exact day the code computed.
		assertEquals("TRACE/" + DateUtil.dateToString("yyyyMMdd", new Date(System.currentTimeMillis() + 7 * 86400000L)).substring(0, 6),
				rows(url, "select TRACE_TYPE, substr(END_DT, 1, 6) from NVTRACEINFO where CAMPAIGN_NO = 1"));
		assertEquals("<html>hi</html>", rows(url, "select TEMPLATE from NVTEMPLATE where CAMPAIGN_NO = 1"));
		assertEquals("handler source/G", rows(url, "select APPSOURCE, TYPE from NVAPPLICATION where CAMPAIGN_NO = 1"));
		assertEquals("1/1/1 2/2/2", rows(url, "select SCHEDULE_SEQ, SCENARIO_NO, CAMPAIGN_NO from NVSCHEDULE order by 1"));

		// Pausing campaign 1 leaves campaign 2 at R, so the status change applies to one campaign
		// only.
		dao.setCampaignSendPause(1);
		assertEquals("P", dao.getCampaignStatus(1));
		assertEquals("R", dao.getCampaignStatus(2));
		agent.setCampaignSendTime(2, "20300101", "090000");
		assertEquals("20300101/090000", rows(url, "select SENDSTART_DT, SENDSTART_TM from NVCAMPAIGN where CAMPAIGN_NO = 2"));
		// Ready sets the status back to R and the send start date to today.
		agent.setCampaignSendReady(1);
		assertEquals("R/" + DateUtil.dateToString("yyyyMMdd", new Date()),
				rows(url, "select CAMPAIGN_STS, SENDSTART_DT from NVCAMPAIGN where CAMPAIGN_NO = 1"));
	}

	@Test
	public void targetAgentRegistersDbInfoOncePerNameAndSegments() throws Exception {
		TargetAgent agent = new TargetAgent();
		agent.setTargetDao(new TargetDAOImpl());
		// -1 means no DB info row has that name yet.
		assertEquals(-1, agent.getDbInfoSeqByName("crm"));
		assertEquals(1, agent.registDbInfo("crm", "org.h2.Driver", "jdbc:h2:mem:crm", "sa", "", "", "", "select 1 from dual"));
		// Registering an existing name returns its sequence, and the row check below shows the
		// driver and URL are not overwritten.
		assertEquals(1, agent.registDbInfo("crm", "x", "x", "x", "x", "", "", ""));
		assertEquals(2, agent.registDbInfo("dw", "org.h2.Driver", "jdbc:h2:mem:dw", "sa", "", "", "", ""));
		assertEquals("1/crm/jdbc:h2:mem:crm 2/dw/jdbc:h2:mem:dw", rows(url, "select DBINFO_SEQ, SERVER_NM, DRIVER_DSN from NVDBINFO order by 1"));

		// The target number comes from getTargetMaxSeq; on this database the row gets TARGET_NO 1.
		agent.registTarget(agent.getTargetMaxSeq(), "C1", "Kim", "kim@localhost", null, null, null, null, null,
				"Shop", "shop@localhost", null, null, "A", "s1", null, null, null, null, null);
		assertEquals("1/C1/kim@localhost/s1", rows(url, "select TARGET_NO, CUSTOMER_ID, CUSTOMER_EMAIL, SLOT1 from NVTARGET"));

		// With -1 as the first argument registSegment picks the number. The next call gets seg +
		// 1, so the numbers are consecutive.
		int seg = agent.registSegment(-1, 1, "admin", "G1", "vip", "vip customers", "SELECT ID, NM, EMAIL FROM CUST",
				"WHERE GRADE = 'A'", "", 2, "20240101", "N", "N", "admin", "N", "Y", "R", 1, 0, null, "N", null);
		assertEquals(seg + 1, agent.registSegment(-1, 1, "admin", "G1", "all", "", "SELECT ID FROM CUST", "", "", 3,
				"20240101", "N", "N", "admin", "N", "Y", "R", 1, 0, null, "N", null));
		agent.registSemantic(seg, 1, "ID", "id", "N", "K");
		assertEquals("1/1/vip/2", rows(url, "select SEGMENT_NO, DBINFO_SEQ, SEGMENT_NM, SEGMENT_SIZE from NVSEGMENT where SEGMENT_NO = " + seg));
		assertEquals("1/ID/K", rows(url, "select FIELD_SEQ, FIELD_NM, FIELD_KEY from NVSEMANTIC where SEGMENT_NO = " + seg));
	}

	/** With cipher=on the conf's password is the ARIA text of itself ("secret" here), as for BaseDao. */
	@Test
	public void dataSourceDecryptsACipheredPassword() throws Exception {
		// The first connection creates the named in-memory database with these credentials, and
		// DB_CLOSE_DELAY=-1 keeps it alive. H2 then accepts only the same password, so a wrong
		// decryption fails getConnection below.
		String db = "jdbc:h2:mem:ciphered;DB_CLOSE_DELAY=-1";
		DriverManager.getConnection(db, "sa", "secret").close();
		// newFolder gives a separate home, so this conf doesn't replace the shared one.
		File conf = new File(home.newFolder(), "conf/tms/global.conf");
		conf.getParentFile().mkdirs();
		FileWriter w = new FileWriter(conf);
		w.write("jdbc.driver=org.h2.Driver\njdbc.url=" + db + "\njdbc.user=sa\njdbc.password=6f20c17dd29eb4c8a0e1b0b5e4947197\ncipher=on\n");
		w.close();
		// Three getParent steps up from the conf file lead back to the new folder, the home above
		// conf/tms.
		System.setProperty("wiseu.home", conf.getParentFile().getParentFile().getParent());
		try {
			InterfaceDataSourceFactory factory = new InterfaceDataSourceFactory();
			factory.initialize(new java.util.HashMap());
			factory.getDataSource().getConnection().close();
		} finally {
			// Restored in finally, so later tests read the shared conf even if this one fails.
			System.setProperty("wiseu.home", home.getRoot().getPath());
		}
	}

	@Test
	public void acceptClientQueuesSendsAndReadsTheirResult() throws Exception {
		// A fresh database keeps NVREALTIMEACCEPT2 free of rows from other tests.
		String db = TestDb.create();
		Connection con = DriverManager.getConnection(db, TestDb.USER, TestDb.PASSWORD);
		// Autocommit is off, and rows() reads on another connection, so the assertion after close
		// shows that the client committed its inserts.
		con.setAutoCommit(false);
		AcceptClient client = new AcceptClient(con);
		client.addDto(new AcceptDto(10, "C1", "M", "S1", "req", "20240101", "101010", "D", "Kim", "kim@localhost",
				"Shop", "shop@localhost", "subject", "content"));
		client.addDto(new AcceptDto(10, "C2", "M", "S2", "req", "20240101", "101011", "D", "Lee", "lee@localhost",
				"Shop", "shop@localhost", "subject", "content"));
		// execute returns the number of queued DTOs written, here 2.
		assertEquals(2, client.execute());
		client.close();
		assertEquals("10/C1/S1/kim@localhost/content 10/C2/S2/lee@localhost/content",
				rows(db, "select ECARE_NO, RECEIVER_ID, SEQ, RECEIVER_EMAIL, CONTENT from NVREALTIMEACCEPT2 order by SEQ"));

		// what the send engine leaves behind
		exec(db, "update NVREALTIMEACCEPT2 set RESULT_SEQ = 5, SEND_FG = 'Y' where SEQ = 'S1'",
				"insert into NVECARESENDLOG (ECARE_NO, RESULT_SEQ, CUSTOMER_KEY, ERROR_CD, ERR_MSG) values (10, 5, 'C1', '250', 'ok')");
		// This constructor opens its own connection from driver, URL, user and password.
		AcceptClient reader = new AcceptClient(TestDb.DRIVER, db, TestDb.USER, TestDb.PASSWORD);
		Map<String, String> result = reader.getSendResult("S1", 10);
		assertEquals("Y/250/ok", result.get("SEND_FG") + "/" + result.get("SEND_CD") + "/" + result.get("ERR_MSG"));
		// A request with no send result gives null, not an empty map.
		assertNull(reader.getSendResult("S2", 10));
		reader.close();
	}

	/**
	 * Fully qualified because the imported CampaignDto is the service package's class.
	 */
	private static com.ralbefen.common.icc.CampaignDto iccDto() {
		com.ralbefen.common.icc.CampaignDto dto = new com.ralbefen.common.icc.CampaignDto();
		dto.setIdDomain("shop");
		dto.setCampaignName("icc");
		dto.setSqlHead("SELECT ID, NM, EMAIL FROM ICCCUST");
		dto.setSqlBody("WHERE GRADE = 'A'");
		dto.setSqlTail("");
		// The lower-case "g" is read back as "G" from XVCAMPAIGN below.
		dto.setHandlerType("g");
		return dto;
	}

	@Test
	public void iccBuilderCreatesCampaignThroughSpringContextOrConnection() throws Exception {
		// Two of the three customers have grade A, so the WHERE in iccDto gives a segment size and
		// target count of 2.
		exec(url, "create table ICCCUST (ID varchar(10), NM varchar(10), EMAIL varchar(50), GRADE varchar(1))",
				"insert into ICCCUST values ('1', 'Kim', 'kim@localhost', 'A'), ('2', 'Lee', 'lee@localhost', 'A'), ('3', 'Park', 'p@localhost', 'B')");
		// createCampaign without a connection is expected to find one through this context, which
		// is closed in finally.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("com/ralbefen/common/icc/applicationContext.xml");
		try {
			assertEquals(1, new IccCampaignBuilder().createCampaign(iccDto()));
		} finally {
			ctx.close();
		}
		IccCampaignBuilder builder = new IccCampaignBuilder();
		// The connection overload continues the numbering in the same tables, giving campaign 2.
		assertEquals(2, builder.createCampaign(DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD), iccDto()));
		builder.createTemplate(DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD), 2, "<html>icc</html>");

		assertEquals("1/shop/2 2/shop/2", rows(url, "select SEGMENT_NO, ID_DOMAIN, SEGMENT_SIZE from XVSEGMENT order by 1"));
		// ID, NM and EMAIL get the keys K, N and E in select-list order.
		assertEquals("1/ID/K 2/NM/N 3/EMAIL/E", rows(url, "select FIELD_SEQ, FIELD_NM, FIELD_KEY from XVSEMANTIC where SEGMENT_NO = 2 order by 1"));
		assertEquals("1/1/icc/2/G 2/2/icc/2/G", rows(url, "select CAMPAIGN_NO, SEGMENT_NO, CAMPAIGN_NM, TARGET_CNT, HANDLER_TYPE from XVCAMPAIGN order by 1"));
		assertEquals("2/<html>icc</html>", rows(url, "select CAMPAIGN_NO, TEMPLATE from XVTEMPLATE"));
	}

	private static CampaignDto serviceDto(String sqlHead) {
		CampaignDto dto = new CampaignDto();
		dto.setUserId("admin");
		dto.setGrpCd("G1");
		dto.setCampaignName("svc");
		dto.setSubject("hello");
		dto.setDbInfoSeq("1");
		dto.setSqlHead(sqlHead);
		dto.setSqlBody("");
		dto.setSqlTail("");
		return dto;
	}

	@Test
	public void campaignBuilderAnswersYAndEWithRollback() throws Exception {
		String db = TestDb.create();
		// SVCCUST stays empty, yet the 3 passed to CampaignBuilder shows up below as SEGMENT_SIZE
		// and TARGET_CNT, so the size comes from the argument.
		exec(db, "create table SVCCUST (ID varchar(10), NM varchar(10), EMAIL varchar(50), POINT number(5))");
		iConnection con = new iConnection(DriverManager.getConnection(db, TestDb.USER, TestDb.PASSWORD));
		iConnection target = new iConnection(DriverManager.getConnection(db, TestDb.USER, TestDb.PASSWORD));
		assertEquals("Y", new CampaignBuilder(con, target, serviceDto("SELECT ID, NM, EMAIL, POINT FROM SVCCUST"), 3).createCampaign());
		// A head selecting from a missing table yields "E", and the checks below find only the
		// first build's rows, so the failed build left nothing behind.
		assertEquals("E", new CampaignBuilder(con, target, serviceDto("SELECT ID FROM NOSUCHTABLE"), 1).createCampaign());
		con.close();
		target.close();

		assertEquals("1/svc/1/3", rows(db, "select SEGMENT_NO, SEGMENT_NM, DBINFO_SEQ, SEGMENT_SIZE from NVSEGMENT"));
		// Four selected columns give four semantic rows, with POINT keyed S.
		assertEquals("1/K 2/N 3/E 4/S", rows(db, "select FIELD_SEQ, FIELD_KEY from NVSEMANTIC order by 1"));
		assertEquals("1/svc", rows(db, "select SCENARIO_NO, SCENARIO_NM from NVSCENARIO"));
		// The built campaign starts at status P with the subject as its preface.
		assertEquals("1/1/1/P/hello/3", rows(db, "select SCENARIO_NO, CAMPAIGN_NO, SEGMENT_NO, CAMPAIGN_STS, CAMPAIGN_PREFACE, TARGET_CNT from NVCAMPAIGN"));
		assertEquals("1/1/1", rows(db, "select SCENARIO_NO, SCHEDULE_SEQ, CAMPAIGN_NO from NVSCHEDULE"));
	}

	@Test
	public void billBuilderCopiesMasterBill() throws Exception {
		String db = TestDb.create();
		// Master bill 1 supplies the two templates and the handler that createBill copies to the
		// new bill.
		exec(db, "create table BILLCUST (ID varchar(10), NM varchar(10), EMAIL varchar(50))",
				"insert into NVBILLMSG (BILL_NO, BILL_NM) values (1, 'master')",
				"insert into NVBILLTEMPLATE (BILL_NO, TEMPLATE, SEG) values (1, '<html>bill</html>', 'A'), (1, '<html>detail</html>', 'B')",
				"insert into NVBILLHANDLER (BILL_NO, APPSOURCE, TYPE) values (1, 'bill handler', 'G')");
		BillDto bd = new BillDto();
		bd.setBillType("C");
		bd.setBillName("card bill");
		bd.setUserId("admin");
		bd.setHandlerType("G");
		bd.setSendDate("20240105");
		bd.setSendTime("090000");
		bd.setMasterBillNo("1");
		bd.setDbInfoSeq("1");
		bd.setResultNo(9);
		bd.setSqlHead("SELECT ID, NM, EMAIL FROM BILLCUST");
		iConnection con = new iConnection(DriverManager.getConnection(db, TestDb.USER, TestDb.PASSWORD));
		// The 5 is stored as both TARGET_CNT and SEGMENT_SIZE.
		assertTrue(new BillBuilder(con, bd, 5).createBill());
		con.close();

		// The new bill takes number 2 after the master and uses it as its scenario and schedule
		// number too.
		assertEquals("2/2/2/1/card bill/C/9/5", rows(db, "select BILL_NO, SCENARIO_NO, BILLSCHEDULE_NO, SEGMENT_NO, BILL_NM, SUB_TYPE, RESULT_NO, TARGET_CNT from NVBILLMSG where BILL_NO = 2"));
		assertEquals("2/C/card bill/G", rows(db, "select SCENARIO_NO, SCENARIO_TYPE, SCENARIO_NM, HANDLER_TYPE from NVBILLSCENARIO"));
		// The send date serves as both start and end date.
		assertEquals("2/4/20240105/20240105/090000", rows(db, "select BILLSCHEDULE_NO, CYCLE_CD, SENDSTART_DT, SENDEND_DT, INVOKE_TM from NVBILLSCHEDULE"));
		assertEquals("<html>bill</html>/A <html>detail</html>/B", rows(db, "select TEMPLATE, SEG from NVBILLTEMPLATE where BILL_NO = 2 order by SEG"));
		assertEquals("bill handler/G", rows(db, "select APPSOURCE, TYPE from NVBILLHANDLER where BILL_NO = 2"));
		assertEquals("1/card bill/5", rows(db, "select SEGMENT_NO, SEGMENT_NM, SEGMENT_SIZE from NVSEGMENT"));
		// One semantic row per column of the SQL head.
		assertEquals("3", rows(db, "select count(*) from NVSEMANTIC where SEGMENT_NO = 1"));
	}

	@Test
	public void billBuilderLeavesNoPartOfABillWhoseMasterHasNoHandler() throws Exception {
		String db = TestDb.create();
		exec(db, "create table BILLCUST (ID varchar(10), NM varchar(10), EMAIL varchar(50))",
				"insert into NVBILLMSG (BILL_NO, BILL_NM) values (1, 'master')",
				"insert into NVBILLTEMPLATE (BILL_NO, TEMPLATE, SEG) values (1, '<html>bill</html>', 'A')");
		BillDto bd = new BillDto();
		bd.setBillType("C");
		bd.setBillName("card bill");
		bd.setUserId("admin");
		bd.setSendDate("20240105");
		bd.setSendTime("090000");
		bd.setMasterBillNo("1");
		bd.setDbInfoSeq("1");
		bd.setSqlHead("SELECT ID, NM, EMAIL FROM BILLCUST");
		iConnection con = new iConnection(DriverManager.getConnection(db, TestDb.USER, TestDb.PASSWORD));
		assertFalse(new BillBuilder(con, bd, 5).createBill());   // the master's handler row is missing
		con.close();

		// Only the master remains, and the counts below are all zero, so none of the new bill's
		// inserts survived.
		assertEquals("1", rows(db, "select BILL_NO from NVBILLMSG"));
		assertEquals("0/0/0/0", rows(db, "select (select count(*) from NVSEGMENT), (select count(*) from NVSEMANTIC), "
				+ "(select count(*) from NVBILLSCENARIO), (select count(*) from NVBILLTEMPLATE where BILL_NO = 2) from dual"));
	}
}
