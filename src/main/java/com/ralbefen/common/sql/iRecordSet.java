/*
 * Reads rows from an iResultSet into arrays of Variant, one per column, and serves them by row
 * number through a sliding window of at most fetch_size buffered rows. open loads the first batch.
 * move, moveNext, goTo and goToNext set the current row and fetch further batches forward as
 * needed, and getColumn reads from the current row. Rows that have slid out of the window cannot
 * be reached again, because reading only goes forward through the result set. setResultSet, called
 * by the constructor, reads the column metadata once.
 */
package com.ralbefen.common.sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

public class iRecordSet {	
	iResultSet rs;	
	
	ResultSetMetaData rs_meta= null;
	
	int top_rownum = 0; //상위 Row Num
	int bottom_rownum = 0; //하위 Row Num
	int curr_rownum = -1; //현재 Row Num
	
	int fetch_size = 10; //로딩할 레코드 갯수
	int colCount = 0; //컬럼개수

	String[] colNames; //컬럼명
	String[] colLabels;
	/**
	 * Holds one Variant[] per row; element 0 is row top_rownum and the last element is row
	 * bottom_rownum.
	 */
	Vector  recordBuf;
	
	/**
	 * Set once the result set reports no more rows; after that, move refuses rows past
	 * bottom_rownum without reading.
	 */
	boolean isFetchedAll = false;
	boolean doTrim = false;

	 
	 public iRecordSet(iResultSet irs) throws SQLException {
	 	setResultSet(irs);
	 	recordBuf = new Vector();
	 }
	 
	 public void setTrimOn(boolean f) {
	 	doTrim = f;
	 }
	/**
	 * Fetches only while top_rownum equals bottom_rownum, which holds before the first fetch, and
	 * returns the number of rows read; otherwise it returns 0.
	 */
	public int open() throws SQLException {
		
		if ( top_rownum == bottom_rownum ) { //처음한번만 
			return fetch();	
		}else{
			return 0;
		}
		
	}
	
	public void close() throws SQLException {
		rs.close();
	}
	
	public int getColumnCount() {
		return (colNames == null)? 0 : colNames.length;
	}
	
	/**
	 * Column numbers here are 0-based, unlike JDBC. curr_rownum is 0 after open, so a move to row
	 * 1 must come first or the buffer index is -1.
	 */
	public Variant getColumn(int col_num) {
		Variant values[] = (Variant[])recordBuf.elementAt(curr_rownum - top_rownum);
		values[col_num].setTrimOn(doTrim);
		return values[col_num];
	}
	
	public String getColumnName(int colnum) {
		
		// Only an index past the end gives ""; a negative index throws.
		if (colnum >= colNames.length)
			return "";
		
		return colNames[colnum];
	}
	
	public Variant getColumn(String col_name) throws SQLException {
	
		int col_num = get_colnum_by_name(col_name);
		Variant values[] = (Variant[])recordBuf.elementAt(curr_rownum - top_rownum);
		values[col_num].setTrimOn(doTrim);
		return values[col_num];
	}
	
	private void setFetchSize( int fetch_size) {
		this.fetch_size = fetch_size;
	}
	private void setBufferRowSize(int row_size) {	
	}
	
	/**
	 * With fetch_size 10, the first call reads rows 1..10, counts top and bottom up to 10 and then
	 * sets top to 1. A later call that reads row 11 makes the buffer 11 entries long, drops the
	 * oldest and leaves the window at 2..11, so top and bottom each move by one for every row
	 * read.
	 */
	private int fetch() throws SQLException  { //데이터 로딩
		boolean isFirst = false;
		if ( top_rownum == bottom_rownum ) { // 처음만.
			isFirst = true;
		}
		
		if ( isFirst ) {
			bottom_rownum = 0;
			curr_rownum = 0;
		}
				
		int i;
		for(i=0; i< fetch_size;i++) {
			if (!fetch_row()) {
				isFetchedAll = true;
				break;
			}
			
			top_rownum++;
			bottom_rownum++;
			if (recordBuf.size() > fetch_size) {				
				recordBuf.remove(0);
			}
		}
		// With an empty result the window ends with top 1 and bottom 0, so every move fails.
		if ( isFirst ) {
			top_rownum = 1;
		}		

		return i;
	}
	
	private boolean fetch_row() throws SQLException {
		if (!rs.next() ) {			
			return false; }
		Variant values[] = new Variant[colCount] ;
			
		for (int i = 0 ; i < colCount ; i++) {
			values[i] = get_column( i +1);			
		}
		recordBuf.addElement(values);
		return true;
	}
	
	public boolean move(int rownum) {	
		try {
			if ( rownum < top_rownum ) { return false; }
			
			if ( rownum > bottom_rownum ) {
				if (isFetchedAll) {
					return false;
				}
				// With window 1..10 and fetch_size 10, move(25) reads rows 11..30 in two batches
				// and ends with window 21..30; a later move(15) returns false.
				while( rownum > bottom_rownum ) {
					int reCnt = fetch(); 
					// Stops when a batch reads nothing, so a request past the last row ends the
					// loop.
					if (reCnt==0) break;
				}
				if (rownum > bottom_rownum) {
					return false;
				}
			}
		} catch (SQLException sex) {
			// The SQLException becomes the cause of an unchecked RuntimeException.
			throw new RuntimeException(sex);
		}		
		
		curr_rownum = rownum;
		return true;
	}
	
	public boolean moveNext() {
		return this.move(curr_rownum + 1);
	}
	
	public boolean goTo(int rownum) {	
		try {
			// Same steps and results as move.
			if ( rownum < top_rownum ) { return false; }
			
			if ( rownum > bottom_rownum ) {
				if (isFetchedAll) {
					return false;
				}
				while( rownum > bottom_rownum ) {
					int reCnt = fetch(); 
					if (reCnt==0) break;
				}
				if (rownum > bottom_rownum) {
					return false;
				}
			}
		} catch (SQLException sex) {
			throw new RuntimeException(sex);
		}		
		
		curr_rownum = rownum;
		return true;
	}

	public boolean goToNext() {
		return this.goTo(curr_rownum + 1);
	}

	
	private int get_colnum_by_name(String colName) throws SQLException {
	
		for (int i = 0 ; i < colNames.length ; i++) {			
			// Returns the first case-insensitive match against column names, not labels.
			if ( colNames[i].equalsIgnoreCase(colName) ) {				
				return i;
			}
		}
		throw new SQLException("Invalid column name : " + colName);
	}
	

	private Variant get_column(int col) throws SQLException {

		Variant value = new Variant();
		
		// col is the 1-based JDBC index; the SQL type from the metadata chooses both the getter
		// and the Variant setter.
		switch (rs_meta.getColumnType(col)) 
		{
			case Types.BIT: 
			{				
				boolean bit = rs.getBoolean(col);				
				value.setAsBoolean(bit);				
				break;
			}
			case Types.BIGINT: 
			{				
				long bigint = rs.getLong(col);				
				value.setAsLong(bigint);
				break;
			}
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR: 
			{				
				String str = rs.getString(col);				
				value.setAsString(str);				
				break;
			}
			case Types.DECIMAL:
			case Types.NUMERIC: 
			{
				BigDecimal numeric = rs.getBigDecimal(col, 10);				
				value.setAsBigDecimal(numeric);				
				break;
			}
			case Types.TINYINT: 
			{
				byte tinyint = rs.getByte(col);				
				value.setAsByte(tinyint);				
				break;
			}
			case Types.SMALLINT: 
			{
				short smallint = rs.getShort(col);				
				value.setAsShort(smallint);				
				break;
			}
			case Types.INTEGER: 
			{
				int integer = rs.getInt(col);				
				value.setAsInt(integer);				
				break;
			}
			case Types.REAL: 
			{				
				float real = rs.getFloat(col);				
				value.setAsFloat(real);				
				break;
			}
			case Types.FLOAT:
			case Types.DOUBLE: 
			{				
				double db = rs.getDouble(col);				
				value.setAsDouble(db);		
				break;
			}
			case Types.DATE: 
			{				
				Date date = rs.getDate(col);			
				value.setAsDate(date);
				break;
			}
			case Types.TIME: 
			{								
				Time time = rs.getTime(col);				
				value.setAsTime(time);
				break;
			}
			case Types.TIMESTAMP: 
			{				
				Timestamp timestamp = rs.getTimestamp(col);				
				value.setAsTimestamp(timestamp);
				break;
			}
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARBINARY: 
			{				
				byte[] binary = rs.getBytes(col);				
				value.setAsByteArray(binary);		
				break;
			}
			default: 			
				// Any other SQL type reads nothing from the column and gives a Variant built with
				// the argument 1.
				value = new Variant(1);	
		}			
		
		return value;
	}
	
	public void setResultSet(iResultSet irs) throws SQLException {
		rs = irs;
		rs_meta = rs.getMetaData();
		colCount = rs_meta.getColumnCount();
		colNames = new String[colCount];
		colLabels = new String[colCount];
		// Metadata positions are 1-based and are stored at 0-based array indexes.
		for (int i = 0; i < colCount ; i++) {
			colNames[i] = rs_meta.getColumnName(i+1);
			colLabels[i] = rs_meta.getColumnLabel(i+1);
		}
	}

}
