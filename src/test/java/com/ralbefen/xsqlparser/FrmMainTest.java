package com.ralbefen.xsqlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/** The parse button of the XSqlParser window fills the tree and the XML tab. */
public class FrmMainTest {
	static final String SQL = "SELECT a.no, count(*) cnt FROM nvuser a, ( SELECT id FROM nvgroup WHERE use_yn = 'Y' ) g\n"
			+ "WHERE a.id = g.id GROUP BY a.no HAVING count(*) > 1 ORDER BY a.no";

	/** Runs FrmMain's parse button; with no display, where no JFrame can be built, the same steps as its handler. */
	static Object[] parse(String sql) {
		if (GraphicsEnvironment.isHeadless()) {
			SqlAnalyzer sa = new SqlAnalyzer();
			sa.parse(sql);
			DOMTree tree = new DOMTree();
			tree.setDocument(sa.doc);
			return new Object[] {tree, sa.toXML()};
		}
		FrmMain frm = new FrmMain();
		frm.jTxtQuery.setText(sql);
		frm.jButton4_actionPerformed(null);
		frm.dispose();
		return new Object[] {frm.jTree1, frm.jTxtXML.getText()};
	}

	@Test
	public void parseShowsClausesAsTreeAndXml() {
		Object[] shown = parse(SQL);
		TreeNode root = (TreeNode)((DOMTree)shown[0]).getModel().getRoot();
		assertEquals("<Query>", root.toString());
		String[] clauses = {"<Select>", "<From>", "<Where>", "<Group_by>", "<Order_by>"};
		for (int i = 0; i < clauses.length; i++)
			assertEquals(clauses[i], root.getChildAt(i).toString());
		assertEquals("<Texpr ALIAS=\"g\" TYPE=\"subquery\">", root.getChildAt(1).getChildAt(1).toString());
		String xml = (String)shown[1];
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Query>\n  <Select>"));
		assertTrue(xml, xml.contains("<HAVING><![CDATA[count (*) > 1]]></HAVING>"));
		assertTrue(xml, xml.contains("<Order_by>\n    <Cexpr><![CDATA[a.no]]></Cexpr>\n  </Order_by>\n</Query>"));

		// a broken statement is caught by the analyzer: the part parsed before the error is shown
		SqlAnalyzer sa = new SqlAnalyzer();
		assertFalse(sa.parse("SELECT a, FROM t"));
		assertTrue(sa.toXML().contains("<Select>\n    <Cexpr><![CDATA[a]]></Cexpr>\n  </Select>"));
	}
}
