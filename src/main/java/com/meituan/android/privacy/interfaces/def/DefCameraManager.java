/*
 * Forwards camera2 camera and torch calls to the platform CameraManager, but only when the running
 * SDK supports each call and the service was obtained; otherwise it quietly does nothing. The
 * constructor looks up the service once into a single field. Every method then checks the SDK
 * level first and that field second before delegating. When either check fails, callers get an
 * empty id array or null characteristics instead of an exception, so "no cameras" and "unsupported
 * device" look the same from outside.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtCameraManager;

import java.util.concurrent.Executor;

public class DefCameraManager extends DefBaseMgr implements MtCameraManager {
    /**
     * Stays null below API 21, when the inherited context is null, or when getSystemService
     * throws; every method treats null as "do nothing".
     */
    private CameraManager cameraManager;

    
    public DefCameraManager(Context context, String appKey) {
        super(context, appKey);

        // Returning early leaves the field null on pre-Lollipop devices, where the camera2 service
        // does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        
        
        // mContext is inherited from the base class; the null check avoids a NullPointerException
        // when it was never set.
        if (null != mContext) {
            try {

                cameraManager = (CameraManager) mContext
                        .getSystemService(Context.CAMERA_SERVICE);
            } catch (Exception ex) {
                // cameraManager stays null when the service can't be obtained
            }
        }


    }

    
    @Override
    @SuppressLint("MissingPermission")
    public void openCamera(@NonNull String cameraId, @NonNull CameraDevice.StateCallback callback, @Nullable Handler handler) throws CameraAccessException {
        
        
        
        // The Handler overload exists from API 21. Below that, or with no service, nothing is
        // opened and the callback is never invoked, so callers must not wait on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            
            if (null != this.cameraManager) {
                this.cameraManager.openCamera(cameraId, callback, handler);
            }
        }


    }

    
    @Override
    @SuppressLint("MissingPermission")
    public void openCamera(@NonNull String cameraId, @NonNull Executor executor, @NonNull CameraDevice.StateCallback callback) throws CameraAccessException {

        // The Executor overload only exists from API 28 (P), so on API 21–27 this variant does
        // nothing even though the Handler variant would open the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (null != this.cameraManager) {
                this.cameraManager.openCamera(cameraId, executor, callback);
            }
        }


    }

    @Override
    @NonNull
    public String[] getCameraIdList() throws CameraAccessException {

        // Starting from an empty array keeps the @NonNull contract when the SDK or service check
        // fails; a caller looping over the result just sees zero cameras.
        String[] cameraIdList = new String[]{};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (null != this.cameraManager) {
                cameraIdList = this.cameraManager.getCameraIdList();
            }
        }

        return cameraIdList;
    }

    @Override
    
    public void registerAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback, @Nullable Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != this.cameraManager) {
                this.cameraManager.registerAvailabilityCallback(callback, handler);
            }
        }
    }

    
    @Override
    public void registerAvailabilityCallback(@NonNull Executor executor, @NonNull CameraManager.AvailabilityCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (null != this.cameraManager) {
                this.cameraManager.registerAvailabilityCallback(executor, callback);
            }
        }
    }

    @Override
    public void unregisterAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != this.cameraManager) {
                this.cameraManager.unregisterAvailabilityCallback(callback);
            }
        }
    }

    @Override
    
    public void registerTorchCallback(@NonNull CameraManager.TorchCallback callback, @Nullable Handler handler) {
        // Torch callbacks need API 23 (M), a higher floor than the availability callbacks above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != this.cameraManager) {
                this.cameraManager.registerTorchCallback(callback, handler);
            }
        }
    }

    
    @Override
    public void registerTorchCallback(@NonNull Executor executor, @NonNull CameraManager.TorchCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (null != this.cameraManager) {
                this.cameraManager.registerTorchCallback(executor, callback);
            }
        }
    }

    @Override
    public void unregisterTorchCallback(@NonNull CameraManager.TorchCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != this.cameraManager) {
                this.cameraManager.unregisterTorchCallback(callback);
            }
        }
    }

    @Override
    @Nullable
    public CameraCharacteristics getCameraCharacteristics(@NonNull String cameraId) throws CameraAccessException {

        // Null is returned when the SDK or service check fails, matching @Nullable; exceptions
        // thrown by the platform call, such as CameraAccessException, still propagate.
        CameraCharacteristics characteristics = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != this.cameraManager) {
                characteristics = this.cameraManager.getCameraCharacteristics(cameraId);
            }
        }

        return characteristics;
    }

    @Override
    public void setTorchMode(@NonNull String cameraId, boolean enabled) throws CameraAccessException {
        // This uses the same API 23 floor as the torch callbacks; on older devices the request is
        // dropped without any error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != this.cameraManager) {
                this.cameraManager.setTorchMode(cameraId, enabled);
            }
        }
    }
}
