/*
 * Walks s between occurrences of the delimiter, skipping its full length each time; each piece
 * lands in a local variable and nothing is returned.
 */
package com.ralbefen.common.util;

public class MyStringTokenizer {
	public static void mySimpleTokenizer( String s, String delimiter ) {
		
		int p,q;	// 검색위치 센티넬.
		String token = null;
		p = 0;
		if ( ( q = s.indexOf(delimiter) ) < 0 ) {
			token = s;
		} else {
			while ( q >= 0 ) {
				token = s.substring( p, q );
				p = q + delimiter.length();
				q = s.indexOf(delimiter, p );
				if ( q == -1 ) {
					token = s.substring( p, s.length() );
				}
			}
		}
		
	}
}
