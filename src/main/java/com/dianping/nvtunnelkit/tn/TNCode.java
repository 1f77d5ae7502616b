/*
 * Integer result codes for the tunnel, all negative, grouped by the comments into ranges. Three
 * are written as sums: -150 for no connection, -151 for request timeout and -152 for a broken
 * connection.
 */
package com.dianping.nvtunnelkit.tn;

public class TNCode {

  // android sdk -1xx

  // broken err

  /**
   * 连接中断
   * */
  public static final int TUNNEL_CODE_BREAK = (-150-2);

  /**
   * 无连接
   * */
  public static final int TUNNEL_CODE_NO_CONNECTED = (-150);


  /**
   * 请求超时
   * */
  public static final int TUNNEL_CODE_TIMEOUT = (-150-1);

  public static final int TUNNEL_CODE_ERROR_INNER = -170;

  public static final int TUNNEL_CODE_ERROR_SIGNKEY = -147;

  public static final int TUNNEL_CODE_ERROR_DECODING = -148;

  public static final int TUNNEL_CODE_WAIT_TIME = -157;

  /**
   * Equals TUNNEL_CODE_NO_CONNECTED (-150), so a code compared against either constant matches
   * both.
   */
  public static final int TUNNEL_CODE_EXIT = -150;

  public static final int TUNNEL_CODE_ERROR_EXCEPTION = -144;

  public static final int TUNNEL_CODE_ERROR_CREATEKEY = -145;

  public static final int TUNNEL_CODE_NO_SECURE = -146;

  public static final int TUNNEL_CODE_ERROR_B2EXPIRED = -140;

  public static final int TUNNEL_CODE_ERROR_B2NOEXIST = -142;

  public static final int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;

  /**
   * 超时
   * */
  public static final int TUNNEL_CODE_ERROR_TIMEOUT = -143;

  //server  err -16x

  public static final int TUNNEL_CODE_SERVER_SEND_ERROR = -162;

  //fail    err -15x
  public static final int TUNNEL_CODE_SEND_FAIL = -154;
  /**
   * Sits next to TUNNEL_CODE_SEND_FAIL (-154) in the -15x range.
   */
  public static final int TUNNEL_CODE_SEND_FULL = -155;
}
