package com.dianping.nvtunnelkit.decode;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Byte source a decoder pulls from; a negative result means the connection closed.
 */
public interface DataReader {

  /**
   * @return number of bytes read, < 0 when the connection is closed
   */
  int read(ByteBuffer buffer) throws IOException;
}
