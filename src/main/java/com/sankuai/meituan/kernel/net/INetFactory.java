/*
 * Declares the contract of a network factory: string constants naming the kinds of call factory a
 * caller can ask for, plus methods to initialize from an INetFactoryBuilder, hand out Retrofit
 * RawCall and WebSocket factories by type name or by injector, expose a monitor service, append
 * analysis parameters to a request body, refresh device identifiers and report whether setup has
 * finished.
 */
package com.sankuai.meituan.kernel.net;

import android.support.annotation.NonNull;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.WebSocket;

public interface INetFactory {


  /**
   * Name of an HTTP header, kept beside the factory type keys; the other string constants are type
   * names for picking a factory, two of them marked deprecated.
   */
  String HEADER_CRAWLER_FILTER = "Crawler-Filter";

  /************************************************
   *             定义Factory的种类和类型          *
   ************************************************/

  /**
   * 基础Mapi Factory
   */
  String MAPI = "mapi";

  /**
   * 基础OkHttp Factory
   */
  String OKHTTP = "okhttp";

  /**
   * 自定义网络库Nv Factory
   */
  String NVNETWORK = "nvnetwork";

  /**
   * 兼容okhttp,避免老库使用Factory为类型为DEFAULTOKHTTP时，报错**
   */
  String DEFAULTOKHTTP = "defaultokhttp";

  /**
   * 兼容自定义网络库Nv Factory
   */
  String DEFAULTNV = "defaultnvnetwork";

  /**
   * 融合url的网络库
   * */
  String OKNV="oknv";

  /**
   * 已废弃
   */
  @Deprecated
  String UUID="uuid";

  /**
   * 已废弃
   */
  @Deprecated
  String STATISTICS="statistics";

  /**
   * 创建NetFactory前,先初始化自己的AnalyseInfoSingleton(新框架)
   */
  void init(final INetFactoryBuilder builder);

  /**
   * 生成retrofit用的CallFactory
   *
   * @param type 有以下可用 mapi,okhttp,uuid,statistics
   * @return 返回对应的CallFactory
   */
  RawCall.Factory getCallFactory(String type);

  /**
   * 生成retrofit用的CallFactory(新框架)
   *
   * @return 返回对应的CallFactory
   */
  RawCall.Factory getCallFactoryWithInjector(@NonNull INetInjector injector);

  /**
   * 获取WebSocketFactory
   *
   * @return 返回对应的WebSocketFactory
   */
  WebSocket.Factory getWebSocketFactory(@NonNull WebSocketInjector injector);

  /**
   * 获取监控服务
   */
  IMonitorService getMonitorService();

  /**
   * 對json參數給meta
   */
  String appendAnalyzeParams(String body);

  /**
   * 更新udid以及uuid
   */
  void updateSetting();

  /**
   * 網路庫是否已完成初始化
   */
  boolean isInitialized();
}
