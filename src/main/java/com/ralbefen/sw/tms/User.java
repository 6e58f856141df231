package com.ralbefen.sw.tms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the identity and scope of a connected SDK user. Type 1 is treated as admin by
 * ServiceManager.
 */
public class User {
    private static final Logger logger = LoggerFactory.getLogger(User.class);
    /** SDK를 사용하는 사용자의 id */
    private String m_sUserId;
    /** 1 : admin, 2 : e.m(general) */
    private int m_iUserType;
    /** 관리자가 속한 하부 조직들의 사용자 id */
    private String[] m_sSubUsersId;
    /** SDK를 사용하는 사용자 PC의 ip */
    private String m_sUserIp;
    
    /**
     * 생성자
     * @param sUserid SDK를 사용하는 사용자의 id
     * @param iUsertype 1 : admin, 2 : e.m(general)
     * @param sSubUsersId 관리자가 속한 하부 조직들의 사용자 id
     */
    public User(String sUserid, int iUsertype, String[] sSubUsersId) {
        m_sUserId = sUserid;
        m_iUserType = iUsertype;
        m_sSubUsersId = sSubUsersId;
    }

    /**
     * 사용자가 사용하는 PC ip를 저장해놓게 되어 있다.
     * @return 사용자가 사용하는 PC ip
     */
    public String getIp(){ 
        return m_sUserIp; 
    }
    
    public void setIp(String _sIp){ 
        m_sUserIp = _sIp; 
    }
    
    /**
     * @return 사용자 id
     */
    public String getId(){ 
        return m_sUserId; 
    }
    
    /**
     * @return 1 : admin, 2 : e.m(general)
     */
    public int getType(){ 
        return m_iUserType; 
    }
    
    /**
     * @return 관리자가 속한 하부 조직들의 사용자 id
     */
    public String[] getSubUsersId() {
        return m_sSubUsersId;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("user_id = "); sb.append(m_sUserId); sb.append(" ");
        sb.append("user_type = "); sb.append(m_iUserType); sb.append(" ");
        sb.append("user_ip = "); sb.append(m_sUserIp);

        // The sub user ids follow on a new line, each in brackets; for example, {"a","b"} gives
        // "[a][b]". The array must not be null here, and an empty one adds nothing.
        for (int i=0; i<m_sSubUsersId.length; i++) {
            if (i == 0) {
                sb.append("\r\n");
            }
            sb.append("["+m_sSubUsersId[i]+"]");
        }
        
        return sb.toString();
    }
}
