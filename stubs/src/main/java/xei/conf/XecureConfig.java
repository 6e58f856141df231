package xei.conf;

/**
 * STAND-IN for the mail-encryption vendor's configuration (xei.conf.XecureConfig), which can't be
 * had. Holds the configuration directory; logs go to that directory with a fixed prefix and level.
 */
public class XecureConfig {

	private final String confDir;

	public XecureConfig(String confDir) {
		this.confDir = confDir;
	}

	public String get_logDir() {
		return confDir;
	}

	public String get_logPrefix() {
		return "xecure";
	}

	public int get_logLevel() {
		return 0;
	}
}
