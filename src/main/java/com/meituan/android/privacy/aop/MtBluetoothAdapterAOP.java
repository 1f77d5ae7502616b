/*
 * Replaces BluetoothAdapter.getAddress() call sites with a lazily created MtBluetoothAdapter
 * obtained from Privacy under the hook token, returning an empty string when no adapter is
 * available.
 */
package com.meituan.android.privacy.aop;

import android.bluetooth.BluetoothAdapter;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.waimai.manipulator.annotation.CallSiteReplacement;

/**
 * 蓝牙Manager
 */

public class MtBluetoothAdapterAOP {
  private static final String token = "privacy-hook";
  private static volatile MtBluetoothAdapter manager;




  /**
   * MtBluetoothAdapter的单例方法
   * @return MtBluetoothAdapter
   */
  public static MtBluetoothAdapter getManager() {
    // Double-checked locking; the volatile field makes the published adapter visible to other
    // threads. If createBluetoothAdapter returns null, the field stays null and the next call
    // tries again.
    if (manager == null) {
      synchronized (MtBluetoothAdapterAOP.class) {
        if (manager == null) {
          manager = Privacy.createBluetoothAdapter(token);
        }
      }
    }
    return manager;
  }


  /***
   * BluetoothAdapter的getAddress()
   */
  @CallSiteReplacement(targetClass = "android.bluetooth.BluetoothAdapter")
  public static String getAddress(BluetoothAdapter instance) {
    return getManager() == null ? "" : getManager().getAddress();
  }


}
