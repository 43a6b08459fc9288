/*
 * Wraps one Apache HttpClient request-response exchange behind HttpApi. Callers set the url,
 * method, headers and an in-memory body, then call getStatusCode, which builds the GET or POST,
 * picks a proxy from NetworkUtils, runs the request and caches the response. The header getters
 * and getContent then read that cached response, and getErrorCode reports how the exchange ended.
 * RedirectHandler gets this instance and writes each redirect target back into url. close()
 * releases the request, response and streams, and may also shut down the client's connection
 * manager, depending on connectionMode.
 */
package com.bribeza.base.http;

import com.bribeza.base.util.IoUtils;
import com.bribeza.base.util.ParsedUrl;
import com.bribeza.base.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import lombok.SneakyThrows;

/**
 * HttpApi backed by Apache HttpClient. Each instance owns one DefaultHttpClient, and close()
 * discards it. The request is only built on the first getStatusCode call, so headers set before
 * that are queued in pendingHeaders.
 */
public final class HttpConnection implements HttpApi {
	/**
	 * Shared by all instances; once enough closes have been counted, close() sweeps expired
	 * connections of each client stored here.
	 */
	private static final Hashtable clientPool = new Hashtable(4);
	/**
	 * Static and unsynchronized, so it counts closes across all instances together.
	 */
	private static int closeCounter = 0;
	private static int bufferSize = 8192;
	private static int maxBufferSize = 16384;
	/**
	 * Decides whether HttpClient repeats a failed request. There is at most one retry, since
	 * executionCount 2 already refuses. A missing response is retried and a TLS handshake failure
	 * is not; any other failure is retried only when the request encloses no entity, such as a
	 * GET.
	 */
	static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		public final boolean retryRequest(IOException exception,
				int executionCount, HttpContext context) {

			if (executionCount >= 2)
				return false;

			if (exception instanceof NoHttpResponseException) {
				return true;
			}

			if (exception instanceof SSLHandshakeException) {
				return false;
			}

			// True when the request carries no entity, so repeating it cannot send a body twice.
			boolean sent = !(context
					.getAttribute(ExecutionContext.HTTP_REQUEST) instanceof HttpEntityEnclosingRequest);
			if (sent)
				return true;

			return false;
		}
	};
	// Output
	private Header[] responseHeaders;
	private InputStream responseStream;
	/**
	 * Result code read through getErrorCode: 0 success, -1 timeout, -2 no response, -3 redirect
	 * status, -4 other unexpected status, -5 no response object, -127 any other failure.
	 */
	private short errorCode = 0;
	String url;

	private DefaultHttpClient httpClient;
	private HttpEntity responseEntity;

	private Hashtable pendingHeaders;
	private ParsedUrl urlInfo;
	/**
	 * Values 0 and 2 make close() shut down this client's connection manager; other values only
	 * count closes. Value 2 also stops getContent from caching the stream.
	 */
	private byte connectionMode = 0x00;
	private ByteArrayOutputStream requestBody;
	private HttpRequestBase request;
	private HttpResponse response;
	private String method = "GET";

	public HttpConnection() {
		httpClient = new DefaultHttpClient();
		BasicHttpParams httpParams = (BasicHttpParams) httpClient.getParams();

		// Connect and read timeouts are both 30 seconds; a timeout comes out of getStatusCode as
		// errorCode -1.
		HttpConnectionParams.setSocketBufferSize(httpParams, bufferSize);
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		httpClient.setParams(httpParams);

		// The handler holds this instance so it can update url on each redirect.
		httpClient.setRedirectHandler(new RedirectHandler(this));
	}

	/**
	 * Names match without regard to case, and the first match wins. Before any response exists, or
	 * when nothing matches, the result is null.
	 */
	public final String getHeader(String name) throws IOException {
		if (name == null)
			throw new IOException();

		if (responseHeaders != null) {
			int len = responseHeaders.length;
			for (int i = 0; i < len; i++) {
				if (name.equalsIgnoreCase(responseHeaders[i].getName()))
					return responseHeaders[i].getValue();
			}
		}

		
		return null;
	}

	/**
	 * An index past the end gives null, so callers can walk the headers until the first null name.
	 */
	public final String getHeaderName(int nth) {
		if (responseHeaders != null && nth < responseHeaders.length)
			return responseHeaders[nth].getName();
		return null;
	}

	public final String getHeaderValue(int nth) {
		if (responseHeaders != null && nth < responseHeaders.length)
			return responseHeaders[nth].getValue();
		return null;
	}

	/**
	 * Before getStatusCode builds the request, this reads the queued value; afterwards it joins
	 * every value of that header with "; ".
	 */
	public final String getRequestHeader(String key) {
		if (request != null) {
			Header[] hearders = request.getHeaders(key);
			if (request != null) {
				StringBuilder buffer = new StringBuilder();
				for (Header header : hearders) {
					buffer.append(header.getValue()).append(';').append(' ');
				}
				// Drops the trailing "; " left by the loop: values a and b build "a; b; ", which
				// becomes "a; b".
				int count = buffer.length();
				if (count >= 2) {
					buffer.delete(count - 2, count);
				}
				String value = buffer.toString();
				return value.trim();
			}
		} else if ((pendingHeaders != null)) {
			return (String) pendingHeaders.get(key);
		}
		return null;
	}

	/**
	 * Only the first call sends anything; later calls return the cached status without touching
	 * the network.
	 */
	public final int getStatusCode() throws IOException {
		try {
			if (response != null) {
				return response.getStatusLine().getStatusCode();
			}

			if (httpClient == null) {
				throw new IOException();
			}

			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				try {
					String urlEncoded = encodeIllegalChars(
							url.substring(e.getIndex(), url.length()));
					urlEncoded = url.substring(0, e.getIndex()) + urlEncoded;
					uri = new URI(urlEncoded);
				} catch (URISyntaxException e2) {
				}

			}

			// The method name is matched without regard to case.
			if (this.method.equalsIgnoreCase("get")) {
				request = new HttpGet(uri);
			} else if (this.method.equalsIgnoreCase("post")) {
				request = new HttpPost(uri);
			}

			// Queued headers are copied onto the request and the queue is dropped, so later
			// setHeader calls go straight to the request object.
			if (pendingHeaders != null && pendingHeaders.size() > 0) {
				Hashtable table = pendingHeaders;
				Enumeration e = table.keys();
				String key;
				while (e.hasMoreElements()) {
					key = (String) e.nextElement();
					request.setHeader(key, (String) table.get(key));

				}
				pendingHeaders = null;
			}

			// The body is attached by casting the request to HttpPost, so writing a body needs
			// method post.
			if (requestBody != null) {
				ByteArrayEntity entity = new ByteArrayEntity(
						requestBody.toByteArray());
				((HttpPost) request).setEntity(entity);
			}

			String shceme = request.getURI().getScheme();
			String hostName = request.getURI().getHost();
			int port = request.getURI().getPort();
			// An https URL with no explicit port gets 443.
			if (port < 0 && "https".equals(shceme))
				port = 443;
			HttpHost host = new HttpHost(hostName, port, shceme);

			boolean wapProxy = NetworkUtils.getNetworkType() == 3;
			String proxyIp = NetworkUtils.getProxyHost();
			int proxyPort = NetworkUtils.getProxyPort();

			// The proxy is set only on a wap-type network with a known proxy host. Otherwise it is
			// cleared, so a value left by an earlier call on this client does not carry over.
			if (wapProxy && proxyIp != null && proxyIp.length() > 0) {
				HttpHost proxy = new HttpHost(proxyIp, proxyPort);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, null);
			}
			
			// A NullPointerException from the first execute gets exactly one more attempt; a
			// second one reaches the outer catch and becomes -127.
			try {
				response = httpClient.execute(host, request);
			} catch (NullPointerException e) {
				response = httpClient.execute(host, request);
			}

			int resp;

			if (response != null) {
				responseEntity = response.getEntity();

				// The entity stream is wrapped and kept, so getContent normally returns this
				// buffered stream.
				if (responseEntity != null)
					responseStream = new BufferedInputStream(responseEntity
							.getContent());
				responseHeaders = response.getAllHeaders();
				resp = response.getStatusLine().getStatusCode();
				
				// Only 200 and 206 count as success. Any other status is still returned: 302 sets
				// -3, and 404 sets -4.
				if (resp != HttpStatus.SC_OK && resp != HttpStatus.SC_PARTIAL_CONTENT){
					// -3: redirect status, -4: any other unexpected status
					if (resp >= HttpStatus.SC_MULTIPLE_CHOICES && resp <= HttpStatus.SC_TEMPORARY_REDIRECT){
   					 errorCode=-3;
   					 }
   					 else
   					 errorCode=-4;

					 return resp;
				}

				 errorCode=0;
			} else {
				// -1 is returned as a status value, and errorCode -5 tells it apart.
				resp = -1;
				errorCode = -5;
			}
			return resp;
		} catch (Exception e) {
			// Timeouts from connecting, from reading or from waiting for a pooled connection all
			// become -1.
			if (e instanceof NoHttpResponseException) {
				errorCode = -2;
			} else if (e instanceof ConnectTimeoutException
					|| e instanceof SocketTimeoutException
					|| e instanceof ConnectionPoolTimeoutException) {
				errorCode = -1;
			} else {
				errorCode = -127;
			}
			// Only the message survives, so callers must use getErrorCode to learn the kind of
			// failure.
			throw new IOException(e.getMessage());
		} finally {
			// Runs on every call, cached ones included; by then the body has already been copied
			// into the entity.
			IoUtils.closeOutputStream(requestBody);
		}
	}

	/**
	 * Keeps printable ASCII except the listed characters, turns a space into %20, and
	 * percent-encodes everything else as ISO-8859-1; for example, "{" becomes "%7B".
	 */
	private static String encodeIllegalChars(String s) throws IOException {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}[]".indexOf(c) < 0) {
				sb.append(c);
			} else {
				sb.append(URLEncoder.encode(String.valueOf(c), "ISO-8859-1"));
			}
		}
		return sb.toString();
	}

	public final String getUrl() {
		return url;
	}

	public final void setMethod(String httpMethod) {
		method = httpMethod;
	}

	/**
	 * An empty key or value is ignored without any error.
	 */
	public final void setHeader(String key, String value) {
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value))
			return;

		if (request != null)
			request.setHeader(key, value);
		else {
			if (pendingHeaders == null) {
				pendingHeaders = new Hashtable();
			}
			pendingHeaders.put(key, value);
		}

	}

	public final short getErrorCode() {
		return errorCode;
	}

	/**
	 * Each release step is guarded so that one failure does not stop the rest; errors from abort
	 * and consumeContent are swallowed.
	 */
	public final void close() {
		try {
			if (this.request != null) {
				this.request.abort();
			}
		} catch (Exception e) {

		} finally {
			this.request = null;
		}
		try {
			if (response != null) {
				this.response.getEntity().consumeContent();
			}
		} catch (Exception e) {

		} finally {
			this.response = null;
		}
		if (pendingHeaders != null) {
			pendingHeaders.clear();
			pendingHeaders = null;
		}
		IoUtils.closeOutputStream(requestBody);
		IoUtils.closeInputStream(responseStream);
		requestBody = null;
		responseStream = null;

		// Modes 0 and 2 shut down this client's connections. Other modes keep them and only sweep
		// the pool now and then.
		if (connectionMode == 0 || connectionMode == 2) {
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {}

		} else {
			closeCounter++;

			// On the 201st counted close, the counter resets and expired connections are closed on
			// every pooled client.
			if (closeCounter > 200) {
				closeCounter = 0;
				Enumeration e = clientPool.elements();
				if (e != null) {
					while (e.hasMoreElements()) {
						((DefaultHttpClient) e.nextElement())
								.getConnectionManager()
								.closeExpiredConnections();
					}
				}

			}
		}
		// With no client left, a later getStatusCode without a cached response throws.
		httpClient = null;
	}

	/**
	 * Rethrows the IOException from the entity's getContent without declaring it.
	 */
	@SneakyThrows
	public final InputStream getContent() {
		// When no stream is stored yet, mode 2 hands out a fresh, uncached entity stream on each
		// call; other modes store the first one for reuse.
		if (responseStream == null && response != null) {
			if (connectionMode == 2) {
				return response.getEntity().getContent();
			} else {
				responseStream = response.getEntity().getContent();
			}
		}
		return responseStream;
	}

	/**
	 * The body is held in memory and only sent by getStatusCode.
	 */
	public final OutputStream getOutputStream() {
		// Created lazily; repeated calls return the same buffer, so writes accumulate.
		if (requestBody == null) {
			requestBody = new ByteArrayOutputStream();
		}
		return requestBody;
	}

	/**
	 * Must be called before getStatusCode. RedirectHandler overwrites url with each redirect
	 * target.
	 */
	public final void setUrl(String url) {
		this.url = url;
		// The parsed form is kept in urlInfo, while getStatusCode parses url by itself.
		urlInfo = new ParsedUrl(url);
	}
}
