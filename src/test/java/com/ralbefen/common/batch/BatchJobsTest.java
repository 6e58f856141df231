/*
 * Runs each row of a parameterized table through BseStart with a single job class and compares
 * query results and written files with expected text. Per case, a database from TestDb.create() is
 * loaded with home/sql/example_batch.sql and then the row's setup SQL. A config file points the
 * job at that database, a temporary batch folder and its edm subfolder. The job's class name,
 * prefixed with the package, follows the config path, and any further words pass unchanged. After
 * a zero return, each check pair is evaluated in order against the same statement.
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
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each campaign (em) and event-branch (er) result job, started by the batch engine stand-in on the
 * example rows (home/sql/example_batch.sql: campaign 1001, branch 2001). A check is a query and its
 * rows ("|" between rows), or a file under batch.file.dir ({D} = today) and its lines. Words after
 * the job are key=value arguments to BseStart (in EdmResultBatch and EBranchResultBatch the
 * _make.success.file flag gates the fail file).
 */
@RunWith(Parameterized.class)
public class BatchJobsTest {

	/**
	 * Today's yyyyMMdd in the default time zone, computed once when the class loads and
	 * substituted for every "{D}" in file checks.
	 */
	private static final String D = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * Expected success-file and open-file contents shared by the campaign and event-branch rows,
	 * whose jobs write the same two customer lines, joined with "|".
	 */
	private static final String SUCCESS = "20250102,090001,k1,Kim,kim@naver.com|20250102,090003,k3,Park,park@etc.org";
	private static final String OPEN = "20250102 100000,k1,Kim,kim@naver.com,2|20250102 100500,k3,Park,park@etc.org,1";

	@Parameters(name = "{0}")
	public static Object[][] jobs() {
		// Each row holds the job string (a class relative to the package, then optional key=value
		// words), setup SQL run after the example script (empty for none), and alternating check
		// keys and expected values.
		return new Object[][] {
			{ "em.CampaignResultDomainBatch", "", new String[] {
				"SELECT LOG_STS FROM NVSENDRESULT", "DE",
				"SELECT DOMAIN_NM||' '||ERROR_CD||' '||SEND_CNT FROM NVDOMAINLOG ORDER BY 1",
				"GMAIL.COM 550 1|NAVER.COM 250 1|ZZZ.DOMAIN 250 1" } },
			{ "em.CampaignResultBatch", "UPDATE NVSENDRESULT SET LOG_STS = 'DE'", new String[] {
				"SELECT LOG_STS FROM NVSENDRESULT", "FE",
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "S|F",
				"{D}/em/1001/1001_success.csv", SUCCESS,
				"{D}/em/1001/1001_fail.csv", "20250102,090002,k2,Lee,lee@gmail.com,550,no such user" } },
			{ "em.CampaignResultCSVDomainBatch", "UPDATE NVSENDRESULT SET LOG_STS = 'FE'", new String[] {
				"SELECT LOG_STS FROM NVSENDRESULT", "DF",
				"SELECT FILE_TYPE||' '||SUBSTR(FILE_FULL_PATH, -25) FROM NVCAMPAIGNTARGETFILE",
				"D 1001_GMAIL.COM_domain.csv|D 1001_NAVER.COM_domain.csv",
				"{D}/em/1001/1001_NAVER.COM_domain.csv", "1001,1,NAVER.COM,250,k1,Kim,kim@naver.com",
				"{D}/em/1001/1001_GMAIL.COM_domain.csv", "1001,1,GMAIL.COM,550,k2,Lee,lee@gmail.com" } },
			{ "em.CampaignResultCSVFileBatch", "", new String[] {
				"SELECT REPORT_STS FROM NVCAMPAIGN", "E",
				"SELECT OPEN_CNT||' '||LINK_CNT||' '||DURATION_CNT||' '||RETURNMAIL_CNT FROM NVSENDRESULT", "2 1 2 1",
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "O|D|L|DO",
				"{D}/em/1001/1001_open.csv", OPEN,
				"{D}/em/1001/1001_duration.csv", "20250102 100000,12,k1,Kim,kim@naver.com,1|20250102 100500,30,k3,Park,park@etc.org,1",
				"{D}/em/1001/1001_link.csv", "20250102 100100,k1,Kim,kim@naver.com,1",
				"{D}/em/1001/1001_dup_open.csv", "k1,Kim,kim@naver.com,2" } },
			{ "em.CampaignResultDurationBatch", "", new String[] {
				"SELECT DURATION_CNT FROM NVSENDRESULT", "2",
				"SELECT REPORT_DT||' '||REPORT_TM||' '||VALIDOPEN_CNT||' '||VALIDOPEN_OCNT FROM NVRPTDURATION", "20250102 10 2 2" } },
			{ "em.CampaignResultOpenBatch", "", new String[] {
				"SELECT OPEN_CNT FROM NVSENDRESULT", "2",
				"SELECT REPORT_TM||' '||OPEN_CNT||' '||OPEN_OCNT FROM NVRPTOPEN ORDER BY 1", "10 2 2|11 1 1" } },
			{ "em.CampaignResultLinkBatch", "", new String[] {
				"SELECT LINK_CNT FROM NVSENDRESULT", "1",
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT||' '||LINK_OCNT FROM NVRPTLINK", "10 1 1 1",
				"SELECT REPORT_TM||' '||LINK_CNT||' '||LINK_OCNT FROM NVRPTLINKDISTINCT", "10 1 1" } },
			{ "em.CampaignResultReturnBatch", "", new String[] {
				"SELECT RETURNMAIL_CNT FROM NVSENDRESULT", "1" } },
			{ "em.CampaignResultReturnSendLogBatch", "UPDATE NVTRACEINFO SET END_DT = TO_CHAR(SYSDATE + 1, 'YYYYMMDD')", new String[] {
				"SELECT RETURNMAIL_CNT FROM NVSENDRESULT", "1" } },
			{ "em.keb.EdmResultBatch", "UPDATE NVSENDRESULT SET LOG_STS = 'DE'", new String[] {
				"SELECT LOG_STS FROM NVSENDRESULT", "FE",
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "S|F",
				"{D}/em/1001/1001_fail.csv", "k2,777,lee@gmail.com,20250102,090002,550,Unknown user",
				"edm/edmres_777{D}.txt", "k1,777,kim@naver.com,20250102,090001,250,Success"
					+ "|k3,777,park@etc.org,20250102,090003,250,Success|k2,777,lee@gmail.com,20250102,090002,550,Unknown user" } },
			{ "em.keb.EdmResultBatch _make.success.file=false", "UPDATE NVSENDRESULT SET LOG_STS = 'DE'", new String[] {
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "S" } },
			{ "em.keb.EdmResultCSVFileBatch", "", new String[] {
				"SELECT REPORT_STS FROM NVCAMPAIGN", "E",
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "O|P|L|D",
				"edm/edmopen_777{D}.txt", "k1,777,kim@naver.com,20250102 100000,2|k3,777,park@etc.org,20250102 100500,1" } },
			{ "er.EBranchResultDomainBatch", "", new String[] {
				"SELECT LOG_STS FROM NVEBR_SENDRESULT", "DE",
				"SELECT DOMAIN_NM||' '||ERROR_CD||' '||SEND_CNT FROM NVEBR_DOMAINLOG ORDER BY 1",
				"GMAIL.COM 550 1|NAVER.COM 250 1|ZZZ.DOMAIN 250 1" } },
			{ "er.EBranchResultBatch", "UPDATE NVEBR_SENDRESULT SET LOG_STS = 'DE'", new String[] {
				"SELECT LOG_STS FROM NVEBR_SENDRESULT", "FE",
				"SELECT FILE_TYPE FROM NVEBR_RPT_TARGETFILE", "S|F",
				"{D}/er/2001/2001_success.csv", SUCCESS,
				"{D}/er/2001/2001_fail.csv", "20250102,090002,k2,Lee,lee@gmail.com,550" } },
			{ "er.EBranchResultBatch _make.success.file=false", "UPDATE NVEBR_SENDRESULT SET LOG_STS = 'DE'", new String[] {
				"SELECT FILE_TYPE FROM NVEBR_RPT_TARGETFILE", "S" } },
			{ "er.EBranchResultCSVFileBatch", "", new String[] {
				"SELECT REPORT_STS FROM NVEBRANCH", "E",
				"SELECT FILE_TYPE FROM NVEBR_RPT_TARGETFILE", "O|D|L|DO",
				"{D}/er/2001/2001_open.csv", OPEN,
				"{D}/er/2001/2001_dup_open.csv", "k1,Kim,kim@naver.com,2" } },
			{ "er.EBranchResultDurationBatch", "", new String[] {
				"SELECT DURATION_CNT FROM NVEBR_SENDRESULT", "2",
				"SELECT REPORT_TM||' '||VALIDOPEN_CNT||' '||VALIDOPEN_OCNT FROM NVEBR_RPTDURATION", "10 2 2" } },
			{ "er.EBranchResultOpenBatch", "", new String[] {
				"SELECT OPEN_CNT FROM NVEBR_SENDRESULT", "2",
				"SELECT REPORT_TM||' '||OPEN_CNT||' '||OPEN_OCNT FROM NVEBR_RPTOPEN ORDER BY 1", "10 2 2|11 1 1" } },
			{ "er.EBranchResultLinkBatch", "", new String[] {
				"SELECT LINK_CNT FROM NVEBR_SENDRESULT", "1",
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT FROM NVEBR_RPTLINK", "10 1 1",
				"SELECT REPORT_TM||' '||LINK_CNT FROM NVEBR_RPTLINKDISTINCT", "10 1" } },
			{ "er.EBranchResultReturnBatch", "", new String[] {
				"SELECT RETURNMAIL_CNT FROM NVEBR_SENDRESULT", "1" } },
			// a fail row with no customer name and no error message still gives a registered fail file
			{ "em.CampaignResultBatch request.campaign.no=1001",
				"UPDATE NVSENDRESULT SET LOG_STS = 'DE'; UPDATE NVSENDLOG SET CUSTOMER_NM = NULL, ERR_MSG = NULL WHERE CUSTOMER_KEY = 'k2'", new String[] {
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "S|F",
				"{D}/em/1001/1001_fail.csv", "20250102,090002,k2,,lee@gmail.com,550," } },
			// a trace that ended yesterday at a later time of day than now has ended
			{ "em.CampaignResultCSVFileBatch _db.server=ORACLE", "UPDATE NVTRACEINFO SET END_TM = '235959'", new String[] {
				"SELECT REPORT_STS FROM NVCAMPAIGN", "E",
				"SELECT FILE_TYPE FROM NVCAMPAIGNTARGETFILE", "O|D|L|DO" } },
			// top domains and send domains both in lower case
			{ "em.CampaignResultDomainBatch request.campaign.no=1001",
				"UPDATE NVSENDLOG SET SEND_DOMAIN = LOWER(SEND_DOMAIN); UPDATE NVTOPDOMAIN SET DOMAIN_NM = LOWER(DOMAIN_NM)", new String[] {
				"SELECT DOMAIN_NM||' '||ERROR_CD||' '||SEND_CNT FROM NVDOMAINLOG ORDER BY 1",
				"ZZZ.DOMAIN 250 1|gmail.com 550 1|naver.com 250 1" } },
			{ "er.EBranchResultBatch request.ebranch.no=2001", "UPDATE NVEBR_SENDLOG SET CUSTOMER_NM = NULL WHERE CUSTOMER_KEY = 'k3'", new String[] {
				"SELECT LOG_STS FROM NVEBR_SENDRESULT", "FE",
				"SELECT FILE_TYPE FROM NVEBR_RPT_TARGETFILE", "S|F",
				"{D}/er/2001/2001_success.csv", "20250102,090001,k1,Kim,kim@naver.com|20250102,090003,k3,,park@etc.org" } },
			{ "er.EBranchResultLinkBatch _db.server=MYSQL request.ebranch.no=2001",
				"INSERT INTO NVEBR_LINKRESULT VALUES (2001, 1, 1, 3, 'k3', 2, '20250102', '101500')", new String[] {
				"SELECT REPORT_TM||' '||LINK_SEQ||' '||LINK_CNT FROM NVEBR_RPTLINK ORDER BY 1", "10 1 1|10 2 1",
				"SELECT REPORT_TM||' '||LINK_CNT FROM NVEBR_RPTLINKDISTINCT", "10 2" } },
			// a failing query after the FW mark: the campaign is left DE, to be selected again
			{ "em.keb.EdmResultBatch", "UPDATE NVSENDRESULT SET LOG_STS = 'DE'; DROP TABLE NVSENDERR", new String[] {
				"SELECT LOG_STS FROM NVSENDRESULT", "DE" } },
		};
	}

	/**
	 * A fresh temporary root per case keeps files written by one job from satisfying another
	 * case's file checks.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String job;
	private final String setup;
	/**
	 * The checks array needs an even length, since the loop reads checks[i + 1] for each even i.
	 */
	private final String[] checks;

	/**
	 * Filled by the Parameterized runner from one row of jobs().
	 */
	public BatchJobsTest(String job, String setup, String[] checks) {
		this.job = job;
		this.setup = setup;
		this.checks = checks;
	}

	@Test
	public void runsFromBseStart() throws Exception {
		// The same URL is used for the connection below and written into the config, so the checks
		// read what the job wrote.
		String url = TestDb.create();
		// The batch folder is batch.file.dir, and edm.file.dir is its "edm" subfolder, so keys
		// such as "edm/edmres_777{D}.txt" resolve inside it.
		File dir = tmp.newFolder("batch");
		try (Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
				Statement st = con.createStatement()) {
			// Only the first example script is loaded; the setup runs afterwards so it can update
			// example rows or drop a table, as the last row does with NVSENDERR to make the job's
			// query fail.
			st.execute("RUNSCRIPT FROM 'home/sql/example_batch.sql' CHARSET 'UTF-8'");
			if (!setup.isEmpty())
				st.execute(setup);

			// The config holds the same fixed keys for every case and an empty password;
			// row-specific settings such as _db.server=MYSQL travel as command-line words, not as
			// config lines.
			File conf = tmp.newFile("BSE1.conf");
			String text = "jdbc.driver=" + TestDb.DRIVER + "\njdbc.url=" + url + "\njdbc.user=" + TestDb.USER
					+ "\njdbc.password=\n_db.server=ORACLE\n_report.start.date=20240101\n_make.success.file=true\n"
					+ "site.name=wiseu\nbatch.file.dir=" + dir + "\nedm.file.dir=" + dir + "/edm\n";
			Files.write(conf.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
			// Only the first word is a class and gets the package prefix, so
			// "em.keb.EdmResultBatch _make.success.file=false" becomes the config path,
			// "com.ralbefen.common.batch.em.keb.EdmResultBatch" and "_make.success.file=false".
			String[] words = job.split(" ");
			words[0] = "com.ralbefen.common.batch." + words[0];
			String[] args = new String[words.length + 1];
			args[0] = conf.getPath();
			System.arraycopy(words, 0, args, 1, words.length);
			// A nonzero return fails the case before any check runs.
			assertEquals(0, BseStart.run(args));

			// Keys starting with "SELECT" are queries, and every other key is a file path relative
			// to the batch folder.
			for (int i = 0; i < checks.length; i += 2) {
				String actual;
				if (checks[i].startsWith("SELECT")) {
					// Only the first column is read, rows are joined with "|", no rows give an
					// empty string, and a null column reads as "null".
					StringBuilder sb = new StringBuilder();
					try (ResultSet rs = st.executeQuery(checks[i])) {
						while (rs.next())
							sb.append(sb.length() == 0 ? "" : "|").append(rs.getString(1));
					}
					actual = sb.toString();
				} else {
					// Only "{D}" is replaced, using the date fixed at class load, and the lines
					// are read as UTF-8.
					File f = new File(dir, checks[i].replace("{D}", D));
					actual = String.join("|", Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
				}
				// The key is the assertion message, so a failure names the query or file that
				// differed.
				assertEquals(checks[i], checks[i + 1], actual);
			}
		}
	}
}
