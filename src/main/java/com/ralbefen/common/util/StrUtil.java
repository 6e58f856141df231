package com.ralbefen.common.util;

import java.io.File;
import java.util.StringTokenizer;

/**
 * 스트링 관련 유틸리티 클래스
 */
public class StrUtil
{

    /**
     * delim의 값을 기준으로 strObj를 분할하여 문자열 배열로 리턴<br/>
     *
     * @param strObj String: 분할할 문자열
     * @param token String: 분할 기준인 delim의 값
     * @return String[]: 분할된 문자열들의 배열
     */
    final public static String[] divideString( String strObj, String token ) {
        // Every character of token is a delimiter, and runs of delimiters yield no extra entries.
        // Each piece is trimmed, so "a, ,b" with "," gives "a", "", "b".
        StringTokenizer st = new StringTokenizer( strObj, token );
        int num = st.countTokens();
        String[] s = new String[num];
        for( int i = 0; i < num; i++ ){
            s[i] = (st.nextToken()).trim();
        }
        return s;
    }

    /**
     * 스트링의 오른쪽(뒤쪽) white space를 모두 없앰<br/>
     *
     * @param strObj String: 문자열 객체
     * @return String: right trim한 문자열
     */
    final public static String trimTail( String strObj ) {
        if( isEmptyString(strObj) )
            return "";

        int i = strObj.length() - 1;
        // Any char up to ' ', control characters included, counts as white space.
        while( i >= 0 && strObj.charAt(i) <= ' ' ){
            i--;
        }

        if(i+1 == strObj.length()) return strObj;
        else  return strObj.substring( 0, i+1 );
    }

    /**
     * 문자열을 지정된 바이트 길이로 자름.
     *
     * @param strObj       원본 문자열
     * @param iByteMaxSize 자르고자 하는 크기.
     */
    final public static String truncate( String strObj, int iByteMaxSize ) {
        // Chars whose high byte is zero count as one byte and all others as two. When the limit is
        // exceeded, characters are dropped until three bytes are free for "...", so ("abcdef", 5)
        // gives "ab...".
        int iByteLen = 0;

        int strLen = strObj.length();

        // Limits under 4 return only a prefix of "...".
        if( iByteMaxSize < 4 )
            return "...".substring( 0, iByteMaxSize );

        for( int i = 0; i < strLen; i++ ){
            iByteLen += ( (strObj.charAt(i) & 0xff00) == 0 ) ? 1 : 2;

            if( iByteLen > iByteMaxSize ){    // 최대 바이트 수를 넘는다
                while( iByteLen > ( iByteMaxSize - 3 ) ){
                    iByteLen -= ( (strObj.charAt(i) & 0xff00) == 0 ) ? 1 : 2;
                    i--;
                }
                return strObj.substring( 0, i + 1 ) + "...";
            }

        }
        return strObj;
    }

    /**
     * String이 white space(<= ' ')로만 이루어진 확인<br/>
     *
     * @param strObj String: 문자열 객체
     * @return boolean: white space(<= ' ') 문자로만 이루어졌으면 true, 아니면 false
     */
    final public static boolean isEmptyString( String strObj ) {
        // null, "" and strings made only of chars up to ' ' all count as empty.
        int i;

        if( strObj == null )
            return true;

        i = 0;

        int n = strObj.length();

        while( i < n && strObj.charAt(i) <= ' ' ){
            i++;
        }
        if( i == n ) {
            return true;
        }
        return false;
    }

    /**
     * strObj의 값이 white space로만 이루어졌다면, 빈 문자열을 생성하여 리턴. <br/>
     *
     * @param strObj String 문자열 객체
     * @return String: 빈 문자열 또는 trim한 strObj
     */
    final public static String toEmptyString( String strObj ) {

        return ( isEmptyString(strObj) ) ? "" : strObj.trim();
    }

    /**
     * strObj의 값이 empty string이면 strDefault를 리턴.<br/>
     *
     * @param strObj     String: 문자열 객체
     * @param strDefault String: 빈문자열이면 리턴할 strDefault
     * @return String: strDefault 또는 trim한 strObj
     */
    final public static String toEmptyString( String strObj, String strDefault ) {
        return ( isEmptyString(strObj) ) ? strDefault : strObj.trim();
    }

    /**
     * White space가 아닌 문자로만 문자열을 리턴
     */
    final public static String toCompactString( String strObj ) {
        if( strObj == null )
            return strObj;

        StringBuffer sb = new StringBuffer( strObj.length() );
        int n = strObj.length();
        for( int i = 0; i < n; i++ ){
            if( strObj.charAt(i) > ' ' ) {
                sb.append( strObj.charAt(i) );
            }
        }
        return sb.toString();
    }

    /**
     * 왼쪽을 fillChar로 채운다. 오른쪽정렬
     */
    final public static String fixedString( char fillChar, int getLength, String orgString ) {
        // Never shortens: a longer orgString comes back unchanged. Length counts chars, not bytes.
        if( getLength <= orgString.length() ) {
            return orgString;
        }

        StringBuffer sb = new StringBuffer( getLength );
        int i = getLength - orgString.length();
        while( i > 0 ) {
            sb.append( fillChar );
            i--;
        }

        return sb.append( orgString ).toString();
    }

    /**
     * 디렉토리명(path+filename)의 전달받은 디렉토리명이 '\' 또는 '/'로 끝나지 않았으면 끝에 추가해서 return.
     */
    static public String toDirString( String strDir ) {
        String str = toEmptyString(strDir);

        // toEmptyString returns the literal "" for blank input, so the identity test matches that
        // case.
        if( str.endsWith("\\") || str.endsWith("/") || str=="" || str.endsWith(":") ){
            return str;
        }else
            return ( str+File.separator );
    }

    /**
     * 문자열내에 일치하는 문자열을 변경한다. <br/>
     */
    static public String replace( String strSrc, String strOld, String strNew ) {

        String temp_str;
        int i, ii;

        // A blank strOld or strNew returns strSrc unchanged, so this cannot replace with an empty
        // or blank string.
        if( isEmptyString(strSrc) ) {
            return "";
        } else if( isEmptyString(strOld) ) {
            return strSrc;
        } else if( isEmptyString(strNew) ) {
            return strSrc;
        }

        StringBuffer temp_str2 = new StringBuffer();
        while(true){
            // Scans only the text after each replacement, so inserted text is never matched again:
            // ("azbzg", "az", "cdef") gives "cdefbzg".
            i = strSrc.indexOf( strOld );
            if( i == -1 ) {
                break;
            }
            temp_str2.append(strSrc.substring( 0, i )).append(strNew);

            ii = strSrc.length();
            if( ii > 0 ) {
                try {
                    strSrc = strSrc.substring( i + strOld.length(), ii );
                } catch( Exception e ) {
                    strSrc = "";
                };
            } else {
                strSrc = "";
            }
        }

        temp_str2.append(strSrc);

        temp_str = temp_str2.toString();
        return temp_str;
    }

    /**
     * 문자열내에 일치하는 문자열을 변경한다. <br/>
     */
    static public String replace2( String str, String c, String c2 ) {

        String temp_str;
        int i, ii;

        if( isEmptyString(str) ) {
            return "";
        } else if( isEmptyString(c) ) {
            return str;
        } else if( isEmptyString(c2) ) {
            return str;
        }

        temp_str = "";
        String temp_str2 = str;
        while(true){
            i = temp_str2.indexOf( c );
            if( i == -1 ) {
                break;
            }
            temp_str += temp_str2.substring( 0, i );
            temp_str += c2;
            ii = temp_str2.length();
            if( ii > 0 ) {
                try {
                    temp_str2 = temp_str2.substring( i + c.length(), ii );
                } catch( Exception e ) {
                    temp_str2 = "";
                };
            } else {
                temp_str2 = "";
            }
        }

        // An empty result means nothing matched, since each match appends a non-blank c2.
        if( temp_str.length() == 0 ) {
            temp_str = str;
        } else {
            temp_str += temp_str2;
        }
        return temp_str;
    }

    /**
     * 첫 인수 strSrc에서, 두번째 인수에서 지정한 문자들을 세번째 인수로 바꾸는 함수.
     */
    static public String replaceChars( String strSrc, String strChars, char chNew ) {
        // null or empty strChars returns strSrc unchanged.
        if( strSrc == null || strChars == null || strChars.length() == 0 ) {
            return strSrc;
        }
        StringBuffer sb = new StringBuffer( strSrc.length() );
        int n = strSrc.length();
        for( int i = 0; i < n; i++ ){
            if( strChars.indexOf( strSrc.charAt(i) ) > -1 ) {
                sb.append( chNew );
            } else {
                sb.append( strSrc.charAt(i) );
            }
        }
        return sb.toString();
    }

    /**
     * 뒤쪽화이트 스페이스 지우기
     */
    static public String rTrim( String str ) {
        // \s matches only [ \t\n\x0B\f\r], a narrower set than trimTail removes. A null argument
        // throws.
        return str.replaceAll( "\\s+$", "" );
    }

    /**
     * 앞쪽 화이트 스페이스 지우기
     */
    static public String lTrim( String str ) {
        return str.replaceAll( "^\\s+", "" );
    }


    public static void main( String[] args ) {
        System.out.println( StrUtil.replace( "azbzg", "az", "cdef" ));
    }

}
