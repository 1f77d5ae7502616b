/*
 * Incremental decoder for TN frames that keeps its progress in fields between calls, so each
 * instance follows one connection's byte stream. When idle, it reads single command bytes: 0 is a
 * ping passed to the connection, 255 starts a frame, and any other value throws
 * DataParseException. It then fills an 8-byte header followed by the content buffer. A TNPackage
 * is added to out only once the whole frame is in. A partial read returns with the state kept, so
 * the next call resumes where it stopped.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvtunnelkit.decode.DataReader;
import com.dianping.nvtunnelkit.decode.RPackageDecode;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.nio.ByteBuffer;
import java.util.List;

public class TNPackageDecode implements RPackageDecode {

  private final static String TAG = LogTagUtils.logTag("TNPackageDecode");
  private ByteBuffer mCommandBuffer;
  private final ByteBuffer mHeadBuffer;

  private TNPackage mPackage;
  private boolean mStartParseHeader;
  private boolean mStartParseContent;
  private long mStartParseTime;
  private int mCount;
  private TNTunnelConnection mTNTunnelConnection;

  public TNPackageDecode(TNTunnelConnection connection) {
    mCommandBuffer = ByteBuffer.allocate(1);
    mHeadBuffer = ByteBuffer.allocate(8);
    mTNTunnelConnection = connection;
  }

  @Override
  public void decode(DataReader reader, List<RPackage> out) throws Throwable {
    if (!mStartParseHeader && !mStartParseContent) {
      //COMMAND
      mCommandBuffer.clear();
      // Consecutive pings are all consumed in one call. A read of 0 leaves the decoder idle, and
      // the header step below is then skipped.
      while (reader.read(mCommandBuffer) > 0) {
        mCommandBuffer.flip();
        int b = mCommandBuffer.get() & 0xFF;
        if (b == 0) {
          mTNTunnelConnection.processPing();
          mCommandBuffer.clear();
        } else if (b == 255) {
          mCount = 0;
          mStartParseHeader = true;//Start HEAD
          mStartParseTime = System.currentTimeMillis();
          mHeadBuffer.clear();
          break;
        } else {
          throw new DataParseException(String.format("parse data is not start 0 or 255! d: %s.", b));
        }
      }
    }

    boolean packageReady = false;

    // Counts decode calls spent on the current frame. It is reset when a 255 arrives and is used
    // only in the log line.
    mCount += 1;
    if (mStartParseHeader) {
      reader.read(mHeadBuffer);

      if (!mHeadBuffer.hasRemaining()) {
        //做协议解析
        mStartParseHeader = false;
        mHeadBuffer.flip();
        mPackage = new TNPackage();
        mPackage.setConnection(mTNTunnelConnection);
        mPackage.setVersion(mHeadBuffer.get());
        mPackage.setDeviceType(mHeadBuffer.get());
        mPackage.setFlag(mHeadBuffer.get());
        mPackage.setSecure(mHeadBuffer.get());
        // ByteBuffer reads big-endian, so header bytes 00 00 01 00 give a length of 256.
        mPackage.setContentLength(mHeadBuffer.getInt());

        // A length of zero or less completes the frame at once, with no content buffer.
        if (mPackage.contentLength() <= 0) {
          Logger.shark(TAG, "parse data -> content length < 0.");
          packageReady = true;
        } else {
          mStartParseContent = true;
        }
      } else {
        Logger.shark(TAG, "parse data -> wait header.");
      }
    }

    if (mStartParseContent) {
      ByteBuffer content = mPackage.data();
      reader.read(content);
      // When the buffer is full but smaller than the declared length, it is enlarged and read into
      // again. For a length of 40000 it grows from 16384 to 32768 and then to 40000. A read
      // returning 0 or less stops growth until the next call.
      while (!content.hasRemaining() && content.capacity() < mPackage.contentLength()) {
        content = expandContent(content, mPackage.contentLength());
        mPackage._internalSetData(content);
        if (reader.read(content) <= 0) {
          break;
        }
      }
      // Capacity only reaches contentLength, so a full buffer here means the whole body has
      // arrived. The flip prepares it for reading.
      if (!content.hasRemaining()) {
        content.flip();
        mStartParseContent = false;
        packageReady = true;
      } else {
        Logger.shark(TAG, "parse data -> wait content.");
      }
    }

    if (packageReady) {
      final long endParseTime = System.currentTimeMillis();
      out.add(mPackage);
      Logger.sharkOrDebug(TAG, String.format("parse data -> buffer count: %s, time: %s ms.", mCount,
              (endParseTime - mStartParseTime)), endParseTime - mStartParseTime > 10);
    }
  }

  private static ByteBuffer expandContent(ByteBuffer content, int contentLength) {
    // Doubling is done in long to avoid int overflow and is capped at contentLength.
    int capacity = (int) Math.min((long) content.capacity() * 2, contentLength);
    ByteBuffer expanded = ByteBuffer.allocate(capacity);
    // The flip exposes the bytes read so far for copying. The new buffer is left positioned after
    // them, ready for the next read.
    content.flip();
    expanded.put(content);
    return expanded;
  }
}
