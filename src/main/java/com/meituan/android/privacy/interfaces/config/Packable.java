package com.meituan.android.privacy.interfaces.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A config value that writes itself to bytes and reads itself back (the stored config).
 */
public interface Packable {

    void toBytes(DataOutput out, ByteBuffer buf) throws IOException;

    void fromBytes(DataInput in, ByteBuffer buf) throws IOException;
}
