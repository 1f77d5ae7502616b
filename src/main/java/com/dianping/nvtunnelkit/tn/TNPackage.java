/*
 * RPackage for the TN protocol. It carries a header of four bytes and an int content length, plus
 * the connection the package arrived on. The setters are package-private, so only code in the tn
 * package, such as the decoder, fills a package. Callers elsewhere only read it.
 */
package com.dianping.nvtunnelkit.tn;

import com.dianping.nvtunnelkit.kit.RPackage;

import java.nio.ByteBuffer;

public class TNPackage extends RPackage {

  private static final int INITIAL_CONTENT_CAPACITY = 16 * 1024;

  private TNTunnelConnection tnConnection;

  private final Header header = new Header();

  void setVersion(byte version) {
    header.version = version;
  }

  public byte version() {
    return header.version;
  }

  void setDeviceType(byte type) {
    header.deviceType = type;
  }

  public byte deviceType() {
    return header.deviceType;
  }

  void setFlag(byte flag) {
    header.flag = flag;
  }

  public byte flag() {
    return header.flag;
  }

  void setSecure(byte secure) {
    header.secure = secure;
  }

  public byte secure() {
    return header.secure;
  }

  void setContentLength(int length) {
    header.contentLength = length;

    // The first content buffer is min(length, 16 KiB). For example, a length of 40000 gives 16384
    // bytes, which the decoder grows later. A length of zero or less leaves the data unset.
    if (length > 0) {
      _internalSetData(ByteBuffer.allocate(Math.min(length, INITIAL_CONTENT_CAPACITY)));
    }
  }

  public int contentLength() {
    return header.contentLength;
  }

  void setConnection(TNTunnelConnection connection) {
    tnConnection = connection;
  }

  public TNTunnelConnection connection() {
    return tnConnection;
  }

  private static class Header {

    private byte version;
    private byte deviceType;
    private byte flag;
    private byte secure;
    private int contentLength;
  }

}
