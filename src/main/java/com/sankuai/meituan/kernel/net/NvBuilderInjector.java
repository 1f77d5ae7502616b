package com.sankuai.meituan.kernel.net;

/**
 * Package-private switches read when building a network client. INetInjector supplies the
 * defaults.
 */
interface NvBuilderInjector {
  boolean disableStatistics();
  /**
   * @mock 是否開啟
   * @true 正常可以加上mockcallfactory
   * @false 不加mockcallfactory
   */
  boolean enableMock();

  Object[] getRxInterceptors();

}
