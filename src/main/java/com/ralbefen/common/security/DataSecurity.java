/*
 * Encrypts or decrypts single values, map entries and bean properties according to a configured
 * column list, through a pluggable DataSecurityInterface implementation. The singleton reads
 * SecurityConfig once in its constructor, and when the feature is off every public method hands
 * data back untouched. securityWithColumn, securityMap and securityObject look up a per-column key
 * and route through runMode, which calls encrypt or decrypt. Cipher failures surface as
 * IllegalStateException, while lookup or reflection problems are logged and the data is left as it
 * was.
 */
package com.ralbefen.common.security;

import com.ralbefen.common.util.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataSecurityInterface를 상속받은 교체가능한 클래스를 기반으로 클라이언트 상황에 따라 암호화/복호화 사용
 *
 */
public class DataSecurity {
    private static final Logger logger = LoggerFactory.getLogger(DataSecurity.class);
    // Singleton
    private static DataSecurity dataSecurity;

    private DataSecurityInterface dataSecurityInterface;
    private String SECURITY_RUN = "data.security.run";
    private String SECURITY_CLASS = "data.security.class";
    private String SECURITY_COLUMN_INFO = "data.security.db.columns";
    private String SECURITY_KEY = "data.security.key";
    private String COMMA = ",";
    private String COLON = ":";
    private String UNDER_BAR = "_";

    private String ENCRYPT = "ENCRYPT";
    private String DECRYPT = "DECRYPT";
    /**
     * With matches(), this pattern accepts exactly the strings ENCRYPT or DECRYPT and nothing
     * else.
     */
    private String RGP = "^ENCRYPT|DECRYPT$";

    private boolean securityFlag = false;
    private Map<String, String> columnInfoMap;
    private String[] columnInfoArr;

    /**
     * securityFlag is true only when data.security.run is exactly "on". Otherwise columnInfoMap
     * stays null. Constructor exceptions are logged, and rethrown when security is on.
     */
    private DataSecurity() {
        try {
            securityFlag = "on".equals(SecurityConfig.getProperty(SECURITY_RUN, "off"));

            if (securityFlag) {
                // The cipher class is named in configuration and created with its no-argument
                // constructor; its default secret key comes from data.security.key.
                dataSecurityInterface = (DataSecurityInterface) Class.forName(SecurityConfig.getProperty(SECURITY_CLASS, "")).newInstance();
                dataSecurityInterface.setSecretKey(SecurityConfig.getProperty(SECURITY_KEY));

                columnInfoMap = new HashMap<String, String>();
                // The column list has the form NAME:key,NAME:key. Names are upper-cased, and an
                // entry without a colon maps to an empty key, so email,CUSTNM:k1 gives EMAIL->""
                // and CUSTNM->k1.
                columnInfoArr = SecurityConfig.getProperty(SECURITY_COLUMN_INFO, "").split(COMMA);
                if (columnInfoArr != null && columnInfoArr.length > 0) {
                    String[] tmp;
                    for (String columnInfo : columnInfoArr) {
                        tmp = columnInfo.split(COLON);
                        if (tmp != null) {
                            columnInfoMap.put(tmp[0].toUpperCase(), ((tmp.length > 1) ? tmp[1] : ""));
                        }
                    }
                }
            }
            else {
                logger.info(" Data Security 적용하지 않음.");
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Rethrowing means getInstance never stores a half-built instance, so the next call
            // tries again.
            if (securityFlag) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

    }

    /**
     * @param key 별도암호화키
     */
    public String encrypt(String plainText, String key) {
        String securityText = "";
        try {
            if (!securityFlag) {
                return plainText;
            }
            // A blank key, such as one from a column entry with no colon, selects the
            // single-argument call that uses the cipher's own secret key.
            if (StringUtil.isBlank(key)) {
                securityText = dataSecurityInterface.encrypt(plainText);
            }
            else {
                securityText = dataSecurityInterface.encrypt(plainText, key);
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
        return securityText;
    }

    /**
     * @param key 별도암호화키
     */
    public String decrypt(String securityText, String key) {
        // Same rules as encrypt: pass-through when off, secret key when key is blank, and a
        // cipher failure is rethrown.
        String plainText = "";
        try {
            if (!securityFlag) {
                return securityText;
            }
            if (StringUtil.isBlank(key)) {
                plainText = dataSecurityInterface.decrypt(securityText);
            }
            else {
                plainText = dataSecurityInterface.decrypt(securityText, key);
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
        return plainText;
    }

    /**
     * @param mode "ENCRYPT", "DECRYPT" set type
     */
    public String securityWithColumn(String data, String column, String mode) {
        if (!getSecurityFlag()) {
            return data;
        }
        if (!mode.matches(RGP)) {
            return data;
        }

        String key = "";
        try {
            if (getColumnInfoMap() == null) {
                return data;
            }
            else {
                // The lookup upper-cases the column name and strips underscores, so cust_nm is
                // looked up as CUSTNM; an unlisted column is returned unchanged.
                if ((key = getColumnInfoMap().get(column.toUpperCase().replaceAll(UNDER_BAR, ""))) == null) {
                    return data;
                }
            }
            return runMode(mode, key, data);
        }
        catch (IllegalStateException e) {
            // a cipher failure from encrypt or decrypt is passed on
            throw e;
        }
        catch (Exception e) {
            // Any other failure is only logged, and the input data is returned as it was.
            logger.error(e.getMessage(), e);
        }

        return data;
    }

    /**
     * @param mode ("ENCRYPT", "DECRYPT")
     */
    @SuppressWarnings("unchecked")
    public void securityMap(Map map, String mode) {
        if (!securityFlag) {
            return;
        }
        if (map == null || mode == null) {
            return;
        }
        if (!mode.matches(RGP)) {
            return;
        }

        // Values are replaced with put on existing keys only, so the key set does not change while
        // it is iterated.
        Iterator keyItr = map.keySet().iterator();
        String keyOfMap;
        String securityKey;
        while (keyItr.hasNext()) {
            keyOfMap = keyItr.next().toString();
            // columnInfoMap is non-null here because securityFlag can only be true on an instance
            // whose constructor built the map.
            securityKey = columnInfoMap.get(keyOfMap.replaceAll(UNDER_BAR, "").toUpperCase());
            if (securityKey == null)
            	continue;
            // Null values are skipped; other values are converted with toString, so non-String
            // values come back as Strings.
            if (map.get(keyOfMap) == null)
            	continue;
            map.put(keyOfMap, runMode(mode, securityKey, map.get(keyOfMap).toString()));
        }
    }

    /**
     * mode : "ENCRYPT", "DECRYPT" 에서 선택 Object의 getter, setter method를 사용하므로 Setter,
     * Getter를 생성하여야합니다.
     */
    @SuppressWarnings("unchecked")
    public void securityObject(Object obj, String mode) {
        if (getSecurityFlag() == false) {
            return;
        }
        if (mode.matches(RGP) == false) {
            return;
        }
        if (getColumnInfoMap() == null) {
            return;
        }
        if (obj == null) {
            return;
        }

        String sVoColumnName;
        // getMethods returns public methods, including inherited ones, so setters from
        // superclasses are processed too.
        Method[] methods = obj.getClass().getMethods();

        try {
            for (Method method : methods) {
                // The property name is the method name without its "set" prefix, e.g. setCustNm
                // gives CustNm. Here the map lookup upper-cases it without stripping underscores.
                if (method.getName().startsWith("set")) { //이름이 set으로 시작하는 method에 접근한다
                    sVoColumnName = method.getName().substring(3);
                    if (getColumnInfoMap().containsKey(sVoColumnName.toUpperCase())) {
                        String columnKey = getColumnKey(sVoColumnName);
                        // Each listed property needs a public no-argument getter named get plus
                        // the same suffix, and its setter must accept a String.
                        Method getMethod = obj.getClass().getMethod("get".concat(sVoColumnName));

                        String value = "";
                        // If the getter fails, the value stays empty; runMode returns an empty
                        // string for it, which is then written back through the setter.
                        try {
                            Object tmp = getMethod.invoke(obj);
                            value = ((tmp != null) ? tmp.toString() : "");
                        }catch (Exception e) {
                            // format 오류로 exception발생시에 계속 작업 진행을 위해서 ...
                            logger.error(getMethod.getName(), e);
                        }

                        method.invoke(obj, runMode(mode, columnKey, value));
                    }
                }
            }
        }
        catch (IllegalStateException e) {
            // a cipher failure from encrypt or decrypt is passed on
            throw e;
        }
        catch (Exception e) {
            // Because the try surrounds the whole loop, the first reflection failure here ends
            // processing of the remaining setters.
            logger.error(e.getMessage());
        }
    }

    public void securityObjectList(List list, String mode) {
        if (getSecurityFlag() == false) {
            return;
        }
        if (mode.matches(RGP) == false) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }
        // Each element is handled by securityObject, which skips null elements.
        for (Object lst : list) {
            securityObject(lst, mode);
        }
    }

    public boolean getSecurityFlag() {
        return securityFlag;
    }

    public Map<String, String> getColumnInfoMap() {
        return columnInfoMap;
    }

    public String[] getColumnInfoArr() {
        return columnInfoArr;
    } 

    public String getColumnKey(String columnName) {
        // Unlike securityWithColumn, this only upper-cases the name and does not strip
        // underscores.
        return getColumnInfoMap().get(columnName.toUpperCase());
    }

    public static DataSecurity getInstance() {
        // Created lazily on the first call, which is when the constructor reads the configuration.
        if (dataSecurity == null) {
            dataSecurity = new DataSecurity();
        }
        return dataSecurity;
    }

    /**
     *
     * @param mode ("ENCRYPT", "DECRYPT")
     * @param value
     * @return
     */
    public String runMode(String mode, String securityKey, String value) {
        // A blank value short-circuits to an empty string before any cipher call; an unknown mode
        // returns the value unchanged.
        if (StringUtil.isBlank(value)) {
            return "";
        }
        if (ENCRYPT.equals(mode)) {
            return encrypt(value, securityKey);
        }
        else if (DECRYPT.equals(mode)) {
            return decrypt(value, securityKey);
        }
        else {
            return value;
        }
    }
}
