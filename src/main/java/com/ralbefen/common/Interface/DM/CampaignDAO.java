/*
 * Declares the campaign operations that CampaignDAOImpl maps one to one onto Campaign statements.
 * Inserts take a CampaignVo, status lookups and pausing take a campaign number, and lookups that
 * return a single value return it as Object. Every method may throw SQLException or IOException
 * from the underlying client.
 */
package com.ralbefen.common.Interface.DM;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Interface API(Data Mart)
 */
public interface CampaignDAO {

    void insertCampaign(CampaignVo campaignVo )throws SQLException, IOException;

    Object selectCampaignMaxSeq()throws SQLException, IOException;

    Object selectScenarioMaxSeq()throws SQLException, IOException;

    Object selectScheduleMaxSeq()throws SQLException, IOException;

    void insertScenario(CampaignVo campaignVo)throws SQLException, IOException;

    void insertTemplate(CampaignVo campaignVo)throws SQLException, IOException;

    void insertHandler(CampaignVo campaignVo)throws SQLException, IOException;

    void insertTraceInfo(CampaignVo campaignVo)throws SQLException, IOException;

    void insertSchedule(CampaignVo campaignVo)throws SQLException, IOException;

    /**
     * Returns the status as a string for the given campaign number, or null when no row matches.
     */
    String getCampaignStatus(int campaignNo)throws SQLException, IOException;

    void setCampaignSendReady(CampaignVo campaignVo)throws SQLException, IOException;

    void setCampaignSendPause(int campaignNo)throws SQLException, IOException;

    void setCampaignSendTime(CampaignVo campaignVo)throws SQLException, IOException;
}
