/*
 * Opens a JDBC connection through DriverManager and wraps it in an iConnection, optionally with an
 * iCodec built from a class name. Both lookups resolve the codec name the same way: a name without
 * a dot gets the package prefix, any other name is used as is, and the class is built with its
 * no-argument constructor. On failure getConnection closes the opened connection and rethrows,
 * while getConnection2 closes it and returns null.
 */
package com.ralbefen.common.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class iDriverManager {
	
	static Logger logger = Logger.getLogger(iDriverManager.class);
	
	/**
	 * _sDriver : JDBC driver class name
	 */
	public static iConnection getConnection(String _sDriver,String strUrl, String strUser, String strPassword, String strCodec) throws Exception {
		
		// Loading the driver class lets it register with DriverManager before the URL lookup
		// below.
		Class.forName(_sDriver);
		
		return getConnection(strUrl,strUser,strPassword,strCodec);
	}

	public static iConnection getConnection(String strUrl, String strUser, String strPassword, String strCodec) throws Exception {
		Connection con = null;
		iConnection icon = null;
		try {
			// 로그인 타임아웃을 60 초로 설정함.
			DriverManager.setLoginTimeout(60);
			con = DriverManager.getConnection(strUrl,strUser,strPassword);
			if (strCodec != null && strCodec.trim().length() != 0 ) {
				int iPos = strCodec.indexOf('.');
				// A codec name without a dot is taken from this package, e.g. "Foo" loads
				// com.ralbefen.common.sql.iCodec_Foo. A name with a dot is used as a full class
				// name.
				if (-1 == iPos)
					strCodec = "com.ralbefen.common.sql.iCodec_" + strCodec;
				Class cls = Class.forName(strCodec);
				// A class that is not an iCodec fails here with ClassCastException, which the
				// catch below handles like any other failure.
				iCodec codec = (iCodec)cls.newInstance();
				icon = new iConnection(con, codec);
			} else {
				icon = new iConnection(con);
			}
		} catch (Exception e) {
			logger.error(e.toString());
			if (con != null) {
				try {
					con.close();
				} catch (Exception ce) {
					logger.error(ce.toString());
				}
			}
			// The connection is closed before rethrowing, so it is not left open when the caller
			// gets the exception.
			throw e;
		}
		return icon;
	}
	
	public static iConnection getConnection2(String strUrl, String strUser, String strPassword, String strCodec , String strJDBC_DB) {
		Connection con = null;
		iConnection icon = null;
		try {
			con = DriverManager.getConnection(strUrl,strUser,strPassword);
			Statement st = con.createStatement();
			try {
				// strJDBC_DB runs before the codec is set up; if it fails the error is only logged
				// and the connection is still returned.
				st.executeUpdate(strJDBC_DB);
			} catch (Exception e) {
				logger.error("strJDBC : "+ strJDBC_DB+"\r\n" + "Exception : "+e.toString() );
			} finally {
				st.close();
			}
			if (strCodec != null && strCodec.trim().length() != 0 ) {
				int iPos = strCodec.indexOf('.');
				if (-1 == iPos)
					strCodec = "com.ralbefen.common.sql.iCodec_" + strCodec;
				Class cls = Class.forName(strCodec);
				iCodec codec = (iCodec)cls.newInstance();
				icon = new iConnection(con, codec);
			} else {
				icon = new iConnection(con);
			}
		} catch (Exception e) {
			// The password is masked in the log; strCodec may already carry the package prefix
			// here.
			logger.error("iDriverManager.getConnection(" + strUrl + ", " + strUser + ", " + "****" + ", " + strCodec+"): "+ e.toString());
			if (con != null) {
				try {
					con.close();
				} catch (Exception ce) {
					logger.error(ce.toString());
				}
			}
		}
		// Null when opening the connection, creating the statement or loading the codec failed.
		return icon;
	}
}
