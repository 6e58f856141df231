package xei.conf;

import xei.smime.jni.XecureLib;

/**
 * STAND-IN for the mail-encryption vendor's body template (xei.conf.Template), which can't be had.
 * The vendor's viewer page is not reproduced (xei.smime.Enveloper writes a plain page), so the
 * template is not used.
 */
public class Template {

	public Template(XecureLib lib) {
	}

	public void setBodyTemplate(String path, String keyword) {
	}
}
