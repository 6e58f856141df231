/*
 * Registers campaign records through a CampaignDAO, which must be injected with setCampaignDao
 * before any other call because every method dereferences it. Most steps come in pairs: a
 * long-argument form copies its values into a new CampaignVo and delegates to the CampaignVo form,
 * which issues a single DAO insert. For scenarios, campaigns and schedules, a number of -1 makes
 * the VO form take the number from the DAO's max-sequence select and write it back into the VO.
 * registSimpleCampaign chains six of these inserts over one shared VO, so numbers assigned in
 * earlier steps are still set on the object passed to later ones.
 */
package com.ralbefen.common.Interface;

import com.ralbefen.common.Interface.DM.CampaignDAO;
import com.ralbefen.common.Interface.DM.CampaignVo;
import com.ralbefen.common.util.DateUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

/**
 * 캠패인 처리 Agent
 */
public class CampaignAgent {
	/**
	 * Null until setCampaignDao is called; any registration before that fails with a
	 * NullPointerException.
	 */
	private CampaignDAO campaignDao;
	
	public void setCampaignDao(CampaignDAO _campaignDao) {
		campaignDao = _campaignDao;
	}
	
	public CampaignDAO getCampaignDao() {
		return campaignDao;
	}
	

	/** 
	 * 템플릿 등록 
	 * @param campaignNo : 캠페인번호
	 * @param template   : 템플릿
	 */
	public void registTemplate(int campaignNo, String template) throws SQLException,IOException{
		// Builds a VO holding only the campaign number and template; every other field keeps its
		// CampaignVo default.
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		vo.setTemplate(template);
		registTemplate(vo);
	}
	public void registTemplate(CampaignVo campaignVo) throws SQLException,IOException{
		campaignDao.insertTemplate(campaignVo);
	}
	
	
	/** 
	 * 핸들러 등록 
	 * @param campaignNo : 캠페인번호
	 * @param handler    : 핸들러명
	 * @param handlerType: 핸들러구분
	 */
	public void registHandler(int campaignNo, String handler, String handlerType) throws SQLException,IOException{
		// Only the campaign number, handler and handler type are set before delegating.
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		vo.setHandler(handler);
		vo.setHandlerType(handlerType);
		registHandler(vo);
	}
	
	public void registHandler(CampaignVo campaignVo) throws SQLException,IOException{
		campaignDao.insertHandler(campaignVo);
	}
	
	
	/** 
	 * Trace Info 
	 * @param campaignNo : 캠페인번호
	 * @param traceType  : trace타입
	 * @param startDt    : 시작일
	 * @param startTm    : 시작시간
	 * @param endDt      : 종료일
	 * @param endTm      : 종료시간
	 */
	public void registTraceInfo(int campaignNo, String traceType, 
			String startDt, String startTm, String endDt, String endTm) throws SQLException,IOException{
		
		// The six trace values are copied unchanged; no format check is done on the date and time
		// strings here.
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		vo.setTraceType(traceType);
		vo.setStartDt(startDt);
		vo.setStartTm(startTm);
		vo.setEndDt(endDt);
		vo.setEndTm(endTm);
		registTraceInfo(vo);
	}
	
	public void registTraceInfo(CampaignVo campaignVo) throws SQLException,IOException{
		campaignDao.insertTraceInfo(campaignVo);
	}
	

	public int getCampaignMaxSeq() throws SQLException,IOException{
		// The DAO result is cast to Integer, so a null result throws NullPointerException and any
		// other type throws ClassCastException. The value is returned as-is, with no increment
		// here.
		return ((Integer) campaignDao.selectCampaignMaxSeq()).intValue();
	}
	public int getScenarioMaxSeq() throws SQLException,IOException{
		return ((Integer) campaignDao.selectScenarioMaxSeq()).intValue();
	}
	

	/**
	 * 시나리오 등록
	 */
	public int registScenario(int scenarioNo, String userId, String grpCd, 
			                  String scenarioNm, String scenarioDesc, String createDt, 
			                  String createTm, String lastUpdateDt, String lastUpdateTm, 
			                  int tagNo,  String scenarioType, String finishYn, 
			                  String handlerType) throws SQLException,IOException{
		
		// Copies each argument into a fresh VO. Passing -1 as scenarioNo leads registScenario to
		// assign the number.
		CampaignVo campaignVo = new CampaignVo();
		campaignVo.setScenarioNo(scenarioNo);
		campaignVo.setUserId(userId);
		campaignVo.setGrpCd(grpCd);
		campaignVo.setScenarioNm(scenarioNm);
		campaignVo.setScenarioDesc(scenarioDesc);
		campaignVo.setCreateDt(createDt);
		campaignVo.setCreateTm(createTm);
		campaignVo.setLastUpdateDt(lastUpdateDt);
		campaignVo.setLastUpdateTm(lastUpdateTm);
		campaignVo.setTagNo(tagNo);
		campaignVo.setScenarioType(scenarioType);
		campaignVo.setFinishYn(finishYn);
		campaignVo.setHandlerType(handlerType);
		
		// Returns the stored number, which is the auto-assigned one when scenarioNo was -1.
		scenarioNo  = registScenario(campaignVo);
		campaignVo = null;
		
		return scenarioNo;
	}
	
	/**
	 * 시나리오 등록
	 */
	public int registScenario(CampaignVo campaignVo) throws SQLException,IOException{
		
		// -1 is the sentinel for auto numbering, and the value from getScenarioMaxSeq is used
		// unchanged as the new scenario number. For example, a select result of 42 gives scenario
		// 42.
		if (campaignVo.getScenarioNo() == -1) {
			Object obj =  getScenarioMaxSeq();
			campaignVo.setScenarioNo(((Integer) obj).intValue());
		}
		campaignDao.insertScenario(campaignVo);
		
		// Read back from the VO, so a caller that passed the VO also finds the assigned number in
		// it.
		return campaignVo.getScenarioNo();
	}

	/**
	 * 캠페인 등록
	 */
	public int registCampaign(int campaignNo, int scenarioNo, String userId, String grpCd,
			                  int segmentNo, String campaignNm, String campaignDesc,
			                  String campaignPreface, String campaignSts, String createDt, 
			                  String createTm, String campaignType, int templateType, 
			                  int targetCnt, String sendingMode, String logYn,
			                  int keepDay, String shareYn, String retryCnt,
			                  String senderNm, String senderEmail, String receiverNm, 
			                  String senderTel, String retmailReceiver, String htmlUpdateYn,
			                  String etcInfo1, String campaignClass, String channelType,
			                  String etcInfo2, String retMailSendYn, String promotionType,
			                  String campaignLevel, String relationType) throws SQLException,IOException{
		
		// A campaignNo of -1 is handled by registCampaign, which replaces it with the campaign
		// max-sequence value.
		CampaignVo campaignVo = new CampaignVo();
		campaignVo.setCampaignNo(campaignNo);
		campaignVo.setScenarioNo(scenarioNo);
		campaignVo.setUserId(userId);
		campaignVo.setGrpCd(grpCd);
		campaignVo.setSegmentNo(segmentNo);
		campaignVo.setCampaignNm(campaignNm);
		campaignVo.setCampaignDesc(campaignDesc);
		campaignVo.setCampaignPreface(campaignPreface);
		campaignVo.setCampaignSts(campaignSts);
		campaignVo.setCreateDt(createDt);
		campaignVo.setCreateTm(createTm);
		campaignVo.setCampaignType(campaignType);
		campaignVo.setTemplateType(templateType);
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
		
		return registCampaign(campaignVo);
	}
	
	public int registCampaign(CampaignVo campaignVo) throws SQLException,IOException{
		// Same -1 rule as registScenario, using the campaign max-sequence select. Any other value,
		// including 0, is inserted as given.
		if (campaignVo.getCampaignNo() == -1) {
			Object obj =  getCampaignMaxSeq();
			campaignVo.setCampaignNo(((Integer) obj).intValue());
		}
		
		campaignDao.insertCampaign(campaignVo);
		
		return campaignVo.getCampaignNo();
	}

	/**
	 * 스케줄 등록
	 */
	public int getScheduleMaxSeq() throws SQLException,IOException{
		// Same Integer cast rules as the other max-sequence getters.
		return ((Integer) campaignDao.selectScheduleMaxSeq()).intValue();
	}
	public int registSchedule(CampaignVo campaignVo) throws SQLException,IOException{
		// Same -1 sentinel, applied to scheduleSeq with the schedule max-sequence select.
		if (campaignVo.getScheduleSeq() == -1) {
			Object obj =  getScheduleMaxSeq();
			campaignVo.setScheduleSeq(((Integer) obj).intValue());
		}
		
		campaignDao.insertSchedule(campaignVo);
		
		return campaignVo.getScheduleSeq();
	}
	
	public int registSchedule(int scenarioNo, int scheduleSeq, int campaignNo,
			                  String campaignDt, String durationDt, String receiptYn,
			                  String fromSql, String whereSql) throws SQLException,IOException{
		// Passing -1 as scheduleSeq lets registSchedule assign it. scenarioNo and campaignNo are
		// stored as given and are not checked.
		CampaignVo campaignVo = new CampaignVo();
		campaignVo.setScenarioNo(scenarioNo);
		campaignVo.setScheduleSeq(scheduleSeq);
		campaignVo.setCampaignNo(campaignNo);
		campaignVo.setCampaignDt(campaignDt);
		campaignVo.setDurationDt(durationDt);
		campaignVo.setReceiptYn(receiptYn);
		campaignVo.setFromSql(fromSql);
		campaignVo.setWhereSql(whereSql);
		
		return registSchedule(campaignVo);
	}
	

	/**
	 * 간편 캠페인 등록
	 * 시나리오, 캠페인, TraceInfo, 템플릿, 핸들러, 스케줄을 차례로 등록한다.
	 * 
	 * @return CampaignVo
	 * @throws SQLException
	 * @throws IOException
	 */
	public CampaignVo  registSimpleCampaign(
            String userId,  
            String grpCd, 
            String campaignNm, 
            Integer segmentNo, 
            String senderNm,  
            String senderEmail, 
            String retmailReceiver,
            String template,
            String  handler
    ) throws SQLException,IOException {		
		// One timestamp feeds every date and time field below, so the scenario, campaign, trace
		// start and schedule share the same instant, formatted as yyyyMMdd and HHmmss strings.
		Date date               = new Date();
		String sDateyyyyMMdd  =  DateUtil.dateToString("yyyyMMdd",date);
		String sDateHHmmss = DateUtil.dateToString("HHmmss",date);		
		
		CampaignVo campaignVo = new CampaignVo();
		
		//1.Scenario 등록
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
		
		// Runs first, so the scenario number it writes back is already set on the VO passed to
		// every later insert.
		this.registScenario(campaignVo);

		//2.Campaign 등록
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
		
		// After this call the VO holds the assigned campaign number, and the trace, template,
		// handler and schedule inserts receive it through the same object.
		this.registCampaign(campaignVo);
		
		//3.TraceInfo 등록 (7일간)
		campaignVo.setTraceType("TRACE");
		campaignVo.setStartDt(sDateyyyyMMdd);
		campaignVo.setStartTm(sDateHHmmss);
		// Seven days in milliseconds is 7 × 86,400,000 = 604,800,000. The L suffix keeps the
		// product in long arithmetic before it is added to getTime().
		Date endDate = new Date(date.getTime() + 7 * 86400000L);
		campaignVo.setEndDt(DateUtil.dateToString("yyyyMMdd",endDate));
		campaignVo.setEndTm(DateUtil.dateToString("HHmmss",endDate));
		
		this.registTraceInfo(campaignVo);
		
		//4.Template 등록
		campaignVo.setTemplate(template);
		this.registTemplate(campaignVo);
		
		//5.Handler 등록
		campaignVo.setHandler(handler);
		campaignVo.setHandlerType("G");
		
		this.registHandler(campaignVo);

		//6.Schedule 등록
		campaignVo.setScheduleSeq(-1);
		campaignVo.setCampaignDt(sDateyyyyMMdd);
		campaignVo.setDurationDt("1");
		campaignVo.setReceiptYn("Y");
		campaignVo.setFromSql("");
		campaignVo.setWhereSql("");
		
		this.registSchedule(campaignVo);

		// The returned VO carries the scenario number, campaign number and schedule sequence
		// assigned above, plus every field set along the way.
		return campaignVo;
	}
	

	/**
	 * 발송시간 업데이트_현재시간대로
	 *
	 * @param campaignNo
	 * @return 항상 -1
	 * @throws SQLException
	 * @throws IOException
	 */
	public int  setCampaignSendReady( int campaignNo ) throws SQLException,IOException {
		
		// The VO sent to the DAO carries only the campaign number.
		CampaignVo vo = new CampaignVo();
		vo.setCampaignNo(campaignNo);
		campaignDao.setCampaignSendReady(vo);	
		// The result is fixed at -1 whatever the DAO update does.
		return -1;
	}
	
	/**
	 * 발송시간 업데이트
	 * @throws SQLException
	 * @throws IOException
	 */
	public void  setCampaignSendTime(  CampaignVo campaignVo ) throws SQLException,IOException {
			campaignDao.setCampaignSendTime(campaignVo);	
	}
	
	public void  setCampaignSendTime( 
			int campaignNo, 
			String sendstartDt, 
			String sendstartTm
	) throws SQLException,IOException {
		CampaignVo campaignVo = new CampaignVo();
		// Only the campaign number and the two send-start fields are filled before the update.
		campaignVo.setCampaignNo(campaignNo);
		campaignVo.setSendStartDt(sendstartDt);
		campaignVo.setSendStartTm(sendstartTm);
		this.setCampaignSendTime(campaignVo);
	}

}
