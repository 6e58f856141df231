/*
 * Extends an HSSF workbook with lookups by sheet index and a reader that turns one cell into text.
 */
package com.ralbefen.common.util;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class POIUtil extends HSSFWorkbook {

	static Logger logger = Logger.getLogger(POIUtil.class);
	
	public POIUtil() {
		super();
	}
	
	public POIUtil(POIFSFileSystem pfs) throws IOException {
		super(pfs);
	}
	
	public HSSFSheet getSheet(int sheetIndex) {
		return this.getSheetAt( sheetIndex );
	}
	
	public String getSheetName(int sheetIndex) {
		return super.getSheetName(sheetIndex);
	}
	
	public int getRows(int sheetIndex) {
		// Counts only rows that exist, so a sheet with gaps reports fewer rows than its last row
		// index suggests.
		return this.getSheetAt( sheetIndex ).getPhysicalNumberOfRows();	
	}
	
	public short getColumns(int sheetIndex, int rowIndex) {
		// A missing row gives 0 columns instead of failing.
		if (this.getSheetAt( sheetIndex ).getRow( rowIndex ) == null) return 0;
		return (short) this.getSheetAt( sheetIndex ).getRow( rowIndex ).getPhysicalNumberOfCells();	
	}
	
	public String getCellData( HSSFCell cell ) {

		String returnValue = "";
		if (cell == null) return "";
		
		try {
			switch ( cell.getCellType() ) {
		    	case HSSFCell.CELL_TYPE_NUMERIC: //숫자 타입
		    		// Numbers are truncated to whole values, for example 3.7 gives "3" and 1234.0
		    		// gives "1234".
		    		returnValue = String.valueOf((long)cell.getNumericCellValue());
		    		break; 
		    	case HSSFCell.CELL_TYPE_STRING: //string 타입
		    		returnValue = cell.getStringCellValue();
		    		break; 
		    	case HSSFCell.CELL_TYPE_FORMULA: //수식
		    		// Formula results are not evaluated: formula, blank and error cells, any other
		    		// type, a null cell and any exception all give "".
		    		returnValue = "";
		    		break; 
		    	case HSSFCell.CELL_TYPE_BLANK: //공백
		    		returnValue = "";
		    		break; 
		    	case HSSFCell.CELL_TYPE_BOOLEAN: //boolean 타입
		    		returnValue = cell.getBooleanCellValue() + "";
		    		break; 
		    	case HSSFCell.CELL_TYPE_ERROR: //에러
		    		returnValue = "";
		    		break; 
		    	default:
		    		returnValue = "";
		    		break;
			}
		} catch (Exception e) {
			logger.error("", e);
			returnValue = "";
		}
		return returnValue;
	}
	
}
