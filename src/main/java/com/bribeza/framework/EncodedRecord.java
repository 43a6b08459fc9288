package com.bribeza.framework;

/**
 * Tag and payload that DataStore.read hands to StructRecord.onRecord.
 */
public final class EncodedRecord {

    public byte type = 0;
    public byte[] data = null;

    public EncodedRecord(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
