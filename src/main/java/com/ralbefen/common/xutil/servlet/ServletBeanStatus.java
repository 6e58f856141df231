package com.ralbefen.common.xutil.servlet;

/**
 * <code>ServletBeanStatus</code>는 ServletBeanBuilder가 사용하는 ServletBeanBuilder의 수행 결과를 리턴하기 위하여 사용하는 class
 */
public class ServletBeanStatus {
	public static int ERROR=0;
	public static int SUCCESS=1;
	
	/*
	 * 결과 값을 의미함
	 */
	private int status;
	
	/*
	 * 결과 메세지를 ResultMessage로 봄
	 */
	private String message;
	
	/*
	 * status가 ERROR일 경우에는 해당 Exception이 있어야 함
	 * Builder의 결과 값으로 Exception정보를 갖도록 함
	 */
	private Exception ex;
	
	public void setStatus(int _status){
		status = _status;
	}
	public int getStatus(){
		return status;
	}
	
	public void setException(Exception e){
		ex = e;
	}
	public Exception getException(){
		return ex;
	}
	
	public void setMessage(String msg){
		message = msg;
	}
	public String getMessage(){
		return message;
	}
}
