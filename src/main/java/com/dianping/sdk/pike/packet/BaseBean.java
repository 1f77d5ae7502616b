/*
 * Root of every packet. A subclass supplies the command number, data() serializes the bean to
 * JSON, and payload() defaults to null. Two caches hold the text and the binary parts, and an
 * unset cache reads as empty.
 */
package com.dianping.sdk.pike.packet;

import com.dianping.sdk.pike.util.GsonUtils;

/**
 * 消息基类，定义命令号及消息体内容的获取
 */
public abstract class BaseBean {

  private String dataCache;

  private byte[] payloadCache;

  public abstract int command();

  public byte[] payload() {
    return null;
  }

  public void updatePayload(byte[] data) {
  }

  public String data() {
    return GsonUtils.toJsonStr(this);
  }

  public void setDataCache(String dataCache) {
    this.dataCache = dataCache;
  }

  public String getDataCache() {
    return dataCache == null ? "" : dataCache;
  }

  public void setPayloadCache(byte[] payloadCache) {
    this.payloadCache = payloadCache;
  }

  public byte[] getPayloadCache() {
    return payloadCache == null ? new byte[0] : payloadCache;
  }

  public int size() {
    // Uses the platform default charset. For example, cached text "abc" plus a 2-byte payload
    // gives 5.
    return getDataCache().getBytes().length + getPayloadCache().length;
  }
}
