// Stand-in (stubs/) for the WA stats SDK's upload outcome, outside code that can't be had.
package com.wa.base.wa.upload;

/**
 * Stand-in for the WA stats SDK's upload outcome (the SDK can't be had), filled by the app's
 * sender.
 */
public final class UploadResult {
    public int requestLength;
    public int statusCode;
    public byte[] body;
    public Exception error;
}
