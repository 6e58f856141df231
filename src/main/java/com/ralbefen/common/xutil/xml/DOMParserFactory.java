package com.ralbefen.common.xutil.xml;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Interface for factory classes that parse XML files
 * Hide xml parser vender speciffic code. 
 */
public interface DOMParserFactory {
	// 정적, 동적 xml파일 로드
	public Document createDocument(String fileName) throws Exception;
	//스트림 xml로드
	public Document createDocument(InputSource fileName) throws Exception;
	//설정을 위한 process
	public void setFeature(Object[] params);
}
