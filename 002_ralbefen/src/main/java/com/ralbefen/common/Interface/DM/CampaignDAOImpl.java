/*
 * Implements CampaignDAO by handing each call directly to the shared SQL map client from
 * InterfaceAgent. Each call names a mapped statement in the Campaign namespace and passes either
 * the CampaignVo or the boxed campaign number as its parameter. No state is kept here, and any
 * SQLException or IOException from the client reaches the caller unchanged.
 */
package com.ralbefen.common.Interface.DM;

import com.ralbefen.common.Interface.InterfaceAgent;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Interface API(DM)
 */
public class CampaignDAOImpl implements CampaignDAO {

    public void insertCampaign(CampaignVo campaignVo)throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Campaign.insertCampaign", campaignVo);
    }

    public void insertHandler(CampaignVo campaignVo)throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Campaign.insertHandler", campaignVo);
    }

    public void insertScenario(CampaignVo campaignVo)throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Campaign.insertScenario", campaignVo);
    }

    public void insertTemplate(CampaignVo campaignVo)throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Campaign.insertTemplate", campaignVo);
    }

    public void insertTraceInfo(CampaignVo campaignVo)throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Campaign.insertTraceInfo", campaignVo);
    }

    /**
     * Returns the single value the mapped statement yields, typed as Object, so the caller must
     * cast it to the type the mapping produces.
     */
    public Object selectCampaignMaxSeq()throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Campaign.selectCampaignMaxSeq");
    }

    public Object selectScenarioMaxSeq()throws SQLException, IOException {
        return InterfaceAgent.getSqlMapClient().queryForObject("Campaign.selectScenarioMaxSeq");
    }

    public Object selectScheduleMaxSeq() throws SQLException, IOException{
        return InterfaceAgent.getSqlMapClient().queryForObject("Campaign.selectScheduleMaxSeq");
    }

    public void insertSchedule(CampaignVo campaignVo) throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().insert("Campaign.insertSchedule", campaignVo);
    }

    /**
     * The int is boxed because the client takes an Object parameter. The result is cast to String,
     * so the mapping must return a string column; a query that finds no row gives null.
     */
    public String getCampaignStatus(int campaignNo)throws SQLException, IOException {
        return(String)InterfaceAgent.getSqlMapClient().queryForObject("Campaign.getCampaignStatus", Integer.valueOf(campaignNo));
    }

    /**
     * Runs an update rather than an insert, keyed only by the campaign number. The row count the
     * client returns is discarded.
     */
    public void setCampaignSendPause(int campaignNo)throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().update("Campaign.setCampaignSendPause", Integer.valueOf(campaignNo));
    }

    public void setCampaignSendReady(CampaignVo campaignVo)throws SQLException, IOException
    {
        InterfaceAgent.getSqlMapClient().update("Campaign.setCampaignSendReady", campaignVo);
    }

    public void setCampaignSendTime(CampaignVo campaignVo) throws SQLException, IOException {
        InterfaceAgent.getSqlMapClient().update("Campaign.setCampaignSendTime", campaignVo);
    }
}
