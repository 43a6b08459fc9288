/*
 * Ties a bean to the store's record form. toBytes gets an empty struct from createStruct, lets
 * serializeTo fill it and encodes it; fromBytes and onRecord decode bytes into a struct and hand
 * it to parseFrom. Subclasses supply the abstract methods, and every record made here carries the
 * same tag.
 */
package com.bribeza.base.data.struct;

import com.bribeza.framework.EncodedRecord;

/**
 * A record that writes itself into a {@link Struct} and reads itself back: the form DataStore
 * stores (tag {@link #getType()}, bytes {@link #toBytes()}) and the base of every data bean.
 */
public abstract class StructRecord {
    /** Tag of records whose bytes are {@link Struct}'s byte form. */
    private static final byte STRUCT_RECORD = 1;

    /** Category of the type ids made by {@link #resolveTypeId}. */
    private static final int CATEGORY_RECORD = 1;

    /**
     * An empty struct with this bean's field definitions and type id.
     */
    protected abstract Struct createStruct();

    /**
     * Fills a struct made by createStruct; false makes toBytes give null.
     */
    protected abstract boolean serializeTo(Struct struct);

    protected abstract boolean parseFrom(Struct struct);

    /**
     * A new bean for the given type id, or null when this class does not make that type.
     */
    protected abstract StructRecord createInstance(int type);

    /**
     * Type id for a class from its fixed seed: the seed's low 28 bits, in category 1.
     */
    protected static int resolveTypeId(int seed) {
        // Example: seed 0x7ABCDEF0 keeps 0x0ABCDEF0 and gains category 1, giving 0x1ABCDEF0.
        return (CATEGORY_RECORD << 28) | (seed & 0x0FFFFFFF);
    }

    protected static int typeCategory(int typeId) {
        // The unsigned shift gives the top four bits as a category from 0 to 15, so 0x1ABCDEF0
        // gives 1.
        return typeId >>> 28;
    }

    public final byte getType() {
        return STRUCT_RECORD;
    }

    public final byte[] toBytes() {
        Struct struct = createStruct();
        return serializeTo(struct) ? struct.toBytes() : null;
    }

    /**
     * False, with the bean unchanged, when the bytes are not a struct.
     */
    public final boolean fromBytes(byte[] bytes) {
        Struct struct = Struct.fromBytes(bytes);
        return struct != null && parseFrom(struct);
    }

    /**
     * Reads a record DataStore found; a record of another tag is refused.
     */
    public final boolean onRecord(EncodedRecord record) {
        // The tag is checked before any decoding, so a record with another tag never reaches
        // parseFrom.
        return record.type == getType() && fromBytes(record.data);
    }
}
