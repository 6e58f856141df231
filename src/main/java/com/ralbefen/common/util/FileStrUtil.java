package com.ralbefen.common.util;

import java.io.File;

public class FileStrUtil {

    /**
     * 파일이름+확장자 만 리턴
     *
     * @param strFile File Name
     * @return 디렉토리명을 제외한 File명 리턴
     */
    public static final String getNameExt(String strFile) {
        return strFile.substring(getNameIndex(strFile));
    }

    /**
     * 파일이름만 리턴
     *
     * @param strFile File Name
     * @return 디렉토리명과 확장자를 제외한 File명 리턴
     */
    public static final String getName(String strFile) {
        int iName = getNameIndex(strFile);
        int iExt = getExtIndex(strFile);
        return strFile.substring(iName, iExt);
    }

    /**
     * 파일이름의 위치 Index 리턴
     *
     * @param strFile
     * @return 문자열에서 파일이름의 시작 위치
     */
    public static final int getNameIndex(String strFile) {
        // Finds the index just after the last '/' or '\', or 0 when there is none. For
        // "c:/temp/abc.txt" this is 8.
        int len = strFile.length();
        int pos = 0;
        int i;
        for (i = strFile.length() - 1; i >= 0; i--) {
            if (strFile.charAt(i) == '\\' || strFile.charAt(i) == '/') {
                pos = i + 1;
                break;
            }
        }
        // 이름이 점으로만 이루어진 경우 처리
        for (i = pos; i < len; i++) {
            if (strFile.charAt(i) != '.')
                break;
        }
        return (len == i) ? i : pos;
    }

    /**
     * 확장자 만 리턴
     *
     * @param strFile
     * @return 문자열에서 확장자 리턴
     */
    public static final String getExt(String strFile) {
        return strFile.substring(getExtIndex(strFile));
    }

    /**
     * 확장자 위치 Index 리턴
     *
     * @param strFile
     * @return 문자열에서 확장자 시작 위치
     */
    public static final int getExtIndex(String strFile) {
        int sp = getNameIndex(strFile);
        // The last '.' at or after the name start begins the extension. With none the length is
        // returned and getExt gives "". "b.tar.gz" splits into name "b.tar" and extension ".gz".
        // For ".profile" the whole name counts as extension and the name is empty.
        for (int i = strFile.length() - 1; i >= sp; i--) {
            if (strFile.charAt(i) == '\\' || strFile.charAt(i) == '/')
                return strFile.length();
            if (strFile.charAt(i) == '.')
                return i;
        }
        return strFile.length();
    }

    /**
     * 마지막에 나오는 Separator('/' 또는 '\') 까지 문자열을 리턴
     *
     * @param strFile
     * @return 마지막 Separator(Directory구분자)를 포함한 문자열
     * <br><code>
     * c:/temp/pbuctemp/abc.txt<br>or<br>
     * c:\temp\pbuctemp\abc.txt<br>
     * --> 리턴값: c:/temp/pbuctemp/ (Unix Style)<br>
     * 또는&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;c:\temp\pbuctemp\ (DOS Style)</code>
     */
    public static final String getLastSeparator(String strFile) {
        // The result keeps the trailing separator: "c:/temp/abc.txt" gives "c:/temp/".
        return strFile.substring(0, getLastSeparatorIndex(strFile));
    }

    /**
     * 마지막에 나오는 Separator('/' 또는 '\') 다음 위치 Index 리턴
     *
     * @param strFile
     * @return 마지막 Separator(Directory구분자) 다음 위치의 Index
     */
    public static final int getLastSeparatorIndex(String strFile) {
        int sp = getNameIndex(strFile);
        int retVal = sp;
        for (int i = strFile.length() - 1; i >= sp; i--) {
            if (strFile.charAt(i) == '\\' || strFile.charAt(i) == '/') {
                retVal = i;
                break;
            }
        }
        return retVal;
    }

    /**
     * 디렉토리 만 리턴<br>
     * 맨 끝에 디렉토리 구분자 (Separator)를 포함한다.
     *
     * @param strFile
     * @return 디렉토리 만 리턴
     */
    public static final String getDirectory(String strFile) {
        return strFile.substring(0, getNameIndex(strFile));
    }

    /**
     * 디렉토리 문자열 마지막에 File.separator(운영체제에 따라 '/' 또는 '\')를 붙여준다.
     *
     * @param strDir 디렉토리 문자열
     * @return 마지막에 File.separator 가 붙은 디렉토리 문자열
     */
    public static final String toDirString(String strDir) {
        String str = StrUtil.toEmptyString(strDir);
        // Empty input stays empty, so prefixing a file name keeps a relative path instead of
        // starting at the root. A trailing ':' is left as is, so "c:" gets no separator.
        if (!(str.endsWith("\\") || str.endsWith("/") || "".equals(str) || str.endsWith(":"))) {
            str += File.separator;
        }
        return str;
    }

    public static void main(String[] args) {
        // "C:\CA_LIC" has no dot, so Ext is empty and Name equals NameExt, "CA_LIC".
        String[] arr = { "C:\\CA_LIC" };

        for (int i = 0; i < arr.length; i++) {
            String s = arr[i];
            System.out.println("** Src [" + arr[i] + "] ****");
            System.out.println("Directory: " + getDirectory(s));
            System.out.println("NameExt: " + getNameExt(s));
            System.out.println("Name: " + getName(s));
            System.out.println("Ext: " + getExt(s));
        }
    }
}
