/*
 * Combines request setup and reply reading into one HTTP connection type.
 */
package com.bribeza.base.http;

public interface HttpApi extends HttpRequestPart , HttpReply {

}
