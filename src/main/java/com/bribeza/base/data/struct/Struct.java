/*
 * Stores field values as lists keyed by field id, so one-value and repeated fields share one
 * storage: set replaces a list and add appends to it. A bean fills a struct through the put and
 * add methods and reads it back through the getters, and a nested bean becomes a nested struct
 * through encode. readJson fills a struct from a response object using the declared fields.
 * toBytes and fromBytes move every stored value to and from the byte form, where the declarations
 * play no part.
 */
package com.bribeza.base.data.struct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed field container a bean writes itself into and reads itself from. Values are keyed by the
 * bean's field ids; a repeated field keeps its entries in the order they were added.
 * <p>
 * Text form (response bodies, see {@link #readJson}): a JSON object keyed by the names given to
 * addField/addStructField; a repeated field is an array of objects, a nested field one object.
 * <p>
 * Byte form ({@link #toBytes}, big-endian): int typeId, int entry count, then per entry
 * int field id, byte kind and the value: 1 int32, 2 int64, 3 boolean byte, 4 float64,
 * 5 UTF-8 text, 6 raw bytes, 7 nested struct (5 to 7 prefixed by an int32 length).
 */
public final class Struct {
    /** Label of a field that may repeat (1 optional and 2 required hold one value). */
    private static final int LABEL_REPEATED = 3;
    /**
     * Field types readJson understands; a field declared with any other type makes toScalar return
     * null, so any value present for it makes readJson fail.
     */
    private static final int TYPE_INT = 4;
    private static final int TYPE_LONG = 9;
    private static final int TYPE_STRING = 12;
    private static final int TYPE_DOUBLE = 14;

    /**
     * Kind bytes fromBytes reads back by value; changing one would make bytes stored earlier
     * decode wrongly or be refused.
     */
    private static final byte KIND_INT = 1;
    private static final byte KIND_LONG = 2;
    private static final byte KIND_BOOLEAN = 3;
    private static final byte KIND_DOUBLE = 4;
    private static final byte KIND_STRING = 5;
    private static final byte KIND_BYTES = 6;
    private static final byte KIND_STRUCT = 7;

    public final int typeId;

    /**
     * Declared fields in declaration order; only readJson reads them.
     */
    private final ArrayList<Field> fields = new ArrayList<Field>();
    /**
     * No list is ever empty, because set drops the key for null and add creates a list with its
     * first value; the key order is the entry order toBytes writes.
     */
    private final LinkedHashMap<Integer, ArrayList<Object>> values = new LinkedHashMap<Integer, ArrayList<Object>>();

    /**
     * A scalar field carries a type and no template; a struct field carries a template and type 0.
     */
    private static final class Field {
        final int id;
        final String name;
        final int label;
        final int type;
        final StructRecord template;

        Field(int id, String name, int label, int type, StructRecord template) {
            this.id = id;
            this.name = name;
            this.label = label;
            this.type = type;
            this.template = template;
        }
    }

    /**
     * The name only labels the struct in the bean's code; the typeId travels with the bytes.
     */
    public Struct(String name, int typeId) {
        this.typeId = typeId;
    }

    /**
     * Declarations only steer readJson; the puts and the byte form take any id, declared or not.
     */
    public final void addField(int id, String name, int label, int type) {
        fields.add(new Field(id, name, label, type, null));
    }

    /**
     * readJson makes one fresh struct from the template's createStruct for each nested object.
     */
    public final void addStructField(int id, String name, int label, StructRecord template) {
        fields.add(new Field(id, name, label, 0, template));
    }

    /**
     * A record holds a single struct, so no other struct follows it.
     */
    public final Struct next() {
        return null;
    }

    // ---- writers: a null value leaves the field out ----

    public final void putString(int id, String name, String value) {
        set(id, value);
    }

    /**
     * A put replaces every entry the id held, so putting into a repeated field leaves just this
     * one value.
     */
    public final void putInt(int id, String name, int value) {
        set(id, Integer.valueOf(value));
    }

    public final void putLong(int id, String name, long value) {
        set(id, Long.valueOf(value));
    }

    public final void putBoolean(int id, String name, boolean value) {
        set(id, Boolean.valueOf(value));
    }

    public final void putDouble(int id, String name, double value) {
        set(id, Double.valueOf(value));
    }

    public final void putByteString(int id, String name, ByteString value) {
        set(id, value);
    }

    /**
     * The bean is turned into a nested struct right away, through its own createStruct and
     * serializeTo.
     */
    public final void putStruct(int id, String name, StructRecord value) {
        set(id, value == null ? null : encode(value));
    }

    /**
     * Appends one entry to a repeated field.
     */
    public final void addStruct(int id, StructRecord value) {
        // A null bean adds nothing, so getCount stays as it was.
        if (value != null) {
            add(id, encode(value));
        }
    }

    // ---- readers: a missing field gives null, 0 or false ----

    public final String getString(int id) {
        // Any stored kind turns into text: a ByteString through its UTF-8 decoding, a number or
        // boolean through toString.
        Object v = value(id, 0);
        return v == null ? null : v.toString();
    }

    public final int getInt(int id) {
        // Numbers narrow to int, so a stored long 5000000000 reads as 705032704; text such as "12"
        // is not parsed and gives 0.
        Object v = value(id, 0);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public final long getLong(int id) {
        Object v = value(id, 0);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public final double getDouble(int id) {
        Object v = value(id, 0);
        return v instanceof Number ? ((Number) v).doubleValue() : 0d;
    }

    public final boolean getBoolean(int id) {
        // Only a stored Boolean true counts; a missing field or any other kind reads as false.
        return Boolean.TRUE.equals(value(id, 0));
    }

    public final ByteString getByteString(int id) {
        Object v = value(id, 0);
        // Text stored with putString comes back as its UTF-8 bytes.
        if (v == null || v instanceof ByteString) {
            return (ByteString) v;
        }
        return ByteString.fromString(v.toString());
    }

    public final StructRecord getStruct(int id, StructRecord template) {
        return getStruct(id, 0, template);
    }

    /**
     * Reads entry {@code index} of field {@code id} into the template and returns it, or null when
     * the entry is missing or the template refuses it.
     */
    public final StructRecord getStruct(int id, int index, StructRecord template) {
        Object v = value(id, index);
        // The template is asked only when the entry is a struct. The bean returned is the template
        // itself, so reading several entries into one template leaves it holding the last.
        if (v instanceof Struct && template.parseFrom((Struct) v)) {
            return template;
        }
        return null;
    }

    public final int getCount(int id) {
        ArrayList<Object> list = values.get(id);
        return list == null ? 0 : list.size();
    }

    private Object value(int id, int index) {
        ArrayList<Object> list = values.get(id);
        // A negative or too large index reads as missing rather than throwing.
        return (list == null || index < 0 || index >= list.size()) ? null : list.get(index);
    }

    private void set(int id, Object value) {
        // Removing first, rather than replacing the list, moves the id to the end of the key
        // order, so toBytes writes a re-set field last.
        values.remove(id);
        if (value != null) {
            add(id, value);
        }
    }

    private void add(int id, Object value) {
        ArrayList<Object> list = values.get(id);
        if (list == null) {
            list = new ArrayList<Object>();
            values.put(id, list);
        }
        list.add(value);
    }

    private static Struct encode(StructRecord bean) {
        Struct struct = bean.createStruct();
        bean.serializeTo(struct);
        return struct;
    }

    // ---- text form ----

    /**
     * Fills the declared fields from a JSON object. Keys that no field declares are skipped, and
     * so are missing or null values. Returns false when a value has the wrong shape for its field
     * (an object where text is expected, text that is no number for a number field, ...).
     */
    public final boolean readJson(JSONObject json) {
        // Fields are read in declaration order, and the first bad value stops the read, with the
        // fields before it already set.
        for (Field field : fields) {
            // opt gives null for an absent key, while a JSON null arrives as JSONObject.NULL; both
            // leave the field untouched.
            Object v = json.opt(field.name);
            if (v == null || v == JSONObject.NULL) {
                continue;
            }
            if (field.template == null) {
                Object scalar = toScalar(field.type, v);
                if (scalar == null) {
                    return false;
                }
                set(field.id, scalar);
            } else if (field.label == LABEL_REPEATED) {
                // A repeated struct field needs an array whose every element reads cleanly as an
                // object; its entries are appended after any the field already holds.
                if (!(v instanceof JSONArray)) {
                    return false;
                }
                JSONArray array = (JSONArray) v;
                for (int i = 0; i < array.length(); i++) {
                    Struct nested = readNested(field.template, array.opt(i));
                    if (nested == null) {
                        return false;
                    }
                    add(field.id, nested);
                }
            } else {
                // A one-value struct field takes the object itself; readNested refuses an array
                // here.
                Struct nested = readNested(field.template, v);
                if (nested == null) {
                    return false;
                }
                set(field.id, nested);
            }
        }
        return true;
    }

    private static Struct readNested(StructRecord template, Object v) {
        if (!(v instanceof JSONObject)) {
            return null;
        }
        // Each nested object gets a struct of its own, so entries of a repeated field never share
        // storage.
        Struct nested = template.createStruct();
        return nested.readJson((JSONObject) v) ? nested : null;
    }

    private static Object toScalar(int type, Object v) {
        // An object or array never fits a scalar, whatever the type.
        if (v instanceof JSONObject || v instanceof JSONArray) {
            return null;
        }
        try {
            switch (type) {
                case TYPE_STRING:
                    // Any other scalar, a number or boolean too, is kept as its text: 12 becomes
                    // "12".
                    return v.toString();
                case TYPE_INT:
                    // Numbers narrow as Number does (3.9 gives 3). Text is trimmed and parsed, so
                    // " 42 " gives 42, while "4x" throws and the value is refused.
                    return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
                case TYPE_LONG:
                    return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
                case TYPE_DOUBLE:
                    return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- byte form ----

    final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // in-memory streams do not fail
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private void write(DataOutputStream out) throws IOException {
        // The header needs the total entry count before any entry, so the lists are summed first.
        int count = 0;
        for (ArrayList<Object> list : values.values()) {
            count += list.size();
        }
        // Example: typeId 0x10000005 holding int 7 at field 1 gives 17 bytes: 10 00 00 05, 00 00
        // 00 01, 00 00 00 01, 01, 00 00 00 07.
        out.writeInt(typeId);
        out.writeInt(count);
        for (Map.Entry<Integer, ArrayList<Object>> entry : values.entrySet()) {
            for (Object v : entry.getValue()) {
                // Every entry of a repeated field carries its own id, which lets fromBytes rebuild
                // the list by appending.
                out.writeInt(entry.getKey());
                if (v instanceof Integer) {
                    out.writeByte(KIND_INT);
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte(KIND_LONG);
                    out.writeLong((Long) v);
                } else if (v instanceof Boolean) {
                    out.writeByte(KIND_BOOLEAN);
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Double) {
                    out.writeByte(KIND_DOUBLE);
                    out.writeDouble((Double) v);
                } else if (v instanceof String) {
                    out.writeByte(KIND_STRING);
                    // The length prefix counts UTF-8 bytes, not characters: "é" is written with
                    // length 2.
                    writeBlock(out, ((String) v).getBytes(StandardCharsets.UTF_8));
                } else if (v instanceof ByteString) {
                    out.writeByte(KIND_BYTES);
                    writeBlock(out, ((ByteString) v).toBytes());
                } else {
                    // Anything not matched above can only be a nested Struct, since set and add
                    // receive nothing else; it goes out with its own header inside a length block.
                    out.writeByte(KIND_STRUCT);
                    writeBlock(out, ((Struct) v).toBytes());
                }
            }
        }
    }

    private static void writeBlock(DataOutputStream out, byte[] block) throws IOException {
        out.writeInt(block.length);
        out.write(block);
    }

    /**
     * Decodes what toBytes wrote; null when the bytes are cut short, carry an unknown kind or
     * have bytes left over.
     */
    static Struct fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Only the typeId is stored, so a decoded struct has an empty name and no field
            // declarations.
            Struct struct = new Struct("", in.readInt());
            // A count of zero or below reads no entries, and the check at the end then refuses any
            // entry bytes left over.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                byte kind = in.readByte();
                Object v;
                switch (kind) {
                    case KIND_INT:
                        v = in.readInt();
                        break;
                    case KIND_LONG:
                        v = in.readLong();
                        break;
                    case KIND_BOOLEAN:
                        // Any non-zero byte reads as true.
                        v = in.readBoolean();
                        break;
                    case KIND_DOUBLE:
                        v = in.readDouble();
                        break;
                    case KIND_STRING:
                        v = new String(readBlock(in), StandardCharsets.UTF_8);
                        break;
                    case KIND_BYTES:
                        v = ByteString.fromBytes(readBlock(in));
                        break;
                    case KIND_STRUCT:
                        // A nested struct is decoded from its block alone, so its leftover check
                        // covers just that block, and a bad nested struct refuses the whole input.
                        v = fromBytes(readBlock(in));
                        if (v == null) {
                            return null;
                        }
                        break;
                    default:
                        return null;
                }
                // Entries with the same id are appended in the order read, which restores a
                // repeated field.
                struct.add(id, v);
            }
            // ByteArrayInputStream reports exactly the bytes left, so trailing bytes refuse the
            // input.
            return in.available() == 0 ? struct : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Checking against the bytes left before allocating keeps a corrupt length from asking for
        // a huge array; a block cut short throws, and fromBytes then returns null.
        if (length < 0 || length > in.available()) {
            throw new IOException("bad block length " + length);
        }
        byte[] block = new byte[length];
        in.readFully(block);
        return block;
    }
}
