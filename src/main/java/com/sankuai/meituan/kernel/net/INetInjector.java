/*
 * Base injector whose defaults turn every feature flag off, leave the OkHttpClient builder
 * unchanged and supply no Rx interceptors; subclasses override only what they need.
 */
package com.sankuai.meituan.kernel.net;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

public abstract class INetInjector implements NvBuilderInjector {

  @Override
  public boolean disableStatistics() {
    return false;
  }

  @Override
  public boolean enableMock() {
    return false;
  }

  public boolean enableShark() {
    return false;
  }
  public boolean enableRisk(){return false;}

  /**
   * OkHttpClient 創建好后，可以對OkHttpClient的配置做特殊的changer
   */
  public void onOkHttpBuild(@NonNull OkHttpClient.Builder builder) {

  }
  @Override
  public Object[] getRxInterceptors(){
    // Null, not an empty array, is the default for no interceptors.
    return null;
  }
}
