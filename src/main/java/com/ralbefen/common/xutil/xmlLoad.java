/*
 * Parses an XML string into a DOM, using a parser class whose name comes from the DOMParserFactory
 * entry of the emarketing property set. Callers then walk its record elements one at a time. Calls
 * must go in order: loadXML, then getCount to collect the records, then setNode to select one,
 * then the field getters. The selected record and node list are held in fields, so an instance
 * serves one cursor at a time.
 */
package com.ralbefen.common.xutil;

import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;
import com.ralbefen.common.xutil.xml.DOMParserFactory;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class xmlLoad {
    static Logger logger = Logger.getLogger(xmlLoad.class);
    private Document xdoc;
    private NodeList nodelist;
    private Node node;
    private DOMParserFactory parser = null;
    private Property prop = PropertyManager.instance().getProperty("emarketing");

    public int getCount() {
        // The node list is refreshed on each call, so setNode throws NullPointerException if
        // getCount has not been called since loading.
        nodelist = xdoc.getElementsByTagName("record");
        return nodelist.getLength();
    }

    public void setNode(int index) {
        // An index outside 0 to count minus 1 makes item return null, and the getters then throw
        // NullPointerException.
        node = nodelist.item(index);
    }

    public String getName() {
        // Children are read by position: 0 name, 1 description, 2 type, 3 length, 4 null flag, 5
        // key. Whitespace text nodes between elements would count as children and shift these
        // positions. Name and type have no emptiness check, so an empty element throws
        // NullPointerException.
        return node.getChildNodes().item(0).getFirstChild().getNodeValue().trim();
    }

    public String getDesc() {
        // An empty element returns the literal string "null", not a Java null.
        if (node.getChildNodes().item(1).getChildNodes().getLength() > 0)
            return node.getChildNodes().item(1).getFirstChild().getNodeValue().trim();
        else return "null";
    }

    public String getType() {
        return node.getChildNodes().item(2).getFirstChild().getNodeValue().trim();
    }

    public String getLength() {
        if (node.getChildNodes().item(3).getChildNodes().getLength() > 0)
            return node.getChildNodes().item(3).getFirstChild().getNodeValue().trim();
        else return "null";
    }

    public String getNull() {
        if (node.getChildNodes().item(4).getChildNodes().getLength() > 0)
            return node.getChildNodes().item(4).getFirstChild().getNodeValue().trim();
        else return "null";
    }

    public String getKey() {
        if (node.getChildNodes().item(5).getChildNodes().getLength() > 0)
            return node.getChildNodes().item(5).getFirstChild().getNodeValue().trim();
        else return "null";
    }

    public void loadXML(String xmlFile) throws Exception {

        // The factory class is loaded on every call and needs a public no-argument constructor.
        parser = (DOMParserFactory) Class.forName( prop.getString("DOMParserFactory")).newInstance();
        try {
            // The argument is XML text, not a file path, since it is wrapped in a StringReader.
            StringReader sr = new StringReader(xmlFile);
            InputSource is = new InputSource(sr);
            xdoc = parser.createDocument(is);
        } catch (SAXParseException spe) {
            logger.error("\n** Parsing error, line " + spe.getLineNumber() + ", uri " + spe.getSystemId());
            logger.error("   " + spe.getMessage());

            Exception x = spe;
            // The wrapped cause, if any, is what gets printed, but the original SAXParseException
            // is rethrown.
            if (spe.getException() != null) x = spe.getException();
            x.printStackTrace();
            throw spe;

        } catch (SAXException sxe) {
            Exception x = sxe;
            if (sxe.getException() != null) x = sxe.getException();
            logger.error("", sxe);
            throw sxe;
        } catch (IOException ioe) {
            // An IOException is only printed, so loadXML returns normally and xdoc keeps its
            // previous value, which is null on first use.
            ioe.printStackTrace();
        } catch (Exception e) {
            throw e;

        }
    }

}
