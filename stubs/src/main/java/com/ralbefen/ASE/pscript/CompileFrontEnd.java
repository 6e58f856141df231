package com.ralbefen.ASE.pscript;

/**
 * STAND-IN for the script engine's compiler (com.ralbefen.ASE.pscript.CompileFrontEnd), a host
 * class not in this code. The handler language is not rebuilt: processFrontEnd keeps the source
 * in a PCode and PscriptVM does the preview's part of a handler (see there).
 */
public class CompileFrontEnd {

	public PCode processFrontEnd(String source) throws Exception {
		if (source == null)
			throw new Exception("no handler source");
		return new PCode(source);
	}
}
