/*
 * Exception that carries an integer error code beside its message. Constructors take a code
 * directly, default to UNKNOWN_ERR, copy a SQLException's error code, or use IO_ERR for an
 * IOException unless a code is passed.
 */
package com.ralbefen.common.util;

import java.io.IOException;
import java.sql.SQLException;

public class WiseException extends Exception 
{
	public static final int	UNKNOWN_ERR		= -1;

	public static final int	IO_ERR				= 5000;

	public static final int	NO_CUSTOMER_DATA	= 5001;

	public static final int 	NO_TEMPLATE_URL_DATA	= 5002;

	public static final int 	READ_URL_CONTENTS		= 5003;

	public static final String UNKNOWN_MSG = "Undefine Error";

	private int	errCode;

	public WiseException()
	{
		super(UNKNOWN_MSG);
		errCode = UNKNOWN_ERR; 
	}

	public WiseException(int code) 
	{
		super(UNKNOWN_MSG);
		errCode = code; 
	}

	public WiseException(int code, String msg) 
	{
		super(msg);
		errCode = code; 
	}

	public WiseException(SQLException aSqlException)
	{
		super(aSqlException.getMessage());
		// The code comes from the database driver, so it can collide with the constants above.
		errCode = aSqlException.getErrorCode(); 
	}

	public WiseException(IOException aIOException)
	{
		super(aIOException.getMessage());
		errCode = IO_ERR; 
	}

	public WiseException(IOException aIOException, int code)
	{
		super(aIOException.getMessage());
		errCode = code; 
	}

	public int getErrCode() { return errCode; }

	@Override
	public String toString()
	{
		// A code of 5001 with message "x" gives "WiseException : x: ERR_CODE=5001".
		return "WiseException : " + getMessage() + ": ERR_CODE=" + errCode;
	}
}
