/*
 * Builds one alert text from a service's name, status, time and counts, looks up the phone numbers
 * subscribed to that service, and sends the text to each through PhoneClientinput. The constructor
 * fixes the message, smsTarget fills the shared target list with it, and smsSend walks that list,
 * so smsTarget must run before smsSend for anything to be sent. Exceptions in either step are
 * logged rather than thrown.
 */
package com.ralbefen.sw.tms.sms.skt;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.sql.iStatement;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.sw.tms.Conn;
import com.ralbefen.sw.tms.service.Service;
import com.ralbefen.sw.tms.sms.SmsSend;
import com.ralbefen.sw.tms.sms.dto.SmsData;
import com.ralbefen.sw.tms.tm.Const;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsSendImpl implements SmsSend {
	private static final Logger logger = LoggerFactory.getLogger(SmsSendImpl.class);
	
	/**
	 * Targets accumulate across smsTarget calls and nothing here clears the list, so a second call
	 * adds its rows again.
	 */
	private List<SmsData> list = new ArrayList<SmsData>();	// SMS알림 타겟리스트
	private String message;									// 실제 전송될 문구
	
	/**
	 * A null service gets a fixed text instead of a built message.
	 */
	public SmsSendImpl(Service service) throws ParseException {
		if (service != null){
			setMessage(service);
		} else {
			this.message = "내용 없음";
		}
	}
	
	/**
	 * The message is the trimmed name, a space, then a status part. For a finished service, end
	 * date and end time are joined, read as yyyyMMddHHmmss and rewritten as yyyy-MM-dd HH:mm
	 * before the completion word.
	 */
	public void setMessage(Service service) throws ParseException{
		
		StringBuffer sbf = new StringBuffer();
		sbf.append(service.getServiceName().trim());
		sbf.append(" ");
		
		// The status is compared with equals on the service's own value, so it must not be null.
		if (service.getStatus().equals(Const.SERVICE_END)){
			sbf.append(DateUtil.convertFormat(service.getDbUpdateInfo().getEndDt()
					+ service.getDbUpdateInfo().getEndTm(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
			sbf.append(" 발송완료");	
			
		} else if (service.getStatus().equals(Const.SERVICE_ERROR)){
			sbf.append("에러");
			
		} else {
			// Any other status, such as ready or working, uses the start time read as yyyyMMddHHmm
			// (no seconds) and a start word.
			sbf.append(DateUtil.convertFormat(service.getLtsServiceStartTime(), "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
			sbf.append(" 발송시작");	
		}
		
		// Counts are appended only for finished or errored services, in the form
		// "-발송:10,성공:7,실패:3".
		if (service.getStatus().equals(Const.SERVICE_END) 
				|| service.getStatus().equals(Const.SERVICE_ERROR)){
			sbf.append("-발송:");
			sbf.append(service.getDbUpdateInfo().getSendCnt());
			sbf.append(",성공:");
			sbf.append(service.getDbUpdateInfo().getSuccessCnt());
			sbf.append(",실패:");
			// The failure count is the sum of seven exception counters, not send minus success.
			// Example: 2 refused plus 1 unknown user, all others 0, gives 3.
			int failCnt = 	service.getDbUpdateInfo().getEtcExceptCnt()
					+ service.getDbUpdateInfo().getInvalidAddressCnt()
					+ service.getDbUpdateInfo().getNoRouteCnt()
					+ service.getDbUpdateInfo().getRefusedCnt()
					+ service.getDbUpdateInfo().getSmtpExceptCnt()
					+ service.getDbUpdateInfo().getUnknownHostCnt()
					+ service.getDbUpdateInfo().getUnknownUserCnt();
			sbf.append(failCnt);
		}
		
		this.message = sbf.toString();
	}

	@Override
	public void smsTarget(String client, int no) {
		// 타겟추출 (작은따옴표는 이스케이프 처리)
		String escapedClient = client == null ? null : client.replace("'", "''");
		StringBuffer sbf = new StringBuffer();
		sbf.append(" SELECT   tel_no ");
		sbf.append("   FROM   nvalarmuser ");
		sbf.append("  WHERE   grp_cd = (SELECT   grp_cd ");
		sbf.append("                      FROM   nvalarmuserinfo ");
		// The subquery is compared with =, so it must yield at most one grp_cd; only users with
		// sms_yn = 'Y' are returned.
		sbf.append("                     WHERE   service_type = '").append(escapedClient).append("' AND service_no = ").append(no).append(") ");
		sbf.append("          AND sms_yn = 'Y' ");
		
		iConnection conn = null;
		iStatement stmt = null;
		iResultSet rs = null;
		try {
			conn = Conn.get();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbf.toString());
			
			SmsData smsData = null;
			// Each row becomes an SmsData holding the phone and the message built at construction.
			while (rs.next()){
				smsData = new SmsData();
				smsData.setPhone(rs.getString("tel_no"));
				smsData.setMessage(this.message);
				list.add(smsData);
			}
			
		} catch (Exception e){
			// Any failure ends collection, but rows already added stay in the list.
			logger.error(null, e);
			
		} finally {
			// The result set and statement are closed and the connection is freed in finally,
			// whatever happened above.
			IOUtil.closeQuietly(rs);
			IOUtil.closeQuietly(stmt);
			Conn.free(conn);
		}	
	}

	@Override
	public void smsSend() {
		int result = 0;
		
		String phone = null;
		try {
			// One client instance is reused for every target.
			PhoneClientinput pci = new PhoneClientinput();
			SmsData smsData = null;
			
			for ( int i=0; i<list.size(); i++ ){
				smsData = list.get(i);
				phone = smsData.getPhone();
				// Reset per target, so a send that throws is reported as failed instead of reusing
				// the previous target's result.
				result = 0;
				try {
					// Only a return value of 1 counts as success. The first argument is always
					// "email" and the last is empty.
					result = pci.PhoneClientSMS("email", phone, smsData.getMessage(), "");
					
				} catch (Exception e) {
					// The exception is logged only for a non-null phone, but the failure line
					// below is logged either way.
					if (phone != null) {
						logger.error(phone + "인 번호로 SMS 전송 중 에러가 발생하였습니다.",e);
					}
				}
				if (result == 1) {
					logger.info(phone + "인 번호로 SMS가 성공적으로 전송되었습니다.");			
				} else {
					logger.info(phone + "인 번호로 SMS 전송이 실패하였습니다.");
				}
			}
		} catch(Exception e){
			logger.error(null, e);
		}	
	}
	
	@Override
	public String smsSend(String phoneNumber, String title, String msg) {
		return null;
	}
		
}
