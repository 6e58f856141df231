/*
 * Turns a stored mail XML file into a table of display values for an HTML mail view. ViewMail
 * scans the file under the server root's mailView folder and picks a body-building path by the
 * reported content type. Each body part is decoded through getContents, which hands one Korean
 * charset case to ISODecoder. Inline images are written under www/temp by saveRelatedImage, and
 * their content ids in the body are pointed at /temp paths. Headers then go through showToWeb, an
 * attachment link list is built, and the XML file is deleted once the method reaches its end.
 */
package com.ralbefen.common.preview;

import com.imas.xure.lib.Data.iHashtable;
import com.imas.xure.lib.Util.iHtmlUtil;
import com.imas.xure.lib.Xml.XmlScanner;
import com.imas.xure.lib.Xml.XmlSimpleMixedScanner;
import com.imas.xure.lib.Xml.iContent;
import com.ralbefen.common.InetUtil.Address;
import com.ralbefen.common.InetUtil.EnDec;
import com.ralbefen.common.mail.Mime;
import com.ralbefen.common.mail.MimeUtil;
import com.ralbefen.common.util.Util;
import com.ralbefen.mts.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ViewMail{

	static Logger logger = Logger.getLogger(ViewMail.class);


	String m_strMailViewHtml = "";
	String m_strForwardViewHtml = "";
	String m_strOptionFolderList = "";

	/**
	 * getContents scans decoded ISO2022KR bodies for this byte to find where an escape sequence
	 * starts.
	 */
	private static final byte ESC = (byte) 0x1b;  

	/**
	 * FileName must contain a '.', because image names and FILE_NAME both take the part before the
	 * first dot. Without one, substring(0, -1) throws.
	 */
	public Hashtable ViewMail(String FileName) throws IOException {
		String mail_id = "mail_id";
		int fDepth = 1;
		int go_page = 2;



		new String(m_strMailViewHtml);
		new String(m_strOptionFolderList);

		Hashtable table = new Hashtable();

		String strSubject = "";
		String strDate = "";
		String strFrom = "";
		String strTo = "";
		String strCc = "";
		String strContent = "";
		String strEncoding = "";
		String strContentColor = "#EAF6F9";
		String strContentImage = "";

		boolean hasForwardMail = false;
	
		Vector vAttachment = new Vector();

		iHashtable iContent = new iHashtable();

		table.put("DEPTH", String.valueOf(fDepth));
		
		// Resolves to <server root>/mailView/<FileName>. The same file is deleted at the end of
		// the method.
		String filePath = new StringBuilder(String.valueOf(Config.getServerRoot())).append(File.separator).append("mailView").append(File.separator).append(FileName).toString();
		File xmlFile = new File(filePath);

		XmlScanner xs = new XmlScanner();
		
		// A failed init is only logged, and the getters below are still called on the scanner.
		try {
			xs.init(xmlFile, fDepth);
		} catch (Exception e) {
			logger.error("",e);
		}

		strSubject = EnDec.decodeHeader(xs.getSubject());
		strDate = xs.getDate();
		int contentType = xs.getContentType();

		// Returns a table holding only DEPTH. The delete at the end is skipped, so the XML file
		// stays on disk.
		if (contentType == -1) {
			logger.info("메일의 내용을 변환하는 과정에서 문제가 발생하였습니다.");	
			return table;
		}
		// plain(100) 또는 html(101)
		if (contentType == 100 || contentType == 101) {
			try {
				xs.init(xmlFile, fDepth);
			} catch (Exception e) {
				logger.error("",e);
			}
			strFrom = xs.getFrom();
			strTo = xs.getTo();
			int nameEnd = strTo.indexOf("\"", 2);
			table.put("INAME", nameEnd > 0 ? strTo.substring(1, nameEnd) : strTo);
			System.out.println("INAME ==> : " + table.get("INAME"));
			strCc = xs.getCc();
			hasForwardMail = xs.hasForwardMail();
			// When the scanner reports attachments, the body stays empty and every part returned
			// by getContents goes to the attachment list.
			if( xs.getAttachNum() > 0 ) {
				strContent = "";
				vAttachment = xs.getContents();
			} else {
                strContent = getContents(xs.getContent(), xs.getEncoding(), xs.getCharSet());
                
                // A plain-text body is HTML-escaped, newlines become <br>, and the result goes
                // through Util.toEmptyString with &nbsp;.
                if (contentType == 100) {
                	strContent = HtmlUtil.forHtml(strContent);
                    strContent = Util.replace(strContent, '\n', "<br>");
                    strContent = Util.toEmptyString(strContent, "&nbsp;");
                }
            } 
		}
		// SubType 이 'mixed' 인 경우
		else if( contentType == 102 || contentType == 103 ) {
			XmlSimpleMixedScanner xss = new XmlSimpleMixedScanner();
			
			xss.init(xmlFile, fDepth);
			strFrom = xss.getFrom();
			strTo = xss.getTo();
			strCc = xss.getCc();
			
			Vector vContents = xss.getContents();

			boolean bHtml = false;
			iContent aContent = null;

			// The first html part becomes the body and ends the loop. If there is none, the last
			// plain part seen is used, converted the same way as a plain body.
			for( int i=0; i<vContents.size(); i++ ) {
				aContent = (iContent) vContents.elementAt(i);
				strEncoding = Util.toEmptyString(aContent.getEncoding());
				contentType = aContent.getContentType();
				if (bHtml) continue;
				if( contentType == 101 ) {
					strContent = getContents( aContent.getContent(), aContent.getEncoding(), 
											  aContent.getCharSet() );
					bHtml = true;
					break;
				}
				if (contentType == 100) {
					strContent = getContents( aContent.getContent(), aContent.getEncoding(), 
											  aContent.getCharSet() );
					strContent = HtmlUtil.forHtml(strContent);
					strContent = Util.replace(strContent, '\n', "<br>");
					strContent = Util.toEmptyString(strContent, "&nbsp;");
				}
			}

			// Parts of type 52 or 53 whose decoded name has an extension are saved as images. The
			// image is named after FileName and the part index: for m1.xml, index 3 and a.png it
			// becomes m1_3.png, and the part's content id in the body is replaced by
			// /temp/m1_3.png.
			for (int i=0; i<vContents.size(); i++) {
				aContent = (iContent)vContents.elementAt(i);

				if (aContent.getType() == 52 || aContent.getType() == 53) {
				
					String tmpImageName = EnDec.decodeHeader(aContent.getAttachFileName());
					if (tmpImageName.trim().length() > 0 && tmpImageName.lastIndexOf(".")>-1){
						
						tmpImageName = FileName.substring(0, FileName.indexOf(".")) + "_" + i+tmpImageName.substring(tmpImageName.lastIndexOf("."));
						
						saveRelatedImage(aContent.getContent(), aContent.getEncoding(), tmpImageName);
						String temp = "/temp/" + tmpImageName;
						strContent = Util.replace(strContent, aContent.getCId(),temp );
					}	
				} else if( aContent.getType() == 51 || aContent.getType() == 53 ) {
					vAttachment.addElement(aContent);
				}		
			}

		}
		// SubType 이 'related' 인 경우
		else if( contentType == 104 || contentType == 106 ) {
			XmlSimpleMixedScanner xss = new XmlSimpleMixedScanner();
			xss.init(xmlFile, fDepth);
			strFrom = xss.getFrom();
			strTo = xss.getTo();
			strCc = xss.getCc();
			Vector vContents = xss.getContents();

			boolean bHtml = false;
			boolean bPlan = false;
			iContent mContent = null;
			iHashtable iTempTable = new iHashtable();

			// In this loop, types 51 and 53 become attachments. Type 52 becomes an attachment only
			// if its disposition lacks "inline" but mentions "filename". Type 2 parts build the
			// body, and a type 54 part with content type 105 stores the current body again.
			for( int i=0; i<vContents.size(); i++ ) {
				mContent = (iContent) vContents.elementAt(i);
				
				if( mContent.getType() == 51 || mContent.getType() == 53 ) {
					vAttachment.addElement(mContent);
				} else if( mContent.getType() == 52 ) {
					if( mContent.getDisposion().indexOf("inline") == -1 && mContent.getDisposion().indexOf("filename") > -1 ) {
						vAttachment.addElement(mContent);
					}
				} else {
					if( mContent.getType() == 2 ) {
						contentType = mContent.getContentType();
						String tempContent = "";
						if( contentType == 101 ) {
							tempContent = getContents( mContent.getContent(), mContent.getEncoding(), 
										 mContent.getCharSet() );
							// An inline html part is appended after two <br> when a body already
							// exists. Any other html part replaces the body.
							if (strContent.length() > 0) {
								if (mContent.getDisposion().indexOf("inline") > -1) {
									strContent += "<br><br>" + tempContent;
								} else {
									strContent = tempContent;
								}
							} else {
								strContent = tempContent;
							}	
							bHtml = true;
						} else if (!bHtml) {
							tempContent = getContents( mContent.getContent(), mContent.getEncoding(), 
										 mContent.getCharSet() );
							tempContent = HtmlUtil.forHtml(tempContent);
							tempContent = Util.replace(tempContent, '\n', "<br>");
							tempContent = Util.toEmptyString(tempContent, "&nbsp;");
							bPlan = true;
							strContent = tempContent;
						}

						// Once both kinds have been seen, iContent is rebuilt. Every entry but the
						// one at index size()-1 is copied into iTempTable, the current body is
						// added, and iContent is cleared and refilled from the copy. Keys and
						// values are always the same string.
						if (bHtml && bPlan) {
							 for (int j=0; j<iContent.size()-1; j++) {
								 iTempTable.put(iContent.get(j), iContent.get(j));
							 }
							 iTempTable.put(strContent, strContent);
							 iContent.clear();
							 for (int j=0; j<iTempTable.size(); j++) {
								 iContent.put(iTempTable.get(j), iTempTable.get(j));
							 }

						 } else {
							 iContent.put(strContent, strContent);
						 }
					}else if (mContent.getType() == 54) {
						contentType = mContent.getContentType();
						if (contentType == 105) {
							iContent.put(strContent, strContent);
						}
					}

				}
			}

			// The stored pieces are joined in index order to form the final body.
			String tmpContent = "";
			if (iContent.size() > 0) {
				for (int i=0; i<iContent.size(); i++) {
					tmpContent = tmpContent + iContent.get(i).toString();
				}
				strContent = tmpContent;
			}
			// Inline images are resolved only when an html body was found. A name without an
			// extension gets no suffix: m1.xml, index 2 and logo give m1_2.
			for( int i=0; i<vContents.size(); i++ ){
				
				if( bHtml ){
					mContent = (iContent) vContents.elementAt(i);
					if( (mContent.getType() == 52 || mContent.getType() == 53) ){
						
						String cid = Util.toEmptyString(mContent.getCId());
						
						if(cid != "" && cid.length() != 0 )
						{
							if( mContent.getDisposion().indexOf("inline") > -1 ) {
								String tmpImageName = EnDec.decodeHeader(mContent.getAttachFileName());
								int extIndex = tmpImageName.lastIndexOf(".");
								tmpImageName = FileName.substring(0, FileName.indexOf(".")) + "_" + i + (extIndex > -1 ? tmpImageName.substring(extIndex) : "");
									saveRelatedImage(mContent.getContent(), mContent.getEncoding(), tmpImageName);
									String temp = "/temp/" + tmpImageName;
									strContent = Util.replace(strContent, mContent.getCId(), temp);
							}
						}
					}
				}
			}
		}
		else {
			try {
				xs.init(xmlFile, fDepth);
			} catch (Exception e) {
				logger.error("",e);
			}

			strSubject = EnDec.decodeHeader(xs.getSubject());
			strDate = xs.getDate();
			contentType = xs.getContentType();
			hasForwardMail = xs.hasForwardMail();
			strFrom = xs.getFrom();
			strTo = xs.getTo();
			strCc = xs.getCc();
			strContent = EnDec.decodeHeader(xs.getContent());
			strContent = "";
			vAttachment = xs.getContents();
		} 		
		
		table.put("FROM", showToWeb(strFrom));

		// Lists longer than 90 characters get TO_SHORT as the first 86 characters plus "...", and
		// empty markers that let the template show the full list. Otherwise the markers open and
		// close an HTML comment around that section.
		String strShowToWebTo = showToWeb(strTo);
		if ( strShowToWebTo.length() > 90) {
			table.put("TO", strShowToWebTo);
			table.put("TO_SHORT", strShowToWebTo.substring(0,86) + "...");
			table.put("VIEW_RECEIVE_START", "");
			table.put("VIEW_RECEIVE_END", "");
		} else {
			table.put ("TO", strShowToWebTo);
			table.put ("TO_SHORT", strShowToWebTo);
			table.put("VIEW_RECEIVE_START", "<!--");
			table.put("VIEW_RECEIVE_END", "-->");
		}

		// Same 90/86 rule and marker pair as for To, here for Cc.
		String strShowToWebCc = showToWeb(strCc);
		if ( strShowToWebCc.length() > 90) {
			table.put("CC", strShowToWebCc);
			table.put("CC_SHORT", strShowToWebCc.substring(0, 86) + "...");
			table.put("VIEW_CC_START", "");
			table.put("VIEW_CC_END", "");
		} else {
			table.put ("CC", strShowToWebCc);
			table.put ("CC_SHORT", strShowToWebCc);
			table.put("VIEW_CC_START", "<!--");
			table.put("VIEW_CC_END", "-->");
		}

		// Line breaks in the subject become spaces before the HTML conversion chain is applied.
		String temp_subject = Util.replace(strSubject, "\n",  " ");
		temp_subject = Util.replace(temp_subject, '\n',  ' ');
		temp_subject = Util.replace(temp_subject, '\r',  ' ');
		table.put("SUBJECT_FOR_WEB", HtmlUtil.forHtml(HtmlUtil.toWeb(HtmlUtil.fromMailFile(temp_subject))));

		// Swaps the extension after the first dot, so m1.xml becomes m1.html.
		table.put("FILE_NAME", new StringBuilder(FileName.substring(0,FileName.indexOf("."))).append(".html").toString());

		table.put("DATE", strDate);

		iHtmlUtil hu = new iHtmlUtil();


		// Base tags are removed in both casings so they cannot change how the hosting page
		// resolves relative links.
		strContent = hu.removeSingleHtmlTag(strContent, "base");
		strContent = hu.removeSingleHtmlTag(strContent, "BASE");


		// Opening body tags become span tags so the mail can sit inside the page. Only the
		// lowercase or uppercase opening form is matched, and the first closing form found in the
		// listed order is rewritten.
		if (strContent.indexOf("<body")>-1){
			strContent = Util.replace(strContent, "<body", "<span ");
			if (strContent.indexOf("</body") > -1){
				strContent = Util.replace(strContent, "</body", "</span");
			}else if (strContent.indexOf("</BODY")>-1){
				strContent = Util.replace(strContent, "</BODY", "</span");
			}else if (strContent.indexOf("</Body")>-1){
				strContent = Util.replace(strContent, "</Body", "</span");
			}
		}else if (strContent.indexOf("<BODY")>-1){
			strContent = Util.replace(strContent, "<BODY", "<SPAN");
			if (strContent.indexOf("</BODY")>-1){
				strContent = Util.replace(strContent, "</BODY", "</span");
			}else if (strContent.indexOf("</body")>-1){
				strContent = Util.replace(strContent, "</body", "</span");
			}else if (strContent.indexOf("</Body")>-1){
				strContent = Util.replace(strContent, "</Body", "</span");
			}
		}

		table.put("CONTENT_COLOR", strContentColor);
		table.put("CONTENT_IMAGE", strContentImage);
		table.put("CONTENT", strContent);

		// The sender is parsed from the raw From value, not the showToWeb result. SENDER_EMAIL is
		// rebuilt as username@domain.
		Address addr = new Address(strFrom);

		table.put("SENDER_NAME", HtmlUtil.toURL(EnDec.decodeHeader(addr.getNickname())));
		table.put("SENDER_EMAIL", new StringBuilder(String.valueOf(addr.getUsername())).append("@").append(addr.getDomain()).toString());

		// MAIL_ID and CURR_PAGE carry the fixed local values set at the top of the method.
		table.put("MAIL_ID", mail_id);
		table.put("CURR_PAGE", new StringBuilder(String.valueOf(go_page)).toString());
		table.put("VIEW_TARGET", "_self");

		// Each attachment link carries the file name, depth, seqNum and the encoding passed
		// through HtmlUtil.toURL. Unnamed parts are shown as 첨부파일N.dat, with N counted from 1.
		StringBuffer buf = new StringBuffer();
		buf.setLength(0);

		buf.append("[첨부파일] ");

		for (int i=0; i<vAttachment.size(); i++) {
			iContent atContent = (iContent)vAttachment.elementAt(i);
			int seqNum = atContent.getSeqNum();
			String attachName = Util.toEmptyString(atContent.getAttachFileName());

			if( attachName.equalsIgnoreCase("") )
				attachName = new StringBuilder("첨부파일").append(i+1).append(".dat").toString();
			else
				attachName = HtmlUtil.forHtml(HtmlUtil.toWeb(HtmlUtil.fromMailFile(EnDec.decodeHeader(attachName))));
			String encoding = HtmlUtil.toURL(Util.toEmptyString(atContent.getEncoding()));

			buf.append("<a href=\"/ePruNet/col/Pru_SaveAttachment3.jsp?fileName=").append(FileName);
			buf.append("&depth=").append(fDepth);
			buf.append("&seqNum=").append(seqNum).append("&encoding=").append(encoding).append("\" target=iframe>");
			buf.append(attachName).append("</a>&nbsp;");

			// 첨부된 이메일(.eml)에는 열람 링크를 추가
			if( attachName.lastIndexOf(".eml")>-1 || attachName.lastIndexOf(".EML")>-1 ) {
				buf.append("[<a href=\"javascript:ViewEml('");
				buf.append("/servlet/indimail.ViewEml?mail_id=").append(mail_id).append("&fileName=").append(FileName);
				buf.append("&depth=").append(fDepth);
				buf.append("&seqNum=").append(seqNum).append("&encoding=").append(encoding).append("')\" >");
				buf.append("보기</a>]&nbsp;");
			}
			buf.append("&nbsp;&nbsp;");
		}

		// ATTACH_LIST is set only when attachments exist, so the key is absent otherwise.
		if( vAttachment.size() > 0 )
			table.put("ATTACH_LIST", buf.toString());

		xmlFile.delete();
		return table;
	}


	public void destroy() {
	
	}

	/**
	 * Undoes the transfer encoding with MimeUtil.decode, then builds a string in the Java charset
	 * mapped from charSet. An empty mapping or ASCII uses the platform default charset, as does
	 * any exception, which is also logged.
	 */
	private final String getContents(String contents, String encoding, String charSet) {

		byte decodedContents[] = MimeUtil.decode(contents.getBytes(), encoding);
		String charsetEncoding = Mime.toJavaCharSet(charSet);


		if (charsetEncoding.length() > 0) {
			if (charsetEncoding.equalsIgnoreCase("ISO2022KR")) {            
				int offset = 0;

				while( (offset < decodedContents.length) && (decodedContents[offset] != ESC) ) { 
					offset += 1;
				}

				// The bounds check makes sure all three bytes after the first ESC exist. If the
				// ESC sits in the last three positions, the body is decoded as EUC_KR.
				if ( (offset + 3 < decodedContents.length) &&
					 (decodedContents[offset+1] == (byte)0x24) && 
					 (decodedContents[offset+2] == (byte)0x29) &&         
					 (decodedContents[offset+3] == (byte)0x43) )          
				{
					// Keeps the name ISO2022KR, so the ISODecoder branch below is taken.
					charsetEncoding = charsetEncoding.toUpperCase();
				}else{    //escape sequence 가 없으면 euc_kr로 처리...
					charsetEncoding = "EUC_KR";
				}
			}
			try {
				if( charsetEncoding.equalsIgnoreCase("ISO2022KR") )
					contents = new String(ISODecoder(decodedContents), charsetEncoding );
				else {
					if( charsetEncoding.equalsIgnoreCase("ASCII") ) {
						contents = new String(decodedContents);
					}else
						contents = new String(decodedContents, charsetEncoding);
				}
			} catch (Exception e) {
				contents = new String(decodedContents);
				logger.error("",e);
			} 
		} else {
			contents = new String(decodedContents);
		}

		return contents;
	}

	public final boolean loadHtml() {
		return true;
	}

	/**
	 * Writes the decoded bytes to <server root>/www/temp/<imageName>, replacing any existing file;
	 * this is the file the /temp/ URL in the body points to. Failures are only logged.
	 */
	private final void saveRelatedImage(String content, String encoding, String imageName) {
		String filePath = new StringBuilder(String.valueOf(Config.getServerRoot())).append(File.separator).append("www").append(File.separator).append("temp").append(File.separator).append(imageName).toString();

		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(MimeUtil.decode(content.getBytes(), encoding));
			fos.close();
		} catch (Exception e) {
			logger.error("",e);
		}
	}

	/**
	 * Strips spaces, line breaks and tabs from an address list and puts a space after each
	 * separator, turning commas into semicolons. It then decodes the header and applies the same
	 * HTML chain as the subject.
	 */
	private final String showToWeb (String text) throws IOException {

		text = Util.replace(text, ' ', "");		
		text = Util.replace(text, "\n", "");
		text = Util.replace(text, '\n', "");
		text = Util.replace(text, '\r', "");
		text = Util.replace(text, '\t', "");		
		text = Util.replace(text, ',', "; ");
		text = Util.replace(text, ';', "; ");
		text = HtmlUtil.forHtml(HtmlUtil.toWeb(HtmlUtil.fromMailFile(EnDec.decodeHeader(text))));
		
		return text;
	}

	/**
	 * The first four bytes are always dropped, on the expectation that the input starts with the
	 * escape sequence. Every other byte is copied in order except around spaces.
	 */
	public byte[] ISODecoder(byte[] ISOContents) {
		ByteArrayInputStream in = null;
		ByteArrayOutputStream out = null;

		boolean isoSO = false, isoSI = false;
		int readChar = 0;
		in = new ByteArrayInputStream(ISOContents); 
		out = new ByteArrayOutputStream(); 
		
		readChar = in.read(); //ESC  
		readChar = in.read(); //24   
		readChar = in.read(); //29   
		readChar = in.read(); //43   
		while (true) {
			readChar = in.read();
			if (readChar == -1) break;
			// Byte 14 switches to the isoSO state and byte 15 to the isoSI state; both are copied
			// unchanged.
			if (readChar == 14) {
				isoSO = true;
				isoSI = false;
				out.write(readChar);
			} else if (readChar == 15) {
				isoSI = true;
				isoSO = false;
				out.write(readChar);
			} else if (readChar == 32) { //space  
				// In the isoSO state a run of spaces is wrapped: 15 is written before the spaces
				// and 14 before the next non-space byte. If input ends during the run, no 14 is
				// written.
				if (isoSO && !isoSI) {          
					out.write(15);
					out.write(32);         
					while ( (readChar = in.read()) == 32) {
						out.write(32);   
					}
					if (readChar == -1) break;
					out.write(14);
					out.write(readChar); 
					// If the byte after the spaces is 15, it follows the reinserted 14 and the
					// state switches to isoSI.
					if(readChar == 15){
						isoSI = true;
						isoSO = false;
					}
				} else out.write(readChar);
			} else out.write(readChar);      
		}

		return out.toByteArray();    
	}
}
