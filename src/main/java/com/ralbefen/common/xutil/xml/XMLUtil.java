package com.ralbefen.common.xutil.xml;

import java.io.StringReader;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML Util
 * 
 */
public class XMLUtil {
	
	/**
	 * 주어진 Document에서 해당 태그명을 가진 엘리먼트 수를 반환한다. element없는 경우 0 반환
	 * 
	 * @param aDoc
	 *            Document
	 * @param aElementName
	 *            엘리먼트명(tagName)
	 * @return int 해당 태그명을 가진 엘리먼트 수
	 */
	public static int getNodeLength(Document aDoc, String aElementName) {
		return aDoc.getElementsByTagName(aElementName).getLength();
	}

	/**
	 * 주어진 노드 아래에서 해당 태그명을 가진 엘리먼트 수를 반환한다. element없는 경우 0 반환
	 * 
	 * @param aNode
	 *            Element
	 * @param aElementName
	 *            엘리먼트명(tagName)
	 * @return int 해당 태그명을 가진 엘리먼트 수
	 */
	public static int getNodeLength(Element aNode, String aElementName) {
		return aNode.getElementsByTagName(aElementName).getLength();
	}

	/**
	 * 주어진 노드의 자식 노드를 검사한다. 항상 null을 반환한다.
	 * 
	 * @param aNode
	 *            Node
	 * @param aElementName
	 *            엘리먼트명(tagName)
	 * @return String
	 */
	public static String getChildTextValue(Node aNode, String aElementName) {
		int size = aNode.getChildNodes().getLength();
		NodeList nodeList = aNode.getChildNodes();
		for (int i = 0; i < size; i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return null;
			}
		}
		return null;
	}

    /**
     * Document객체에서 attribute값을 받아옴
     * 
     * @param aDoc
     *            Document
     * @param aElementName
     *            엘리먼트명(tagName)
     * @return Hashtable
     */
    public static Hashtable getAttribute(Document aDoc, String aElementName) {
        return getAttribute(aDoc, aElementName, 1);
    }

    /**
     * Document객체에서 attribute값을 받아옴
     * 
     * @param aDoc
     *            Document
     * @param aElementName
     *            엘리먼트명(tagName)
     * @param aCount
     *            카운트
     * @return Hashtable
     */
    public static Hashtable getAttribute(Document aDoc, String aElementName,
            int aCount) {
        // aCount is 1-based and must lie between 1 and the number of matching elements. Outside
        // that range, item returns null and getAttributes cannot be called on it.
        Node node = aDoc.getElementsByTagName(aElementName).item(aCount - 1);
        return AttributeToHashtable(node.getAttributes());
    }

	/**
	 * Document객체에서 Text값을 반환한다
	 * 
	 * @param aDoc
	 *            Document
	 * @param aElementName
	 *            엘리먼트명(tagName)
	 * @return String 현재 배열(node)이 가진 text 텍스트 문자열
	 */
	public static String getChildTextValue(Document aDoc, String aElementName) {
		return getChildTextValue(aDoc, aElementName, 1);
	}

	/**
	 * Document객체에서 Text값을 반환한다
	 * 
	 * @param aDoc
	 *            Document
	 * @param aElementName
	 *            엘리먼트명(tagName)
	 * @param aCount
	 *            카운트
	 * @return String 현재 배열(node)이 가진 text 텍스트 문자열
	 */
	public static String getChildTextValue(Document aDoc, String aElementName,
			int aCount) {
		
		// aCount is 1-based. An out-of-range count gives a null node, so the result is null.
		return getChildTextValue(aDoc.getElementsByTagName(aElementName).item(
				aCount - 1));
	}

	/**
	 * Element객체에서 Text값을 반환한다
	 * 
	 * @param aNode
	 *            Element
	 * @param aElementName
	 *            엘리먼트명(tagName)
	 * @param aCount
	 *            카운트
	 * @return String 현재 배열(node)이 가진 text 텍스트 문자열
	 */
	public static String getChildTextValue(Element aNode, String aElementName,
			int aCount) {
		return getChildTextValue(aNode.getElementsByTagName(aElementName)
				.item(aCount - 1));
	}

	/**
	 * Node객체에서 Text값을 반환한다
	 * 
	 * @param node
	 *            Node
	 * @return String 해당 노드의 text 텍스트 문자열
	 */
	public static String getChildTextValue(Node node) {
		String text = null;
		String cdata = null;
		if (node == null)
			return null;
		NodeList elements = node.getChildNodes();

		if (elements == null)
			return null;

		// An element with no child nodes returns null rather than an empty string.
		if (elements.item(0) == null)
			return null;

		// Later nodes overwrite earlier ones, so only the last text node and the last CDATA
		// section are kept. For example, "a<b/>c" yields "c".
		for (int i = 0; i < elements.getLength(); i++) {
			if (elements.item(i).getNodeType() == Node.TEXT_NODE) {
                text = elements.item(i).getNodeValue();
            } else if (elements.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
                cdata = elements.item(i).getNodeValue();
            }
        }

		if(cdata != null)
			cdata = cdata.trim();
		if(text != null)
			text = text.trim();
		
		// CDATA wins over plain text even when it is empty after trimming. In main's first message
		// the "\r\n\r\n" text is ignored and "111111" is returned.
		return cdata != null ? cdata : text != null ? text : null;
	}

	/**
	 * sort attribute nodes
	 * 
	 * @param attrs
	 * @return Attr
	 */
	public static Attr[] sortAttributes(NamedNodeMap attrs) {
		// A null map gives null, not an empty array. Element nodes always have a non-null
		// attribute map.
		if (attrs == null)
			return null;
		int len = (attrs != null) ? attrs.getLength() : 0;

		Attr array[] = new Attr[len];
		for (int i = 0; i < len; i++) {
			array[i] = (Attr) attrs.item(i);
		}
		// This is a selection sort by name using String.compareTo, so uppercase names come before
		// lowercase. For example, param attributes order as encode, fieldtype, name, pos.
		for (int i = 0; i < len - 1; i++) {
			String name = array[i].getNodeName();
			int index = i;
			for (int j = i + 1; j < len; j++) {
				String curName = array[j].getNodeName();
				if (curName.compareTo(name) < 0) {
					name = curName;
					index = j;
				}
			}
			if (index != i) {
				Attr temp = array[i];
				array[i] = array[index];
				array[index] = temp;
			}
		}

		return (array);
	}

	/**
	 * Method getAttributes.
	 * @param attrs
	 * @return Attr[]
	 */
	public static Attr[] getAttributes(NamedNodeMap attrs) {
		// Same as sortAttributes but keeps the map's own order.
		if (attrs == null)
			return null;
		int len = (attrs != null) ? attrs.getLength() : 0;

		Attr array[] = new Attr[len];
		for (int i = 0; i < len; i++) {
			array[i] = (Attr) attrs.item(i);
		}

		return array;
	}

	/**
	 * attribute할당
	 * 
	 * @param attrs
	 * @return Hashtable
	 */
	public static Hashtable AttributeToHashtable(NamedNodeMap attrs) {
		Hashtable hRet = new Hashtable();
		// Returns null for a null map, otherwise a table from attribute name to string value.
		if (attrs == null)
			return null;

		int len = (attrs != null) ? attrs.getLength() : 0;
		for (int i = 0; i < len; i++) {
			hRet.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return hRet;
	}

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// gettext test
		String xml = "<messages><message repeat='n' >\r\n\r\n<![CDATA[\r\n111111]]></message><message repeat='n' >\r\n22222222\r\n22222222\r\n</message></messages>";

		DOMParserFactory parser = null;
		Document doc = null;

		parser = (DOMParserFactory) Class.forName(
		"com.ralbefen.common.xutil.xml.IbmDOMParserFactory").newInstance();

		doc = parser.createDocument(new InputSource(new StringReader(xml)));
		NodeList nList = doc.getElementsByTagName("message");

		if (nList != null)
			System.out.println("1: " + getChildTextValue(nList.item(0)));
	}
}
