/*
 * Starts the TMS process from the command line. main loads the conf file named by the first
 * argument, sets up logging, checks the license, and only then calls start, which builds the
 * shared services and launches the worker threads. Every failure ends the JVM with exit code -1.
 */
package com.ralbefen.sw.tms;

import com.ralbefen.common.History;
import com.ralbefen.common.util.FileUtil;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.tms.license.License;
import com.ralbefen.sw.tms.notice.NoticeManager;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TMS를 시작한다. 인자는 TMS 설정파일(conf/tms/TMS.conf), -Dwiseu.home 과 -Dsid(감시할 LTS 아이디)가 필요하다.<br>
 * 라이센스 확인에 실패하면 아무것도 시작하지 않고 종료한다.
 */
public class TmsStart {
	private static final Logger logger = LoggerFactory.getLogger(TmsStart.class);

	/** sqlmap 설정 (classpath resource) */
	public static final String SQLMAP_CONFIG = "ralbefenModel.xml";

	public static void main(String[] args) {
		// Config.init needs the conf path, so without an argument the process exits before any
		// config is read.
		if (args.length < 1) {
			logger.error("conf file is not specified.");
			System.exit(-1);
		}

		Config.init(args[0]);
		logger.info("* Loading config file : " + args[0]);
		History.title("TMS");
		Config.printConfig();

		try {
			Log.init();
			// The license is checked against the key path, SID and bind address taken from the
			// loaded config.
			if (!new License().checkLicense(Config.getLicenseKeyPath(), Config.getSID(), Config.getBindAddress())) {
				logger.error("* License check failed (" + Config.getLicenseKeyPath() + ", sid " + Config.getSID() + ", "
						+ Config.getBindAddress() + "). TMS is not started.");
				System.exit(-1);
			}
			start();
			logger.info("* TMS is up");
		} catch (Exception e) {
			logger.error("* TMS start failed", e);
			System.exit(-1);
		}
	}

	/**
	 * 라이센스 확인 뒤의 기동 순서: DB pool, sqlmap, 서버 관리, 알림, DbUpdater, ServiceManager(sid의 LTS), PeriodicChecker.
	 *
	 * @return 시작된 ServiceManager 쓰레드
	 */
	static ServiceManager start() throws Exception {
		String sGlobalConf = Config.getServerRoot() + "/conf/tms/global.conf";

		// Conn.init gets the file's text while BaseDao.init gets its path, so both read the same
		// global.conf.
		Conn.init(FileUtil.readFileToString(sGlobalConf));
		BaseDao.init(SQLMAP_CONFIG, sGlobalConf);
		ServerManager.init(Config.getServerRoot());
		if (Config.useNotice()) {
			NoticeManager.init();
		}

		// mkdirs also creates missing parents, and its boolean result is ignored. The DbUpdater
		// and ServiceManager spool paths sit under this directory.
		new File(Config.getSpool() + "/tms").mkdirs();
		DbUpdater dbUpdater = new DbUpdater(Config.getSpool() + "/tms/dbupdate");
		ServiceManager.init(ServerManager.getGlobal(), dbUpdater, Config.getSpool() + "/tms/service");

		ServiceManager serviceManager = new ServiceManager(Config.getSID(), true);
		serviceManager.start();
		// The checker is handed the running ServiceManager, so it starts after it.
		new PeriodicChecker(serviceManager).start();
		return serviceManager;
	}
}
