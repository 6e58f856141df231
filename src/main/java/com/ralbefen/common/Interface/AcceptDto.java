package com.ralbefen.common.Interface;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;

import java.sql.SQLException;

/**
 * 즉시발송 접수 1건 (NVREALTIMEACCEPT2 한 행).
 * 첫 인자(SampleApi 주석의 "DB정보번호")는 ECARE_NO 로 저장되며, AcceptClient.getSendResult 가
 * 이 번호와 발송일련번호(SEQ)로 결과를 찾는다. RESULT_SEQ, SEND_FG 는 발송 엔진이 채운다.
 */
public class AcceptDto {
	private static final String INSERT_QUERY = "INSERT INTO NVREALTIMEACCEPT2"
			+ " (ECARE_NO, RECEIVER_ID, CHANNEL, SEQ, REQ_USER_ID, REQ_DT, REQ_TM, SEND_TIMING,"
			+ " RECEIVER_NM, RECEIVER_EMAIL, SENDER_NM, SENDER_EMAIL, SUBJECT, CONTENT)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private int ecareNo;
	private String[] values;

	/**
	 * @param ecareNo		DB정보번호 (ECARE_NO)
	 * @param receiverId	수신자 ID
	 * @param channel		발송유형
	 * @param seq			발송일련번호
	 * @param reqUserId		발송요청자 ID
	 * @param reqDt			발송 요청일자
	 * @param reqTm			발송 요청시간
	 * @param sendTiming	발송시점
	 * @param receiverNm	수신자 이름
	 * @param receiverEmail	수신자 email/sms
	 * @param senderNm		발송자 이름
	 * @param senderEmail	발송자 email/sms
	 * @param subject		메일 제목
	 * @param content		발신 내용
	 */
	public AcceptDto(int ecareNo, String receiverId, String channel, String seq, String reqUserId,
			String reqDt, String reqTm, String sendTiming, String receiverNm, String receiverEmail,
			String senderNm, String senderEmail, String subject, String content) {
		this.ecareNo = ecareNo;
		this.values = new String[] { receiverId, channel, seq, reqUserId, reqDt, reqTm, sendTiming,
				receiverNm, receiverEmail, senderNm, senderEmail, subject, content };
	}

	/**
	 * 이 접수건을 넣는 INSERT 문을 값까지 채워 돌려준다. 실행과 close 는 호출자가 한다.
	 */
	public iPreparedStatement getPreparedStatement(iConnection con) throws SQLException {
		iPreparedStatement pstmt = con.prepareStatement(INSERT_QUERY);
		pstmt.setInt(1, ecareNo);
		for (int i = 0; i < values.length; i++) {
			pstmt.setString(i + 2, values[i]);
		}
		return pstmt;
	}
}
