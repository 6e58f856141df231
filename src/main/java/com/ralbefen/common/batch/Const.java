/*
 * Holds one-letter code strings labelled link, open, stay, success and failure, as shared
 * constants.
 */
package com.ralbefen.common.batch;

public class Const {

    /** 링크 */
    public static final String LINK = "L";
    /** 오픈 */
    public static final String OPEN = "O";
    /** 체류 */
    public static final String DURATION = "D";
    /** 성공 */
    public static final String SUCCESS = "S";
    /** 실패 */
    public static final String FAIL = "F";
}
