package com.dianping.nvtunnelkit.exception;

/**
 * A received package announces a body larger than the tunnel accepts.
 */
public class DataSizeLimitException extends Exception {

  public DataSizeLimitException(String message, long size) {
    super(message + ", size: " + size);
  }
}
