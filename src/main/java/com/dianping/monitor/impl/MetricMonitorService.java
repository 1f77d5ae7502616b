/*
 * Collects metric values, tags and an extra string into shared maps, then packs them into a
 * MetricData snapshot for a MetricSender2. The snapshot is either handed over with send (through
 * sendBatch) or sent at once with retry counts (sendNow, resendNow). The sender's configured rate
 * samples each key as it is added. Both send paths copy the maps and then clear them, so the
 * stored state belongs to one batch at a time. The static platform and version strings are filled
 * by the first constructor call that finds them empty and are shared by every instance.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MetricMonitorService implements MetricMonitor, MetricSendNow {

  private static final int PLATFORM = 1;

  /**
   * Rates are read as parts per thousand, matched against a draw of 0 to 999.
   */
  private static final int RATE_FLAG = 1000;

  private final String appId;
  private final String unionId;

  /**
   * Static, so one instance setting these also sets them for all later instances.
   */
  private static String sPlatform = "";
  private static String sVersion = "";

  private final Map<String, String> customTags = new ConcurrentHashMap<>();
  private final Map<String, List<Float>> customKvs = new ConcurrentHashMap<>();
  private volatile String extra;
  private String monitorUrl;

  private final MetricSender2 sendManager;


  public MetricMonitorService(int appId, Context context) {
    this(appId, context, "");
  }

  public MetricMonitorService(int appId, Context context, String unionId) {
      // A global config flag picks which sender singleton backs this instance.
      this(appId, context, unionId, CatGlobalConfig.isMetricNewProtocolEnable()?MetricSendV3Manager.getInstance(context) :  MetricSendManager.getInstance(context));
  }

  public MetricMonitorService(int appId, Context context, String unionId, MetricSender2 sendManager) {
    if (TextUtils.isEmpty(sPlatform)) {
      sPlatform = String.valueOf(PLATFORM);
    }

    if (TextUtils.isEmpty(sVersion)) {
      sVersion = String.valueOf(UtilTools.getVersionCode(context));
    }

    this.appId = String.valueOf(appId);
    if(TextUtils.isEmpty(unionId)) {
      // An empty or null id falls back to BaseMonitorService's id, and a null result becomes "".
      unionId = BaseMonitorService.getUnionId();
    }
    this.unionId = (null == unionId ? "" : unionId);
    this.sendManager = sendManager;
  }

  @Override
  public MetricMonitor addValues(String key, List<Float> value) {
    if (null == key || null == value) {
      return this;
    }

    // sampling: keep the value only if the configured rate (per mille) allows it
    int rateDataV = sendManager.getConfigRateData(key);
    // A rate of -1 keeps every value. With a rate of 250 a value is kept on draws 0 to 249, about
    // a quarter of calls. A rate of 0 drops all values. An empty key is dropped, and a repeated
    // key replaces the earlier list.
    if (-1 == rateDataV || new Random().nextInt(RATE_FLAG) < rateDataV) {
      if (!"".equals(key)) {
        customKvs.put(key, value);
      }
    }

    return this;
  }

  @Override
  public MetricMonitor addTags(String key, String value) {
    if (null == key || null == value) {
      return this;
    }

    if (!"".equals(key)) {
      customTags.put(key, value);
    }

    return this;
  }

  @Override
  public MetricMonitor addExtra(String extra) {
    // A null or empty extra leaves the previous extra in place.
    if (!TextUtils.isEmpty(extra)) {
      this.extra = extra;
    }

    return this;
  }

  private void clearKVs() {
    this.customKvs.clear();
    this.customTags.clear();
    this.extra = "";
  }

  private void sendBatch() {
    try {
      // With no values nothing is sent, yet the finally block still clears any tags and extra
      // already added.
      if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(sPlatform) || customKvs.isEmpty()) {
        return;
      }

      MetricData metricData = new MetricData();
      metricData.appId = appId;
      metricData.unionId = unionId;
      // Copies are taken so that clearKVs in finally does not empty the data being sent.
      metricData.customTags = new HashMap<>(customTags);
      metricData.customKvs = new HashMap<>(customKvs);
      // Seconds since the epoch.
      metricData.ts = System.currentTimeMillis() / 1000;
      metricData.extra = extra;
      metricData.url = monitorUrl;

      sendManager.send(metricData);

    } finally {
      clearKVs();
    }
  }


  @Override
  public void sendNow(final MetricSendCallback sendCallback) {
    sendNow(3, sendCallback);
  }

  @Override
  public void sendNow(final int maxTryCount, final MetricSendCallback sendCallback) {
    // Adds or overwrites the "version" tag before the batch is built.
    addTags("version", sVersion);
    sendBatchNow(maxTryCount, sendCallback);
  }

  private void sendBatchNow(final int maxTryCount, final MetricSendCallback sendCallback) {
    // This check returns without calling back and without clearing state, unlike the empty-values
    // case below, which reports code 1002.
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sVersion) || TextUtils.isEmpty(sPlatform)) {
      return;
    }

    if (customKvs.isEmpty()) {
      if (null != sendCallback) {
        sendCallback.onNotSent(1002, null);
      }
      return;
    }

    MetricData metricData = new MetricData();
    metricData.appId = appId;
    metricData.unionId = unionId;
    metricData.customTags = new HashMap<>(customTags);
    metricData.customKvs = new HashMap<>(customKvs);
    metricData.ts = System.currentTimeMillis() / 1000;
    metricData.extra = extra;
    metricData.url = monitorUrl;
    metricData.maxTryCount = maxTryCount;
    // Counting starts at 1. With maxTryCount 3, resendNow sends at counts 2 and 3 and stops at 4.
    metricData.tryCount = 1;

    // The maps are cleared before the send, since the snapshot already holds its own copies.
    clearKVs();
    sendManager.sendNow(metricData, sendCallback);
  }


  @Override
  public void send() {
    addTags("version", sVersion);

    sendBatch();
  }

  @Override
  public void resendNow(@NonNull final Object metricData, final MetricSendCallback sendCallback) {
    if (!(metricData instanceof MetricData)) {
      throw new IllegalArgumentException("wrong data type");
    }

    MetricData in = (MetricData) metricData;
    // Mutates the caller's object, so its count carries over between resends.
    in.tryCount++;
    if (in.tryCount > in.maxTryCount) {
      return;
    }

    sendManager.sendNow(in, sendCallback);
  }

  @Override
  public void sendCpuUpload(String page, Float... values) {
    // The "value" key still goes through sampling, so a dropped draw or null values sends nothing
    // and only clears the tags.
    addTags("category", "cpu");
    addTags("page", page);

    if (null != values) {
      final List<Float> in = new LinkedList<>();
      for (Float value : values) {
        in.add(value);
      }

      addValues("value", in);
    }

    sendBatch();
  }

  @Override
  public void sendFpsUplaod(String page, Float... values) {
    // Same flow as the cpu upload, with category "fps".
    addTags("category", "fps");
    addTags("page", page);

    if (null != values) {
      final List<Float> in = new LinkedList<>();
      for (Float value : values) {
        in.add(value);
      }

      addValues("value", in);
    }

    sendBatch();
  }

  @Override
  public void sendMemUplaod(String page, Float... values) {
    // Same flow as the cpu upload, with category "mem".
    addTags("category", "mem");
    addTags("page", page);

    if (null != values) {
      final List<Float> in = new LinkedList<>();
      for (Float value : values) {
        in.add(value);
      }

      addValues("value", in);
    }

    sendBatch();
  }

  protected String getMonitorUrl() {
    return this.monitorUrl;
  }

  protected void setMonitorUrl(String url) {
    // Read into the url field of every later MetricData.
    this.monitorUrl = url;
  }
}
