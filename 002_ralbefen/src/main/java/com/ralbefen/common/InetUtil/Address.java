package com.ralbefen.common.InetUtil;

import java.util.StringTokenizer;

/**
 * "Nick Name" &lt;user@mail.example&gt;
 * 형태의 E-mail address를 관리하는 클래스
 */
public class Address {
	protected String nickname;
	protected String username;
	protected String hostname;
	protected String addr;
	protected boolean isValid;

	/**
	 * 기본 생성자
	 */
	public Address() {
	}

	/**
	 * 이메일 주소를 set하는 생성자
	 * @param str E-mail 주소
	 */
	public Address(String str) {
		parse(str);
	}

	/**
	 * 보낸이의 닉네임을 반환 
	 * @return String 보낸이의 이름
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @return String 보낸이의 E-mail 아이디
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return String 이메일 주소의 도메인(@ 뒤의 부분)
	 */
	public String getDomain() {
		return hostname;
	}

	/**
	 * user@mail.example 에서 mail host를 반환<br>
	 * mail.example 를 반환
	 *
	 * @return String 이메일 주소의 도메인(@ 뒤의 부분)
	 */
	public String getMailHost() {
		return hostname;
	}	

	/**
	 * E-mail 주소를 반환
	 * @return String E-mail 주소
	 */
	public final String getAddress() {
		return addr;
	}

	/**
	 * E-mail 주소에 보낸이의 이름이 붙은 주소를 반환
	 * @return String E-mail 주소
	 */
	public final String getFullAddress() {
		// Without a nickname, the stored addr is used. With one, the address is rebuilt from
		// username and hostname.
		if(nickname == null) return "<"+getAddress()+">";
		else return "\""+nickname+"\" <"+username+"@"+hostname+">";
	}

	/**
	 * 보낸이의 이름을 헤더 인코딩한 전체 이메일 주소를 반환
	 *
	 * @return String 보낸이의 이름이 인코딩된 이메일 주소
	 */
	public final String getEncodedFullAddress() {
		if(nickname == null) return "<"+getAddress()+">";
		else return "\""+EnDec.encodeHeader(nickname)+"\" <"+username+"@"+hostname+">";
	}

	/**
	 * E-mail 주소를 "Nick Name" &lt;user@mail.example&gt;
	 * 형식에서 user@mail.example 값만을 얻어온다
	 * @param str E-mail
	 */
	public void set(String str) {
		parse(str);
	}

	/**
	 * 보낸이의 이름을 set한다
	 * @param str 보낸이 명
	 */
	public void setNickname(String str) {
		nickname = str;
	}

	/**
	 * 문자열로 전달된 E-mail 주소를 파싱한다
	 * @param str E-mail 주소
	 * @return 파싱한 결과를 반환
	 */
	public String parse(String str) {
		// A null str throws NullPointerException. Fields are not cleared first, so on a reused
		// object a nickname from an earlier parse stays when the new string has no quotes.
		String tempstr = str;
		int pos;
		// e-mail Address: username@hostname
		// e-mail format: "nickname"<username@domain>
		if((pos = str.indexOf('"')) != -1) {
			int pos_next;
			// An unmatched quote stores the raw input as addr and marks it invalid. The nickname
			// keeps its earlier value.
			if((pos_next = str.indexOf('"',pos+1)) == -1) { addr = str; isValid = false; return str; }
			nickname = new String((str.substring(pos+1,pos_next)).trim());
		}
		if((pos = str.indexOf('<')) != -1) {
			int pos_next;
			if((pos_next = str.indexOf('>',pos+1)) == -1) { addr = str; isValid = false; return str; }
			tempstr = (str.substring(pos+1,pos_next)).trim();
			// get username
			if((pos = tempstr.indexOf('@')) == -1) { addr = str; isValid = false; return str; }
			username = new String((tempstr.substring(0,pos)).trim());
			// get hostname
			hostname = new String((tempstr.substring(pos+1,tempstr.length())).trim());
		}
		// username@hostname (no angle brackets)
		else {
			// Without brackets, the whole string is split at the first '@'.
			if((pos = tempstr.indexOf('@')) == -1) { addr = str; isValid = false; return str; }
			// get username
			username = new String((tempstr.substring(0,pos)).trim());
			// get hostname
			hostname = new String((tempstr.substring(pos+1,tempstr.length())).trim());
		}
		addr = username+"@"+hostname;
		isValid = checkAddress(addr);
		return addr;
	}

	/**
	 * 잘못된 이메일 Address인지 판단한다
	 * @return E-mail 주소가 유효한 주소인지 여부
	 */
	public boolean isValidAddress() { return isValid; }

	/**
	 * E-mail 주소가 유효한지 체크하는 메소드
	 * 컴마가 포함된 주소(여러개의 E-mail 주소를 컴마로 구분하여 넣은 주소 등)와
	 * '.' 또는 '@'가 없는 주소는 유효하지 않다
	 *
	 * @param addr 체크할 이메일 주소
	 * @return boolean 유효한지 유무
	 */
	public static boolean checkAddress(String addr) {
		int pos=0;

		// Only the presence of each character is checked, not its position. A comma rejects lists
		// of several addresses.
		if(addr.indexOf(',') != -1) return false;
		if(addr.indexOf('.') == -1) return false;
		if(addr.indexOf('@') == -1) return false;
		else return true;
	}

	/**
	 * Address객체를 "Nick Name" &lt;user@mail.example&gt; 형식으로 변환
	 * @return String E-mail 주소
	 */
	@Override
	public String toString() {
		return getFullAddress();
	}

	/**
	 * 구분자로 구분이 되어있는 simple이나 complex한 E-mail의 집합을 Address객체의 배열로 만들어 반환한다
	 * @param s E-mail Address string
	 * @param delim 구분자
	 * @return array of address
	 */
	public static Address[] splitAddress(String s, String delim) {
		StringTokenizer st = new StringTokenizer(s, delim);
		Address[] addr = new Address[st.countTokens()];
		for (int i=0; i<addr.length; i++)
			addr[i] = new Address(st.nextToken());
		return addr;
	}
}
