// Stand-in (stubs/) for the device-id SDK's result callback, outside code that can't be had.
package com.d.a;

/**
 * Stand-in for the device-id SDK's result callback (the SDK can't be had): code 1001 carries an
 * id, any other code a failure.
 */
public interface a {
    void a(int code, String value);
}
