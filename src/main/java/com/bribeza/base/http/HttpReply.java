package com.bribeza.base.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reply half of HttpApi. In HttpConnection, getStatusCode is the call that sends the request.
 * 简化和统一http对象：响应部分
 */
public interface HttpReply extends Releasable {

    int getStatusCode() throws IOException;

    /**
     * fetchWithRedirects starts at index 0 and stops at the first null name.
     */
    String getHeaderName(int n);

    /**
     * The value of the header getHeaderName(n) names.
     */
    String getHeaderValue(int n);

	public String getHeader(String field) throws IOException;

    short getErrorCode();

    InputStream getContent();

	public void close();
	
}
