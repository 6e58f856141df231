package com.ralbefen.ASE.pscript;

/**
 * STAND-IN for the script engine's compiled program (com.ralbefen.ASE.pscript.PCode), a host class
 * not in this code: it only holds the handler source that CompileFrontEnd was given.
 */
public class PCode {

	private final String source;

	public PCode(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
