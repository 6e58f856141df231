package Config;

/**
 * STAND-IN for the certified-mail vendor's configuration (Config.ConfigManager), which can't be
 * had. The stand-in builder (com.cabsoft.certmail.CertMailApp) reads no settings from it.
 */
public class ConfigManager {
}
