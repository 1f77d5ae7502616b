/*
 * Holds the application context and analysis-info provider that INetFactory.init receives, set
 * through chained setters.
 */
package com.sankuai.meituan.kernel.net;

import android.app.Application;
import android.os.Bundle;

public class INetFactoryBuilder {
  private IAnalyseInfor infor;

  private Application appContext;

  private Bundle bundle;

  /**
   * Each setter returns this so calls can be chained before the builder is passed on.
   */
  public INetFactoryBuilder setAppContext(Application appContext) {
    this.appContext = appContext;
    return this;
  }

  public INetFactoryBuilder setIAnalyseInfor(IAnalyseInfor infor) {
    this.infor = infor;
    return this;
  }

  public Application getAppContext() {
    return appContext;
  }

  public IAnalyseInfor getInfor() {
    return infor;
  }
}
