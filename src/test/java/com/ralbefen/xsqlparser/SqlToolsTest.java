/*
 * Exercises the SqlAnalyzer and SqlModel parsers and their main methods. Printed output is
 * captured from System.out or from a log4j appender, verify messages are read from the static
 * SqlAnalyzer.sout, and parsed clauses are read through toXML or getColumnInfo.
 */
package com.ralbefen.xsqlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.ralbefen.common.xutil.SqlModel;

/** The SqlAnalyzer and SqlModel command-line tools. */
public class SqlToolsTest {

	@Test
	public void analyzerMainPrintsHeadBodyTail() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			SqlAnalyzer.main(new String[0]);
		} finally {
			// Restored in finally, so later tests print normally even if main throws.
			System.setOut(stdout);
		}
		String printed = out.toString();
		// With no arguments, main prints a statement of its own split into sections, and each
		// header line ends in CRLF.
		assertTrue(printed, printed.contains("body-------------------\r\nWHERE A.ORDER_NO = X.ORDERNO AND"));
		assertTrue(printed, printed.contains("tail-------------------\r\nGROUP BY A.ORDER_NO , A.CUST_NO ,"));
	}

	@Test
	public void tablesNeedAliasAndColumnsTableName() {
		SqlAnalyzer sa = new SqlAnalyzer();
		sa.parse("SELECT no, u.name FROM nvuser, nvgroup u");
		sa.verifyTables();
		sa.verifyColumns();
		// nvuser has no alias and no has no table name, while u.name and nvgroup u pass, so two
		// messages follow, each ending in CRLF.
		assertEquals("(Texpr) nvuser은 Alias가 설정되어야 합니다.\r\n(Cexpr) no에 쓰인 컬럼명은 테이블명이 명시 되어야 합니다.\r\n",
				SqlAnalyzer.sout.toString());
	}

	@Test
	public void analyzerKeepsExpressionsRestrictionAndLaterClauses() {
		SqlAnalyzer sa = new SqlAnalyzer();
		assertTrue(sa.parse("SELECT /* ( */ ALL a.no + 1, a.name total FROM nvuser a WHERE a.no > 1"));
		String xml = sa.toXML();
		// The ( inside the comment must not open a group, and a.no + 1 loses its spaces.
		assertTrue(xml, xml.contains("<Select>\n    <HINT><![CDATA[/* ( */]]></HINT>\n    <ALL></ALL>\n    <Cexpr><![CDATA[a.no+1]]></Cexpr>\n    <Cexpr ALIAS=\"total\"><![CDATA[a.name]]></Cexpr>"));
		assertTrue(xml, xml.contains("<Where><![CDATA[a.no > 1]]></Where>"));
		// a comment after a hint is one group, so the keyword in it starts no clause
		sa = new SqlAnalyzer();
		assertTrue(sa.parse("SELECT /*+ INDEX(a) */ a.no FROM nvuser a /* where x */ WHERE a.no > 1"));
		xml = sa.toXML();
		assertTrue(xml, xml.contains("<Where><![CDATA[a.no > 1]]></Where>"));
	}

	@Test
	public void modelMainListsEveryClause() throws Exception {
		File sql = File.createTempFile("sqlmodel", ".sql");
		FileUtils.writeStringToFile(sql, "SELECT a.no, name FROM nvuser a\nWHERE a.no > 1\nGROUP BY a.no, name ORDER BY name", "UTF-8");
		StringWriter log = new StringWriter();
		// The pattern %m| ends each message with |, so the whole log compares as one string.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m|"), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			SqlModel.main(new String[] {sql.getPath()});
		} finally {
			Logger.getRootLogger().removeAppender(appender);
			sql.delete();
		}
		// ORDER BY is logged before GROUP BY, though the statement has them the other way round.
		assertEquals("SELECT |a.no|name|FROM |nvuser a|WHERE |a.no > 1|ORDER BY |name|GROUP BY |a.no|name|", log.toString());
	}

	@Test
	public void modelColumnInfoKeepsFunctionArgumentsInTheColumn() {
		SqlModel sm = new SqlModel();
		sm.parse("SELECT count(*), max(a.no) m FROM nvuser a");
		// Arguments stay in the column text, with a space before the parenthesis and the alias
		// written as AS m.
		assertEquals("[count (*), max (a.no) AS m]", sm.getColumnInfo().toString());
	}
}
