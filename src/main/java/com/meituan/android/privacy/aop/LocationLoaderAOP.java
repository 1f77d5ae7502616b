/*
 * Redirects LocationLoaderFactory loader creation to a privacy wrapper. Each method takes the
 * factory receiver as its first argument and pulls that factory's MasterLocator out by reflection.
 * When a locator is found, the method builds the loader through
 * MtLocationLoaderWrapper.withLifecycle under the shared token and forwards the remaining
 * arguments unchanged. When no locator can be read, it returns a bare Loader on the same context,
 * so callers still get a non-null object.
 */
package com.meituan.android.privacy.aop;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;
import com.sankuai.waimai.manipulator.annotation.CallSiteReplacement;

import java.lang.reflect.Field;

public class LocationLoaderAOP {

  /**
   * Identifier passed with every wrapped request; MtBluetoothAdapterAOP and MtLocationManagerAOP
   * pass the same string.
   */
  static String token = "privacy-hook";


  /**
   * Replaces the config-taking createLocationLoader call. Below, the same pattern repeats for the
   * strategy-only, request-tag and config-plus-Looper variants of both createLocationLoader and
   * createMtLocationLoader.
   */
  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<Location> createLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy, LoadConfig config) {
    // getMasterLocator is evaluated once for this check and again for the call, so the reflective
    // lookup runs twice for each loader that is created.
    if (getMasterLocator(instance) != null) {
      // withLifecycle receives null as its first argument plus the hook token, and the wrapper,
      // not the original factory, creates the loader.
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createLocationLoader
        (context, loadStrategy, config);
    } else {
      // Fallback when the locator cannot be read: a raw-typed Loader with no location logic of its
      // own, returned through an unchecked conversion.
      return new Loader(context);
    }
  }

  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<Location> createLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createLocationLoader
        (context, loadStrategy);
    } else {
      return new Loader(context);
    }
  }

  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<Location> createLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy, String requestTag) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createLocationLoader
        (context, loadStrategy, requestTag);
    } else {
      return new Loader(context);
    }
  }

  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<MtLocation> createMtLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy, LoadConfig config) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createMtLocationLoader
        (context, loadStrategy, config);
    } else {
      return new Loader(context);
    }
  }

  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<MtLocation> createMtLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createMtLocationLoader
        (context, loadStrategy);
    } else {
      return new Loader(context);
    }

  }

  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<MtLocation> createMtLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy, String requestTag) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createMtLocationLoader
        (context, loadStrategy, requestTag);
    } else {
      return new Loader(context);
    }
  }

  /**
   * The Looper is handed straight through to the wrapper, together with the strategy and config.
   */
  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<MtLocation> createMtLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy, LoadConfig config, Looper looper) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createMtLocationLoader
        (context, loadStrategy, config, looper);
    } else {
      return new Loader(context);
    }
  }

  @CallSiteReplacement(targetClass = "com.meituan.android.common.locate.LocationLoaderFactory+")
  public static Loader<Location> createLocationLoader(LocationLoaderFactory instance, Context context, LocationLoaderFactory.LoadStrategy loadStrategy, LoadConfig config, Looper looper) {
    if (getMasterLocator(instance) != null) {
      return MtLocationLoaderWrapper.withLifecycle(null, token, getMasterLocator(instance)).createLocationLoader
        (context, loadStrategy, config, looper);
    } else {
      return new Loader(context);
    }
  }

  /**
   * Reads the masterLocator field declared on LocationLoaderFactoryImpl. Any Throwable is
   * swallowed and yields null, which sends callers to the fallback Loader. That includes a missing
   * field, a receiver of another LocationLoaderFactory type (IllegalArgumentException), a null
   * receiver (NullPointerException) and a value that is not a MasterLocator (ClassCastException).
   */
  static MasterLocator getMasterLocator(LocationLoaderFactory instance) {
    MasterLocator masterLocator = null;
    try {
      Field field = LocationLoaderFactoryImpl.class.getDeclaredField("masterLocator");
      // Required when the field is not accessible from this package; without it, get throws
      // IllegalAccessException and the method returns null.
      field.setAccessible(true);
      masterLocator = (MasterLocator) field.get(instance);
    } catch (Throwable e) {
    }
    return masterLocator;
  }

}
