/*
 * Pads or cuts a string to a fixed length in bytes of its default-charset encoding. A positive
 * length fills on the left, a negative one fills on the right, and the number overloads convert to
 * a string first.
 */
package com.ralbefen.common.util;

/**
 * 스트링을 지정된 길이와 방향에 따라 출력
 */
public class Sprintf
{

    public static String format( String value, int length, char fill ){
        boolean bDirection = true;     // 5 : 오른쪽정렬, -5 : 왼쪽정렬
        if( length < 0 ){
            bDirection = false;
            length = Math.abs(length);
        }

        byte[]    byValue = value.getBytes();
        byte[]  byRtn = null;

        if( length == byValue.length ){     // 같으면 그대로 반환
            return value;
        }else if( length > byValue.length ){// byValue 가 작다면 길이를 ( ) 만큼 추가
            byRtn = new byte[length];

            if( bDirection ) {
                int iSpace = length - byValue.length;
                for( int i=0; i<iSpace; i++ ){
                    // (byte)fill keeps only the low 8 bits of the fill character.
                    byRtn[i] = (byte)fill;
                }
                // For "123" with length 5 and fill '0', two fill bytes come first, giving "00123".
                System.arraycopy( byValue, 0, byRtn, iSpace, byValue.length );
            } else {
                System.arraycopy( byValue, 0, byRtn, 0, byValue.length );
                for( int i=byValue.length; i<length; i++ ){
                    byRtn[i] = (byte)fill;
                }
            }
        }else if( length < byValue.length ){
            // Keeps the first length bytes. Bytes with the high bit set are counted as parts of
            // multi-byte characters.
            byRtn = new byte[length];
            System.arraycopy( byValue, 0, byRtn, 0, length );
            boolean bOddEven = true; // 맨 끝을 제외한 나머지 데이터가 가변문자인 경우, 이를 확인하여 몇번째에 존재하는가?
            for( int i=0; i<length; i++ ){
                if( byRtn[i] < 0 ){
                    bOddEven = !bOddEven;  // 가변문자의 첫번째 바이트가 나오면 True, 두번째 바이트가 나오면 False
                }
            }
            
            // An odd count means the cut split a two-byte character, so its stray first byte
            // becomes a space.
            if( !bOddEven ){ // 맨 끝에 whitespace 대체
                byRtn[length-1] = 0x20;
            }
        }

        return new String( byRtn );
    }

    /**
     * 초기값 Character -> ' '
     */
    public static String format( String value, int length ){
        return format( value, length, ' ' );
    }

    /**
     * 추가로직
     */
    public static String format( int value, int length ){
        return format(String.valueOf(value), length, ' ');
    }

    public static String format( int value, int length, char fill ){
        return format(String.valueOf(value), length, fill);
    }

    public static String format( long value, int length ) {
        return format(String.valueOf(value), length, ' ');
    }

    public static String format( long value, int length, char fill ){
        return format(String.valueOf(value), length, fill);
    }

    // Main
    public static void main( String[] args ) {
        // Prints [0000000123], which is 123 padded on the left to 10 bytes with zeros.
        System.out.println("123, 5 =>["+Sprintf.format(123, 10, '0')+"]");
    }

}
