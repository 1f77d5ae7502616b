/*
 * Keeps process-wide running totals of socket bytes written and read. Updates are synchronized so
 * increments are not lost, and they ignore zero or negative sizes. The getters read the volatile
 * fields without locking.
 */
package com.dianping.nvtunnelkit.utils;

public class SocketTrafficStatistics {

  private static volatile long writeBytesSize;

  private static volatile long readBytesSize;

  public  static long getWriteBytesSize() {
    return writeBytesSize;
  }

  public static long getReadBytesSize() {
    return readBytesSize;
  }

  public static synchronized void updateWriteBytesSize(int size) {
    if (size > 0) {
      writeBytesSize += size;
    }
  }

  public static synchronized void updateReadBytesSize(int size) {
    if (size > 0) {
      readBytesSize += size;
    }
  }
}
