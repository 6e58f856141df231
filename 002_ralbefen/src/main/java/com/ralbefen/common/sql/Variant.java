/*
 * Holds one SQL value in the value field, with an int code for its type in the type field. Each
 * setAsX overwrites both fields and boxes primitives, so only the last setter call counts. Each
 * getAsX checks the code and throws DataConvertException, naming the current type through
 * getTypeName, when it doesn't accept that code. Most getters accept exactly one code, but
 * getAsString takes INT, BIGDECIMAL and STRING, getAsInt takes INT and BIGDECIMAL, and getAsFloat
 * takes FLOAT and DOUBLE.
 */
package com.ralbefen.common.sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class Variant {

	/**
	 * Equals the highest code defined below, BYTE_ARRAY.
	 */
	final public static  int 			MaxTypes    	    = 18; 
	final public static  int 			NULL_TYPES    	    = 1; 
	/**
	 * Codes 0 and 1 separate a never-set value from an explicit null; 0 is also the default of
	 * type, so new Variant() reports UNASSIGNED_NULL.
	 */
	final public static  int 			UNASSIGNED_NULL     = 0;
	final public static  String			UnassignedNull_S    = "UNASSIGNED_NULL";
	final public static  int 			ASSIGNED_NULL		= 1;
	final public static  String			AssignedNull_S		= "ASSIGNED_NULL";
	final public static  int 			BYTE                = 2; 
	final public static  String			ByteType_S          = "BYTE";
	final public static  int 			SHORT               = 3;
	final public static  String			ShortType_S         = "SHORT";
	final public static  int 			INT                 = 4;
	final public static  String			IntType_S           = "INT";
	final public static  int 			LONG                = 5;
	final public static  String			LongType_S          = "LONG";
	final public static  int 			FLOAT               = 6;
	final public static  String			FloatType_S         = "FLOAT";
	final public static  int 			DOUBLE              = 7;
	final public static  String			DoubleType_S        = "DOUBLE";
	final public static  int 			BIGDECIMAL          = 10;
	final public static  String  		BigDecimalType_S    = "BIGDECIMAL";
	final public static  String  		BinaryStreamType_S   = "BINARY_STREAM";
	final public static  int 			BOOLEAN             = 11;
	final public static  String  		BooleanType_S       = "BOOLEAN";
	final public static  int 			INPUTSTREAM         = 12;
	final public static  String   		InputStreamType_S   = "INPUTSTREAM";
	final public static  int 			DATE                = 13;
	final public static  String			DateType_S          = "DATE";
	final public static  int 			TIME                = 14;
	final public static  String			TimeType_S          = "TIME";
	final public static  int 			TIMESTAMP           = 15;
	final public static  String			TimestampType_S     = "TIMESTAMP";
	final public static  int 			STRING              = 16;
	final public static  String 		StringType_S        = "STRING";
	final public static  int 			OBJECT              = 17;
	final public static  String 		ObjectType_S        = "OBJECT";
	final public static  int 			BYTE_ARRAY          = 18;
	final public static  String 		ByteArrayType_S     = "BYTE_ARRAY";    
	final public static String			UnknownType_S       = "UNKNOWN";
	/**
	 * A single shared instance: any setter called on it changes it for every holder of this
	 * reference.
	 */
	final public static Variant			nullVariant			= new Variant(Variant.UNASSIGNED_NULL);

	/**
	 * One of the int codes above; getters decide what to accept from this alone, not from the
	 * runtime class of value.
	 */
	private int type;
	/**
	 * Read only by getAsString, and only for the STRING code.
	 */
	private boolean doTrim = false; 
	/**
	 * Package-private, so code in this package can replace it without updating type, while getters
	 * still cast it by type.
	 */
	Object	 	value; 	// reference to last data type


	public Variant()
	{
	}


	/**
	 * Sets the code only and leaves value null; for INT this makes getAsInt return 0 and
	 * getAsString return "0".
	 */
	public Variant(int t) 
	{
		type = t;		
	}

	public void setTrimOn(boolean f) 
	{
		doTrim = f;
	}
	public void  setAsBigDecimal(BigDecimal data) {
		type = BIGDECIMAL;
		value = data;
	}
	public void  setAsDate(java.sql.Date  data) {
		type = DATE;
		value = data;
	}
	public void  setAsTime(java.sql.Time data) {
		type = TIME;
		value = data;
	}
	public void  setAsTimestamp(java.sql.Timestamp data) {
		type = TIMESTAMP;
		value = data;
	} 
	public void setAsString(String data) 
	{
		type = STRING;
		value = data;
	}
	/**
	 * Primitive setters box the argument so value holds an Object; the matching getter unboxes by
	 * casting to that wrapper class.
	 */
	public void setAsBoolean(boolean data) {
		type = BOOLEAN;
		value = new Boolean(data);
	}
	public void setAsByte(byte data) {
		type = BYTE;
		value = new Byte(data);
	}
	public void setAsShort(short data) {
		type = SHORT;
		value = new Short(data);
	}
	public void setAsInt(int data) {
		type = INT;
		value = new Integer(data);
	}
	public void setAsLong(long data) {
		type = LONG;
		value = new Long(data);
	}
	public void setAsFloat(float data) {
		type = FLOAT;
		value = new Float(data);
	}
	public void setAsDouble(double data) {
		type = DOUBLE;
		value = new Double(data);
	}
	/**
	 * Keeps the caller's array reference, so later changes to that array show through
	 * getAsByteArray.
	 */
	public  void setAsByteArray(byte[] data) {
		type = BYTE_ARRAY;
		value = data;
	}
	
	/**
	 * Needs the exact BIGDECIMAL code; getAsInt reuses this getter for its BIGDECIMAL branch.
	 */
	public BigDecimal getAsBigDecimal()	throws  DataConvertException 
	{
		if (type !=  BIGDECIMAL) {
			throw new DataConvertException("Variant["+getTypeName()+"] can't casted to BigDecimal");
		} else return (BigDecimal) value;
	}

	public java.sql.Date getAsDate()	throws DataConvertException 
	{	
		if (type != DATE) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to Date");
		} else return (java.sql.Date) value;
	}

	public Time getAsTime()	throws DataConvertException 
	{		
		if (type != TIME) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to Time");
		} else return (Time) value;
	}

	public Timestamp getAsTimestamp()	throws DataConvertException 
	{
		if (type !=  TIMESTAMP) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to Timestamp");
		} else return (Timestamp) value;
	}

	public String getAsString() throws DataConvertException
	{
		// Uses the code from getType, not the runtime class of value. For example, an INT holding
		// 42 yields "42", and a DOUBLE throws.
		switch (getType()) {
		case INT:
		case BIGDECIMAL:
			// A null number reads as "0", matching getAsInt, which returns 0 for a null value.
			return (value==null) ? "0" : value.toString();
		case STRING:
			// With trim on, a STRING holding "  ab " yields "ab"; a null string yields "" whatever
			// doTrim is.
			return (value==null) ? "" : ((doTrim)?((String)value).trim():(String)value);
		default:
			throw new DataConvertException("Variant["+getTypeName()+"]  can't cast to String");
		}
	}

	public boolean getAsBoolean()	throws DataConvertException
	{
		if (type !=  BOOLEAN) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to boolean");
		} else return ((Boolean)value).booleanValue();
	}

	public byte getAsByte() throws DataConvertException
	{

		if (type !=  BYTE) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to byte");
		} else return ((Byte)value).byteValue();
	}

	public short getAsShort() throws DataConvertException
	{

		if (type !=  SHORT) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to short");
		} else return ((Short)value).shortValue();
	}

	public int getAsInt()	throws DataConvertException {
		// The null test runs before any type test, so every code with a null value,
		// UNASSIGNED_NULL included, returns 0 instead of throwing.
		if (value==null) return 0;
		else if (type ==  INT) {
			return  ((Integer)value).intValue();
		} else if (type ==  BIGDECIMAL) {
			BigDecimal big = getAsBigDecimal();
			// BigDecimal.intValue drops the fraction, so 12.9 gives 12; values beyond int range
			// keep only the low 32 bits.
			return big.intValue();
		} else {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to int");			
		}
	}

	/**
	 * Only an exact LONG passes; an INT value is not widened.
	 */
	public long getAsLong(long data) throws DataConvertException
	{
		if (type !=  LONG) {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to long");
		} else return ((Long)value).longValue();
	}

	public float getAsFloat() throws DataConvertException
	{
		// Accepts FLOAT as is; a DOUBLE is narrowed, so 0.1d comes back as the nearest float.
		if (type ==  FLOAT) {
			return ((Float)value).floatValue();
		} else if (type ==  DOUBLE) {
			return ((Double)value).floatValue();
		} else {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to float");			
		}
	}
	public double getAsDouble(double data) throws DataConvertException
	{
		// Only DOUBLE passes; a FLOAT is rejected even though getAsFloat accepts DOUBLE.
		if (type ==  DOUBLE) {
			return  ((Double)value).doubleValue();
		} else {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to double");
		}
	}
	public  byte[] getAsByteArray(byte[] data) throws DataConvertException
	{
		// Returns the stored array itself, not a copy.
		if (type ==  BYTE_ARRAY) {
			return  (byte[]) value;
		} else {
			throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to boolean");
		}
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		// Maps each defined code to its name string. No constant uses 8 or 9, so those codes fall
		// to the default branch and return UNKNOWN, like any other undefined code.
		switch (type) {
		case UNASSIGNED_NULL:
			return UnassignedNull_S;
		case ASSIGNED_NULL:
			return AssignedNull_S;
		case BYTE: 
			return ByteType_S;
		case SHORT: 
			return ShortType_S;
		case INT: 
			return IntType_S;
		case LONG: 
			return LongType_S;
		case FLOAT: 
			return FloatType_S;
		case DOUBLE: 
			return DoubleType_S;
		case BIGDECIMAL:
			return BigDecimalType_S;
		case BOOLEAN: 
			return BooleanType_S;
		case INPUTSTREAM: 
			return InputStreamType_S;
		case DATE: 
			return DateType_S;
		case TIME: 
			return TimeType_S;
		case TIMESTAMP: 
			return TimestampType_S;
		case STRING: 
			return StringType_S;
		case OBJECT: 
			return ObjectType_S;
		case BYTE_ARRAY: 
			return ByteArrayType_S;
		default:
			return UnknownType_S;
		}
	}
}
