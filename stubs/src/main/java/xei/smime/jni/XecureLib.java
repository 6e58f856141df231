package xei.smime.jni;

import xei.conf.XecureConfig;

/**
 * STAND-IN for the mail-encryption vendor's native library wrapper (xei.smime.jni.XecureLib),
 * which can't be had. There is no native part.
 */
public class XecureLib {

	public XecureLib(XecureConfig config) {
	}
}
