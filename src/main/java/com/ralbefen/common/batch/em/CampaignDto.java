/*
 * A mutable bean holding one campaign's number, channel type, creation-date string, name and
 * description. Its three constructors fill progressively more fields, and any string field they do
 * not set stays null until its setter is called.
 */
package com.ralbefen.common.batch.em;

public class CampaignDto {
    private int  no;
    private String createDt;
    private String channelType;
    private String campaignNm;
    private String campaignDesc;
    
    public CampaignDto(int no){
        this.no = no;
    }
    /**
     * The batch in this document uses only this constructor, so the campaign name and description
     * stay null there.
     */
    public CampaignDto(int no, String channelType, String createDt){
        this.no = no;
        this.channelType = channelType;
        this.createDt = createDt;
    }
    public CampaignDto(int no, String channelType, String createDt, String campaignNm, String campaignDesc){
        this.no = no;
        this.channelType = channelType;
        this.createDt = createDt;
        this.campaignNm = campaignNm;
        this.campaignDesc = campaignDesc;
    }
    public String getCampaignNm() {
        return campaignNm;
    }
    public void setCampaignNm(String campaignNm) {
        this.campaignNm = campaignNm;
    }
    public String getCampaignDesc() {
        return campaignDesc;
    }
    public void setCampaignDesc(String campaigndesc) {
        this.campaignDesc = campaigndesc;
    }
    public String getChannelType() {
        return channelType;
    }
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
    public int getNo() {
        return no;
    }
    public void setNo(int no) {
        this.no = no;
    }
    public String getCreateDt() {
        return createDt;
    }
    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }
}
