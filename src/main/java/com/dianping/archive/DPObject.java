package com.dianping.archive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A generic archived object: its type hash and its members still in archive form (see
 * Unarchiver), decoded into a model on demand.
 */
public class DPObject implements Decoding {

    public static final DecodingFactory<DPObject> DECODER = new DecodingFactory<DPObject>() {
        @Override
        public DPObject[] createArray(int size) {
            return new DPObject[size];
        }

        @Override
        public DPObject createInstance(int type) {
            return new DPObject(type, null);
        }
    };

    private final int type;
    /** Member entries followed by the end mark. */
    private byte[] members;

    public DPObject(String className) {
        this(Unarchiver.hash16(className), new byte[]{Unarchiver.END});
    }

    DPObject(int type, byte[] members) {
        this.type = type;
        this.members = members;
    }

    /**
     * Keeps the members of an archived object as they are.
     */
    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        int start = in.pos;
        in.skipMembers();
        members = Arrays.copyOfRange(in.data(), start, in.pos);
    }

    public <T> T decodeToObject(DecodingFactory<T> factory) throws ArchiveException {
        T instance = factory.createInstance(type);
        if (instance == null) {
            throw new ArchiveException("decoder does not know type " + type);
        }
        if (instance instanceof Decoding) {
            ((Decoding) instance).decode(new Unarchiver(members));
        }
        return instance;
    }

    public static <T> T[] decodeToObjectArray(DPObject[] array, DecodingFactory<T> factory) throws ArchiveException {
        T[] result = factory.createArray(array.length);
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? null : array[i].decodeToObject(factory);
        }
        return result;
    }

    /**
     * The member of that name read as an object; null when it is absent or not an object.
     */
    public DPObject getObject(String name) {
        try {
            Unarchiver in = member(name);
            return in == null ? null : in.readObject(DECODER);
        } catch (ArchiveException e) {
            return null;
        }
    }

    /**
     * The member of that name read as a string; null when it is absent or not a string.
     */
    public String getString(String name) {
        try {
            Unarchiver in = member(name);
            return in == null ? null : in.readString();
        } catch (ArchiveException e) {
            return null;
        }
    }

    /**
     * A reader placed at the value of the named member, or null when there is none.
     */
    private Unarchiver member(String name) throws ArchiveException {
        Unarchiver in = new Unarchiver(members);
        int wanted = Unarchiver.hash16(name);
        int hash;
        while ((hash = in.readMemberHash16()) > 0) {
            if (hash == wanted) {
                return in;
            }
            in.skipAnyObject();
        }
        return null;
    }

    public Editor edit() {
        return new Editor();
    }

    void writeTo(ByteArrayOutputStream out) {
        out.write(Unarchiver.OBJECT);
        writeU16(out, type);
        out.write(members, 0, members.length);
    }

    private static void writeU16(ByteArrayOutputStream out, int v) {
        out.write((v >> 8) & 0xff);
        out.write(v & 0xff);
    }

    /**
     * Adds members to a copy of the object; generate() makes the new DPObject.
     */
    public class Editor {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Editor() {
            out.write(members, 0, members.length - 1);
        }

        private void member(String name) {
            out.write(Unarchiver.MEMBER);
            writeU16(out, Unarchiver.hash16(name));
        }

        public Editor putInt(String name, int value) {
            member(name);
            out.write(Unarchiver.INT);
            for (int shift = 24; shift >= 0; shift -= 8) {
                out.write((value >> shift) & 0xff);
            }
            return this;
        }

        public Editor putString(String name, String value) {
            member(name);
            if (value == null) {
                out.write(Unarchiver.NULL);
            } else {
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                out.write(Unarchiver.STRING);
                writeU16(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
            return this;
        }

        public Editor putArray(String name, DPObject[] value) {
            member(name);
            if (value == null) {
                out.write(Unarchiver.NULL);
            } else {
                out.write(Unarchiver.ARRAY);
                writeU16(out, value.length);
                for (DPObject o : value) {
                    if (o == null) {
                        out.write(Unarchiver.NULL);
                    } else {
                        o.writeTo(out);
                    }
                }
            }
            return this;
        }

        public DPObject generate() {
            out.write(Unarchiver.END);
            return new DPObject(type, out.toByteArray());
        }
    }
}
