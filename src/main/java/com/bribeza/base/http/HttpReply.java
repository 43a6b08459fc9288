package com.bribeza.base.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reply half of HttpApi. In HttpConnection, getStatusCode2 is the call that sends the request.
 */
public interface HttpReply {
	
	public int getStatusCode2() throws IOException;
	public String getHeader(String field) throws IOException;
	public String getHeaderName(int n) ;
	public short getFlags();
	public InputStream getContent2() throws IOException;
	public void close();
	
}
