package com.ralbefen.common.xutil.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SunDOMParserFactory implements DOMParserFactory {
	private boolean setValidation = false;
	private boolean setNameSpaces = true;
	private boolean setSchemaSupport = true;
	private boolean setDeferredDOM = true;
    final static String outputEncoding = "UTF-8";

    /**
     * @param xmlFile
     * @return Document
     * @throws Exception
     *             xml parsing error
     */
    public Document createDocument(String xmlFile) throws Exception {
		// A new DocumentBuilderFactory and DocumentBuilder are made per call. DocumentBuilder is
		// not required to be thread-safe, so none is shared.
		return getParser().parse(xmlFile);
	}

	/**
	 * @param src
         *            resources
         * @return Document
         * @throws Exception
         *              xml parsing error
	 */
	public Document createDocument(InputSource src) throws Exception {
		return getParser().parse(src);
	}
	/**
	 * Set parser configuration
	 * @param params
	 */
	public void setFeature(Object[] params) {

	}
	/**
	 * Answers JAXP DocumentBuilder with given configuration.
	 * @return DocumentBuilder
	 * @throws Exception
	 */
	private DocumentBuilder getParser() throws Exception {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setValidating(false);
	    // external entities are not resolved
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder db =null;
        db = dbf.newDocumentBuilder();

		return db;
	}
}
