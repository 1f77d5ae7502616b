/*
 * Factory contract for the wrapped system services. Most methods take a Context and/or a reqId key
 * and return an Mt wrapper whose methods follow the Android class of the same name. The
 * createPrivate methods take no key; they return the variant types, whose methods take a caller or
 * who string on each call instead.
 */
package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.hardware.Camera;

/**
 * Creates the guarded managers, each for the caller's key; the privacy system registers one in
 * PrivacySystemConfig.
 */
public interface IPrivacySystemFactory {

    MtLocationManager createLocationManager(Context context, String reqId);

    MtTelephonyManager createTelephonyManager(Context context, String reqId);

    MtWifiManager createWifiManager(Context context, String reqId);

    MtSubscriptionManager createSubscriptionManager(Context context, String reqId);

    MtTelecomManager createTelecomManager(Context context, String reqId);

    MtClipboardManager createClipboardManager(Context context, String reqId);

    /**
     * The three createCamera overloads match the three MtCamera.withCamera forms: no argument, a
     * camera id, or an existing Camera object.
     */
    MtCamera createCamera(String reqId);

    MtCamera createCamera(String reqId, int cameraId);

    MtCamera createCamera(String reqId, Camera mCamera);

    MtMediaRecorder createMediaRecorder(String reqId);

    /**
     * The five numeric arguments are those of the platform AudioRecord constructor, for example a
     * sample rate of 44100 Hz and a buffer size counted in bytes.
     */
    MtAudioRecord createAudioRecord(String reqId, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes);

    MtBluetoothManager createBluetoothManager(Context context, String reqId);

    /**
     * Takes no reqId; the returned MtBluetoothManager2 receives the caller key as the first
     * argument of each of its three methods.
     */
    MtBluetoothManager2 createPrivateBluetoothManager(Context context);

    MtBluetoothAdapter createBluetoothAdapter(String reqId);

    MtBluetoothAdapter2 createPrivateBluetoothAdapter();

    MtBluetoothLeScanner createBluetoothLeScanner(String reqId);

    MtBluetoothLeScanner2 createPrivateBluetoothLeScanner();

    MtContentResolver createContentResolver(Context context, String reqId);

    MtSensorManager createSensorManager(Context context, String reqId);

    /**
     * Same as the two-argument form, plus a listener that is handed to the clipboard manager being
     * created.
     */
    MtClipboardManager createClipboardManager(Context context, String reqId, IClipboardCallback callback);

    MtClipboardManager2 createPrivateClipboardManager(Context context);

    MtClipboardManager2 createPrivateClipboardManager(Context context, IClipboardCallback callback);

    MtCameraManager createCameraManager(Context context, String reqId);

    MtPackageManager createPackageManager(Context context, String reqId);

    MtActivityManager createActivityManager(Context context, String reqId);
}
