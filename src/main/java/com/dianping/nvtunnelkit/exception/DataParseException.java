package com.dianping.nvtunnelkit.exception;

/**
 * Received bytes that do not form a valid package.
 */
public class DataParseException extends Exception {

  public DataParseException(String message) {
    super(message);
  }
}
