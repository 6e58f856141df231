package com.ralbefen.common.sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Holds one bind value together with a type code from the constants below. Each setAs* method sets
 * both the code and the value. Each getAs* method checks the code before casting and throws
 * DataConvertException on a mismatch rather than ClassCastException.
 */
public class Variant {
   
    /**
     * Equals the highest type code, BYTE_ARRAY. Codes 8 and 9 are not assigned, so the codes are
     * not contiguous.
     */
    public static final int MaxTypes       = 18;
    /** The null types. */
    public static final int NULL_TYPES     = 1;
    /** The unassigned null. */
    public static final int UNASSIGNED_NULL = 0;
    /** The unassigned null_ s. */
    public static final String UnassignedNull_S = "UNASSIGNED_NULL";
    /** The assigned null. */
    public static final int ASSIGNED_NULL  = 1;
    /** The assigned null_ s. */
    public static final String AssignedNull_S = "ASSIGNED_NULL";
    /** The byte. */
    public static final int BYTE           = 2;
    /** The byte type_ s. */
    public static final String ByteType_S     = "BYTE";
    /** The short. */
    public static final int SHORT          = 3;
    /** The short type_ s. */
    public static final String ShortType_S    = "SHORT";
    /** The int. */
    public static final int INT            = 4;
    /** The int type_ s. */
    public static final String IntType_S      = "INT";
    /** The long. */
    public static final int LONG           = 5;
    /** The long type_ s. */
    public static final String LongType_S     = "LONG";
    /** The float. */
    public static final int FLOAT          = 6;
    /** The float type_ s. */
    public static final String FloatType_S    = "FLOAT";
    /** The double. */
    public static final int DOUBLE         = 7;
    /** The double type_ s. */
    public static final String DoubleType_S   = "DOUBLE";
    /** The bigdecimal. */
    public static final int BIGDECIMAL     = 10;
    /** The bigdecimal type_ s. */
    public static final String BigDecimalType_S = "BIGDECIMAL";
    /** The binary stream type_ s. */
    public static final String BinaryStreamType_S = "BINARY_STREAM";
    /** The boolean. */
    public static final int BOOLEAN        = 11;
    /** The boolean type_ s. */
    public static final String BooleanType_S  = "BOOLEAN";
    /** The inputstream. */
    public static final int INPUTSTREAM    = 12;
    /** The inputstream type_ s. */
    public static final String InputStreamType_S = "INPUTSTREAM";
    /** The date. */
    public static final int DATE   		   = 13;
    /** The date type_ s. */
    public static final String DateType_S    = "DATE";
    /** The time. */
    public static final int TIME           = 14;
    /** The time type_ s. */
    public static final String TimeType_S     = "TIME";
    /** The timestamp. */
    public static final int TIMESTAMP      = 15;
    /** The timestamp type_ s. */
    public static final String TimestampType_S = "TIMESTAMP";
    /** The string. */
    public static final int STRING         = 16;
    /** The string type_ s. */
    public static final String StringType_S = "STRING";
    /** The object. */
    public static final int OBJECT         = 17;
    /** The object type_ s. */
    public static final String ObjectType_S = "OBJECT";
    /** The byte array. */
    public static final int BYTE_ARRAY     = 18;
    /** The byte array type_ s. */
    public static final String ByteArrayType_S = "BYTE_ARRAY";

    /** The unknown type_ s. */
    public static final String UnknownType_S = "UNKNOWN";

    /** The null variant. */
    public static final Variant nullVariant;

    /**
     * Defaults to 0, which is UNASSIGNED_NULL. A Variant made with the no-argument constructor
     * reports that type until a setter runs.
     */
    private int type;
    /**
     * Only getAsString reads this, and only for a STRING value.
     */
    private boolean doTrim = false;
    /** The value. */
    Object value;

    static {
        // A shared instance with type UNASSIGNED_NULL and a null value. Its setters still work on
        // it, so calling setAs* on it changes it for every holder.
        nullVariant = new Variant(UNASSIGNED_NULL);
    }

    /**
     * Variant 생성자
     *
     */
    public Variant() {
    }

    /**
     * Variant 생성자
     *
     * @param t
     */
    public Variant(int t) {
        // The code is stored unchecked. An unknown code makes getTypeName return UNKNOWN, and the
        // typed getters then throw.
        type = t;
    }

    /**
     * 변수를 양편 공백을 제거 한다.
     *
     * @param f
     */
    public void setTrimOn(boolean f) {
        doTrim = f;
    }

    /**
     * bind variable (BigDecimal)
     *
     * @param data
     */
    public void setAsBigDecimal( BigDecimal data ) {
        // Setters that take an object accept null and still set the type code. The matching getter
        // then returns null, while getAsString and getAsInt substitute defaults.
        type = Variant.BIGDECIMAL;
        value = data;
    }

    /**
     * bind variable (Date)
     *
     * @param data
     */
    public void setAsDate( Date data ) {
        type = Variant.DATE;
        value = data;
    }

    /**
     * bind variable (Time)
     *
     * @param data
     */
    public void setAsTime( Time data ) {
        type = Variant.TIME;
        value = data;
    }

    /**
     * bind variable (Timestamp)
     *
     * @param data
     */
    public void setAsTimestamp( Timestamp data ) {
        type	= Variant.TIMESTAMP;
        value	= data;
    }

    /**
     * bind variable (String)
     *
     * @param data
     */
    public void setAsString( String data ) {
        type	= Variant.STRING;
        value	= data;
    }

    /**
     * bind variable (boolean)
     *
     * @param data
     */
    public void setAsBoolean( boolean data ) {
        type	= Variant.BOOLEAN;
        // Primitive setters box the argument, so after one of them value is never null.
        value	= new Boolean(data);
    }
   
    /**
     * bind variable (byte)
     *
     * @param data
     */
    public void setAsByte( byte data ) {
        type	= Variant.BYTE;
        value	= new Byte(data);
    }
   
    /**
     * bind variable (short)
     *
     * @param data
     */
    public void setAsShort( short data ) {
        type	= Variant.SHORT;
        value	= new Short(data);
    }

    /**
     * bind variable (int)
     *
     * @param data
     */
    public void setAsInt( int data ) {
        type	= Variant.INT;
        value	= new Integer(data);
    }

    /**
     * bind variable (long)
     *
     * @param data
     */
    public void setAsLong( long data ) {
        type	= Variant.LONG;
        value	= new Long(data);
    }

    /**
     * bind variable (float)
     *
     * @param data
     */
    public void setAsFloat( float data ) {
        type	= Variant.FLOAT;
        value	= new Float(data);
    }

    /**
     * bind variable (double)
     *
     * @param data
     */
    public void setAsDouble( double data ) {
        type	= Variant.DOUBLE;
        value	= new Double(data);
    }

    /**
     * bind variable (byte[])
     *
     * @param data
     */
    public void setAsByteArray( byte[] data ) {
        type	= Variant.BYTE_ARRAY;
        value	= data;
    }

    /**
     * bind variable (BigDecimal)
     *
     * @return
     * @throws DataConvertException
     */
    public BigDecimal getAsBigDecimal() throws DataConvertException{
        if(type == Variant.BIGDECIMAL){
            return (BigDecimal)value;
        }
        throw new DataConvertException("Variant["+getTypeName()+"] can't casted to BigDecimal");
    }

    /**
     * bind variable (Date)
     *
     * @return
     * @throws DataConvertException
     */
    public Date getAsDate() throws DataConvertException {
        if( type == Variant.DATE ){
            return (Date)value;
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to Date");
    }

    /**
     * bind variable (Time)
     *
     * @return
     * @throws DataConvertException
     */
    public Time getAsTime() throws DataConvertException {
        if( type == Variant.TIME ){
            return (Time)value;
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to Time");
    }

    /**
     * bind variable (Timestamp)
     *
     * @return
     * @throws DataConvertException
     */
    public Timestamp getAsTimestamp() throws DataConvertException {
        if( type == Variant.TIMESTAMP ){
            return (Timestamp)value;
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to Timestamp");
    }

    /**
     * bind variable (String)
     *
     * @return
     * @throws DataConvertException
     *
     */
    public String getAsString() throws DataConvertException {
        switch( getType() ){
        // A null STRING gives "" and a null INT or BIGDECIMAL gives "0". Otherwise INT 42 gives
        // "42". LONG, DOUBLE and all other types throw.
        case Variant.STRING	: return value==null ? "" : (doTrim ? ((String)value).trim():(String)value);
        case Variant.INT		:
        case Variant.BIGDECIMAL : return value==null ? "0" : value.toString();
        default:
            throw new DataConvertException("Variant["+getTypeName()+"]  can't cast to String");
        }
    }

    /**
     * bind variable (boolean)
     *
     * @return
     * @throws DataConvertException
     */
    public boolean getAsBoolean() throws DataConvertException {
        if( type == Variant.BOOLEAN ){
            // A Variant built as new Variant(BOOLEAN) and never set has a null value, and unboxing
            // it throws NullPointerException. The same applies to BYTE and SHORT.
            return ((Boolean)value).booleanValue();
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to boolean");
    }
   
    /**
     * bind variable (byte)
     *
     * @return
     * @throws DataConvertException
     */
    public byte getAsByte() throws DataConvertException{
        if( type == Variant.BYTE ){
            return ((Byte)value).byteValue();
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to byte");
    }
   
    /**
     * bind variable (short)
     *
     * @return
     * @throws DataConvertException
     */
    public short getAsShort() throws DataConvertException {
        if( type == Variant.SHORT ){
            return ((Short)value).shortValue();
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to short");
    }

    /**
     * bind variable (int)
     *
     * @return
     * @throws DataConvertException
     */
    public int getAsInt() throws DataConvertException {
        // This null check runs before the type check. A null value therefore returns 0 for any
        // type, including UNASSIGNED_NULL or STRING, without throwing.
        if ( value==null ) {
            return 0;
        }
        if( type == Variant.INT ){
            return ((Integer)value).intValue();
        }
        if( type == Variant.BIGDECIMAL ) {
            BigDecimal big = getAsBigDecimal();
            // intValue drops the fraction and keeps only the low 32 bits. For example, 3.9 gives
            // 3.
            return big.intValue();
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to int");
    }

    /**
     * bind variable (long)
     *
     * @param data
     * @return
     * @throws DataConvertException
     */
    public long getAsLong( long data ) throws DataConvertException {
            // Only a LONG value is accepted; an INT is not widened.
            if( type == Variant.LONG )
            return ((Long)value).longValue();
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to long");
    }

    /**
     * bind variable (float)
     *
     * @return
     * @throws DataConvertException
     */
    public float getAsFloat() throws DataConvertException {
        if( type == Variant.FLOAT ){
            return ((Float)value).floatValue();
        } else if( type == Variant.DOUBLE ){
            // A DOUBLE is narrowed to float, which loses precision. Values beyond the float range
            // become infinity.
            return (new Float(((Double)value).floatValue()).floatValue());	// double::float는 convertable 아닌가?
        }
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to float");
    }

    /**
     * bind variable (double)
     *
     * @param data
     * @return
     * @throws DataConvertException
     */
    public double getAsDouble( double data ) throws DataConvertException {
        // Only a DOUBLE value is accepted; a FLOAT is not widened.
        if( type == Variant.DOUBLE )
            return ((Double)value).doubleValue();
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to double");
    }

    /**
     * bind variable (byte[])
     *
     * @param data
     * @return
     * @throws DataConvertException
     */
    public byte[] getAsByteArray( byte[] data ) throws DataConvertException{
        if( type == Variant.BYTE_ARRAY )
            return ((byte[])value);
        throw new DataConvertException("Variant["+getTypeName()+"]  can't casted to boolean");
    }

    /**
     * bind variable (type)
     */
    public int getType(){
        return type;
    }
   
    /**
     * bind variable (type name)
     */
    public String getTypeName() {
        // Maps each assigned code to its name for error messages. BinaryStreamType_S has no code,
        // so it is never returned here.
        switch( type ){
        case Variant.UNASSIGNED_NULL	:	return UnassignedNull_S;
        case Variant.ASSIGNED_NULL	:	return AssignedNull_S;
        case Variant.BYTE			:	return ByteType_S;
        case Variant.SHORT			:	return ShortType_S;
        case Variant.INT				:	return IntType_S;
        case Variant.LONG			:	return LongType_S;
        case Variant.FLOAT			:	return FloatType_S;
        case Variant.DOUBLE			:	return DoubleType_S;
        case Variant.BIGDECIMAL		:	return BigDecimalType_S;
        case Variant.BOOLEAN			:	return BooleanType_S;
        case Variant.INPUTSTREAM		:	return InputStreamType_S;
        case Variant.DATE			:	return DateType_S;
        case Variant.TIME			:	return TimeType_S;
        case Variant.TIMESTAMP		:	return TimestampType_S;
        case Variant.STRING			:	return StringType_S;
        case Variant.OBJECT			:	return ObjectType_S;
        case Variant.BYTE_ARRAY		:	return ByteArrayType_S;
        }
        // Codes without a case fall through to UNKNOWN, e.g. 8, 9 or anything above 18.
        return UnknownType_S;
    }
   
}
