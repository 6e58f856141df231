package com.ralbefen.sw.tms.tm;

/**
 * 올바르지 않은 형식에 대한 Exception<br>
 * 
 *
 */
public class InvalidFormatException extends RuntimeException {

    /**
     * 기본생성자
     */
    public InvalidFormatException() {
    }

    /**
     * 생성자
     * 
     * @param _msg 메시지
     */
    public InvalidFormatException(String _msg) {
        super(_msg);
        // Clears only the local parameter; the message is already stored by super.
        _msg = null;
    }
}
