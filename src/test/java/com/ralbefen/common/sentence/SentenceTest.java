/*
 * Tests fixed-length message parsing driven by layout rows in nvmpssentenceformat, plus the
 * delimited parsers and two bill helpers that read parsed fields. The helpers here write layout
 * rows and space-padded sentences. SentenceFormatManager loads the layouts for the given codes and
 * returns SentenceFormat objects keyed by part followed by code, such as 1PACK. A message is set
 * on a format, its fields are read by ID, and the KEB and OscfUtil tests then check the HTML or
 * text built from them.
 */
package com.ralbefen.common.sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

import com.ralbefen.TestDb;
import com.ralbefen.common.sentence.jingsu.JingSuSentenceManager;
import com.ralbefen.common.sentence.jingsu.Tab;
import com.ralbefen.common.sentence.keb.KEBBillMakeUseList;
import com.ralbefen.common.sentence.util.OscfUtil;

/** Sentence layouts from nvmpssentenceformat, delimited and per-area parsing, the card bill use list, OscfUtil. */
public class SentenceTest {

	/**
	 * Each layout is a list of ID:length pairs in message order; layout turns them into rows with
	 * running start offsets.
	 */
	static final String OSDF = "CRD-IN:4,CRD-NO:16,ACT-TIT:8,ACT-NO:14,GDS-CD:8,MBR-NM:10";
	static final String OSUF = "USE-TRS-NM:8,TRS-IN:2,POT-CLF-CD:2,BDG-PSN-NM:6,USE-DT:8,MCT-NM:8,INSLON-USE-AMT:6,"
			+ "INSLON-PRD:2,INSLON-CNT:2,USE-AMT:8,USE-FEE:4,REW-AMT:14,STM-AF-BAL:8,PLN-POT:8,RSV-POT:8";
	static final String OSOF = "USE-TRS-NM:8,USE-DT:8,MCT-NM:8,USE-AMT:8,CRD-NO:16,CAN-PCS-DT:8,RCP-PLN-DT:8,RCP-PLN-AMT:8";
	static final String OSCF = "CUS-IN:1,CRD-LON-LAMT:8,VIP-EXP-YM:6,ENG-BIL-YN:1,STM-DT:8";

	/** Layout rows "ID:length,..." of one format, all text fields. */
	static void layout(Connection con, String part, String code, String spec) throws Exception {
		String[] f = spec.split(",");
		// Each start is the sum of the lengths before it, so for OSCF the fields start at 0, 1, 9,
		// 15 and 16.
		for (int i = 0, start = 0; i < f.length; i++) {
			int len = Integer.parseInt(f[i].split(":")[1]);
			insert(con, part, code, i + 1, f[i].split(":")[0], start, len, len, "C", null);
			start += len;
		}
	}

	static void insert(Connection con, String part, String code, int seq, String id, int start, int len, int logical,
			String type, String pattern) throws Exception {
		// Value order is code, part, sequence, ID twice, start, length, logical length, type and
		// pattern, with 'N' in the last column.
		PreparedStatement ps = con.prepareStatement("insert into nvmpssentenceformat values(?,?,?,?,?,?,?,?,?,?,'N')");
		ps.setString(1, code);
		ps.setString(2, part);
		ps.setInt(3, seq);
		ps.setString(4, id);
		ps.setString(5, id);
		ps.setInt(6, start);
		ps.setInt(7, len);
		ps.setInt(8, logical);
		ps.setString(9, type);
		ps.setString(10, pattern);
		ps.executeUpdate();
		ps.close();
	}

	/** The fixed-length sentence of the values, each padded to its field's length. */
	static String sentence(String spec, String... values) {
		String[] f = spec.split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.length; i++) {
			// Pads each value on the right with spaces to its field length; a value longer than
			// its field is not cut, so every value must fit or later fields shift.
			sb.append(String.format("%-" + f[i].split(":")[1] + "s", values[i]));
		}
		return sb.toString();
	}

	static void row(Connection con, String sql, Object... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
		ps.close();
	}

	static SentenceFormatManager manager(String url, String... codes) throws Exception {
		SentenceFormatManager sfm = new SentenceFormatManager(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, "");
		sfm.init(codes);
		return sfm;
	}

	@Test
	public void managerLoadsLayoutAndParsesPackedAndPatternFields() throws Exception {
		String url = TestDb.create();
		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		insert(con, "1", "PACK", 1, "ID", 0, 4, 4, "C", null);
		// Type P with 4 bytes: packed digits shown with a logical length of 10, formatted by the
		// pattern after dividing by 100.
		insert(con, "1", "PACK", 2, "AMT", 4, 4, 10, "P", "{0,number,#,##0.00};100");
		insert(con, "1", "PACK", 3, "DT", 8, 8, 8, "C", "####-##-##");
		con.close();

		SentenceFormat sf = manager(url, "PACK").getSentenceFormat("1PACK");
		// The full length is the sum of the stored lengths, 4 + 4 + 8 = 16, not the logical
		// lengths.
		assertEquals(16, sf.getM_iSentenceElementAllLength());

		// The four AMT bytes hold the digits 123456 with a negative sign, as the next assertion
		// reads them.
		sf.setMessage(new byte[] { 'A', '0', '0', '1', 0x01, 0x23, 0x45, 0x6D, '2', '0', '2', '4', '0', '1', '0', '5' });
		assertEquals("A001", sf.getElementValue("ID"));
		assertEquals("-123456", sf.getElementValue("AMT"));
		// Formatting divides -123456 by 100 and pads to the logical length 10, giving "
		// -1,234.56".
		assertEquals(" -1,234.56", sf.getElementValue("AMT", "euc-kr", true));
		// Pattern #### - ## - ## places the eight digits into the date form.
		assertEquals("2024-01-05", sf.getElementValue("DT", "euc-kr", true));

		// EBCDIC blanks are no packed number: shown as their hex digits (the bill code tests for them)
		sf.setMessage(new byte[] { 'A', '0', '0', '2', 0x40, 0x40, 0x40, 0x40, '2', '0', '2', '4', '0', '1', '0', '5' });
		assertEquals("40404040", sf.getElementValue("AMT"));
	}

	/** A layout row the load cannot read (array_yn null) fails the load instead of leaving the format short. */
	@Test
	public void managerFailsOnAnUnreadableLayoutRow() throws Exception {
		String url = TestDb.create();
		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		insert(con, "1", "PART", 1, "ID", 0, 4, 4, "C", null);
		// Row inserted by hand with null in the last column, which the loader cannot read.
		row(con, "insert into nvmpssentenceformat values('PART','1',2,'NM','NM',4,4,4,'C',null,null)");
		con.close();
		try {
			manager(url, "PART");
			fail("load of a short layout");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void delimiterParserSplitsByPattern() {
		// The doubled delimiter leaves an empty field at index 1 and the trailing delimiter adds
		// none, so there are four fields.
		DelimiterParser dp = new DelimiterParser("AAA||||BBB||CCC||", "\\|\\|");
		assertEquals(4, dp.length());
		assertEquals("", dp.getString(1));
		assertEquals("CCC", dp.getString(3));
	}

	@Test
	public void jingSuTurnsDelimitedAreasIntoXml() {
		JingSuSentenceManager.initManager("\\!\\&", "\\|\\|", 7);
		JingSuSentenceManager jm = new JingSuSentenceManager();
		// Areas are separated by !& and fields by ||; the test expects areas A and B to be kept
		// and C to be left out.
		jm.initWithTabString("1", "A||Y||2||N||0||0||0||x|| ||!&B||Y||3||Y||1||1||2||head||r1||r2||tail!&C||N||1");
		Tab tab = jm.getTab("1");

		assertEquals(2, tab.getAreaSize());
		assertFalse(tab.isContainArea("C"));
		// A field holding a single space comes out as &nbsp;.
		assertEquals("<A1><![CDATA[x]]></A1>\r\n<A2><![CDATA[&nbsp;]]></A2>\r\n", tab.getXmlArea("A"));
		// In area B, head and tail are single fields and r1 and r2 each become a LIST entry inside
		// B_REPEATS.
		assertEquals("<B_1><![CDATA[head]]></B_1>\r\n<B_REPEATS>\r\n"
				+ "<LIST>\r\n<B_2><![CDATA[r1]]></B_2>\r\n</LIST>\r\n<LIST>\r\n<B_2><![CDATA[r2]]></B_2>\r\n</LIST>\r\n"
				+ "</B_REPEATS>\r\n<B_3><![CDATA[tail]]></B_3>\r\n", tab.getXmlArea("B"));
	}

	@Test
	public void kebBillBuildsUseAndCancelListHtml() throws Exception {
		String url = TestDb.create();
		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		layout(con, "2", "FIOSDF", OSDF);
		layout(con, "2", "FIOSUF", OSUF);
		layout(con, "2", "FIOSYF", OSOF);
		// The statement number, sequence and P001 tie the master, detail, use and cancel rows
		// together for getUseList.
		row(con, "insert into NVKEBBILLOSMF values(?,?,?,?)", "S1", "000000003", "123456789", "P001");
		row(con, "insert into NVKEBBILLOSDF values(?,?,?,?,?)", "S1", "000000003", "123456789", "P001",
				sentence(OSDF, "MAIN", "1234567890123456", "ACCOUNT", "12345678901234", "10480000", "HONG"));
		// The reward field holds EBCDIC blank digits, which the bill shows as an empty cell.
		row(con, "insert into NVKEBBILLOSUF values(?,?,?,?,?)", "S1", "000000003", "1234567890123456", 1,
				sentence(OSUF, "LUMP", "01", "21", "", "20240603", "SHOP", "0", "0", "0", "150000", "0",
						"40404040404040", "0", "1235", "20"));
		row(con, "insert into NVKEBBILLOSOF values(?,?,?,?)", "S1", "000000003", 1,
				sentence(OSOF, "CANCEL", "20240601", "SHOP", "30000", "1234567890123456", "20240605", "20240610", "30000"));
		// The card type code 10480000 in the detail sentence finds its card name here.
		row(con, "insert into NVKEBCARDINFO values(?,?)", "10480000", "Lady Platinum");
		con.close();

		SentenceFormatManager sfm = manager(url, "FIOSDF", "FIOSUF", "FIOSYF");
		KEBBillMakeUseList list = new KEBBillMakeUseList(TestDb.DRIVER, url, TestDb.USER, TestDb.PASSWORD, "");
		list.setImgUrl("http://img");
		String html = list.getUseList("S1", "000000003", "P001", "K", sfm.getSentenceFormat("2FIOSDF"),
				sfm.getSentenceFormat("2FIOSUF"));

		assertTrue(html, html.contains("icon_03.gif"));
		// The card number is shown as 1234-56**-****-3456, with the middle digits masked.
		assertTrue(html, html.contains("HONG&nbsp;&nbsp;Lady Platinum&nbsp;&nbsp;(카드번호:1234-56**-****-3456)"));
		// The 14-digit account keeps its first nine and last two digits, with *** in between.
		assertTrue(html, html.contains("ACCOUNT&nbsp;123456789***34"));
		// type, date, merchant, RSV-POT, PLN-POT (type 21: one decimal), installment blank, amount, fee, reward (EBCDIC blanks) blank
		assertTrue(html, html.contains("<td class=\"number1 text_center\">LUMP</td><td class=\"number1 text_center\">06/03</td>"
				+ "<td class=\"number1 text_left\">SHOP</td><td class=\"number1 text_right\"> 2.0&nbsp;</td>"
				+ "<td class=\"number1 text_right\"> 123.5&nbsp;</td><td class=\"number1 text_right\">&nbsp;&nbsp;</td>"));
		assertTrue(html, html.contains("<td class=\"number1 text_right\">150,000&nbsp;</td><td class=\"number1 text_right\">&nbsp;&nbsp;</td>"
				+ "<td class=\"number1 text_right\">&nbsp;&nbsp;</td>"));
		assertEquals("Y", list.getHavePointYN());
		assertEquals("W", list.getPlatinumGubun());
		assertEquals("", list.getAirUseList());

		// The cancel list reads the FIOSYF rows for the same statement and sequence.
		String cancel = list.getCancleUseList("S1", "000000003", sfm.getSentenceFormat("2FIOSYF"));
		assertEquals("<tbody><tr><td class=\"number1 text_center\">CANCEL</td><td class=\"number1 text_center\">06/01</td>"
				+ "<td class=\"number1 text_left\">SHOP</td><td class=\"number1 text_right\">30,000</td>"
				+ "<td class=\"number1 text_center\">1234-56**-****-3456</td><td class=\"number1 text_center\">06/05</td>"
				+ "<td class=\"number1 text_right\">06/10&nbsp;</td><td class=\"number1 text_right\">30,000&nbsp;</td>"
				+ "<td class=\"number1 text_right\">결제분입금&nbsp;</td></tr>\r\n</tbody>", cancel);
		list.close();
	}

	@Test
	public void oscfUtilAnswersForABill() throws Exception {
		String url = TestDb.create();
		Connection con = DriverManager.getConnection(url, TestDb.USER, TestDb.PASSWORD);
		layout(con, "2", "FIOSCF", OSCF);
		con.close();
		SentenceFormat sf = manager(url, "FIOSCF").getSentenceFormat("2FIOSCF");
		// OscfUtil reads the fields of this parsed sentence.
		sf.setMessage(sentence(OSCF, "C", "15000", "999912", "E", "20240603"));

		OscfUtil o = new OscfUtil(sf, "15");
		assertEquals("primaryContent_plat", o.getContentCss());
		assertTrue(o.ifMoneyCard());
		assertTrue(o.corpMembershipCard());
		assertTrue(o.loneRemark());
		assertEquals("December 2024", o.getVipExpYM());
		// doubleValue2 divides by 100 and doubleValue1 by 10, so 123456 becomes " 1,234.56" and
		// 1000 becomes " 100.0".
		assertEquals(" 1,234.56", o.doubleValue2("123456"));
		assertEquals(" 100.0", o.doubleValue1("1000"));
		assertEquals("-", o.doubleValue1("0", "-"));
		// Ten months after June 2009 is April 2010, given in Korean by addMonth and in English by
		// addEngMonth.
		assertEquals("2010년 04월말", o.addMonth("20090603", 10));
		assertEquals("April 2010", o.addEngMonth("20090603", 10));
	}
}
