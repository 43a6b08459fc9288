/*
 * Checked exception that carries an integer failure kind; getMessage builds its text from that
 * kind rather than from the constructor message.
 */
package com.bribeza.base.http;

public final class HttpConnectionException extends Exception {

	private static final long serialVersionUID = 1792201851802077153L;

	public HttpConnectionException(){
		super("DownloadException");
		errorType = 2;
	}
	
	/**
	 * Field initializers run before constructor bodies, so the assignment in each constructor
	 * overrides this -1.
	 */
	private int errorType = -1;

	public HttpConnectionException(int type,Throwable e) { 
		super("HttpConnectionException", e);
		errorType = type;
	}
	
	public int getErrorType(){
		return errorType;
	}
	
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append("HttpConnectionException").append(" : ");
		
		// Any kind other than -1, 2 or 3 gives only the prefix.
		if(errorType == -1) {
			sb.append("Unknown");
		} else if (errorType == 2){
			sb.append("Create Connection Failed");
		} else if (errorType == 3){
			sb.append("sync Cookies Failed");
		}	
		return sb.toString();
	}
}
