package com.ralbefen.common.Interface;

import java.util.Map;

/**
 * Runnable example of the call order: build the client, add DTOs, execute, close, then read the
 * result by send serial number.
 */
public class SampleApi {

	public SampleApi() {
	}

	public static void main(String args[]) {
		try {
			AcceptClient acceptClient = new AcceptClient( // 생성자 호출
							"com.ibm.db2.jcc.DB2Driver", // driver명
							"jdbc:db2://db.example:50000/wiseu", // jdbcUrl
							"db2admin", // db 아이디
							"<DB_PASSWORD>" // db 비밀번호
					);
			AcceptDto acceptDto = new AcceptDto( // dto 생성자 호출 (보낼 데이터 생성)
							1, // DB정보번호
							"받는사람ID", // 수신자 ID
							"M", // 발송유형
							"발송일련번호", // 발송일련번호
							"발송요청자ID", // 발송요청자 ID
							"요청일자", // 발송 요청일자
							"요청시간", // 발송요청시간
							"D", // 발송시점
							"받는사람이름", // 수신자 이름
							"받는사람email/sms", // 수신자 email/sms
							"발신자이름", // 발송자 이름
							"발신자email/sms", // 발송자 email/sms
							"메일제목", // 메일 제목
							"발신내용" // 발신 내용
							);

			acceptClient.addDto(acceptDto); // 만들어진 데이터 추가
			System.out.println(acceptClient.execute());
			acceptClient.close(); // 커넥션을 닫는다.
			// The serial string here must match the one given to AcceptDto, since the result is
			// looked up by it.
			Map<String, String> result = acceptClient.getSendResult("발송일련번호", 10); // db에서 결과값을
																	// 가져오는
																	// 메소드
			System.out.println(result.get("SEND_FG"));
			System.out.println(result.get("SEND_CD"));
			System.out.println(result.get("ERR_MSG"));
		} catch (Exception exception) {
			// Any failure only prints a stack trace, and main still returns normally.
			exception.printStackTrace();
		}
	}
}
