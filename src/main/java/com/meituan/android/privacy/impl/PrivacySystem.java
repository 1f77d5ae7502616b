/*
 * Registers a factory with PrivacySystemConfig, once, that builds the proxy implementation for
 * each wrapped system service. init uses double-checked locking on a volatile flag, so concurrent
 * callers register only one factory. Each create method returns a new instance of its matching
 * Impl class from the proxy package. It passes the context and authority string, or the reason
 * string for camera, media recorder and audio record. Several return null when the device's API
 * level is too old.
 */
package com.meituan.android.privacy.impl;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IPrivacySystemFactory;
import com.meituan.android.privacy.interfaces.MtAudioRecord;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter2;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner2;
import com.meituan.android.privacy.interfaces.MtBluetoothManager;
import com.meituan.android.privacy.interfaces.MtBluetoothManager2;
import com.meituan.android.privacy.interfaces.MtCamera;
import com.meituan.android.privacy.interfaces.MtCameraManager;
import com.meituan.android.privacy.interfaces.MtClipboardManager;
import com.meituan.android.privacy.interfaces.MtClipboardManager2;
import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.MtLocationManager;
import com.meituan.android.privacy.interfaces.MtMediaRecorder;
import com.meituan.android.privacy.interfaces.MtPackageManager;
import com.meituan.android.privacy.interfaces.MtSensorManager;
import com.meituan.android.privacy.interfaces.MtSubscriptionManager;
import com.meituan.android.privacy.interfaces.MtTelecomManager;
import com.meituan.android.privacy.interfaces.MtTelephonyManager;
import com.meituan.android.privacy.interfaces.MtWifiManager;
import com.meituan.android.privacy.interfaces.PrivacySystemConfig;
import com.meituan.android.privacy.proxy.MtAudioRecordImpl;
import com.meituan.android.privacy.proxy.MtBluetoothAdapterImpl;
import com.meituan.android.privacy.proxy.MtBluetoothAdapterImpl2;
import com.meituan.android.privacy.proxy.MtBluetoothLeScannerImpl;
import com.meituan.android.privacy.proxy.MtBluetoothLeScannerImpl2;
import com.meituan.android.privacy.proxy.MtBluetoothManagerImpl;
import com.meituan.android.privacy.proxy.MtBluetoothManagerImpl2;
import com.meituan.android.privacy.proxy.MtCameraImpl;
import com.meituan.android.privacy.proxy.MtCameraManagerImpl;
import com.meituan.android.privacy.proxy.MtClipboardManagerImpl;
import com.meituan.android.privacy.proxy.MtClipboardManagerImpl2;
import com.meituan.android.privacy.proxy.MtContentResolverImpl;
import com.meituan.android.privacy.proxy.MtLocationManagerImpl;
import com.meituan.android.privacy.proxy.MtMediaRecorderImpl;
import com.meituan.android.privacy.proxy.MtPackageManagerImpl;
import com.meituan.android.privacy.proxy.MtSensorManagerImpl;
import com.meituan.android.privacy.proxy.MtSubscriptionManagerImpl;
import com.meituan.android.privacy.proxy.MtTelecomManagerImpl;
import com.meituan.android.privacy.proxy.MtTelephonyManagerImpl;
import com.meituan.android.privacy.proxy.MtWifiManagerImpl;

public class PrivacySystem {
	/**
	 * Volatile so that a thread reading true in the unlocked check also sees the factory
	 * registration made before the write.
	 */
	private static volatile boolean sIsInitialized = false;

	public static void init() {
		// Unlocked fast path: after the first successful call, later calls return here without
		// taking the class lock.
		if (sIsInitialized) return;
		synchronized (PrivacySystem.class) {
			// Checked again under the lock because another thread may have finished init between
			// the first check and getting the lock; without it the factory would be registered
			// twice.
			if (sIsInitialized) return;

			PrivacySystemConfig.init(new IPrivacySystemFactory() {

				@Nullable
				@Override
				public MtLocationManager createLocationManager(Context context, String authority) {
					return new MtLocationManagerImpl(context, authority);
				}

				@Nullable
				@Override
				public MtTelephonyManager createTelephonyManager(Context context, String authority) {
					return new MtTelephonyManagerImpl(context, authority);
				}

				@Nullable
				@Override
				public MtWifiManager createWifiManager(Context context, String authority) {
					return new MtWifiManagerImpl(context, authority);
				}

				@Nullable
				@Override
				public MtSubscriptionManager createSubscriptionManager(Context context, String authority) {
					// LOLLIPOP_MR1 is API 22, so on API 21 or lower this returns null instead of
					// an instance, and callers must handle null.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
						return null;
					}
					return new MtSubscriptionManagerImpl(context, authority);
				}

				@Nullable
				@Override
				public MtTelecomManager createTelecomManager(Context context, String authority) {
					// LOLLIPOP is API 21; on API 19 or 20 no telecom proxy is made and null is
					// returned.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						return null;
					}
					return new MtTelecomManagerImpl(context, authority);
				}

				@Override
				public MtClipboardManager createClipboardManager(Context context, String authority) {
					return new MtClipboardManagerImpl(context, authority);
				}

				@Override
				public MtCamera createCamera(String reason) {
					// The three createCamera overloads build the same class from the reason and
					// differ only in which withCamera form they call: no argument, an int, or a
					// given Camera.
					MtCamera cameraImpl = new MtCameraImpl(reason);
					cameraImpl.withCamera();
					return cameraImpl;
				}

				@Override
				public MtCamera createCamera(String reason, int i) {
					MtCameraImpl result = new MtCameraImpl(reason);
					result.withCamera(i);
					return result;
				}

				@Override
				public MtCamera createCamera(String reason, Camera camera) {
					MtCameraImpl result = new MtCameraImpl(reason);
					result.withCamera(camera);
					return result;
				}

				@Override
				public MtMediaRecorder createMediaRecorder(String reason) {
					// Takes only the reason; unlike the audio record factory below, no recording
					// parameters are passed at construction.
					MtMediaRecorderImpl result = new MtMediaRecorderImpl(reason);
					return result;
				}

				@Override
				public MtAudioRecord createAudioRecord(String reason, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
					// All five audio parameters are forwarded unchanged, in the order they arrive.
					return new MtAudioRecordImpl(reason, audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
				}

				@Nullable
				@Override
				public MtBluetoothManager createBluetoothManager(Context context, String authority) {
					return new MtBluetoothManagerImpl(context, authority);
				}

				@Override
				public MtBluetoothManager2 createPrivateBluetoothManager(Context context) {
					// The private Bluetooth manager, adapter, LE scanner and clipboard factories
					// take no authority string, unlike their public counterparts.
					return new MtBluetoothManagerImpl2(context);
				}

				@Nullable
				@Override
				public MtBluetoothAdapter createBluetoothAdapter(String authority) {
					return new MtBluetoothAdapterImpl(authority);
				}

				@Override
				public MtBluetoothAdapter2 createPrivateBluetoothAdapter() {
					return new MtBluetoothAdapterImpl2();
				}

				@Nullable
				@Override
				public MtBluetoothLeScanner createBluetoothLeScanner(String authority) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						return null;
					}
					return new MtBluetoothLeScannerImpl(authority);
				}

				@Override
				public MtBluetoothLeScanner2 createPrivateBluetoothLeScanner() {
					// Returns null below API 21 just like the public scanner factory, though it
					// carries no @Nullable mark, so callers should null-check the result.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						return null;
					}
					return new MtBluetoothLeScannerImpl2();
				}

				@Nullable
				@Override
				public MtContentResolver createContentResolver(Context context, String authority) {
					return new MtContentResolverImpl(context, authority);
				}

				@Override
				public MtSensorManager createSensorManager(Context context, String authority) {
					return new MtSensorManagerImpl(context, authority);
				}

				@Override
				public MtClipboardManager2 createPrivateClipboardManager(Context context) {
					return new MtClipboardManagerImpl2(context);
				}

				@Override
				public MtCameraManager createCameraManager(Context context, String authority) {
					// Also returns null below API 21, again without a @Nullable mark.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						return null;
					}
					return new MtCameraManagerImpl(context, authority);
				}

				@Override
				public MtPackageManager createPackageManager(Context context, String authority) {
					return new MtPackageManagerImpl(context, authority);
				}

			});

			// Written last and inside the lock, after PrivacySystemConfig.init returns; if that
			// call throws, the flag stays false and the next init tries again.
			sIsInitialized = true;
		}
	}
}
