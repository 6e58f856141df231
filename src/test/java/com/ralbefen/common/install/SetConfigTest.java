/*
 * Builds an install tree in a temporary folder and runs SetConfig.main on an install.properties
 * file. It then compares the rewritten TMS.conf and the LTS1 .conf, .execinfo and .properties
 * files with the text expected. servers.conf lists LTS1 under lts and nothing under its, so LTS1
 * is the only server whose files exist and change. The expected text shows every line written back
 * ending in CRLF, line order kept, and keys that SetConfig does not set left as they were.
 */
package com.ralbefen.common.install;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SetConfig rewrites the keys it owns in TMS.conf and in each listed server's files. */
public class SetConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	@Test
	public void rewritesOwnedKeysOfListedServers() throws Exception {
		String root = tmp.getRoot().getPath();
		// The root is written with forward slashes, because a backslash in a properties value is
		// read as an escape.
		File props = write("install.properties", "package.root=" + root.replace('\\', '/')
				+ "\nserver.root=/opt/wu\nspool=/opt/wu/spool\nlog=/opt/wu/logs\nbind.address=10.0.0.1\ntms.ip=10.0.0.2\n"
				+ "watchdog.ip=10.0.0.3\nwatchdog.port=9101\njvm=/usr/bin/java\nexecute.type=sh\n"
				+ "log4j.logger.root=INFO, R, console\nlog4j.logger.job=DEBUG\nlog4j.logger.accept=INFO\n"
				+ "log4j.logger.tmserr=ERROR\nlog4j.logger.com.ralbefen=WARN\n");
		write("conf/tms/servers.conf", "# servers\nlts=LTS1\nits=\n");
		File tms = write("conf/tms/TMS.conf", "server.root=${WU_HOME}\nport=8100\nbind.address=127.0.0.1\nspool=x\n");
		File lts = write("conf/lts/LTS1.conf", "server.root=old\nlog=old\n");
		File exec = write("conf/lts/LTS1.execinfo", "TMS_IP=a\nWATCHDOG_IP=b\nWATCHDOG_PORT=c\nJVM=java\nXMX=-Xmx256m\n");
		File log = write("conf/lts/LTS1.properties", "log4j.rootLogger=INFO, console\nlog4j.logger.job=INFO\n"
				+ "log4j.logger.accept=x\nlog4j.logger.tmsErr=x\nlog4j.logger.com.ralbefen=x\nlog4j.appender.R=x\n");

		SetConfig.main(new String[] { props.getPath() });

		// server.root, bind.address and spool take the install values, and ${WU_HOME} is replaced
		// like any other value. port=8100 is kept unchanged.
		assertEquals("server.root=/opt/wu\r\nport=8100\r\nbind.address=10.0.0.1\r\nspool=/opt/wu/spool\r\n",
				FileUtils.readFileToString(tms, "UTF-8"));
		// The LTS conf only gets new values for the keys it already has; bind.address and spool
		// are not added to it.
		assertEquals("server.root=/opt/wu\r\nlog=/opt/wu/logs\r\n", FileUtils.readFileToString(lts, "UTF-8"));
		// XMX is not set from install.properties and keeps -Xmx256m. In the log4j file below,
		// log4j.logger.root fills log4j.rootLogger, and tmserr fills tmsErr, so those keys are
		// matched without regard to case.
		assertEquals("TMS_IP=10.0.0.2\r\nWATCHDOG_IP=10.0.0.3\r\nWATCHDOG_PORT=9101\r\nJVM=/usr/bin/java\r\nXMX=-Xmx256m\r\n",
				FileUtils.readFileToString(exec, "UTF-8"));
		// sh takes the console appender off the root logger
		assertEquals("log4j.rootLogger=INFO, R\r\nlog4j.logger.job=DEBUG\r\nlog4j.logger.accept=INFO\r\n"
				+ "log4j.logger.tmsErr=ERROR\r\nlog4j.logger.com.ralbefen=WARN\r\nlog4j.appender.R=x\r\n",
				FileUtils.readFileToString(log, "UTF-8"));
	}
}
