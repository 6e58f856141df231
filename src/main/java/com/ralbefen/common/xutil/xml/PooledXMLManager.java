package com.ralbefen.common.xutil.xml;

import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * 쿼리가 정의된 XML Document를 POOL에서 관리하는 클래스
 */
public class PooledXMLManager {
	static Logger    logger    = Logger.getLogger(PooledXMLManager.class);

	/**
	 * 쿼리타입이 SELECT
	 */
	public static int       SELECT  = 1;
	/**
	 * 쿼리타입이 SAVE
	 */
	public static int       SAVE    = 2;

	private Hashtable       hSelectPool;
	private Hashtable       hSavePool;
	/**
	 * There is one shared instance. Whichever getInstance call runs first fixes sXmlSubPath, and
	 * later calls with another path get that same instance.
	 */
	private static PooledXMLManager manager = null;
	private Property        prop;

	private Document        doc;
	private DOMParserFactory parser  = null;
	private String          sXmlSubPath      = null;

	/**
	 * 생성자
	 * @throws Exception 예외
	 */
	private PooledXMLManager() throws Exception {
		hSelectPool = new Hashtable();
		hSavePool = new Hashtable();
		// This reads the default property set, not the per-application one that DBtoXMLforSave
		// uses.
		prop = PropertyManager.instance().getProperty();

		buildAllXml();
	}

	/**
	 * 생성자
	 * @param xmlPath xml Path
	 * @throws Exception 예외
	 */
	private PooledXMLManager(String xmlPath) throws Exception {
		hSelectPool = new Hashtable();
		hSavePool = new Hashtable();
		prop = PropertyManager.instance().getProperty();
		sXmlSubPath = xmlPath;
		buildAllXml();
	}

	/**
	 * 인스턴스를 획득하는 메소드
	 * @return PooledXMLManager
	 * @throws Exception 예외
	 */
	public static synchronized PooledXMLManager getInstance() throws Exception {
		// Synchronized so that concurrent first calls build the pools only once.
		if (manager == null) manager = new PooledXMLManager();
		return manager;
	}
	
	/**
	 * 인스턴스를 획득하는 메소드
	 * @param xmlPath xml Path
	 * @return PooledXMLManager
	 * @throws Exception 예외
	 */
	public static synchronized PooledXMLManager getInstance(String xmlPath) throws Exception {
		if (manager == null) manager = new PooledXMLManager(xmlPath);
		return manager;
	}

	/**
	 * 인스턴스를 획득하는 메소드
	 * @return PooledXMLManager
	 * @throws Exception 예외
	 */
	public static synchronized PooledXMLManager instance() throws Exception {
		return getInstance();
	}

	/**
	 * 인스턴스를 획득하는 메소드
	 * @param xmlPath xml Path
	 * @return PooledXMLManager
	 * @throws Exception 예외
	 */
	public static synchronized PooledXMLManager instance(String xmlPath) throws Exception {
		return getInstance(xmlPath);
	}

	/**
	 * 관리되고 있는 XML맵 초기화
	 * @throws Exception 예외
	 */
	public synchronized void clearAll() throws Exception {
		// After clearing, lookups return null until buildAllXml or buildXml runs again.
		hSelectPool.clear();
		hSavePool.clear();
	}

	/**
	 * 저장된 XML Document 반환
	 * @param type  쿼리 타입(SELECT/SAVE)
	 * @param docName Document Name
	 * @return Document
	 * @throws Exception 예외
	 */
	public synchronized Document getDocument(int type, String docName)
	throws Exception {
		if (type == SELECT) {
			return (Document) hSelectPool.get(docName);
		} else {
			return (Document) hSavePool.get(docName);
		}
	}

	/**
	 * 저장된 XML Document 반환
	 * @param type 쿼리 타입(SELECT/SAVE)
	 * @param appName appName(메뉴의 상위폴더명)
	 * @param docName docName
	 * @return Document
	 * @throws Exception Exception
	 */
	public synchronized Document getDocument(int type, String appName, String docName)
	throws Exception {
		if (type == SELECT) {
			// Keys match the format stored by buildXml, e.g. "app/member" for member.xml under
			// app.
			return (Document) hSelectPool.get(appName + "/" + docName);
		} else {
			return (Document) hSavePool.get(appName + "/" + docName);
		}
	}

	/**
	 * MAP을 구축하는 메소드
	 * @throws Exception Exception
	 */
	public void buildAllXml() throws Exception {
		// 1. set DOMParser (With environment.properties file setting)
		try {
			// The DOMParserFactory property must name a class with a public no-arg constructor.
			// Any failure aborts the whole build.
			parser = (DOMParserFactory) Class.forName(
					prop
							.getString("DOMParserFactory")).newInstance();
		} catch (Exception e) {
			logger.error(e + " at PooledXMLManager.buildAllXml");
			throw new Exception(e + " at PooledXMLManager.buildAllXml");
		}

		// 2. Select, Save XML Load
		String appNames = prop.getString("UsingAppNames");
		// UsingAppNames is comma-separated, e.g. "a,b" loads SELECT then SAVE for a, then the same
		// for b. Surrounding spaces stay part of each name.
		StringTokenizer st = new StringTokenizer(appNames, ",");

		int cnt = st.countTokens();
		String appName = null;
		for (int i = 0; i < cnt; i++) {
			appName = st.nextToken();
			buildXml(SELECT, appName);
			buildXml(SAVE, appName);
		}
	}

	/**
	 * Method buildXml.
	 * @param type type
	 * @param appName appName
	 * @throws Exception 예외
	 */
	public synchronized void buildXml(int type, String appName)
	throws Exception {
		// 1. Set Requred Parameter[ Property XML URL/Path, DocName ]
		File f = null;
		String[] fileNames = null;
		Hashtable hTemp = null;
		String subDir = null;

		if (type == SELECT) {
			if (sXmlSubPath != null)
				subDir = "/www/xml_" + sXmlSubPath.toLowerCase() + "/select/";
			else
				subDir = "/www/xml/select/";
			hTemp = hSelectPool;
		} else {
			if (sXmlSubPath != null)
				subDir = "/www/xml_" + sXmlSubPath.toLowerCase() + "/save/";
			else
				subDir = "/www/xml/save/";
			hTemp = hSavePool;
		}

		String path = prop.getString("AppPath")
				+ subDir + appName + "/";
		// Files are listed through the local path but parsed through XMLUrl + path, so both must
		// refer to the same directory.
		String url = prop.getString("XMLUrl")
				+ prop.getString("AppPath")
				+ subDir + appName + "/";
		logger.info(" - path : " + path);
		logger.info(" - url : " + url);

		f = new File(path);
		// File.list returns null when path is not a readable directory.
		fileNames = f.list();
		if (fileNames == null) {
			logger.error(" cannot read xml directory " + path + " at PooledXMLManager.buildXml");
			return;
		}
		// 3. Load All XML Files
		int i = 0;
		try {
			for (i = 0; i < fileNames.length; i++) {
				// Any name containing ".xml" matches, e.g. "a.xml.bak" is stored under key "a".
				if (fileNames[i].indexOf(".xml") > -1) {
					doc = parser.createDocument(url + fileNames[i]);
					int end = fileNames[i].indexOf(".xml");
					if (end == -1) {
						logger.error(" found wrong xmlfile at PooledXMLManager.buildXml");
						throw new Exception(
								" found wrong xmlfile at PooledXMLManager.buildXml");
					}

					// A later file with the same base name replaces the earlier entry.
					hTemp.put(appName + "/" + fileNames[i].substring(0, end), doc);
				}
			}
		} catch (Exception e) {
			logger.error(e + " (url " + fileNames[i]
			+ ") at PooledXMLManager.buildXml");
			// The first failing file stops the load. Documents already put stay in the pool.
			throw new Exception(e + " at PooledXMLManager.buildXml");
		}
	}

	/**
	 * Main Method (For Test)
	 * @param args args
	 * @throws Exception  예외
	 */
	public static void main(String[] args) throws Exception {
		// Test1. XML Load Method Test
		File f = new File("D:/work/doc/dev/webdev/guideline/xml/select");
		String[] fileNames = f.list();

		for (int i = 0; i < fileNames.length; i++) {
			logger.info(fileNames[i]);
			if (fileNames[i].indexOf(".xml") > -1)
				logger.info(fileNames[i].substring(0, fileNames[i].indexOf(".xml")));
		}
	}
}
