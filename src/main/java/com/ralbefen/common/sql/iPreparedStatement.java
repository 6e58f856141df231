/*
 * Wraps a JDBC PreparedStatement and forwards calls to it, passing String values through an
 * optional iCodec before binding and remembering some bound values by parameter index. toString
 * and getBindQuery use the remembered values to rebuild the SQL with values in place of the
 * question marks for logging. Only setString, setInt, setLong, setDouble, setBigDecimal, the
 * setObject overloads and a null setLongString record values; the other setters only bind.
 * executeQuery hands both codecs to the iResultSet it returns.
 */
package com.ralbefen.common.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class  iPreparedStatement implements AutoCloseable {
	/**
	 * Every call is forwarded to this statement, and closing the wrapper closes it.
	 */
	PreparedStatement stmt = null;
	
	private String sqlStatement = null;

	/**
	 * Codec for setString; when null, strings are bound unchanged.
	 */
	private iCodec dbCodec = null;
	/**
	 * Codec for setLongString; the two-argument constructor makes it the same object as dbCodec.
	 */
	private iCodec dbLongCodec = null;
	
	// 바인드 파라미터 (인덱스 -> 값)
	private Map parameters = null;
	
	public iPreparedStatement(PreparedStatement statement) {
		parameters = new HashMap();
		stmt = statement;
	}
	
	public iPreparedStatement(PreparedStatement statement, iCodec db_codec) {
		parameters = new HashMap();
		stmt = statement;
		dbCodec = db_codec;
		dbLongCodec = db_codec;
	}
	
	/**
	 * Only this constructor sets sqlStatement. When it is null, toString and getBindQuery show no
	 * SQL.
	 */
	public iPreparedStatement(PreparedStatement statement, String sql, iCodec db_codec, iCodec db_lcodec) {	
		parameters = new HashMap();
		
		this.sqlStatement = sql;
		
		stmt = statement;
		dbCodec = db_codec;
		dbLongCodec = db_lcodec;
	}
	
	public void cancel() throws SQLException {
		stmt.cancel();
	}
	public void clearWarnings() throws SQLException {
		stmt.clearWarnings();
	}
	public void close() throws SQLException {
		parameters = null;
		stmt.close();
	}
	public void clearParameters() throws SQLException {
		stmt.clearParameters();
	}
	public boolean execute() throws SQLException {
		return stmt.execute();
	}
	public iResultSet executeQuery() throws SQLException {
		return new iResultSet(stmt.executeQuery(), dbCodec, dbLongCodec);
	}
	public int executeUpdate() throws SQLException {
		return stmt.executeUpdate();
	}
	
	/**
	 * method is matched ignoring case: "AsciiStream", "String", and anything else uses a character
	 * stream. A null method throws NullPointerException. An UnsupportedEncodingException from the
	 * charset or codec is thrown as an SQLException.
	 */
	public void setLongString(int index, String data, String method, String charset) throws SQLException {
		try {
			// A null value binds null through the chosen method. For "String" it goes through this
			// class's setString, which turns null into an empty string; the map then records the
			// text "null" over the value setString stored.
			if (data == null) {
				if (method.equalsIgnoreCase("AsciiStream"))
					setAsciiStream(index, null, 0);
				else if (method.equalsIgnoreCase("String"))
					setString(index, null);
				else
					setCharacterStream(index, null, 0);

				// 바인드 쿼리 표시용으로 'null' 문자열을 저장한다.
				parameters.put(new Integer(index),String.valueOf(data));

				return;
			}
			// The long codec runs before any binding method, including the "String" branch.
			if (dbLongCodec != null)
				data = dbLongCodec.strToDB(data);
			if (method.equalsIgnoreCase("AsciiStream")) {
				// Without a charset the platform default encoding is used. The length passed is a
				// byte count, so "가" encoded in UTF-8 gives 3, not 1.
				if (charset == null || charset.trim().length() < 1) 
					setAsciiStream(index, new ByteArrayInputStream(data.getBytes()), data.getBytes().length);
				else
					setAsciiStream(index, new ByteArrayInputStream(data.getBytes(charset)), data.getBytes(charset).length);
			} else if (method.equalsIgnoreCase("String")) {
				// This calls the driver directly, so the value skips dbCodec and is not recorded
				// for the bind query.
				stmt.setString(index, data);
			} else {
				Reader r = null;
				r = new StringReader(data);
				// The length is the char count of the text after the long codec has converted it.
				setCharacterStream(index, r, data.length());
			}
		} catch (UnsupportedEncodingException e) {
			// The encoding failure is kept as the cause of the SQLException.
			throw new SQLException(e.getMessage(), e);
		}
	}
	public void setLongString(int index, String data) throws SQLException {
		// Defaults to binding as a character stream.
		setLongString(index,data,"CharacterStream");
	}
	public void setLongString(int index, String data, String method) throws SQLException {
		setLongString(index,data,method,null);
	}
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		stmt.setAsciiStream(parameterIndex, x, length);
	}
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		stmt.setBigDecimal(parameterIndex, x);

		parameters.put(new Integer(parameterIndex), x);
	}
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		stmt.setBinaryStream(parameterIndex, x, length);
	}
	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
		stmt.setCharacterStream(parameterIndex, x, length);
	}
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		stmt.setBoolean(parameterIndex, x);
	}
	public void setByte(int parameterIndex, byte x) throws SQLException {
		stmt.setByte(parameterIndex, x);
	}
	public void setBytes(int parameterIndex, byte x[]) throws SQLException {
		stmt.setBytes(parameterIndex, x);
	}
	public void setDate(int parameterIndex, Date x) throws SQLException {
		stmt.setDate(parameterIndex, x);
	}
	public void setDouble(int parameterIndex, double x) throws SQLException {

		// The value is recorded before binding, so it stays in the map even if the driver rejects
		// it.
		parameters.put(new Integer(parameterIndex), new Double(x));

		stmt.setDouble(parameterIndex, x);
	}
	public void setFloat(int parameterIndex, float x) throws SQLException {
		stmt.setFloat(parameterIndex, x);
	}
	public void setInt(int parameterIndex, int x) throws SQLException {
		parameters.put(new Integer(parameterIndex), new Integer(x));

		stmt.setInt(parameterIndex, x);
	}
	public void setLong(int parameterIndex, long x) throws SQLException {

		parameters.put(new Integer(parameterIndex), new Long(x));

		stmt.setLong(parameterIndex, x);
	}
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		stmt.setNull(parameterIndex, sqlType);
	}
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {

		parameters.put(new Integer(parameterIndex), x);

		stmt.setObject(parameterIndex, x, targetSqlType, scale);
	}
	public void setObject(int parameterIndex, Object x) throws SQLException {

		parameters.put(new Integer(parameterIndex), x);

		stmt.setObject(parameterIndex, x);
	}
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {

		parameters.put(new Integer(parameterIndex), x);

		stmt.setObject(parameterIndex, x, targetSqlType);
	}
	public void setShort(int parameterIndex, short x) throws SQLException {
		stmt.setShort(parameterIndex, x);
	}
	public void setString(int parameterIndex, String x) throws SQLException {
		try {
			// A null string is bound as an empty string, not as SQL NULL.
			if (x == null)
				x = "";
			// If the codec throws UnsupportedEncodingException, the exception is dropped and the
			// unconverted text is bound.
			x = (dbCodec == null) ? x : dbCodec.strToDB(x);
		} catch (UnsupportedEncodingException e) {
		}

		// The map keeps the converted text, so the bind query shows what was sent to the driver.
		parameters.put(new Integer(parameterIndex), new String(x));

		stmt.setString(parameterIndex, x);
	}
	public void setTime(int parameterIndex, Time x) throws SQLException {
		stmt.setTime(parameterIndex, x);
	}
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		stmt.setTimestamp(parameterIndex, x);
	}
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		stmt.setUnicodeStream(parameterIndex, x, length);
	}
	
	public void addBatch() throws SQLException {
		stmt.addBatch();
	}
	
	public void executeBatch() throws SQLException {
		stmt.executeBatch();
	}
	
	/**
	 * Splits the SQL on '?' and appends after each piece the value recorded under that piece's
	 * 1-based position, quoting String values only. For example, "select * from t where a=? and
	 * b=?" with 1 = "x" and 2 = Integer 5 gives the pieces "select * from t where a=" and " and
	 * b=", which produce "select * from t where a='x' and b=5". A list of index and value pairs
	 * follows the marked block.
	 */
	public String toString() {
		StringBuffer bindingSql = new StringBuffer();
		StringBuffer originalSql = new StringBuffer();
		// StringTokenizer returns no empty pieces, so a '?' at the very start, or two in a row, do
		// not each advance the index.
		StringTokenizer tokenizer = new StringTokenizer(this.sqlStatement == null ? "" : this.sqlStatement,"?");
		parameters.keySet().iterator();				

		bindingSql.append("\n------------------------------- 바인드 쿼리 시작 -------------------------------\n");
		
		int iIndex = 0;
		while(tokenizer.hasMoreTokens()) {
			iIndex++;
			String partOfStatement = tokenizer.nextToken();			

			Integer iKey = new Integer(iIndex);
			Object oKey = parameters.get(iKey);
			
			// An index with no recorded value, such as one bound by setDate, leaves its piece
			// bare. Text after the last '?' forms an extra piece that normally has no value.
			if (oKey != null) {				
				bindingSql.append(partOfStatement);				
				
				if (oKey instanceof java.lang.String) {
					bindingSql.append("'" + parameters.get(iKey).toString() + "'");
				} else {
					bindingSql.append(parameters.get(iKey).toString());
				}
				
				originalSql.append("[인덱스:");
				originalSql.append(iKey);
				originalSql.append(",\t값:") ;				
				originalSql.append(parameters.get(iKey).toString());
				originalSql.append("]\n");
			} else {
				bindingSql.append(partOfStatement);
			} 			
		}
		
		bindingSql.append("\n------------------------------- 바인드 쿼리 끝 -------------------------------\n");
		
		return bindingSql.append(originalSql).toString();
	}
	
	/**
	 * Rebuilds the SQL piece by piece like toString but quotes every value, numbers included, so
	 * the example there gives "... a='x' and b='5'". No markers or index list are added.
	 */
	public String getBindQuery(){
		StringBuffer buffer = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(this.sqlStatement == null ? "" : this.sqlStatement,"?");
		
		int iIndex = 0;
		while(tokenizer.hasMoreTokens()) {
			iIndex++;
			String partOfStatement = tokenizer.nextToken();
			Integer iKey = new Integer(iIndex);
			Object oKey = parameters.get(iKey);
			
			if (oKey != null) {				
				buffer.append(partOfStatement);
				buffer.append("'" + parameters.get(iKey).toString() + "'");
			} else {
				buffer.append(partOfStatement);
			} 			
		}
		return buffer.toString();
	}

	public static void main(String[] args) throws Exception{
	}
	
}
