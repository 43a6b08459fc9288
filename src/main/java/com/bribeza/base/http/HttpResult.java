/*
 * Mutable outcome of one request, filled by HttpHelper.fetchWithRedirects.
 */
package com.bribeza.base.http;

public final class HttpResult {

    public HttpApi connection = null;

    public int responseCode = -1;

    public int resultCode = 0;

    public String errorMessage = "";

}
