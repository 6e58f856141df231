/*
 * SQLException subtype thrown by Variant getters when the stored type code isn't accepted.
 */
package com.ralbefen.common.sql;

import java.sql.SQLException;

public class DataConvertException extends SQLException {

	public DataConvertException() {
		super();
	}
	public DataConvertException(String s) {
		super(s);
	}
}
