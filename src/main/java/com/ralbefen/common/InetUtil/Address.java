package com.ralbefen.common.InetUtil;

import java.util.StringTokenizer;

/**
 * E-mail 주소를 파싱하여 저장하는 클래스.
 */
public class Address {
	/**
	 * Fields start null and isValid starts false, so an Address from the no-argument constructor
	 * reports invalid until set or parse runs.
	 */
	protected String hostname;
	protected String username;
	protected String nickname;
	protected String addr;
	
	protected boolean isValid;

	/**
	 * 생성자.
	 */
	public Address() {}
	
	/**
	 * 생성자.
	 * @param str 
	 *   "user@host" 또는 
	 *   "\"닉네임\" <user@host>" 또는
	 *   "\"=?charset?B?...?=\" <user@host>" 형식의 스트링.
	 */
	public Address(String str) {
		parse(str);
	}

	/**
	 * 멤버 변수 닉네임을 반환하는 메소드.
	 * @return 닉네임
	 */
	public String getNickname() {return nickname; }

	/**
	 * 멤버 변수 username을 반환하는 메소드.
	 * @return username
	 */
	public String getUsername() {return username; }

	/**
	 * E-mail 주소에서 '@' 뒤의 호스트 부분을 반환하는 메소드.
	 * @return 도메인
	 */
	public String getDomain() { return hostname; }

	public String getMailHost() { return hostname; }

	/**
	 * @return  user@host 형식의 주소.
	 */
	public final String getAddress() { return addr; }
	
	/**
	 * @return  "닉네임" <user@host> 형식의 주소.
	 */
	public final String getFullAddress() { 
		if(nickname == null)
			return new StringBuilder("<").append(getAddress()).append(">").toString();

		return new StringBuilder("\"").append(nickname).append("\"")
			.append(" <").append(username).append("@").append(hostname).append(">").toString();
	}

	/**
	 * @return  "=?EUC-KR?B?...?=" <user@host> 형식의 encode된 주소.
	 */
	public final String getEncodedFullAddress() { 
		if(nickname == null)
			return new StringBuilder("<").append(getAddress()).append(">").toString();

		return new StringBuilder("\"").append(EnDec.encodeHeader(nickname)).append("\"")
			.append(" <").append(username).append("@").append(hostname).append(">").toString();
	}
	
	/**
	 * address string을 parsing하기 위한 메소드.
	 * @param str "user@host" 또는 "닉네임 <user@host>" 형식의 스트링.
	 */
	public void set(String str) {
		parse(str);
	}
	
	/**
	 * 멤버변수 nickname의 값을 설정.
	 * @param str 닉네임
	 */
	public void setNickname(String str) {
		nickname = str;
	}
	
	/**
	 * 스트링으로부터 이름과 주소를 파싱하는 메소드.
	 * @param str 정제되지 않는 이메일주소
	 * @return user@host 형식의 주소. 파싱에 실패하면 입력 문자열.
	 */
	public String parse(String str) {

		int pos;
		int pos_next;
		String tempstr = str;
		nickname = null;
		// The nickname is the trimmed text between the first two double quotes; an unclosed quote
		// stops parsing and stores the raw input as addr.
		if( (pos = str.indexOf('\"')) != -1 ) {
			if( (pos_next = str.indexOf('\"', pos+1)) == -1 ) {		// 닫는 ' " ' 없음.
				addr = str;
				isValid = false;
				return str;
			} else {
				nickname =  new String(str.substring(pos+1, pos_next).trim());
			}
		}
		
		// With angle brackets, only the text between the first '<' and the next '>' is split at
		// its first '@'; "\"nick\" <user@host>" yields nickname nick and addr user@host.
		if( (pos = str.indexOf('<')) != -1 ) {
			if( (pos_next = str.indexOf('>', pos+1)) == -1 ) {		// ' > ' 없음.
				addr = str;
				isValid = false;
				return str;
			} else {
				tempstr = str.substring(pos+1, pos_next).trim();
			}
			if( (pos = tempstr.indexOf('@')) == -1 ) {		// 주소에 '@' 없음.
				addr = str;
				isValid = false;
				return str;
			} else {
				username = new String(tempstr.substring(0, pos).trim());
				hostname = new String(tempstr.substring(pos+1, tempstr.length()).trim());
				addr = new StringBuilder(username).append("@").append(hostname).toString();
			}

			
		} else {
			// '<' 가 없으면 문자열 전체를 주소로 본다.
 			if( (pos = tempstr.indexOf('@')) == -1 ) {
 					addr = str;
 					isValid = false;
 					return str;
			}
			username = new String(tempstr.substring(0, pos).trim());
			hostname = new String(tempstr.substring(pos+1, tempstr.length()).trim());
		}
		// The failure paths above return early with isValid false and addr set to the raw input,
		// so getAddress then returns the input unchanged.
		addr = new StringBuilder(username).append("@").append(hostname).toString();

		isValid = checkAddress(addr);	// (',', '.', '@' 체크)
		
		return addr;
	}

	public boolean isValidAddress() {return isValid;}

	/**
	 * Checks the whole string, not its parts: "user@host" is rejected for lacking a dot, while a
	 * dot only in the user part is enough to pass.
	 */
	public static boolean checkAddress(String addr) {

		int pos = 0;
		
		// 콤마가 들어온 주소는 막는다.
		if (addr.indexOf(',') != -1) return false;

		// 점(.) 없음.
		if( addr.indexOf('.') == -1) {
		 	return false;
		}
		
		// @ 없음.
		if( (pos = addr.indexOf('@')) == -1) {
		 	return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return getFullAddress();
	}
	
	public static Address[] splitAddress(String s, String delim) {
		// StringTokenizer treats each delim character as a separator and drops empty tokens, so
		// "a,,b" with "," gives two entries and an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(s, delim);
		Address[] addr = new Address[st.countTokens()];

		for(int i=0; i<addr.length; i++) {
			addr[i] = new Address(st.nextToken());
		} 
		return addr;
	}

}
