package Config;

/**
 * STAND-IN for the certified-mail vendor's configuration factory (Config.ConfigManagerFactory),
 * which can't be had.
 */
public class ConfigManagerFactory {

	public static ConfigManager getConfigManager(String path) {
		return new ConfigManager();
	}
}
