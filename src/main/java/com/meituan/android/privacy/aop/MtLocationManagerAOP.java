/*
 * Routes LocationManager.getLastKnownLocation and getGpsStatus calls to a lazily created
 * MtLocationManager built from the application context and the hook token. Both calls return null
 * for as long as no manager can be built.
 */
package com.meituan.android.privacy.aop;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.android.privacy.interfaces.MtLocationManager;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.waimai.manipulator.annotation.CallSiteReplacement;

/**
 * 定位的Manager
 */
public class MtLocationManagerAOP {
  private static final String token = "privacy-hook";
  private static volatile MtLocationManager manager;



  public MtLocationManagerAOP() {

  }



  public static MtLocationManager getManager() {
    if (manager == null) {
      synchronized (MtLocationManagerAOP.class) {
        if (manager == null) {
          Context context = PrivacyProxy.getApp();
          // Without an application context this returns null and caches nothing, so a later call
          // retries creation once PrivacyProxy.getApp() yields a context.
          if (context == null) {
            return null;
          }
          manager = Privacy.createLocationManager(PrivacyProxy.getApp(), token);
        }
      }
    }
    return manager;
  }


  @CallSiteReplacement(targetClass = "android.location.LocationManager")
  public static Location getLastKnownLocation(LocationManager instance, String provider) {
    // The original LocationManager receiver is ignored; only the provider string reaches the
    // privacy manager.
    return getManager() == null ? null : getManager().getLastKnownLocation(provider);
  }

  @CallSiteReplacement(targetClass = "android.location.LocationManager")
  public static GpsStatus getGpsStatus(LocationManager instance, @Nullable GpsStatus status) {
    // The caller's status object, which may be null, is passed through unchanged.
    return getManager() == null ? null : getManager().getGpsStatus(status);
  }
}
