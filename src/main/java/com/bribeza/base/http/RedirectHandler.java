/*
 * Resolves redirect targets for HttpClient and writes each one into the owning HttpConnection's
 * url, so getUrl reports where the request finally went. It reads the location header, encodes
 * illegal characters, resolves relative targets against the current request, and rejects circular
 * redirects when the client parameters forbid them.
 */
package com.bribeza.base.http;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.client.RedirectLocations;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class RedirectHandler extends DefaultRedirectHandler{
	  final HttpConnection connection;
RedirectHandler(HttpConnection connection) {
   this.connection = connection;
 }

 public final URI getLocationURI(final HttpResponse response, final HttpContext context) 
     throws ProtocolException {
     	
   // get the location header to find out where to redirect to
   Header locationHeader = response.getFirstHeader("location");
   if (locationHeader == null) {
     // got a redirect response, but no location header
    throw new ProtocolException("Received redirect response " + response.getStatusLine()
            + " but no location header");
   }
   String location = locationHeader.getValue();
    URI uri;
    // On a syntax error the tail from the failing index is encoded, leaving % and the listed
    // reserved characters untouched so existing escapes and URL structure survive. A second
    // failure becomes a ProtocolException.
    try {
      uri=new URI(location);
    }catch(URISyntaxException e){
      try{
        String urlEncoded = Uri.encode(location.substring(e.getIndex(),location.length()),"%@#$&+:?=;,/");
        urlEncoded = location.substring(0,e.getIndex())+ urlEncoded;
        uri = new URI(urlEncoded);
      }catch(URISyntaxException e2){
        throw new ProtocolException("Invalid redirect URI: " + location, e2);
      }
    }
   HttpParams params = response.getParams();
   
     if (!uri.isAbsolute()) {
         if (params.isParameterTrue(ClientPNames.REJECT_RELATIVE_REDIRECT)) {
           throw new ProtocolException("Relative redirect location '" 
                  + uri + "' not allowed");
         }
         // Adjust location URI
         HttpHost target = (HttpHost) context.getAttribute(
                 ExecutionContext.HTTP_TARGET_HOST);
         HttpRequest request = (HttpRequest) context.getAttribute(
                 ExecutionContext.HTTP_REQUEST);

         try {
           if (!uri.isAbsolute()) {
               // The request line may hold only a path, so it is rewritten onto the target host
               // before resolving.
               String uriPath = request.getRequestLine().getUri();
               URI requestURI;
               try {
                 requestURI = new URI(uriPath);
               }catch(URISyntaxException e){
                 String urlEncoded = Uri.encode(uriPath.substring(e.getIndex(),uriPath.length()),"%@#$&+:?=;,/");
                 urlEncoded = uriPath.substring(0,e.getIndex())+ urlEncoded;
                 requestURI = new URI(urlEncoded);
               }
               URI noFragment = URIUtils.rewriteURI(requestURI, target, true);
               uri = URIUtils.resolve(noFragment, uri);
           }
         } catch (URISyntaxException ex) {
             throw new ProtocolException(ex.getMessage(), ex);
         }
     }

     // Visited targets are stored in the context, so a repeat across hops of one execution is
     // caught.
     if (params.isParameterFalse(ClientPNames.ALLOW_CIRCULAR_REDIRECTS)) {
       RedirectLocations redirectLocations = (RedirectLocations) context.getAttribute(
           HttpClientContext.REDIRECT_LOCATIONS); 
       if (redirectLocations == null) {
           redirectLocations = new RedirectLocations();
           context.setAttribute(HttpClientContext.REDIRECT_LOCATIONS, redirectLocations);
       }
       URI redirectURI;
       // The fragment is stripped before comparing, so targets that differ only in fragment count
       // as the same.
       if (uri.getFragment() != null) {
           try {
             //if URI has a fragment, just remove it before comparison
             HttpHost target = new HttpHost(
                    uri.getHost(), 
                    uri.getPort(), 
                    uri.getScheme());
             redirectURI = URIUtils.rewriteURI(uri, target, true);
           } catch (URISyntaxException ex) {
            throw new ProtocolException(ex.getMessage(), ex);
           }
       } else {
          //URL has no fragment
         redirectURI = uri;
       }
       if (redirectLocations.contains(redirectURI)) {
         throw new CircularRedirectException(
                "Circular redirect to '" + redirectURI + "'");
       } else {
         redirectLocations.add(redirectURI);
       }
     }
     // Updated before HttpClient follows the redirect, so url holds the target even if the
     // follow-up request fails.
     connection.url=uri.toString();
     return uri;
   }}
