package com.imas.xure.lib.Xml;

/**
 * STAND-IN for the vendor reader of multipart mail XML, com.imas.xure.lib.Xml.XmlSimpleMixedScanner,
 * which can't be had. The mail XML of XmlScanner lists every part flat, so this reads it the same
 * way (init, getFrom, getTo, getCc, getContents).
 */
public class XmlSimpleMixedScanner extends XmlScanner {
}
