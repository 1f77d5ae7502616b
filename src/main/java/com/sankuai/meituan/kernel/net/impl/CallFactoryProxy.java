/*
 * Stands in for the real call factory until the network layer reports it is initialized. Before
 * that, calls go to a plain OkHttp factory built at construction; afterwards the real factory is
 * looked up once through CallFactorySingleton, by key or by injector, and the fallback is dropped.
 */
package com.sankuai.meituan.kernel.net.impl;

import android.support.annotation.VisibleForTesting;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.singleton.OK3ProviderSingleton;
import com.sankuai.meituan.kernel.net.utils.LogUtil;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * 网络库初始化完成前提供兜底的okhttp通道，完成后转接到真正的CallFactory
 */
class CallFactoryProxy implements RawCall.Factory {

  private final String key;
  private final INetInjector netParam;

  private RawCall.Factory defaultCallFactory;
  private RawCall.Factory realCallFactory;

  public CallFactoryProxy(String key) {
    this.key = key;
    this.netParam = null;
    this.defaultCallFactory = OkHttp3CallFactory.create(OK3ProviderSingleton.getInstance().getClient("okdefault"));
  }

  public CallFactoryProxy(INetInjector netInjector){
    this.netParam = netInjector;
    this.key = null;
    this.defaultCallFactory = OkHttp3CallFactory.create(OK3ProviderSingleton.getInstance().getInstance(netParam));
  }

  @Override
  public RawCall get(Request request) {
    // Once initialized, a non-null real factory serves this and every later request, and clearing
    // the fallback means later calls cannot return to it.
    RawCall.Factory factory = RetrofitCallFactorySingleton.isNetworkInitialized() ? getRealCallFactory() : null;
    if (factory != null) {
      defaultCallFactory = null;//清除，释放
      return factory.get(request);
    }
    LogUtil.log("网络库尚未完成初始化，获取兜底网络通道，key=" + key + ", netParm=" + netParam);
    //如果没有初始化，就采用具备基本功能的okhttp，否则转接到真正的callfactory上
    RawCall.Factory fallback = defaultCallFactory;
    // Factory is null at this point, so the fallback is used while it still exists; otherwise null
    // is returned.
    factory = fallback != null ? fallback : factory;
    return factory != null ? factory.get(request) : null;
  }

  @VisibleForTesting
  RawCall.Factory getRealCallFactory() {
    if (realCallFactory == null) {
      synchronized (this) {
        if (realCallFactory == null) {
          // The key takes precedence; each constructor sets the other of key and netParam to null.
          if (key != null)
            realCallFactory = CallFactorySingleton.getInstance(key);
          else if (netParam != null) {
            realCallFactory = CallFactorySingleton.getInstanceByInjector(netParam);
          }
        }
      }
    }
    return realCallFactory;
  }
}
