/*
 * Runs each row of a parameterized table through BseStart and compares database rows, directory
 * listings and written files with expected text. For every case, a temporary root gets batch, logs
 * and spool folders plus dated sample files. Both example SQL scripts are loaded into a database
 * from TestDb, and the row's setup SQL then adjusts those rows. A config file pointing at the
 * database and the three folders is written, and BseStart.run gets its path followed by the row's
 * words and must return 0. The check pairs are then evaluated in order against the same open
 * statement.
 */
package com.ralbefen.common.batch;

import static org.junit.Assert.assertEquals;

import com.ralbefen.TestDb;
import com.ralbefen.bse.BseStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The e-care (ec), e-bill (eb), SMS/MMS (IF, sms) and cleanup jobs, started by the batch engine
 * stand-in on home/sql/example_batch.sql and example_batch2.sql, as in BatchJobsTest. The jobs
 * named in a row run in order in one BseStart call; a check is a query and its rows ("|" between
 * rows), "DIR d" and the names left in log.dir/spool.dir d, or a file under batch.file.dir and its
 * lines ({D} today, {Y} yesterday, {D10} ten days ago).
 */
@RunWith(Parameterized.class)
public class BatchJobs2Test {

	/**
	 * One day in milliseconds, 86,400,000; because it is a long, products such as 40 * DAY
	 * (3,456,000,000) are computed in long arithmetic and do not overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Queries shared by several rows as their first check: the log status of e-care 4001 or 4002,
	 * and of every e-bill send result row, joined with "|" if there are several.
	 */
	private static final String EC4001 = "SELECT LOG_STS FROM NVECARESENDRESULT WHERE ECARE_NO = 4001";
	private static final String EC4002 = "SELECT LOG_STS FROM NVECARESENDRESULT WHERE ECARE_NO = 4002";
	private static final String EB = "SELECT LOG_STS FROM NVBILLSENDRESULT";

	/**
	 * The name pattern "{0}" labels each case with its job string, so a failure report shows which
	 * job list ran.
	 */
	@Parameters(name = "{0}")
	public static Object[][] jobs() {
		// Each row holds three values in constructor order: space-separated job words, setup SQL
		// run after the example scripts (empty for none, several statements joined by semicolons),
		// and check pairs of a key followed by its expected text.
		return new Object[][] {
			{ "ec.schedule.EcareScheduleResultDomainBatch", "", new String[] {
				EC4001, "DE",
				"SELECT DOMAIN_NM||' '||ERROR_CD||' '||SEND_CNT FROM NVECAREDOMAINLOG ORDER BY 1",
				"GMAIL.COM 550 1|NAVER.COM 250 1|ZZZ.DOMAIN 250 1" } },
			{ "ec.schedule.EcareScheduleResultBatch", "UPDATE NVECARESENDRESULT SET LOG_STS = 'DE'", new String[] {
				EC4001, "RE",
				"SELECT SEND_CNT||' '||SUCCESS_CNT||' '||OPEN_CNT||' '||LINK_CNT||' '||DURATION_CNT FROM NVECARERPTSENDRESULT", "3 2 2 0 1",
				"SELECT FILE_TYPE FROM NVECARETARGETFILE", "S|F",
				"20250103/ec/4001/4001_1_success.csv", "20250103,090001,k1,Kim,kim@naver.com|20250103,090003,k3,Park,park@etc.org",
				"20250103/ec/4001/4001_1_fail.csv", "20250103,090002,k2,Lee,lee@gmail.com,550" } },
			{ "ec.schedule.EcareScheduleResultRptBatch ec.schedule.EcareScheduleResultLinkBatch ec.schedule.EcareScheduleResultReturnBatch",
				"UPDATE NVECARESENDRESULT SET LOG_STS = 'DE'", new String[] {
				EC4001, "RE",
				"SELECT LINK_CNT||' '||RETURNMAIL_CNT FROM NVECARERPTSENDRESULT", "1 1",
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT||' '||LINK_OCNT FROM NVECARERPTLINK", "10 1 2 1",
				"SELECT COUNT(*) FROM NVECARETARGETFILE", "0" } },
			{ "ec.schedule.EcareScheduleResultCSVDomainBatch", "", new String[] {
				EC4001, "DF",
				"SELECT FILE_TYPE||' '||SUBSTR(FILE_FULL_PATH, -27) FROM NVECARETARGETFILE ORDER BY 1",
				"D 4001_1_GMAIL.COM_domain.csv|D 4001_1_NAVER.COM_domain.csv",
				"20250103/ec/4001/4001_1_NAVER.COM_domain.csv", "4001,1,NAVER.COM,250,k1,Kim,kim@naver.com",
				"20250103/ec/4001/4001_1_GMAIL.COM_domain.csv", "4001,1,GMAIL.COM,550,k2,Lee,lee@gmail.com" } },
			{ "ec.realtime.EcareRealtimeResultBatch ec.realtime.EcareRealtimeResultLinkBatch ec.realtime.EcareRealtimeResultReturnBatch", "",
				new String[] {
				"SELECT SEND_CNT||' '||SUCCESS_CNT||' '||OPEN_CNT||' '||DURATION_CNT||' '||RETURNMAIL_CNT FROM NVECARERPTSENDRESULT"
					+ " WHERE ECARE_NO = 4002 AND RESULT_SEQ = 0 AND REPORT_DT = TO_CHAR(SYSDATE - 1, 'YYYYMMDD')", "3 1 2 1 1",
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT||' '||LINK_OCNT FROM NVECARERPTLINK", "11 2 1 1" } },
			{ "ec.realtime.EcareRealtimeResultDomainBatch", "UPDATE NVECARESENDRESULT SET LOG_STS = 'LE' WHERE ECARE_NO = 4002", new String[] {
				EC4002, "DE",
				"SELECT DOMAIN_NM||' '||ERROR_CD||' '||SEND_CNT FROM NVECAREDOMAINLOG ORDER BY 1",
				"ETC.ORG 550 1|GMAIL.COM 010 1|NAVER.COM 250 1" } },
			{ "ec.realtime.EcareRealtimeResultODLCSVFileBatch", "", new String[] {
				EC4002, "E",
				"SELECT FILE_TYPE FROM NVECARETARGETFILE", "O|D|L",
				"{Y}/ec/4002/4002_0_open.csv", "k4,Choi,choi@naver.com,20250104 110000,2",
				"{Y}/ec/4002/4002_0_duration.csv", "k4,Choi,choi@naver.com,20250104 110000,12,1" } },
			{ "eb.schedule.EBillScheduleResultBatch", "", new String[] {
				EB, "RE",
				"SELECT FILE_TYPE FROM NVBILLTARGETFILE", "S|F",
				"20250125/eb/3001/3001_success.csv", "20250102,090001,k1,Kim,kim@naver.com,A-100"
					+ "|20250102,090003,k3,Park,park@naver.com,A-300|20250102,090004,k4,Choi,choi@etc.org,A-400",
				"20250125/eb/3001/3001_fail.csv", "20250102,090002,k2,Lee,lee@gmail.com,A-200,550" } },
			{ "eb.schedule.EBillScheduleResultCSVDomainBatch", "", new String[] {
				EB, "DF",
				"SELECT FILE_TYPE||' '||SUBSTR(FILE_FULL_PATH, -25) FROM NVBILLTARGETFILE ORDER BY 1",
				"D 3001_GMAIL.COM_domain.csv|D 3001_NAVER.COM_domain.csv",
				"{D}/eb/3001/3001_NAVER.COM_domain.csv", "3001,1,NAVER.COM,250,k1,Kim,kim@naver.com|3001,1,NAVER.COM,250,k3,Park,park@naver.com",
				"{D}/eb/3001/3001_GMAIL.COM_domain.csv", "3001,1,GMAIL.COM,550,k2,Lee,lee@gmail.com" } },
			{ "eb.schedule.EBillScheduleResultDomainBatch", "", new String[] {
				EB, "DE",
				"SELECT DOMAIN_NM||' '||ERROR_CD||' '||SEND_CNT FROM EVENT.NVBILLDOMAINLOG ORDER BY 1",
				"ETC.ORG 250 1|GMAIL.COM 550 1|NAVER.COM 250 2" } },
			{ "eb.schedule.EBillScheduleResultDurationBatch eb.schedule.EBillScheduleResultOpenBatch"
				+ " eb.schedule.EBillScheduleResultLinkBatch eb.schedule.EBillScheduleResultReturnBatch", "", new String[] {
				"SELECT REPORT_TM||' '||VALIDOPEN_CNT||' '||VALIDOPEN_OCNT FROM NVBILLRPTDURATION", "10 2 2",
				"SELECT REPORT_TM||' '||OPEN_CNT||' '||OPEN_OCNT FROM NVBILLRPTOPEN ORDER BY 1", "10 2 2|11 1 1",
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT||' '||LINK_OCNT FROM NVBILLRPTLINK", "10 1 1 1",
				"SELECT RETURNMAIL_CNT FROM NVBILLRPTSENDRESULT", "1" } },
			{ "eb.schedule.EBillScheduleResultODLCSVFileBatch", "UPDATE NVBILLSENDRESULT SET START_DT = TO_CHAR(SYSDATE - 10, 'YYYYMMDD')",
				new String[] {
				EB, "FE",
				"SELECT RESULT_SEQ||' '||FILE_TYPE FROM NVBILLTARGETFILE", "1 O|1 D|1 L",
				"{D10}/eb/3001/3001_1_open.csv", "20250102 100000,k1,Kim,kim@naver.com,2|20250102 100500,k3,Park,park@naver.com,1",
				"{D10}/eb/3001/3001_1_duration.csv", "20250102 100000,12,k1,Kim,kim@naver.com,1|20250102 100500,30,k3,Park,park@naver.com,1",
				"{D10}/eb/3001/3001_1_link.csv", "20250102 100100,k1,Kim,kim@naver.com,1" } },
			{ "IF.SmsResultBatch", "", new String[] {
				"SELECT ERROR_CD||' '||LENGTH(END_DT)||' '||END_TM FROM NVSENDLOG WHERE MESSAGE_KEY = 'S1'", "250 8 100500",
				"SELECT SUCCESS_CNT||' '||ETC_EXCEPT_CNT||' '||LOG_STS FROM NVSENDRESULT WHERE CAMPAIGN_NO = 1002", "1 0 LE",
				"SELECT ERROR_CD||' '||END_TM FROM NVTESTECARESENDLOG", "550 100600" } },
			{ "IF.MmsResultBatch", "", new String[] {
				"SELECT ERROR_CD||' '||END_TM FROM NVECARESENDLOG WHERE MESSAGE_KEY = 'M1'", "250 110500",
				"SELECT SUCCESS_CNT||' '||LOG_STS FROM NVECARESENDRESULT WHERE ECARE_NO = 4002", "2 LE" } },
			{ "sms.sknetworks.SmsSendResultBatch", "", new String[] {
				"SELECT SERVICE_TYPE||' '||SERVICE_NO||' '||RESULT_SEQ||' '||TARGET_CNT||' '||SEND_CNT||' '||SUCCESS_CNT||' '||FAIL_CNT"
					+ "||' '||SEND_GBN||' '||SEND_TM||' '||(REPORT_DT = TO_CHAR(SYSDATE, 'YYYYMMDD')) FROM NVSMSRPTSENDRESULT ORDER BY 1",
				"ec 4002 0 1 1 1 0 SMS 000000 TRUE|em 1002 1 1 2 1 1 SMS 100000 TRUE",
				"SELECT LOG_STS FROM NVSENDRESULT WHERE CAMPAIGN_NO = 1002", "LE" } },
			{ "clean.LogCleanBatch clean.SpoolCleanBatch", "", new String[] {
				"DIR logs", "new.txt|old.log",
				"DIR spool", "new.tmp|old.csv|old.fs" } },
			{ "eb.schedule.EBillScheduleResultBatch", "UPDATE NVBILLSENDLOG SET CUSTOMER_NM = NULL WHERE CUSTOMER_KEY = 'k2'", new String[] {
				EB, "RE",
				"20250125/eb/3001/3001_fail.csv", "20250102,090002,k2,,lee@gmail.com,A-200,550" } },
			{ "eb.schedule.EBillScheduleResultCSVDomainBatch", "UPDATE NVBILLSENDLOG SET CUSTOMER_NM = NULL WHERE CUSTOMER_KEY = 'k2'", new String[] {
				EB, "DF",
				"{D}/eb/3001/3001_GMAIL.COM_domain.csv", "3001,1,GMAIL.COM,550,k2,,lee@gmail.com" } },
			{ "eb.schedule.EBillScheduleResultDurationBatch eb.schedule.EBillScheduleResultReturnBatch site.name=KEB",
				"UPDATE NVBILLSENDRESULT SET END_DT = TO_CHAR(SYSDATE - 6, 'YYYYMMDD'), END_TM = '000000'", new String[] {
				"SELECT REPORT_TM||' '||VALIDOPEN_CNT||' '||VALIDOPEN_OCNT FROM NVBILLRPTDURATION", "10 2 2",
				"SELECT RETURNMAIL_CNT FROM NVBILLRPTSENDRESULT", "1" } },
			// two clicks of k4 on link 2 in hour 11: the report row's LINK_CNT is their sum, taken
			// after the link batch rebuilt NVECARERPTLINK, in either order of the two jobs
			{ "ec.realtime.EcareRealtimeResultLinkBatch ec.realtime.EcareRealtimeResultBatch",
				"INSERT INTO NVECARELINKRESULT (ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, CUSTOMER_ID, LINK_SEQ, LINK_DT, LINK_TM)"
					+ " VALUES (4002, 0, 1, 1, 'k4', 2, TO_CHAR(SYSDATE - 1, 'YYYYMMDD'), '113000')", new String[] {
				"SELECT LINK_CNT FROM NVECARERPTSENDRESULT WHERE ECARE_NO = 4002 AND REPORT_DT = TO_CHAR(SYSDATE - 1, 'YYYYMMDD')", "2" } },
			{ "ec.realtime.EcareRealtimeResultBatch ec.realtime.EcareRealtimeResultLinkBatch",
				"INSERT INTO NVECARELINKRESULT (ECARE_NO, RESULT_SEQ, LIST_SEQ, RECORD_SEQ, CUSTOMER_ID, LINK_SEQ, LINK_DT, LINK_TM)"
					+ " VALUES (4002, 0, 1, 1, 'k4', 2, TO_CHAR(SYSDATE - 1, 'YYYYMMDD'), '113000')", new String[] {
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT||' '||LINK_OCNT FROM NVECARERPTLINK", "11 2 2 1",
				"SELECT LINK_CNT FROM NVECARERPTSENDRESULT WHERE ECARE_NO = 4002 AND REPORT_DT = TO_CHAR(SYSDATE - 1, 'YYYYMMDD')", "2" } },
			// a realtime send that ended yesterday at an earlier clock time than now is still inside
			// its one-week tracking period
			{ "ec.realtime.EcareRealtimeResultODLCSVFileBatch site.name=KEB",
				"UPDATE NVECARESENDRESULT SET END_TM = '000000' WHERE ECARE_NO = 4002", new String[] {
				EC4002, "E",
				"SELECT FILE_TYPE FROM NVECARETARGETFILE", "O|D|L" } },
			{ "sms.sknetworks.SmsSendResultBatch sms.sknetworks.SmsSendResultBatch",
				"UPDATE NVSENDRESULT SET START_DT = TO_CHAR(SYSDATE - 10, 'YYYYMMDD') WHERE CAMPAIGN_NO = 1002;"
					+ "INSERT INTO EM_LOG (SERVICE_TYPE, SERVICE_NO, RESULT_SEQ, TRAN_ETC2, TRAN_ETC3, TRAN_RSLT, TRAN_DATE) VALUES ('em', 1002, 1, 'S', 'LMS', '0', SYSDATE)",
				new String[] {
				"SELECT SEND_GBN||' '||SEND_CNT||' '||SUCCESS_CNT FROM NVSMSRPTSENDRESULT WHERE SERVICE_NO = 1002 ORDER BY 1", "LMS 1 1|SMS 2 1" } },
			// dacom's SQL Server select fails here after its delete, which is rolled back
			{ "sms.sknetworks.SmsSendResultBatch sms.dacom.SmsSendResultBatch", "", new String[] {
				"SELECT COUNT(*) FROM NVSMSRPTSENDRESULT", "2" } },
			// a schedule e-care in its trace period takes its own result sequence; its older result is not touched
			{ "ec.realtime.EcareRealtimeResultODLCSVFileBatch",
				"UPDATE NVECAREMSG SET SUB_TYPE = 'N' WHERE ECARE_NO = 4001; UPDATE NVECARESENDRESULT SET START_DT = TO_CHAR(SYSDATE - 1, 'YYYYMMDD') WHERE ECARE_NO = 4001;"
					+ "INSERT INTO NVECARESENDRESULT (ECARE_NO, RESULT_SEQ, LOG_STS, SEND_CNT, START_DT, START_TM) VALUES (4001, 2, 'RE', 1, '20250103', '090000')",
				new String[] {
				"SELECT RESULT_SEQ||' '||LOG_STS FROM NVECARESENDRESULT WHERE ECARE_NO = 4001 ORDER BY 1", "1 E|2 RE",
				"SELECT RESULT_SEQ||' '||FILE_TYPE FROM NVECARETARGETFILE WHERE ECARE_NO = 4001", "1 L",
				"{Y}/ec/4001/4001_1_link.csv", "k1,Kim,kim@naver.com,20250103 100100,2" } },
			// a failing step after the W marks: they are rolled back
			{ "ec.realtime.EcareRealtimeResultODLCSVFileBatch", "DROP TABLE NVDURATIONINFO", new String[] {
				EC4002, "null" } },
		};
	}

	/**
	 * The rule gives each case its own root folder, so files written by one job list never show up
	 * in another case's directory listing or file check.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One or more job class names relative to the package, optionally mixed with key=value words,
	 * all separated by single spaces.
	 */
	private final String jobs;
	private final String setup;
	/**
	 * Alternating keys and expected values; the length must be even, because the check loop reads
	 * checks[i + 1] for every even i.
	 */
	private final String[] checks;

	/**
	 * Called by the Parameterized runner once per row of jobs(), with the row's three values in
	 * order.
	 */
	public BatchJobs2Test(String jobs, String setup, String[] checks) {
		this.jobs = jobs;
		this.setup = setup;
		this.checks = checks;
	}

	@Test
	public void runsFromBseStart() throws Exception {
		// The URL goes both to the connection below and into the config, so the test and the jobs
		// work on the same database.
		String url = TestDb.create();
		// These three folders become batch.file.dir, log.dir and spool.dir in the config; logs and
		// spool sit directly under the temporary root, which is where the "DIR logs" and "DIR
		// spool" checks look.
		File dir = tmp.newFolder("batch");
		File logs = tmp.newFolder("logs");
		File spool = tmp.newFolder("spool");
		// Seeds the cleanup fixtures: each name is a path relative to the temporary root, and each
		// file's content is its own name.
		for (String name : new String[] { "logs/old.txt", "logs/old.log", "logs/new.txt", "spool/old.tmp", "spool/old.fs",
				"spool/old.csv", "spool/new.tmp" }) {
			File f = new File(tmp.getRoot(), name);
			Files.write(f.toPath(), name.getBytes(StandardCharsets.ISO_8859_1));
			// Files whose name contains "old" are backdated 40 days and the others keep the
			// current time; the cleanup row expects old.txt gone from logs and old.tmp gone from
			// spool, while old.log, old.csv and old.fs stay.
			if (name.contains("old"))
				f.setLastModified(System.currentTimeMillis() - 40 * DAY);
		}
		// One connection and statement serve the setup and every check, and they stay open while
		// BseStart works through the connection settings in the config.
		try (Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
				Statement st = con.createStatement()) {
			// Order matters: the second script loads after the first, and the setup after both, so
			// setup statements can change or drop what the scripts created; for example, "DROP
			// TABLE NVDURATIONINFO" makes a later job step fail.
			st.execute("RUNSCRIPT FROM 'home/sql/example_batch.sql' CHARSET 'UTF-8'");
			st.execute("RUNSCRIPT FROM 'home/sql/example_batch2.sql' CHARSET 'UTF-8'");
			if (!setup.isEmpty())
				st.execute(setup);

			// The config is plain key=value text with an empty jdbc.password and fixed values for
			// every case; a row's extra key=value words are passed on the command line, not
			// written here.
			File conf = tmp.newFile("BSE1.conf");
			String text = "jdbc.driver=" + TestDb.DRIVER + "\njdbc.url=" + url + "\njdbc.user=" + TestDb.USER
					+ "\njdbc.password=\n_db.server=ORACLE\n_report.start.date=20240101\n_make.success.file=true\n"
					+ "site.name=wiseu\nbatch.file.dir=" + dir + "\nlog.dir=" + logs + "\nspool.dir=" + spool + "\n";
			Files.write(conf.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
			List<String> args = new ArrayList<String>();
			args.add(conf.getPath());
			// Splitting on single spaces keeps the row's order; a word containing "=" goes through
			// unchanged and any other word gets the package prefix, so "clean.LogCleanBatch
			// site.name=KEB" becomes "com.ralbefen.common.batch.clean.LogCleanBatch" and
			// "site.name=KEB".
			for (String word : jobs.split(" "))
				args.add(word.contains("=") ? word : "com.ralbefen.common.batch." + word);
			// The config path is always the first argument; a nonzero return fails the case before
			// any check is evaluated.
			assertEquals(0, BseStart.run(args.toArray(new String[0])));

			// Checks run in listed order after all jobs have finished, and the key decides the
			// kind: a leading "SELECT" is a query, a leading "DIR " is a listing, and anything
			// else is a file path.
			for (int i = 0; i < checks.length; i += 2) {
				String actual;
				if (checks[i].startsWith("SELECT")) {
					// Only the first column of each row is read, so multi-value checks concatenate
					// columns in SQL; rows are joined with "|", no rows give "", and a null column
					// becomes the text "null" through StringBuilder.append, which the last row of
					// jobs() expects.
					StringBuilder sb = new StringBuilder();
					try (ResultSet rs = st.executeQuery(checks[i])) {
						while (rs.next())
							sb.append(sb.length() == 0 ? "" : "|").append(rs.getString(1));
					}
					actual = sb.toString();
				} else if (checks[i].startsWith("DIR ")) {
					// The name after "DIR " is resolved against the temporary root, and the
					// listing is sorted so the expected text does not depend on file system order.
					String[] names = new File(tmp.getRoot(), checks[i].substring(4)).list();
					Arrays.sort(names);
					actual = String.join("|", names);
				} else {
					// Placeholders become yyyyMMdd dates under batch.file.dir; replacing "{D}"
					// first leaves "{D10}" alone, because its closing brace does not follow the D,
					// so "{D10}/eb/3001/3001_1_link.csv" keeps its ten-day-old date.
					File f = new File(dir, checks[i].replace("{D}", day(0)).replace("{Y}", day(1)).replace("{D10}", day(10)));
					// Lines are read as UTF-8 and joined with "|", the same separator the query
					// checks use, so a two-line file compares to "a|b".
					actual = String.join("|", Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
				}
				// The key is the assertion message, so a failure names the query or path whose
				// text differed.
				assertEquals(checks[i], checks[i + 1], actual);
			}
		}
	}

	/**
	 * Formats the current time minus back whole 24-hour spans in the default time zone; for
	 * example, day(1) gives yesterday's yyyyMMdd and day(0) gives today's.
	 */
	private static String day(int back) {
		return new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - back * DAY);
	}
}
