package com.ralbefen.mts;

/**
 * STAND-IN for the mail server's second configuration class com.ralbefen.mts.Config_2, a host
 * class not in this code: the same settings as Config (Config.init reads them).
 */
public class Config_2 extends Config {
}
