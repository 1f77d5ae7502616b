/*
 * Contract that follows android.hardware.camera2.CameraManager. Ids from getCameraIdList feed
 * openCamera, getCameraCharacteristics and setTorchMode. The calls that reach the camera service
 * declare CameraAccessException; the callback register and unregister methods do not.
 */
package com.meituan.android.privacy.interfaces;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.util.concurrent.Executor;

/**
 * Guarded CameraManager as the privacy layer hands it out (DefCameraManager is its default).
 */
public interface MtCameraManager {

    /**
     * A null Handler makes the platform use the current thread's Looper; the device arrives in
     * StateCallback.onOpened, not as a return value.
     */
    void openCamera(@NonNull String cameraId, @NonNull CameraDevice.StateCallback callback, @Nullable Handler handler) throws CameraAccessException;

    /**
     * Executor form of the same open; callbacks run on the executor instead of a Handler thread.
     */
    void openCamera(@NonNull String cameraId, @NonNull Executor executor, @NonNull CameraDevice.StateCallback callback) throws CameraAccessException;

    String[] getCameraIdList() throws CameraAccessException;

    void registerAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback, @Nullable Handler handler);

    void registerAvailabilityCallback(@NonNull Executor executor, @NonNull CameraManager.AvailabilityCallback callback);

    /**
     * Unregister with the same callback object that was registered.
     */
    void unregisterAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback);

    void registerTorchCallback(@NonNull CameraManager.TorchCallback callback, @Nullable Handler handler);

    void registerTorchCallback(@NonNull Executor executor, @NonNull CameraManager.TorchCallback callback);

    void unregisterTorchCallback(@NonNull CameraManager.TorchCallback callback);

    CameraCharacteristics getCameraCharacteristics(@NonNull String cameraId) throws CameraAccessException;

    /**
     * Throws CameraAccessException when the camera is unavailable; changes in torch mode are
     * reported through a registered TorchCallback.
     */
    void setTorchMode(@NonNull String cameraId, boolean enabled) throws CameraAccessException;
}
