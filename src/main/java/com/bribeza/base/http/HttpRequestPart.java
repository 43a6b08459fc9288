/*
 * Declares the request side of an HTTP connection: its url, the headers to set and read back, the
 * method, and the stream the body is written to.
 */
package com.bribeza.base.http;

import java.io.OutputStream;

/**
 * Request-building half of HttpApi.
 * 简化和统一http对象：请求部分
 */
public interface HttpRequestPart extends Releasable {

    /**
     * fetchWithRedirects sets all headers before setMethod and getOutputStream.
     */
    void setHeader(String key, String value);

    String getUrl();

    String getRequestHeader(String key);

    void setMethod(String method);

    OutputStream getOutputStream();

}
