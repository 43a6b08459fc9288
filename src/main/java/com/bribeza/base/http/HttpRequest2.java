package com.bribeza.base.http;

import java.io.OutputStream;

/**
 * Request-building half of HttpApi.
 * 简化和统一http对象：请求部分
 */
public interface HttpRequest2 extends Releasable {

    /**
     * fetchWithRedirects sets all headers before setMethod and getOutputStream.
     */
    void setHeader(String key, String value);

    String getUrl();

    String getHeader2(String key);

    void setMethod(String method);

    OutputStream getOutputStream();

}
