/*
 * Loads a configuration resource bundle plus optional message and SQL bundles, and exposes them
 * through one lazily created, process-wide instance. The first instance(...) call builds the
 * object, which loads the bundles, passes four charset values to iHttpServletRequest and creates
 * the database connection pools that the configuration describes. getString picks a bundle by a
 * type code and re-encodes the value using the configured FileInputCharset. Pools are registered
 * with PooledDBManager under string ids, with the unsuffixed settings becoming id "0", and can be
 * fetched later by number.
 */
package com.ralbefen.common.xutil.servlet;

import com.ralbefen.common.xutil.pool.PooledConnection;
import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.property.Property;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;


public class ServletProperty implements Property {

    static Logger logger = Logger.getLogger(ServletProperty.class);

    /**
     * Base bundle name; the String constructor overwrites it, so it is shared static state, not
     * per-instance.
     */
    private static String FILE = "ServletProperties";
    /**
     * Set once by instance(String) under the class lock and never cleared.
     */
    private static ServletProperty servletProperty = null;

    private ResourceBundle confRes;
    private ResourceBundle msgRes;
    private ResourceBundle sqlRes;

    private ServletProperty() {
        loadConf();
    }

    private ServletProperty(String file) {
        FILE = file;
        loadConf();
    }

    private void setHttpServletRequest() {

        try {
            logger.error(confRes.getString("JspInputCharset"));
            logger.error(confRes.getString("JspOutputCharset"));
            logger.error(confRes.getString("ServletInputCharset"));
            logger.error(confRes.getString("ServletOutputCharset"));
        } catch(Exception e){
            logger.error(e + "casey");
        }
        // Each key must exist; a missing one throws MissingResourceException out of the first
        // instance() call, since nothing on this path catches it.
        iHttpServletRequest.setJspInputCharset(confRes.getString("JspInputCharset"));
        iHttpServletRequest.setJspOutputCharset(confRes.getString("JspOutputCharset"));
        iHttpServletRequest.setServletInputCharset(confRes.getString("ServletInputCharset"));
        iHttpServletRequest.setServletOutputCharset(confRes.getString("ServletOutputCharset"));
    }

    private void setPooledConnection() {
        int count;

        PoolDBManager = PooledDBManager.getInstance();

        count = 1;

        try {
            // Pool id "0" comes from the unsuffixed keys and is kept in PoolManager; a missing key
            // or a non-numeric MinConns or MaxConns here is logged, and then no pools are created.
            PoolManager = PoolDBManager.createPooledObject("0", confRes.getString("JdbcDriver"), confRes
                    .getString("JdbcUrl"), confRes.getString("JdbcUser"), confRes.getString("JdbcPassword"),
                    Integer.parseInt(confRes.getString("MinConns")), Integer.parseInt(confRes.getString("MaxConns")),
                    confRes.getString("DBCodec"));

            // Further pools use the same keys with a numeric suffix; the loop ends when a key is missing.
            try {
                // Example: with JdbcDriver1..DBCodec1 and JdbcDriver2..DBCodec2 present but
                // JdbcDriver3 absent, pools "1" and "2" are created and count stops at 3.
                while (true) {
                    PoolDBManager.createPooledObject(String.valueOf(count), confRes
                            .getString(new StringBuilder("JdbcDriver").append(count).toString()), confRes
                            .getString(new StringBuilder("JdbcUrl").append(count).toString()), confRes
                            .getString(new StringBuilder("JdbcUser").append(count).toString()), confRes
                            .getString(new StringBuilder("JdbcPassword").append(count).toString()), Integer
                            .parseInt(confRes.getString(new StringBuilder("MinConns").append(count).toString())), Integer
                            .parseInt(confRes.getString(new StringBuilder("MaxConns").append(count).toString())),
                            confRes.getString(new StringBuilder("DBCodec").append(count).toString()));
                    count++;
                }
            } catch (MissingResourceException one) {
            }

        } catch (Exception two) {
            logger.error(two + "at ServletProperty.setPoolManager");
        }
    }

    private void loadConf() {

        try {
            // The base bundle is mandatory: its absence is logged and rethrown, which aborts
            // construction.
            confRes = ResourceBundle.getBundle(FILE);

        } catch (MissingResourceException me) {
            logger.error(me + " at ServletProperty.loadConf");
            throw me;
        }

        try {
            // The bundle name is FILE, an underscore and the trimmed Lang value, e.g. Lang " en"
            // gives ServletProperties_en; on any failure msgRes stays null.
            msgRes = ResourceBundle.getBundle(new StringBuilder(String.valueOf(FILE)).append("_").append(
                    confRes.getString("Lang").trim()).toString());

        } catch (MissingResourceException me) {
            logger.error(me + " at ServletProperty.loadConf");
        }

        try {
            // Same naming with the Sql value; a failure leaves sqlRes null.
            sqlRes = ResourceBundle.getBundle(new StringBuilder(String.valueOf(FILE)).append("_").append(
                    confRes.getString("Sql").trim()).toString());

        } catch (MissingResourceException me) {
            logger.error(me + " at ServletProperty.loadConf");
        }

    }


    public static PrintWriter pwLog = null;
    public PooledConnection PoolManager;
    public PooledDBManager PoolDBManager;

    /**
     * Type codes for getString(String, int); any value other than 1 or 2 selects the SQL bundle.
     */
    public static int CONFIG_MSG = 1;
    public static int MESSAGE_MSG = 2;
    public static int SQL_MSG = 3;


    public PooledConnection getPooledConnection() {
        return PoolManager;
    }

    public PooledConnection getPooledConnection(int count) throws Exception {
        // Ids are the decimal form of count, so 0 returns the primary pool and 1 the first
        // suffixed one.
        return PoolDBManager.getPooledConnection(String.valueOf(count));
    }

    public static void printError(String msg) {

        logger.error(msg);

    }

    /**
     * isMulti is ignored; this delegates to the synchronized instance(String) with the current
     * FILE.
     */
    public static ServletProperty instance(boolean isMulti) {
        return instance(FILE);
    }

    public synchronized static ServletProperty instance() {
        return instance(FILE);
    }

    /**
     * conf only matters on the first call; later calls return the existing instance whatever name
     * they pass.
     */
    public synchronized static ServletProperty instance(String conf) {

        if (servletProperty == null) {
            servletProperty = new ServletProperty(conf);
            // The constructor must load confRes before these two steps, because both read it.
            servletProperty.setHttpServletRequest();
            servletProperty.setPooledConnection();
        }

        return servletProperty;
    }

    public String getString(String key) {
        return getString(key, ServletProperty.CONFIG_MSG);
    }

    /**
     * Returns null when msg is null, when FileInputCharset or the key is missing, or on any other
     * exception, which is logged.
     */
    public String getString(String msg, int type) {
        String ret = null;

        try {
            if (type == ServletProperty.CONFIG_MSG) {
                // The value is encoded with FileInputCharset and then decoded with the platform
                // default charset.
                if (confRes.getString("FileInputCharset") != null && msg != null)
                    ret = new String(confRes.getString(msg).getBytes(confRes.getString("FileInputCharset")));
            } else if (type == ServletProperty.MESSAGE_MSG) {
                if (confRes.getString("FileInputCharset") != null && msg != null)
                    ret = new String(msgRes.getString(msg).getBytes(confRes.getString("FileInputCharset")));
            } else {
                if (confRes.getString("FileInputCharset") != null && msg != null)
                    ret = new String(sqlRes.getString(msg).getBytes(confRes.getString("FileInputCharset")));
            }

        } catch (Exception e) {
            logger.error(e + "at RouteProperty.getString");
            ret = null;
        }
        return ret;
    }

    public static void main(String args[]) {
        ServletProperty sp = ServletProperty.instance();
        logger.info("tests");
        logger.info(sp.getString("JspInputCharset"));
    }
}
