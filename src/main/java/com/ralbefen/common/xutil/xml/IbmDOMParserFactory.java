package com.ralbefen.common.xutil.xml;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class IbmDOMParserFactory implements DOMParserFactory {
	private final String DEFAULT_PARSER_NAME = "com.imas.xutil.xml.DOMParser";
	private boolean setValidation = false;
	private boolean setNameSpaces = true;
	private boolean setSchemaSupport = true;
	private boolean setDeferredDOM = true;

	/**
	 * Parses the given xml file with an Apache Xerces DOMParser.
	 * @param xmlFile 
	 * @return Document
	 * @throws Exception 
	 */
	public Document createDocument(String xmlFile) throws Exception {
		// A new Xerces parser is built for every document, so the factory keeps no parse state
		// between calls.
		DOMParser parser = getParser();
		parser.parse(xmlFile);
		return parser.getDocument();
	}
	
	/**
	 * Parses the given input source with an Apache Xerces DOMParser.
	 * @param src 
	 * @return Document
	 * @throws Exception 
	 */
	public Document createDocument(InputSource src) throws Exception {
		DOMParser parser = getParser();
		parser.parse(src);
		return parser.getDocument();
	}

	/**
	 * Set parser configuration
	 * @param params 
	 */
	public void setFeature(Object[] params) {

	}

	/**
	 * Answers Apache Xerces DOMParser with given configuration. 
	 * @return DOMParser
	 * @throws Exception 
	 */
	private DOMParser getParser() throws Exception {
		DOMParser parser = new DOMParser();

		// Validation is off, and neither external entities nor an external DTD are loaded. Parsing
		// therefore reads only the document itself.
		parser.setFeature("http://xml.org/sax/features/validation", false);
		// external entities are not resolved
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}

}
