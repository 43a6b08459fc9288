// Stand-in (stubs/) for the crash SDK's log kinds, outside code that can't be had.
package com.uc.crashsdk.api;

/**
 * Stand-in for the crash SDK's log kinds (the SDK can't be had): Java crash, native crash,
 * unexpected stop, none.
 */
public enum DataType {
    Java, Native, Unexp, None
}
