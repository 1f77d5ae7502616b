/*
 * Hands out wrapped Android system services (location, telephony, Wi-Fi, camera, audio, Bluetooth,
 * clipboard, sensors, packages and activities) from one lazily created singleton. Every create
 * method first asks PrivacySystemConfig for a replacement IPrivacySystemFactory. When one is
 * returned, the method forwards the same arguments to it; otherwise it builds the matching default
 * class from the def package. The replacement is looked up on every call rather than cached, so
 * whatever the config returns at that moment decides each result. A few methods return null below
 * a minimum API level, and that check runs before any delegation.
 */
package com.meituan.android.privacy.interfaces;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.def.DefActivityManager;
import com.meituan.android.privacy.interfaces.def.DefAudioRecord;
import com.meituan.android.privacy.interfaces.def.DefBluetoothAdapter;
import com.meituan.android.privacy.interfaces.def.DefBluetoothAdapter2;
import com.meituan.android.privacy.interfaces.def.DefBluetoothLeScanner;
import com.meituan.android.privacy.interfaces.def.DefBluetoothLeScanner2;
import com.meituan.android.privacy.interfaces.def.DefBluetoothManager2;
import com.meituan.android.privacy.interfaces.def.DefBluetoothMgr;
import com.meituan.android.privacy.interfaces.def.DefCamera;
import com.meituan.android.privacy.interfaces.def.DefCameraManager;
import com.meituan.android.privacy.interfaces.def.DefClipboardManager;
import com.meituan.android.privacy.interfaces.def.DefClipboardManager2;
import com.meituan.android.privacy.interfaces.def.DefContentResolver;
import com.meituan.android.privacy.interfaces.def.DefLocationMgr;
import com.meituan.android.privacy.interfaces.def.DefMediaRecorder;
import com.meituan.android.privacy.interfaces.def.DefPackageManager;
import com.meituan.android.privacy.interfaces.def.DefSensorManager;
import com.meituan.android.privacy.interfaces.def.DefSubscriptionMgr;
import com.meituan.android.privacy.interfaces.def.DefTelecomMgr;
import com.meituan.android.privacy.interfaces.def.DefTelephonyMgr;
import com.meituan.android.privacy.interfaces.def.DefWifiMgr;

public class PrivacySystemFactory implements IPrivacySystemFactory {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a reference to a partly constructed factory.
     */
    private static volatile PrivacySystemFactory sInstance;

    /**
     * The first null check avoids taking the class lock once the instance exists. The second check
     * inside the lock stops two threads that both passed the first check from each creating an
     * instance.
     */
    public static PrivacySystemFactory getInstance() {
        if (null == sInstance) {
            synchronized (PrivacySystemFactory.class) {
                if (null == sInstance) {
                    sInstance = new PrivacySystemFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so the only instance comes from getInstance. The constructor runs init, which
     * currently does nothing.
     */
    private PrivacySystemFactory() {
        init();
    }

    private void init() {

    }

    /**
     * This is the pattern every create method follows: delegate to the configured factory if there
     * is one, else construct the default wrapper with the same context and reqId.
     */
    @Override
    @Nullable
    public MtLocationManager createLocationManager(Context context, String reqId) {
        // Fetched fresh on each call, so a factory registered after this singleton exists still
        // takes effect for later calls. The configured factory must not be this class itself, or
        // the call would forward to itself without end.
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createLocationManager(context, reqId);
        } else
            return new DefLocationMgr(context, reqId);
    }

    @Override
    @Nullable
    public MtTelephonyManager createTelephonyManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createTelephonyManager(context, reqId);
        } else
            return new DefTelephonyMgr(context, reqId);
    }

    @Override
    @Nullable
    public MtWifiManager createWifiManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createWifiManager(context, reqId);
        } else
            return new DefWifiMgr(context, reqId);
    }

    @Override
    @Nullable
    public MtSubscriptionManager createSubscriptionManager(Context context, String reqId) {
        // only supported on 5.1+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }

        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createSubscriptionManager(context, reqId);
        } else
            return new DefSubscriptionMgr(context, reqId);
    }

    @Override
    @Nullable
    public MtTelecomManager createTelecomManager(Context context, String reqId) {
        // only supported on 5.0+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createTelecomManager(context, reqId);
        } else
            return new DefTelecomMgr(context, reqId);
    }

    /**
     * The default clipboard wrapper is built from the context alone; reqId only reaches a
     * configured factory.
     */
    @Override
    public MtClipboardManager createClipboardManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createClipboardManager(context, reqId);
        } else
            return new DefClipboardManager(context);
    }

    /**
     * Without a configured factory, this creates a DefCamera and binds it through the no-argument
     * withCamera before returning it, so the caller receives an already bound camera.
     */
    @Override
    public MtCamera createCamera(String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createCamera(reqId);
        } else {
            MtCamera mtCamera = new DefCamera();
            mtCamera.withCamera();
            return mtCamera;
        }
    }

    /**
     * Same as the no-argument variant, but the default camera is bound through
     * withCamera(cameraId), with the id passed through unchanged.
     */
    @Override
    public MtCamera createCamera(String reqId, int cameraId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createCamera(reqId, cameraId);
        } else {
            MtCamera mtCamera = new DefCamera();
            mtCamera.withCamera(cameraId);
            return mtCamera;
        }
    }

    /**
     * Here the default wrapper is bound through withCamera to a Camera object the caller already
     * holds, rather than to an id.
     */
    @Override
    public MtCamera createCamera(String reqId, Camera mCamera) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createCamera(reqId, mCamera);
        } else {
            MtCamera mtCamera = new DefCamera();
            mtCamera.withCamera(mCamera);
            return mtCamera;
        }
    }

    /**
     * The default recorder takes no arguments, so reqId is used only when a configured factory
     * exists.
     */
    @Override
    public MtMediaRecorder createMediaRecorder(String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createMediaRecorder(reqId);
        } else
            return new DefMediaRecorder();
    }

    /**
     * The five audio parameters pass unchanged to either the configured factory or DefAudioRecord,
     * in the same order. The default path drops reqId.
     */
    @Override
    public MtAudioRecord createAudioRecord(String reqId, int audioSource,
                                           int sampleRateInHz, int channelConfig,
                                           int audioFormat, int bufferSizeInBytes) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createAudioRecord(reqId, audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);
        } else
            return new DefAudioRecord(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);
    }

    /**
     * Delegates when a factory is configured; otherwise it wraps with DefBluetoothMgr, keeping
     * both context and reqId.
     */
    @Override
    @Nullable
    public MtBluetoothManager createBluetoothManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createBluetoothManager(context, reqId);
        } else
            return new DefBluetoothMgr(context, reqId);
    }

    /**
     * This "private" variant has no reqId parameter at all, so neither path receives one.
     */
    @Override
    public MtBluetoothManager2 createPrivateBluetoothManager(Context context) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createPrivateBluetoothManager(context);
        } else
            return new DefBluetoothManager2(context);
    }

    /**
     * The default adapter needs no context, only reqId.
     */
    @Override
    @Nullable
    public MtBluetoothAdapter createBluetoothAdapter(String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createBluetoothAdapter(reqId);
        } else
            return new DefBluetoothAdapter(reqId);
    }

    /**
     * This takes no arguments, so the configured factory and DefBluetoothAdapter2 both receive
     * nothing to forward.
     */
    @Override
    public MtBluetoothAdapter2 createPrivateBluetoothAdapter() {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createPrivateBluetoothAdapter();
        } else
            return new DefBluetoothAdapter2();
    }

    @Override
    @Nullable
    public MtBluetoothLeScanner createBluetoothLeScanner(String reqId) {
        // only supported on 5.0+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createBluetoothLeScanner(reqId);
        } else
            return new DefBluetoothLeScanner(reqId);
    }

    /**
     * Unlike createBluetoothLeScanner, this has no API level guard, so it never returns null on
     * its own account.
     */
    @Override
    public MtBluetoothLeScanner2 createPrivateBluetoothLeScanner() {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createPrivateBluetoothLeScanner();
        } else
            return new DefBluetoothLeScanner2();
    }

    /**
     * Delegates when a factory is configured; otherwise it wraps with DefContentResolver, keeping
     * both context and reqId.
     */
    @Nullable
    @Override
    public MtContentResolver createContentResolver(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createContentResolver(context, reqId);
        } else
            return new DefContentResolver(context, reqId);
    }

    /**
     * The default sensor wrapper is built from the context alone, without reqId.
     */
    @Override
    public MtSensorManager createSensorManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createSensorManager(context, reqId);
        } else
            return new DefSensorManager(context);
    }

    /**
     * The callback is handed to whichever clipboard implementation is chosen, so both paths
     * receive it.
     */
    @Override
    public MtClipboardManager createClipboardManager(Context context, String reqId,
                                                     IClipboardCallback callback) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createClipboardManager(context, reqId, callback);
        } else
            return new DefClipboardManager(context, callback);
    }

    /**
     * A clipboard variant without reqId. The default path uses DefClipboardManager2 rather than
     * DefClipboardManager.
     */
    @Override
    public MtClipboardManager2 createPrivateClipboardManager(Context context) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createPrivateClipboardManager(context);
        } else
            return new DefClipboardManager2(context);
    }

    /**
     * Same as the variant above, with the callback forwarded on both paths.
     */
    @Override
    public MtClipboardManager2 createPrivateClipboardManager(Context context, IClipboardCallback callback) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createPrivateClipboardManager(context, callback);
        } else
            return new DefClipboardManager2(context, callback);
    }

    @Override
    public MtCameraManager createCameraManager(Context context, String reqId) {
        // only supported on 5.0+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();

        if (null != factory) {
            return factory.createCameraManager(context, reqId);
        } else {
            return new DefCameraManager(context, reqId);
        }

    }

    /**
     * Delegates when a factory is configured; otherwise it wraps with DefPackageManager, keeping
     * both context and reqId.
     */
    @Override
    public MtPackageManager createPackageManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createPackageManager(context, reqId);
        } else
            return new DefPackageManager(context, reqId);
    }

    /**
     * Delegates when a factory is configured; otherwise it wraps with DefActivityManager, keeping
     * both context and reqId.
     */
    @Override
    public MtActivityManager createActivityManager(Context context, String reqId) {
        IPrivacySystemFactory factory = PrivacySystemConfig.getPrivacySystemFactoryImpl();
        if (null != factory) {
            return factory.createActivityManager(context, reqId);
        } else
            return new DefActivityManager(context, reqId);
    }
}
