/*
 * Wraps HttpApi connections so a request goes out with standard headers, follows redirects and is
 * retried with cookies carried over. fetchWithRedirects and retryWithCookies call each other: each
 * retry opens a fresh connection to the same or the redirected URL, copies the old response's
 * Set-Cookie values into a Cookie header, releases the old connection and runs the request again.
 * The resend, redirectTimes and cookieResend counters travel through every call and stop the
 * recursion. Outcomes come back as HttpResult, and on success its connection stays open for the
 * caller. isReachable probes fixed hosts through this path, while fetchText uses Apache HttpClient
 * directly for a single UTF-8 GET.
 */
package com.bribeza.base.http;

import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.IoUtils;
import com.bribeza.base.util.ParsedUrl;
import com.bribeza.base.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public final class HttpHelper {

    /**
     * 获取http连接。
     *
     * @param url 参数上传时的url
     * @return 可以进行http连接
     */
    public static HttpApi openConnection(String url) throws HttpConnectionException {

        try {

            // Any failure while creating or configuring the connection, including a bad url, is
            // wrapped with error type 2, which ErrorCodeMapper.mapTypeToCode later turns into a
            // result code.
            HttpConnection httpConnection = new HttpConnection();
            httpConnection.setUrl(url);
            return httpConnection;
        } catch (Exception e) {

            throw new HttpConnectionException(2, e);
        }
    }

    /**
     * 获取当前http连接返回报文的长度。
     *
     * @return -1 未知，否则返回数据长度
     */
    public static long getContentRangeLength(HttpApi connection) throws IOException {

        // Takes the total after the last '/', so "bytes 0-99/1000" gives 1000; a missing header or
        // a total such as "*" that Long.parseLong rejects leaves -1.
        final String s = "Content-Range";
        long length = -1;
        String contentRanger = connection.getHeader(s);
        if (null != contentRanger) {
            try {
                length = Long.parseLong(contentRanger
                        .substring(contentRanger.lastIndexOf('/') + 1).trim());
            } catch (Exception e) {
            }
        }
        return length;
    }

    /**
     * 获取请求返回的长度
     *
     * @return -1 未知，否则返回数据长度
     */
    public static long getContentLength(HttpApi connection) throws IOException {
        // The header value is only trimmed and parsed; an absent or non-numeric value yields -1
        // rather than an exception.
        final String s = "content-length";
        long length = -1;
        String contentLength = connection.getHeader(s);
        if (null != contentLength) {
            try {
                length = Long.parseLong(contentLength.trim());
            } catch (Exception e) {
            }
        }
        return length;
    }

    /**
     * 请求，并处理跳转。
     *
     * @param connection    当前http连接
     * @param resend        重发次数
     * @param redirectTimes 当前http连接重定向次数
     * @param cookieResend  cookie重发次数
     * @return http请求结果
     */
    public static HttpResult fetchWithRedirects(HttpApi connection,
                                                int resend, int redirectTimes, int cookieResend,
                                                String rangeHeader, String referrer, String method,
                                                byte[] body, String userAgent, int slotId) {
        // responseCode starts at -1 and resultCode at 0, so later steps can tell whether a status
        // was read and whether an error code has been set.
        HttpResult result = new HttpResult();
        // 出现异常重发时使用的计数
        int nextRedirectTimes = redirectTimes;
        int nextCookieResend = cookieResend;
        try {
            // 增加基本http请求头
            connection.setHeader("Accept", "*/*");
            if (StringUtils.isEmpty(userAgent)) {
                connection
                        .setHeader(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; U; Android 5.1; en; Nexus 5 Build/LMY471) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Yolo/2.0.0.0 Mobile Safari/534.30");
            } else {
                connection.setHeader("User-Agent", userAgent);
            }
            // The connection is asked to close after each response, since every retry opens a new
            // HttpApi instead of reusing this one.
            connection.setHeader("Connection", "close");
            if (null != referrer && referrer.trim().length() > 0) {
                String lurl = connection.getUrl().toString();
                boolean bSetReference = true;
                // The Referer is dropped only when the referrer is https and the URL being
                // requested is plain http; every other pairing sends the trimmed referrer.
                if (referrer.startsWith("https://")) { // https不允许发送referr
                    if (StringUtils.isNotEmpty(lurl)) {
                        if (lurl.startsWith("http://")) {
                            bSetReference = false;
                        }
                    }
                }
                if (bSetReference) {
                    connection.setHeader("Referer", referrer.trim());
                }
            }
            if (null != rangeHeader) {
                connection.setHeader("Range", rangeHeader);
            }
            connection.setMethod(method);
            // The body is written and its stream closed only for POST with a non-null body, and
            // this happens before the status is read below.
            if ("POST".equalsIgnoreCase(method) && null != body) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }

            try {
                result.responseCode = connection.getStatusCode();
            } catch (IOException e) {
                result.errorMessage = e.getMessage();
            } finally {
                // Runs whether or not reading the status threw, so resultCode always reflects the
                // connection's own error code at this point.
                result.resultCode = ErrorCodeMapper.mapShortToCode(connection
                        .getErrorCode());
            }

            // Every status from 300 to 307 is treated as a redirect.
            if (result.responseCode >= 300 && result.responseCode <= 307) {
                String location = connection.getHeader("Location");
                String lurl = connection.getUrl().trim();
                String locationUrl = null;
                // An empty Location makes locationUrl equal lurl, so the self-redirect check below
                // returns 602.
                if (StringUtils.isEmpty(location)) {
                    // 没有Location时视为重定向到自身
                    locationUrl = lurl;
                } else {
                    location = location.trim();
                    ParsedUrl currentUrl = new ParsedUrl(lurl);
                    // The Location value is resolved against the current URL, so a relative
                    // location such as "/next" keeps the current scheme and authority.
                    ParsedUrl redirectUrl = new ParsedUrl(currentUrl, location);
                    int capacity = (redirectUrl.scheme == null ? 0
                            : redirectUrl.scheme.length()) + 1;
                    if (redirectUrl.authority != null
                            && redirectUrl.authority.length() > 0) {
                        capacity += redirectUrl.authority.length() + 2;
                    }
                    if (redirectUrl.path != null) {
                        capacity += redirectUrl.path.length();
                    }
                    if (redirectUrl.query != null) {
                        capacity += redirectUrl.query.length() + 1;
                    }
                    if (redirectUrl.fragment != null) {
                        capacity += redirectUrl.fragment.length() + 1;
                    }
                    StringBuffer buffer = new StringBuffer(capacity);
                    if (redirectUrl.scheme != null) {
                        buffer.append(redirectUrl.scheme).append(":");
                    }
                    if (redirectUrl.authority != null
                            && redirectUrl.authority.length() > 0) {
                        buffer.append("//").append(redirectUrl.authority);
                    }
                    if (redirectUrl.path != null) {
                        // An empty path becomes "/", so a redirect to a bare authority still forms
                        // a full URL.
                        buffer.append(redirectUrl.path.length() == 0 ? "/"
                                : redirectUrl.path);
                    }
                    if (redirectUrl.query != null) {
                        buffer.append('?').append(redirectUrl.query);
                    }
                    if (redirectUrl.fragment != null) {
                        buffer.append("#").append(redirectUrl.fragment);
                    }
                    locationUrl = buffer.toString();
                }

                // 重定向到自身，处理死循环
                if (lurl.equals(locationUrl)) {
                    // 重定向到自身
                    result.resultCode = 602;
                    IoUtils.releaseQuietly(connection);
                    return result;
                }

                // 带cookie重新请求，最多5次
                nextRedirectTimes = redirectTimes + 1;
                // redirectTimes 0 to 4 retry, so there are at most five redirect retries and the
                // sixth redirect returns 601. The retry opens locationUrl.
                if (redirectTimes < 5) {
                    return retryWithCookies(connection, locationUrl, resend, nextRedirectTimes,
                            cookieResend, rangeHeader, referrer, method, body,
                            userAgent, slotId);
                }

                // 重定向次数过多
                result.resultCode = 601;
                IoUtils.releaseQuietly(connection);
                return result;
            }

            else if (result.responseCode == 200) {
                String contentType = connection.getHeader("Content-Type");
                // The WML check applies only when NetworkUtils reports network type 3 and the
                // content type contains text/vnd.wap.wml.
                if (NetworkUtils.getNetworkType() == 3
                        && contentType != null
                        && contentType.toLowerCase().indexOf(
                        "text/vnd.wap.wml") >= 0) {
                    // 返回wml页面，带cookie重新发送
                    nextCookieResend = cookieResend + 1;
                    // With cookieResend at 0 or 1 the request is retried with cookies; from 2 on
                    // it falls through and the WML response is returned as a success.
                    if (cookieResend < 2) {
                        return retryWithCookies(connection, resend,
                                redirectTimes, nextCookieResend, rangeHeader,
                                referrer, method, body, userAgent, slotId);
                    }
                }
                // 请求正常
                result.connection = connection;
                // On success the connection is handed back open; the caller owns it and must
                // release it, as isReachable does through result.connection.
                return result;

            } else if (result.responseCode == 206) {
                // 判断长度
                long rangeLength = HttpHelper.getContentRangeLength(connection);
                // A value of -1 (header missing or unparsable) or 0 is treated as an invalid
                // partial response and gives 603.
                if (rangeLength <= 0) {
                    // 范围断点续传不正确
                    result.resultCode = 603;
                    IoUtils.releaseQuietly(connection);
                    return result;
                } else {

                    // 请求正常
                    result.connection = connection;
                    return result;
                }
            }

            // 其它返回码作为错误码
            if (-1 != result.responseCode) {
                // 错误返回
                result.resultCode = result.responseCode;
            }

            // 带cookie重发，最多2次
            nextCookieResend = cookieResend + 1;
            // Any status not handled above, or a -1 status with the mapped connection error, gets
            // up to two cookie retries: cookieResend 0 and 1 retry, 2 returns the result.
            if (cookieResend < 2) {
                return retryWithCookies(connection, resend, redirectTimes,
                        nextCookieResend, rangeHeader, referrer, method, body,
                        userAgent, slotId);
            }

            IoUtils.releaseQuietly(connection);
            return result;

        } catch (Exception e) {
            // 异常时最多重试2次
            if (resend < 2) {
                // Exceptions from anywhere in the request get up to two fresh attempts (resend 0
                // and 1); resend 2 falls through to build the failure result.
                return retryWithCookies(connection, resend + 1,
                        nextRedirectTimes, nextCookieResend, rangeHeader,
                        referrer, method, body, userAgent, slotId);
            }

            IoUtils.releaseQuietly(connection);
            // A code already set from the connection is kept; only when resultCode is still 0 is
            // the exception's error type mapped, with -1 for any exception that is not an
            // HttpConnectionException.
            if (result.resultCode == 0) {
                // 映射错误码
                result.resultCode = ErrorCodeMapper
                        .mapTypeToCode(e instanceof HttpConnectionException
                                ? ((HttpConnectionException) e).getErrorType()
                                : -1);
            }

            return result;
        }

    }

    /**
     * http cookie处理。
     *
     * @param connection    当前http连接
     * @param resend        重发次数
     * @param redirectTimes 当前http连接重定向次数
     * @param cookieResend  cookie重发次数
     * @return http请求结果
     */
    private static HttpResult retryWithCookies(HttpApi connection,
                                               int resend, int redirectTimes, int cookieResend,
                                               String rangeHeader, String referrer, String method,
                                               byte[] body, String userAgent, int slotId) {
        // Retries the connection's current URL; the overload below does the work.
        return retryWithCookies(connection, connection.getUrl(), resend, redirectTimes,
                cookieResend, rangeHeader, referrer, method, body, userAgent, slotId);
    }

    /**
     * http cookie处理，请求指定的url。
     */
    private static HttpResult retryWithCookies(HttpApi connection, String url,
                                               int resend, int redirectTimes, int cookieResend,
                                               String rangeHeader, String referrer, String method,
                                               byte[] body, String userAgent, int slotId) {
        // Opens the given URL with the old response's cookies, releases the old connection and
        // runs fetchWithRedirects again. Recursion depth is bounded by the three counters.
        HttpResult innerResult = new HttpResult();
        // Stays null only if openConnection throws, which is how the caller below knows no retry
        // request can be made.
        HttpApi conn2 = null;
        try {

            // 重新打开http连接
            conn2 = openConnection(url);

            // 保存cookie
            StringBuffer cookies = new StringBuffer();
            try {
                // Header indexes start at 0, and the loop ends at the first null name.
                int index = 0;
                String key;
                // Headers are scanned by index on the old connection, so its response headers must
                // still be readable here, before it is released.
                while (null != (key = connection.getHeaderName(index))) {
                    if ("set-cookie".equalsIgnoreCase(key)) {
                        String value = connection.getHeaderValue(index);
                        // Only values with a name before '=' are kept; the text after the last ';'
                        // is cut, so "a=1; Path=/" contributes "a=1; ".
                        if (null != value && value.indexOf('=') > 0) {
                            int p = value.lastIndexOf(';');
                            String cookieTemp = -1 != p ? new String(value
                                    .substring(0, p)) : value;
                            cookies.append(cookieTemp).append(';')
                                    .append(' ');
                        }
                    }
                    index++;
                }

                if (cookies.length() > 0) {
                    conn2.setHeader("Cookie", cookies.toString());
                }

            } catch (Exception e) {
                // Errors while reading headers are rethrown as error type 3 so the handler below
                // maps them like a connection failure.
                throw new HttpConnectionException(3, e);
            }
        } catch (HttpConnectionException e2) {
            innerResult.errorMessage = e2.getMessage();
            innerResult.resultCode = ErrorCodeMapper
                    .mapTypeToCode(e2.getErrorType());
        }
        // The old connection is released on every path, after its cookies have been read and
        // before the new request starts.
        IoUtils.releaseQuietly(connection);
        // If opening failed, innerResult carries the mapped error; if only cookie copying failed,
        // conn2 is set, so the request still goes ahead without a Cookie header and innerResult is
        // dropped.
        if (null == conn2) {

            return innerResult;
        }

        // 使用新连接重新请求
        return fetchWithRedirects(conn2, resend, redirectTimes, cookieResend,
                rangeHeader, referrer, method, body, userAgent, slotId);

    }

    /**
     * 是否可以连接web。
     * <li>http://m.facebook.com。判断这个页面返回200，否则再检测下一个</li>
     * <li>http://m.google.com。</li>
     *
     * @param url 空则返回false。
     * @return 200返回true.
     */
    public static boolean isReachable(String url) {

        if (StringUtils.isEmpty(url)) {
            return false;
        }

        // The loop runs at most twice: the first host's non-200 switches url to the second host
        // and continues, and the second host returns true or false directly.
        while (true) {

            HttpResult result = new HttpResult();
            try {

                IoUtils.releaseQuietly(result.connection);
                HttpApi connection = openConnection(url);
                // Counters start at 0, so the probe gets the full redirect and retry allowance.
                result = fetchWithRedirects(
                        connection,
                        0,
                        0,
                        0,
                        null, // 不支持断点续传
                        "", // 去除referer
                        "GET",
                        null,
                        "Mozilla/5.0 (Linux; U; Android 5.1; en; Nexus 5 Build/LMY471) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Yolo/2.0.0.0 Mobile Safari/534.30",
                        0);

            } catch (Exception e) {
                ExceptionUtils.checkRuntimeCause(e);
                result.errorMessage = e.getMessage();
            } finally {
                // A request that never read a status reports its result code instead, so the
                // checks below compare an error code, which keeps such a probe from counting as
                // reachable.
                if (result.responseCode == -1) {
                    // 错误返回
                    result.responseCode = result.resultCode;
                }
                // Releases a successful connection left open by fetchWithRedirects, since the
                // probe only needs the status.
                IoUtils.releaseQuietly(result.connection);

                // The returns inside this finally also discard any exception from the try block.
                if ("http://m.facebook.com".equals(url)) {
                    if (result.responseCode == 200) {
                        // 网络成功返回
                        return true;
                    } else {
                        // 继续检测
                        url = "http://m.google.com";
                        continue;
                    }
                } else if ("http://m.google.com".equals(url)) {
                    if (result.responseCode == 200) {
                        // 网络成功返回
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            // Reached only for a url other than the two probe hosts, which gives false whatever
            // the status was.
            return false;

        }
    }

    /**
     * 同步下载文本内容。
     *
     * @param url           地址
     * @param socketTimeout 连接及读取超时
     *
     * @return 返回null则为取数据失败。
     */
    public static String fetchText(String url, final int socketTimeout) {
        String text = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            httpGet.setHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 5.1; en; Nexus 5 Build/LMY471) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Yolo/2.0.0.0 Mobile Safari/534.30");
            // Both the connect timeout and the read timeout take the same socketTimeout value, in
            // milliseconds as HttpClient expects.
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, socketTimeout);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, socketTimeout);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 reads the body; any other status leaves text null, as does any
            // Throwable below.
            if (HttpStatus.SC_OK == responseCode) {
                text = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }

        } catch (Throwable e) {
            ExceptionUtils.checkRuntimeCause(e);
        } finally {
            try {
                // Shutting down the connection manager frees the client's connections on every
                // path, since each call creates its own DefaultHttpClient.
                httpClient.getConnectionManager().shutdown();
            } catch (Throwable e) {
                ExceptionUtils.checkRuntimeCause(e);
            }
        }
        return text;
    }
}
