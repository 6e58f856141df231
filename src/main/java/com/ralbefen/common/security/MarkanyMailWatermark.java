package com.ralbefen.common.security;

import com.markany.fps.maprestreambase64;

import java.util.Properties;

/**
 * Adds a watermark to a mail body through maprestreambase64, using the server address and port
 * loaded by setAdditionalConfig.
 */
public class MarkanyMailWatermark implements MailSecurity {
	/**
	 * These are static, so every instance shares them and the last setAdditionalConfig call wins.
	 * encode reads them without holding the lock.
	 */
	static String strHtmlIp = null;
	static int iHtmlPort = 0;
	static String strResultFilePath = null;
	String encode = "UTF-8";
	
	public String encode(String msg, String uniqueKey, String printCount) throws Exception {

	     maprestreambase64 maprestream = new maprestreambase64();

	     /*-----------------------------------0.Condition Setting---------------------------------------------------------------------------*/
	     int iCellBlockCount        = 16;                         //셀 그룹의 집합 개수 (한 사용자가 사용할 List 개수)
	     int iCellBlockRow          = 1;                          //셀 그룹의 집합 간의 간격
		 				              
	     String strFunctionGubun          = "MA";                     //출력 스트림 구분 (MA, MP, MO, MS, MH)

	     String strScope                  = "4";                      //워터마크 DLL 동작 설정 (1:로그, 2:워터마크, 3:암호화, 4:전부 다)
	     String strWidthHeight            = "1";                      //가로/세로 길이정보 설정 (0: default, 0이외값: px단위 가로 Size설정)

	     // Values are joined with '^'; with uniqueKey "K1" this gives "16^1^0^0^K1".
	     String strFolder                 = iCellBlockCount + "^" + iCellBlockRow + "^" + 0 + "^" + 0 + "^" + uniqueKey; //메타데이터 생성 시 사용되는 정보(로그)설정
	     String strErrorFilePath          = "";         //오류정보 텍스트 파일의 경로
	     String strPrintCount             = printCount;                 //프린트 출력 회수 설정(0:무한대)

	     String strWmImagePath            = "MarkAnyWaterMark.bmp"; //워터마크 이미지 경로
	     String strWmPosStartX            = "160";                  //첫번째(플랜) 좌표 X (0:랜던)
	     String strWmPosStartY            = "250";                  //첫번째(플랜) 좌표 Y
	     String strWmPosEndX              = "0";                    //마지막(플랜) 좌표 X (0:첫번째좌표가 거꾸로 생성)
	     String strWmPosEndY              = "260";                  //마지막(플랜) 좌표 Y
	     String strWmKey                  = "0";                    //워터마크 중복이미지 삭제 기능(비트 전처리 DLL없이 동작)

	     /*-----------------------------------1. Stream Creating------------------------------------------------------------------------------*/
	     String str2dPosLajerX            = "100";                   //2차원 바코드 좌표 X (0:랜던)
	     String str2dPosLajerY            = "270";                   //2차원 바코드 좌표 Y
	     String str2dPosInkX              = "0";                     //2차원 바코드 좌표 X (0:랜던)
	     String str2dPosInkY              = "0";                     //2차원 바코드 좌표 Y

	     // The bytes use the configured charset (UTF-8 unless setEncoding changed it). The size
	     // passed on is a byte count, so a Korean syllable counts as 3 in UTF-8.
	     byte[] byteReadFileData          = msg.getBytes(encode);  //메일 데이터 읽기
	     
	     int     iHtmlFileSize          = byteReadFileData.length;

	     String strMaPrestreamReturn = new String(maprestream.strMaPrestreamWmByte(strHtmlIp, iHtmlPort, strFunctionGubun,  strScope,
	                                    strWidthHeight, strPrintCount, strFolder, byteReadFileData, iHtmlFileSize, strErrorFilePath, strWmImagePath,
										strWmPosStartX, strWmPosStartY, strWmPosEndX, strWmPosEndY, strWmKey,
										str2dPosLajerX, str2dPosLajerY, str2dPosInkX, str2dPosInkY));
		//반환값 앞의 헤더와 uniqueKey 부분을 제거
	    String     strAMetaData = new String(strMaPrestreamReturn.substring(5 + uniqueKey.length()));
		System.out.println("Markany encoding SUCCESS");
		return strAMetaData;
	}

	public synchronized void setAdditionalConfig(Properties prop) throws Exception {
		strHtmlIp = prop.getProperty("markany.ip");
		// A missing or non-numeric port throws NumberFormatException after the IP has already been
		// replaced, leaving the new IP with the old port.
		iHtmlPort = Integer.parseInt(prop.getProperty("markany.port"));
		strResultFilePath = prop.getProperty("markany.resultFilePath");
	}

	public void setEncoding(String encode) {
		this.encode = encode;
	}

	/**
	 * The two-argument form always sends a print count of "5".
	 */
	public String encode(String msg, String uniqueKey) throws Exception {
		return encode(msg,uniqueKey,new String("5"));
	}
}
