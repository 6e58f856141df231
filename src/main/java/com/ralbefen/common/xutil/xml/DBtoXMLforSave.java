package com.ralbefen.common.xutil.xml;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iStatement;
import com.ralbefen.common.xutil.cryption.xCryption;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * DB to XML save
 * 
 * XML에 정의된 쿼리와 파라미터 정보를 이용하여 DB에 데이터를 저장한다. XML의 param 엘리먼트에
 * encode="y"로 지정된 파라미터는 Cipher 설정이 켜져 있을 경우 암호화하여 저장한다.
 */
public class DBtoXMLforSave {
	/**
	 * Log4j
	 */
	static Logger       logger          = Logger.getLogger(DBtoXMLforSave.class);

	private Hashtable   hParam;
	private String      longMethod;
	private String      charset;
	private Document    doc;
	private iConnection con;
	private String      parserName;
	private String      xml;
	private String      appName;
	public static boolean DEBUG = false;

	private Property prop;

	String[]            paramNames;

	int                 paramCount;

	/**
	 * 생성자
	 * 
	 */
	public DBtoXMLforSave() {
	};

	/**
	 * 생성자
	 * 
	 * @param con iConnection 
	 * @param appName 프로퍼티 감지에 쓰여지는 appName
	 * @param longMethod  긴문자열 처리 메소드(setLongBinaryString/setLongString/setLongStream)
	 * @param charset 쓰기인코드값
	 * @param parserName XML 파서 이름
	 * @throws Exception
	 */
	public DBtoXMLforSave(iConnection con, String appName, String longMethod, String charset, String parserName)
	throws Exception {
		init(con, appName, longMethod, charset, parserName);
	}

	/**
	 * 초기화 메서드
	 * 
	 * @param con iConnection 
	 * @param appName 프로퍼티 감지에 쓰여지는 appName
	 * @param longMethod  긴문자열 처리 메소드(setLongBinaryString/setLongString/setLongStream)
	 * @param charset 쓰기인코드값
	 * @param parserName XML 파서 이름
	 * @throws Exception
	 */
	public void init(iConnection con, String appName, String longMethod, String charset, String parserName)
	throws Exception {
		this.con = con;
		this.longMethod = longMethod;
		this.charset = charset;
		this.parserName = parserName;
		this.appName = appName;
		this.prop = PropertyManager.instance().getProperty(appName);
	}

	/**
	 * save
	 * 
	 * @param hash hash
	 * @param xml xml 파일명
	 * @throws Exception 예외
	 */
	public void save(Hashtable hash, String xml) throws Exception {

		this.hParam = hash;
		// parserName must name a DOMParserFactory class with a public no-arg constructor. A new
		// factory is created and the file parsed again on every call, so nothing is reused between
		// saves.
		DOMParserFactory bf = (DOMParserFactory) Class.forName(parserName).newInstance();
		doc = bf.createDocument(xml);

		// doc must be assigned before this point, because both parseQuery and parseParameter read
		// from it.
		String sql = parseQuery();

		Vector Params = parseParameter();
		saveXML(sql, Params);
	}

	/**
	 * save 
	 * 
	 * @param hash hash
	 * @param _prop property
	 * @throws Exception 예외
	 */
	public void save(Hashtable hash, Property _prop) throws Exception {

		this.hParam = hash;
		PooledXMLManager manager = PooledXMLManager.instance();
		// Pool keys are appName + "/" + file name without ".xml", so _part must hold that file
		// name. appName is the one given to init, and the _prop argument is not read.
		doc = manager.getDocument(PooledXMLManager.SAVE, appName, (String) hParam.get("_part"));

		String sql = parseQuery();
		Vector Params = parseParameter();
		saveXML(sql, Params);
	}

	/**
	 * Parameter부분을 파싱해서 Vector에 담아서 Return
	 * 
	 * @return Vector
	 */
	private Vector parseParameter() {
		Attr[] attrs;
		String[] paramInfo = null;
		NodeList nodeList = null;

		Vector vRet = new Vector();
		try {
			nodeList = null;
			nodeList = doc.getElementsByTagName("param");

			for (int i = 0; i < nodeList.getLength(); i++) {
				// Values go into fixed slots by attribute name, so attribute order in the XML does
				// not matter. The slots are 0 name, 1 pos, 2 fieldtype and 3 encode, and an absent
				// attribute leaves its slot null.
				attrs = XMLUtil.sortAttributes(nodeList.item(i).getAttributes());
				paramInfo = new String[4];

				for (int j = 0; j < attrs.length; j++) {
					Attr attr = attrs[j];
					if (attr.getNodeName().equals("name"))
						paramInfo[0] = attr.getNodeValue();
					else if (attr.getNodeName().equals("pos"))
						paramInfo[1] = attr.getNodeValue();
					else if (attr.getNodeName().equals("fieldtype"))
						paramInfo[2] = attr.getNodeValue();
					else if (attr.getNodeName().equals("encode"))
						paramInfo[3] = attr.getNodeValue();
				}
				// There is one entry per param element in document order, even when name or pos is
				// missing.
				vRet.add(paramInfo);
			}
		} catch (Exception e) {
			// On failure the list built so far is returned, not an empty one.
			logger.error(e + " at DBtoXMLforSave.parseParameter");
		}
		return vRet;
	}
	boolean[] bLikes = new boolean[5];

	/**
	 * Method parseQuery.
	 * @return String
	 */
	private String parseQuery() {
		NodeList nodeList = null;
		String queryStr = null;
		try {
			nodeList = null;

			nodeList = doc.getElementsByTagName("query");

			// Only the first query element is used. Its CDATA or text content is returned trimmed.
			queryStr = XMLUtil.getChildTextValue(nodeList.item(0));

		} catch (Exception e) {
			logger.error(e + " at DBtoXMLforSave.parseQuery");
		}
		return queryStr;
	}

	/**
	 * Method encode.
	 * @param chkEncode
	 * @param src
	 * @return String
	 */
	private String encode(String chkEncode, String src) {
		// Cipher 설정이 없거나 off이면 그대로 저장한다.
		if (prop.getString("Cipher") == null
				|| prop.getString("Cipher").trim().equalsIgnoreCase("off"))
			return src;

		// Only encode="y", in any case, is encrypted. Null values pass through unchanged.
		if (chkEncode == null || chkEncode.length() < 1 || !chkEncode.equalsIgnoreCase("y"))
			return src;
		if (src == null)
			return src;

		// SSCipher 설정이 켜져 있으면 별도 암호화 방식을 사용한다.
		if (prop.getString("SSCipher") != null
				 && !prop.getString("SSCipher").trim().equalsIgnoreCase("off")) {
			// When SSCipher is set and not "off", this alternative routine replaces
			// xCryption.encrypt.
			return xCryption.samsung_encrypt(src);
		} else {
			return xCryption.encrypt(src);
		}
	}

	/**
	 * DB에 저장하게 해주는 메소드.
	 * @param qry qry
	 * @param params params
	 * @throws SQLException SQLException
	 */
	private void saveXML(String qry, Vector params) throws SQLException {
		iStatement stmt = null;
		iPreparedStatement ps = null;
		String fieldType = null; // 파라미터 셋팅 구분자
		try {
			ps = con.prepareStatement(qry);
			if (DEBUG) logger.info("sql : " + qry);

			String[] x;
			for (int i = 0; i < params.size(); i++) {
				x = (String[]) params.elementAt(i);
				fieldType = x[2];
				// pos is the 1-based placeholder index. An int value must parse with
				// Integer.parseInt, and encode is never applied to int fields.
				if (fieldType != null && fieldType.equalsIgnoreCase("int"))
					ps.setInt(Integer.parseInt(x[1]), Integer
							.parseInt((String) hParam.get(x[0])));
				else if (x[2] != null && x[2].equalsIgnoreCase("long")) {
					// Long fields use the longMethod and charset given to init.
					ps.setLongString(Integer.parseInt(x[1]), encode(x[3],
							(String) hParam.get(x[0])), longMethod, charset);
				} else
					ps.setString(Integer.parseInt(x[1]), encode(x[3],
							(String) hParam.get(x[0])));
			}
			ps.executeUpdate();
		} catch (Exception e) {
			logger.error(e + " at DBtoXMLforSave.saveXML");
			// Every failure, including number parsing, reaches the caller as an SQLException
			// carrying only the message text.
			throw new SQLException(e + " at DBtoXMLforSave.saveXML");
		} finally {
			try {
				// Any exception from close is ignored, so a failed close never hides the original
				// error.
				ps.close();
			} catch (Exception e2) {
			}
			ps = null;
		}
	}
	
	/**
	 * main 메서드
	 * 
	 * @param args 파라메터
	 */
	public static void main(String[] args) {
		
	}
}
