package com.ralbefen.xsqlparser;

import com.ralbefen.common.io.IOUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SqlAnalyzer {
	public static boolean LOG = false;

	public SASelectClause m_saSelectClause = null;
	public SAFromClause m_saFromClause = null;
	public SAWhereClause m_saWhereClause = null;
	public SAGroupClause m_saGroupClause = null;
	public SAOrderClause m_saOrderClause = null;

	/**
	 * Passed to every clause object that splitClause builds; the two-argument constructor lets a
	 * caller's document and element take that role instead.
	 */
	public Document doc = null;
	public Element root = null;

	/**
	 * Per-clause atom lists filled by splitClause; they are created only in the constructors, so
	 * parsing twice with one instance appends the second statement's atoms to the first's.
	 */
	private Vector m_vtSelect;
	private Vector m_vtFrom;
	private Vector m_vtWhere;
	private Vector m_vtGroup;
	private Vector m_vtOrder;

	/**
	 * Text of the statement split at WHERE and at GROUP/ORDER; these stay null until
	 * makeHeadBodyTail runs, so the getSql getters need parse or parseHeadBodyTail first.
	 */
	private StringBuffer sqlHead;
	private StringBuffer sqlBody;
	private StringBuffer sqlTail;

	private String m_rgsDelim[] = {
			"SELECT", "ALL", "DISTINCT", "UNIQUE", "AS", "FROM", "WHERE",
			"AND", "OR", "NOT", "LIKE", "GROUP", "BY", "HAVING", "ORDER",
			"BY", "ASC", "DESC", "(", ")", ",",
			"\t", "\n", "\r", "\f", " "
		};
	 /**
	  * Static, so every instance shares it and each constructor replaces it; warnings from
	  * verifyTables and verifyColumns collect here.
	  */
	 public static StringWriter sout;


	/**
	 * Creates its own document with a Query element as root.
	 */
	public SqlAnalyzer()
	{
		m_vtSelect = new Vector();
		m_vtFrom = new Vector();
		m_vtWhere = new Vector();
		m_vtGroup = new Vector();
		m_vtOrder = new Vector();
		sout = new StringWriter();
		doc = new DocumentImpl();
		root = doc.createElement("Query");

		doc.appendChild(root);
	}
	//---------------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------------
	public SqlAnalyzer(Document document, Element rootNode) {
		m_vtSelect = new Vector();
		m_vtFrom = new Vector();
		m_vtWhere = new Vector();
		m_vtGroup = new Vector();
		m_vtOrder = new Vector();
		sout = new StringWriter();

		doc = document;
		root = rootNode;
	}

	//---------------------------------------------------------------------------
	// PARSE
	// PURPOSE: TOKENIZE -> QUANTUMIZE -> SPLIT CLAUSE
	//---------------------------------------------------------------------------
	public boolean parse(String sql) {

		// Example: "SELECT a FROM t" yields SELECT, " ", a, " ", FROM, " ", t, with each delimiter
		// kept as its own atom; "=" is not a delimiter, so "x=1" stays one atom.
		Vector atoms = tokenize(sql);

		// Quotes are merged first, so parentheses or commas inside a string literal are already
		// inside one atom when the parenthesis pass runs and cannot open a group.
		atoms = quantumizeWithDelim(atoms, "'", "'");

		// Nesting is tracked by depth, so "(1, (2))" becomes a single atom, and the whitespace
		// atoms inside keep the original spacing.
		atoms = quantumizeWithDelim(atoms, "(", ")");

		// Comment markers are separate atoms only when whitespace or another delimiter surrounds
		// them, because the tokenizer does not split on slash or asterisk.
		atoms = quantumizeWithDelim(atoms, "/*", "*/");
		atoms = quantumizeWithDelim(atoms, "/*+", "*/");

		// Blank atoms are removed only after merging, so spaces inside quoted and bracketed atoms
		// survive.
		atoms = removeWhiteChar(atoms);

		makeHeadBodyTail(atoms);

		// The result reflects only splitClause; the earlier steps print and swallow their own
		// exceptions.
		boolean bStatus = splitClause(atoms);

		return bStatus;
	}

	//---------------------------------------------------------------------------
	// TOKENIZE
	// PURPOSE : TOKENIZE A STRING AND MAKES A VECTOR.
	//---------------------------------------------------------------------------
	public Vector tokenize(String sql) {
		Vector atom = new Vector();
		try {
			// The third argument true returns each delimiter character as its own token, which the
			// later merge passes rely on to find quotes and brackets.
			StringTokenizer st = new StringTokenizer(sql, "'(), \t\r\n", true);

			while(st.hasMoreTokens()) {
				atom.addElement(st.nextToken());
			}
		} catch (Exception e) { e.printStackTrace(); }
		return atom;
	}

	//---------------------------------------------------------------------------
	// delSpaceExceptSpaceInSingleQuotation
	// PURPOSE : Drop blank atoms, keeping single-quoted text as one atom.
	//---------------------------------------------------------------------------
	public Vector delSpaceExceptSpaceInSingleQuotation(Vector vtAtom) {
		// Example: atoms x, " ", ', a, " ", b, ' give x and 'a b'. Outside quotes, atoms are
		// trimmed and blanks dropped; inside quotes, every atom including spaces is appended until
		// the closing quote.
		Vector vtQuantum = new Vector();

		// bStartQuotation flips on each quote atom: the first sets it and opens the group, and the
		// next clears it, so the group is emitted on that same closing atom.
		boolean bInQuotation = false;
		boolean bStartQuotation = false;

		StringBuffer sbQuantum = new StringBuffer();

		try {
			for(int i = 0; i < vtAtom.size(); i++) {
				String sAtom = (String)(vtAtom.elementAt(i));

				if (sAtom.equalsIgnoreCase("'")) {
					bInQuotation = true;
					if (bStartQuotation) {
						bStartQuotation = false;
					} else {
						bStartQuotation = true;
					}
				}

				if (bInQuotation) {
					sbQuantum.append(sAtom);
				}

				if ((!bStartQuotation) && (bInQuotation)) {
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInQuotation = false;
				} else if (!bInQuotation) {
					if (sAtom.trim().length() != 0) {
						vtQuantum.addElement(sAtom.trim());
					}
				}

			}
		} catch (Exception e) { e.printStackTrace(); }

		return vtQuantum;
	}

	//---------------------------------------------------------------------------
	// QUANTUMIZE1
	// PURPOSE : Quantumize data with braket.
	//---------------------------------------------------------------------------
	public Vector quantumize1(Vector vtAtom, String sSdelim, String sEdelim) {
		// Groups atoms from a start delimiter to its matching end delimiter by counting depth, and
		// emits each group as one atom concatenated without separators; empty atoms are skipped
		// and other atoms pass through untrimmed.
		Vector vtQuantum = new Vector();

		int nBraket = 0;
		boolean bInBraket = false;

		StringBuffer sbQuantum = new StringBuffer();

		try {
			for(int i = 0; i < vtAtom.size(); i++) {
				String sAtom = (String)(vtAtom.elementAt(i));

				if (sAtom.length() != 0) {
					if (sAtom.equalsIgnoreCase(sSdelim)) {
						nBraket++;
						bInBraket = true;
					} else if (sAtom.equalsIgnoreCase(sEdelim)) {
						nBraket--;
					}

					if (bInBraket) {
						sbQuantum.append(sAtom);
					}

					if (bInBraket && (nBraket==0)) {
						vtQuantum.addElement(sbQuantum.toString().trim());
						sbQuantum.setLength(0);
						bInBraket = false;
					} else if (!bInBraket) {
						vtQuantum.addElement(sAtom);
					}
				}

			}
		} catch (Exception e) { e.printStackTrace(); }

		return vtQuantum;
	}


	//---------------------------------------------------------------------------
	// QUANTUMIZE
	// PURPOSE : Quantumize data with braket.
	//---------------------------------------------------------------------------
	public Vector quantumize(Vector vtAtom, String sSdelim, String sEdelim) {
		// Same depth-counted grouping as quantumize1, but every atom is trimmed and the group's
		// atoms are joined with single spaces, so "(", "a", ",", "b", ")" becomes "( a , b )".
		Vector vtQuantum = new Vector();

		int nBraket = 0;
		boolean bInBraket = false;

		StringBuffer sbQuantum = new StringBuffer();

		try {
			for(int i = 0; i < vtAtom.size(); i++) {
				String sAtom = ((String)(vtAtom.elementAt(i))).trim();

				if (sAtom.length() != 0) {
					if (sAtom.equalsIgnoreCase(sSdelim)) {
						nBraket++;
						bInBraket = true;
					} else if (sAtom.equalsIgnoreCase(sEdelim)) {
						nBraket--;
					}

					if (bInBraket) {
						sbQuantum.append(sAtom);
						sbQuantum.append(" ");
					}

					if (bInBraket && (nBraket==0)) {
						vtQuantum.addElement(sbQuantum.toString().trim());
						sbQuantum.setLength(0);
						bInBraket = false;
					} else if (!bInBraket) {
						vtQuantum.addElement(sAtom);
					}
				}

			}
		} catch (Exception e) { e.printStackTrace(); }

		return vtQuantum;
	}

	//---------------------------------------------------------------------------
	// QUANTUMIZEWITHDELIM
	// PURPOSE : Quantumize data with specific start and end delimiter.
	//---------------------------------------------------------------------------
	public Vector quantumizeWithDelim(Vector vtAtom, String sSdelim, String sEdelim) {
		Vector vtQuantum = new Vector();

		int nBraket = 0;
		boolean bInBraket = false;

		StringBuffer sbQuantum = new StringBuffer();

		// Equal start and end delimiters, such as a quote, cannot nest, so a toggle-based pass
		// handles them instead of the depth counter.
		if (sSdelim.equals(sEdelim)) {
			return quantumizeWithSameStartEndDelim(vtAtom, sSdelim);
		}

		try {
			for(int i = 0; i < vtAtom.size(); i++) {
				String sAtom = (String)(vtAtom.elementAt(i));

					if (sAtom.equalsIgnoreCase(sSdelim)) {
						nBraket++;
						bInBraket = true;
					} else if (bInBraket && sAtom.equalsIgnoreCase(sEdelim)) {
						nBraket--;
					}

					// Atoms are appended as they are, so the whitespace atoms kept from tokenize
					// reproduce the original spacing; empty atoms are not skipped here.
					if (bInBraket) {
						sbQuantum.append(sAtom);
					}

					if (bInBraket && (nBraket==0)) {
						vtQuantum.addElement(sbQuantum.toString().trim());
						sbQuantum.setLength(0);
						bInBraket = false;
					} else if (!bInBraket) {
						vtQuantum.addElement(sAtom);
					}

			}
		} catch (Exception e) { e.printStackTrace(); }

		return vtQuantum;
	}



	//---------------------------------------------------------------------------
	// QUANTUMIZEWITHSAMESTARTENDDELIM
	// PURPOSE : Quantumize data with specific start and end delimiter.
	//---------------------------------------------------------------------------
	public Vector quantumizeWithSameStartEndDelim(Vector vtAtom, String sDelim) {
		// Works like delSpaceExceptSpaceInSingleQuotation for any delimiter, but atoms outside a
		// group pass through untrimmed and blanks are kept, leaving whitespace removal to
		// removeWhiteChar.
		Vector vtQuantum = new Vector();

		boolean bInDelim = false;
		boolean bStartDelim = false;

		StringBuffer sbQuantum = new StringBuffer();

		try {
			for(int i = 0; i < vtAtom.size(); i++) {
				String sAtom = (String)(vtAtom.elementAt(i));

				if (sAtom.equalsIgnoreCase(sDelim)) {
					bInDelim = true;
					if (bStartDelim) {
						bStartDelim = false;
					} else {
						bStartDelim = true;
					}
				}

				if (bInDelim) {
					sbQuantum.append(sAtom);
				}

				if ((!bStartDelim) && (bInDelim)) {
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInDelim = false;
				} else if (!bInDelim) {
					vtQuantum.addElement(sAtom);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

		return vtQuantum;
	}


	//---------------------------------------------------------------------------
	// REMOVEWHITECHAR
	// PURPOSE : Remove White Character and return a Vector.
	//---------------------------------------------------------------------------
	public Vector removeWhiteChar (Vector vtAtom) {
		// Trims every atom and keeps only non-empty ones; merged atoms keep their inner whitespace
		// because trim touches only the ends.
		Vector vtQuantum = new Vector();

		int nBraket = 0;
		boolean bInBraket = false;

		try {
			for(int i = 0; i < vtAtom.size(); i++) {
				String sAtom = ((String)(vtAtom.elementAt(i))).trim();

				if (sAtom.length() != 0) {
					vtQuantum.addElement(sAtom);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

		return vtQuantum;
	}
	//---------------------------------------------------------------------------
	// SPLITCLAUSE
	// PURPOSE : SPLIT CAUSES INTO EACH CLAUSE.
	//---------------------------------------------------------------------------
	public boolean splitClause(Vector vtQuantum) {
		// Atoms that come before any clause keyword go to the select list.
		Vector currClause = m_vtSelect;
		boolean bStatus = true;

		try {
			for(int i = 0; i < vtQuantum.size(); i++) {
				String sAtom = (String)(vtQuantum.elementAt(i));

				// Keyword atoms themselves are not stored. Following atoms, including BY and
				// HAVING, go to the current clause, and keywords inside a merged parenthesised or
				// quoted atom are not seen, so subqueries stay in their enclosing clause.
				if(sAtom.equalsIgnoreCase("SELECT"))   currClause = m_vtSelect;
				else if (sAtom.equalsIgnoreCase("FROM"))   currClause = m_vtFrom;
				else if (sAtom.equalsIgnoreCase("WHERE"))  currClause = m_vtWhere;
				else if (sAtom.equalsIgnoreCase("GROUP"))  currClause = m_vtGroup;
				else if (sAtom.equalsIgnoreCase("ORDER"))  currClause = m_vtOrder;
				else {
					currClause.addElement(sAtom);
				}
			}

			// If any of these constructors throws, the method returns false, and clause fields
			// already assigned keep their new values.
			m_saSelectClause = new SASelectClause(doc, root, m_vtSelect);
			m_saFromClause   = new SAFromClause(doc, root, m_vtFrom);
			m_saWhereClause  = new SAWhereClause(doc, root, m_vtWhere);
			m_saGroupClause  = new SAGroupClause(doc, root, m_vtGroup);
			m_saOrderClause  = new SAOrderClause(doc, root, m_vtOrder);
		} catch (Exception e) {
			e.printStackTrace();
			bStatus = false;
		}

		return bStatus;
	}

	public void verifyTables() {
		try {
			// Needs parse first; if m_saFromClause is still null, the exception is caught and only
			// a stack trace is printed.
			Vector vtTables = m_saFromClause.getTables();

			for (int i = 0; i < vtTables.size(); i++) {
				SATable saTable = (SATable) vtTables.elementAt(i);
				// Each table without an alias adds one warning line to sout naming its expression.
				if (saTable.m_sTalias == null) {
					sout.write("(Texpr) " + saTable.m_sExpr + "은 Alias가 설정되어야 합니다.\r\n");
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void verifyColumns() {
		try {
			Vector vtColumns = m_saSelectClause.getColumns();

			for (int i = 0; i < vtColumns.size(); i++) {
				SAColumnExpr saColumn = (SAColumnExpr) vtColumns.elementAt(i);
				String sExpr = saColumn.m_sExpr;
				// Any dot anywhere in the expression, even inside a literal, satisfies this check.
				if (sExpr.indexOf('.') == -1) {
					sout.write("(Cexpr) " + sExpr + "에 쓰인 컬럼명은 테이블명이 명시 되어야 합니다.\r\n");
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	//---------------------------------------------------------------------------
	// GET METHODS FOR SEPRATED SQL
	//---------------------------------------------------------------------------
	public String getSqlHead() {  return (sqlHead.toString());    }
	public String getSqlBody() {  return (sqlBody.toString());    }
	public String getSqlTail() {  return (sqlTail.toString());    }
	/**
	 * Unlike the verify methods this is not wrapped in a try, so calling it before parse has built
	 * the select clause throws.
	 */
	public String[] getFieldNames() { return m_saSelectClause.getFieldNames(); }

//---------------------------------------------------------------------------
// makeHeadBodyTail
// PURPOSE : Split the quantums into head (SELECT..FROM), body (WHERE) and tail (GROUP/ORDER).
//---------------------------------------------------------------------------
	public void makeHeadBodyTail (Vector vtQuantum) {

		// Fresh buffers on each call, so the text reflects only the latest statement.
		sqlHead = new StringBuffer();
		sqlBody = new StringBuffer();
		sqlTail = new StringBuffer();

		StringBuffer currClause = sqlHead;

		try {
			for(int i = 0; i < vtQuantum.size(); i++) {
				String sAtom = (String)(vtQuantum.elementAt(i));

				// FROM is not a switch point, so the head runs from SELECT through the FROM list.
				// Example: SELECT a FROM t WHERE x=1 ORDER BY a gives head "SELECT a FROM t ",
				// body "WHERE x=1 " and tail "ORDER BY a ", with one space after every atom.
				if(sAtom.equalsIgnoreCase("SELECT")) 		{ currClause = sqlHead; currClause.append(sAtom + " "); }
				else if (sAtom.equalsIgnoreCase("WHERE"))   { currClause = sqlBody; currClause.append(sAtom + " ");  }
				else if (sAtom.equalsIgnoreCase("GROUP"))   { currClause = sqlTail; currClause.append(sAtom + " ");  }
				else if (sAtom.equalsIgnoreCase("ORDER"))   { currClause = sqlTail; currClause.append(sAtom + " ");  }
				else currClause.append(sAtom + " ");
			}

		} catch (Exception e) { e.printStackTrace(); }

	} //* method makeHeadBodyTail

	/**
	 * Fills only the head, body and tail text and builds no clause vectors or objects, so the
	 * verify methods and getFieldNames still need parse.
	 */
	public void parseHeadBodyTail (String sql)
	{
		Vector atoms = tokenize(sql);
		atoms = delSpaceExceptSpaceInSingleQuotation(atoms);

		// Uses the space-joining quantumize, so bracketed groups come out as "( a , b )" rather
		// than with the original spacing that parse keeps.
		atoms = quantumize(atoms, "(", ")");
		atoms = quantumize(atoms, "/*", "*/");

		makeHeadBodyTail(atoms);
	}

	private static String printVector2String(Vector items) {
		// A local writer that shadows the static sout, so the shared warnings are untouched.
		StringWriter sout = new StringWriter();
		PrintWriter out = new PrintWriter(sout);
		if (items == null) {
			return null;
		}
		
		// Each element is printed on its own line using its toString text, and the writer is
		// closed before the buffer is read.
		for (int i=0; i<items.size(); i++) {
			out.println(items.elementAt(i));
		}
		IOUtil.closeQuietly(out);
		return sout.toString();
	}

}
