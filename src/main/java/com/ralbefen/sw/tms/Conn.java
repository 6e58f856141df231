/*
 * Builds and hands out pooled database connections for this package. init reads a properties
 * string, checks and decodes the primary settings and, when Config reports dual mode "on", a
 * second set, then creates a "default" pool and optionally a "default2" pool through the shared
 * PooledDBManager. get borrows from the primary pool, and free either returns a connection or
 * closes it depending on its age. All state is static, so init must finish before get or free are
 * called, and every caller shares the same pools.
 */
package com.ralbefen.sw.tms;

import com.ralbefen.common.connpool.PooledConnection;
import com.ralbefen.common.connpool.PooledDBManager;
import com.ralbefen.common.security.aria.Aria;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.util.Util;
import com.ralbefen.common.xutil.cryption.xCryption;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Conn {

    private static final Logger logger = LoggerFactory.getLogger(Conn.class);
    /**
     * Shared pool manager from PooledDBManager.getInstance(); set only by init.
     */
    private static PooledDBManager m_pdbmManager;
    private static PooledConnection m_pcDefault;
    /**
     * Secondary pool; assigned only when Config.getDbDual() is "on", otherwise it stays null.
     */
    private static PooledConnection m_pcDefault2;
    /**
     * Connection lifetime in minutes from Config; -1 means connections are always returned to the
     * pool rather than closed by age.
     */
    private static int m_iConnCloseTime;
    
    public static void init(String _sGlobalConf) throws Exception {

        // Each setting is read from the jdbc.* keys of this properties text; a missing required
        // key stops init with an exception before any pool is created.
        Properties pProp = Util.stringToProperties(_sGlobalConf);

        String sDriver = pProp.getProperty("jdbc.driver");
        String sUrl = pProp.getProperty("jdbc.url");
        String sUser = pProp.getProperty("jdbc.user");
        String sPwd = pProp.getProperty("jdbc.password");
        String sCodec = pProp.getProperty("jdbc.codec");
        // The value is trimmed and lower-cased, so " ON " enables decryption, and any value other
        // than "on", including an absent key, disables it.
        String sTmp = pProp.getProperty("cipher", "off").trim().toLowerCase();
        boolean bCipher = sTmp.equals("on");

        logger.info("jdbc.driver = " + sDriver);
        logger.info("jdbc.url = "    + sUrl);
        logger.info("jdbc.user = "   + sUser);
        logger.info("jdbc.codec = "  + sCodec);
        logger.info("cipher = "      + sTmp);

        if (sDriver == null || sDriver.length() == 0)
            throw new Exception("jdbc.driver not specified in global.conf");

        if (sUrl == null || sUrl.length() == 0)
            throw new Exception("jdbc.url not specified in global.conf");

        if (sUser == null || sUser.length() == 0)
            throw new Exception("jdbc.user not specified in global.conf"); 

        // Password and codec only have to be present, so an empty password is accepted and an
        // empty codec later becomes null.
        if (sPwd == null)
            throw new Exception("jdbc.password not specified in global.conf");

        if (sCodec == null)
            throw new Exception("jdbc.codec not specified in global.conf");

        sCodec = sCodec.trim();
        // A codec with no dot, or with a dot only at index 0, is treated as a short name. For
        // example, "abc" becomes "com.ralbefen.common.sql.iCodec_abc", a blank value becomes null,
        // and a dotted class name is kept as given.
        if (sCodec.indexOf('.') <= 0)  // codec(lower case w/o package) ?
            if (!sCodec.equals(""))
                sCodec = "com.ralbefen.common.sql.iCodec_" + sCodec;
            else
                sCodec = null;

        // The primary password is decoded with Aria only when the cipher flag is on; otherwise it
        // is used exactly as written.
        if (bCipher) {
            sPwd = Aria.wiseuDecrypt(sPwd);
        }
        
        String sDriver2		= null;
        String sUrl2		= null;
        String sUser2		= null;
        String sPwd2		= null;
        String sCodec2		= null;
        
        // Dual mode repeats the same reading, checks and codec expansion for the keys ending in 2,
        // with its own cipher2 flag.
        if (Config.getDbDual().equals("on")) {

	        sDriver2 = pProp.getProperty("jdbc.driver2");
	        sUrl2 = pProp.getProperty("jdbc.url2");
	        sUser2 = pProp.getProperty("jdbc.user2");
	        sPwd2 = pProp.getProperty("jdbc.password2");
			sCodec2 = pProp.getProperty("jdbc.codec2");
			sTmp = pProp.getProperty("cipher2", "off").trim().toLowerCase();
			boolean bCipher2 = sTmp.equals("on");
			
	        logger.info("jdbc.driver2 = " + sDriver2);
	        logger.info("jdbc.url2 = " + sUrl2);
	        logger.info("jdbc.user2 = " + sUser2);
	        logger.info("jdbc.codec2 = " + sCodec2);
			logger.info("cipher2 = " + sTmp);
			
	        if (sDriver2 == null || sDriver2.length() == 0)
	            throw new Exception("jdbc.driver2 not specified in global.conf");

	        if (sUrl2 == null || sUrl2.length() == 0)
	            throw new Exception("jdbc.url2 not specified in global.conf");

	        if (sUser2 == null || sUser2.length() == 0)
	            throw new Exception("jdbc.user2 not specified in global.conf"); 


	        if (sPwd2 == null)
	            throw new Exception("jdbc.password2 not specified in global.conf");

	        if (sCodec2 == null)
	            throw new Exception("jdbc.codec2 not specified in global.conf");

	        sCodec2 = sCodec2.trim();
	        if (sCodec2.indexOf('.') <= 0)  // codec(lower case w/o package) ?
	            if (!sCodec2.equals(""))
	                sCodec2 = "com.ralbefen.common.sql.iCodec_" + sCodec2;
	            else
	                sCodec2 = null;

	        if (bCipher2) {
	            // The secondary password is decoded with xCryption, a different routine from the
	            // primary one.
	            sPwd2 = xCryption.decrypt(sPwd2);
	        }

        }
        
        
        m_iConnCloseTime = Config.getConnCloseTime();
        m_pdbmManager = PooledDBManager.getInstance();

        // The close-time setting selects how the pools are built, and free uses the same -1 test,
        // so both must agree.
        if (m_iConnCloseTime == -1)
        {
            m_pcDefault = m_pdbmManager.createPooledObject("default", sDriver, 
            		sUrl, sUser, sPwd, 
            		Config.getInitConn(), 
            		Config.getMaxConn(),
            		sCodec, 
            		60, 300, 600, true);
            // Each pool created here is given the same single-row query on nvdbinfo.
            m_pcDefault.setQuery("select dbinfo_seq from nvdbinfo where dbinfo_seq=1");
            
            
        	if (Config.getDbDual().equals("on")) {
        		m_pcDefault2 = m_pdbmManager.createPooledObject("default2", sDriver2,
        				sUrl2, sUser2, sPwd2,
        				Config.getInitConn(), 
        				Config.getMaxConn(),
        				sCodec2, 
        				60, 300, 600, true);
        		m_pcDefault2.setQuery("select dbinfo_seq from nvdbinfo where dbinfo_seq=1");
        	}
        	
        }
        else
        {
            // The fourth timing argument is the close time multiplied by 60; for example, 30
            // minutes is passed as 1800.
            m_pcDefault =  m_pdbmManager.createPooledObject("default", 
            		sDriver, sUrl, sUser, sPwd, 
                    Config.getInitConn(), 
                    Config.getMaxConn(),
                    sCodec, 
                    60, 300, m_iConnCloseTime * 60, true);
            // setFreeUsingConnection(false) is applied to both pools only in this branch, where
            // free closes connections by age.
            m_pcDefault.setFreeUsingConnection(false);
            m_pcDefault.setQuery("select dbinfo_seq from nvdbinfo where dbinfo_seq=1");
            
            
            if (Config.getDbDual().equals("on")) {
            	m_pcDefault2 = m_pdbmManager.createPooledObject("default2", 
            			sDriver2, sUrl2, sUser2, sPwd2, 
                        Config.getInitConn(), 
                        Config.getMaxConn(),
                        sCodec2, 
                        60, 300, 600, true);
            	m_pcDefault2.setFreeUsingConnection(false);
            	m_pcDefault2.setQuery("select dbinfo_seq from nvdbinfo where dbinfo_seq=1");
            }
            
        }

    }

    /**
     * Returns a connection from the primary pool; the secondary pool is used only if the primary
     * pool is null and dual mode is on, and in any other case null is returned.
     */
    public static iConnection get() throws Exception 
    {
    	
    	try {
    		
    		iConnection con = null;
    		
    		if (m_pcDefault != null) {
    			con = m_pcDefault.getIConnection();
    		} else {
    			if (Config.getDbDual().equals("on")) {
    				con = m_pcDefault2.getIConnection();
    			}
    		}
    		
    		return con;
    		
    	} catch (Exception e) {
    		// In dual mode a failure is logged and null is returned, so callers must check for
    		// null; otherwise the exception is rethrown.
    		logger.error(null, e);
    		if (Config.getDbDual().equals("on")) {
    			logger.error(null, e);
    			return null;
    		}
    		throw e;
    	}

    }

    /**
     * Hands a connection back; every failure is logged instead of thrown, and a null argument is
     * ignored.
     */
    public static void free(iConnection _con) 
    {
   
    	try {
    		
    		if (_con == null)
    			return;

    		// 연결시간 설정이 없으면 freeIConnection() 실행, 있으면 경과시간에 따라 closeIConnection() 또는 freeIConnection() 실행
    		if (m_iConnCloseTime == -1) {
    			// With no lifetime set, the connection always goes back to the primary pool, and
    			// the secondary pool is tried only if that call throws in dual mode.
    			try {
    				m_pcDefault.freeIConnection(_con);
    			} catch (Exception e) {
    				logger.info(null, e);
    				if (Config.getDbDual().equals("on")) {
    					try {
    						m_pcDefault2.freeIConnection(_con);
    					} catch (Exception ee) {
    						logger.info(null, ee);
    					}
    				}
    			}
    			return;
    		}
    		
    		long lCreateTime = 0;

    		try {
    			// If the creation time cannot be read, the connection is closed instead of being
    			// returned.
    			lCreateTime = m_pcDefault.getIConCreateTime(_con);
    		} catch (Exception e) {
    			logger.info(null, e);
    			try {
    				m_pcDefault.closeIConnection(_con);
    			} catch (Exception ee) {
    				logger.info(null, ee);
    				if (Config.getDbDual().equals("on")) {
    					try {
    						m_pcDefault2.closeIConnection(_con);
    					} catch (Exception eee) {
    						logger.info(null, eee);
    					}
    				}
    			}
    			return;
    		}

    		long lCurrTime = System.currentTimeMillis();
    		// The lifetime in minutes is converted to milliseconds; for example, 30 gives
    		// 1,800,000 ms.
    		long lCloseTime = m_iConnCloseTime * 60000L;

    		// A connection older than the lifetime is closed, and a younger one is returned to the
    		// pool; in both cases the secondary pool is tried as a fallback in dual mode.
    		if (lCurrTime - lCreateTime > lCloseTime) {
    			try {
    				m_pcDefault.closeIConnection(_con);
    			} catch (Exception e) {
    				logger.info(null, e);
    				if (Config.getDbDual().equals("on")) {
    					try {
    						m_pcDefault2.closeIConnection(_con);
    					} catch (Exception ee) {
    						logger.info(null, ee);
    					}
    				}
    			}
    		} else {
    			try {
    				m_pcDefault.freeIConnection(_con);
    			} catch (Exception e) {
    				logger.info(null, e);
    				if (Config.getDbDual().equals("on")) {
    					try {
    						m_pcDefault2.freeIConnection(_con);
    					} catch (Exception ee) {
    						logger.info(null, ee);
    					}
    				}
    			}

    		}
    		
    	} catch (Exception e) {
    		logger.error(e.getMessage());
    	}
    }
}
