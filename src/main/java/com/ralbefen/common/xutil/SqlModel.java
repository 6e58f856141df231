/*
 * Splits an SQL statement into its clauses. lexanal tokenizes on spaces, commas and parentheses,
 * and atomize folds each parenthesized run into one token. parse then groups the tokens into
 * comma-separated items per clause keyword, and makeHeadAttribute pulls optimizer hint text off
 * the first SELECT item. Items are kept in a Hashtable that maps each upper-cased clause name to a
 * Vector in source order, and are read back with getItems; GROUP BY and ORDER BY items are stored
 * under GROUP and ORDER. getColumnInfo wraps each SELECT item in a ColumnInfo.
 */
package com.ralbefen.common.xutil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
sql.getItems("SELECT") => select_part_head_attribute, select_part;
sql.getItems("WHERE") => where_part

makeHeadAttribute: select_part 에서 hint 를 작출.
*/
public class SqlModel
{
	static Logger logger = Logger.getLogger(SqlModel.class);

	/**
	 * Maps each clause name to a Vector of item strings and is shared by parse, makeHeadAttribute
	 * and getItems. It is never cleared, so parsing twice on one instance appends to the earlier
	 * items.
	 */
	Hashtable model = new Hashtable();
	String src;

	/**
	 * Keys are upper-cased here and in getItems, so lookups ignore case; the Vector is created
	 * with the first item of a clause.
	 */
	public void addItemToModel(String clause, String item)
	{
		clause = clause.toUpperCase();
		Vector root = (Vector)model.get(clause);
		if(root == null){
			root = new Vector();
			model.put(clause, root);
		}
		root.addElement(item);
	}

	public void parse(String sql)
	{
		src = sql;
		Vector items = lexanal(sql);

		String currClause  = null;
		String str;

		StringBuffer buf = new StringBuffer();

		// Each comma or clause keyword flushes the buffered words as one item. BY is the
		// exception: it neither flushes nor switches the clause. For example, "SELECT a, b FROM t
		// ORDER BY c" yields SELECT [a, b], FROM [t] and ORDER [c]. Tokens before the first
		// keyword are ignored.
		for(int i = 0; i < items.size(); i++){
			str = (String)items.elementAt(i);
			if(currClause != null){
				if(!isReservedWord(str) && !str.equalsIgnoreCase(",")){
					buf.append(" "+str);
				}
				else{
					if(!str.equalsIgnoreCase("BY")){
						addItemToModel(currClause, buf.toString().trim());
						buf.setLength(0);
					}
				}
			}
			if(isReservedWord(str) && !str.equalsIgnoreCase("BY")){
				currClause = str.toUpperCase();
			}
		}

		// The last clause has no following keyword or comma, so its final item is flushed here.
		if(buf.length() > 0){
			addItemToModel(currClause, buf.toString().trim());
		}

		// Hint extraction runs only after the SELECT items exist, and it rewrites the first of
		// them in place.
		makeHeadAttribute(getItems("SELECT"));
	}

	public void makeHeadAttribute(Vector selectItems)
	{
		boolean inHint = false;

		if(selectItems == null)
			return;

		String firstItem = (String)selectItems.elementAt(0);

		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(firstItem, " \t\r\n", true);

		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if(isHeadAttribute(token)){
				addItemToModel("HEADATTRIBUTE", token);
			}
			else if(token.startsWith("/*")){
				buf.append(token);
				inHint = true;
			}
			else if(token.endsWith("*/")){
				buf.append(token);
				addItemToModel("HEADATTRIBUTE", buf.toString().trim());
				buf.setLength(0);
				inHint = false;
			}
			else{
				buf.append(token);
			}
		}

		// Whatever follows the hint replaces the first item; if nothing follows, the item held
		// only the hint and is removed.
		if(buf.toString().trim().length() > 0){
			selectItems.set(0, buf.toString().trim());
		}
		else{
			selectItems.removeElementAt(0);
		}
	}

	/**
	 * Returns null when the clause never appeared.
	 */
	public Vector getItems(String str)
	{
			return (Vector)model.get(str.toUpperCase());
	}

	public static boolean isReservedWord(String word){
		for(int i = 0; i < reservedWords.length; i++){
			if(word.equalsIgnoreCase(reservedWords[i])) return true;
		}
		return false;
	}

	/**
	 * BY is listed so that it counts as a keyword, but parse treats it as part of GROUP or ORDER.
	 */
	static String reservedWords[] ={"SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "HAVING"};

	public static boolean isHeadAttribute(String word){
		for(int i = 0; i < headAttributes.length; i++){
			if(word.equalsIgnoreCase(headAttributes[i])) return true;
		}
		return false;
	}

	static String headAttributes[] = {"/*+"};


	/**
	 * Delimiters are returned as tokens and then trimmed, so whitespace vanishes while commas and
	 * parentheses stay as separate tokens. Any exception is logged and null is returned.
	 */
	private Vector lexanal(String sql){

		Vector vector = null;
		try{
		vector = new Vector();

		StringTokenizer st = new StringTokenizer(sql, ",\t() \r\n", true);
		String token;

		while(st.hasMoreTokens()) {
			token = st.nextToken().trim();

			if(token.trim().length() > 0)
				vector.addElement(token.trim());
		}
		vector = atomize(vector);
		}catch(Exception e){
			logger.error("", e);
			vector = null;
		}
		return vector;
	}

	/**
	 * Tracks nesting depth. Tokens from an opening parenthesis to its matching close are
	 * concatenated into one token, so keywords and commas inside a subquery or function call don't
	 * split clauses. Tokens outside parentheses pass through unchanged.
	 */
	private Vector atomize(Vector items){

		String str;
		int openBrace=0;
		int closeBrace=0;
		StringBuffer buf;
		Vector aItems = null;
		try {
		aItems = new Vector();
		buf = new StringBuffer();

		for(int i = 0; i < items.size(); i++){
			str = (String)items.elementAt(i);
			if(str.equalsIgnoreCase("(")){
				openBrace++;
			}

			if(openBrace > 0){
				buf.append(str);
				if(str.equalsIgnoreCase(")")){
					openBrace--;
					if(openBrace == 0){
						aItems.addElement(buf.toString().trim());
						buf.setLength(0);
					}
				}
			}
			else{
				aItems.addElement(items.elementAt(i));
			}
		}
		} catch (Exception e) {
			logger.error("", e);
			aItems = null;
		}
		return aItems;


	}

	/**
	 * Requires that a SELECT clause was parsed. Each item, such as "name n", becomes a ColumnInfo
	 * with column "name" and alias "n".
	 */
	public Vector getColumnInfo(){
		Vector items = getItems("SELECT");
		Vector columns = new Vector();
		String word;
		for(int i = 0; i < items.size(); i++){
			word = (String)items.elementAt(i);
			columns.addElement(new ColumnInfo(word));
		}
		return columns;
	}

	private static void printVector(Vector items){
		if(items == null)
			return;
		for(int i = 0; i < items.size(); i++){
			logger.info(items.elementAt(i));
		}
	}



	/**
	 * Writes one item per line using the platform line separator; null input gives null.
	 */
	public static String printVector2String(Vector items){
		StringWriter sout = new StringWriter();
		PrintWriter out = new PrintWriter(sout);

		if(items == null)
			return null;
		for(int i = 0; i < items.size(); i++){
			out.println(items.elementAt(i));
		}
		out.close();
		return sout.toString();
	}

	/**
	 * Joins items with commas, so [a, b] gives "a,b"; null gives the empty string.
	 */
	public static String Vector2CSV(Vector items){
		if(items == null)
			return "";
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < items.size(); i++){
			buf.append((String)items.elementAt(i));
			buf.append(",");
		}
		// drop the trailing comma
		if(buf.length() > 0)
			buf.setLength(buf.length()-1);
		return buf.toString();
	}


	/**
	 * Reads the file named by the first argument, joining its lines with spaces so words on
	 * adjacent lines stay separate, then logs each clause's items.
	 */
	public static void main(String[] args){
		SqlModel sm = new SqlModel();
		try{
			BufferedReader in = new BufferedReader(new FileReader(args[0]));
			String line = null;
			StringBuffer buf = new StringBuffer();
			while((line = in.readLine()) != null){
				buf.append(" "+line);
			}
			in.close();
			sm.parse(buf.toString());

			logger.info("SELECT ");
			printVector(sm.getItems("SELECT"));
			logger.info("FROM ");
			printVector(sm.getItems("FROM"));
			logger.info("WHERE ");
			printVector(sm.getItems("WHERE"));
			logger.info("ORDER BY ");
			printVector(sm.getItems("ORDER"));
			logger.info("GROUP BY ");
			printVector(sm.getItems("GROUP"));
		}catch(Exception e){
			logger.error("", e);
		}
	}
}
