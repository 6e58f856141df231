/*
 * Holds one sentence text split into areas, keeping each area whose use flag is Y under its area
 * code, and renders the areas as XML. A later area with a code already seen replaces the earlier
 * one. The XML header, the root tags and each area's toXml output are separate strings that
 * callers join in order; the defaults are encoding EUC-KR and root tag ROOT.
 */
package com.ralbefen.common.sentence.jingsu;

import java.util.HashMap;
import java.util.Map;

public class Tab{
    private String tabKey;
    private Map<String, Area> area;
    private String junmun;

    /* XML만의 태그 */
    private String xmlEncoding;
    private String xmlRootTagName;

    public Tab(String tabKey, String text){
        xmlEncoding = "EUC-KR";
        xmlRootTagName = "ROOT";
        this.tabKey = tabKey;
        area = new HashMap<String, Area>();
        junmun = text;
        // areaDelm is a regular expression for split and must be set before a Tab is built.
        String[] areas = text.split(JingSuSentenceManager.areaDelm);

        for ( int i = 0 ; i < areas.length ; i++ ){
            Area newArea = new Area(areas[i]);
            if (newArea.isUseThis()){
                area.put(newArea.getAreaKey(), newArea);
            }
            newArea = null;
        }
    }

    public String getTabKey() {
        return tabKey;
    }

    public Area getArea(String key){
        return area.get(key);
    }

    public boolean isContainArea(String areaKey){
        return area.containsKey(areaKey) ;
    }

    public String getJunmun(String tabKey){
        return junmun;
    }

    public String getXmlHeader(){
        return "<?xml version='1.0' encoding='"+xmlEncoding+"'?>\r\n";
    }

    public String getXmlStartTag(){
        return "<"+xmlRootTagName+">\r\n";
    }

    public String getXmlEndTag(){
        return "</"+xmlRootTagName+">\r\n";
    }

    public String getXmlArea(String key){
        return area.get(key).toXml();
    }

    public void setColumnName(String areaKey, String[] columnName){
        Area area = this.area.get(areaKey);
        // The area key must name a kept area, and the names must match its logical field count:
        // leading fields, one repeat record and trailing fields.
        if (area.getFieldSize() != columnName.length){
            throw new ArrayIndexOutOfBoundsException("[Area:"+area.getAreaCode()+"][AreaFieldSize:"+area.getFieldSize()+"][MetaSize:"+columnName.length+"]");
        }
        area.setColumnName(columnName);
    }

    public void setXmlRootTagName(String xmlRootTagName) {
        this.xmlRootTagName = xmlRootTagName;
    }

    public String getXmlRootTagName() {
        return xmlRootTagName;
    }

    public void setXmlEncoding(String xmlEncoding) {
        this.xmlEncoding = xmlEncoding;
    }

    public String getXmlEncoding() {
        return xmlEncoding;
    }

    /**
     * Counts only the areas kept, not every piece of the text.
     */
    public int getAreaSize(){
       return this.area.size();
    }
}
