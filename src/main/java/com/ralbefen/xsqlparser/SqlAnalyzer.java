/*
 * Splits a SQL SELECT statement into clauses and hands each clause to a clause object that records
 * it under a shared DOM document. parse tokenizes the text on quotes, parentheses, commas and
 * whitespace, merges quoted literals, comments, hints and parenthesized groups into single atoms,
 * drops whitespace atoms, then fills the head, body and tail strings and the per-clause atom
 * vectors. The clause objects built in splitClause feed verifyTables, verifyColumns, getFieldNames
 * and toXML, so those need a successful parse first. Messages from the checks go to the static
 * writer sout, which every constructor replaces.
 */
package com.ralbefen.xsqlparser;

import com.ralbefen.xsqlparser.dom.DOMWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SqlAnalyzer
{
	public static boolean LOG = false;

	/**
	 * Built by splitClause from the matching atom vector; each stays null until parse reaches that
	 * step.
	 */
	public SASelectClause		m_saSelectClause = null;
	public SAFromClause			m_saFromClause = null;
	public SAWhereClause		m_saWhereClause = null;
	public SAGroupClause		m_saGroupClause = null;
	public SAOrderClause		m_saOrderClause = null;

	public Document doc = null;
	public Element root = null;


	/**
	 * Per-clause atoms filled by splitClause; they are created once per instance and never
	 * cleared, so a second parse on the same instance appends to the first statement's atoms.
	 */
	private Vector m_vtSelect;
	private Vector m_vtFrom;
	private Vector m_vtWhere;
	private Vector m_vtGroup;
	private Vector m_vtOrder;


	/**
	 * Filled by makeHeadBodyTail: head runs from SELECT up to WHERE (so it includes FROM), body
	 * from WHERE, tail from GROUP or ORDER onward.
	 */
	private StringBuffer sqlHead;
	private StringBuffer sqlBody;
	private StringBuffer sqlTail;


	private String m_rgsDelim[] =
	{
		"SELECT", "ALL", "DISTINCT", "UNIQUE", "AS",
		"FROM",
		"WHERE",
		"AND", "OR", "NOT", "LIKE",
		"GROUP", "BY", "HAVING",
		"ORDER", "BY", "ASC", "DESC",
		"(", ")", ",", "\t", "\n", "\r", "\f", " "
	};


	/**
	 * Static and reassigned by each constructor, so every instance writes its check messages into
	 * the one created last.
	 */
	public static StringWriter sout;

	/**
	 * Creates a fresh DOM document whose root element is Query; the clause objects later attach
	 * their output under that root.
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

	/**
	 * Uses a caller-supplied document and root so several analyzers can add to one tree; the root
	 * is not appended to the document here.
	 */
	public SqlAnalyzer(Document document, Element rootNode)
	{
		m_vtSelect = new Vector();
		m_vtFrom = new Vector();
		m_vtWhere = new Vector();
		m_vtGroup = new Vector();
		m_vtOrder = new Vector();
		sout = new StringWriter();
		doc = document;
		root = rootNode;
	}

	public boolean parse(String sql)
	{
		//수행단계
		/*
		 1. tokenize
		 2. make SPACE-QUANTUM with delimter ('), (), /**
		 3. remove white char with SPACE-QUANTUM
		 4. make HEAD-BODY-TAIL
		 5. (split by clause, select, from, where)
		 6. (column split each clause)
		 */
		Vector vtAtoms = tokenize(sql);
		// Quotes go first so that parentheses, commas and comment markers inside string literals
		// are already inside one quoted atom and are not counted by the later passes.
		vtAtoms = quantumizeWithDelim(vtAtoms, "'", "'");
		vtAtoms = quantumizeWithDelim(vtAtoms, "/*", "*/");
		vtAtoms = quantumizeWithDelim(vtAtoms, "/*+", "*/");
		// Parentheses are merged last, so a subquery becomes one atom and its own SELECT, FROM and
		// WHERE do not switch clauses in the steps below.
		vtAtoms = quantumizeWithDelim(vtAtoms, "(", ")");
		// Whitespace atoms are dropped only now, because the groups merged above needed them to
		// keep their inner spacing.
		vtAtoms = removeWhiteChar(vtAtoms);
		makeHeadBodyTail(vtAtoms);
		return splitClause(vtAtoms);
	}

	public Vector tokenize(String sql)
	{
		Vector atom = new Vector();
		try
		{
			// Delimiters are returned as tokens, so each space, tab, quote, parenthesis and comma
			// becomes its own atom; 'a(b)' gives 'a', '(', 'b', ')'.
			java.util.StringTokenizer st = new StringTokenizer(sql, "'(), \t\r\n", true /*returnDelims*/);
			while(st.hasMoreTokens()) atom.addElement(st.nextToken());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		return atom;
	}

	/**
	 * Pairs quotes by toggling: the first quote opens, the next closes, and everything between,
	 * spaces included, is appended into one atom. Outside quotes, whitespace-only atoms are
	 * dropped and the others are trimmed.
	 */
	public Vector delSpaceExceptSpaceInSingleQuotation(Vector vtAtom)
	{
		Vector vtQuantum = new Vector();
		boolean bInQuotation = false, bStartQuotation = false;
		StringBuffer sbQuantum = new StringBuffer();
		try
		{
			for(int i=0; i<vtAtom.size(); i++)
			{
				String sAtom = (String)vtAtom.elementAt(i);
				if(sAtom.equalsIgnoreCase("'"))
				{
					bInQuotation = true;
					if(bStartQuotation) bStartQuotation = false;
					else bStartQuotation = true;
				}
				if(bInQuotation) sbQuantum.append(sAtom);
				if(!bStartQuotation && bInQuotation)
				{
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInQuotation = false;
				}
				else if(bInQuotation == false && sAtom.trim().length()!=0) vtQuantum.addElement(sAtom.trim());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		vtAtom = null;
		return vtQuantum;
	}

	/**
	 * Merges a delimited group into one atom by depth counting, comparing atoms untrimmed and
	 * concatenating group members with no separator; empty atoms are skipped.
	 */
	public Vector quantumize1(Vector vtAtom, String sSdelim, String sEdelim)
	{
		Vector vtQuantum = new Vector();
		int nBraket = 0;
		boolean bInBraket = false;
		StringBuffer sbQuantum = new StringBuffer();
		try
		{
			for(int i=0; i<vtAtom.size(); i++)
			{
				String sAtom = (String)vtAtom.elementAt(i);
				if(sAtom.length()==0) continue;
				if(sAtom.equalsIgnoreCase(sSdelim))
				{
					nBraket++;
					bInBraket = true;
				}
				else if(sAtom.equalsIgnoreCase(sEdelim))
				{
					nBraket--;
				}
				if(bInBraket) sbQuantum.append(sAtom);
				if(bInBraket && nBraket==0)
				{
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInBraket = false;
				}
				else if(bInBraket == false) vtQuantum.addElement(sAtom);

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		vtAtom = null;
		return vtQuantum;
	}

	/**
	 * Works like quantumize1 but trims every atom and joins group members with one space, which
	 * matters once whitespace atoms are gone: '(', 'a', ',', 'b', ')' becomes '( a , b )'.
	 */
	public Vector quantumize(Vector vtAtom, String sSdelim, String sEdelim)
	{
		Vector vtQuantum = new Vector();
		int nBraket = 0;
		boolean bInBraket = false;
		StringBuffer sbQuantum = new StringBuffer();
		try
		{
			for(int i=0; i<vtAtom.size(); i++)
			{
				String sAtom = ((String)vtAtom.elementAt(i)).trim();
				if(sAtom.length()==0) continue;
				if(sAtom.equalsIgnoreCase(sSdelim))
				{
					nBraket++;
					bInBraket = true;
				}
				else if(sAtom.equalsIgnoreCase(sEdelim))
				{
					nBraket--;
				}
				if(bInBraket)
				{
					sbQuantum.append(sAtom);
					sbQuantum.append(" ");
				}
				if(bInBraket && nBraket==0)
				{
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInBraket = false;
				}
				else if(bInBraket == false) vtQuantum.addElement(sAtom);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		vtAtom = null;
		return vtQuantum;
	}
	
	/**
	 * Collects atoms from the start delimiter to its matching end into one atom joined with no
	 * separator; since whitespace atoms are still present, the original spacing is kept. Nested
	 * starts raise the depth, so '(', 'f', '(', 'x', ')', ')' gives '(f(x))'. If the end never
	 * arrives, the collected atoms are not added to the result.
	 */
	public Vector quantumizeWithDelim(Vector vtAtom, String sSdelim, String sEdelim)
	{
		Vector vtQuantum = new Vector();
		int nBraket = 0;
		boolean bInBraket = false;
		StringBuffer sbQuantum = new StringBuffer();
		// A quote cannot nest, so equal delimiters are paired by toggling instead of depth
		// counting.
		if(sSdelim.equals(sEdelim)) return quantumizeWithSameStartEndDelim(vtAtom, sSdelim);
		try
		{
			for(int i=0; i<vtAtom.size(); i++)
			{
				String sAtom = (String)vtAtom.elementAt(i);
				if(sAtom.equalsIgnoreCase(sSdelim))
				{
					nBraket++;
					bInBraket = true;
				}
				else if(bInBraket && sAtom.equalsIgnoreCase(sEdelim))
				{
					// Only ends met while inside a group lower the depth, so a closing delimiter
					// with no opener passes through as an ordinary atom.
					nBraket--;
				}
				if(bInBraket) sbQuantum.append(sAtom);
				if(bInBraket && nBraket==0)
				{
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInBraket = false;
				}
				else if(bInBraket == false) vtQuantum.addElement(sAtom);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		vtAtom = null;
		return vtQuantum;
	}
	
	/**
	 * The first delimiter opens and the next one closes; atoms between are concatenated unchanged,
	 * so "'", "ab", " ", "cd", "'" gives "'ab cd'".
	 */
	public Vector quantumizeWithSameStartEndDelim(Vector vtAtom, String sDelim)
	{
		Vector vtQuantum = new Vector();
		boolean bInDelim = false, bStartDelim = false;
		StringBuffer sbQuantum = new StringBuffer();
		try
		{
			for(int i=0; i<vtAtom.size(); i++)
			{
				String sAtom = (String)vtAtom.elementAt(i);
				if(sAtom.equalsIgnoreCase(sDelim))
				{
					bInDelim = true;
					if(bStartDelim) bStartDelim = false;
					else bStartDelim = true;
				}
				if(bInDelim) sbQuantum.append(sAtom);
				if(!bStartDelim && bInDelim)
				{
					vtQuantum.addElement(sbQuantum.toString().trim());
					sbQuantum.setLength(0);
					bInDelim = false;
				}
				else if(bInDelim == false) vtQuantum.addElement(sAtom);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		vtAtom = null;
		return vtQuantum;
	}
	

	/**
	 * Trims each atom and drops those left empty, keeping the order of the rest.
	 */
	public Vector removeWhiteChar(Vector vtAtom)
	{
		Vector vtQuantum = new Vector();
		int nBraket = 0;
		boolean bInBraket = false;
		StringBuffer sbQuantum = new StringBuffer();
		try
		{
			for(int i=0; i<vtAtom.size(); i++)
			{
				String sAtom = ((String)vtAtom.elementAt(i)).trim();
				if(sAtom.length()==0) continue;
				vtQuantum.addElement(sAtom);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
		vtAtom = null;
		return vtQuantum;
	}

	public boolean splitClause(Vector vtQuantum)
	{
		// Atoms that come before any clause keyword land in the SELECT vector.
		Vector currClause = m_vtSelect;
		boolean bStatus = true;
		try
		{
			for(int i=0; i<vtQuantum.size(); i++)
			{
				String sAtom = (String)vtQuantum.elementAt(i);
				// Keywords only switch the target and are not stored, so BY after GROUP or ORDER
				// becomes the first atom of those vectors, and HAVING with its condition stays in
				// the GROUP vector.
				if(sAtom.equalsIgnoreCase("SELECT")) currClause = m_vtSelect;
				else if(sAtom.equalsIgnoreCase("FROM")) currClause = m_vtFrom;
				else if(sAtom.equalsIgnoreCase("WHERE")) currClause = m_vtWhere;
				else if(sAtom.equalsIgnoreCase("GROUP")) currClause = m_vtGroup;
				else if(sAtom.equalsIgnoreCase("ORDER")) currClause = m_vtOrder;
				else currClause.addElement(sAtom);
			}

			// Each clause object receives the shared document and root; an exception from any of
			// them makes splitClause return false and leaves the later clause fields null.
			m_saSelectClause = new SASelectClause(doc, root, m_vtSelect);
			m_saFromClause = new SAFromClause(doc, root, m_vtFrom);
			m_saWhereClause = new SAWhereClause(doc, root, m_vtWhere);
			m_saGroupClause = new SAGroupClause(doc, root, m_vtGroup);
			m_saOrderClause = new SAOrderClause(doc, root, m_vtOrder);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bStatus = false;
		}
		finally
		{
		}
		return bStatus;
	}

	/**
	 * Needs a prior parse; otherwise the null FROM clause raises an exception that is only
	 * printed. Writes one line to sout for each table whose alias is null.
	 */
	public void verifyTables()
	{
		//1. Every FROM table needs an alias.
		try
		{
			Vector vtTables = m_saFromClause.getTables();
			for(int i=0; i<vtTables.size(); i++)
			{
				SATable saTable = (SATable)vtTables.elementAt(i);
				if(saTable.m_sTalias == null) sout.write("(Texpr) "+saTable.m_sExpr+"은 Alias가 설정되어야 합니다.\r\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
	}

	/**
	 * Reports each SELECT column expression containing no dot, so 'A.ORDER_NO' passes while 'day'
	 * is written to sout.
	 */
	public void verifyColumns()
	{
		//2. Every SELECT column expression must be qualified with a table name.
		try
		{
			Vector vtColumns = m_saSelectClause.getColumns();
			for(int i=0; i<vtColumns.size(); i++)
			{
				SAColumnExpr saColumn = (SAColumnExpr)vtColumns.elementAt(i);
				String sExpr = saColumn.m_sExpr;
				if(sExpr.indexOf('.') == -1)
				{
					sout.write("(Cexpr) "+sExpr+"에 쓰인 컬럼명은 테이블명이 명시 되어야 합니다.\r\n");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
	}


	/**
	 * Serializes the whole document, including output from other analyzers sharing it; on failure
	 * it still returns whatever the writer holds.
	 */
	public String toXML()
	{
		DOMWriter writer = new DOMWriter(false);
		try
		{
			writer.print(doc);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{}
		return writer.toString();
	}

	/**
	 * These getters throw NullPointerException until makeHeadBodyTail has run.
	 */
	public String getSqlHead() {return sqlHead.toString();}
	public String getSqlBody() {return sqlBody.toString();}
	public String getSqlTail() {return sqlTail.toString();}
	public String[] getFieldNames()
	{
		return m_saSelectClause.getFieldNames();
	}

	/**
	 * Buffers are rebuilt on each call and every atom is followed by one space. For SELECT a FROM
	 * t WHERE x GROUP BY y the head is 'SELECT a FROM t ', the body 'WHERE x ' and the tail 'GROUP
	 * BY y '; without WHERE the body stays empty.
	 */
	public void makeHeadBodyTail(Vector vtQuantum)
	{
		sqlHead = new StringBuffer();
		sqlBody = new StringBuffer();
		sqlTail = new StringBuffer();
		StringBuffer currClause = sqlHead;
		try
		{
			for(int i=0; i<vtQuantum.size(); i++)
			{
				String sAtom = (String)vtQuantum.elementAt(i);
				if(sAtom.equalsIgnoreCase("SELECT"))
				{
					currClause = sqlHead;
					currClause.append(sAtom + " ");
				}
				else if(sAtom.equalsIgnoreCase("WHERE"))
				{
					currClause = sqlBody;
					currClause.append(sAtom + " ");
				}
				else if(sAtom.equalsIgnoreCase("GROUP"))
				{
					currClause = sqlTail;
					currClause.append(sAtom + " ");
				}
				else if(sAtom.equalsIgnoreCase("ORDER"))
				{
					currClause = sqlTail;
					currClause.append(sAtom + " ");
				}
				else currClause.append(sAtom + " ");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		}
	}

	/**
	 * Builds only the head, body and tail strings, with no clause objects or DOM output;
	 * whitespace is removed before grouping here, so quantumize re-inserts single spaces.
	 */
	public void parseHeadBodyTail(String sql)
	{
		//0. 토큰을 만든다.
		Vector vtAtoms = tokenize(sql);

		//1. make ( to ( + TOKEN (을 합치고, ) 와 합친다. 
		vtAtoms = delSpaceExceptSpaceInSingleQuotation(vtAtoms);
		vtAtoms = quantumize(vtAtoms, "(", ")");
		vtAtoms = quantumize(vtAtoms, "/*", "*/");

		//2. split into head, body and tail
		makeHeadBodyTail(vtAtoms);
	}

	/**
	 * Each assignment replaces sql1, so only the last statement is parsed; the output shows the
	 * three parts and then the check messages.
	 */
	public static void main(String[] args)
	{
		SqlAnalyzer sa = new SqlAnalyzer();
		String sql1 = "SELECT  UNIQUE distinct a.ecmschedule_no, ecmschedule_nm, rtrim(sendstart_dt) as sendstart_dt, rtrim(sendend_dt) as sendend_dt, rtrim(invoke_tm) as invoke_tm,   a.cycle_cd cycle_cd, c.cycle_nm, day, sche_weeknumber, weekday  FROM nvecmschedule a, nvsendcycle b  WHERE a.ecmschedule_no = ? and a.cycle_cd = c.cycle_cd(+)";
		sql1 = "SELECT /*dfdf*/ ECARE_NO as a, /* dfd */ ECARE_NM as b FROM NVECAREMSG xx ,\n" +
				 "( SELECT DISTINCT A.ECMSCHEDULE_NO ESCHE FROM NVECMSCHEDULE A, NVCYCLEITEM B\n" +
				 "WHERE A.ECMSCHEDULE_NO = B.ECMSCHEDULE_NO AND (\n " +
				 "     (CYCLE_CD = 4 AND SENDSTART_DT = '20010201' AND INVOKE_TM like '2229%') OR\n" +
				 "      (CYCLE_CD = 1 AND SENDSTART_DT <= '20010213' AND SENDEND_DT >= '20010213' AND INVOKE_TM like '2225%'\n " +
				 "      AND B.CYCLEITEM = 'FULLDAY' AND CHECK_YN = 'Y') OR\n" +
				 "      (CYCLE_CD = 2 AND SENDSTART_DT <= '20010301' AND SENDEND_DT >= '20010301' AND INVOKE_TM like '1200%'\n " +
				 "      AND B.CYCLEITEM = 'MON' AND B.CHECK_YN = 'Y') OR\n" +
				 "      ((CYCLE_CD = 3 AND SENDSTART_DT <= '20010201' AND SENDEND_DT >= '20010201' AND INVOKE_TM = '222900'\n " +
				 "      AND B.CYCLEITEM = 'APR' AND B.CHECK_YN = 'Y') AND\n" +
				 "       (DAY = '23' OR SCHE_WEEKNUMBER = 1 AND WEEKDAY = 'MON') ))) YY\n" +
				 "WHERE XX.ECMSCHEDULE_NO = YY.ESCHE GROUP BY ECARE_NO HAVING ECARE_NM LIKE 'TEST%' ORDER BY ECARE_NM";
sql1 = "SELECT  A.ORDER_NO, A.CUST_NO, "+
              "  D.CUST_NAME,  "+
              "TO_CHAR( A.ORDER_DATE,'YYYY-MM-DD') ORDERDATE, "+
              "B.EMAIL_ADDR,    "+
              "COUNT(A.RECEIVER_SEQ)    "+
   		 "FROM    TORDERDETAIL_S1           A,  "+
              "TWEBMEMBER                B, "+
              "TITEM_SS                  C,   "+
              "TCUSTOMER_SS              D,    "+
              "(         SELECT    C.ORDER_NO ORDERNO,                  "+
                "C.ORDER_G_SEQ ORDERGSEQ,                  "+
                "C.HOPE_DELY_DATE HOPE_DELYDATE,                 "+
                "D.VENCODE VENCODE                 "+
                "FROM    SAMPLE_SCHEMA.STST_HOPE_DELY@LSCM C,                         "+
                "THAPPY_VENDOR D                   "+
                "WHERE   C.INSERT_DATE IS NOT NULL                 "+
                "AND     C.VEN_CODE  =   D.VENCODE                 "+
                "AND     ROWNUM < 200      )X "+
"WHERE   A.ORDER_NO      =   X.ORDERNO "+
"AND     A.ORDER_G_SEQ   =   X.ORDERGSEQ "+
"AND     A.SYSCANCEL     =   '0' "+
"AND     A.SYSLAST       >   0 "+
"AND     A.ITEM_GB       =   '10' "+
"AND     A.MSALE_GB      =   '07' "+
"AND     A.CUST_NO       =   B.CUST_NO "+
"AND     A.CUST_NO       <>  '200200000000' "+
"AND     C.ITEM_CODE     =   A.ITEM_CODE "+
"AND     A.CUST_NO       =   D.CUST_NO "+
"GROUP BY A.ORDER_NO,         "+
                "A.CUST_NO,           "+
         "D.CUST_NAME,          "+
         "A.ORDER_DATE,         "+
         "B.EMAIL_ADDR,        "+
         "A.RECEIVER_SEQ ";
		LOG = true;
		if(!sa.parse(sql1))
		{
			System.err.println("에러");
			System.exit(1);
		}
		String[] names = sa.getFieldNames();

		System.out.println("head-------------------\r\n"+ sa.getSqlHead());
		System.out.println("body-------------------\r\n"+ sa.getSqlBody());
		System.out.println("tail-------------------\r\n"+ sa.getSqlTail());

		sa.verifyTables();
		sa.verifyColumns();
		System.out.print(sout.toString());
	}
	
	/**
	 * Returns null for a null vector; otherwise one element per line, ended by the platform line
	 * separator.
	 */
	private static String printVector2String(Vector items)
	{
		StringWriter sout = new StringWriter();
		PrintWriter out = new PrintWriter(sout);
		if(items == null) return null;
		for(int i=0; i<items.size(); i++)
		{
			out.println(items.elementAt(i));
		}
		out.close();
		return sout.toString();
	}
}
