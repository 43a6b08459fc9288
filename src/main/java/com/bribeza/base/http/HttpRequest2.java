package com.bribeza.base.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request-building half of HttpApi.
 */
public interface HttpRequest2   {
	
	public void setMethod(String httpMethod);
	public void setHeader(String key,String value);
	public OutputStream getOutputStream() throws IOException;
	public String getUrl();
	public String getHeader2(String key);
		
}
