package com.ralbefen.common.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * java.sql.ResultSet 을 감싼다. 문자열은 iPreparedStatement 가 쓴 것의 반대로 읽는다: getString 은
 * DB 코덱의 strFromDB, getLongString/getCharacterStream 은 Long 코덱의 strFromDB 를 거친다.
 */
public class iResultSet implements AutoCloseable {

	private ResultSet rs = null;

	private iCodec dbCodec = null;
	private iCodec dbLongCodec = null;

	public iResultSet(ResultSet resultSet, iCodec db_codec, iCodec db_lcodec) {
		rs = resultSet;
		dbCodec = db_codec;
		dbLongCodec = db_lcodec;
	}

	/**
	 * If the codec fails, the unconverted value is returned. null stays null.
	 */
	private static String fromDB(iCodec codec, String s) {
		try {
			return (codec == null || s == null) ? s : codec.strFromDB(s);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private String readLong(Reader r) throws SQLException {
		if (r == null)
			return null;
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		try {
			for (int n; (n = r.read(buf)) != -1;)
				sb.append(buf, 0, n);
			r.close();
		} catch (IOException e) {
			throw new SQLException(e.toString());
		}
		return fromDB(dbLongCodec, sb.toString());
	}

	/**
	 * method as in iPreparedStatement.setLongString: "AsciiStream" reads the bytes in the platform
	 * default encoding, "String" reads the column as a string, anything else reads a character
	 * stream. A SQL NULL gives null.
	 */
	public String getLongString(int index, String method) throws SQLException {
		if (method.equalsIgnoreCase("AsciiStream")) {
			InputStream in = rs.getAsciiStream(index);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				in.close();
			} catch (IOException e) {
				throw new SQLException(e.toString());
			}
			return fromDB(dbLongCodec, new String(out.toByteArray()));
		} else if (method.equalsIgnoreCase("String")) {
			return fromDB(dbLongCodec, rs.getString(index));
		}
		return readLong(rs.getCharacterStream(index));
	}

	public String getLongString(String columnName, String method) throws SQLException {
		return getLongString(rs.findColumn(columnName), method);
	}

	public String getCharacterStream(String columnName) throws SQLException {
		return readLong(rs.getCharacterStream(columnName));
	}

	public String getString(int index) throws SQLException {
		return fromDB(dbCodec, rs.getString(index));
	}

	public String getString(String columnName) throws SQLException {
		return fromDB(dbCodec, rs.getString(columnName));
	}

	/**
	 * As getString, but a SQL NULL gives "" (the reverse of setString, which binds null as "").
	 */
	public String getString2(int index) throws SQLException {
		String s = getString(index);
		return (s == null) ? "" : s;
	}

	public String getString2(String columnName) throws SQLException {
		String s = getString(columnName);
		return (s == null) ? "" : s;
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public void close() throws SQLException {
		rs.close();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public boolean getBoolean(int index) throws SQLException {
		return rs.getBoolean(index);
	}

	public byte getByte(int index) throws SQLException {
		return rs.getByte(index);
	}

	public short getShort(int index) throws SQLException {
		return rs.getShort(index);
	}

	public int getInt(int index) throws SQLException {
		return rs.getInt(index);
	}

	public int getInt(String columnName) throws SQLException {
		return rs.getInt(columnName);
	}

	public long getLong(int index) throws SQLException {
		return rs.getLong(index);
	}

	public float getFloat(int index) throws SQLException {
		return rs.getFloat(index);
	}

	public double getDouble(int index) throws SQLException {
		return rs.getDouble(index);
	}

	/**
	 * The value rounded half up to the given scale.
	 */
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		BigDecimal d = rs.getBigDecimal(index);
		return (d == null) ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int index) throws SQLException {
		return rs.getBytes(index);
	}

	public Date getDate(int index) throws SQLException {
		return rs.getDate(index);
	}

	public Time getTime(int index) throws SQLException {
		return rs.getTime(index);
	}

	public Timestamp getTimestamp(int index) throws SQLException {
		return rs.getTimestamp(index);
	}
}
