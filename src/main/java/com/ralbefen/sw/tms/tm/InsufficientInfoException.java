package com.ralbefen.sw.tms.tm;

/**
 * 정보 부족 Exception<br>
 * 
 *
 */
public class InsufficientInfoException extends Exception {

    /**
     * 기본생성자
     */
    public InsufficientInfoException() {
    }

    /**
     * 생성자
     * 
     * @param _sMsg 메시지
     */
    public InsufficientInfoException(String _sMsg) {
        super(_sMsg);
        // Clears only the local parameter; the message is already stored by super.
        _sMsg = null;
    }

}
