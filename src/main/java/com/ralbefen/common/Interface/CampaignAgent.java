package com.ralbefen.common.Interface;

import com.ralbefen.common.util.DateUtil;
import com.ralbefen.common.Interface.DM.CampaignDAO;
import com.ralbefen.common.Interface.DM.CampaignVo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

/**
 * 캠페인 등록 처리 Bean
 * 
 *
 */
public class CampaignAgent {
	
	/**
	 * setCampaignDao must be called before any other method, since each one goes through
	 * campaignDao.
	 */
	public CampaignAgent(){
		
	}
	
	private CampaignDAO campaignDao;
	
	/**
	 * @param _campaignDao campaignDao를 _campaignDao로 설정한다.
	 */
	public void setCampaignDao(CampaignDAO _campaignDao) {
		this.campaignDao = _campaignDao;
	}
	
	/**
	 * @return campaignDao
	 */
	public CampaignDAO getCampaignDao(){
		return campaignDao;
	}	

	/**
	 * 캠페인 템플릿 저장
	 * @param campaignNo
	 * @param template
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registTemplate(int campaignNo, String template) throws SQLException,IOException {
		// Only the campaign number and template are set; every other field keeps its CampaignVo
		// default.
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		vo.setTemplate(template);
		registTemplate(vo);
	}
	
	/**
	 * 캠페인 템플릿 저장
	 * @param campaignVo
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registTemplate(CampaignVo campaignVo) throws SQLException,IOException {
		campaignDao.insertTemplate(campaignVo);
	}
	
	/**
	 * 핸들러 정보 등록
	 * @param campaignNo
	 * @param handler
	 * @param handlerType
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registHandler(int campaignNo, String handler, String handlerType) throws SQLException,IOException {
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		vo.setHandler(handler);
		vo.setHandlerType(handlerType);
		registHandler(vo);
	}
	
	/**
	 * 핸들러 정보 등록
	 * @param campaignVo
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registHandler(CampaignVo campaignVo) throws SQLException,IOException {
		campaignDao.insertHandler(campaignVo);
	}	
	
	/**
	 * trace정보 등록
	 * @param campaignNo
	 * @param traceType
	 * @param startDt
	 * @param startTm
	 * @param endDt
	 * @param endTm
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registTraceInfo(int campaignNo, String traceType, String startDt, String startTm, String endDt, String endTm) throws SQLException,IOException {
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		vo.setTraceType(traceType);
		vo.setStartDt(startDt);
		vo.setStartTm(startTm);
		vo.setEndDt(endDt);
		vo.setEndTm(endTm);
		registTraceInfo(vo);
	}
	
	/**
	 * trace정보 등록
	 * @param campaignVo
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registTraceInfo(CampaignVo campaignVo) throws SQLException,IOException {
		campaignDao.insertTraceInfo(campaignVo);
	}	

	/**
	 * 현재 캠페인의 최대값 반환.
	 * @return The mAX_SEQ of campaign
	 * @throws SQLException
	 * @throws IOException
	 */
	public int getCampaignMaxSeq() throws SQLException,IOException {
		// The DAO result must be an Integer: a null makes the unboxing throw NullPointerException,
		// any other type ClassCastException.
		Object obj = campaignDao.selectCampaignMaxSeq();
		return ((Integer) obj).intValue();
	}
	
	/**
	 * 현재 시나리오의 최대값 반환.
	 * @return The MAX_SEQ of scenario
	 * @throws SQLException
	 * @throws IOException
	 */
	public int getScenarioMaxSeq() throws SQLException,IOException {
		Object obj = campaignDao.selectScenarioMaxSeq();
		return ((Integer) obj).intValue();
	}
	
	/**
	 * 시나리오 추가
	 * @param scenarioNo
	 * @param userId
	 * @param grpCd
	 * @param scenarioNm
	 * @param scenarioDesc
	 * @param createDt
	 * @param createTm
	 * @param lastUpdateDt
	 * @param lastUpdateTm
	 * @param tagNo
	 * @param scenarioType
	 * @param finishYn
	 * @param handlerType
	 * @return scenarioNo
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registScenario(int scenarioNo, String userId, String grpCd, String scenarioNm,
			String scenarioDesc, String createDt, String createTm, String lastUpdateDt,
			String lastUpdateTm, int tagNo, String scenarioType, String finishYn, String handlerType) throws SQLException,IOException {
		
		CampaignVo campaignVo = new CampaignVo();
		
		campaignVo.setScenarioNo(scenarioNo);	//시나리오번호 
		campaignVo.setUserId(userId);		//사용자아이디
		campaignVo.setGrpCd(grpCd);			//그룹코드
		campaignVo.setScenarioNm(scenarioNm);	//시나리오명
		campaignVo.setScenarioDesc(scenarioDesc);	//시나리오설명
		campaignVo.setCreateDt(createDt);		//생성일
		campaignVo.setCreateTm(createTm);		//생성시간
		campaignVo.setLastUpdateDt(lastUpdateDt);	//마지막업데이트일
		campaignVo.setLastUpdateTm(lastUpdateTm);	//마지막업데이트 시간
		campaignVo.setTagNo(tagNo);			//Tag Number
		campaignVo.setScenarioType(scenarioType);	//Type Of Scenario
		campaignVo.setFinishYn(finishYn);			//종료 여부
		campaignVo.setHandlerType(handlerType);		//핸들러 종류
		
		// The returned number is the one actually stored, which differs from the argument when -1
		// was passed.
		scenarioNo = registScenario(campaignVo);
		
		campaignVo = null;
		
		return scenarioNo;
	}

	/**
	 * 시나리오 추가
	 * @param campaignVo
	 * @return 등록된 시나리오 번호
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registScenario(CampaignVo campaignVo) throws SQLException,IOException {
		// -1 asks for a number from getScenarioMaxSeq; that value is stored as returned, with no
		// increment here.
		if(campaignVo.getScenarioNo() == -1){
			campaignVo.setScenarioNo(getScenarioMaxSeq());			
		}
		campaignDao.insertScenario(campaignVo);
		return campaignVo.getScenarioNo();
	}	
	
	/**
	 * 시나리오별 모든 Campaign정보 등록
	 * @param campaignNo
	 * @param scenarioNo
	 * @param userId
	 * @param grpCd
	 * @param segmentNo
	 * @param campaignNm
	 * @param campaignDesc
	 * @param campaignPreface
	 * @param campaignSts
	 * @param createDt
	 * @param createTm
	 * @param campaignType
	 * @param templateType
	 * @param targetCnt
	 * @param sendingMode
	 * @param logYn
	 * @param keepDay
	 * @param shareYn
	 * @param retryCnt
	 * @param senderNm
	 * @param senderEmail
	 * @param receiverNm
	 * @param senderTel
	 * @param retmailReceiver
	 * @param htmlUpdateYn
	 * @param etcInfo1
	 * @param campaignClass
	 * @param channelType
	 * @param etcInfo2
	 * @param retMailSendYn
	 * @param promotionType
	 * @param campaignLevel
	 * @param relationType
	 * @return 등록된 캠페인 번호
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registCampaign(int campaignNo, int scenarioNo, String userId, String grpCd,
			int segmentNo, String campaignNm, String campaignDesc,
			String campaignPreface, String campaignSts, String createDt, String createTm,
			String campaignType, int templateType, int targetCnt, String sendingMode,
			String logYn, int keepDay, String shareYn, String retryCnt, String senderNm, String senderEmail,
			String receiverNm, String senderTel, String retmailReceiver,
			String htmlUpdateYn, String etcInfo1, String campaignClass,
			String channelType, String etcInfo2, String retMailSendYn,
			String promotionType, String campaignLevel, String relationType) throws SQLException,IOException {
		
		
		CampaignVo campaignVo = new CampaignVo();
		
		campaignVo.setCampaignNo(campaignNo);		//캠페인번호     
		campaignVo.setScenarioNo(scenarioNo);		//시나리오번호           
		campaignVo.setUserId(userId);		//사용자 아이디
		campaignVo.setGrpCd(grpCd);			//그룹코드
		campaignVo.setSegmentNo(segmentNo);			//세그먼트번호
		campaignVo.setCampaignNm(campaignNm);		//캠페인명
		campaignVo.setCampaignDesc(campaignDesc);		//캠페인설명
		campaignVo.setCampaignPreface(campaignPreface);
		campaignVo.setCampaignSts(campaignSts);		//캠페인상태
		campaignVo.setCreateDt(createDt);		//생성일
		campaignVo.setCreateTm(createTm);		//생성시간
		campaignVo.setCampaignType(campaignType);	//캠페인 타입
		campaignVo.setTemplateType(templateType);	//템플릿타입
		campaignVo.setTargetCnt(targetCnt);
		campaignVo.setSendingMode(sendingMode);
		campaignVo.setLogYn(logYn);
		campaignVo.setKeepDay(keepDay);
		campaignVo.setShareYn(shareYn);
		campaignVo.setRetryCnt(retryCnt);
		campaignVo.setSenderNm(senderNm);
		campaignVo.setSenderEmail(senderEmail);
		campaignVo.setReceiverNm(receiverNm);
		campaignVo.setSenderTel(senderTel);        
		campaignVo.setRetmailReceiver(retmailReceiver);
		campaignVo.setHtmlUpdateYn(htmlUpdateYn);
		campaignVo.setEtcInfo1(etcInfo1);
		campaignVo.setCampaignClass(campaignClass);
		campaignVo.setChannelType(channelType);
		campaignVo.setEtcInfo2(etcInfo2);
		campaignVo.setRetMailSendYn(retMailSendYn);
		campaignVo.setPromotionType(promotionType);
		campaignVo.setCampaignLevel(campaignLevel);
		campaignVo.setRelationType(relationType);

		// The returned number is the one actually inserted, assigned here when campaignNo is -1.
		return registCampaign(campaignVo); 
	}
	
	/**
	 * 시나리오별 모든 Campaign정보 등록
	 * @param campaignVo
	 * @return 등록된 캠페인 번호
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registCampaign(CampaignVo campaignVo) throws SQLException,IOException {
		// -1 asks for a number from getCampaignMaxSeq; that value is stored as returned, with no
		// increment here.
		if(campaignVo.getCampaignNo() == -1){
			campaignVo.setCampaignNo(getCampaignMaxSeq());
		}
		campaignDao.insertCampaign(campaignVo);
		return campaignVo.getCampaignNo();
	}	

	
	/**
	 * 현재 스케줄의 최대값 반환.
	 * @return SCHEDULE_SEQ
	 * @throws SQLException
	 * @throws IOException
	 */
	public int getScheduleMaxSeq() throws SQLException,IOException {
		Object obj = campaignDao.selectScheduleMaxSeq();
		return ((Integer) obj).intValue();
	}	
	
	/**
	 * 스케줄 정보 등록
	 * @param campaignVo
	 * @return SCHEDULE_SEQ
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registSchedule(CampaignVo campaignVo) throws SQLException,IOException {
		// -1 asks for a number from getScheduleMaxSeq; that value is stored as returned, with no
		// increment here.
		if(campaignVo.getScheduleSeq() == -1){
			campaignVo.setScheduleSeq(getScheduleMaxSeq());
		}
		campaignDao.insertSchedule(campaignVo);
		return campaignVo.getScheduleSeq();
	}	
	
	/**
	 * 스케줄 정보 등록
	 * @param scenarioNo
	 * @param scheduleSeq
	 * @param campaignNo
	 * @param campaignDt
	 * @param durationDt
	 * @param receiptYn
	 * @param fromSql
	 * @param whereSql
	 * @return SCHEDULE_SEQ
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registSchedule(int scenarioNo, int scheduleSeq, int campaignNo, String campaignDt,
			String durationDt, String receiptYn, String fromSql, String whereSql) throws SQLException,IOException {
		CampaignVo campaignVo = new CampaignVo();
		campaignVo.setScenarioNo(scenarioNo);			
		campaignVo.setScheduleSeq(scheduleSeq);		
		campaignVo.setCampaignNo(campaignNo);		
		campaignVo.setCampaignDt(campaignDt);		
		campaignVo.setDurationDt(durationDt);		
		campaignVo.setReceiptYn(receiptYn);			
		campaignVo.setFromSql(fromSql);		
		campaignVo.setWhereSql(whereSql);		

		// Returns the stored sequence, which differs from the argument when -1 was passed.
		return registSchedule(campaignVo);
	}	
	
	/**
	 * 캠페인 등록을 위한 간략한 정보 등록
	 * @param userId
	 * @param grpCd
	 * @param campaignNm
	 * @param segmentNo
	 * @param senderNm
	 * @param senderEmail
	 * @param retmailReceiver
	 * @param template
	 * @param handler
	 * @return campaignVo
	 * @throws SQLException
	 * @throws IOException
	 */
	public CampaignVo registSimpleCampaign(String userId, String grpCd, String campaignNm, Integer segmentNo, String senderNm, 
			String senderEmail, String retmailReceiver, String template, String handler) throws SQLException,IOException {
		// One Date feeds every date and time below, so the scenario, campaign, trace and schedule
		// rows all share the same timestamp.
		java.util.Date date = new java.util.Date();
		String sDateyyyyMMdd = DateUtil.dateToString("yyyyMMdd", date);
		String sDateHHmmss = DateUtil.dateToString("HHmmss", date);
		CampaignVo campaignVo = new CampaignVo();
		//시나리오 등록
		campaignVo.setScenarioNo(-1);			
		campaignVo.setUserId(userId);					
		campaignVo.setGrpCd(grpCd);	
		campaignVo.setScenarioNm(campaignNm);					
		campaignVo.setScenarioDesc(campaignNm);						
		campaignVo.setCreateDt(sDateyyyyMMdd);						
		campaignVo.setCreateTm(sDateHHmmss);						
		campaignVo.setLastUpdateDt(sDateyyyyMMdd);				
		campaignVo.setLastUpdateTm(sDateHHmmss);						
		campaignVo.setTagNo(1);		
		campaignVo.setScenarioType("M");				
		campaignVo.setFinishYn("N");					
		campaignVo.setHandlerType("G");
		registScenario(campaignVo);

		//캠페인 등록
		campaignVo.setCampaignNo(-1);			
		campaignVo.setSegmentNo(segmentNo);					
		campaignVo.setCampaignNm(campaignNm);					
		campaignVo.setCampaignDesc(campaignNm);						
		campaignVo.setCampaignPreface("");	
		campaignVo.setCampaignSts("R");				
		campaignVo.setCreateDt(sDateyyyyMMdd);					
		campaignVo.setCreateTm(sDateHHmmss);	
		campaignVo.setCampaignType("Y");
		campaignVo.setTemplateType(1);		
		campaignVo.setTargetCnt(1);
		campaignVo.setSendingMode("R");		
		campaignVo.setLogYn("N");					
		campaignVo.setKeepDay(0);								
		campaignVo.setShareYn("N");
		campaignVo.setRetryCnt("2");
		campaignVo.setSenderNm(senderNm);
		campaignVo.setSenderEmail(senderEmail);		
		campaignVo.setReceiverNm("");							
		campaignVo.setSenderTel("");								
		campaignVo.setRetmailReceiver(retmailReceiver);					
		campaignVo.setHtmlUpdateYn("Y");					
		campaignVo.setEtcInfo1("");
		campaignVo.setCampaignClass("I");
		campaignVo.setChannelType("M");		
		campaignVo.setEtcInfo2("");
		campaignVo.setRetMailSendYn("");
		campaignVo.setPromotionType("S");
		campaignVo.setCampaignLevel("1");
		campaignVo.setRelationType("N");
		registCampaign(campaignVo);
		
		//TRACE INFO
		campaignVo.setTraceType("TRACE");			
		campaignVo.setStartDt(sDateyyyyMMdd);					
		campaignVo.setStartTm(sDateHHmmss);						
		// 1000*60*60*24*7 = 604,800,000 ms, one week, still within int range; this int product
		// overflows past about 24 days.
		Date endDate = new Date(date.getTime() + (1000 * 60 * 60 * 24 * 7));
		campaignVo.setEndDt(DateUtil.dateToString("yyyyMMdd", endDate));
		campaignVo.setEndTm(DateUtil.dateToString("HHmmss", endDate));
		registTraceInfo(campaignVo);
		
		//템플릿 정보
		campaignVo.setTemplate(template);
		registTemplate(campaignVo);
		
		campaignVo.setHandler(handler);
		// Set again so the handler insert gets "G" whatever the VO held.
		campaignVo.setHandlerType("G");
		registHandler(campaignVo);
		
		// -1 makes registSchedule assign the schedule sequence.
		campaignVo.setScheduleSeq(-1);
		campaignVo.setCampaignDt(sDateyyyyMMdd);
		campaignVo.setDurationDt("1");
		campaignVo.setReceiptYn("Y");
		campaignVo.setFromSql("");
		campaignVo.setWhereSql("");
		
		registSchedule(campaignVo);
		
		// The returned VO holds the assigned scenario number, campaign number and schedule
		// sequence.
		return campaignVo;
	}	
	
	/**
	 * Returns -1 in every case; the value says nothing about the update.
	 */
	public int setCampaignSendReady(int campaignNo) throws SQLException,IOException {
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		campaignDao.setCampaignSendReady(vo);
		return -1;	
	}
	
	public void setCampaignSendTime(CampaignVo campaignVo) throws SQLException,IOException {
		campaignDao.setCampaignSendTime(campaignVo);
	}

	/**
	 * Only the campaign number and send start date and time are set before the update.
	 */
	public void setCampaignSendTime(int campaignNo, String sendstartDt, String sendstartTm) throws SQLException,IOException {
		CampaignVo campaignVo = new CampaignVo();
		campaignVo.setCampaignNo(campaignNo);
		campaignVo.setSendStartDt(sendstartDt);
		campaignVo.setSendStartTm(sendstartTm);
		setCampaignSendTime(campaignVo);
	}
}
