/*
 * Checked exception for a duplicate key, created with or without a message passed to Exception.
 */
package com.ralbefen.sw.tms.tm;

public class DuplicateKeyException extends Exception {

    /**
     * 기본생성자
     */
    public DuplicateKeyException() {
    }

    /**
     * 생성자
     * @param _sMsg 예외내용
     */
    public DuplicateKeyException(String _sMsg) {
        super(_sMsg);
        _sMsg = null;
    }
}
