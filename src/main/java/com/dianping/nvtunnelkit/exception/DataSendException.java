/*
 * Unchecked exception that wraps another exception raised while sending data.
 */
package com.dianping.nvtunnelkit.exception;

public class DataSendException extends RuntimeException {

  public DataSendException(Exception e) {
    super(e);
  }
}
