/*
 * Raw bytes plus a label, printed as one section of the pre-crash log.
 */
package com.bribeza.base.crash;

public final class CrashBufferEntry {
    byte[] data;
    String label;
}
