package com.dianping.archive;

import java.io.ByteArrayOutputStream;

/** Test helper: the archive bytes of an object, as a server sends them. */
public class ArchiveBytes {
    public static byte[] of(DPObject object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        object.writeTo(out);
        return out.toByteArray();
    }
}
