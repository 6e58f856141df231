/*
 * Runs named statements of the "Campaign" SQL map to insert campaign, handler, scenario, template,
 * trace and schedule rows, read max-seq values and status, and update send state. The class keeps
 * no state. Each method fetches the shared SQL map client from InterfaceAgent at call time and
 * passes its argument straight through as the statement parameter. Any SQLException or IOException
 * reaches the caller unchanged. No call order is enforced here, so callers that need a sequence
 * number read one of the max-seq queries themselves before inserting.
 */
package com.ralbefen.common.Interface.DM;

import com.ralbefen.common.Interface.InterfaceAgent;

import java.io.IOException;
import java.sql.SQLException;

public class CampaignDAOImpl implements CampaignDAO {
	
	public CampaignDAOImpl(){
		
	}
	public void insertCampaign(CampaignVo campaignVo) throws SQLException, IOException {
		InterfaceAgent.getSqlMapClient().insert("Campaign.insertCampaign", campaignVo);
	}
	public void insertHandler(CampaignVo campaignVo) throws SQLException, IOException{
		InterfaceAgent.getSqlMapClient().insert("Campaign.insertHandler", campaignVo);
	}
	public void insertScenario(CampaignVo campaignVo) throws SQLException, IOException{
		InterfaceAgent.getSqlMapClient().insert("Campaign.insertScenario", campaignVo);
	}
	public void insertTemplate(CampaignVo campaignVo) throws SQLException, IOException{
		InterfaceAgent.getSqlMapClient().insert("Campaign.insertTemplate", campaignVo);
	}
	public void insertTraceInfo(CampaignVo campaignVo) throws SQLException, IOException{
		InterfaceAgent.getSqlMapClient().insert("Campaign.insertTraceInfo", campaignVo);
	}
	/**
	 * Returns the statement's single result uncast, so each caller must cast it to the type the
	 * mapped statement actually yields.
	 */
	public Object selectCampaignMaxSeq() throws SQLException, IOException{
		return InterfaceAgent.getSqlMapClient().queryForObject("Campaign.selectCampaignMaxSeq");		
	}
	public Object selectScenarioMaxSeq() throws SQLException, IOException{
		return InterfaceAgent.getSqlMapClient().queryForObject("Campaign.selectScenarioMaxSeq");				
	}
	public Object selectScheduleMaxSeq() throws SQLException, IOException{
		return InterfaceAgent.getSqlMapClient().queryForObject("Campaign.selectScheduleMaxSeq");						
	}
	
	public void insertSchedule(CampaignVo campaignVo) throws SQLException, IOException {
		
		InterfaceAgent.getSqlMapClient().insert("Campaign.insertSchedule", campaignVo);
		
	}

	public String getCampaignStatus(int campaignNo) throws SQLException, IOException {
		
		// The int is boxed to Integer as the statement parameter and the result is cast to String,
		// so the mapped statement must return a string column or this throws ClassCastException.
		return (String)InterfaceAgent.getSqlMapClient().queryForObject("Campaign.getCampaignStatus", Integer.valueOf(campaignNo));
		
	}

	public void setCampaignSendPause(int campaignNo) throws SQLException, IOException {
		
		// Takes only the campaign number, while the other send-state updates take a whole
		// CampaignVo as their parameter.
		InterfaceAgent.getSqlMapClient().update("Campaign.setCampaignSendPause", campaignNo);
		
	}

	public void setCampaignSendReady(CampaignVo campaignVo) throws SQLException, IOException {
		
		InterfaceAgent.getSqlMapClient().update("Campaign.setCampaignSendReady",campaignVo);
		
	}

	public void setCampaignSendTime(CampaignVo campaignVo) throws SQLException, IOException {
		
		InterfaceAgent.getSqlMapClient().update("Campaign.setCampaignSendTime", campaignVo);
		
	}

}
