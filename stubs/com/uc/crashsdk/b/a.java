// Stand-in (stubs/) for the crash SDK's crash counter kinds, outside code that can't be had.
package com.uc.crashsdk.b;

/**
 * Stand-in for the crash SDK's crash counter kinds (the SDK can't be had).
 */
public enum a {
    ExceptionTimes, FGExceptionTimes, JavaFGTimes, JavaBGTimes, NativeFGTimes, NativeBGTimes,
    SignalCaughtTimes, HandleOKTimes, AllSignalCaughtTimes
}
