/*
 * Reads everything currently available from a DataReader and wraps it in one RPackage. The first
 * read of each call goes into the 16-byte buffer and later reads go into the 512-byte buffer, both
 * fields reused across calls. Each chunk is appended to a byte array that is reallocated to the
 * new total length. A negative read throws DataParseException. If no bytes arrived, the call logs
 * and adds nothing to out.
 */
package com.dianping.nvtunnelkit.decode;

import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.nio.ByteBuffer;
import java.util.List;

public class DefaultRPackageDecode implements RPackageDecode {

  private static final String TAG = LogTagUtils.logTag("DefaultRPackageDecode");
  private final ByteBuffer mPrevBuffer;
  private final ByteBuffer mBuffer;

  public DefaultRPackageDecode() {
    this(16, 512);
  }

  public DefaultRPackageDecode(int prevBufferSize, int buffer) {
    mPrevBuffer = ByteBuffer.allocate(prevBufferSize);
    mBuffer = ByteBuffer.allocate(buffer);
  }

  @Override
  public void decode(DataReader reader, List<RPackage> out) throws Throwable {
    final long startTime = System.currentTimeMillis();

    boolean prevFlag = true;
    byte[] data = null;
    while (true) {
      ByteBuffer buffer = prevFlag? mPrevBuffer:mBuffer;

      buffer.clear();
      int len = reader.read(buffer);
      if (len < 0) {
        //关闭连接
        throw new DataParseException(String.format("parse data -> socket err return %s and close.", len));
      }

      if (len > 0) {
        if (data == null) {
          data = new byte[len];
        } else {
          byte[] array = new byte[data.length + len];
          System.arraycopy(data, 0, array, 0, data.length);
          data = array;
        }

        System.arraycopy(buffer.array(), 0, data, data.length - len, len);
      }

      // A read that exactly fills the buffer means more may be waiting, so the loop reads again.
      // For example, 16 bytes fill the first buffer, then a 300-byte read into the 512-byte buffer
      // stops the loop with 316 bytes. A read of 0 also stops it.
      if (len < buffer.capacity()) {
        break;
      }

      prevFlag = false;
    }

    if (data == null) {
      Logger.shark(TAG, "parse data -> data is null.");
      return;
    }

    RPackage pack = new RPackage();
    pack._internalSetData(ByteBuffer.wrap(data));

    final long endTime = System.currentTimeMillis();

    Logger.sharkOrDebug(TAG, String.format("parse data -> socket time: %s ms.", (endTime - startTime)),
        endTime - startTime > 10);

    out.add(pack);
  }
}
