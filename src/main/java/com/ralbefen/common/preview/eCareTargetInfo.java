/*
 * Builds the preview context for one eCare message by reading its handler script, template and
 * sender settings from the configuration database and storing them in the shared contexts map.
 * TargetInfo is the entry point: it opens the configuration connection, resolves the message
 * number and SEG, rewrites the handler by category so only the template steps remain active, then
 * calls getTargetDbInfo. getTargetDbInfo rebuilds the segment's target query, runs it on the
 * target database named in NVDBINFO, and stores the column header and the first row found.
 * TargetInfo assigns the fields m_CLIENT, m_TRDT, category_cd and eType, and getTargetDbInfo reads
 * them, so it is only valid after TargetInfo has set them.
 */
package com.ralbefen.common.preview;

import com.ralbefen.ASE.pscript.ScrProperties;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.sql.iStatement;
import com.ralbefen.common.util.Sprintf;
import com.ralbefen.common.xutil.cryption.xCryption;
import com.ralbefen.mts.Config;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * eCareTargetInfo
 * 이케어 Preview를 위해 핸들러, 템플릿과 수신대상 정보를 읽어 context에 넣는다.
 * TID는 이케어 번호와 고정된 RESULT_SEQ로 만든다.
 *
 */
public class eCareTargetInfo {
    static Logger logger = Logger.getLogger( eCareTargetInfo.class );
    
    /**
     * Every key is put into this one map, and TargetInfo returns this same object, so repeated
     * calls on one instance overwrite or keep keys from earlier calls.
     */
    private ScrProperties contexts = new ScrProperties();

    /**
     * Set in TargetInfo to true only when m_CLIENT is "EM".
     */
    private boolean m_bEM;
    /**
     * Read by getTargetDbInfo together with m_TRDT to decide whether the customer key is bound as
     * a query parameter or written into a WHERE text.
     */
    private String m_CLIENT = null;
    private String m_TRDT   = null;
    /**
     * TargetInfo may replace the caller's value with "0104" in almpreview mode, and later branches
     * test this field, not the parameter.
     */
    private String category_cd = null;
    /**
     * Compared with "sample" in both TargetInfo and getTargetDbInfo, so a null value throws
     * NullPointerException once a message row is found.
     */
    private String eType = null;

    /**
     * 이케어 번호에 해당하는 메시지 정보를 읽어 context에 put한다.
     *
     * @param iSID 이케어 번호
     * @param seg SEG 값 ("almpreview"인 경우 발송로그에서 이케어 번호와 SEG를 찾는다)
     * @param eType "sample"이면 샘플 테이블을 사용한다 (almpreview인 경우 발송일자)
     * @param _customer_key 수신대상 고객키
     * @param category_cd 카테고리 코드 (almpreview인 경우 계좌번호)
     * @return ScrProperties contexts
     * @throws Exception
     */
    public ScrProperties TargetInfo(int iSID, String seg,  String eType, String _customer_key, String category_cd) throws Exception {
        String sDbServer = null;
        iConnection conn  = null;  
        iPreparedStatement pstmt = null;                
        iStatement stmt = null;
        iResultSet rs = null;
        String sQuery = null;
        String sJobClass = null;
        String sChannelType = null;
        String sHandler = null;
        String sTemplate = null;
        String sTmp = null;
        String sRetmailReceiver = null;
        String sSenderNm = null;
        String sSenderEmail = null;
        String sSenderTel = null;
        String sReceiverNm = null;
        String sRetryCnt = null;
        String sReceiveConfirm = null;
     
        String sSegmentNo = null;
        String sResultSeq = null;
        String sTid = null;
        String sSendDateTime = null;
        String sService_Type = null;
        String sUserId = null;

        String[] saSE = null;
        
        // With client "EC" and a non-empty TRDT, getTargetDbInfo takes its parameter-binding path
        // for the customer key instead of building a WHERE text.
        String TRDT="20071225";
        String strClient="EC";
        // Stored before the try block so getTargetDbInfo, which takes neither value as an
        // argument, sees them.
        this.category_cd = category_cd;
        this.eType = eType;
        
        try {
            // The server name later decides whether handler and template are read as long ASCII
            // streams (INFORMIX) or as trimmed strings.
            sDbServer = Config.getDbServer();

            m_CLIENT = strClient;
            m_TRDT   = TRDT;                 
            
            if(m_CLIENT.equals("EM")) {
            	m_bEM=true;
            }
            else {
            	m_bEM=false;
            }
            // Fixed preview settings: one handler, buffering size 1000 and one user per domain;
            // the JDBC values are copied from Config as they are, so _jdbc.password is the stored
            // value, which getConnection decrypts only when Config.isCipher() is true.
            contexts.put("_HANDLER_ID", "1");
            contexts.put("_SERVER_ROOT", Config.getServerRoot());
		    contexts.put("_BUFFERING_SIZE", "1000");
		    contexts.put("_MAX_USERS_PER_DOMAIN",  "1");
            contexts.put("_jdbc.driver",     Config.getJdbcDriver());
            contexts.put("_jdbc.url",        Config.getJdbcUrl());
            contexts.put("_jdbc.user",       Config.getJdbcUser());
            contexts.put("_jdbc.password",   Config.getJdbcPassword());
            contexts.put("_jdbc.encoding",   Config.getJdbcCodec());


            // This configuration connection is used for every lookup in TargetInfo and is passed
            // to getTargetDbInfo; only the finally block here closes it.
            conn = getConnection();
            
          
            
            // In almpreview mode the parameters change meaning: eType holds the send date,
            // compared with the first 8 characters of SLOT1, and category_cd holds the account
            // number, matched against CUSTOMER_KEY.
            if(seg.equals("almpreview")){
            	String send_date=eType;
        		String accno=category_cd;
        		sQuery = "SELECT ECARE_NO FROM NVECARESENDLOG WHERE SUBSTR(SLOT1,1,8) = ? AND CUSTOMER_KEY = ?";
        		pstmt = conn.prepareStatement(sQuery);
        		pstmt.setString(1, send_date);
        		pstmt.setString(2, accno);
        		rs = pstmt.executeQuery();
        		// When no log row matches, iSID keeps the caller's value; when several match, the
        		// first row returned wins.
        		if(rs.next()) {
        			iSID=rs.getInt("ECARE_NO");
        		}
        		rs.close();
        		pstmt.close();
        		rs = null;
        		pstmt = null;
        		
        		
        		sQuery = "SELECT A.DT_DV FROM EMS_ALM_SUMMARY A, EMS_ALM_INFO B WHERE B.ACCNO = ? AND B.FW_DT = ? AND B.ECARE_NO=? AND A.ACCNO = B.ACCNO AND A.SEND_DATE = B.SEND_DATE AND A.ECARE_NO = B.ECARE_NO";
        		pstmt = conn.prepareStatement(sQuery);
        		pstmt.setString(1, accno);
        		pstmt.setString(2, send_date);
        		pstmt.setInt(3, iSID);
        		rs = pstmt.executeQuery();
        		// seg is replaced only when a summary row matches; otherwise it stays "almpreview"
        		// and is used as the SEG filter below.
        		if(rs.next()) {
        			seg= rs.getString("DT_DV");
        		}
        		rs.close();
        		pstmt.close();
        		rs = null;
        		pstmt = null;
        		

        		// "0104" sends the handler into the card branch, which lists it, and keeps the SEG
        		// out of the 02N rewrite, which only checks 010101 and 010104.
        		this.category_cd="0104";
        	}
            
            // The columns are read below by position (1 to 18), so the select list order must stay
            // as it is.
            sQuery = "select A.APPSOURCE, B.TEMPLATE, C.SEGMENT_NO, C.ECARE_NM, C.USER_ID, C.ECARE_CLASS, C.CHANNEL_TYPE, C.RETMAIL_RECEIVER, C.SENDER_NM, C.SENDER_EMAIL, C.SENDER_TEL, C.RECEIVER_NM, C.RETRY_CNT, C.CAMPAIGN_TYPE,C.SENDING_MODE,C.SERVICE_TYPE,C.LASTUPDATE_DT,C.LASTUPDATE_TM  from NVECMSGHANDLER A, NVECARETEMPLATE B, NVECAREMSG C where A.ECARE_NO=B.ECARE_NO and A.ECARE_NO=C.ECARE_NO and C.ECARE_NO=?";
            
            //ECARENO에 대한 SegNo, Tid template 가져오기 
            if(seg != null && !seg.equals("")) {
            	// The extra placeholder is added under the same non-empty test that later binds
            	// parameter 2, so the two checks must stay in step.
            	sQuery +=" and B.SEG =?";
            }
            
            logger.info(">> 발송결과 템플릿 가저오기 성공");
            pstmt = conn.prepareStatement(sQuery);
            pstmt.setInt(1, iSID);
            if(seg != null && !seg.equals("")) {
            	//카테고리 010101, 010104 에서 SEG가 01로 시작하지 않으면 앞 3자리를 02N으로 바꾼다.
            	if((this.category_cd.equals("010101") || this.category_cd.equals("010104")) && !seg.substring(0, 2).equals("01")){
            		seg= "02N"+seg.substring(3);
            	}
            	pstmt.setString(2, seg);
            }
            rs = pstmt.executeQuery();
            // Only the first matching row is used; with no row the map keeps just the fixed
            // settings above and no exception is raised.
            if ( rs.next() ) {                  
                // The message number is formatted to width 15 with '0' fill, the same width used
                // for the first part of the TID below.
                contexts.put("_CAMPAIGN_NO", Sprintf.format(String.valueOf(iSID), 15, '0'));
                if(sDbServer.equalsIgnoreCase("INFORMIX"))
                {
                    // Informix values come from the long-string reader and are not trimmed; the
                    // other servers go through getString2 and are trimmed.
                    sHandler = rs.getLongString(1, "AsciiStream");
                    sTemplate = rs.getLongString(2, "AsciiStream");
                }
                else{
                    sHandler = rs.getString2(1).trim();
                    sTemplate = rs.getString2(2).trim();
                }
                
                //SEG와 함께 넘어온 경우 SEG에 해당되는 내용으로 핸들러를 만듬
               String tempHandler = null;
               String tempHandler0 = null;
               String tempHandler1 = null;
               String tempHandler2 = null;
               String tempHandler3 = null;
               
               // The new handler is put together from slices of the stored handler cut at marker
               // strings, with prepareTemplate and execTemplate calls inserted between them.
               StringBuffer handler = new StringBuffer();
               
               if(seg !=null && !seg.equals("")) {
            	   logger.info("SEG ok!!");
            	   // Card layout: the text before marker 1 stays active, prepareTemplate is
            	   // inserted, the slices from marker 2 to 3 and from marker 4 to 5 and the text
            	   // from marker 6 to the end each get a leading "//", and the execTemplate
            	   // assignment sits between them.
            	   if(this.category_cd.equals("010101") || this.category_cd.equals("010104") || this.category_cd.equals("0104")) {
            		   // Every marker must be present and in rising order; a missing marker makes
            		   // indexOf return -1 and substring throws StringIndexOutOfBoundsException.
            		   tempHandler = sHandler.substring(0, sHandler.indexOf("novitas1")); 
            		   tempHandler0 = sHandler.substring(sHandler.indexOf("novitas2"),sHandler.indexOf("novitas3"));
            		   tempHandler1 = sHandler.substring(sHandler.indexOf("novitas4"),sHandler.indexOf("novitas5"));
            		   /**
            		    * 핸들러에 imassecurity_YN 으로 작성된 변수명을 security_YN 으로 바꾼다.
            		    */
            		   tempHandler1 = tempHandler1.replaceAll("imassecurity_YN", "security_YN");
            		   tempHandler2 = sHandler.substring(sHandler.indexOf("novitas6"));
            		   //비교되지 않는 부분은 주석처리한다.
            		   handler.append(tempHandler.toString()).append("\n ").append("message.prepareTemplate()")
						.append("\n ").append("//").append(tempHandler0.toString()).append("\n ").append("msg = message.execTemplate() \n ")
						.append("\n ").append("//").append(tempHandler1.toString()).append("\n ").append("//").append(tempHandler2.toString());
            		   logger.info("CARD HANDLER!!");
            		   
            	   }else {
            		   // Normal layout: keeps the text before the first "Begin", inserts
            		   // prepareTemplate, keeps the text from the first "while" to the first
            		   // "msg", then adds the execTemplate assignment and the tail; the first
            		   // "msg" must come after the first "while" or substring throws.
            		   tempHandler = sHandler.substring(0, sHandler.indexOf("Begin")); 
            		   tempHandler0 = sHandler.substring(sHandler.indexOf("while"),sHandler.indexOf("msg"));
            		   // The searched text getString("seg")) is 17 characters, so +18 also skips
            		   // the one character after it; if the text is missing, indexOf gives -1 and
            		   // the tail starts at index 17 without any error.
            		   tempHandler1 = sHandler.substring(sHandler.indexOf("getString(\"seg\"))")+18);        
            		   handler.append(tempHandler.toString()).append("\n ").append("message.prepareTemplate()")
						.append("\n ").append(tempHandler0.toString()).append("\n ").append("msg = message.execTemplate() \n ")
						.append(tempHandler1.toString());
            		   logger.info("NOMAL HANDLER!!");
            	   }
            	   
            	   // Only when a SEG is present does the rebuilt text replace the stored handler;
            	   // without a SEG, only the listed categories below change it.
            	   sHandler = handler.toString();
        
               }
               //SEG 없이 넘어온 경우
               else {
            	   logger.info("SEG no..");
            	   // Check card layout without SEG: the prefix before marker 1 stays active, and
            	   // the slice from marker 2 to 3 and the text from marker 4 on get a leading
            	   // "//"; no prepareTemplate call is inserted.
            	   if(this.category_cd.equals("010103")) {
            		   logger.info("check card!!");
            		   tempHandler = sHandler.substring(0, sHandler.indexOf("novitas1"));    
            		   tempHandler0= sHandler.substring(sHandler.indexOf("novitas2"), sHandler.indexOf("novitas3"));    
            		   tempHandler0 = tempHandler0.replaceAll("imassecurity_YN", "security_YN");
            		   tempHandler1  = sHandler.substring(sHandler.indexOf("novitas4"));           			   
            		   
            		   handler.append(tempHandler.toString()).append("\n ").append("//").append(tempHandler0.toString())
            		   				.append("\n ").append("//").append(tempHandler1.toString());
            		   logger.info("CHECK CARD HANDLER!!");
            		   sHandler = handler.toString();
            		   
            	   } else if(this.category_cd.substring(0, 4).equals("0102")) { //소득공제 카드 case
            		   logger.info("소득공제 HANDLER!!");
            		   tempHandler = sHandler.substring(0, sHandler.indexOf("novitas1"));    
            		   tempHandler0= sHandler.substring(sHandler.indexOf("novitas2"), sHandler.indexOf("novitas3"));    
            		   tempHandler0 = tempHandler0.replaceAll("imassecurity_YN", "security_YN");
            		   tempHandler1  = sHandler.substring(sHandler.indexOf("novitas4"));           			   
            		   
            		   handler.append(tempHandler.toString()).append("\n ").append("//").append(tempHandler0.toString())
            		   				.append("\n ").append("//").append(tempHandler1.toString());
            		   sHandler = handler.toString();
            	   }
            	   else if(this.category_cd.equals("010305")) {
            		   /*******************************************************************************
            		    * 배치보안 PREVIEW
            		    */
            		   
            		   tempHandler = sHandler.substring(0, sHandler.indexOf("novitas1")); 
            		   tempHandler0 = sHandler.substring(sHandler.indexOf("novitas2"),sHandler.indexOf("novitas3"));
            		   tempHandler1 = sHandler.substring(sHandler.indexOf("novitas4"),sHandler.indexOf("novitas5"));
            		   /**
            		    * 핸들러에 imassecurity_YN 으로 작성된 변수명을 security_YN 으로 바꾼다.
            		    */
            		   tempHandler1 = tempHandler1.replaceAll("imassecurity_YN", "security_YN");
            		   tempHandler2 = sHandler.substring(sHandler.indexOf("novitas6"));
            		   handler.append(tempHandler.toString()).append("\n ").append("message.prepareTemplate()")
						.append("\n ").append("//").append(tempHandler0.toString()).append("\n ").append("msg = message.execTemplate() \n ")
						.append("\n ").append("//").append(tempHandler1.toString()).append("\n ").append("//").append(tempHandler2.toString());
            		   logger.info("배치 보안 HANDLER!!");
                	   
                	   sHandler = handler.toString();
            		   
            	   }
            	   else {
            		   // Categories not listed, including 010101 and 010104 when no SEG is given,
            		   // keep the stored handler unchanged.
            		   logger.info("NOMAL HANDLER!!");
            	   }
               }
              
               
               // In sample mode both handler and template switch to the sample table prefix, e.g.
               // EMS_CARD_X becomes EMS_SAMPCARD_X; other categories are logged but left
               // unchanged.
               if(this.eType.equals("sample")) {                	
            	   if(this.category_cd.equals("010101")){
                		sHandler = sHandler.replaceAll("EMS_CARD_", "EMS_SAMPCARD_");
                		sTemplate = sTemplate.replaceAll("EMS_CARD_", "EMS_SAMPCARD_");
                	}else if(this.category_cd.equals("010102")){
                		sHandler = sHandler.replaceAll("EMS_HALBU_", "EMS_SAMPHALBU_");
                		sTemplate = sTemplate.replaceAll("EMS_HALBU_", "EMS_SAMPHALBU_");
                	}else if(this.category_cd.equals("010103")){
                		sHandler = sHandler.replaceAll("EMS_CHECK_", "EMS_SAMPCHECK_");
                		sTemplate = sTemplate.replaceAll("EMS_CHECK_", "EMS_SAMPCHECK_");
                	}
            	   logger.info("SAMPLE TABLE REPLACE!!");
                
            	   
               }
               logger.info("=================================================");
               logger.info("HANDLER : "+sHandler);
               logger.info("*************************************************");
                		
                // The handler stored here is the rewritten one, while the template changes only
                // through the sample-table replacement.
                contexts.put("_HANDLER", sHandler);
                contexts.put("_TEMPLATE", sTemplate);
                
                // A blank SEGMENT_NO becomes "0", which getTargetDbInfo then uses as the segment
                // key in its NVSEMANTIC, NVSEGMENT and NVSEGMENTRULE lookups.
                sTmp = rs.getString2(3).trim();
                if(sTmp.length() > 0) {
                    sSegmentNo = sTmp;
                }
                else {
                    sSegmentNo = "0";
                }
                
                sTmp = rs.getString2(4).trim();
                contexts.put("_CAMPAIGN_NAME", sTmp);
                contexts.put("_SEND_MODE", "R");
                
                sUserId = rs.getString2(5).trim();
                sService_Type = rs.getString2(16);

                contexts.put("_TYPE", sService_Type); 
                contexts.put("_CLIENT", strClient);
                
                sJobClass = rs.getString2(6).trim();
                // Any ECARE_CLASS other than "A" (case ignored) maps to "I", but the later put of
                // _JOB_CLASS replaces this value with "I" in every case.
                contexts.put("_JOB_CLASS", sJobClass.equalsIgnoreCase("A")?"A":"I");

                contexts.put("_MESSAGE_THREAD_NUM", "1");
                contexts.put("_JOB_CLASS", "I");
                contexts.put("_STATUS", "W");
                contexts.put("_TOTAL_COUNT", "1");
                contexts.put("_MERGE_MAKE_DONE", "N");
                
                sChannelType = rs.getString2(7).trim();
                // "S" (case ignored) is kept and any other channel value becomes "M".
                contexts.put("_CHANNEL_TYPE", sChannelType.equalsIgnoreCase("S")?"S":"M");
                
                sRetmailReceiver = rs.getString2(8).trim();
                contexts.put("_RETMAIL_RECEIVER", sRetmailReceiver);
                
                sSenderNm = rs.getString2(9).trim();
                contexts.put("_SENDER_NM", sSenderNm);

                sSenderEmail = rs.getString2(10).trim();
                contexts.put("_SENDER_EMAIL", sSenderEmail);
                
                sSenderTel = rs.getString2(11).trim();   
                contexts.put("_SENDER_TEL", sSenderTel);
                
                sReceiverNm = rs.getString2(12).trim();   
                contexts.put("_RECEIVER_NM", sReceiverNm);                
                
                sRetryCnt = rs.getString2(13).trim();   
                contexts.put("_RETRY_CNT", sRetryCnt);
                
                sReceiveConfirm = rs.getString2(14).trim();
                contexts.put("_RECE_CON", "N");
          
                
                // Fixed 16-character result sequence used for every preview, so each preview of
                // one message gets the same TID.
                sResultSeq = new String("1175831680755001"); // fixed
                contexts.put("_RESULT_SEQ", sResultSeq);

				// TID = 15-character message number followed by the 16-character result sequence,
				// 31 characters in all, which matches the StringBuffer capacity.
				sTid = new StringBuffer(31).append(Sprintf.format(iSID, 15, '0')).append(Sprintf.format(sResultSeq, 16, '0')).toString();
			

                //ecare일 경우는 Tid를 가져와아 함
                contexts.put("_TID",sTid); 
                
                // Request time is LASTUPDATE_DT followed directly by LASTUPDATE_TM, both trimmed.
                sSendDateTime = rs.getString2(17).trim();
                sSendDateTime+=rs.getString2(18).trim();
                contexts.put("_REQUEST_TIME",sSendDateTime);
                
                
                // The boolean result is ignored: false leaves _HEADER and _TARGET unset, while its
                // exceptions, such as a missing key, email or name field, propagate after the
                // finally block has closed this connection.
                getTargetDbInfo(conn, iSID, sSegmentNo,  _customer_key);  //수신대상정보를 읽어옴     
               
                // Fixed start and end dates put after the target lookup, so they are present only
                // when a message row was found.
                contexts.put("_START_DATE", "20071101");
    			contexts.put("_END_DATE", "00000000");
               
            }
        }
        finally {
            // Each close sits in its own try, so a failing close does not skip closing the
            // connection.
            try { if(rs != null) rs.close(); } catch(Exception ignored) {}
            try { if(stmt != null) stmt.close(); } catch(Exception ignored) {}
            try { if(pstmt != null) pstmt.close(); } catch(Exception ignored) {}
            try { if(conn != null) conn.close();} catch(Exception ignored) {}
            sDbServer = null; pstmt = null; stmt = null; rs = null; sQuery = null; 
            sHandler = null; sTemplate = null; sTmp = null; sRetmailReceiver = null; sSenderNm = null;
            sSenderEmail = null; conn = null;
        }

        // Returns the shared field, so the caller gets the same map this instance keeps filling on
        // later calls.
        return contexts;
    } //TargetInfo

    
  

    /**
     * 발송중 테이블(NVTRACEINFO)에서 시작시간과 종료시간을 읽어온다.
     *
     * @param _con DB 연결 객체.
     * @param _iCampaignNo 발송 캠페인 번호.
     * @return saSE[0]: 시작일자+시작시간, saSE[1]: 종료일자+종료시간 (각각 14자리로 맞춤).
     *         데이터가 없으면 null.
     * @throws SQLException
     */
    private String[] getStartEndDate(iConnection _con, int _iCampaignNo) throws SQLException {
        iPreparedStatement pstmt = null;                
        iResultSet rs = null;
        String[] saSE = null;
        
        try {
            //캠페인번호에 해당하는 시작/종료 시간을 읽어온다.
            pstmt = _con.prepareStatement("select START_DT, START_TM, END_DT, END_TM from NVTRACEINFO where CAMPAIGN_NO=?");        
            // Only the first NVTRACEINFO row for the campaign is used.
            pstmt.setInt(1, _iCampaignNo);
            rs = pstmt.executeQuery();
            if( rs.next() ) {
                saSE = new String[2];
                // Date is trimmed and the time appended untrimmed, then the whole value is
                // formatted to width 14 with '0' fill.
                saSE[0] = Sprintf.format(rs.getString2("START_DT").trim()+rs.getString2("START_TM"), 14, '0');
                saSE[1] = Sprintf.format(rs.getString2("END_DT").trim()+rs.getString2("END_TM"), 14, '0');
            } else {
                // Null, not an empty array, tells the caller that no trace row exists.
                return null;
            }
            return saSE;
        } 
        finally {
            try { if(rs != null) rs.close(); } catch(Exception ignored) {}
            try { if(pstmt != null) pstmt.close(); } catch(Exception ignored) {}
            // Clearing saSE here does not change the result, since Java evaluates the returned
            // reference before the finally block runs.
            rs = null; pstmt = null; saSE = null;
        }
    } //getStartEndDate


    /**
     * 테이블(NVAPPLICATION, NVTEMPLATE)에서 핸들러와 템플릿을 읽어온다.
     *
     * @param _con DB 연결 객체.
     * @param _iCampaignNo 발송 캠페인 번호.
     * @return 첫째 배열은 handler, 두번째 배열은 template.
     * @throws SQLException
     */
    private String[] getHandlerTemplate(iConnection _con, int _iCampaignNo) throws SQLException {
        String sDbServer = null;
        iPreparedStatement pstmt = null;                
        iStatement stmt = null;
        iResultSet rs = null;
        String[] saHT = null;
        try {
            sDbServer = Config.getDbServer();
            // Sybase takes a plain statement; "set textsize" raises the session limit on text
            // returned, so long handler or template text is not cut off.
            if(sDbServer.equalsIgnoreCase("SYBASE")) {
                stmt = _con.createStatement();
                stmt.execute("set textsize 2000000");

                // The campaign number is an int, so it is joined into the SQL text as digits with
                // no quoting.
                rs = stmt.executeQuery("select A.APPSOURCE, B.TEMPLATE from "
                                       +"NVAPPLICATION A, NVTEMPLATE B where "
                                       +"A.CAMPAIGN_NO=B.CAMPAIGN_NO and A.CAMPAIGN_NO="
                                       +_iCampaignNo);
                if( rs.next() ) {
                    saHT = new String[2];
                    saHT[0] = rs.getString2(1).trim();
                    saHT[1] = rs.getString2(2).trim();
                } else {
                    return null;
                }
                return saHT;
            } else {
                pstmt = _con.prepareStatement("select A.APPSOURCE, B.TEMPLATE " 
                                              + "from NVAPPLICATION A, "
                                              + "NVTEMPLATE B where "
                                              + "A.CAMPAIGN_NO=B.CAMPAIGN_NO and "
                                              + "A.CAMPAIGN_NO=?");
                pstmt.setInt(1, _iCampaignNo);
                rs = pstmt.executeQuery();
                if( rs.next() ) {
                    saHT = new String[2];
                    // Informix and DB2 use the long-string reader, and a null result is replaced
                    // by an empty string so callers always get two non-null entries.
                    if(sDbServer.equalsIgnoreCase("INFORMIX")||sDbServer.equalsIgnoreCase("DB2")) {
                        saHT[0] = rs.getLongString(1, "AsciiStream");
                        if(saHT[0] == null) saHT[0] = new String("");
                        saHT[1] = rs.getLongString(2, "AsciiStream");
                        if(saHT[1] == null) saHT[1] = new String("");
                    }else {
                        // Other servers go through getString2 with trim, as in TargetInfo.
                        saHT[0] = rs.getString2(1).trim();
                        saHT[1] = rs.getString2(2).trim();
                    }
                } else {
                    return null;
                }
                return saHT;
            }
        }
        finally {
            try { if(rs != null) rs.close(); } catch(Exception ignored) {}
            try { if(pstmt != null) pstmt.close(); } catch(Exception ignored) {}
            try { if(stmt != null) stmt.close(); } catch(Exception ignored) {}
            rs = null; pstmt = null; stmt = null; sDbServer = null; saHT = null; _con = null;
        }
    } //getHandlerTemplate


    /**
     * DB에서 수신대상을 읽어와 context에 넣는다.
     *
     * @param _con DB 연결 객체.
     * @param _iCampaignNo 발송 캠페인 번호.
     * @param _sSegMentNo 세그먼트 번호.
     * @param _customer_id 수신대상 고객키.
     * @return 수신대상 쿼리를 실행했으면 true, 세그먼트 정보나 쿼리가 없으면 false.
     * @throws SQLException
     */
    private boolean getTargetDbInfo(iConnection _con, int _iCampaignNo, String _sSegMentNo, String _customer_id) throws SQLException,Exception {
    	 	iPreparedStatement pstmt = null;
    	 	iResultSet rs = null;
		String sSqlHead = null;
		String sSqlBody = null;
		String sSqlTail = null;
	    StringBuffer sbSegmentRule;
	    String sSegmentRule;
	    String sFromSql;
	    String sWhereSql;
	    String sFieldKey;
	    String sFieldSeq;
	    boolean isReSend = false;
	    String sKeyFieldName = null;
	    
	    iConnection conTarget = null;
	    iStatement stmt = null;
	    ResultSetMetaData rsmd;
	    String sTargetDbSeq = null,
	           sTargetDbKind = null,
	           sTargetQuery = null;
	    int m_iTargetCount = -1;
	    StringBuffer sbTmp = null;
	    String sTmp = null;
	    String sFields = null;

	    String sTargetDRIVER_NM = null,
                sTargetDRIVER_DSN = null,
                sTargetDBUSER_ID = null,
                sTargetDBPASSWORD = null,
                sTargetDECODING = null;

        try {
            // KEY, 이메일, 이름 필드가 지정되었는지 여부, 어떤 필드가 지정되지 않았으면 에러로 간주하고 종료한다.
            boolean bKey = false, bEmail = false, bName = false;
        
            // 세그먼트의 수신대상 필드 정보를 읽어온다.
            pstmt = _con.prepareStatement("select FIELD_KEY, FIELD_SEQ," +
                "FIELD_NM from NVSEMANTIC where SEGMENT_NO=?");
            // Each semantic row sets the context key for its field kind (K, E, N or S); if a kind
            // appears twice, the later row overwrites the earlier one, and other kinds are
            // ignored.
            pstmt.setString(1, _sSegMentNo);
            rs = pstmt.executeQuery();
            while( rs.next() ) {
                sFieldKey = rs.getString2(1).trim();
                sFieldSeq = rs.getString2(2).trim();
                if(sFieldKey.equals("K")) {
                    contexts.put("_KEY_FIELD_SEQ", sFieldSeq);
                    // The key field name is kept so the non-EC path can filter the target query on
                    // that column.
                    sKeyFieldName = rs.getString2(3).trim();
                    bKey = true;
                } else if(sFieldKey.equals("E")) {
                    contexts.put("_EMAIL_FILED_SEQ", sFieldSeq);
                    bEmail = true;
                } else if(sFieldKey.equals("N")) {
                    contexts.put("_NAME_FILED_SEQ", sFieldSeq);
                    bName = true;
                } else if(sFieldKey.equals("S")) {
                	contexts.put("_SMS_FIELD_SEQ", sFieldSeq);
                }
            }
            // Checked in the order key, email, name, so the exception names the first kind found
            // missing; an SMS field is optional.
            if( !bKey ) {
                throw new Exception("key field not specified in table NVSEMANTIC " +
                             "(segment_no="+_sSegMentNo+")");
            } else if( !bEmail ) {
                throw new Exception("email field not specified in table NVSEMANTIC " +
                             "(segment_no="+_sSegMentNo+")");
            } else if( !bName ) {
                throw new Exception("name field not specified in table NVSEMANTIC " +
                             "(segment_no="+_sSegMentNo+")");
            }

            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
            // One NVSEGMENT row joined with its NVDBINFO row gives the query parts and the target
            // database connection data; with no row the method returns false and the finally block
            // closes the statement.
            pstmt = _con.prepareStatement("select A.DBINFO_SEQ, A.SQLHEAD, A.SQLBODY, A.SQLTAIL, B.DBKIND, B.DRIVER_NM, B.DRIVER_DSN, B.DBUSER_ID, B.DBPASSWORD, B.DECODING from NVSEGMENT A,  NVDBINFO B "
                                          +"where A.DBINFO_SEQ=B.DBINFO_SEQ and A.SEGMENT_NO=?");
            pstmt.setString(1, _sSegMentNo);
            rs = pstmt.executeQuery();
            if(rs.next()) {
                sTargetDbSeq = rs.getString2(1).trim();
                sSqlHead = rs.getString2(2).trim();
                sSqlBody = rs.getString2(3).trim();
                sSqlTail = rs.getString2(4).trim();
                sTargetDbKind = rs.getString2(5).trim();
                // The body is rewritten so everything after its first WHERE is wrapped in
                // parentheses.
                sSqlBody = parenthesizeAfterWhere(sSqlBody);
                sTargetDRIVER_NM = rs.getString2(6).trim();
                sTargetDRIVER_DSN = rs.getString2(7).trim();
                sTargetDBUSER_ID = rs.getString2(8).trim();
                sTargetDBPASSWORD = rs.getString2(9).trim();
                sTargetDECODING = rs.getString2(10).trim();
            }
            else return false;
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
            
            // replycation 처리-- start
            // 회신스케쥴이면서 소재만족발송 동작하는 경우 distinct 처리 해야...
            //NVCAMPAIGN의 RELATION_TYPE가 R(회신스케쥴)인건 가져오고 RETMAIL_SEND_YN (Message에서 소재만족발송 했는지)
            pstmt = _con.prepareStatement("select A.RELATION_TYPE from NVCAMPAIGN A " +
            					"where A.CAMPAIGN_NO=? and A.RELATION_TYPE='R' and A.RETMAIL_SEND_YN='Y'");
            pstmt.setInt(1, _iCampaignNo);
            rs = pstmt.executeQuery();
            
            if(rs.next()) {
            	isReSend = true;
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
		
            //소재만족발송을 동작하는 회신 스케줄 경우는 DISTINCT로 데이터 생성
            if(isReSend) {
                // Assumes the head starts with a six-letter select and one separator: "select a.x,
                // b.y" becomes "select" + " DISTINCT " + "a.x, b.y"; a head shorter than seven
                // characters makes substring throw.
                String tmpSelect = sSqlHead.substring(0,6);                 
                String tmpAfterSelect = sSqlHead.substring(7);               
                sSqlHead = tmpSelect + " DISTINCT " + tmpAfterSelect;
            }
            // 세그먼트 선정 조건을 읽어온다.
            pstmt = _con.prepareStatement("select LOGICAL_OPR, LEFT_FIELD, " +
                                          "RULE_NM, RIGHT_FIELD, RULE_SEQ " +
                                          "from NVSEGMENTRULE where " +
                                          "SEGMENT_NO=? order by RULE_SEQ");
            pstmt.setString(1, _sSegMentNo);
            rs = pstmt.executeQuery();
            // Rules are joined in RULE_SEQ order, and the first row's LOGICAL_OPR comes before the
            // opening bracket: rows (AND, A.X, =, 1) and (OR, A.Y, >, 2) give roughly "AND ( (A.X
            // = 1) OR (A.Y > 2) )"; with no rows the result is an empty string.
            sbSegmentRule = new StringBuffer();
            boolean bParenthesized = false;
            while( rs.next() ) {
                sbSegmentRule.append(rs.getString2("LOGICAL_OPR").trim());
                if( !bParenthesized) {
                    sbSegmentRule.append(" ( ");
                    bParenthesized = true;
                }
                sbSegmentRule.append(" (")
                             .append(rs.getString2("LEFT_FIELD").trim()).append(' ')
                             .append(rs.getString2("RULE_NM").trim()).append(' ')
                             .append(rs.getString2("RIGHT_FIELD").trim())
                             .append(") ");
            }
            if( bParenthesized ) {
                sbSegmentRule.append(" ) ");
            }
            // In the shown code the rule text is used only in the length checks that choose
            // between "and" and "where".
            sSegmentRule = sbSegmentRule.toString().trim();
            sbSegmentRule = null;
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;

            sFromSql = "";
            sWhereSql = "";
      
            // 스케줄정보에서 DB쿼리를 결합하여 읽어온다.
            
            boolean isWhere=false;
            boolean isLink = false;
            String parentNo=null;
            // A schedule row gives the parent campaign number; isWhere records that one exists.
            String temp = "select SUPRACAMPAIGN_NO from NVSCHEDULE where CAMPAIGN_NO=?";
            pstmt = _con.prepareStatement(temp);
            pstmt.setInt(1, _iCampaignNo);
            rs = pstmt.executeQuery();
            
			if(rs.next()) {
				parentNo = rs.getString2("SUPRACAMPAIGN_NO").trim();
				isWhere = true;
			}
			rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
            
			if(isWhere){
				
				String temp2 = "select A.TRACKING_YN "
						+ "from NVLINKCONDITION A, NVSCHEDULE B, NVCAMPAIGN C  "
						+ "where A.SCENARIO_NO=B.SCENARIO_NO AND A.SCHEDULE_SEQ=B.SCHEDULE_SEQ AND "
						+ "B.SUPRACAMPAIGN_NO=C.CAMPAIGN_NO AND "
						+ "A.TRACKING_YN='Y' AND C.CAMPAIGN_NO=?";
				pstmt = _con.prepareStatement(temp2);
				// Integer.parseInt throws NumberFormatException if SUPRACAMPAIGN_NO is not
				// numeric.
				pstmt.setInt(1, Integer.parseInt(parentNo));
				rs = pstmt.executeQuery();
				// isLink is true when the parent campaign's schedule has a link condition with
				// TRACKING_YN 'Y'.
				if(rs.next()) {
					isLink = true;
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
			}
			
            pstmt = _con.prepareStatement("select FROMSQL, WHERESQL from " +
                                          "NVSCHEDULE where CAMPAIGN_NO=?");
            pstmt.setInt(1, _iCampaignNo);
            rs = pstmt.executeQuery();
            if(rs.next()) {
                sFromSql = rs.getString2("FROMSQL").trim();
                sWhereSql = rs.getString2("WHERESQL").trim();
                
                // Client "EC" with a non-empty TRDT skips building the WHERE text; the customer
                // key is instead bound to a placeholder added to the body below.
                if(m_CLIENT.equals("EC") && !m_TRDT.equals("")) {
                	//ecare이고 TRDT가 있는 경우는 아래에서 쿼리 끝에 키값을 붙여준다.
                }	//m_bEM end
                else {
                	
                    // A non-empty schedule WHERE is joined with " and (...)" when the body or the
                    // rules already hold conditions, and with " where (...)" when they do not.
                    if( sWhereSql.length()>0 ) {
                    	// replycation 처리-- start
                        // 회신스케쥴이면서 소재만족발송 동작하는 경우 distinct 처리 해야...
                    	if(!isReSend && isLink) { //만족발송아니면서 pst-mo link 인경우
                    		// Same DISTINCT insertion as above, applied only for linked schedules
                    		// that are not re-sends.
                    		String tmpSelect = sSqlHead.substring(0,6);                 
                            String tmpAfterSelect = sSqlHead.substring(7);               
                            sSqlHead = tmpSelect + " DISTINCT " + tmpAfterSelect;
                    	}
                    	// replycation 처리-- end
                    	 if( sSqlBody.length()>0 || sSegmentRule.length()>0 ) {
                             sWhereSql = " and (" + sWhereSql + ")";
                         } else {
                             sWhereSql = " where (" + sWhereSql + ")";
                         }
                     }

                     if( sSqlBody.length()>0 || sWhereSql.length()>0 || sSegmentRule.length()>0 ) {
                    	 // Only the part after the first dot of the key field name is used, e.g.
                    	 // "T.CUST_ID" gives CUST_ID; a name without a dot is used whole, since
                    	 // indexOf gives -1.
                    	 sWhereSql += " and "+sKeyFieldName.substring( sKeyFieldName.indexOf(".")+1)+"='"+_customer_id+"'"; 
                     } else {
                    	 sWhereSql+= " where "+sKeyFieldName.substring( sKeyFieldName.indexOf(".")+1)+"='"+_customer_id+"'"; 
                     }
                }
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
    	
            
            //ECARE && TRDT EXIST 일 경우 sSqlBody에 CUSTOMER_ID를 붙여준다....
            if(m_CLIENT.equals("EC") && !m_TRDT.equals("")) {
            	// The single "?" is added to the very end of the stored body and bound to the
            	// customer id below, so the body's last text must accept a value there.
            	sSqlBody += "?";
            }
            
            if(eType.equals("sample")) {
        		// Every "EMS_" in the head becomes "EMS_SAMP", matching the sample-table renaming
        		// done in TargetInfo; in almpreview mode eType holds a date, so nothing is
        		// replaced.
        		sSqlHead = sSqlHead.replaceAll("EMS_", "EMS_SAMP");
            }
    		
            // The query run is head, FROMSQL and body joined with spaces; CR and LF are turned
            // into spaces, and an all-blank result makes the method return false.
            sTargetQuery = new StringBuffer().append(sSqlHead).append(" ")
                	.append(sFromSql).append(" ").append(sSqlBody).toString();
            sTargetQuery = sTargetQuery.replace('\r', ' ').replace('\n', ' ').trim(); 
            if( sTargetQuery.equals("") ) {
                return false;
            }

            if(sTargetDbKind.equalsIgnoreCase("SYBASE")) {
                // Sybase's "at isolation 0" reads without waiting for locks held by other
                // sessions.
                sTargetQuery += " at isolation 0";
            }

            // 이메일 대상 DB에 접속한다.
            conTarget = getConnection(sTargetDRIVER_NM, sTargetDRIVER_DSN, sTargetDBUSER_ID, sTargetDBPASSWORD, sTargetDECODING);
            pstmt = conTarget.prepareStatement(sTargetQuery);
            // Binds parameter 1 under the same EC and TRDT test that added the "?" to the body, so
            // the two tests must stay the same.
            if(m_CLIENT.equals("EC") && !m_TRDT.equals("")) {
            	pstmt.setString(1, _customer_id);
            }
            rs = pstmt.executeQuery();
            rsmd=rs.getMetaData();
            int iColCnt = rsmd.getColumnCount();
            //수신대상 필드명을 구한다.
            sbTmp = new StringBuffer();
            // Header = column labels in upper case joined with tabs, e.g. "CUST_ID\tEMAIL\tNAME",
            // with no tab after the last label.
            for(int i = 1; i <= iColCnt; i++) {
                sTmp = rsmd.getColumnLabel(i).toUpperCase();
                sbTmp.append(sTmp);

                if (i< iColCnt) {
                    sbTmp.append("\t");
                }
            }
            sFields = sbTmp.toString();
            contexts.put("_HEADER", sFields);
            // The buffer is emptied so the same object can build the data row in the same tab
            // layout.
            sbTmp.setLength(0);
 
            // 수신대상 데이터(첫 행)를 읽어온다.
            int iTargetCnt = 0;
            // Only the first row is read; each value is trimmed and passed through revisionValue,
            // so an empty value becomes one space and inner tabs or line breaks cannot shift the
            // columns.
            if(rs.next()) {
            	// 값을 KSC5601 -> 8859_1 로 변환한다.
                for (int i=1 ; i<=iColCnt ; i++) {
                    sTmp = rs.getString2(i).trim();
                    sTmp = HtmlUtil.toAttachFile(revisionValue(sTmp));
                    if( i == iColCnt ) {
                        sbTmp.append(sTmp);
                    } else {
                        sbTmp.append(sTmp);
                        sbTmp.append("\t");
                    }
                }
                iTargetCnt++;
                contexts.put("_TARGET",sbTmp.toString());
            }
            // Returns true even when the query found no row, in which case _TARGET is not set.
            return true;
        } finally       {
            try { if(rs != null) rs.close(); } catch(Exception ignored) {}
            try { if(pstmt != null) pstmt.close(); } catch(Exception ignored) {}  
            try { if(stmt != null) stmt.close(); } catch(Exception ignored) {}
            // Only the target connection is closed here; the configuration connection passed in
            // belongs to TargetInfo.
            try { if(conTarget!= null) conTarget.close(); } catch(Exception ignored) {}

            rs = null; pstmt = null; 
            sSqlHead = null; sSqlBody = null; sSqlTail = null;
            sbSegmentRule = null; sSegmentRule = null; sFromSql = null;
            sWhereSql = null; sFieldKey = null; sFieldSeq = null; _con = null;
        }
    } //getTargetDbInfo
    
    private String parenthesizeAfterWhere(String _str) {
        // Finds the first "WHERE" in any case, also inside a longer word; "FROM T WHERE A=1 OR
        // B=2" becomes "FROM T  WHERE ( A=1 OR B=2)", and text without it is returned unchanged.
        int idx = _str.toUpperCase().indexOf("WHERE");
        if( idx < 0 ) {
            return _str;
        }
        return new StringBuffer(_str.substring(0,idx)).append(" WHERE (")
                    .append(_str.substring(idx+5)).append(")").toString();
    }

    /**
     * Opens the configuration database, decrypting the stored password with xCryption only when
     * Config.isCipher() is true.
     */
    public iConnection getConnection()
            throws Exception {
        String _sPwd = null;

        _sPwd = Config.getJdbcPassword();
        if( Config.isCipher() )
            _sPwd = xCryption.decrypt(_sPwd);
        return getConnection(Config.getJdbcDriver(), Config.getJdbcUrl(),
            Config.getJdbcUser(), _sPwd, Config.getJdbcCodec(), false);
    }
    

    public iConnection getConnection(String Driver, String URL, String user, String password)
            throws Exception {
        // An empty codec string and Cipher false are passed on to the full overload.
        return getConnection(Driver, URL, user, password, "", false);
    }

    public iConnection getConnection(String Driver, String URL, String user, String password, String jdbcCodec)
            throws Exception {
        return getConnection(Driver, URL, user, password, jdbcCodec, false);
    }

    private static iConnection getConnection(String Driver, String URL, String user, String password, String jdbcCodec, boolean Cipher)
            throws Exception {
            iConnection conn  = null;
            String _sPwd = null;
            try {

                           // The driver class is loaded by name before the connection is requested
                           // from iDriverManager.
                           Class.forName(Driver);
                conn = iDriverManager.getConnection(URL, user, password, jdbcCodec);
            }
            catch( Exception e ) {
                // Any failure, including an unknown driver class, is thrown again as a plain
                // Exception that carries only the original message, not the original exception as
                // its cause.
                throw new Exception("DBAgent.getConnection2(): "+e.getMessage());
            }
            return conn;
    } //getConnection

    /**
     * Makes a value fit in one tab-separated field: null or "" becomes a single space, and every
     * tab, CR and LF becomes a space, e.g. "a\tb\n" gives "a b ".
     */
    public static String revisionValue(String _str) {
        if(_str == null || _str.equals(""))
            return new String(" ");
        else
            return _str.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    } //revisionValue
    
}//class
