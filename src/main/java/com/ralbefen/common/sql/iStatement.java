package com.ralbefen.common.sql;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * java.sql.Statement 를 감싼다. SQL 문장은 DB 코덱(strToDB)을 거쳐 실행되고, 결과는 같은 코덱으로
 * 읽는 iResultSet 으로 돌려준다.
 */
public class iStatement implements AutoCloseable {

	private Statement stmt = null;

	private iCodec dbCodec = null;
	private iCodec dbLongCodec = null;

	public iStatement(Statement statement, iCodec db_codec, iCodec db_lcodec) {
		stmt = statement;
		dbCodec = db_codec;
		dbLongCodec = db_lcodec;
	}

	/**
	 * If the codec fails, the unconverted SQL is used.
	 */
	private String toDB(String sql) {
		try {
			return (dbCodec == null || sql == null) ? sql : dbCodec.strToDB(sql);
		} catch (UnsupportedEncodingException e) {
			return sql;
		}
	}

	public boolean execute(String sql) throws SQLException {
		return stmt.execute(toDB(sql));
	}

	public iResultSet executeQuery(String sql) throws SQLException {
		return new iResultSet(stmt.executeQuery(toDB(sql)), dbCodec, dbLongCodec);
	}

	public void close() throws SQLException {
		stmt.close();
	}
}
