/*
 * Wraps a JDBC Connection so that every statement it creates carries the same two codecs, which
 * convert SQL and string values on the way to and from the database; commit, rollback and close
 * pass straight through.
 */
package com.ralbefen.common.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * java.sql.Connection 을 감싸고, 문장과 결과에 DB 코덱(짧은 문자열)과 Long 코덱(긴 문자열)을 넘긴다.
 * equals/hashCode 는 객체 동일성 그대로이다 (풀에서 Hashtable 키로 쓰인다).
 */
public class iConnection implements AutoCloseable {

	private Connection con = null;

	private iCodec dbCodec = null;
	private iCodec dbLongCodec = null;

	/**
	 * Both codecs stay null, so iStatement and iResultSet pass strings through unconverted.
	 */
	public iConnection(Connection con) {
		this.con = con;
	}

	/**
	 * The one codec serves both short and long strings.
	 */
	public iConnection(Connection con, iCodec db_codec) {
		this(con, db_codec, db_codec);
	}

	public iConnection(Connection con, iCodec db_codec, iCodec db_lcodec) {
		this.con = con;
		this.dbCodec = db_codec;
		this.dbLongCodec = db_lcodec;
	}

	public iStatement createStatement() throws SQLException {
		return new iStatement(con.createStatement(), dbCodec, dbLongCodec);
	}

	public iPreparedStatement prepareStatement(String sql) throws SQLException {
		return new iPreparedStatement(con.prepareStatement(sql), sql, dbCodec, dbLongCodec);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		con.setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		con.commit();
	}

	public void rollback() throws SQLException {
		con.rollback();
	}

	public void close() throws SQLException {
		con.close();
	}
}
