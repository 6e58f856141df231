/*
 * Writes a program banner and a hard-coded change history to a log4j logger at info level. Every
 * output path ends in the shared static logger: tn logs a line as given, td and tu log an entry
 * heading with a fixed bracketed tag appended, and pn breaks text into indented lines of at most
 * COLUMN characters. main either logs only the version line, when given the single argument VER,
 * or logs the banner and then every history entry in the order the calls appear.
 */
package com.ralbefen.common;

import org.apache.log4j.Logger;

public class History {
	/**
	 * One static logger for the whole class; every method writes at info level, so nothing shows
	 * unless info is enabled for this logger's category.
	 */
	static Logger logger = Logger.getLogger(History.class);
	/**
	 * print할 때 한 라인에서 몇개의 문자를 출력할 것인지 결정하는 상수
	 */
	private static final int COLUMN = 70;
	
	
	/**
	 * 로그에 문자열을 출력한다.
	 * @param strMsg
	 */
	public static void tn(String strMsg) {
		logger.info(strMsg);
	}
	
	/**
	 * strDate에 디버깅이라는 문자열을 덧붙여서 로그에 출력
	 * @param strDate
	 */
	public static void td(String strDate) {
		// Produces the heading line of a history entry; it differs from tu only in the appended
		// tag.
		logger.info(strDate + " [DEBUGGING]");
	}
	
	/**
	 * strDate에 업그레이드라는 문자열을 덧붙여서 로그에 출력
	 * @param strDate
	 */
	public static void tu(String strDate) {
		logger.info(strDate + " [UPGRADE]");
	}
	
	/**
	 * 지정된 문자열을 COLUMN 글자씩 나누어 들여쓰기한 여러 줄로 출력한다.
	 * @param strMsg
	 */
	public static void pn(String strMsg) {
		// Splits by char count, not display width, into iShare full chunks plus a remainder; e.g.
		// 150 characters give iShare 2 and iRest 10, so lines of 70, 70 and 10.
		int iLength = strMsg.length();
		int iShare = iLength/COLUMN;
		int iRest = iLength % COLUMN;

		int i = 0;
		// Chunk i covers [i*COLUMN, (i+1)*COLUMN), which never passes the end because i < iShare;
		// each line gets the same 11-space indent.
		for(i=0; i<iShare; i++)
			logger.info("           " + strMsg.substring(i*COLUMN, i*COLUMN+COLUMN));
		// Only a nonzero remainder gets its own line, so exactly 140 characters yield two lines
		// and an empty string logs nothing.
		if(iRest > 0)
			logger.info("           " + strMsg.substring(iLength - iRest));
	}
	
	/** 
	 * 저장소 제목과 발행처, 사용목적 등을 출력한다.
	 */
	public static void title() {	
	   // The leading empty line separates the banner from earlier log output, and version() places
	   // its line inside the two border rules.
	   tn("");
	   tn("===========================================================================");
	   tn("  Acme Co.,Ltd. All right reserved.                                        "); 
	   tn("                                                                           ");
	   tn("  ICP(Integrated Communication Platform)                                   ");
	   tn("                                                                           ");
	   version();
	   tn("===========================================================================");
	}

	/**
	 * 프로그램의 라이센스명과 버전을 출력
	 * 
	 * @param title
	 *            프로그램 이름
	 */
	public static void title(String title) {
		// Logs through the logger directly with its own fixed version text, so it shares no output
		// with version() and only the given title varies.
		logger.info("");
		logger.info("===========================================================================");
		logger.info("  Acme Corp. All right reserved.");
		logger.info("");
		logger.info("  " + title);
		logger.info("");
		logger.info("  Ver: 8.0.0");
		logger.info("===========================================================================");
	}

	public static void version() {
	   tn("  foundation.jar Ver: 3.1.8");
	}
	
	/**
	 * 버전과 변경 이력을 출력한다. 인자로 VER를 주면 버전만 출력한다.
	 * @param args
	 */
	public static void main(String[] args) {
		// Matches only when exactly one argument is given; trimming and the case-insensitive
		// compare let " ver " qualify, while any other argument list falls through to the full
		// history.
		if( 1 == args.length && args[0].trim().equalsIgnoreCase("VER") ) {
			version();
			return;
		}
		
		title();

		// Each entry is a td or tu heading followed by pn lines, logged in the order written here
		// rather than sorted by date.
		td("2003/05/22");
		pn("버전 : 3.1.8");
		pn("sql에 From To 클래스들 등록");
		pn("발송 에러메세지 디비 업로드를 위해 Sprintf 수정");

		td("2002/09/11");
		pn("버전 : 3.1.7");
		pn("AppendFile 클래스에서 .af 파일을 복구할 때 파일 포인터를 맨 끝으로 이동시키지 않는 버그(복구시에만 문제를 일으킴) 수정.");
		
		tu("2002/08/13");
		pn("버전 : 3.1.6");
		pn("com.imas.foundation.util.AppendFile.read() 메소드 내부 로직에서 파일의 전체 크기를 얻는 부분을 제거하였다.");

		td("2002/07/18");
		pn("버전 : 3.1.5");
		pn("버그내용 : DateUtil에서 addTime메소드 사용시 인자로 지정되는 <증가시킬 시간> 값이 크면(예;28일) 잘못된 일시를 반환하는 버그가 있다.");
		pn("원인 : 증가시킬 시간을 millisecond 형식으로 변환하여 int형 변수에 담을 때, 값이 너무 크면 int형 변수가 담을 수 있는 최대 크기를 초과하여 잘못된 값이 들어간다.");
		pn("해결 : 변수 타입을 int에서 long으로 바꾸었다.");
		
		tu("2002/07/04");
		pn("버전 : 3.1.4");
		pn("iResultSet에 getClobString(int index), getClobString(String name) 메소드를 추가하여 CLOB 객체를 String으로 반환하도록 하였다. (현재 윈도우 OS와 Oracle DBMS에 대하여 테스트됨)");
		pn("iDriverManager에 getConnection(String _sDriver, String strUrl, String strUser, String strPassword, String strCodec) 메소드를 추가하였다.");
		
		tu("2002/04/16");
		pn("버전 : 3.1.3");
		pn("com.imas.foundation.util.AppendFile 클래스 추가");
		
		td("2003/02/25");
		pn("버전 : 3.1.2");
		pn("com.imas.foundation.util.DateUtil의 메소드들에 synchronized를 추가하였다.");
		pn("DateUtil 클래스에서 사용하는 java.text.SimpleDateFormat이 thread-safe가 아닌 것으로 확인되었다.(http://forum.java.sun.com Bug Id: 4228335)");
		pn("이에 따라 DateUtil 클래스에서 자체적으로 동기화시켜주기 위하여 synchronized를 추가하게 되었다.");
		
		tu("2002/01/25");
		pn("com.imas.foundation.util.LimitSpoolFile 클래스 추가   3.1.1");

		td("2001/11/29");
		pn("InetUtil.RFC822 수정.. Unique한 값이 나오도록...  3.0.7");
		
		td("2001/09/12");
		pn("util.LogUploader 수정.. BAD파일에 Query가 아니라 원본 로그를 남기도록 수정  3.0.7");
		
		td("2001/07/24");
		pn("util.LogUploader 수정.. buf파일이 이미 존재할 경우 Log가 올라가지 않는 문제를 수정  3.0.6");

		tu("2001/07/10");
		pn("com.imas.sql.iConnection에서 public iCodec getCodec() 메소드가 추가되었다. 생성자에서 설정한 코덱 객체를 리턴한다.");
		
		td("2001/07/09");
		pn("iDriverManager.getConnection()에서 Exception 발생시 상위로 전달하도록 수정");
		pn("DB 접속에 문제가 있을때 콘솔에서 표시되고 상위로 전달이 되지 않아서 로그에 세부 사항을 남기짖 못하는 문제 처리");
		
		tu("2001/06/19");
		pn("MailBody2에서 subject, from, to를 BASE64로 인코딩 charset을 환경 설정에서 지정한 값 사용(수정: EnDec.java)");
		
		tu("2001/06/18");
		pn("일본에서 사용할 com.imas.foundation.sql.iCodec_Shift_JIS 추가");

		tu("2001/06/18");
		pn("com.imas.foundation.sql.iCodec_KSC8859 추가");
		pn("(가나은행 작업자 홍길동 과장님이 추가) OS는 영문 AIX, DB는 한글 Oracle");
		
		tu("2001/06/15");
		pn("시간 보정 기능이 있는 타이머 추가(com.imas.foundation.util.RevisionTimed.jar와 RevisionTimer.java)");
		pn("타이머가 10, 20, 30, 40, 50초에서 시작하고 늦려지면 보정을 함");

		tu("2001/07/05");
		pn("다라은행을 위해서... com.imas.foundation.sql.iDriverManager에 getconnection2 메서드 추가");
		
	}
}
