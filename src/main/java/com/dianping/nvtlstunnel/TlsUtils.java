/*
 * Classifies packages and errors as handshake traffic; as written, each check returns false.
 */
package com.dianping.nvtlstunnel;

public class TlsUtils {


    public static boolean isTlsHandshakeError(Throwable t) {
        return false;
    }

    public static boolean isTlsHandshakePackge(TlsSPackage block) {
    return false;
  }


  public static boolean isTlsHandshakePackge(TlsRPackage block) {
    return false;
  }


}
