/*
 * Parses one area of a delimited sentence text into an array of fields and reads them back by
 * logical position or as XML. The leading fields form a header: the area code, a use flag, the
 * logical field count and a repeat flag. Repeating areas add the count of fields before the repeat
 * block, the width of one repeat record and the number of records. Data starts after a header size
 * held in a static field shared by every Area, so Area.setHeaderSize and the delimiter in
 * JingSuSentenceManager must be set before any Area is built. Repeat records are copied into
 * roofList at construction, and column names only change XML tag names.
 */
package com.ralbefen.common.sentence.jingsu;

import java.util.ArrayList;

public class Area {
    private String areaCode;
    private String[] field;
    private boolean useThis;
    private int fieldSize;
    /**
     * Static, so setting it affects every Area, including ones already built, for later getString
     * and toXml calls.
     */
    private static int headerSize;
    private boolean isRoof;
    private int roofCount;
    private int roofRecodeCount;

    private ArrayList<String[]> roofList;
    private int roofBeforeCount;

    private String[] columnName;

    public Area(String line){
        // fieldDelm is a regular expression for String.split, so any metacharacters in it must be
        // escaped.
        field = line.split(JingSuSentenceManager.fieldDelm);

        //공백문자가 있을경우 마지막열이 사라짐.
        if ( field[field.length-1].equals(JingSuSentenceManager.space) ){
            // When the last field is the space marker it becomes blank, so getString returns
            // "&nbsp;" for it like any other blank value.
            field[field.length-1] = "";
        }

        areaCode = field[0].trim();
        // The use flag must be exactly "Y", while the repeat flag accepts any case; unused areas
        // leave every count at zero and read nothing more.
        useThis = field[1].trim().equals("Y");

        if ( useThis ){
            fieldSize = Integer.parseInt(field[2].trim());
            isRoof = field[3].trim().toUpperCase().equals("Y");

            if ( isRoof ){
                roofBeforeCount = Integer.parseInt(field[4].trim());
                roofRecodeCount = Integer.parseInt(field[5].trim());
                roofCount = Integer.parseInt(field[6].trim());

                setRoofList();
            }
        }

    }

    public boolean isUseThis(){
        return  useThis;
    }

    /**
     * Record i, item j comes from field[headerSize + roofBeforeCount + i*roofRecodeCount + j]:
     * with header 7, two leading fields and records of width 3, record 1 item 0 is field[12].
     * Values are copied as they are, without the trimming that getString applies.
     */
    public void setRoofList(){
        roofList = new ArrayList<String[]>();
        String[] recodeItem;
        for ( int i = 0 ; i < roofCount ; i++ ){
            recodeItem = new String[roofRecodeCount];
            for ( int j = 0 ; j < recodeItem.length ; j++ ){
                recodeItem[j] = field[j+(i*roofRecodeCount)+roofBeforeCount+headerSize];
            }

            roofList.add(recodeItem);
        }
    }

    public ArrayList<String[]> getRoofList() {
        return roofList;
    }

    /**
     * The index counts logical fields, with the repeat block taking no positions. Below
     * roofBeforeCount it reads right after the header; otherwise it also skips
     * roofCount*roofRecodeCount raw fields. With header 7, two leading fields and two records of
     * width 3, index 2 reads field[15], the first field after the block. For non-repeating areas
     * both counts are zero, so it reads field[headerSize+index].
     */
    public String getString(int index){
        String tmp=null;
        try{
            if ( index < roofBeforeCount ){
                tmp = field[headerSize+index];
            } else {
                tmp = field[((roofCount*roofRecodeCount)+headerSize)+index];
            }
        }catch(ArrayIndexOutOfBoundsException aiobe){
            String errMsg = "\""+ areaCode +"\" Area - Index " + aiobe.getMessage();
            ArrayIndexOutOfBoundsException e = new ArrayIndexOutOfBoundsException(errMsg);
            throw e;
        }
        // Values are trimmed, and blank values become "&nbsp;".
        return tmp.trim().length() == 0 ? "&nbsp;" : tmp.trim();
    }

    /**
     * Same mapping with a header size supplied by the caller instead of the shared one, and an
     * out-of-range index is not rewrapped with the area code.
     */
    public String getString(int index, int headerSize){
        String tmp;
        if ( index < roofBeforeCount ){
            tmp = field[headerSize+index];
        } else {
            tmp = field[((roofCount*roofRecodeCount)+headerSize)+index];
        }

        return tmp.trim().length() == 0 ? "&nbsp;" : tmp.trim();
    }

    public String getAreaKey() {
        return areaCode;
    }

    public int getHeaderSize() {
        return headerSize;
    }

    public static void setHeaderSize(int headerSize) {
        Area.headerSize = headerSize;
    }

    public static void setHeaderSize(String headerSize) {
        Area.headerSize = Integer.parseInt(headerSize);
    }

    public String getAreaCode() {
        return areaCode;
    }

    public boolean isRoof() {
        return isRoof;
    }

    public int getRoofCount() {
        return roofCount;
    }

    public int getRoofRecodeCount() {
        return roofRecodeCount;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    /**
     * 에리아 데이터를 XML 로 변환.
     * 메타정보에서 설정한 컬럼명이 있으면 태그명으로 사용하고,
     * 반복 필드는 _REPEATS/LIST 태그로 묶는다.
     */
    public String toXml(){
        StringBuffer sb = new StringBuffer();
        boolean isAddRoofField = false;

        // Leading fields are written directly; at roofBeforeCount the whole repeat block is
        // written once, and then the loop resumes after it.
        if ( isRoof ){
            for ( int i = 0 ; i < fieldSize ; i++ ){
                if ( isAddRoofField || i >= roofBeforeCount ){
                    if ( !isAddRoofField && i == roofBeforeCount ){
                        sb.append("<").append(areaCode).append("_REPEATS>\r\n");
                        for (int j=0; j<roofList.size();j++) {
                            sb.append("<LIST>\r\n");
                            String[] recordItem = roofList.get(j);
                            for ( int k = 0 ; k < roofRecodeCount ; k++ ){
                                // Tag names use logical positions roofBeforeCount up to
                                // roofBeforeCount+roofRecodeCount-1, the same for every record.
                                sb.append("<").append(getXmlTagName(i+k)).append("><![CDATA[")
                                  .append(recordItem[k]).append("]]></").append(getXmlTagName(i+k)).append(">\r\n");
                            }
                            sb.append("</LIST>\r\n");
                        }
                        sb.append("</").append(areaCode).append("_REPEATS>\r\n");
                        // The loop's increment then moves i to roofBeforeCount+roofRecodeCount,
                        // the first logical field after the block.
                        i = roofBeforeCount + roofRecodeCount-1;
                        isAddRoofField = true;
                    } else {
                        if ( isAddRoofField ){
                            // Logical position i reads getString(i - roofRecodeCount) because
                            // getString gives the block no positions; fieldSize is therefore the
                            // leading fields plus one record width plus the trailing fields.
                            sb.append("<").append(getXmlTagName(i)).append("><![CDATA[")
                              .append(getString(i-roofRecodeCount)).append("]]></").append(getXmlTagName(i)).append(">\r\n");
                        }
                    }
                } else {

                    sb.append("<").append(getXmlTagName(i)).append("><![CDATA[")
                      .append(getString(i)).append("]]></").append(getXmlTagName(i)).append(">\r\n");
                }
            }
        } else {
            // Non-repeating areas ignore column names and use tags such as A1, A2 for area code A.
            for ( int i = 0 ; i < fieldSize ; i++ ){
                sb.append("<").append(areaCode).append(i+1).append("><![CDATA[")
                  .append(getString(i)).append("]]></").append(areaCode).append(i+1).append(">\r\n");
            }
        }

        return  sb.toString();
    }

    public void setColumnName(String[] columnName){
        this.columnName = columnName;
    }

    /**
     * Without column names the tag is the area code, an underscore and a 1-based position, for
     * example A_3 for index 2.
     */
    private String getXmlTagName(int index){
        if ( columnName == null ){
            return areaCode + "_" + (index + 1);
        }

        return columnName[index];
    }



}
