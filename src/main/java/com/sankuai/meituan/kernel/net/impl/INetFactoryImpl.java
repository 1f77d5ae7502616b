/*
 * Hands out OkHttp-backed call factories over one client that init creates. Until init runs,
 * isInitialized is false and both call-factory getters return null. The builder passed to init is
 * not read. The websocket and monitor getters return null, appendAnalyzeParams passes the body
 * through unchanged, and updateSetting does nothing.
 */
package com.sankuai.meituan.kernel.net.impl;

import android.support.annotation.NonNull;

import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetFactoryBuilder;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.WebSocketInjector;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.WebSocket;

import okhttp3.OkHttpClient;

/**
 * The network factory: every call channel is plain OkHttp over one shared client.
 */
public class INetFactoryImpl implements INetFactory {
  public static final String[] RETROFIT_NETLOG_TAGS = {"retrofit"};

  private OkHttpClient client;

  @Override
  public synchronized void init(INetFactoryBuilder builder) {
    if (client == null) {
      client = new OkHttpClient();
    }
  }

  @Override
  public RawCall.Factory getCallFactory(String type) {
    // The type key is not consulted: every key gets a factory over the same shared client.
    return isInitialized() ? OkHttp3CallFactory.create(client) : null;
  }

  @Override
  public RawCall.Factory getCallFactoryWithInjector(@NonNull INetInjector injector) {
    if (!isInitialized()) {
      return null;
    }
    // newBuilder starts from the shared client's settings, so the injector's changes apply only to
    // this factory's client and leave the shared one as it was.
    OkHttpClient.Builder builder = client.newBuilder();
    injector.onOkHttpBuild(builder);
    return OkHttp3CallFactory.create(builder.build());
  }

  @Override
  public WebSocket.Factory getWebSocketFactory(@NonNull WebSocketInjector injector) {
    return null;
  }

  @Override
  public IMonitorService getMonitorService() {
    return null;
  }

  @Override
  public String appendAnalyzeParams(String body) {
    return body;
  }

  @Override
  public void updateSetting() {
  }

  @Override
  public synchronized boolean isInitialized() {
    return client != null;
  }
}
