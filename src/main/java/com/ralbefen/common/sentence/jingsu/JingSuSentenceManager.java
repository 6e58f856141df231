package com.ralbefen.common.sentence.jingsu;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds parsed tabs by key. Delimiters and header size are static and shared by every instance,
 * and must be set before any tab is built.
 */
public class JingSuSentenceManager {

    public static String areaDelm;
    public static String fieldDelm;
    /**
     * Field value that Area replaces when it is the last field.
     */
    public static String space = "&&";

    private Map<String, Tab> tab = new HashMap<String, Tab>();

    /**
     * 문장생성기 실행환경 초기 설정을 위한 메소드
     * @param areaDelm 에리아 구분자 (\\!\\&)
     * @param fieldDelm 필드 구분자 (\\|\\|)
     * @param areaHeaderSize 에리아 헤더 크기 (7)
     */
    public static void initManager(String areaDelm, String fieldDelm, int areaHeaderSize){
        // Delimiters are regular expressions for String.split, hence the escaped characters.
        setDelm(areaDelm, fieldDelm);
        Area.setHeaderSize(areaHeaderSize);
    }
    /**
     * 문장생성기 실행환경 초기 설정을 위한 메소드
     * @param areaDelm 에리아 구분자 (\\!\\&)
     * @param fieldDelm 필드 구분자 (\\|\\|)
     * @param areaHeaderSize 에리아 헤더 크기 ("7")
     */
    public static void initManager(String areaDelm, String fieldDelm, String areaHeaderSize){
        setDelm(areaDelm, fieldDelm);
        Area.setHeaderSize(Integer.parseInt(areaHeaderSize));
    }
    /**
     * 문장생성기 구분자 설정,
     * 개별 설정이 필요할 경우만 사용
     * @param areaDelm
     * @param fieldDelm
     */
    public static void setDelm(String areaDelm, String fieldDelm){
        JingSuSentenceManager.areaDelm  = areaDelm;
        JingSuSentenceManager.fieldDelm = fieldDelm;
    }

    /**
     * 문장 데이터 tab 추가.
     * 문장 데이터를 에리아 별로 구분하여 저장하는 Tab에 문장 추가
     */
    public void initWithTabString(String tabKey, String text){
        Tab newTab = new Tab(tabKey, text);
        // A tab with an existing key replaces the earlier one.
        tab.put(newTab.getTabKey(), newTab);
        newTab = null;
    }

    /**
     * 문장데이터가 담긴 Tab 가져옴
     * String tabKey Tab Key
     */
    public Tab getTab(String key){
        return tab.get(key);
    }

    /**
     * 해당하는 탭이 있는지 알려준다.
     * @param key
     * @return true, false
     */
    public boolean isContainKey(String key){
        return tab.containsKey(key);
    }

    /**
     * 문장생성기 테스트 예제
     * @param args
     */
    public static void main(String[] args) {

        JingSuSentenceManager jm = null;

        initManager("\\!\\&", "\\|\\|", 7);
        jm = new JingSuSentenceManager();
        // 7 header fields then 18 data fields, matching the count "18". The trailing delimiter
        // adds no field. No area delimiter occurs, so this is one area.
        String jonmun3 = "A||Y||18||N||0||0||0||샘플상사㈜||1100400045-001||제네시스 BH330 LUXURY A/T||50,000,000||800,000(VAT포함)||2010-06-05||15||1||2010-05-15||36||2010-07-01||2013-07-14||자동이체(예시은행 123*********||12,000,000||구매||22,000,000||예시금융㈜ 부담||12,000,000||";
        jm.initWithTabString("1",jonmun3);
        Tab tab = null;
        Area area = null;
        tab = jm.getTab("1");
        char startChar = 'A';
        int custsize = 10;
        System.out.print(tab.getXmlHeader());
        System.out.print(tab.getXmlStartTag());
        for (int i=0; i < tab.getAreaSize()&&i<custsize;i++) {
            // Assumes area keys are consecutive letters from 'A'. A missing key gives null, and
            // toXml then throws NullPointerException.
            area = tab.getArea(String.valueOf((char) (startChar + i)));
            System.out.print(area.toXml());
        }
        System.out.print(tab.getXmlEndTag());

    }
}
