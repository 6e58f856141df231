package com.ralbefen.sw.tms;

import java.io.Serializable;

/**
 * 메일 발송작업 결과를 DB 테이블에 공통적으로 업데이트하기 위해 발송작업 초기에 생성되어 사용된다.
 */
public class DbUpdateInfo implements Serializable{
    
    /**
     * The fixed id keeps serialized forms readable across builds, so any change to the fields must
     * stay compatible with forms already written.
     */
    private static final long serialVersionUID = 8608097986265027152L;
    
    private String m_sClient;  
    private String m_sServiceId;
    /**
     * This field is package-private, unlike the others, so code in the same package can read it
     * without the getter.
     */
    String m_sServiceType;
    private String m_sResultSts;   //메일발송성공 일때 EO, 비정상 종료일때 AB 
    private String m_sEndDt;          // yyyyMMdd
    private String m_sEndTm;          // HHmmss
    private int m_iSendCnt;         // send_cnt
    private int m_iSuccessCnt;      // success_cnt
    private int m_iUnknownUserCnt;  // unknown_user_cnt
    private int m_iUnknownHostCnt;  // unknown_host_cnt
    private int m_iSmtpExceptCnt;   // SMTP_except_cnt
    private int m_iNoRouteCnt;      // no_route_cnt
    private int m_iRefusedCnt;       // refused_cnt
    private int m_iEtcExceptCnt;     // etc_except_cnt
    private int m_iInvalidAddressCnt;    // invalid_address_cnt
    private String m_sErrorMsg;            // error_msg

    
	/**
	 * @param sClient 회사아이디
	 * @param sServiceId 서비스아이디
	 * @param sServiceType 서비스 타입
	 * @param sResultSts 결과구분(EO 또는 AB)
	 * @param sEndDt 발송종료일자
	 * @param sEndTm 발송종료시간
	 * @param iSendCnt 발송된 메일 건수
	 * @param iSuccessCnt 발송 성공 건수
	 * @param iUnknownUserCnt  발송 되지 않은 사용자 수
	 * @param iUnknownHostCnt  발송 되지 않는 Host 건수
	 * @param iSmtpExceptCnt SMTP 오류 건수
	 * @param iNoRouteCnt 라우팅 오류 발생 건수
	 * @param iRefusedCnt 연결 거부 건수
	 * @param iEtcExceptCnt 그 외의 오류 건수
	 * @param iInvalidAddressCnt 잘못된 주소 건수
	 * @param sErrorMsg 유지보수 작업을 위한 오류 메시지
	 */
	public DbUpdateInfo(String sClient
                       , String sServiceId
                       , String sServiceType
                       , String sResultSts
                       , String sEndDt 
                       , String sEndTm 
                       , int iSendCnt        
                       , int iSuccessCnt     
                       , int iUnknownUserCnt 
                       , int iUnknownHostCnt 
                       , int iSmtpExceptCnt  
                       , int iNoRouteCnt     
                       , int iRefusedCnt     
                       , int iEtcExceptCnt   
                       , int iInvalidAddressCnt
                       , String sErrorMsg )
	{
        // Values are stored as given without validation. Null strings, negative counts and counts
        // that do not add up to the send count are all accepted, and there are no setters, so an
        // instance never changes after construction.
        this.m_sClient     = sClient    ;
        this.m_sServiceId  = sServiceId ;
        this.m_sServiceType = sServiceType ;
        this.m_sResultSts  = sResultSts ; 
        this.m_sEndDt      = sEndDt     ;  
        this.m_sEndTm      = sEndTm     ;  
        this.m_iSendCnt    = iSendCnt    ;     
        this.m_iSuccessCnt = iSuccessCnt ;     
        this.m_iUnknownUserCnt = iUnknownUserCnt ;  
        this.m_iUnknownHostCnt = iUnknownHostCnt ;  
        this.m_iSmtpExceptCnt  = iSmtpExceptCnt  ;  
        this.m_iNoRouteCnt     = iNoRouteCnt     ;  
        this.m_iRefusedCnt     = iRefusedCnt      ;  
        this.m_iEtcExceptCnt   = iEtcExceptCnt   ;  
        this.m_iInvalidAddressCnt  = iInvalidAddressCnt;  
        this.m_sErrorMsg           = sErrorMsg          ;      
        
	}
  
	/**
	 * 회사아이디를 반환한다.
	 * @return 회사아이디
	 */
    public String getClient() {
        return m_sClient;
    }
 
    /**
     * 솔루션의 서비스아이디를 반환한다.
     * @return 서비스아이디
     */
    public String getServiceId() {
        return m_sServiceId;
    }

    /**
     * 결과구분(EO 또는 AB)을 반환한다.
     * @return 결과구분
     */
    public String getResultSts() {
        return m_sResultSts;
    }
    
    /**
     * 발송종료일자를 반환한다.(yyyyMMdd)
     * @return 발송종료일자
     */
    public String getEndDt() {
        return m_sEndDt;
    }

    /**
     * 발송종료 시간을 반환한다.(HHmmss)
     * @return 발송종료시간
     */
    public String getEndTm() {
        return m_sEndTm;
    }

    /**
     * 발송된 메일 건수를 반환한다.
     * @return 발송된 메일 건수
     */
    public int getSendCnt() {
        return m_iSendCnt;
    }

    /**
     * 성공한 메일 전송건수를 반환한다.
     * @return 성공한 메일 전송건수
     */
    public int getSuccessCnt() {
        return m_iSuccessCnt;
    }
    
    /**
     * 메일전송이 되지 않은 사용자 수를 반환한다.
     * @return 메일전송이 되지 않은 사용자 수
     */
    public int getUnknownUserCnt() {
        return m_iUnknownUserCnt;
    }

    /**
     * 알 수 없는 호스트로 전송에 실패한 건수를 반환한다.
     * @return 알 수 없는 호스트로 전송에 실패한 건수
     */
    public int getUnknownHostCnt() {
        return m_iUnknownHostCnt;
    }

    /**
     * SMTP 서버에서 보내준 오류 메시지로 전송에 실패한 건수를 반환한다.
     * @return SMTP 서버에서 보내준 오류 메시지로 전송에 실패한 건수
     */
    public int getSmtpExceptCnt() {
        return m_iSmtpExceptCnt;
    }

    /**
     * 메일전송 시 라우팅 오류로 전송에 실패한 메일 건수를 반환한다.
     * @return 라우팅 오류로 전송에 실패한 메일 건수
     */
    public int getNoRouteCnt() {
        return m_iNoRouteCnt;
    }

    /**
     * 대상서버에서 연결거부로 전송에 실패한 메일 건수를 반환한다.
     * @return 대상서버에서 연결거부로 전송에 실패한 메일 건수
     */
    public int getRefusedCnt() {
        return m_iRefusedCnt;
    }
    
    /**
     * 메일전송 중 기타 오류 건수를 반환한다.
     * @return 메일전송 중 기타 오류 건수
     */
    public int getEtcExceptCnt() {
        return m_iEtcExceptCnt;
    }

    /**
     * 잘못된 주소 형식으로 전송에 실패한 메일 건수를 반환한다.
     * @return 잘못된 주소 형식으로 전송에 실패한 메일 건수
     */
    public int getInvalidAddressCnt() {
        return m_iInvalidAddressCnt;
    }

    /**
     * 메일응답에 기록된 오류메시지를 반환한다.
     * @return 메일응답에 기록된 오류메시지 (없으면 빈 문자열)
     */
    public String getErrorMsg() 
    {
    	// Only this getter maps null to an empty string. toString() appends the raw field, so a
    	// null message prints there as "null".
    	return (m_sErrorMsg == null) ? "" : m_sErrorMsg;
    }

    /**
     * 작업구분 반환
     * @return 작업구분
     */
    public String getServiceType() {
    	return this.m_sServiceType;
    }    
    
    /**
     * 클래스에 저장된 변수들의 값을 탭으로 구분하여 문자열 버퍼에 모은 후 반환한다.
     * @return 클래스 변수들의 값이 저장된 문자열
     */
    public String toString()
    {
      // Field order here is the column order of the tab-separated line: 15 values joined by 14
      // tabs with no trailing tab. The service type is not included. For example, a null client
      // gives a line that starts with "null" followed by a tab.
      StringBuffer buffer = new StringBuffer();

      buffer.append(this.m_sClient).append("\t");                               // 회사아이디
      buffer.append(this.m_sServiceId).append("\t");                                  
      buffer.append(this.m_sResultSts).append("\t");                                   
      buffer.append(this.m_sEndDt).append("\t");                           // 메일발송종료일자
      buffer.append(this.m_sEndTm).append("\t");                                      
      buffer.append(this.m_iSendCnt).append("\t");                            // 메일발송건수
      buffer.append(this.m_iSuccessCnt).append("\t");                               
      buffer.append(this.m_iUnknownUserCnt).append("\t");                        
      buffer.append(this.m_iUnknownHostCnt).append("\t");                           
      buffer.append(this.m_iSmtpExceptCnt).append("\t");                          
      buffer.append(this.m_iNoRouteCnt).append("\t");                
      buffer.append(this.m_iRefusedCnt).append("\t"); 
      buffer.append(this.m_iEtcExceptCnt).append("\t"); 
      buffer.append(this.m_iInvalidAddressCnt).append("\t");  
      buffer.append(this.m_sErrorMsg);                                 
      return buffer.toString();
    }
     
}
