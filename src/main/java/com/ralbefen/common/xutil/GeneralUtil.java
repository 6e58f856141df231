package com.ralbefen.common.xutil;

import com.ralbefen.common.InetUtil.BASE64Decoder;
import com.ralbefen.common.InetUtil.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class GeneralUtil
{
	public static boolean DEBUG = true;
/**
 * 
 * String 형태의 Hash Code를 Object 형태로 반환
 * Ex> String s = "rO0ABXNyABBqYXZhLnV0aWwuSGFzaHRhYmxlE7sPJSEq5LgDAAJGAApsb2FkRmFjdG9ySQAJdGhyZXNo"
 *		+ "b2xkeHA/QAAAAAAAAHcEAAAAAHg=";
 *
 * s 는 java.util.Hashtable() 이다.
 *
 * @param str : Hash Code
 * @return Object : 객체
 * @exception java.lang.Exception : 변환할 수 없습니다.
 * @see  com.ralbefen.common.InetUtil.BASE64Decoder, objectToString()
 *
 */
	public static Object stringToObject(String str) throws Exception
	{
		// BASE64 로 Decoding을 한다.
		BASE64Decoder dec = new BASE64Decoder();
		ByteArrayInputStream bIn = new ByteArrayInputStream(dec.decodeBuffer(str));
		// 디코딩된 객체를 스트림에서 읽어들인다.
		ObjectInputStream  oi = new ObjectInputStream(bIn);
		// 변환
		return oi.readObject();
	}


/**
 * Object 형태의 데이터를 String 형태의 HashCode로 반환한다.<br><br>
 * Object to 문자열 형태의 해쉬코드<br><br>
 *
 * @param obj : Hash Code
 * @return String : 스트링
 * @exception java.lang.Exception : 변환할 수 없습니다.
 * @see com.ralbefen.common.InetUtil.BASE64Encoder, stringToObject()
 *
 */
	public static String objectToString(Object obj) throws Exception
	{
		// 직렬화 수행
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream( b );
		out.writeObject( obj );
		// BASE64로 Encoding을 한다.
		BASE64Encoder enc = new BASE64Encoder();
		String str = enc.encodeBuffer(b.toByteArray());

		return str;
	}


/**
 * 벡터를 배열로 만든다 <br><br>
 *
 * @param v : 벡터
 * @return 벡터 데이터를 가진배열
 *
 */
	public static Object[] vectorToArray(Vector v){
		int size = v.size();
		Object[] objects = new Object[size];
		for (int i = 0; i < size; i++) {
			objects[i] = v.get(i);
		}
		return objects;
	}


/**
 * 문자열을 주어진 구분자를 기준으로 나눈다. <br><br>
 *
 * @param  source : 문자열, divChar : 구분자
 * @return 나누어진 문자열 리스트
 *
 */
	public static String[] parsing(String source, String divChar)
	{
		int count = 0;
		int i 	  = 0;
		if (divChar == null | divChar=="")
			return null;
		StringTokenizer sToken = new StringTokenizer( source, divChar, false );
		String[] ret = new String[sToken.countTokens()];

		for( i=0; sToken.hasMoreTokens(); i++ )
		{
			ret[i] = sToken.nextToken().trim();
		}
		return ret;
	}

	// Random 생성
	private static	SimpleDateFormat simpleFormMakeKey	= new SimpleDateFormat("yyyyMMddHHmmss");
	private static	DecimalFormat	decimalFormMakeKey	= new DecimalFormat("000000");
	private static 	Random rand							= new Random();

/**
 * 고유의 키값을 만든다.<br><br>
 *
 * @return 고유의 키 값
 *
 */
	public static String getUniqueKey()
	{
		Date date = new Date();
		return simpleFormMakeKey.format(date) +
				decimalFormMakeKey.format(Math.round(Math.random()*1000000));
	}

	/**
	 * 생성된 키에 중복된것이 있는지 확인하기 위한 테스트 <br><br>
	 *
	 */
	public static void main(String[] args){
		int i = 10000;
		System.err.println(GeneralUtil.getUniqueKey());
                String[] key = new String[10000];
		while( i-- > 0 )
		{
			key[i] = GeneralUtil.getUniqueKey();
		}
		while(i++ < 100)
			System.err.println(key[i]);
		System.err.println(GeneralUtil.getUniqueKey());
	}
}
