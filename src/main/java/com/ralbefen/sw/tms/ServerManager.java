/*
 * Keeps an in-memory registry of managed servers of five kinds (LTS, MTS, ITS, MPS, BSE), keyed by
 * server id, and keeps it in step with the files under a conf directory: servers.conf lists the
 * ids per type, and each server has its own .conf and .execinfo file. init must run before
 * anything else, because it creates the lock, fixes the conf root, caches global.conf,
 * default.execinfo and servers.conf, and then builds the registry from them. Running servers
 * report in through setInfoServer and setServerStopped, which change status under
 * m_oServerInfoLock; addServer and removeServer change files, cache and registry together under
 * the same lock. startServer and stopServer choose a main class by type, and executeProcess merges
 * the server's settings into a script template and hands it to a watchdog through WdConnector.
 */
package com.ralbefen.sw.tms;

import com.ralbefen.common.util.FileUtil;
import com.ralbefen.common.util.Util;
import com.ralbefen.sw.tms.server.BseServer;
import com.ralbefen.sw.tms.server.GenericServer;
import com.ralbefen.sw.tms.server.ItsServer;
import com.ralbefen.sw.tms.server.LtsServer;
import com.ralbefen.sw.tms.server.MpsServer;
import com.ralbefen.sw.tms.server.MtsServer;
import com.ralbefen.sw.tms.service.Service;
import com.ralbefen.sw.tms.tm.BseServerInfo;
import com.ralbefen.sw.tms.tm.Const;
import com.ralbefen.sw.tms.tm.DuplicateKeyException;
import com.ralbefen.sw.tms.tm.ItsServerInfo;
import com.ralbefen.sw.tms.tm.LtsServerInfo;
import com.ralbefen.sw.tms.tm.MpsServerInfo;
import com.ralbefen.sw.tms.tm.MtsServerInfo;
import com.ralbefen.sw.tms.tm.ServerInfo;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 서버 관리 기능을 한다.<br>
 */
public class ServerManager {
    private static final Logger logger = LoggerFactory.getLogger(ServerManager.class);

    /**
     * The ten class-name constants are the MAIN_CLASS values put into the launch script:
     * startServer picks a *_START_CLASS and stopServer a *_STOP_CLASS by the server's registered
     * type.
     */
    private static final String LTS_START_CLASS = "com.ralbefen.lts.LtsStart";

    private static final String LTS_STOP_CLASS  = "com.ralbefen.lts.LtsStop";

    private static final String MTS_START_CLASS = "com.ralbefen.mts.MtsStart";

    private static final String MTS_STOP_CLASS  = "com.ralbefen.mts.MtsStop";

    private static final String ITS_START_CLASS = "com.ralbefen.its.ItsStart";

    private static final String ITS_STOP_CLASS  = "com.ralbefen.its.ItsStop";

    private static final String MPS_START_CLASS = "com.ralbefen.mps.MpsStart";

    private static final String MPS_STOP_CLASS  = "com.ralbefen.mps.MpsStop";

    private static final String BSE_START_CLASS = "com.ralbefen.bse.BseStart";

    private static final String BSE_STOP_CLASS  = "com.ralbefen.bse.BseStop";

    /**
     * Cached text of servers.conf, parsed as properties where each type name maps to a
     * comma-separated id list; addServer and removeServer rewrite the file first and replace this
     * cache only after the write succeeds.
     */
    private static String       m_sServers;

    /**
     * Cached text of global.conf; getConfigServerAndGlobal puts it before a server's own config,
     * and setGlobal replaces it only after the file write succeeds.
     */
    private static String       m_sGlobal;

    /**
     * default.execinfo plus a trailing CRLF, read once by init; this text is placed before each
     * server's own .execinfo text whenever a server's exec info is set, so in-memory exec info is
     * always defaults first, then server-specific lines.
     */
    private static String       m_sExecInfo;

    /**
     * Registry from server id to server object, created by initServerInfo; because it is a
     * Hashtable, a lookup with a null id throws NullPointerException, which only getServerType
     * guards against.
     */
    private static Hashtable<String, GenericServer> m_hServer;

    /**
     * Monitor for status changes and for the multi-step add and remove; it is created in init, so
     * every method that synchronizes on it needs init to have run. Plain lookups such as
     * getConfigServer rely only on Hashtable's own per-call locking.
     */
    private static Object       m_oServerInfoLock;

    /**
     * strServerRoot + "/conf"; getConfRoot appends a per-type subdirectory to it.
     */
    private static String       m_sConfRoot;

    /** 초기화를 한다. */
    public static void init(String strServerRoot) throws Exception {
        // Created first so the monitor exists before initServerInfo publishes the registry.
        m_oServerInfoLock = new Object();
        m_sConfRoot = strServerRoot + "/conf";
        // The three reads must come before initServerInfo, which parses m_sServers and prepends
        // m_sExecInfo to each server's exec info; a failed read aborts init with the registry
        // still unset.
        m_sGlobal = FileUtil.readFileToString(getConfRoot(99) + "/global.conf");
        // The CRLF makes each server's own exec info start on a new line after the shared
        // defaults.
        m_sExecInfo = FileUtil.readFileToString(getConfRoot(99) + "/default.execinfo") + "\r\n";
        m_sServers = FileUtil.readFileToString(getConfRoot(99) + "/servers.conf");
        initServerInfo();
    }

    /** 갖고 있는 서버의 아이디,타입 쌍을 Properties에 담아서 리턴한다. */
    public static Properties getServerTypes() {
        // Builds a snapshot of id to type number, with the type written as a decimal string; it is
        // read without m_oServerInfoLock, so a concurrent add or remove may or may not be
        // included.
        Properties p = new Properties();
        Enumeration<GenericServer> enu = m_hServer.elements();
        while (enu.hasMoreElements()) {
            GenericServer genericServer = enu.nextElement();
            p.setProperty(genericServer.getServerId(), String.valueOf(genericServer.getServerType()));
        }
        return p;
    }

    /** global.conf(글로벌설정)에 대한 String Object를 리턴한다. */
    public static String getGlobal() {
        return m_sGlobal;
    }

    /** global.conf(글로벌설정)에 대한 String Object를 설정한다. */
    public static void setGlobal(String sContent) throws com.ralbefen.sw.tms.tm.FileException, java.io.IOException {
        FileUtil.writeStringToFile(getConfRoot(99) + "/global.conf", sContent);
        m_sGlobal = sContent;
    }

    /** servers.conf(서버설정)에 대한 String Object를 리턴한다. */
    public static String getServers() {
        return m_sServers;
    }

    /** 주어진 서버아이디에 해당하는 서버의 타입을 리턴한다. 서버아이디가 없으면 -1을 리턴한다. */
    public static int getServerType(String _sServerId) {
        // Checked here because Hashtable.get(null) would throw; -1 is the value that makes
        // startServer and stopServer return false.
        if(_sServerId == null) {
            return -1;
        }
        GenericServer genericServer = m_hServer.get(_sServerId);
        if(genericServer == null) {
            return -1;
        }
        return genericServer.getServerType();
    }

    /**
     * Reports every MTS server as id=status joined by '|', for example two MTS servers a and b
     * give "a=<status of a>|b=<status of b>"; the order follows Hashtable enumeration, which is
     * unspecified, and no MTS servers gives an empty string. Statuses are read under the lock so
     * they match what setInfoServer and setServerStopped last wrote.
     */
    public static String getMtsOnOff() {
        StringBuffer sb = new StringBuffer();
        synchronized(m_oServerInfoLock) {
            boolean bFirst = true;
            Enumeration enu = m_hServer.elements();
            while (enu.hasMoreElements()) {
                GenericServer genericServer = (GenericServer)enu.nextElement();
                if(genericServer.getServerType() == Const.ServerType.MTS) {
                    // bFirst puts the separator only between entries, never before the first one.
                    if (bFirst) {
                        bFirst = false;
                    } else {
                        sb.append('|');
                    }
                    sb.append(genericServer.getServerId());
                    sb.append('=');
                    sb.append(genericServer.getServerStatus());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 주어진 서버아이디에 해당하는 서버와 관련된 설정 String Object를 리턴한다. 서버아이디가 없으면 공백을 리턴한다.
     *
     * @param sServerId 서버아이디(대상설정 아이디).
     * @return 해당 서버와 관련된 설정 String Object.
     */
    public static String getConfigServer(String sServerId) {
        // Not locked; a null id throws NullPointerException from the Hashtable instead of
        // returning "".
        GenericServer genericServer = m_hServer.get(sServerId);
        return genericServer == null ? "" : genericServer.getConfig();
    }

    /**
     * 주어진 서버아이디에 해당하는 서버의 설정에 global.conf(글로벌설정)에 대한 String Object 결합한 후 리턴한다. 서버아이디가 없으면 공백을
     * 리턴한다.
     *
     * @param sServerId 서버아이디
     * @return 설정 String Object.
     */
    public static String getConfigServerAndGlobal(String sServerId) {
        GenericServer genericServer = m_hServer.get(sServerId);
        // The global settings come first and the server's own config follows after a CRLF, so the
        // server's lines appear later in the combined text.
        return genericServer == null ? "" : m_sGlobal + "\r\n" + genericServer.getConfig();
    }

    /** 서버아이디에 해당하는 서버를 stopped 상태로 설정한다. RW 테이블에 대상ID별로 등록된 task를 O(waiting) 상태로 변경한다. */
    public static void setServerStopped(String sServerId) throws java.io.IOException {
        GenericServer genericServer = null;

        // A null or unknown id is ignored silently, and then no service status is touched.
        if (sServerId == null) {
            return;
        }

        // The status is set under the lock so isRunningServer and setInfoServer never see a
        // half-done change.
        synchronized (m_oServerInfoLock) {
            genericServer = m_hServer.get(sServerId);
            if (genericServer == null) {
                return;
            }
            genericServer.setServerStatus(Const.ServerStatus.STOPPED);
        }

        // Runs after the lock is released, so the ServiceManager update does not hold
        // m_oServerInfoLock; it is only reached for a registered server.
        ServiceManager.setAllServiceStatusO4RW(sServerId, "O");

    }

    /**
     * 서버아이디에 해당하는 서버의 서버정보를 설정한다. 이때, 서버가 새로 시작된 것인지 판별하여 리턴한다.
     *
     * @param sServerId 서버아이디
     * @param sServerInfo 서버정보를 갖고 있는 객체
     * @return 시작되는 서버의 경우 true, 시작되는 서버가 아닐경우 false
     */
    public static boolean setInfoServer(String sServerId, ServerInfo sServerInfo) throws com.ralbefen.sw.tms.tm.InvalidFormatException {
        boolean isStartedServer = false;
        GenericServer genericServer = null;
        LtsServer ltsServer = null;
        MtsServer mtsServer = null;
        ItsServer itsServer = null;
        MpsServer mpsServer = null;
        BseServer bseServer = null;
        LtsServerInfo ltsServerInfo = null;
        MtsServerInfo mtsServerInfo = null;
        ItsServerInfo itsServerInfo = null;
        MpsServerInfo mpsServerInfo = null;
        BseServerInfo bseServerInfo = null;
        int iServerType = 0;

        // Both arguments are required; the null check comes before the lock so nothing is changed
        // on bad input.
        if (sServerId == null || sServerInfo == null) {
            throw new com.ralbefen.sw.tms.tm.InvalidFormatException("sServerId or sServerInfo is null.");
        }

        synchronized (m_oServerInfoLock) {
            genericServer = m_hServer.get(sServerId);
            if (genericServer == null) {
                throw new com.ralbefen.sw.tms.tm.InvalidFormatException("GenericServer is null.");
            }
            iServerType = genericServer.getServerType();
            // The return value is computed from the status before this call overwrites it with
            // RUNNING: a server loaded at init or added by addServer starts as STOPPED, so its
            // first report returns true and later reports return false until setServerStopped sets
            // STOPPED again.
            if (genericServer.getServerStatus() != Const.ServerStatus.RUNNING) {
                isStartedServer = true;
            }
            // sServerInfo must be the info subclass matching the server's registered type,
            // otherwise the cast throws ClassCastException; the ITS branch copies extra counters
            // (return count, receive-confirm and link-trace values) that the other types do not
            // have.
            if (iServerType == Const.ServerType.LTS) {
                ltsServerInfo = (LtsServerInfo)sServerInfo;
                ltsServer = (LtsServer)genericServer;
                ltsServer.setServerStatus(Const.ServerStatus.RUNNING);
                ltsServer.setStartTime(ltsServerInfo.getStartTime());
                ltsServer.setJobCount(ltsServerInfo.getJobCount());
                ltsServer.setProcessThreadCount(ltsServerInfo.getProcessThreadCount());
                ltsServer.setWorksThreadCount(ltsServerInfo.getWorksThreadCount());
                ltsServer.setOpenFileDescriptorCount(ltsServerInfo.getOpenFileDescriptorCount());
                ltsServer.setMaxMemory(ltsServerInfo.getMaxMemory());
                ltsServer.setUsedMemory(ltsServerInfo.getUsedMemory());
                ltsServer.setCpuRate(ltsServerInfo.getCpuRate());
                ltsServer.setMaxQueueSize(ltsServerInfo.getMaxQueueSize());
                ltsServer.setUsedQueueSize(ltsServerInfo.getUsedQueueSize());
            } else if (iServerType == Const.ServerType.MTS) {
                mtsServerInfo = (MtsServerInfo)sServerInfo;
                mtsServer = (MtsServer)genericServer;
                mtsServer.setServerStatus(Const.ServerStatus.RUNNING);
                mtsServer.setStartTime(mtsServerInfo.getStartTime());
                mtsServer.setJobCount(mtsServerInfo.getJobCount());
                mtsServer.setProcessThreadCount(mtsServerInfo.getProcessThreadCount());
                mtsServer.setWorksThreadCount(mtsServerInfo.getWorksThreadCount());
                mtsServer.setOpenFileDescriptorCount(mtsServerInfo.getOpenFileDescriptorCount());
                mtsServer.setMaxMemory(mtsServerInfo.getMaxMemory());
                mtsServer.setUsedMemory(mtsServerInfo.getUsedMemory());
                mtsServer.setCpuRate(mtsServerInfo.getCpuRate());
                mtsServer.setMaxQueueSize(mtsServerInfo.getMaxQueueSize());
                mtsServer.setUsedQueueSize(mtsServerInfo.getUsedQueueSize());
            } else if (iServerType == Const.ServerType.ITS) {
                itsServerInfo = (ItsServerInfo)sServerInfo;
                itsServer = (ItsServer)genericServer;
                itsServer.setServerStatus(Const.ServerStatus.RUNNING);
                itsServer.setStartTime(itsServerInfo.getStartTime());
                itsServer.setJobCount(itsServerInfo.getJobCount());
                itsServer.setProcessThreadCount(itsServerInfo.getProcessThreadCount());
                itsServer.setWorksThreadCount(itsServerInfo.getWorksThreadCount());
                itsServer.setOpenFileDescriptorCount(itsServerInfo.getOpenFileDescriptorCount());
                itsServer.setMaxMemory(itsServerInfo.getMaxMemory());
                itsServer.setUsedMemory(itsServerInfo.getUsedMemory());
                itsServer.setCpuRate(itsServerInfo.getCpuRate());
                itsServer.setMaxQueueSize(itsServerInfo.getMaxQueueSize());
                itsServer.setUsedQueueSize(itsServerInfo.getUsedQueueSize());
                itsServer.setReturnCount(itsServerInfo.getReturnCount());
                itsServer.setReceiveConfirm30EM(itsServerInfo.getReceiveConfirmEM());
                itsServer.setLinkTrace30EM(itsServerInfo.getLinkTraceEM());
                itsServer.setReceiveConfirmEC(itsServerInfo.getReceiveConfirmEC());
                itsServer.setLinkTraceEC(itsServerInfo.getLinkTraceEC());
            } else if (iServerType == Const.ServerType.MPS) {
                mpsServerInfo = (MpsServerInfo)sServerInfo;
                mpsServer = (MpsServer)genericServer;
                mpsServer.setServerStatus(Const.ServerStatus.RUNNING);
                mpsServer.setStartTime(mpsServerInfo.getStartTime());
                mpsServer.setJobCount(mpsServerInfo.getJobCount());
                mpsServer.setProcessThreadCount(mpsServerInfo.getProcessThreadCount());
                mpsServer.setWorksThreadCount(mpsServerInfo.getWorksThreadCount());
                mpsServer.setOpenFileDescriptorCount(mpsServerInfo.getOpenFileDescriptorCount());
                mpsServer.setMaxMemory(mpsServerInfo.getMaxMemory());
                mpsServer.setUsedMemory(mpsServerInfo.getUsedMemory());
                mpsServer.setCpuRate(mpsServerInfo.getCpuRate());
                mpsServer.setMaxQueueSize(mpsServerInfo.getMaxQueueSize());
                mpsServer.setUsedQueueSize(mpsServerInfo.getUsedQueueSize());
            } else if (iServerType == Const.ServerType.BSE) {
                bseServerInfo = (BseServerInfo)sServerInfo;
                bseServer = (BseServer)genericServer;
                bseServer.setServerStatus(Const.ServerStatus.RUNNING);
                bseServer.setStartTime(bseServerInfo.getStartTime());
                bseServer.setJobCount(bseServerInfo.getJobCount());
                bseServer.setProcessThreadCount(bseServerInfo.getProcessThreadCount());
                bseServer.setWorksThreadCount(bseServerInfo.getWorksThreadCount());
                bseServer.setOpenFileDescriptorCount(bseServerInfo.getOpenFileDescriptorCount());
                bseServer.setMaxMemory(bseServerInfo.getMaxMemory());
                bseServer.setUsedMemory(bseServerInfo.getUsedMemory());
                bseServer.setCpuRate(bseServerInfo.getCpuRate());
                bseServer.setMaxQueueSize(bseServerInfo.getMaxQueueSize());
                bseServer.setUsedQueueSize(bseServerInfo.getUsedQueueSize());
            } else {
                // For an unknown type nothing has been changed yet, because the status is only set
                // inside the matching branch.
                throw new com.ralbefen.sw.tms.tm.InvalidFormatException(iServerType +" is InvalidFormatException.");
            }
        }
        return isStartedServer;
    }

    /**
     * 주어진 서버아이디에 해당하는 서버의 설정 String Object를 설정한다. 서버아이디가 없으면 설정하지 않고 바로 리턴한다.
     *
     * @param sServerId 서버아이디(대상설정 아이디).
     * @param sConfig 설정 String Object.
     */
    public static void setConfigOfServer(String sServerId, String sConfig) throws com.ralbefen.sw.tms.tm.FileException, java.io.IOException {
        GenericServer genericServer = null;
        int iServerType = 0;

        // Not locked; an unknown id returns without writing anything, and a null id throws
        // NullPointerException from the Hashtable.
        genericServer = m_hServer.get(sServerId);

        if(genericServer == null) {
            return;
        }
        iServerType = genericServer.getServerType();

        // The file is written first, so if the write throws, the in-memory config keeps its old
        // value; the text is stored as given, without the ${WU_HOME} substitution that
        // initServerInfo and addServer apply.
        FileUtil.writeStringToFile(getConfRoot(iServerType) + "/" + sServerId + ".conf", sConfig);
        genericServer.setConfig(sConfig);
    }

    /** 주어진 서버아이디에 해당하는 서버의 정보를 리턴한다. 서버아이디가 없으면 null을 리턴한다. */
    public static GenericServer getInfoServer(String sServerId) {
        return m_hServer.get(sServerId);
    }

    /**
     * 주어진 서버아이디에 해당하는 서버를 시작할때 필요한 환경변수에 대한 설정 String Object를 리턴한다. 서버아이디가 없으면 공백을 리턴한다.
     *
     * @param _sServerId 서버아이디(대상설정 아이디).
     * @return 환경변수에 대한 설정 String Object.
     */
    public static String getExecInfoOfServer(String _sServerId) {
        // Returns the in-memory exec info, which already includes the shared defaults from
        // default.execinfo.
        GenericServer genericServer = m_hServer.get(_sServerId);
        if(genericServer == null) {
            return "";
        }
        return genericServer.getExecInfo();
    }

    /**
     * 주어진 서버아이디에 해당하는 서버를 시작할때 필요한 환경변수에 대한 설정 String Object를 설정한다. 서버아이디가 없으면 설정하지 않고 바로
     * 리턴한다.
     *
     * @param _sServerId 서버아이디(대상설정 아이디).
     * @param _sExecInfo 환경변수에 대한 설정 String Object.
     */
    public static void setExecInfoOfServer(String _sServerId, String _sExecInfo) throws com.ralbefen.sw.tms.tm.FileException, java.io.IOException {
        GenericServer genericServer = m_hServer.get(_sServerId);
        if(genericServer == null) {
            return;
        }
        int iServerType = genericServer.getServerType();
        // Only the server-specific part goes to the file; the in-memory value gets m_sExecInfo put
        // before it, the same form initServerInfo builds at startup.
        FileUtil.writeStringToFile(getConfRoot(iServerType) + "/" + _sServerId + ".execinfo", _sExecInfo);
        genericServer.setExecInfo(m_sExecInfo + _sExecInfo);
    }

    /** 갖고 있는 서버들이 주어진 서버아이디를 가진 경우 true, 갖지 않는 경우 false를 리턴한다. */
    public static boolean hasServer(String _sServerId) {
        // A plain Hashtable lookup; addServer calls it while holding m_oServerInfoLock to detect
        // duplicate ids.
        return m_hServer.get(_sServerId) != null ? true : false;
    }

    /** 갖고 있는 서버들이 주어진 서버아이디를 가지고 있으며 실행 중인 경우 true, 그렇지 않은 경우에 false를 리턴한다. */
    public static boolean isRunningServer(String _sServerId) {
        GenericServer genericServer = null;
        try {
            // The lock makes the status read consistent with setInfoServer and setServerStopped;
            // an unknown id gives false.
            synchronized( m_oServerInfoLock) {
                genericServer = m_hServer.get(_sServerId);
                if(genericServer == null) {
                    return false;
                }
                return genericServer.getServerStatus() == Const.ServerStatus.RUNNING ? true : false;
            }
        } finally {
            genericServer = null;
            _sServerId = null;
        }
    }

    /**
     * 서버를 추가한다. 서버를 추가하고 servers.conf파일을 저장한다.
     *
     * @param sServerId 서버아이디
     * @param iServerType 서버타입
     */
    public static void addServer(String sServerId, int iServerType) throws com.ralbefen.sw.tms.tm.DuplicateKeyException, com.ralbefen.sw.tms.tm.FileException, java.io.IOException {
        String sConf = null;
        String sExecInfo = null;
        String sServerTypeName = null;
        String sValue = null;
        String sNewServers = null;
        LtsServer ltsServer = null;
        MtsServer mtsServer = null;
        ItsServer itsServer = null;
        MpsServer mpsServer = null;
        BseServer bseServer = null;

        /*
         * 1. duplicate key? 2. put files 3. put server object into hashtable
         * 4. modify servers.conf
         */
        checkServerIdInConfRoot(iServerType, sServerId);
        // checkServerIdInConfRoot has already run outside the lock, so an id that resolves outside
        // the type's config directory fails with IOException before any file is created and before
        // the cleanup handler below is reached.
        try {
            synchronized (m_oServerInfoLock) {
                // The duplicate check and the file creation happen under one lock, so two
                // concurrent adds of the same id cannot both pass; the exception is thrown before
                // any file is written.
                if (hasServer(sServerId)) {
                    throw new com.ralbefen.sw.tms.tm.DuplicateKeyException("duplicate server " + sServerId);
                }

                // The type name is used twice: as the prefix of the default config file,
                // <name>.defaultconf, and as the key of this type's id list in servers.conf.
                sServerTypeName = Const.ServerType.getServerName(iServerType);
                // The new server's files are seeded from defaults: <name>.defaultconf is copied to
                // <id>.conf and default.execinfo to <id>.execinfo in the type's config root.
                sConf = FileUtil.readFileToString(getConfRoot(iServerType) + "/" + sServerTypeName + ".defaultconf");
                FileUtil.writeStringToFile(getConfRoot(iServerType) + "/" + sServerId + ".conf", sConf);
                sExecInfo = FileUtil.readFileToString(getConfRoot(99) + "/default.execinfo");
                FileUtil.writeStringToFile(getConfRoot(iServerType) + "/" + sServerId + ".execinfo", sExecInfo);
                if (iServerType == Const.ServerType.LTS) {
                    ltsServer = new LtsServer(sServerId, Const.ServerStatus.STOPPED);
                    // The file just written is read back and ${WU_HOME} is replaced with the
                    // type's config root, the same steps initServerInfo takes, so an added server
                    // looks like one loaded at startup; it starts as STOPPED.
                    ltsServer.setConfig(FileUtil.readFileToString(getConfRoot(2) + "/" + sServerId + ".conf")
                                                                                        .replace("${WU_HOME}", getConfRoot(2)));
                    ltsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(2) + "/" + sServerId + ".execinfo"));
                    m_hServer.put(sServerId, ltsServer);
                } else if (iServerType == Const.ServerType.MTS) {
                    mtsServer = new MtsServer(sServerId, Const.ServerStatus.STOPPED);
                    mtsServer.setConfig(FileUtil.readFileToString(getConfRoot(3) + "/" + sServerId + ".conf")
                                                                                        .replace("${WU_HOME}", getConfRoot(3)));
                    mtsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(3) + "/" + sServerId + ".execinfo"));
                    m_hServer.put(sServerId, mtsServer);
                } else if (iServerType == Const.ServerType.ITS) {
                    itsServer = new ItsServer(sServerId, Const.ServerStatus.STOPPED);
                    itsServer.setConfig(FileUtil.readFileToString(getConfRoot(4) + "/" + sServerId + ".conf")
                                                                                        .replace("${WU_HOME}", getConfRoot(4)));
                    itsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(4) + "/" + sServerId + ".execinfo"));
                    m_hServer.put(sServerId, itsServer);
                } else if (iServerType == Const.ServerType.MPS) {
                    mpsServer = new MpsServer(sServerId, Const.ServerStatus.STOPPED);
                    mpsServer.setConfig(FileUtil.readFileToString(getConfRoot(88) + "/" + sServerId + ".conf")
                                                                                        .replace("${WU_HOME}", getConfRoot(88)));
                    mpsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(88) + "/" + sServerId + ".execinfo"));
                    m_hServer.put(sServerId, mpsServer);
                } else if (iServerType == Const.ServerType.BSE) {
                    bseServer = new BseServer(sServerId, Const.ServerStatus.STOPPED);
                    bseServer.setConfig(FileUtil.readFileToString(getConfRoot(89) + "/" + sServerId + ".conf")
                                                                                        .replace("${WU_HOME}", getConfRoot(89)));
                    bseServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(89) + "/" + sServerId + ".execinfo"));
                    m_hServer.put(sServerId, bseServer);
                }
                // The id is appended to the type's list in servers.conf: an existing value "a,b"
                // becomes "a,b,c" for id c, and an empty value becomes just "c".
                sValue = Util.getValueOfName(m_sServers, sServerTypeName);
                if (sValue.equals("")) {
                    sNewServers = Util.replaceValueOfName(m_sServers, sServerTypeName, sServerId);
                } else {
                    sNewServers = Util.replaceValueOfName(m_sServers, sServerTypeName, sValue + ',' + sServerId);
                }

                // servers.conf is written before the cache is replaced, so a failed write leaves
                // m_sServers unchanged, and the IOException handler then undoes the registry entry
                // and the new files.
                FileUtil.writeStringToFile(getConfRoot(99) + "/servers.conf", sNewServers);
                m_sServers = sNewServers;
            }
        } catch (DuplicateKeyException dke) {
            // Caught before the IOException handler and rethrown as is, so a duplicate id skips
            // the cleanup that would delete the existing server's .conf and .execinfo.
            throw dke;
        } catch (java.io.IOException fe) {
            // Runs after the lock is released: deletes the new .conf and .execinfo, each in its
            // own try so that one failure does not stop the other, removes any registry entry, and
            // rethrows the original IOException.
            File f = null;
            try {
                try {
                    f = new File(getConfRoot(iServerType) + "/" + sServerId + ".conf");
                    f.delete();
                } catch (Exception e) {
                }
                try {
                    f = new File(getConfRoot(iServerType) + "/" + sServerId + ".execinfo");
                    f.delete();
                } catch (Exception e) {
                }
                m_hServer.remove(sServerId);
                throw fe;
            } finally {
                f = null;
            }
        } finally {
            sConf = null;
            sExecInfo = null;
            sServerTypeName = null;
            sValue = null;
            sNewServers = null;
            ltsServer = null;
            mtsServer = null;
            itsServer = null;
            bseServer = null;
            sServerId = null;
        }
    }

    /**
     * 서버를 삭제한다. 서버를 삭제하고 servers.conf 파일을 저장한다.
     *
     * @param _sServerId 서버아이디
     */
    public static void removeServer(String _sServerId) throws com.ralbefen.sw.tms.tm.FileException, java.io.IOException {
        GenericServer genericServer = null;
        String sServerTypeName = null;
        File f = null;
        String sValue = null;
        StringTokenizer st = null;
        String sTmp = null;
        StringBuffer sb = null;
        boolean bFirst = true;
        String sNewServers = null;
        Enumeration enu = null;
        Service service = null;
        String sServiceId = null;

        try {
            synchronized (m_oServerInfoLock) {
                // An unknown id returns without touching files or services; a null id throws
                // NullPointerException from the Hashtable.
                genericServer = m_hServer.get(_sServerId);
                if (genericServer == null) {
                    return;
                }
                int iServerType = genericServer.getServerType();
                sServerTypeName = Const.ServerType.getServerName(iServerType);
                // Rebuilds the type's comma list without this id, for example "a,b,c" minus b
                // gives "a,c"; tokens are compared exactly, without the trimming that
                // initServerInfo applies, and bFirst keeps commas only between the remaining ids.
                sValue = Util.getValueOfName(m_sServers, sServerTypeName);
                st = new StringTokenizer(sValue, ",");
                sb = new StringBuffer();
                while (st.hasMoreTokens()) {
                    sTmp = st.nextToken();
                    if (!sTmp.equals(_sServerId)) {
                        if (bFirst) {
                            bFirst = false;
                        } else {
                            sb.append(',');
                        }
                        sb.append(sTmp);
                    }
                }

                sNewServers = Util.modifyValueOfName(m_sServers, sServerTypeName, sb.toString());

                // servers.conf is saved before the server's files are deleted and before its
                // registry entry is removed, so if the write throws, nothing else has changed.
                FileUtil.writeStringToFile(getConfRoot(99) + "/servers.conf", sNewServers);
                m_sServers = sNewServers;

                f = new File(getConfRoot(iServerType) + "/" + _sServerId + ".conf");
                // File.delete reports failure by returning false rather than throwing, and the
                // results are not checked; the .template file is optional and is deleted inside
                // its own try.
                f.delete();
                f = new File(getConfRoot(iServerType) + "/" + _sServerId + ".execinfo");
                f.delete();
                try {
                    f = new File(getConfRoot(iServerType) + "/" + _sServerId + ".template");
                    f.delete();
                } catch (Exception e) {
                }

                // The entry is removed before the service cleanup, still inside the lock.
                m_hServer.remove(_sServerId);

                // RW에서 대상그룹아이디별(여기서는 대상아이디), 해당task 삭제
                if (iServerType == Const.ServerType.LTS) {
                    ServiceManager.removeAllService();
                }else if (iServerType == Const.ServerType.MTS) {
                	ServiceManager.removeAllServiceOfServer(_sServerId);
                }
            }
        } catch (java.io.IOException fe) {
            throw fe;
        } finally {
            genericServer = null;
            sServerTypeName = null;
            f = null;
            sValue = null;
            st = null;
            sTmp = null;
            sb = null;
            sNewServers = null;
            enu = null;
            service = null;
            sServiceId = null;
            _sServerId = null;
        }
    }

    /**
     * 한개의 서버를 시작한다. 인자로 주어지는 서버명에 해당하는 서버를 시작한다. 서버명이 없으면 에러가 되거나 누락된 정보일 경우에는 해당 서버를
     * 시작하지 않는다.
     *
     * @param sServerId 서버아이디
     */
	public static boolean startServer(String sServerId) throws com.ralbefen.sw.tms.tm.InsufficientInfoException, com.ralbefen.sw.tms.tm.FileException,
			java.io.IOException {
        int iServerType = 0;
        String sServerMainClass = null;
        // An unknown or null id gives -1, so the method returns false without contacting any
        // watchdog.
        iServerType = getServerType(sServerId);
        if (iServerType == Const.ServerType.LTS) {
            sServerMainClass = LTS_START_CLASS;
        } else if (iServerType == Const.ServerType.MTS) {
            sServerMainClass = MTS_START_CLASS;
        } else if (iServerType == Const.ServerType.ITS) {
            sServerMainClass = ITS_START_CLASS;
        } else if (iServerType == Const.ServerType.MPS) {
            sServerMainClass = MPS_START_CLASS;
        } else if (iServerType == Const.ServerType.BSE) {
            sServerMainClass = BSE_START_CLASS;
        } else {
            return false;
        }
        logger.info("[startServer] " + sServerId + " -> " + iServerType);
        // The process name is the id plus "_start", for example "mts01_start", and true asks
        // executeProcess to pass the server's XMS setting.
        return executeProcess(sServerId, sServerId + "_start", sServerMainClass, true);
    }
    /** 한개의 서버를 중지시킨다. */
	public static boolean stopServer(String sServerId) throws com.ralbefen.sw.tms.tm.InsufficientInfoException, com.ralbefen.sw.tms.tm.FileException,
			java.io.IOException {
        int iServerType = 0;
        String sServerMainClass = null;

        iServerType = getServerType(sServerId);

        if (iServerType == Const.ServerType.LTS) {
            sServerMainClass = LTS_STOP_CLASS;
        } else if (iServerType == Const.ServerType.MTS) {
            sServerMainClass = MTS_STOP_CLASS;
        } else if (iServerType == Const.ServerType.ITS) {
            sServerMainClass = ITS_STOP_CLASS;
        } else if (iServerType == Const.ServerType.MPS) {
            sServerMainClass = MPS_STOP_CLASS;
        } else if (iServerType == Const.ServerType.BSE) {
            sServerMainClass = BSE_STOP_CLASS;
        } else {
            return false;
        }
        logger.info("[stopServer] " + sServerId + " -> " + iServerType);
        // The process name is the id plus "_stop", and false makes executeProcess pass an empty
        // XMS.
        return executeProcess(sServerId, sServerId + "_stop", sServerMainClass, false);

    }

    /**
     * 주어진 프로세스명과 메인 클래스를 갖고 주어진 서버아이디에 해당하는 서버를 시작하거나 중지한다.
     *
     * @param sServerId 서버아이디
     * @param sProcessName 프로세스명
     * @param sMainClass 메인 클래스
     * @param bUseXms 시작여부
     */
	private static boolean executeProcess(String sServerId, String sProcessName, String sMainClass, boolean bUseXms)
			throws com.ralbefen.sw.tms.tm.InsufficientInfoException, com.ralbefen.sw.tms.tm.FileException, java.io.IOException {

        /**
         * 1. get server 2. check insufficient informations and set to template
         * 3. create script 4. send message to Watchdog 5. wait for result 6.
         * return
         */

        GenericServer genericServer = null;
        Properties p = null;
        String sTmp = null;
        WdConnector wc = null;
        String sWatchdogIp = null;
        int iWatchdogPort = 0;
		boolean resultProcess = false;

        // All settings are copied into p and into local variables under the lock, so the watchdog
        // call below runs without holding it; each required setting that is missing throws
        // InsufficientInfoException before any connection is opened.
        synchronized (m_oServerInfoLock) {
            genericServer = m_hServer.get(sServerId);
            if (genericServer == null) {
                throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("unknown server " + sServerId);
            }

            p = new Properties();

            // WATCHDOG_IP
            sWatchdogIp = genericServer.getWatchdogIp();
            if (sWatchdogIp == null || sWatchdogIp.equals("")) {
                throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("WATCHDOG_IP not specified");
            }
            // WATCHDOG_PORT
            try {
                // Any exception from reading the port is reported as InsufficientInfoException.
                iWatchdogPort = genericServer.getWatchdogPort();
            } catch (Exception e) {
                throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("WATCHDOG_PORT is invalid");
            }

            // JVM
            sTmp = genericServer.getJvm();
            // Without a JVM setting, the environment variable JAVA is used; if that is unset,
            // getenv returns null and Properties.setProperty throws NullPointerException, because
            // Hashtable rejects null values.
            if (sTmp != null && !sTmp.equals("")) {
                p.setProperty("JVM", new String(sTmp));
            } else {
                p.setProperty("JVM", System.getenv("JAVA"));
            }

            // XMX
            sTmp = genericServer.getXmx();
            if (sTmp == null || sTmp.equals("")) {
                throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("XMX not specified");
            }
            p.setProperty("XMX", new String(sTmp));

            // XMS
            if (bUseXms) {
                // Only a start passes XMS; a stop sets it to an empty string so the template's XMS
                // placeholder expands to nothing.
                sTmp = genericServer.getXms();
                p.setProperty("XMS", new String(sTmp));
            } else { // stop
                p.setProperty("XMS", "");
            }

            // SERVER_ROOT
            sTmp = genericServer.getServerRoot();
            if (sTmp == null || sTmp.equals("")) {
                throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("server.root not specified");
            }
            p.setProperty("SERVER_ROOT", new String(sTmp));

            // TMS_IP
            sTmp = genericServer.getTmsIp();
            if (sTmp == null || sTmp.equals("")) {
                throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("TMS_IP not specified");
            }
            p.setProperty("TMS_IP", new String(sTmp));

            // TMS_PORT
            p.setProperty("TMS_PORT", String.valueOf(Config.getPort()));

            // In dual mode ("on"), TMS_IP2 becomes required, and TMS_PORT2 reuses the same Config
            // port.
            if (Config.getTmsDual().equals("on")) {

                // TMS_IP2
                sTmp = genericServer.getTmsIp2();
                if (sTmp == null || sTmp.equals("")) {
                    throw new com.ralbefen.sw.tms.tm.InsufficientInfoException("TMS_IP2 not specified");
                }
                p.setProperty("TMS_IP2", new String(sTmp));

                // TMS_PORT2
                p.setProperty("TMS_PORT2", String.valueOf(Config.getPort()));
            }

            // MAIN_CLASS
            p.setProperty("MAIN_CLASS", sMainClass);

            // SERVER_NAME
            p.setProperty("SERVER_NAME", sServerId.substring(0, Math.min(3, sServerId.length())).toLowerCase());

            // SERVER_ID
            p.setProperty("SERVER_ID", sServerId);
        }

        // The connector is created after the lock is released, and the finally below closes it
        // even when reading a template or execute throws.
        wc = new WdConnector(sWatchdogIp, iWatchdogPort);
        try {

        // create script & execute & wait for result
        logger.info("Script created.");
        try {
            // A per-server <id>.template in the type's config root is preferred; if it does not
            // exist, the shared win.template or unix.template under getConfRoot(99) is chosen by
            // whether the watchdog OS is "win". Other I/O errors propagate.
            sTmp = Util.getCombinedString(
                    FileUtil.readFileToString(getConfRoot(genericServer.getServerType()) + "/" + genericServer.getServerId() + ".template"), p);
        } catch (java.io.FileNotFoundException fe) {
            if (wc.getWdOs().equals("win")) {
                sTmp = Util.getCombinedString(FileUtil.readFileToString(getConfRoot(99) + "/win.template"), p);
            } else {
                sTmp = Util.getCombinedString(FileUtil.readFileToString(getConfRoot(99) + "/unix.template"), p);
            }
        }
        // The script is the template with p combined into it by Util.getCombinedString, and the
        // watchdog's result is returned unchanged.
        resultProcess = wc.execute(sProcessName, sTmp);
        } finally {
            wc.close();
        }
		return resultProcess;
    }

    /**
     * TMS 초기실행시 servers.conf 파일에서 서버들의 정보를 읽어와서 갖고 있는다.
     */
    private static void initServerInfo() throws com.ralbefen.sw.tms.tm.FileException, java.io.IOException {
        Properties pServers = null;
        StringTokenizer st = null;
        String sServerId = null;
        LtsServer ltsServer = null;
        MtsServer mtsServer = null;
        ItsServer itsServer = null;
        MpsServer mpsServer = null;
        BseServer bseServer = null;

        try {
            // Each property key is a type name, and its value is that type's comma-separated id
            // list.
            pServers = Util.stringToProperties(m_sServers);

            // A new map replaces any earlier registry, so calling init again rebuilds it from the
            // files.
            m_hServer = new Hashtable<>();

            // LTS
            st = new StringTokenizer(pServers.getProperty(Const.ServerType.getServerName(Const.ServerType.LTS), ""), ",");
            while (st.hasMoreTokens()) {
                sServerId = st.nextToken().trim();
                ltsServer = new LtsServer(sServerId, Const.ServerStatus.STOPPED);
                // Every listed id must have a readable .conf and .execinfo in its type's root; a
                // failed read propagates out of init and leaves the registry holding only the
                // servers loaded so far.
                ltsServer.setConfig(FileUtil.readFileToString(getConfRoot(2) + "/" + sServerId + ".conf").replace(
                        "${WU_HOME}", getConfRoot(2)));
                ltsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(2) + "/" + sServerId + ".execinfo"));
                m_hServer.put(sServerId, ltsServer);
            }
            // MTS
            st = new StringTokenizer(pServers.getProperty(Const.ServerType.getServerName(Const.ServerType.MTS), ""), ",");
            while (st.hasMoreTokens()) {
                sServerId = st.nextToken().trim();
                mtsServer = new MtsServer(sServerId, Const.ServerStatus.STOPPED);
                mtsServer.setConfig(FileUtil.readFileToString(getConfRoot(3) + "/" + sServerId + ".conf").replace(
                        "${WU_HOME}", getConfRoot(3)));
                mtsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(3) + "/" + sServerId + ".execinfo"));
                m_hServer.put(sServerId, mtsServer);
            }
            // ITS
            st = new StringTokenizer(pServers.getProperty(Const.ServerType.getServerName(Const.ServerType.ITS), ""), ",");
            while (st.hasMoreTokens()) {
                sServerId = st.nextToken().trim();
                itsServer = new ItsServer(sServerId, Const.ServerStatus.STOPPED);
                itsServer.setConfig(FileUtil.readFileToString(getConfRoot(4) + "/" + sServerId + ".conf").replace(
                        "${WU_HOME}", getConfRoot(4)));
                itsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(4) + "/" + sServerId + ".execinfo"));
                m_hServer.put(sServerId, itsServer);
            }
            // MPS
            st = new StringTokenizer(pServers.getProperty(Const.ServerType.getServerName(Const.ServerType.MPS), ""), ",");
            while (st.hasMoreTokens()) {
                sServerId = st.nextToken().trim();
                mpsServer = new MpsServer(sServerId, Const.ServerStatus.STOPPED);
                mpsServer.setConfig(FileUtil.readFileToString(getConfRoot(88) + "/" + sServerId + ".conf").replace(
                                "${WU_HOME}", getConfRoot(88)));
                mpsServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(88) + "/" + sServerId + ".execinfo"));
                m_hServer.put(sServerId, mpsServer);
            }
            // BSE
            st = new StringTokenizer(pServers.getProperty(Const.ServerType.getServerName(Const.ServerType.BSE), ""), ",");
            while (st.hasMoreTokens()) {
                sServerId = st.nextToken().trim();
                bseServer = new BseServer(sServerId, Const.ServerStatus.STOPPED);
                bseServer.setConfig(FileUtil.readFileToString(getConfRoot(89) + "/" + sServerId + ".conf").replace("${WU_HOME}", getConfRoot(89)));
                bseServer.setExecInfo(m_sExecInfo + FileUtil.readFileToString(getConfRoot(89) + "/" + sServerId + ".execinfo"));
                m_hServer.put(sServerId, bseServer);
            }
        } finally {
            pServers = null;
            st = null;
            sServerId = null;
            ltsServer = null;
            mtsServer = null;
            itsServer = null;
            bseServer = null;
        }
    }

    /* 서버아이디로 만든 파일 경로가 서버 타입별 설정루트 안에 있는지 확인한다. */
    private static void checkServerIdInConfRoot(int iServerType, String sServerId) throws java.io.IOException {
        // Both paths are made canonical, which resolves ".." and symbolic links, so the
        // containment check compares real locations.
        File base = new File(String.valueOf(getConfRoot(iServerType))).getCanonicalFile();
        File target = new File(base, sServerId + ".conf").getCanonicalFile();
        // Path.startsWith compares whole name elements, so a target under a sibling directory
        // whose name only begins with the base name is rejected, and an id like "../x" that
        // resolves above the base fails with IOException; a target equal to the base directory
        // itself is rejected too.
        if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
            throw new java.io.IOException("invalid server id " + sServerId);
        }
    }

    /* 서버 타입별 설정루트 경로를 리턴한다. */
    private static String getConfRoot(int iServerType) {
        // Maps a server type to its subdirectory of m_sConfRoot; a type that matches none of the
        // six branches gives null, and callers that concatenate it then build paths that start
        // with "null/".
        if (iServerType == Const.ServerType.TMS) {
            return m_sConfRoot + "/tms";
        } else if (iServerType == Const.ServerType.LTS) {
            return m_sConfRoot + "/lts";
        } else if (iServerType == Const.ServerType.MTS) {
            return m_sConfRoot + "/mts";
        } else if (iServerType == Const.ServerType.ITS) {
            return m_sConfRoot + "/its";
        } else if (iServerType == Const.ServerType.MPS) {
            return m_sConfRoot + "/mps";
        } else if (iServerType == Const.ServerType.BSE) {
            return m_sConfRoot + "/bse";
        } else {
            return null;
        }
    }
}
