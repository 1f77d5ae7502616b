package com.dianping.archive;

import java.nio.charset.StandardCharsets;

/**
 * Reads the archive form of mapi answers. Every value starts with a one-byte tag; numbers are
 * big-endian:
 * <pre>
 *   'O' u16 typeHash member* 'Z'   object; a member is 'M' u16 nameHash value
 *   'A' u16 count value*           array
 *   'I' int32   'L' int64   'D' float64   'T' true   'F' false
 *   'S' u16 byteLength utf8        string
 *   'N'                            null
 * </pre>
 * Type and member hashes are the 16-bit hash of the class or member name: the upper and lower
 * halves of String.hashCode() xor'ed together.
 */
public class Unarchiver {
    static final int OBJECT = 'O';
    static final int MEMBER = 'M';
    static final int END = 'Z';
    static final int ARRAY = 'A';
    static final int INT = 'I';
    static final int LONG = 'L';
    static final int DOUBLE = 'D';
    static final int TRUE = 'T';
    static final int FALSE = 'F';
    static final int STRING = 'S';
    static final int NULL = 'N';

    private final byte[] data;
    int pos;

    public Unarchiver(byte[] data) {
        this.data = data;
    }

    public static int hash16(String name) {
        int h = name.hashCode();
        return (h >>> 16) ^ (h & 0xFFFF);
    }

    /**
     * The next member's name hash, or 0 at the end of the object (the end mark is consumed).
     */
    public int readMemberHash16() throws ArchiveException {
        int tag = readTag();
        if (tag == END) {
            return 0;
        }
        if (tag != MEMBER) {
            throw new ArchiveException("member expected, got tag " + tag + " at " + (pos - 1));
        }
        return readU16();
    }

    public int readInt() throws ArchiveException {
        expect(INT);
        return (int) readBytes(4);
    }

    public String readString() throws ArchiveException {
        int tag = readTag();
        if (tag == NULL) {
            return null;
        }
        if (tag != STRING) {
            throw new ArchiveException("string expected, got tag " + tag + " at " + (pos - 1));
        }
        int len = readU16();
        need(len);
        String s = new String(data, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    /**
     * An archived object made by the factory for its type. An object of a type the factory
     * doesn't know is skipped and read as null.
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        int tag = readTag();
        if (tag == NULL) {
            return null;
        }
        if (tag != OBJECT) {
            throw new ArchiveException("object expected, got tag " + tag + " at " + (pos - 1));
        }
        int type = readU16();
        T instance = factory.createInstance(type);
        if (instance instanceof Decoding) {
            ((Decoding) instance).decode(this);
        } else {
            skipMembers();
        }
        return instance;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        int tag = readTag();
        if (tag == NULL) {
            return null;
        }
        if (tag != ARRAY) {
            throw new ArchiveException("array expected, got tag " + tag + " at " + (pos - 1));
        }
        int count = readU16();
        T[] array = factory.createArray(count);
        for (int i = 0; i < count; i++) {
            array[i] = readObject(factory);
        }
        return array;
    }

    /**
     * A whole answer: a DPObject, or a DPObject[] for an archived array.
     */
    public Object readAnyObject() throws ArchiveException {
        need(1);
        if ((data[pos] & 0xff) == ARRAY) {
            return readArray(DPObject.DECODER);
        }
        return readObject(DPObject.DECODER);
    }

    /**
     * Skips one value of any kind, as a model does with a member it doesn't know.
     */
    public void skipAnyObject() throws ArchiveException {
        int tag = readTag();
        switch (tag) {
            case NULL:
            case TRUE:
            case FALSE:
                break;
            case INT:
                skip(4);
                break;
            case LONG:
            case DOUBLE:
                skip(8);
                break;
            case STRING:
                skip(readU16());
                break;
            case ARRAY: {
                int count = readU16();
                for (int i = 0; i < count; i++) {
                    skipAnyObject();
                }
                break;
            }
            case OBJECT:
                readU16();
                skipMembers();
                break;
            default:
                throw new ArchiveException("unknown tag " + tag + " at " + (pos - 1));
        }
    }

    void skipMembers() throws ArchiveException {
        while (readMemberHash16() > 0) {
            skipAnyObject();
        }
    }

    byte[] data() {
        return data;
    }

    private void expect(int tag) throws ArchiveException {
        int t = readTag();
        if (t != tag) {
            throw new ArchiveException("tag " + (char) tag + " expected, got " + t + " at " + (pos - 1));
        }
    }

    private int readTag() throws ArchiveException {
        need(1);
        return data[pos++] & 0xff;
    }

    private int readU16() throws ArchiveException {
        return (int) readBytes(2);
    }

    private long readBytes(int n) throws ArchiveException {
        need(n);
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (data[pos++] & 0xff);
        }
        return v;
    }

    private void skip(int n) throws ArchiveException {
        need(n);
        pos += n;
    }

    private void need(int n) throws ArchiveException {
        if (data == null || pos + n > data.length) {
            throw new ArchiveException("archive ends early at " + pos);
        }
    }
}
