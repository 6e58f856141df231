/*
 * Builds and checks license keys. A key is the text "serverInfo,expiration", DES-encrypted with
 * SEED, Base64-encoded and given a four-character prefix; serverInfo lists "serverId:ip" entries
 * joined by "/". makeLicenseKey builds a key from the values passed to setKeyMakeInfo.
 * checkLicense reads SEED and the key from a properties file, calls parseLicenseKey to fill the
 * server table and expiration, then requires an unexpired date and a matching IP. Every field is
 * static, so all instances share one seed, one key and one server table.
 */
package com.ralbefen.sw.tms.license;

import com.ralbefen.common.InetUtil.BASE64Decoder;
import com.ralbefen.common.InetUtil.BASE64Encoder;
import com.ralbefen.common.security.des.Des;
import com.ralbefen.common.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 라이센스 키를 생성하는 메소드 및 라이센스 키를 파싱하는 메소드 제공 
 */

public class License {
	private static final Logger logger = LoggerFactory.getLogger(License.class);
    /**
     * Key for both encrypt and decrypt. It is set by setKeyMakeInfo, setSEED or checkLicense and
     * must be set before either is used.
     */
    private static String SEED;
    private static String serverInfo;
    private static String expiration;
    private static String licenseKey;
    /**
     * Filled by parseLicenseKey and never cleared. Parsing again overwrites entries with the same
     * ids here and appends duplicates to serverList.
     */
    private static Hashtable htServerInfo = new Hashtable();
    private static ArrayList serverList = new ArrayList();
    
    /*
     * 생성자
     */
    public License(){
    }
    
    public void setKeyMakeInfo(String seed,String serverInfo, String expiration){
        
        // An "unlimited" expiration, in any case and with surrounding spaces ignored, becomes
        // 99991231 so that checkExpire keeps passing. A null expiration throws here.
        if("unlimited".equalsIgnoreCase(expiration.trim()))
            expiration = "99991231";
        
        SEED = seed;
        this.serverInfo = serverInfo;
        this.expiration = expiration;
    }
    
    /**
     *빌드된 source string을 SEED를 이용하여 암호화한다
     *
     *@param source 암호화할 문자열
     *@return 암호화된 바이트 정보
     *@exception Exception 암호화 중 예외발생시
     */
    private byte[] encrypt(String source) throws Exception{
        return Des.encrypt(SEED, source);
    } 
    private String decrypt(byte[] crypt) throws Exception {
        return Des.decrypt(SEED, crypt);
    }
    
    /**
     * 전달된 정보를 조합하여 Source string을 구성하고 이를 encrypt메소드로 전달하여 생성한 바이트 정보를 Base64 문자열로 변환한다
     * 앞자리에 매직넘버를 붙여 licenseKey에 저장한다
     * SERVERINFO SEPRATOR EXPIRATION 형식으로 구성된다
     * 
     */
    public void makeLicenseKey() throws Exception {
        
        // 입력된 정보들을 이용하여 licensekey를 생성한다.
        StringBuffer sb = new StringBuffer();
        sb.append(serverInfo).append(",");
        sb.append(expiration);
        
        byte[] strTmp = encrypt(sb.toString());

        BASE64Encoder encoder = new BASE64Encoder();
        // The Base64 text follows the four-character prefix, which parseLicenseKey strips by
        // position, not by value.
        licenseKey = "MzGi"+encoder.encodeBuffer(strTmp);
    }
    
    // licenseKey를 복호화하여 서버 정보(serverId:ip 목록)와 만료일자를 추출한다.
    public void parseLicenseKey() throws Exception{

        String input = licenseKey.substring(4);

        BASE64Decoder dec = new BASE64Decoder();
        String decryptedTmp = decrypt(dec.decodeBuffer(input));

        System.out.println("license source text = "+decryptedTmp);

        // For plain text "s1:ipA/s2:ipB,99991231", saInfo[0] is the server list and saInfo[1] the
        // date. Text without a comma throws ArrayIndexOutOfBoundsException.
        String[] saInfo = decryptedTmp.split(",");
        setServerInfo(saInfo[0].trim());
        setExpiration(saInfo[1].trim());

        String[] saServerInfo = saInfo[0].split("/");

        for (int i = 0, n = saServerInfo.length; i < n; i++) {
            // Only the first two ':' tokens of each entry are used. An entry without ':' throws
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(saServerInfo[i], ":");
            String serverId = st.nextToken();
            String serverIp = st.nextToken();
            htServerInfo.put(serverId, serverIp);
            serverList.add(serverId);
        }

    }
    
    public boolean checkLicense(String licensePath, String sid, String ip){
        
        File f = new File(licensePath);
        Properties pConfig = new Properties();
        boolean bFlag = true;
        
        // All of these end in false: a missing file, a missing property (NullPointerException), an
        // undecodable key, an expired date, an unknown sid (null from getServerIp) or a different
        // ip. Exceptions are logged, not thrown.
        if (f.exists()) {

            
            String seed = null; 
            String key = null;
            String bindAddr = null;
            
            try {
                pConfig.load(new FileInputStream(licensePath));
                
                logger.info("LicenseKey Loadding.. " + licensePath);
                
                seed = pConfig.getProperty("product.id").replaceAll("\"","");
                key = pConfig.getProperty("license.key").replaceAll("\"","");
                
                // Overwrites the shared seed and key, so parseLicenseKey works on this file's
                // values.
                SEED = seed;
                licenseKey = key;
                 
                parseLicenseKey();
                
                if(!checkExpire()){
                    logger.info("expire license key.");
                    bFlag = false;
                }else{
                    bindAddr = getServerIp(sid).trim();
                    if(!ip.trim().equals(bindAddr)){
                        logger.info("license key don't match ip address.");
                        bFlag = false;        
                    }
                }
                
            }catch (Exception e) {
                logger.error(e.getMessage(), e);
                bFlag = false;
            }
        }else
            bFlag = false;
        
        return bFlag;
    }
    
    public boolean checkExpire(){
    
        String toDay = com.ralbefen.common.util.DateUtil.dateToString("yyyyMMdd",
                new Date());

        // Dates compare as yyyyMMdd integers, so the expiration day itself still passes and only
        // later days fail. A non-numeric expiration throws NumberFormatException.
        if (Integer.parseInt(toDay) > Integer.parseInt(expiration)) {
            return false;
        }
        
        return true;
    }

    public String getServerIp(String sid){
        return (String)htServerInfo.get(sid);
    }
    
    public String getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(String string) {
        serverInfo = string;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String i) {
        expiration = i;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String string) {
        licenseKey = string;
    }

    /**
     * Returns the shared list itself, so callers see entries added by later parses.
     */
    public ArrayList getServerList() {
        return serverList;
    }

    public static void setSEED(String string) {
        SEED = string;
    }

    public static String getSEED() {
        return SEED;
    }
}
