/*
 * Builds the HTML table fragments for an emailed card bill from fixed-format record strings stored
 * in database tables, all keyed by a bill sequence and a customer sequence. getUseList walks the
 * member IDs from getMemberID, fetches each member's card records with getCardInfo, fetches each
 * card's usage records with getUseData, and parses every record through caller-supplied
 * SentenceFormat objects before getMakeData renders it as a row. getCancleUseList does the same
 * for cancellation records, through getCancleUseData and getMakeCancleUseData. One instance holds
 * a single connection, shared buffers and per-call state, so calls on it must not overlap.
 * getHavePointYN, getAirUseList, getPlatinumGubun and getHomeGubun report on the most recent
 * getUseList call, and close releases the connection.
 */
package com.ralbefen.common.sentence.keb;

import com.ralbefen.common.sentence.Converter;
import com.ralbefen.common.sentence.SentenceFormat;
import com.ralbefen.common.sentence.SentenceFormatManager;
import com.ralbefen.common.sentence.util.OscfUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iDriverManager;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;

import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * 이메일 청구서 HTML MAKE GEN
 */

public class KEBBillMakeUseList {

	/**
	 * Written to only while m_bTrace is on, so the record dumps and cancellation HTML stay out of
	 * the log by default.
	 */
	private static Logger log = Logger.getLogger(KEBBillMakeUseList.class);

	/**
	 * Only setTrace changes this, and it can only switch it on, so once tracing is on it stays on
	 * for the life of the instance.
	 */
	private boolean			m_bTrace        = false;     // 로그 출력 여부
    /**
     * Opened in the constructor and shared by every query method. close closes it and sets it to
     * null, so no list method may be called after close.
     */
    private iConnection		m_conn          = null;      // DB Connection

    /**
     * True only when engBillYN is exactly "E". It switches every header, label and loan text to
     * English and skips product-code collection.
     */
    private boolean         isEngBill;                      //영문 청구서지?
    /**
     * Reset at the start of each getUseList. getMakeData turns it on as soon as any row's last
     * point argument does not start with "&".
     */
    private boolean         havePoint;                      //포인트발생건이 있었지?
    /**
     * Number of member IDs for the current bill. getUseDataList uses it, together with the
     * card-record count, to decide whether each card section gets a subtotal row.
     */
    private int             m_mbrIdCount;                   //멤버아디 개수

    /**
     * The query methods read these key fields instead of taking parameters, so getUseList or
     * getCancleUseList must set them first.
     */
    private String          m_seq           = null;      // 청구서 SEQ
    private String          m_strStaSno     = null;      // 청구서 고객번호 SEQ
	private String          m_strMbrID      = null;      // 주회원 MBRID
	/**
	 * Each format parses a fixed-format record: setMessage loads a string, and getValue then reads
	 * named fields from it. The caller supplies the formats on every list call.
	 */
	private SentenceFormat  sfOSDF = null;
	private SentenceFormat  sfOSUF = null;
	private SentenceFormat  sfOSOF = null;

	/**
	 * Joined straight into img src attributes. Every appended path begins with "/img/", so the
	 * base should have no trailing slash and should be set before getUseList.
	 */
	private String          m_imgUrl        = null;     //이미지 경로
	/**
	 * Semicolon-joined GDS-CD values gathered by Korean bills only. English bills leave it null,
	 * so getPlatinumGubun returns "F" and getHomeGubun returns "N" for them.
	 */
	private String          m_gdsCd         = null;     //상품코드값들 (; 구분)

	/**
	 * Created lazily when the first flight row appears, and reset to null by each getUseList, so
	 * it stays null when the bill has no flight rows.
	 */
	private StringBuffer    m_sbAirUseList		 = null;	//항공사용내역
	/**
	 * Collects the fragment returned by getUseDataList for each member, in member-ID order. It is
	 * cleared at the start of each getUseList.
	 */
	private StringBuffer    m_sbUseList			 = null; 	// 겉에 테그
	/**
	 * Scratch buffer reused by getUseDataList and getCancleUseDataList. Each clears it first, so
	 * its contents are valid only until the next such call.
	 */
	private StringBuffer    m_sbSubUseList		 = null;	//내역 테그
	private StringBuffer    m_sbCancleUseList	 = null;	//카드취소 테그




    //===================================================================
	// 생성자
	//===================================================================
    public KEBBillMakeUseList(String jdbcDriver, String jdbcUrl, String jdbcUser, String jdbcPassword, String jdbcCodec) {
    	// The buffers are created only after the connection succeeds. If getConnection throws, the
    	// exception is printed and rethrown, so no half-built instance is returned.
    	try {
    		// The connection is opened before the buffers. m_sbAirUseList is not created here
    		// because getUseDataList creates it only when a flight row occurs.
    		this.m_conn = iDriverManager.getConnection(jdbcDriver, jdbcUrl, jdbcUser, jdbcPassword, jdbcCodec);
    		m_sbUseList  	= new StringBuffer();
    		m_sbSubUseList  = new StringBuffer();  // 내역 테그
    		m_sbCancleUseList = new StringBuffer();  // 카드취소 테그
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new IllegalStateException(e);
    	}
    }

	//===================================================================
	// 이미지 경로 설정
	//===================================================================
    public void setImgUrl(String url){
    	// Stored as given, with no check for null or for a trailing slash.
    	this.m_imgUrl = url;
    }


	//===================================================================
	// 카드취소내역
	//===================================================================
    public String getCancleUseList(String seq, String strStaSno, SentenceFormat sfOSOF) throws Exception {
    	// Stored on the instance because getCancleUseData reads the keys from these fields, not
    	// from arguments.
    	this.m_seq     	 = seq;			// 청구서발송 DWF SEQ
		this.m_strStaSno = strStaSno;		// 청구서발송 DWF STA_SNO

		this.sfOSOF      = sfOSOF;

		// Cleared so that HTML from an earlier call on this instance does not carry over into this
		// result.
		m_sbCancleUseList.setLength(0); 	// 카드취소 HTML

    	// Returns either a whole tbody block or an empty string, so the result is empty when the
    	// bill has no cancellation records.
    	m_sbCancleUseList.append(this.getCancleUseDataList());

    	return m_sbCancleUseList.toString();
    }

	//===================================================================
	// 카드취소 내역 생성
	//===================================================================
    private String getCancleUseDataList () throws Exception {


    	// The nine values map one to one, in this order, onto the nine cells of
    	// getMakeCancleUseData.
    	String[] saOSOFDATA = null;
    	String value01 = null;	//이용구분
		String value02 = null;	//거래일자
		String value03 = null;	//가맹점상호명
		String value04 = null;	//이용금액
		String value05 = null;	//카드번호
		String value06 = null;	//취소처리일자
		String value07 = null;	//입금(예정)일자
		String value08 = null;	//입금(예정)금액
		String value09 = null;	//입금사유

		// The shared scratch buffer is cleared here. This does not harm getUseList, because it has
		// already copied its output into m_sbUseList.
		m_sbSubUseList.setLength(0);
		m_sbSubUseList.append("<tbody>");

		// Records arrive in SNO order, and rows are written in that order.
		saOSOFDATA = this.getCancleUseData();

		for(int j=0, length=saOSOFDATA.length;j<length;j++) {

			// setMessage must come before every getValue, because the format reads its fields from
			// the message loaded last.
			this.sfOSOF.setMessage(saOSOFDATA[j]);

			value01 		= this.sfOSOF.getValue("USE-TRS-NM");
			// Dates pass through Converter.convertShortDate, and the card number through
			// Converter.convertSecureCardNo, before they reach the HTML.
			value02 		= Converter.convertShortDate(this.sfOSOF.getValue("USE-DT"));
			value03 		= this.sfOSOF.getValue("MCT-NM");

			value04			= this.sfOSOF.getValue("USE-AMT");
			value05			= Converter.convertSecureCardNo(this.sfOSOF.getValue("CRD-NO"));
			value06 		= Converter.convertShortDate(this.sfOSOF.getValue("CAN-PCS-DT"));
			value07 		= Converter.convertShortDate(this.sfOSOF.getValue("RCP-PLN-DT"));
			value08 		= this.sfOSOF.getValue("RCP-PLN-AMT");

			// Chooses the deposit-reason text. A null, empty or "0" RCP-PLN-AMT gives a blank
			// placeholder; any other amount, such as "15,000", gives the fixed Korean label.
			value09 		= ((value08 == null)||value08.equals("")||value08.equals("0"))?"&nbsp":"결제분입금";

			// With tracing on, every parsed cancellation record is logged field by field before
			// its row is built.
			if (this.m_bTrace) {

				log.info("========전문데이터 시작=======");
				log.info("이용구분      :" + value01);
				log.info("거래일자      :" + value02);
				log.info("가맹점상호명:" + value03);
				log.info("이용금액:" + value04);
				log.info("카드번호:" + value05);
				log.info("취소처리일자:" + value06);
				log.info("입금(예정)일자:" + value07);
				log.info("입금(예정)금액:" + value08);
				log.info("입금사유:" + value09);
				log.info("========전문데이터 끝========");
			}
			// The arguments are passed in display order. Cells 3 and 7 are formatted as amounts by
			// getMakeCancleUseData.
			m_sbSubUseList.append(this.getMakeCancleUseData(value01, value02, value03
					                                    ,value04, value05, value06
					                                    ,value07, value08, value09));

        }
		m_sbSubUseList.append("</tbody>");
		String returnData = m_sbSubUseList.toString();

		// With zero records only the wrapper "<tbody></tbody>" is left, and it is turned into an
		// empty string so the caller can tell there is nothing to show.
		if(returnData.equals("<tbody></tbody>"))
			return "";
		else
			return returnData;
    }
	//===================================================================
	// 카드취소 내역 전문데이터 가져오기
	//===================================================================
    private String[] getCancleUseData() throws SQLException, Exception {

    	// Uses two passes: a COUNT query sizes the array, then a second query fills it. The same
    	// pattern appears in getMemberID, getCardInfo and getUseData.
    	String[] saOSOFDATA = null;
		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		int rsCnt = 0;


		try {
			// Both queries use the same SEQ and STA_SNO filter, so the count matches the number of
			// rows fetched next as long as the table does not change between the two queries.
			pstmt = this.m_conn.prepareStatement("SELECT COUNT(*) FROM NVKEBBILLOSOF WHERE SEQ = ? AND STA_SNO = ?");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			rs = pstmt.executeQuery();
			if(rs.next()) rsCnt = rs.getInt(1);
			// Each resource is closed and set to null as soon as it is done, so the finally block
			// only touches what an exception left open.
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			pstmt = this.m_conn.prepareStatement("SELECT OSOF_DATA FROM NVKEBBILLOSOF WHERE SEQ = ? AND STA_SNO = ? ORDER BY SNO");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			rs = pstmt.executeQuery();

			// The array length comes from the first query. A count of zero gives an empty array,
			// and the caller's loop then adds no rows.
			saOSOFDATA = new String[rsCnt];

			rsCnt = 0;
			while(rs.next()) {
				saOSOFDATA[rsCnt] = rs.getString(1);
				rsCnt++;
			}
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			return saOSOFDATA;

		} finally {
			// Close errors are swallowed here, so any exception from the queries themselves still
			// reaches the caller unchanged.
			try{if(rs != null) rs.close();}catch(Exception e){} rs = null;
			try{if(pstmt != null) pstmt.close();}catch(Exception e){} pstmt = null;
		}
	}


    //===================================================================
	// 이용 내역 알아보기
	//===================================================================
	public String getUseList(String seq, String strStaSno, String strMbrID, String engBillYN, SentenceFormat sfOSDF, SentenceFormat sfOSUF) throws Exception {
    	//this.m_conn 초기화 실패시 조건 처리 생략

		this.isEngBill	 = (engBillYN.equals("E")?true:false);        //영문 청구서지?
		// Reset on every call, so getHavePointYN reflects only this bill.
		this.havePoint   = false;   //포인트발생건이 있었지?

		this.m_seq     	 = seq;			// 청구서발송 DWF SEQ
		this.m_strStaSno = strStaSno;		// 청구서발송 DWF STA_SNO
		this.m_strMbrID  = strMbrID; 	// 주회원ID

		this.sfOSDF = sfOSDF;
		this.sfOSUF = sfOSUF;

		// Cleared so the product codes and flight rows of a previous bill do not leak into this
		// one or into the later getter calls.
		this.m_gdsCd = null;

    	this.m_sbAirUseList = null; 	//항공사용내역
    	// The rest of this call builds the result here, so it must start empty.
    	this.m_sbUseList.setLength(0);

		// Each entry is CUS_NO joined with MBR_ID, ordered by MBR_ID. getCardInfo and
		// getUseDataList split it at character 9.
		String[] saMbrID = this.getMemberID();
		this.m_mbrIdCount = saMbrID.length;

		// Each member adds its own run of tbody sections. A bill with no member rows returns an
		// empty string.
		for(int i=0; i<this.m_mbrIdCount; i++) {
			m_sbUseList.append(this.getUseDataList(saMbrID[i]));
		}

		return this.m_sbUseList.toString();
	}

    //===================================================================
	// 이용 내역 가져오기
	//===================================================================
    private String getUseDataList(String strMbrID) throws Exception {

		// These locals serve only the product-name lookup, which runs once per card record on
		// Korean bills.
		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		String strTemp = null;

		// This member's card records. Each one yields a header row, its usage rows and an optional
		// subtotal inside one tbody.
		String[] saOSDFDATA   = this.getCardInfo(strMbrID); // FIOSDF
		String[] saOSUFDATA   = null;                       // FIOSUF

		//회원 정보 가져오기
		String strCardGubun = null;		//부회원
		String strCardNo    = null;		//카드번호
		String strActTitle  = null;		//계좌번호 타이틀
		String strActNo     = null;		//계좌번호
		String strGdsCd		= null;		//상품코드
		String strGdsName   = null;		//상품명
		String strTrsCipInCd= null;     //25이면 모바일카드로 표시

		// Set for each usage record. It decides whether that record also gets a row in the
		// separate flight table.
		boolean bFlight     = false;	//항공권 사용처리 플래그

		String trsName		= null;
		String trsCode		= null;
		String strPointType = null;
		String strPassengerName = null;

		//내역값에 들어갈녀석들 변수 설정
	    String value01      = null;	//이용구분
		String value02      = null;	//거래일자
		String value03      = null;	//가맹점상호명
		String value04      = null;	//이용금액
		String value05      = null;	//할부기간
		String value06      = null;	//할부횟수
		String value07      = null;	//이용금액
		String value08      = null;	//수수료
		String value09      = null;	//리워드포인트
		String value10      = null;	//청구누적잔액
		String value11      = null;	//발생(예정)포인트
		String value12      = null;	//소멸(예정)포인트
		// Reused for every flight row to build the route text.
		StringBuffer sbTmp  = new StringBuffer();

	    // Cleared so the string returned at the end holds only this member's sections.
	    m_sbSubUseList.setLength(0);

		for(int i=0,n=saOSDFDATA.length;i<n;i++) {
			//회원 정보 파일의 데이터 추출
			this.sfOSDF.setMessage(saOSDFDATA[i]);

			// 계좌번호 미출력 여부
			strTemp = this.sfOSDF.getValue("ACTNO-UNPRT-YN");
			// The account is shown when ACTNO-UNPRT-YN is null, blank or "N" in any case; any
			// other value hides it and prints a fixed "confidential" text.
			boolean displayAccount;
			if(strTemp==null){
				displayAccount = true;
			}else if(strTemp.trim().equals("") || strTemp.trim().equalsIgnoreCase("N")){
				displayAccount = true;
			}else{
				displayAccount = false;
			}

			// 실명미확인여부
			strTemp = this.sfOSDF.getValue("NM-UCT-YN");
			// Inverse default of the flag above: only a non-blank value other than "N" adds the
			// unidentified-name note, and only while the account is shown.
			boolean confirmNoRealName;
			if(strTemp==null){
				confirmNoRealName = false;
			}else if(strTemp.trim().equals("") || strTemp.trim().equalsIgnoreCase("N")){
				confirmNoRealName = false;
			}else{
				confirmNoRealName = true;
			}

			// Character 9 is the first character of MBR_ID, because CUS_NO takes characters 0 to
			// 8. A member ID starting with 'C' or 'E' marks a corporate member. IDs shorter than
			// ten characters throw here.
			char ch = strMbrID.charAt(9);
			boolean corpMember;
			if(ch == 'C'||ch == 'E'){
				corpMember = true;
			}else{
				corpMember = false;
			}

			// CRD-IN is printed only in corporate headers. CRD-NO and ACT-NO are passed through
			// the Converter methods before display.
			strCardGubun   = this.sfOSDF.getValue("CRD-IN");
			strCardNo      = Converter.convertSecureCardNo(this.sfOSDF.getValue("CRD-NO"));
			strActTitle    = this.sfOSDF.getValue("ACT-TIT");
			strActNo       = Converter.convertSecureActNo(this.sfOSDF.getValue("ACT-NO"));
			strTrsCipInCd  = this.sfOSDF.getValue("TRS-CIP-IN-CD");
			// Null becomes "" so that the equals("25") checks below cannot fail. Only "25" adds
			// the mobile-card marker after the card number.
			strTrsCipInCd  = strTrsCipInCd==null?"":strTrsCipInCd.trim();

			//회원별 이용내역 시작
			this.m_sbSubUseList.append("<tbody>");
			// The header cell spans 12 columns, matching the 12 cells that getMakeData writes per
			// row.
			this.m_sbSubUseList.append("<tr>").append("<td colspan=\"12\" class=\"tit4\"><strong>");

			//현제 회원정보 가져오기
			if(isEngBill){
				// 회원별 이용내역 제목
				this.m_sbSubUseList.append(this.sfOSDF.getValue("MBR-IN")).append("&nbsp;&nbsp;")
								   .append(this.sfOSDF.getValue("MBR-NM"));

				// The English corporate header adds CRD-IN before the card number. The individual
				// branch below leaves it out.
				if(corpMember){

					this.m_sbSubUseList.append(strCardGubun).append("&nbsp;&nbsp;(Card No: ");
					this.m_sbSubUseList.append(strCardNo).append((")") + (strTrsCipInCd.equals("25")? "▶Mobile Card": "") + "&nbsp;&nbsp;&nbsp;&nbsp;");

					// When the account is shown it prints the title and number, then the
					// unidentified note if flagged; when hidden it prints only the fixed
					// confidential text.
					if(displayAccount){
						m_sbSubUseList.append(strActTitle).append("&nbsp;");
						m_sbSubUseList.append(strActNo);

						if (confirmNoRealName) {
							m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;&nbsp;");
							m_sbSubUseList.append("(Unidentified person)");
						}
					} else {
						m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;&nbsp;");
						m_sbSubUseList.append("Direct debit account : confidential");
					}

				} else {

					m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("(Card No:");
					m_sbSubUseList.append(strCardNo).append((")") + (strTrsCipInCd.equals("25")? "▶Mobile Card": "") + "&nbsp;&nbsp;&nbsp;&nbsp;");

					if(displayAccount){
						m_sbSubUseList.append(strActTitle).append("&nbsp;");
						m_sbSubUseList.append(strActNo).append("&nbsp;");

						if (confirmNoRealName) {
							m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;(Unidentified person)");
						}
					} else {
						m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;&nbsp;");
						m_sbSubUseList.append("Direct debit account : confidential");
					}
				}

			} else {  //한국어일때 회원별 이용내역 제목

				// Korean headers start with an icon. Individuals get one of two icons, and
				// corporate members get one chosen by the 'C' or 'E' character.
				if(!corpMember){ //개인회원인경우 대표아이콘 표시 , 부회원 아이콘 표시

					// 대표 회원은 아이콘이 다름
					if(this.m_strMbrID.equals(strMbrID.substring(9).trim())){
						this.m_sbSubUseList.append("<img src=\"").append(this.m_imgUrl).append("/img/basic_T/icon_03.gif\" align=\"absmiddle\"/>&nbsp;");
					} else{
						this.m_sbSubUseList.append("<img src=\"").append(this.m_imgUrl).append("/img/basic_T/icon_05.gif\" align=\"absmiddle\"/>&nbsp;");
					}

				} else if(corpMember){ //기업 | 그룹회원 구분

					// 'C' gives icon_06 and 'E' gives icon_07. corpMember guarantees that one of
					// the two matches.
					if(ch == 'C'){
						this.m_sbSubUseList.append("<img src=\"").append(m_imgUrl).append("/img/basic_T/icon_06.gif\" align=\"absmiddle\"/>&nbsp;");
					} else if(ch == 'E'){
						this.m_sbSubUseList.append("<img src=\"").append(m_imgUrl).append("/img/basic_T/icon_07.gif\" align=\"absmiddle\"/>&nbsp;");
					}
				}

				//상품코드 추출로직
				strGdsCd     = this.sfOSDF.getValue("GDS-CD");

				// Codes are appended in processing order and duplicates are kept. Cards with codes
				// A then B give "A;B", which getPlatinumGubun and getHomeGubun scan later.
				if(m_gdsCd == null) m_gdsCd = strGdsCd;
				else m_gdsCd = m_gdsCd + ";" + strGdsCd;

				//상품명 추출
				try{
					// The name defaults to empty, so a missing NVKEBCARDINFO row or a caught
					// SQLException leaves only the code-free header text.
					strGdsName = "";
					pstmt = this.m_conn.prepareStatement("SELECT CARD_NAME FROM NVKEBCARDINFO WHERE GDS_CD = ?");
					pstmt.setString(1, strGdsCd);
					rs                = pstmt.executeQuery();
					if (rs.next()) strGdsName = rs.getString(1);
				} catch (SQLException e) {
					// Only SQLException is absorbed here, so other failures still end the whole
					// call.
					strGdsName = "";
				} finally {
					// Closed on every card because pstmt and rs are reused by the next card's
					// lookup.
					try{if(rs != null) rs.close();}catch(Exception e){} rs = null;
					try{if(pstmt != null) pstmt.close();}catch(Exception e){} pstmt = null;
				}
						
				//전체 회원정보 제목
				this.m_sbSubUseList.append(this.sfOSDF.getValue("MBR-NM"));

				// The Korean corporate header adds CRD-IN and the product name. The individual
				// branch shows the product name without CRD-IN.
				if(corpMember){

					this.m_sbSubUseList.append("&nbsp;&nbsp;").append(strCardGubun).append("&nbsp;&nbsp;");
					this.m_sbSubUseList.append(strGdsName).append("&nbsp;&nbsp;"+"(카드번호: ");
					this.m_sbSubUseList.append(strCardNo).append((")") + (strTrsCipInCd.equals("25")? "▶모바일카드": "") + "&nbsp;&nbsp;&nbsp;&nbsp;");

					if(displayAccount){
						m_sbSubUseList.append(strActTitle).append("&nbsp;");
						m_sbSubUseList.append(strActNo);

						if (confirmNoRealName) {
							m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;&nbsp;");
							m_sbSubUseList.append("(실명미확인)"); 
						}
					} else {
						m_sbSubUseList.append("&nbsp;&nbsp;&nbsp;&nbsp;");
						m_sbSubUseList.append("결제계좌: 정보유출 방지를 위해 미기재");
					}

				} else {

					this.m_sbSubUseList.append("&nbsp;&nbsp;").append(strGdsName).append("&nbsp;&nbsp;").append("(카드번호:");
					this.m_sbSubUseList.append(strCardNo).append((")") + (strTrsCipInCd.equals("25")? "▶모바일카드": "") + "&nbsp;&nbsp;");

					if(displayAccount){
						m_sbSubUseList.append(strActTitle).append("&nbsp;");
						m_sbSubUseList.append(strActNo).append("&nbsp;");

						if (confirmNoRealName) {
							m_sbSubUseList.append("&nbsp;&nbsp;(실명미확인)"); 
						}
					} else {
						m_sbSubUseList.append("&nbsp;&nbsp;");
						m_sbSubUseList.append("결제계좌: 정보유출 방지를 위해 미기재");
					}
				}
			}
			
			
			// Closes the header row. Usage rows for the same card follow inside the same tbody.
			this.m_sbSubUseList.append("</strong></td></tr>");
			
			
			//회원정보에 들어가는 전체 이용내역을 가져와서 레이아웃에 뿌려주는 로직
			saOSUFDATA = this.getUseData(this.sfOSDF.getValue("CRD-NO"));
			// The usage records were looked up by the raw CRD-NO field, not by the converted
			// strCardNo used for display.
			for(int j=0, length=saOSUFDATA.length; j<length; j++) {

				//이용내역 데이터 추출
				this.sfOSUF.setMessage(saOSUFDATA[j]);

				this.m_sbSubUseList.append("<tr>\r\n");

				trsName	       = this.sfOSUF.getValue("USE-TRS-NM");
				trsCode	       = this.sfOSUF.getValue("TRS-IN");
				strPointType   = this.sfOSUF.getValue("POT-CLF-CD").trim();
				strPassengerName = this.sfOSUF.getValue("BDG-PSN-NM").trim();
				
				// Reset for each record so an earlier flight does not mark the current row.
				bFlight = false;

			    // A record joins the flight table only for a corporate member with a non-blank
			    // BDG-PSN-NM.
			    if (corpMember && !strPassengerName.equals("")) {
					bFlight = true;
				}

				//체크
				if(trsCode.equals("01") || trsCode.equals("08") || trsCode.equals("09")) {
					value01 = trsName;
					value02 = Converter.convertShortDate(this.sfOSUF.getValue("USE-DT"));
					value03 = this.sfOSUF.getValue("MCT-NM");
					value04 = this.sfOSUF.getValue("INSLON-USE-AMT");
					if(value04.equals("0")) value04 = "&nbsp;";
					value05 = this.sfOSUF.getValue("INSLON-PRD");
					if(value05.equals("0")) value05 = "&nbsp;";
					value06 = this.sfOSUF.getValue("INSLON-CNT");
					if(value06.equals("0")) value06 = "&nbsp;";
					value07 = this.sfOSUF.getValue("USE-AMT");
					value08 = this.sfOSUF.getValue("USE-FEE");
					if(value08.equals("0")) value08 = "&nbsp;";

					value09 = this.sfOSUF.getValue("REW-AMT");
					if(value09.equals("0")) value09 = "&nbsp;";
					if(value09.equals("40404040404040")) value09 = "&nbsp;";

					value10 = this.sfOSUF.getValue("STM-AF-BAL");
					if(value10.equals("0")) value10 = "&nbsp;";

					// Point values are stripped of commas, then formatted by
					// Converter.convertFormEx. When POT-CLF-CD is "21" the pattern keeps one
					// decimal place.
					value11 = this.sfOSUF.getValue("PLN-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")) { //계산하고 무조건 0.를 붙여줌
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						// A formatted "0.0" is turned into "0" so that the check below can blank
						// it; for example, a PLN-POT of zero never prints.
						if(value11.trim().equals("0.0")) value11 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value11.trim().equals("0")) value11 = "0";
					}
					// Zero points become a placeholder. For RSV-POT this also keeps havePoint
					// unchanged, because getMakeData tests only its last argument.
					if(value11.equals("0")) value11 = "&nbsp;"; //0이면 공백을 넣음


					value12 = this.sfOSUF.getValue("RSV-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")){ //계산하고 무조건 0.를 붙여줌
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value12.trim().equals("0.0")) value12 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value12.trim().equals("0")) value12 = "0";
					}
					if(value12.equals("0")) value12 = "&nbsp;"; //0이면 공백을 넣음

			        // value11 goes in the fourth slot and value12 in the last. getMakeData then
			        // puts RSV-POT in the fourth cell and PLN-POT in the fifth.
			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, value11, value04, value05,
					                                    value06, value07, value08, value09, value10, value12 ));
				} else if(trsCode.equals("02")) {
					value01 = trsName;
					value02 = Converter.convertShortDate(this.sfOSUF.getValue("USE-DT"));
					value03 = new StringBuffer(this.sfOSUF.getValue("MCT-NM"))
								  .append("  ").append(this.sfOSUF.getValue("WON-CVS-DT")).toString();
					value04 = "&nbsp;";
					value05 = "&nbsp;";
					value06 = "&nbsp;";
					value07 = this.sfOSUF.getValue("USE-AMT");
					value08 = this.sfOSUF.getValue("USE-FEE");
					value09 = "&nbsp;";
					value10 = "&nbsp;";

					value11 = this.sfOSUF.getValue("PLN-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")) { //계산하고 무조건 0.를 붙여줌
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value11.trim().equals("0.0")) value11 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value11.trim().equals("0")) value11 = "0";
					}
					if(value11.equals("0")) value11 = "&nbsp;"; //0이면 공백을 넣음


					value12 = this.sfOSUF.getValue("RSV-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")){ //계산하고 무조건 0.를 붙여줌
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value12.trim().equals("0.0")) value12 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value12.trim().equals("0")) value12 = "0";
					}
					if(value12.equals("0")) value12 = "&nbsp;"; //0이면 공백을 넣음

			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, value11, value04, value05,
					                                    value06, value07, value08, value09, value10, value12 ));

					//영문 달러값 추가
					value01 = "&nbsp;";
					value02 = "&nbsp;";
					//빈공간을 하나 삽입하기위해 &nbsp;붙임
					value03 = new StringBuffer(this.sfOSUF.getValue("MCT-LOT")).append(" ").append(Converter.convertFormEx(this.sfOSUF.getValue("WON-ERAT"), "{0, number, ##,###,###,###.##}", 100)).toString();
					value04 = new StringBuilder("@").append(Converter.convertFormEx(this.sfOSUF.getValue("LOC-USE-AMT"), "{0, number, ##,###,###,###.##}", 100)).toString();
					value05 = "&nbsp;";
					value06 = "&nbsp;";
					value07 = new StringBuilder("$").append(Converter.convertFormEx(this.sfOSUF.getValue("DAMT"), "{0, number, ##,###,###,###.##}", 100)).toString();
					value08 = "&nbsp;";
					value09 = "&nbsp;";
					value10 = "&nbsp;";

			        // The point cells are fixed placeholders, so this exchange row never changes
			        // havePoint.
			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, "&nbsp;", value04, value05,
							                                    value06, value07, value08, value09, value10, "&nbsp;"));
				} else if(trsCode.equals("03")) {

					// Code 03 shows the installment cells and STM-AF-BAL without blanking zeros,
					// unlike codes 01, 08 and 09.
					value01 = trsName;
					value02 = Converter.convertShortDate(this.sfOSUF.getValue("USE-DT"));
					value03 = this.sfOSUF.getValue("MCT-NM");
					value04 = this.sfOSUF.getValue("INSLON-USE-AMT");
					value05 = this.sfOSUF.getValue("INSLON-PRD");
					value06 = this.sfOSUF.getValue("INSLON-CNT");
					value07 = this.sfOSUF.getValue("USE-AMT");

					// 국문 청구서에서 수수료가 0이면 무이자로 표시
					if("0".equals(this.sfOSUF.getValue("USE-FEE")) && !isEngBill) {
						value08 = "무이자";
					} else {
						value08 = this.sfOSUF.getValue("USE-FEE");
					}
					
					value09 = this.sfOSUF.getValue("REW-AMT");
					if(value09.equals("0")) value09 = "&nbsp;";
					if(value09.equals("40404040404040")) value09 = "&nbsp;";
					value10 = this.sfOSUF.getValue("STM-AF-BAL");

					value11 = this.sfOSUF.getValue("PLN-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")) { //계산하고 무조건 0.를 붙여줌
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value11.trim().equals("0.0")) value11 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value11.trim().equals("0")) value11 = "0";
					}
					if(value11.equals("0")) value11 = "&nbsp;"; //0이면 공백을 넣음


					value12 = this.sfOSUF.getValue("RSV-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")){ //계산하고 무조건 0.를 붙여줌
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value12.trim().equals("0.0")) value12 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value12.trim().equals("0")) value12 = "0";
					}
					if(value12.equals("0")) value12 = "&nbsp;"; //0이면 공백을 넣음

			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, value11, value04, value05,
					                                    value06, value07, value08, value09, value10, value12 ));

				} else if(trsCode.equals("04")) {
					value01 = trsName;
					value02 = Converter.convertShortDate(this.sfOSUF.getValue("USE-DT"));
					value03 = this.sfOSUF.getValue("MCT-NM");
					value04 = "&nbsp;";
					value05 = "&nbsp;";
					value06 = "&nbsp;";
					value07 = this.sfOSUF.getValue("USE-AMT");
					value08 = this.sfOSUF.getValue("USE-FEE");
					value09 = "&nbsp;";
					value10 = "&nbsp;";

					value11 = this.sfOSUF.getValue("PLN-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")) { //계산하고 무조건 0.를 붙여줌
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value11.trim().equals("0.0")) value11 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value11.trim().equals("0")) value11 = "0";
					}
					if(value11.equals("0")) value11 = "&nbsp;"; //0이면 공백을 넣음


					value12 = this.sfOSUF.getValue("RSV-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")){ //계산하고 무조건 0.를 붙여줌
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value12.trim().equals("0.0")) value12 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value12.trim().equals("0")) value12 = "0";
					}
					if(value12.equals("0")) value12 = "&nbsp;"; //0이면 공백을 넣음

			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, value11, value04, value05,
					                                    value06, value07, value08, value09, value10, value12 ));


					//CA-TRS-IN 이 D 이면 CA처리 수수료 사용 내역 추가
					if(this.sfOSUF.getValue("CA-TRS-IN").trim().equals("D")){
						value01       = "&nbsp;";
						value02       = "&nbsp;";

						if(isEngBill){
							value03       = "24CD C/A processing fee";
						}else{
							value03       = "24CD C/A 처리수수료";
						}

						value04       = "&nbsp;";
						value05       = "&nbsp;";
						value06       = "&nbsp;";
						value07       = "&nbsp;";
						// The fee row's label is in the bill's language, and every other cell
						// except the fee is a placeholder.
						value08       = this.sfOSUF.getValue("BSN-PCS-FEE");
						value09       = "&nbsp;";
						value10       = "&nbsp;";

				        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, "&nbsp;", value04, value05,
								                                    value06, value07, value08, value09, value10,"&nbsp;" ));
					}


				} else if(trsCode.equals("05")) {
					value01 = trsName;
					value02 = Converter.convertShortDate(this.sfOSUF.getValue("USE-DT"));
					value03 = this.sfOSUF.getValue("MCT-NM");
					value04 = this.sfOSUF.getValue("INSLON-USE-AMT");
					value05 = this.sfOSUF.getValue("INSLON-PRD");
					value06 = this.sfOSUF.getValue("INSLON-CNT");
					value07 = this.sfOSUF.getValue("USE-AMT");
					value08 = this.sfOSUF.getValue("USE-FEE");

					value09 = this.sfOSUF.getValue("REW-AMT");
						if(value09.equals("0")) value09 = "&nbsp;";
						if(value09.equals("40404040404040")) value09 = "&nbsp;";

					value10 = this.sfOSUF.getValue("STM-AF-BAL");

					value11 = this.sfOSUF.getValue("PLN-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")) { //계산하고 무조건 0.를 붙여줌
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value11.trim().equals("0.0")) value11 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value11.trim().equals("0")) value11 = "0";
					}
					if(value11.equals("0")) value11 = "&nbsp;"; //0이면 공백을 넣음


					value12 = this.sfOSUF.getValue("RSV-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")){ //계산하고 무조건 0.를 붙여줌
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value12.trim().equals("0.0")) value12 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value12.trim().equals("0")) value12 = "0";
					}
					if(value12.equals("0")) value12 = "&nbsp;"; //0이면 공백을 넣음

			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, value11, value04, value05,
					                                    value06, value07, value08, value09, value10, value12 ));
					//대출 정보 행 추가
					value01       = "&nbsp;";
					value02       = "&nbsp;";

					String len = this.sfOSUF.getValue("LON-IN");
					// LON-IN must parse as an integer, or NumberFormatException ends the call.
					// Values 1 to 4 choose a label; any other value leaves the raw LON-IN text as
					// the prefix.
					int nTmp = Integer.parseInt(len.trim());

					if(this.isEngBill){

						switch(nTmp){
							case 1:
								len ="Petty Loan&nbsp;";
								break;
							case 2:
								len ="Rollover Loan&nbsp;";
								break;
							case 3:
								len ="Card Loan&nbsp;";
								break;
							case 4:
								len ="Revolving Loan&nbsp;";
								break;
							default:
								break;
						}

						value03       = new StringBuffer(len).append("Due Date: ")
							                                          .append(Converter.convertShortDate2(this.sfOSUF.getValue("LON-EXP-DT")))
							                                          .append(" Dealing Branch: ")
						                                              .append(this.sfOSUF.getValue("AGN-NM")).toString();

					} else {

						switch(nTmp){
							case 1:
								len ="소액";
								break;
							case 2:
								len ="대환";
								break;
							case 3:
								len ="개별";
								break;
							case 4:
								len ="회전";
								break;
							default:
								break;
						}

						value03       = new StringBuffer(len).append("만기일: ")
						                                          .append(Converter.convertShortDate2(this.sfOSUF.getValue("LON-EXP-DT")))
					                                              .append(" 취급점: ")
		                                                          .append(this.sfOSUF.getValue("AGN-NM")).toString();
					}

					value04       = "&nbsp;";
					value05       = "&nbsp;";
					value06       = "&nbsp;";
					value07       = "&nbsp;";   //이용금액(KRW)
					value08       = "&nbsp;";   //수수료
					value09  	  = "&nbsp;";   //리워드
					len           = this.sfOSUF.getValue("TNV-LON-RMD-LMT");
					// The remaining limit is shown only for loan type 4 with a positive
					// TNV-LON-RMD-LMT. For example, type 4 with "0", or type 2 with any value,
					// shows a placeholder.
					if(nTmp == 4 && Integer.parseInt(len) >0){
						value10       = len;         //회전 대출일 때만 잔여한도 표시
					}else{
						value10       = "&nbsp;";
					}

					this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, "&nbsp;", value04, value05,
							                                    value06, value07, value08, value09, value10, "&nbsp;" ));
				} else if(trsCode.equals("06")) {
					value01 = trsName;
					value02 = Converter.convertShortDate(this.sfOSUF.getValue("USE-DT"));
					value03 = this.sfOSUF.getValue("MCT-NM");
					value04 = "&nbsp;";
					value05 = "&nbsp;";
					value06 = "&nbsp;";
					value07 = "&nbsp;";
					value08 = this.sfOSUF.getValue("USE-FEE");
					value09 = this.sfOSUF.getValue("REW-AMT");

					if(value09.equals("0")) value09 = "&nbsp;";
					if(value09.equals("40404040404040")) value09 = "&nbsp;";
					value10 = "&nbsp;";

					value11 = this.sfOSUF.getValue("PLN-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")) { //계산하고 무조건 0.를 붙여줌
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value11.trim().equals("0.0")) value11 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value11 = Converter.convertFormEx(value11.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value11.trim().equals("0")) value11 = "0";
					}
					if(value11.equals("0")) value11 = "&nbsp;"; //0이면 공백을 넣음


					value12 = this.sfOSUF.getValue("RSV-POT");

					//포인트 계산시 소수점 자리가 차감 포인트에 점이 들어가는 건을 위해 구분 하도록 추가
					if(strPointType.equals("21")){ //계산하고 무조건 0.를 붙여줌
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0.0}", 10);
						if(value12.trim().equals("0.0")) value12 = "0"; //차감포인트 계산시 0. 점 하나찍은 경우 0만 붙여줌
					} else {
						value12 = Converter.convertFormEx(value12.replaceAll(",", ""), "{0, number, ###,###,##0}", 10);
						if(value12.trim().equals("0")) value12 = "0";
					}
					if(value12.equals("0")) value12 = "&nbsp;"; //0이면 공백을 넣음

			        this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, value11, value04, value05,
					                                    value06, value07, value08, value09, value10, value12 ));

				} else if(trsCode.equals("07")) {
					//값없음
				}

				//항공발권 이용내역 (항공권은 따로 뺌)
				if(bFlight){

			    	// The flight table header is built once per getUseList, in the bill's
			    	// language. getAirUseList appends the closing tags.
			    	if(this.m_sbAirUseList == null) {

			    		this.m_sbAirUseList = new StringBuffer();

			    		//영문일경우
			    		if(isEngBill){
							this.m_sbAirUseList
								.append("\n    <div class=\"air_box\">")
								.append("\n\t    <div class=\"air_title\"><img src=\"").append(this.m_imgUrl).append("/img/english/air_box_tit.gif\" /></div>")
								.append("\n <div class=\"tbl_form_type4 mar_t10\" style=\"width:645px; margin-bottom:15px;\">")
								.append("\n <table  cellpadding=\"0\" cellspacing=\"0\">")
								.append("\n <colgroup><col width=\"161px\" /><col width=\"161px\" /><col width=\"161px\" /><col width=\"161px\" /></colgroup>")
								.append("\n <thead><tr>                                                                                                            ")
								.append("\n <th class=\"text_center tit1\"><strong>Date</strong></th>        ")
								.append("\n <th class=\"text_center tit1\"><strong>Airlines</strong></th>     ")
								.append("\n <th class=\"text_center tit1\"><strong>Tecket No</strong></th>   ")
								.append("\n <th class=\"text_center tit1\"><strong>Passenger</strong></th>     ")
								.append("\n <th class=\"text_center tit1\"><strong>Rate</strong></th> ")
								.append("\n </tr></thead>                                                   ")
								.append("\n <tbody>");
			    		} else {
							this.m_sbAirUseList
							.append("\n    <div class=\"air_box\">")
							.append("\n\t    <div class=\"air_title\"><img src=\"").append(m_imgUrl).append("/img/b_house/air_box_tit.gif\" /></div>")
							.append("\n <div class=\"tbl_form_type4 mar_t10\" style=\"width:645px; margin-bottom:15px;\">")
							.append("\n <table  cellpadding=\"0\" cellspacing=\"0\">")
							.append("\n <colgroup><col width=\"161px\" /><col width=\"161px\" /><col width=\"161px\" /><col width=\"161px\" /></colgroup>")
							.append("\n <thead><tr>                                                                                                            ")
							.append("\n <th class=\"text_center tit1\"><strong>날짜</strong></th>        ")
							.append("\n <th class=\"text_center tit1\"><strong>항공기명</strong></th>     ")
							.append("\n <th class=\"text_center tit1\"><strong>항공권번호</strong></th>   ")
							.append("\n <th class=\"text_center tit1\"><strong>탑승자명</strong></th>     ")
							.append("\n <th class=\"text_center tit1\"><strong>이용노선번호</strong></th> ")
							.append("\n </tr></thead>                                                   ")
							.append("\n <tbody>");
			    		}
					}

					// The route is FR-ART-CD followed by each non-blank VIA-ART-CD1 to
					// VIA-ART-CD9, joined with "/". For example, "AAA", "BBB" and a blank give
					// "AAA/BBB".
					String strTmpKey = "";
					String strTmp = null;
					sbTmp.setLength(0);
					sbTmp.append(this.sfOSUF.getValue("FR-ART-CD"));

					for(int nLoop=1; nLoop<=9; nLoop++) {
						strTmpKey = new StringBuilder("VIA-ART-CD").append(String.valueOf(nLoop)).toString();
						strTmp = this.sfOSUF.getValue(strTmpKey).trim();
						if(!strTmp.equals("")) sbTmp.append("/").append(strTmp);
					}

					// Flight rows use the raw USE-DT, not the converted date used in the main
					// table.
					this.m_sbAirUseList
						.append("\n <tr>")
						.append("\n <td class=\"number1 text_center\">").append(this.sfOSUF.getValue("USE-DT")).append("</td>")
						.append("\n <td class=\"number1 text_center\">").append(this.sfOSUF.getValue("MCT-NM")).append("</td>")
						.append("\n <td class=\"number1 text_center\">").append(this.sfOSUF.getValue("TCT-NO")).append("</td>")
						.append("\n <td class=\"number1 text_center\">").append(strPassengerName).append("</td>")
						.append("\n <td class=\"number1 text_center\">").append(sbTmp.toString()).append("</td>")
						.append("\n </tr>");
				}
			}

			//이용내역 합계
			if(saOSDFDATA.length > 1 || this.m_mbrIdCount > 1) {
				//빈공간을 하나 삽입하기위해 &nbsp;붙임

				value01 = "&nbsp;";
				// A subtotal row appears when this member has more than one card record or the
				// bill has more than one member. One member with one card gets none.
				value02 = "&nbsp;";

				if(isEngBill){
					value03 = "&nbsp;&nbsp;&nbsp;<b>*Sub&nbsp;&nbsp;Total*</b>";
				}else{
					value03 = "&nbsp;&nbsp;&nbsp;<b>*소&nbsp;&nbsp;계*</b>";
				}

				value04 = "&nbsp;";
				value05 = "&nbsp;";
				value06 = "&nbsp;";

				// The card-level totals come from the card record, not from summing rows. DPM-NM
				// fills the balance column.
				value07 = new StringBuilder("<b>").append(checkType(this.sfOSDF.getValue("BIL-TOT-AMT"))).append("</b>").toString();
				value08 = new StringBuilder("<b>").append(checkType(this.sfOSDF.getValue("BIL-TOT-FEE"))).append("</b>").toString();
				value09 = "&nbsp;";
				value10 = new StringBuilder("<b>").append(this.sfOSDF.getValue("DPM-NM")).append("</b>").toString();

	            this.m_sbSubUseList.append(this.getMakeData( value01, value02, value03, "&nbsp;", value04, value05,
	                                                        value06, value07, value08, value09, value10, "&nbsp;" ));
			}

			//회원별 이용내역 끝
			this.m_sbSubUseList.append("</tbody>");
		}
		// Holds every card section for this member. getUseList appends it before the next member
		// clears the buffer.
		String returnData = m_sbSubUseList.toString();

		return returnData;
	}

	//===================================================================
	// 회원id 알아내기
	//===================================================================
    private String[] getMemberID() throws SQLException, Exception {

    	// Returns the joined CUS_NO and MBR_ID value for each member row of the bill, ordered by
    	// MBR_ID.
    	String[] saMbrID = null;

		iPreparedStatement pstmt = null;
		iResultSet rs = null;
		int rsCnt = 0;

		try {
			// The count sizes the array, and the second query must see the same rows for the slots
			// to line up.
			pstmt = this.m_conn.prepareStatement("SELECT COUNT(*) FROM NVKEBBILLOSMF WHERE SEQ = ? AND STA_SNO = ?");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			rs = pstmt.executeQuery();
			if(rs.next()) rsCnt = rs.getInt(1);
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			// The SQL concatenation assumes CUS_NO is nine characters, because callers split the
			// result at position 9.
			pstmt = this.m_conn.prepareStatement("SELECT CUS_NO||MBR_ID FROM NVKEBBILLOSMF WHERE SEQ = ? AND STA_SNO = ? ORDER BY MBR_ID");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			rs = pstmt.executeQuery();

			// No member rows give an empty array, and getUseList then returns an empty string.
			saMbrID = new String[rsCnt];

			rsCnt = 0;
			while(rs.next()) {
				saMbrID[rsCnt] = rs.getString(1);
				rsCnt++;
			}
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			return saMbrID;

		} finally {
			try{if(rs != null) rs.close();}catch(Exception e){} rs = null;
			try{if(pstmt != null) pstmt.close();}catch(Exception e){} pstmt = null;
		}
	}


	//===================================================================
	// 카드 정보 알아내기
	//===================================================================
    private String[] getCardInfo(String strMbrID) throws SQLException, Exception {

    	String[] saOSDFDATA = null;

		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		int rsCnt  = 0;
		// Characters 0 to 8 are CUS_NO and the rest is MBR_ID. An input shorter than nine
		// characters throws StringIndexOutOfBoundsException.
		String cusNo  = strMbrID.substring(0,9);
		String mbrId  = strMbrID.substring(9);

		try {
			// Filters on all four key columns, so each member sees only its own card records.
			pstmt = this.m_conn.prepareStatement("SELECT COUNT(*) FROM NVKEBBILLOSDF "
            		+ "WHERE SEQ = ? AND STA_SNO = ? AND CUS_NO = ? AND MBR_ID = ?");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			pstmt.setString(3, cusNo);
			pstmt.setString(4, mbrId);
			rs = pstmt.executeQuery();
			if(rs.next()) rsCnt = rs.getInt(1);
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			pstmt = this.m_conn.prepareStatement("SELECT OSDF_DATA FROM NVKEBBILLOSDF "
            		+ "WHERE SEQ = ? AND STA_SNO = ? AND CUS_NO = ? AND MBR_ID = ?");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			pstmt.setString(3, cusNo);
			pstmt.setString(4, mbrId);
			rs = pstmt.executeQuery();

			// The second query has no ORDER BY, so card records come back in whatever order the
			// database returns them.
			saOSDFDATA = new String[rsCnt];

			rsCnt = 0;
			while(rs.next()) {
				saOSDFDATA[rsCnt] = rs.getString(1);
				rsCnt++;
			}
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			return saOSDFDATA;

		} finally {
			try{if(rs != null) rs.close();}catch(Exception e){} rs = null;
			try{if(pstmt != null) pstmt.close();}catch(Exception e){} pstmt = null;
		}
	}


	//===================================================================
	// 이용내역 가져오기
	//===================================================================
    private String[] getUseData(String strCardNo) throws SQLException, Exception {

    	// Fetches one card's usage records, ordered by SNO, with the same count-then-fill pattern
    	// as the other query methods.
    	String[] saOSUFDATA = null;

		iPreparedStatement pstmt = null;
		iResultSet rs = null;

		int rsCnt = 0;

		try {
			//이용내역에 데이터가 총몇건있는지
			pstmt = this.m_conn.prepareStatement("SELECT COUNT(*) FROM NVKEBBILLOSUF WHERE SEQ = ? AND STA_SNO = ? AND CRD_NO = ?");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			// Matched against the unconverted CRD-NO from the card record.
			pstmt.setString(3, strCardNo);
			rs = pstmt.executeQuery();
			if(rs.next()) rsCnt = rs.getInt(1);
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			//이용내역 데이터 가져오기
			pstmt = this.m_conn.prepareStatement("SELECT OSUF_DATA FROM NVKEBBILLOSUF WHERE SEQ = ? AND STA_SNO = ? AND CRD_NO = ? ORDER BY SNO");
			pstmt.setString(1, this.m_seq);
			pstmt.setString(2, this.m_strStaSno);
			pstmt.setString(3, strCardNo);
			rs = pstmt.executeQuery();

			saOSUFDATA = new String[rsCnt];

			rsCnt = 0;
			while(rs.next()) {
				saOSUFDATA[rsCnt] = rs.getString(1);
				rsCnt++;
			}
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;

			return saOSUFDATA;

		} finally {
			try{if(rs != null) rs.close();}catch(Exception e){} rs = null;
			try{if(pstmt != null) pstmt.close();}catch(Exception e){} pstmt = null;
		}
	}

	//===================================================================
	// 이용내역 폼 만들기
	//===================================================================
    private String getMakeData(String v00, String v01, String v02, String v03,
                               String v04, String v05, String v06, String v07,
                               String v08, String v09, String v10, String v11) {

    	// The template is rebuilt on every call. Before rendering, havePoint is turned on if the
    	// last argument does not start with "&", and it is never turned back off.
    	StringBuffer sbTemp = new StringBuffer();
		String returnMakeData = null;

		//포인트여부 체크
		if(!havePoint) havePoint = (v11.startsWith("&")?false:true);

	        sbTemp.append("<tr>");
	        sbTemp.append("<td class=\"number1 text_center\">{0}</td>");
	        sbTemp.append("<td class=\"number1 text_center\">{1}</td>");
	        sbTemp.append("<td class=\"number1 text_left\">{2}</td>");
	        // Cell order differs from argument order: {11} comes fourth, then {3} to {10}. A
	        // caller that wants a value in the fourth cell passes it last.
	        sbTemp.append("<td class=\"number1 text_right\">{11}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{3}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{4}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_center\">{5}</td>");
	        sbTemp.append("<td class=\"number1 text_center\">{6}</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{7}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{8}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{9}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{10}&nbsp;</td>");
	        sbTemp.append("</tr>\r\n");

		//처리부분
	    Object[] objParam = new Object[12];

	    // Text cells go through changeNbsp, so null or blank becomes a placeholder. Amount cells
	    // go through checkType, which calls indexOf, so those arguments must not be null.
	    objParam[ 0] = this.changeNbsp(v00);
	    objParam[ 1] = this.changeNbsp(v01);
	    objParam[ 2] = this.changeNbsp(v02);
	    objParam[ 3] = this.checkType(v03);
	    objParam[ 4] = this.checkType(v04);
	    objParam[ 5] = this.changeNbsp(v05);
	    objParam[ 6] = this.changeNbsp(v06);
	    objParam[ 7] = this.checkType(v07);
	    objParam[ 8] = this.checkType(v08);
	    objParam[ 9] = this.checkType(v09);
	    objParam[10] = this.checkType(v10);
	    objParam[11] = this.checkType(v11);

	    // Only the template is parsed as a pattern, so the substituted strings are inserted as
	    // they are. A literal apostrophe added to the template would need doubling.
	    returnMakeData = MessageFormat.format(sbTemp.toString(), objParam);

		return returnMakeData;
	}
	//===================================================================
	// 카드취소내역 폼 만들기
	//===================================================================
    private String getMakeCancleUseData(String v00, String v01, String v02, String v03,
    		                            String v04, String v05, String v06, String v07,
    		                            String v08) {

    	// Nine cells per cancellation row. Only cells 3 and 7 are formatted as amounts.
    	StringBuffer sbTemp = new StringBuffer();
		String returnMakeData = null;


	        sbTemp.append("<tr>");
	        sbTemp.append("<td class=\"number1 text_center\">{0}</td>");
	        sbTemp.append("<td class=\"number1 text_center\">{1}</td>");
	        sbTemp.append("<td class=\"number1 text_left\">{2}</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{3}</td>");
	        sbTemp.append("<td class=\"number1 text_center\">{4}</td>");
	        sbTemp.append("<td class=\"number1 text_center\">{5}</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{6}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{7}&nbsp;</td>");
	        sbTemp.append("<td class=\"number1 text_right\">{8}&nbsp;</td>");
	        sbTemp.append("</tr>\r\n");

		//처리 부분
	    Object[] objParam = new Object[9];

	    objParam[0] = this.changeNbsp(v00);
	    objParam[1] = this.changeNbsp(v01);
	    objParam[2] = this.changeNbsp(v02);
	    objParam[3] = this.checkType(v03);
	    objParam[4] = this.changeNbsp(v04);
	    objParam[5] = this.changeNbsp(v05);
	    objParam[6] = this.changeNbsp(v06);
	    objParam[7] = this.checkType(v07);
	    objParam[8] = this.changeNbsp(v08);

	    // As in getMakeData, the argument strings are inserted without being parsed as a pattern.
	    returnMakeData = MessageFormat.format(sbTemp.toString(), objParam);

	    // Each cancellation row is logged separately when tracing is on.
	    if (this.m_bTrace) {
	    	log.info("============카드취소 HTML 시작 ==========");
	    	log.info(returnMakeData);
	    	log.info("============카드취소 HTML 끝 ============");
		}

		return returnMakeData;
	}

	//===================================================================
	// nbsp 치환하기
	//===================================================================
    public String changeNbsp(String value) {
    	// A null or whitespace-only value becomes "&nbsp;", so no cell is written empty.
    	if(value == null || value.trim().equals("")) value = "&nbsp;";
		return value;
	}

	//===================================================================
	// 포인트 값 여부
	//===================================================================
    public String getHavePointYN() {
		//포인트값이 한건이라도 있으면 Y, 없으면 N
		return (this.havePoint?"Y":"N");
	}

	//===================================================================
	// 항공권 HTML String값 가져오기
	//===================================================================
	public String getAirUseList() {

		// Each call appends the closing tags again, so it should be called once per getUseList.
		// With no flight rows it returns an empty string.
		if(this.m_sbAirUseList != null){
			m_sbAirUseList.append("\n </tbody></table></div></div>");
		    return this.m_sbAirUseList.toString();
		}else{
			return "";
		}
	}

	//===================================================================
	// 플레티늄구분
	//===================================================================
    public String getPlatinumGubun() throws Exception {

		// The default "F" also covers bills with no collected codes. The first matching code in
		// collection order decides the result.
		String cardGubun = "F";
		if(this.m_gdsCd == null) return cardGubun;

		// Example: "X;10490000;10480000" gives "F" for X, then "M" and a break, so the later code
		// is never checked.
		String[] saTemp = m_gdsCd.split(";");
		for(int i=0, n=saTemp.length; i<n; i++) {
			if(saTemp[i].equals("10500000")) { //플래티늄
				cardGubun = "F";
				break;
			} else if(saTemp[i].equals("10490000")) { //마이플래티늄
				cardGubun = "M";
				break;
			} else if(saTemp[i].equals("10480000")) { //여성플래티늄
				cardGubun = "W";
				break;
			} else {
				cardGubun = "F";
			}
		}

		return cardGubun;
	}

	//===================================================================
	// Home 구분
	//===================================================================
    public String getHomeGubun() throws Exception {

		// Same scan as getPlatinumGubun, with default "N". The first of the three listed codes
		// found in collection order decides the result.
		String cardGubun = "N";
		if(this.m_gdsCd == null) return cardGubun;

		String[] saTemp = m_gdsCd.split(";");
		for(int i=0, n=saTemp.length; i<n; i++) {
			if(saTemp[i].equals("10470000")) { //Home Mile+ 회원구분값
				cardGubun = "N";
				break;
			} else if(saTemp[i].equals("10220008")) { //칼로이체
				cardGubun = "J";
				break;
			} else if(saTemp[i].equals("10200008")) { //MileageNoRenewal
				cardGubun = "O";
				break;
			}else {
				cardGubun = "N";
			}
		}

		return cardGubun;
	}

	//===================================================================
	// , 또는 . 들어간 금액인지 체크
	//===================================================================
    private String checkType(String v01) {
    	// A value that already contains a comma or a dot is taken as formatted and returned
    	// unchanged. For example, "12,345" is kept, while "12345" goes to OscfUtil.getMoneyType.
    	if(v01.indexOf(",") > -1 || v01.indexOf(".") > -1) {
    		return v01;
    	} else {
    		return OscfUtil.getMoneyType(v01);
    	}
    }

	//===================================================================
	// DB Close
	//===================================================================
    public void close(){
    	// Nulls m_sbUseList as well, so the instance cannot be reused for getUseList afterwards.
    	try	{
		    if (this.m_conn != null) this.m_conn.close();
	    	this.m_sbUseList = null;
		} catch(SQLException e){
			e.printStackTrace();
		} finally {
			try {
				// The finally block tries to close again, ignores any error, and always clears the
				// reference.
				if (this.m_conn != null) this.m_conn.close();
			} catch(Exception e) {
			} finally {
			    this.m_conn          = null;
			}
		}
    }

	//===================================================================
	// Trace
	//===================================================================
    public void setTrace(String isTrace) {
    	// Accepts "true", "on" or "y" in any case. Any other value leaves the flag as it is, and
    	// null throws.
    	if(isTrace.equalsIgnoreCase("true") ||
			 isTrace.equalsIgnoreCase("on") ||
			 isTrace.equalsIgnoreCase("y")){
			this.m_bTrace = true;
		}
    }


	//=====================================================================
	public static void main(String[] args) {

		// Sample run that loads record formats and prints the cancellation HTML for one bill.
		String jdbcdriver = "oracle.jdbc.OracleDriver";
    	String jdbcurl    = "jdbc:oracle:thin:@203.0.113.10:1521:event";
    	String jdbcuser   = "db_user";
    	String jdbcpass   = "db_password";

    	//그룹회원 플레티늄
    	String seq        = "1266555925296001";
    	String stasno     = "000000003"	;
    	String mbrid      = "P000";
    	String engbillyn  = "K";
    	String resultHtml = null;

       try {
	        // init loads these record codes, and the needed formats are then fetched from the
	        // manager by name.
	        String[] saSentenceCode = new String[] {"FIOSCF", "FIOSXF", "FIOSMF", "FIOSDF", "FIOSYF"}; // 전문코드

	        SentenceFormatManager sfm = new SentenceFormatManager(jdbcdriver,jdbcurl,jdbcuser,jdbcpass,"");
	        sfm.init(saSentenceCode);

	        //고객마스터정보
	        SentenceFormat sfOSCF = sfm.getSentenceFormat("2FIOSCF");
	        //담당자정보
	        SentenceFormat sfOSXF = sfm.getSentenceFormat("2FIOSXF");
	        //회원이용정보
	        SentenceFormat sfOSDF = sfm.getSentenceFormat("2FIOSDF");
	        //카드취소정보
	        SentenceFormat sfOSOF = sfm.getSentenceFormat("2FIOSYF");

	        // A separate connection from the format manager's. This instance is not closed before
	        // main ends.
	        KEBBillMakeUseList kebUseList = new KEBBillMakeUseList(jdbcdriver, jdbcurl, jdbcuser, jdbcpass, "");

			//이미지 경로 설정
	        kebUseList.setImgUrl("http://img.example/mail/eBill");

	        // Only the cancellation list is exercised, so the usage-list state and its getters
	        // stay at their defaults.
	        resultHtml =  kebUseList.getCancleUseList(seq, stasno, sfOSOF);

	        System.out.println(resultHtml);


        } catch (Exception ex) {
        	ex.printStackTrace();
    	}
    }

}
