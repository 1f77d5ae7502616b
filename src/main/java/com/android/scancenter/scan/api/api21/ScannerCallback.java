/*
 * Turns the platform's scan callbacks into Messages posted to threadHandler. Each message carries
 * the scan mode in arg1, so one handler can serve several modes. Failures carry the platform error
 * code in arg2, single results become BleDevice objects, and batch results are posted as the list
 * itself. Batch delivery remembers the previous list to drop a repeat of the same batch, so that
 * state lives as long as this instance.
 */
package com.android.scancenter.scan.api.api21;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.util.BleScanMsg;

import java.util.List;

/**
 * 描述:用来兼容 api 21版本的扫描回调。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScannerCallback extends ScanCallback {

  private final int mode;
  private final Handler threadHandler;
  private List<ScanResult> preScanResultList;
  /**
   * Equals FLAG_BR_EDR_NOT_SUPPORTED (4) plus FLAG_LE_GENERAL (2).
   */
  private static final int FLAG_ONLY_BLE = 6;
  private static final int FLAG_BR_EDR_NOT_SUPPORTED = 4;
  private static final int FLAG_LE_GENERAL = 2;
  private static final int FLAG_LE_LIMITED = 1;

  /**
   * @param mode 扫描模式
   * @param threadHandler 消息转发器。
   */
  public ScannerCallback(int mode, Handler threadHandler) {
    this.mode = mode;
    this.threadHandler = threadHandler;
  }

  @Override
  public void onScanFailed(int errorCode) {
    // 设置 msg 对应的执行处理
    Message msg = threadHandler.obtainMessage();
    msg.what = BleScanMsg.MSG_SCAN_CHANNEL_ERROR;
    // The receiver reads the error code from arg2 and the scan mode from arg1.
    msg.arg2 = errorCode;
    msg.arg1 = mode;
    threadHandler.sendMessage(msg);
  }

  @Override
  public void onScanResult(int callbackType, @Nullable ScanResult result) {
    // The flag test is exact equality, so a record whose flags are 6 passes while 2 or 7 is
    // dropped. Null results and results without a scan record are dropped too.
    if (result != null
        && result.getScanRecord() != null
        && result.getScanRecord().getAdvertiseFlags() == FLAG_ONLY_BLE) {
      Message msg = threadHandler.obtainMessage();
      msg.what = BleScanMsg.MSG_SCAN_DEVICE;
      byte[] rawData = null;
      if (result.getScanRecord() != null) {
        rawData = result.getScanRecord().getBytes();
      }
      BleDevice bleDevice =
          new BleDevice(result.getDevice(), result.getRssi(), rawData,
              result.getTimestampNanos());
      if (result.getScanRecord() != null) {
        bleDevice.setServiceUUIDs(result.getScanRecord().getServiceUuids());
      }
      bleDevice.setFlag(result.getScanRecord().getAdvertiseFlags());
      // isLegacy, getSecondaryPhy and isConnectable exist on ScanResult only from API 26, so on
      // older devices these BleDevice fields are left unset.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // 当 api 版本不低于26时
        bleDevice.setLegacy(result.isLegacy());
        bleDevice.setSecondaryPhy(result.getSecondaryPhy());
        bleDevice.setConnectable(result.isConnectable());
      }
      msg.obj = bleDevice;
      msg.arg1 = mode;
      threadHandler.sendMessage(msg);
    }
  }

  @Override
  public void onBatchScanResults(List<ScanResult> results) {
    if (results == null) {
      return;
    }
    if (results.isEmpty()) {
      return;
    }

    // Example: if the last forwarded batch held 5 results whose first timestamp was T, a new batch
    // of 5 starting at T is dropped. A batch of 6, or one starting at another time, is forwarded
    // and becomes the new reference.
    if (preScanResultList != null
        && preScanResultList.size() == results.size()
        && preScanResultList.get(0).getTimestampNanos() == results.get(0)
        .getTimestampNanos()) {
      // 与上一批结果数量相同且首条时间戳相同，视为重复结果。
      return;
    }
    preScanResultList = results;
    Message msg = threadHandler.obtainMessage();
    msg.what = BleScanMsg.MSG_BATCH_SCAN_DEVICE;

    msg.obj = results;
    msg.arg1 = mode;
    threadHandler.sendMessage(msg);
  }
}
